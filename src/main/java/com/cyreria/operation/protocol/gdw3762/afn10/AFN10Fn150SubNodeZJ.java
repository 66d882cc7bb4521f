/*
 * One page of meter sub-node data: the meter total, the start serial of this page, the count
 * answered, and the SubNodeInformation list. All are plain values stored as set.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import java.util.List;

public class AFN10Fn150SubNodeZJ {
    private int meterTotal ;//表节点总数
    private int meterStartSerial ;//起始序号
    private int responseCount ;//本次回复计数
    /**
     * Uses the same SubNodeInformation element type as AFN10Fn2SubNode.
     */
    private List<SubNodeInformation> subNodeList ;

    public int getMeterTotal() {
        return meterTotal;
    }

    public void setMeterTotal(int meterTotal) {
        this.meterTotal = meterTotal;
    }

    public int getMeterStartSerial() {
        return meterStartSerial;
    }

    public void setMeterStartSerial(int meterStartSerial) {
        this.meterStartSerial = meterStartSerial;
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
        return "AFN10Fn150SubNodeZJ{" +
                "meterTotal=" + meterTotal +
                ", responseCount=" + responseCount +
                ", subNodeList=" + subNodeList +
                '}';
    }
}
