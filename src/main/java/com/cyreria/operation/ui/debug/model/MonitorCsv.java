/*
 * Holds the decoded fields of one received frame as a mutable bean filled through setters, then
 * renders it either as short multi-line display text with toShowString() or as a debug dump with
 * toString(); neither output includes every field.
 */
package com.cyreria.operation.ui.debug.model;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.utils.ResourceUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Setters validate nothing, so any combination of values can be stored, and each field keeps its
 * default of 0 or null until its setter runs.
 */
public class MonitorCsv {


    /**
     * 帧序号
     */
    private long serial;
    /**
     * 接收时间
     */
    private String rcvTime;
    /**
     * 划片间隔
     */
    private byte[] interval;
    /**
     * 帧长度
     */
    private int frameLength;
    /**
     * RSSI数值
     */
    private byte rssi;
    /**
     * NTB数值
     */
    private byte ntb;
    /**
     * 差分值
     */
    private byte diffValue;
    /**
     * 帧类型
     */
    private String frameType;
    /**
     * 可变字段
     */
    private String changeableField;
    /**
     * 帧格式
     */
    private String frameLoadFormat;
    /**
     * 帧载荷
     */
    private String frameContent;
    /**
     * 数据项
     */
    private List<String> itemStrList;
    /**
     * 空
     */
    private String space;
    /**
     * 特殊信息
     */
    private String specialInformation;
    /**
     * 帧载荷校验
     */
    private String frameLoadCheck;
    /**
     * 物理块校验
     */
    private String physicalBlockCheck;


    public long getSerial() {
        return serial;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

    public String getRcvTime() {
        return rcvTime;
    }

    public void setRcvTime(String rcvTime) {
        this.rcvTime = rcvTime;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public byte[] getInterval() {
        return interval;
    }

    /**
     * Returns an int, not text: all interval bytes are combined by ConvertUtil.bytes2Int with the
     * false flag, and a null interval throws NullPointerException.
     */
    public int intervalStr() {
        return ConvertUtil.bytes2Int(interval, 0, interval.length,false);
    }
    /**
     * Keeps the caller's array by reference, without copying.
     */
    public void setInterval(byte[] interval) {
        this.interval = interval;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public void setFrameLength(int frameLength) {
        this.frameLength = frameLength;
    }

    /**
     * rssi, ntb and diffValue are raw signed bytes; a reading of 200 is held as -56, and only
     * toShowString() masks it back.
     */
    public byte getRssi() {
        return rssi;
    }

    public void setRssi(byte rssi) {
        this.rssi = rssi;
    }

    public byte getNtb() {
        return ntb;
    }

    public void setNtb(byte ntb) {
        this.ntb = ntb;
    }

    public byte getDiffValue() {
        return diffValue;
    }

    public void setDiffValue(byte diffValue) {
        this.diffValue = diffValue;
    }

    public String getFrameType() {
        return frameType;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }

    public String getChangeableField() {
        return changeableField;
    }

    public void setChangeableField(String changeableField) {
        this.changeableField = changeableField;
    }

    public String getFrameLoadFormat() {
        return frameLoadFormat;
    }

    public void setFrameLoadFormat(String frameLoadFormat) {
        this.frameLoadFormat = frameLoadFormat;
    }

    public String getFrameContent() {
        return frameContent;
    }

    public void setFrameContent(String frameContent) {
        this.frameContent = frameContent;
    }

    public List<String> getItemStrList() {
        return itemStrList;
    }

    public void setItemStrList(List<String> itemStrList) {
        this.itemStrList = itemStrList;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getSpecialInformation() {
        return specialInformation;
    }

    public void setSpecialInformation(String specialInformation) {
        this.specialInformation = specialInformation;
    }

    public String getFrameLoadCheck() {
        return frameLoadCheck;
    }

    public void setFrameLoadCheck(String frameLoadCheck) {
        this.frameLoadCheck = frameLoadCheck;
    }

    public String getPhysicalBlockCheck() {
        return physicalBlockCheck;
    }

    public void setPhysicalBlockCheck(String physicalBlockCheck) {
        this.physicalBlockCheck = physicalBlockCheck;
    }

    /**
     * Builds the display text from resource prefixes, with CRLF breaks after frame length, after
     * NTB and after frame type; rssi and ntb are masked with 0xFF so byte -56 prints as 200.
     * itemStrList must be set first, since a null list throws NullPointerException, and serial,
     * interval, diffValue and the check fields are not shown.
     */
    public String toShowString(){
        return   ResourceUtil.getString(R.string.prefix_rcv_time) + rcvTime
                + ResourceUtil.getString(R.string.prefix_frame_length) + frameLength+"\r\n"
                + ResourceUtil.getString(R.string.prefix_rssi) + (rssi & 0xFF)
                + ResourceUtil.getString(R.string.prefix_ntb) + (ntb & 0xFF) +"\r\n"
                + ResourceUtil.getString(R.string.prefix_frame_type) + frameType+"\r\n"
                + ResourceUtil.getString(R.string.prefix_data_item) + Arrays.toString(itemStrList.toArray());
    }

    /**
     * Unlike toShowString(), prints rssi, ntb and diffValue signed and leaves out space,
     * specialInformation, frameLoadCheck and physicalBlockCheck; a null itemStrList prints as null
     * here.
     */
    @Override
    public String toString() {

        return "MonitorCsv{" +
                "serial=" + serial +
                ", rcvTime='" + rcvTime + '\'' +
                ", interval=" + Arrays.toString(interval) +
                ", frameLength=" + frameLength +
                ", rssi=" + rssi +
                ", ntb=" + ntb +
                ", diffValue=" + diffValue +
                ", frameType='" + frameType + '\'' +
                ", changeableField='" + changeableField + '\'' +
                ", frameLoadFormat='" + frameLoadFormat + '\'' +
                ", frameContent='" + frameContent + '\'' +
                ", itemStrList=" + itemStrList +
                '}';
    }
}
