package com.cyreria.operation.protocol.gdw3762.afn06;

import java.util.List;

/**
 * Adds to the inherited node address, protocol code and serial a device type, the total number of
 * mounted nodes, the count reported in this frame and the mounted-node list. There is no toString
 * override, so printing an instance shows only the inherited fields.
 */
public class ReportNodeDeviceType extends ReportNodeInformation{
    private int deviceType ;//设备类型 DEVICE_TYPE
    private int mountNodeSize ;//所挂接的从节点数量
    /**
     * Held apart from mountNodeSize and from the list's size; none of the three is checked against
     * another.
     */
    private int currentReportMountCount;//本次上报从节点数量 TALLY
    private List<ReportMountNode> mountNodeList ;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getMountNodeSize() {
        return mountNodeSize;
    }

    public void setMountNodeSize(int mountNodeSize) {
        this.mountNodeSize = mountNodeSize;
    }

    public int getCurrentReportMountCount() {
        return currentReportMountCount;
    }

    public void setCurrentReportMountCount(int currentReportMountCount) {
        this.currentReportMountCount = currentReportMountCount;
    }

    public List<ReportMountNode> getMountNodeList() {
        return mountNodeList;
    }

    public void setMountNodeList(List<ReportMountNode> mountNodeList) {
        this.mountNodeList = mountNodeList;
    }

}
