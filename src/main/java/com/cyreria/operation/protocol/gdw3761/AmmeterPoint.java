/*
 * Holds one meter record, filled either by Gson or through setters. Gson uses the JSON keys named
 * in the annotations, and field names for fields without one. Several ints are packed values
 * decoded with bit masks: baud rate with port, main with sub user category, and integer with
 * decimal digit counts. setBaudrateAndPort and setUserCategory copy the decoded parts into the
 * plain fields, which toString and getPointType read. Other getters decode the packed int on every
 * call.
 */
package com.cyreria.operation.protocol.gdw3761;

import com.google.gson.annotations.SerializedName;

public class AmmeterPoint {
    /**
     * 电能表序号
     */
    @SerializedName("pointNo")
    private int meterNo;

    /**
     * 所属测量点号
     */
    @SerializedName("orderNo")
    private int belongToPointNo;
    /**
     * 通信速率
     */
    @SerializedName("comMode")
    private int baudrate;
    /**
     * 端口号
     */
    private int port;

    /**
     * 波特率+端口号
     */
    private int baudrateAndPort;

    /**
     * 通信协议类型
     */
    @SerializedName("comProtocal")
    private int protocolType;
    /**
     * 通信地址
     */
    @SerializedName("meterId")
    private String address;
    /**
     * 通信密码
     */
    @SerializedName("code")
    private String password;
    /**
     * 电能费率个数
     */
    @SerializedName("rateNum")
    private int electricRateCount;
    /**
     * 有功电能示值整数位个数,有功电能示值小数位个数
     */
    private int integerAndDecimalPlaceCount;

    /**
     * 所属采集器通信地址
     */
    @SerializedName("hubId")
    private String belongToTerminal;

    /**
     * 用户大类号,用户小类号
     */
    private int userCategory;

    /**
     * 用户大类号
     */
    @SerializedName("bclass")
    private int userMainCategory;

    /**
     * 用户小类号
     */
    @SerializedName("subclass")
    private int userSubCategory;

    private byte wiringMode;
    private String wiringModeStr;

    private boolean isSame;

    public int getMeterNo() {
        return meterNo;
    }

    public void setMeterNo(int meterNo) {
        this.meterNo = meterNo;
    }

    public int getBelongToPointNo() {
        return belongToPointNo;
    }

    public void setBelongToPointNo(int belongToPointNo) {
        this.belongToPointNo = belongToPointNo;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getElectricRateCount() {
        return electricRateCount;
    }

    public void setElectricRateCount(int electricRateCount) {
        this.electricRateCount = electricRateCount;
    }

    public String getBelongToTerminal() {
        return belongToTerminal;
    }

    public void setBelongToTerminal(String belongToTerminal) {
        this.belongToTerminal = belongToTerminal;
    }

    public void setUserCategory(int userCategory) {
        this.userCategory = userCategory;
        // Splits the value by nibble, so 0x21 gives main category 2 and sub category 1, and
        // getPointType then returns 单相. The copy is needed because getPointType reads
        // userSubCategory rather than userCategory.
        this.userMainCategory = getUserMainCategory();
        this.userSubCategory = getUserSubCategory();
    }

    public void setBaudrateAndPort(int baudrateAndPort) {
        this.baudrateAndPort = baudrateAndPort;
        // Bits 5–7 hold the baud code and bits 0–4 the port, so 0x62 gives code 3 (2400) and port
        // 2.
        this.baudrate = getBaudrateInt();
        this.port = getPort();
    }

    public void setIntegerAndDecimalPlaceCount(int integerAndDecimalPlaceCount) {
        this.integerAndDecimalPlaceCount = integerAndDecimalPlaceCount;
    }


    public int getIntegerAndDecimalPlaceCount() {
        return integerAndDecimalPlaceCount;
    }

    public int getBaudrateAndPort() {
        return baudrateAndPort;
    }

    /**
     * Decodes from baudrateAndPort, not from the baudrate field. An unset packed value of 0
     * therefore reports 9600 even when baudrate was filled from JSON.
     */
    public String getBaudrate() {
        return String.valueOf(covertBaudrate((baudrateAndPort >> 5) & 0b111));
    }

    public int getBaudrateInt() {
        return covertBaudrate((baudrateAndPort >> 5) & 0b111);
    }

    public int getPort() {
        return baudrateAndPort & 0b11111;
    }

    /**
     * Bits 2–3 hold the integer-digit count and bits 0–1 the decimal count, so 9 (0b1001) gives 2
     * and 1; each count is in the range 0–3.
     */
    public int getIntegerPlace() {
        return (integerAndDecimalPlaceCount >> 2) & 0b11;
    }

    public int getDecimalPlace() {
        return integerAndDecimalPlaceCount & 0b11;
    }

    public int getUserCategory() {
        return userCategory;
    }

    public int getUserMainCategory() {
        return (userCategory >> 4) & 0b1111;
    }

    public int getUserSubCategory() {
        return userCategory & 0b1111;
    }

    /**
     * 得到测量点类型
     */
    public String getPointType() {
        // userSubCategory comes from setUserCategory or from the JSON key "subclass"; any value
        // other than 1 or 2 yields 备用.
        if (1 == this.userSubCategory) {
            return "单相";
        } else if (2 == this.userSubCategory) {
            return "三相";
        }
        return "备用";
    }


    public byte getWiringMode() {
        return wiringMode;
    }

    public void setWiringMode(byte wiringMode) {
        this.wiringMode = wiringMode;
    }

    public String getWiringModeStr() {
        return wiringModeStr;
    }

    public void setWiringModeStr(String wiringModeStr) {
        this.wiringModeStr = wiringModeStr;
    }

    /**
     * 拼成可写入excel的字符串
     */
    public String toExcelString() {
        // Produces one comma-separated line ending in CRLF; a null address is written as the text
        // null.
        return meterNo + "," + address + "," + userSubCategory + "," + getPointType() + "\r\n";
    }

    @Override
    public String toString() {
        return "AmmeterPoint{" +
                "电能表序号: " + meterNo +
                ", 所属测量点号: " + belongToPointNo +
                ", 通信速率: " + baudrate +
                ", 端口号: " + port +
                ", 通信协议类型: " + protocolType +
                ", 通信地址: " + address +
                ", 通信密码: '" + password + '\'' +
                ", 电能费率个数: " + electricRateCount +
                ", 有功电能示值整数位个数: " + getIntegerPlace() +
                ", 有功电能示值小数位个数: " + getDecimalPlace() +
                ", 所属采集器通信地址: " + belongToTerminal +
                ", 用户大类号: " + userMainCategory +
                ", 用户小类号: " + userSubCategory +
                '}';
    }


    public boolean isSame() {
        return isSame;
    }

    public void setSame(boolean same) {
        isSame = same;
    }

    private int covertBaudrate(int baudrate) {
        // Maps the 3-bit code to a rate; codes 0 and 6, and any other unlisted value, fall through
        // to 9600.
        switch (baudrate) {
            case 0x01:
                return 600;
            case 0x02:
                return 1200;
            case 0x03:
                return 2400;
            case 0x04:
                return 4800;
            case 0x05:
                return 7200;
            case 0x07:
                return 19200;
            default:
                return 9600;
        }
    }
}
