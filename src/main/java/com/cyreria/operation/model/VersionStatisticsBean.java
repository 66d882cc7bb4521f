/*
 * Holds one row of manufacturer/version statistics as strings and renders it as a comma-separated
 * line. count and compareMsg are stored alongside but only count is written out.
 */
package com.cyreria.operation.model;

public class VersionStatisticsBean {

    private String manufacturersInfo;
    private String version;
    private String count;  //厂商版本个数
    private String compareMsg;  //厂商版本差异

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getManufacturersInfo() {
        return manufacturersInfo;
    }

    public void setManufacturersInfo(String manufacturersInfo) {
        this.manufacturersInfo = manufacturersInfo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCompareMsg() {
        return compareMsg;
    }

    public void setCompareMsg(String compareMsg) {
        this.compareMsg = compareMsg;
    }

    public String toStatisticsString(){
        // For example, "X", "1.2", "3" give "X,1.2,3\n". compareMsg is left out, and a null field
        // prints as "null".
        return manufacturersInfo + "," +
                version + "," +
                count+  "\n";
    }
}
