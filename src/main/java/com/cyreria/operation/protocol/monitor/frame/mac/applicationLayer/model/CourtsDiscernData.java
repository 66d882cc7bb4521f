package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model;

/**
 * 台区识别数据
 */
public abstract class CourtsDiscernData {

    /*以空格分隔的台区识别数据*/
    public abstract String toCsvString();

}
