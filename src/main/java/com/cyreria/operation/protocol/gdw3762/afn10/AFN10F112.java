/*
 * One page of a chip-information reply: the total device count, the serial where this page starts,
 * how many entries it carries, and the parsed ChipInformation entries. The three counts are plain
 * values as given; none is derived from the list or checked against it.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import java.util.List;

/**
 *  芯片信息查询回复数据
 */
public class AFN10F112 {
    private int nodeTotal ;//设备节点总数
    private int startIndex ;//起始序号
    private int responseNodeCount ;//本次回复个数计数
    /**
     * Each element decodes its own chip ID bytes when its setChipIdField is called, not when it is
     * added to this list.
     */
    private List<ChipInformation> chipInformationList ;

    public int getNodeTotal() {
        return nodeTotal;
    }

    public void setNodeTotal(int nodeTotal) {
        this.nodeTotal = nodeTotal;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getResponseNodeCount() {
        return responseNodeCount;
    }

    public void setResponseNodeCount(int responseNodeCount) {
        this.responseNodeCount = responseNodeCount;
    }

    public List<ChipInformation> getChipInformationList() {
        return chipInformationList;
    }

    public void setChipInformationList(List<ChipInformation> chipInformationList) {
        this.chipInformationList = chipInformationList;
    }

    @Override
    public String toString() {
        return "AFN10F112{" +
                "nodeTotal=" + nodeTotal +
                ", startIndex=" + startIndex +
                ", responseNodeCount=" + responseNodeCount +
                ", chipInformationList=" + chipInformationList +
                '}';
    }
}
