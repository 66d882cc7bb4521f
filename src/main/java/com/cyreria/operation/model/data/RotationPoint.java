/*
 * Holds one test point's reading and version state as strings and flags, for list selection and
 * file output. toRotationReadingString and toWatchVersionString each produce one comma-separated
 * line per point with a trailing comma before the newline, and toString gives a debug dump.
 */
package com.cyreria.operation.model.data;

import java.io.Serializable;

public class RotationPoint implements Serializable {
    private String pointNo;    //测试点号
    private String pointAddr;  //测试点地址
    private String activePoweer; //有功功率
    private String time;//读取时间
    private String version;    //版本
    /**
     * A selection flag, independent of isOnline.
     */
    private boolean isChecked;  //是否选中
    private String manufacturersInfo; //版本查询信息
    private String compareMsg;  //厂商版本差异
    private boolean isOnline;//是否在线
    /**
     * protocolType and portNumber are carried only through their accessors; neither the file
     * strings nor toString include them.
     */
    private int protocolType;
    private int portNumber;


    public String getCompareMsg() {
        return compareMsg;
    }

    public void setCompareMsg(String compareMsg) {
        this.compareMsg = compareMsg;
    }

    public String getManufacturersInfo() {
        return manufacturersInfo;
    }

    public void setManufacturersInfo(String manufacturersInfo) {
        this.manufacturersInfo = manufacturersInfo;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPointNo() {
        return pointNo;
    }

    public void setPointNo(String pointNo) {
        this.pointNo = pointNo;
    }

    public String getPointAddr() {
        return pointAddr;
    }

    public void setPointAddr(String pointAddr) {
        this.pointAddr = pointAddr;
    }

    public String getActivePoweer() {
        return activePoweer;
    }

    public void setActivePoweer(String activePoweer) {
        this.activePoweer = activePoweer;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    /**
     * 拼接文件字符串
     */
    public String toRotationReadingString(){
        // "online\t" and "offline" both take seven characters. For example, address "A1", offline,
        // with power "5" gives "A1,offline,5,\n", trailing comma included.
        return   pointAddr + ","+
                (isOnline?"online\t":"offline")+","+
                activePoweer+","+
                "\n";
    }

    public String toWatchVersionString(){
        // Writes address, manufacturer information and version, for example "A1,M,2.0,\n". A null
        // field appears as "null".
        return   pointAddr + ","+
               manufacturersInfo+","+
                version+","+
                "\n";
    }

    @Override
    public String toString() {
        // Lists every field except protocolType and portNumber.
        return "RotationPoint{" +
                "pointNo='" + pointNo + '\'' +
                ", pointAddr='" + pointAddr + '\'' +
                ", activePoweer='" + activePoweer + '\'' +
                ", time='" + time + '\'' +
                ", version='" + version + '\'' +
                ", isChecked=" + isChecked +
                ", manufacturersInfo='" + manufacturersInfo + '\'' +
                ", compareMsg='" + compareMsg + '\'' +
                ", isOnline=" + isOnline +
                '}';
    }
}
