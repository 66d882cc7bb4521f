/*
 * Stands for a discrimination-result query command with an empty data field; both text forms
 * return one fixed message.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model;

/**
 * 台区判别结果查询（DATA域无）
 */
public class CourtsDiscernResultQuery extends CourtsDiscernData {

    @Override
    public String toCsvString() {
        return "台区判别结果查询，数据（DATA）域为空";
    }

    @Override
    public String toString() {
        return "台区判别结果查询，数据（DATA）域为空";
    }
}
