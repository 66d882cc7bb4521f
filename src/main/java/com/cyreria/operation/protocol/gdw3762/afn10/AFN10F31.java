/*
 * One page of phase information: total phase entries, the start serial of this page, the count
 * answered here, and the PhaseInformation list. All four are set independently. Nothing here keeps
 * responseCount equal to the list's size or the page within phaseTotal.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import java.util.List;

public class AFN10F31 {
    private int phaseTotal ;
    private int phaseStartSerial ;//起始序号
    private int responseCount ;
    /**
     * Stored by reference and null until set, so toString prints null for a page that was never
     * filled.
     */
    private List<PhaseInformation> phaseInformationList ;

    public int getPhaseTotal() {
        return phaseTotal;
    }

    public void setPhaseTotal(int phaseTotal) {
        this.phaseTotal = phaseTotal;
    }

    public int getPhaseStartSerial() {
        return phaseStartSerial;
    }

    public void setPhaseStartSerial(int phaseStartSerial) {
        this.phaseStartSerial = phaseStartSerial;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public List<PhaseInformation> getPhaseInformationList() {
        return phaseInformationList;
    }

    public void setPhaseInformationList(List<PhaseInformation> phaseInformationList) {
        this.phaseInformationList = phaseInformationList;
    }

    @Override
    public String toString() {
        return "AFN10F31{" +
                "phaseTotal=" + phaseTotal +
                ", phaseStartSerial=" + phaseStartSerial +
                ", responseCount=" + responseCount +
                ", phaseInformationList=" + phaseInformationList +
                '}';
    }
}
