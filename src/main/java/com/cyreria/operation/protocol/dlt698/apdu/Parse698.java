/*
 * Base parse result: dar stays 0 unless an error code is read.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

public class Parse698 {
    public int dar = 0; //无错误
    public int length;  //占用字节数，不包含头字节
}
