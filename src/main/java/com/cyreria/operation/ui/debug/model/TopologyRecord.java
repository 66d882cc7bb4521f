/*
 * Collects one topology read, with the node list, timing, counts and the points that never came
 * online, and renders it with toRecordString() as a CRLF text block between start and end banner
 * lines. Fields are filled through setters after construction and all read at once by
 * toRecordString(), so the setters must run before it. As the class is Serializable, the stored
 * lists must hold serializable elements at runtime.
 */
package com.cyreria.operation.ui.debug.model;

import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.io.Serializable;
import java.util.List;

public class TopologyRecord implements Serializable {

    /**
     * A comma separates columns within a record line and CRLF ends each line; the banner strings
     * already end in CRLF.
     */
    private static final String varDivider = ",";
    private static final String newLine = "\r\n";
    private static final String roundStart = "-------------------------------拓扑数据读取开始-------------------------------\r\n";
    private static final String roundEnd = "-------------------------------拓扑数据读取结束-------------------------------\r\n";
    private static final String roundOffline = "-------------------------------未上线从节点数据-------------------------------\r\n";

    private String concentratorId;
    private List<NodeInformation> topologyList;
    private long time;
    private int nodeTotal;
    private long getStartTime;
    private String roundEndTime;
    private int maxLevel;
    private int onlineCount;
    private List<RotationPoint> offlineList;


    public TopologyRecord() {
    }

    /**
     * Sets only the list and time; counts and times stay 0 or null until their setters run, and
     * appear that way in the output.
     */
    public TopologyRecord(List<NodeInformation> topologyList, long time) {
        this.topologyList = topologyList;
        this.time = time;
    }

    public String getConcentratorId() {
        return concentratorId;
    }

    public void setConcentratorId(String concentratorId) {
        this.concentratorId = concentratorId;
    }

    public List<NodeInformation> getTopologyList() {
        return topologyList;
    }

    public void setTopologyList(List<NodeInformation> topologyList) {
        this.topologyList = topologyList;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getNodeTotal() {
        return nodeTotal;
    }

    public void setNodeTotal(int nodeTotal) {
        this.nodeTotal = nodeTotal;
    }

    public long getGetStartTime() {
        return getStartTime;
    }

    public void setGetStartTime(long getStartTime) {
        this.getStartTime = getStartTime;
    }

    public String getRoundEndTime() {
        return roundEndTime;
    }

    public void setRoundEndTime(String roundEndTime) {
        this.roundEndTime = roundEndTime;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    /**
     * There is no getter; the list is read only by toRecordString().
     */
    public void setOfflineList(List<RotationPoint> offlineList) {
        this.offlineList = offlineList;
    }

    public String toRecordString() {
        // With no topology nodes the result is empty, even when offlineList has entries.
        if (FrameUtil.isEmpty(topologyList)) {
            return "";
        }
        StringBuilder sbRet = new StringBuilder(roundStart);
        for (NodeInformation node : topologyList) {
            // Nodes whose role value is 4 get five extra columns: start time, end time string, max
            // level, online count and node total, so start 1000, end T, level 3, online 5 and
            // total 6 append ",1000,T,3,5,6"; other nodes get only their own record text.
            if (4 == node.getNodeRoleInt()) {
                sbRet.append(node.toTopologyRecordString());
                sbRet.append(varDivider);
                sbRet.append(getStartTime);
                sbRet.append(varDivider);
                sbRet.append(roundEndTime);
                sbRet.append(varDivider);
                sbRet.append(maxLevel);
                sbRet.append(varDivider);
                sbRet.append(onlineCount);
                sbRet.append(varDivider);
                sbRet.append(nodeTotal);
                sbRet.append(newLine);
            } else {
                sbRet.append(node.toTopologyRecordString());
                sbRet.append(newLine);
            }
        }
        // The offline header is always written, so an empty or null offlineList leaves it with no
        // lines beneath.
        sbRet.append(roundOffline);
        if (!FrameUtil.isEmpty(offlineList)) {
            for (RotationPoint rotationPoint : offlineList) {
                sbRet.append(rotationPoint.getPointAddr());
                sbRet.append(newLine);
            }
        }

        sbRet.append(roundEnd);
        return sbRet.toString();
    }

    @Override
    public String toString() {
        // Prints only the list and time; the counts, times and offline list are left out.
        return "TopologyRecord{" +
                "topologyList=" + topologyList +
                ", time=" + time +
                '}';
    }
}
