/*
 * Carries module details filled in elsewhere, namely address, production date parts, vendor, chip
 * code and software version, and formats them as text. Only the date needs work: getModuleDate()
 * builds it from the three stored ints, and toString() reuses that string.
 */
package com.cyreria.operation.protocol.gdw3762;

/**
 * 模块信息集合
 */
public class ModuleInformation {
    /**
     * 模块地址
     */
    private String moduleAddress;
    /**
     * 生产日期 年
     */
    private int year;
    /**
     * 生产日期 月
     */
    private int month;
    /**
     * 生产日期 日
     */
    private int day;
    /**
     * 生产厂商代码
     */
    private String vendorCode;
    /**
     * 芯片代码
     */
    private String chipCode;

    private String softwareVersion;


    /**
     * 模块地址
     *
     * @param moduleAddress
     */
    public void setModuleAddress(String moduleAddress) {
        this.moduleAddress = moduleAddress;
    }

    public void setDay(int day) {
        this.day = day;
    }


    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public void setChipCode(String chipCode) {
        this.chipCode = chipCode;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersionStr) {
        this.softwareVersion = softwareVersionStr;
    }

    public String getModuleAddress() {
        return moduleAddress;
    }

    public String getModuleDate() {
        // Each part is printed in hex, so a value stored as 0x12 prints as 12, while decimal 12
        // would print as c. Month and day below 0x10 print as one digit with no leading zero; the
        // year gets its leading zero, so a year of 0x07 gives 2007.
        return "20" + (year < 0x10 ? "0" : "") + Integer.toHexString(year) + "年" + Integer.toHexString(month) + "月" + Integer.toHexString(day) + "日.";
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public String getChipCode() {
        return chipCode;
    }

    @Override
    public String toString() {
        // The date appears even when nothing was set, giving 2000年0月0日.
        return "{" +
                "moduleAddress='" + moduleAddress + '\'' +
                ", softwareVersionStr=" + softwareVersion +
                ", date='" + getModuleDate() + '\'' +
                ", vendorCode='" + vendorCode + '\'' +
                ", chipCode='" + chipCode + '\'' +
                '}';
    }
}
