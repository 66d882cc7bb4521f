/*
 * Holds a node total, the number of entries in this response and the IdInformation list. Values
 * are stored as given, and toString prints the list through each element's toString, or null when
 * it is unset.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import java.util.List;

public class AFN10F7 {
    private int nodeTotal ;
    /**
     * Not checked against idList.size().
     */
    private int responseCount ;
    private List<IdInformation> idList ;

    public int getNodeTotal() {
        return nodeTotal;
    }

    public void setNodeTotal(int nodeTotal) {
        this.nodeTotal = nodeTotal;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public List<IdInformation> getIdList() {
        return idList;
    }

    public void setIdList(List<IdInformation> idList) {
        this.idList = idList;
    }

    @Override
    public String toString() {
        return "AFN10F7{" +
                "nodeTotal=" + nodeTotal +
                ", responseCount=" + responseCount +
                ", idList=" + idList +
                '}';
    }
}
