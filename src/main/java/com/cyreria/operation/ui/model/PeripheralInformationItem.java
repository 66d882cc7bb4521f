/*
 * Holds a label and its value for one row. Both are set in the constructor and only read
 * afterwards.
 */
package com.cyreria.operation.ui.model;

// 外设信息列表的一行：名称 + 值
public class PeripheralInformationItem {
    private String prefix;
    private String value;

    public PeripheralInformationItem(String prefix, String value) {
        this.prefix = prefix;
        this.value = value;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getValue() {
        return value;
    }
}
