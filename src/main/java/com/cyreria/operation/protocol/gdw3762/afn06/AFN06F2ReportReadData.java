/*
 * Carries one reported read result for a node: its serial, a protocol code, an upload duration,
 * and the packet length and content as given. A label lookup for the protocol code is used by
 * toString in place of the raw number.
 */
package com.cyreria.operation.protocol.gdw3762.afn06;

/**
 * AFN06 F2 上报抄读数据
 */
public class AFN06F2ReportReadData {
    private int nodeSerial;
    private int protocolType;
    private int upDuration;//上传时长
    /**
     * Kept as given; nothing here compares it with packetLength or with the string's own length.
     */
    private int packetLength;
    private String packetContent;

    public int getNodeSerial() {
        return nodeSerial;
    }

    public void setNodeSerial(int nodeSerial) {
        this.nodeSerial = nodeSerial;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * Maps code 0 to the transparent-transmission label and 1 to 3 to the DL/T645—1997,
     * DL/T645—2007 and 698.45 labels. Every other value, including negatives, gets the reserved
     * label; for example, 5 gives the reserved label.
     */
    public String getProtocolName() {
        if (protocolType == 0) return "透明传输";
        else if (1 == protocolType) return "DL/T645—1997";
        else if (2 == protocolType) return "DL/T645—2007";
        else if (3 == protocolType) return "698.45";
        else return "保留";
    }

    public int getUpDuration() {
        return upDuration;
    }

    public void setUpDuration(int upDuration) {
        this.upDuration = upDuration;
    }

    public int getPacketLength() {
        return packetLength;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public String getPacketContent() {
        return packetContent;
    }

    public void setPacketContent(String packetContent) {
        this.packetContent = packetContent;
    }

    @Override
    public String toString() {
        return "AFN06F2ReportReadData{" +
                "nodeSerial=" + nodeSerial +
                ", protocolType=" + getProtocolName() +
                ", upDuration=" + upDuration +
                ", packetLength=" + packetLength +
                ", packetContent='" + packetContent + '\'' +
                '}';
    }
}
