/*
 * Describes one mounted node by an address string and a protocol code. Its label lookup matches
 * ReportNodeInformation: 0 is transparent transmission, 1 to 3 are the DL/T645 and 698.45 names,
 * and anything else is reserved.
 */
package com.cyreria.operation.protocol.gdw3762.afn06;

public class ReportMountNode {
    private String nodeAddress;//addrField
    private int protocolType;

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

    public String getProtocolName() {
        if (protocolType == 0) return "透明传输";
        else if (1 == protocolType) return "DL/T645—1997";
        else if (2 == protocolType) return "DL/T645—2007";
        else if (3 == protocolType) return "698.45";
        else return "保留";
    }

    @Override
    public String toString() {
        return "ReportMountNode{" +
                "nodeAddress='" + nodeAddress + '\'' +
                ", protocolType=" + protocolType +
                '}';
    }
}
