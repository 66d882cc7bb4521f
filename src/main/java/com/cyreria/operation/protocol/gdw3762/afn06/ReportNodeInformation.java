/*
 * Base record for a reported node: an address string, a protocol code and a serial number, with a
 * label lookup for the code. ReportNodeDeviceType extends it and inherits its toString.
 */
package com.cyreria.operation.protocol.gdw3762.afn06;

public class ReportNodeInformation {
    private String nodeAddress ;
    private int protocolType ;
    private int nodeSerial ;

    public String getNodeAddress() {
        return nodeAddress;
    }

    public void setNodeAddress(String nodeAddress) {
        this.nodeAddress = nodeAddress;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * 0 gives the transparent-transmission label, and 1 to 3 give the DL/T645—1997, DL/T645—2007
     * and 698.45 labels. Any other value gives the reserved label; for example, 7 returns the
     * reserved label.
     */
    public String getProtocolName() {
        if(protocolType == 0) return "透明传输" ;
        if(1 == protocolType ) return "DL/T645—1997" ;
        else if(2 == protocolType) return "DL/T645—2007" ;
        else if(3 == protocolType) return "698.45" ;
        else return "保留" ;
    }

    public int getNodeSerial() {
        return nodeSerial;
    }

    public void setNodeSerial(int nodeSerial) {
        this.nodeSerial = nodeSerial;
    }

    @Override
    public String toString() {
        return "ReportNodeInformation{" +
                "nodeAddress='" + nodeAddress + '\'' +
                ", protocolType=" + protocolType +
                ", nodeSerial=" + nodeSerial +
                '}';
    }
}
