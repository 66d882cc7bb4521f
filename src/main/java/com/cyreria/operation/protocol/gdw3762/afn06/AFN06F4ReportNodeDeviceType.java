/*
 * Pairs a count of reported devices with a list of ReportNodeDeviceType entries, each of which
 * carries its own mounted-node list and counts.
 */
package com.cyreria.operation.protocol.gdw3762.afn06;

import java.util.List;

/**
 * AFN06 F4 从节点设备类型上报中的上报从节点逻辑设备标识内容。
 */
public class AFN06F4ReportNodeDeviceType {
    /**
     * Set apart from the list, and the two are never checked against each other, so either may
     * differ from the other.
     */
    private int reportSize;//上传设备个数
    private List<ReportNodeDeviceType> reportNodeDeviceList;

    public int getReportSize() {
        return reportSize;
    }

    public void setReportSize(int reportSize) {
        this.reportSize = reportSize;
    }

    public List<ReportNodeDeviceType> getReportNodeDeviceList() {
        return reportNodeDeviceList;
    }

    public void setReportNodeDeviceList(List<ReportNodeDeviceType> reportNodeDeviceList) {
        this.reportNodeDeviceList = reportNodeDeviceList;
    }

    @Override
    public String toString() {
        return "AFN06F4ReportNodeDeviceType{" +
                "reportSize=" + reportSize +
                ", reportNodeDeviceList=" + reportNodeDeviceList +
                '}';
    }
}
