/*
 * Holds a sub-node count, the count in this response and the SubNodeInformation entries. Unlike
 * AFN10Fn150SubNodeZJ it has no start serial. Each field is set on its own, and nothing relates
 * the counts to the list size.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import java.util.List;

public class AFN10Fn2SubNode {
    private int subNodeCount ;
    private int responseCount ;
    /**
     * Null until set, in which case toString prints null for it.
     */
    private List<SubNodeInformation> subNodeList ;

    public int getSubNodeCount() {
        return subNodeCount;
    }

    public void setSubNodeCount(int subNodeCount) {
        this.subNodeCount = subNodeCount;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public List<SubNodeInformation> getSubNodeList() {
        return subNodeList;
    }

    public void setSubNodeList(List<SubNodeInformation> subNodeList) {
        this.subNodeList = subNodeList;
    }

    @Override
    public String toString() {
        return "AFN10Fn2SubNode{" +
                "subNodeCount=" + subNodeCount +
                ", responseCount=" + responseCount +
                ", subNodeList=" + subNodeList +
                '}';
    }
}
