/*
 * Wraps application data for a security request. It writes two fixed header bytes, then the data
 * with a one-byte length prefix, then a 0x01 byte and the random number RN, which is also
 * length-prefixed.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.generalDataType.RN;

/**
 * 安全请求
 * 主控站向终端发起的命令
 * 		应用数据（长度 + 数据）
 * 		数据验证信息：随机数 RN（长度 + 数据）
 */

public class SecurityRequest698 extends Apdu {

    public SecurityRequest698(byte[] bytes,RN rn) {
        // For example, 20 data bytes and a 16-byte RN give 2 + 1 + 20 + 1 + 1 + 16 = 41 bytes.
        this.apdu = new byte[2 + 1 + bytes.length+1+1+rn.length];
        this.apdu[0] = (byte) 0x10;
        this.apdu[1] = 0x00;
        this.apdu[2] = (byte) bytes.length;
        System.arraycopy(bytes, 0, apdu, 3, bytes.length);
        int index = 3 + bytes.length;
        this.apdu[index++] = (byte) 0x01;
        this.apdu[index++] = (byte) rn.length;
        System.arraycopy(rn.toByteArray(),0,apdu,index,rn.length);
    }
}
