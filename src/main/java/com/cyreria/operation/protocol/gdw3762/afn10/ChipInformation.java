/*
 * Records one device's chip report: address, device type code, software version and a raw chip ID
 * byte array. setChipIdField is the only place the decoded fields are filled; it slices fixed byte
 * ranges into a category code and hex strings. The type and category codes have label lookups,
 * used for display and for a comma-separated save line.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.Arrays;

public class ChipInformation {
    private String address;
    private int type;
    private byte[] chipIdField;
    private String chipSoftwareVersion ;
    private int deviceCategory ;//器件类别标识
    private String vendorCode ;//芯片厂商代码和版本号
    private String chipModel ;//芯片型号
    private String deviceSerialCode ;//器件唯一序号
    private String checkCode ;//校验码

    public void setAddress(String address) {
        this.address = address;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChipIdField(byte[] chipIdField) {
        this.chipIdField = chipIdField;
        // A null array throws NullPointerException here, after the field has already been
        // assigned.
        int length = chipIdField.length ;
        // Each slice is taken only when the array reaches its end offset, so a short ID leaves
        // later fields untouched. For example, a 12-byte array sets the category, vendor code and
        // model but not the serial or check code.
        if(length>6){
            // Masking with 0xff reads the byte as unsigned, so 0xF0 gives 240 rather than -16.
            deviceCategory = chipIdField[6]&0x0ff ;
        }
        if(length>8){
            vendorCode = ConvertUtil.bytes2HexString(Arrays.copyOfRange(chipIdField, 7,9));
        }
        if(length>10){
            chipModel = ConvertUtil.bytes2HexString(Arrays.copyOfRange(chipIdField, 9,11));
        }
        if(length>15){
            deviceSerialCode = ConvertUtil.bytes2HexString(Arrays.copyOfRange(chipIdField, 11,16));
        }
        // Needs at least 24 bytes, then takes everything from byte 16 to the end. A 24-byte array
        // gives an 8-byte check code, and arrays of 16 to 23 bytes leave the check code unchanged.
        if(length>23){
            checkCode = ConvertUtil.bytes2HexString(Arrays.copyOfRange(chipIdField, 16,length));
        }
    }

    public void setChipSoftwareVersion(String chipSoftwareVersion) {
        this.chipSoftwareVersion = chipSoftwareVersion;
    }


    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public String getTypeDescription(){
        switch (type){
            case 1:
                return "抄控器" ;
            case 2:
                return "CCO";
            case 3:
                return "STA";
            case 4:
                return "中继器";
            case 5:
                return "II采";
            case 6:
                return "I采";
            default:
                return "未知";
        }
    }

    public byte[] getChipIdField() {
        return chipIdField;
    }

    public int getDeviceCategory() {
        return deviceCategory;
    }

    /**
     * Only 1 maps to the narrowband label. Every other value maps to broadband, including the
     * default 0 that remains when no ID longer than 6 bytes was set.
     */
    public String getDeviceCategoryDescription() {
        if(deviceCategory == 1){
            return "窄带载波通信单元" ;
        }
        return "宽带载波通信单元";
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public String getChipModel() {
        return chipModel;
    }

    public String getDeviceSerialCode() {
        return deviceSerialCode;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public String getChipSoftwareVersion() {
        return chipSoftwareVersion;
    }

    @Override
    public String toString() {
        return "ChipInformation{" +
                "address='" + address + '\'' +
                ", type=" + type +
                ", chipIdField=" + Arrays.toString(chipIdField) +
                ", deviceCategory=" + deviceCategory +
                ", vendorCode='" + vendorCode + '\'' +
                ", chipModel='" + chipModel + '\'' +
                ", deviceSerialCode='" + deviceSerialCode + '\'' +
                ", checkCode='" + checkCode + '\'' +
                ", chipSoftwareVersion='" + chipSoftwareVersion + '\'' +
                '}';
    }

    /**
     * Builds one comma-separated line ending in a newline: address, type label, software version,
     * then the whole chip ID as hex.
     */
    public String toResultSaveString(){
        return address + ","
                +getTypeDescription()+","
                +chipSoftwareVersion +","
                    + ConvertUtil.bytes2HexString(chipIdField)
                +"\n";
    }
}
