/*
 * Serial-port control block of five one-byte settings, read from and written back to the first
 * five bytes in the same order.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

public class COMDCB extends GeneralDataType {
    public byte baudrate;      /* 波特率 */
    public byte verify;	    /* 校验位 */
    public byte bits;		/* 数据位 */
    public byte stop;		/* 停止位 */
    public byte ctrl;          /* 流控 */

    /**
     * b must hold at least five bytes; any bytes after the fifth are ignored.
     */
    public COMDCB(byte[] b) {
        baudrate = b[0];
        verify = b[1];
        bits = b[2];
        stop = b[3];
        ctrl = b[4];
        typeId = DataType.comdcb;
        length = 5;
    }

    @Override
    public byte[] toByteArray() {
        byte[] arr = new byte[length];
        arr[0] = baudrate;
        arr[1] = verify;
        arr[2] = bits;
        arr[3] = stop;
        arr[4] = ctrl;
        return arr;
    }
}
