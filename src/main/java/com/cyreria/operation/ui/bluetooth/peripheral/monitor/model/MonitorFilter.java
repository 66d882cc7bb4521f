/*
 * Holds one yes/no choice per monitor filter option as chosen in the filter sheet. It also has a
 * helper that reports whether any SOF sub-option is on. The fragment fills every flag through the
 * setters and logs toString, and readers query the choices through the filter-prefixed getters.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.monitor.model;

/**
 * 监控过滤选项信息对象
 */
public class MonitorFilter {

    /**
     * All flags start false. The fragment sets every one on confirm, so the object is fully
     * populated by the time it reaches the listener.
     */
    private boolean beacon;
    private boolean beaconCentral;
    private boolean beaconProxy;
    private boolean beaconDiscover;
    private boolean sof;
    private boolean sofBusiness;
    private boolean sofRelevanceReq;
    private boolean sofRelevanceResp;
    private boolean sofOther;
    private boolean ack;
    private boolean coordinate;


    public boolean filterBeacon() {
        return beacon;
    }

    public void setBeacon(boolean beacon) {
        this.beacon = beacon;
    }

    public boolean filterBeaconCentral() {
        return beaconCentral;
    }

    public void setBeaconCentral(boolean beaconCentral) {
        this.beaconCentral = beaconCentral;
    }

    public boolean filterBeaconProxy() {
        return beaconProxy;
    }

    public void setBeaconProxy(boolean beaconProxy) {
        this.beaconProxy = beaconProxy;
    }

    public boolean filterBeaconDiscover() {
        return beaconDiscover;
    }

    public void setBeaconDiscover(boolean beaconDiscover) {
        this.beaconDiscover = beaconDiscover;
    }

    public boolean filterSof() {
        return sof;
    }

    public void setSof(boolean sof) {
        this.sof = sof;
    }

    /**
     * True when any of the four SOF sub-options is set, regardless of the sof flag. For example,
     * with only sofOther set, checkSof is true while filterSof stays false. With all four false it
     * returns false even when sof is set.
     */
    public boolean checkSof() {
        return filterSofBusiness()
                || filterSofOther()
                || filterSofRelevanceReq()
                || filterSofRelevanceResp();
    }

    public boolean filterSofBusiness() {
        return sofBusiness;
    }

    public void setSofBusiness(boolean sofBusiness) {
        this.sofBusiness = sofBusiness;
    }

    public boolean filterSofRelevanceReq() {
        return sofRelevanceReq;
    }

    public void setSofRelevanceReq(boolean sofRelevanceReq) {
        this.sofRelevanceReq = sofRelevanceReq;
    }

    public boolean filterSofRelevanceResp() {
        return sofRelevanceResp;
    }

    public void setSofRelevanceResp(boolean sofRelevanceResp) {
        this.sofRelevanceResp = sofRelevanceResp;
    }

    public boolean filterSofOther() {
        return sofOther;
    }

    public void setSofOther(boolean sofOther) {
        this.sofOther = sofOther;
    }

    public boolean filterAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    public boolean filterCoordinate() {
        return coordinate;
    }

    public void setCoordinate(boolean coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Lists all eleven flags in field order. The fragment logs this string on confirm, so it shows
     * exactly what the listener received.
     */
    @Override
    public String toString() {
        return "MonitorFilter{" +
                "beacon=" + beacon +
                ", beaconCentral=" + beaconCentral +
                ", beaconProxy=" + beaconProxy +
                ", beaconDiscover=" + beaconDiscover +
                ", sof=" + sof +
                ", sofBusiness=" + sofBusiness +
                ", sofRelevanceReq=" + sofRelevanceReq +
                ", sofRelevanceResp=" + sofRelevanceResp +
                ", sofOther=" + sofOther +
                ", ack=" + ack +
                ", coordinate=" + coordinate +
                '}';
    }
}
