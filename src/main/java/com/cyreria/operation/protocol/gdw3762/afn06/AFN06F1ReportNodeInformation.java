/*
 * Holds a reported node count together with a list of per-node entries. Callers set the two
 * separately, and nothing ties reportNodeSize to the size of the list.
 */
package com.cyreria.operation.protocol.gdw3762.afn06;

import java.util.List;

/**
 * AFN06H信息类
 */
public class AFN06F1ReportNodeInformation {
    private int reportNodeSize ;
    /**
     * Stored by reference and null until set; toString prints it through each element's own
     * toString.
     */
    private List<ReportNodeInformation> reportNodeInformations ;

    public int getReportNodeSize() {
        return reportNodeSize;
    }

    public void setReportNodeSize(int reportNodeSize) {
        this.reportNodeSize = reportNodeSize;
    }

    public List<ReportNodeInformation> getReportNodeInformations() {
        return reportNodeInformations;
    }

    public void setReportNodeInformations(List<ReportNodeInformation> reportNodeInformations) {
        this.reportNodeInformations = reportNodeInformations;
    }

    @Override
    public String toString() {
        return "AFN06F1ReportNodeInformation{" +
                "reportNodeSize=" + reportNodeSize +
                ", reportNodeInformations=" + reportNodeInformations +
                '}';
    }
}
