/*
 * Stands for a characteristic-information collect command with an empty data field, so both text
 * forms return one fixed message.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model;

/**
 * 台区特征信息采集（DATA域无）
 */
public class CourtsCharacteristicInformationCollect extends CourtsDiscernData {

    @Override
    public String toCsvString() {
        return "台区特征信息采集，数据（DATA）域为空";
    }

    @Override
    public String toString() {
        return "台区特征信息采集，数据（DATA）域为空";
    }
}
