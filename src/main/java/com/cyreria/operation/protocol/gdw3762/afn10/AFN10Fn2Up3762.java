/*
 * One page of NodeInformation entries from the gdw3762 package, with a node total, the start
 * serial of this page and how many entries this response carries.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import com.cyreria.operation.protocol.gdw3762.NodeInformation;

import java.util.List;

public class AFN10Fn2Up3762 {
    private int nodeTotal ;
    /**
     * Stored as given; nothing here adds responseCount to it or compares it with nodeTotal.
     */
    private int startSerial ;
    private int responseCount ;
    /**
     * Null until set; toString prints it through each NodeInformation's own toString.
     */
    private List<NodeInformation> nodeList ;

    public int getNodeTotal() {
        return nodeTotal;
    }

    public void setNodeTotal(int nodeTotal) {
        this.nodeTotal = nodeTotal;
    }

    public int getStartSerial() {
        return startSerial;
    }

    public void setStartSerial(int startSerial) {
        this.startSerial = startSerial;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public List<NodeInformation> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<NodeInformation> nodeList) {
        this.nodeList = nodeList;
    }

    @Override
    public String toString() {
        return "AFN10Fn2Up3762{" +
                "nodeTotal=" + nodeTotal +
                ", startSerial=" + startSerial +
                ", responseCount=" + responseCount +
                ", nodeList=" + nodeList +
                '}';
    }
}
