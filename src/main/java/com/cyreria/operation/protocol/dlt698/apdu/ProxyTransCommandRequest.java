/*
 * Builds the byte array of a proxy transparent-forward request. It writes two fixed header bytes,
 * the caller's mode byte, the raw OAD and COMDCB bytes, two 16-bit timing values, a
 * length-prefixed command and a closing zero byte.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.Algorithm698;
import com.cyreria.operation.protocol.dlt698.generalDataType.COMDCB;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;

/**
 * 代理透明转发命令请求
 * 主控站向终端发起的命令
 * 名称:
 * 		代理目标地址 OAD
 * 		转发表计量接口 COMDCB
 * 		超时时间，表示接收返回帧的超时值
 * 		等待报文，表示终端接收到最后一个字节，到发出应答的时间
 * 		转发命令
 */

public class ProxyTransCommandRequest extends Apdu {

    public ProxyTransCommandRequest(byte transmiteSelectModus,OAD oad,
                                    COMDCB comdcb, short timeOut, short waitPart, byte[] commandBuffer) {
        // The size is the sum of every part written below. For example, a 4-byte OAD, a 6-byte
        // COMDCB and a 10-byte command give 3 + 4 + 6 + 2 + 2 + 1 + 10 + 1 = 29.
        this.apdu = new byte[2+1+oad.length+comdcb.length+2+2+commandBuffer.length+1+1];
        this.apdu[0] = (byte) 0x09;
        this.apdu[1] = 0x07;
        this.apdu[2] = transmiteSelectModus;

        int index = 3;
        System.arraycopy(oad.toByteArray(), 0, apdu, index, oad.length);
        index += oad.length;

        System.arraycopy(comdcb.toByteArray(), 0, apdu, index, comdcb.length);
        index += comdcb.length;

        Algorithm698.shortToBytesHFirst(timeOut, apdu, index);
        index += 2;
        Algorithm698.shortToBytesHFirst(waitPart, apdu, index);
        index += 2;

        // The command length goes out as one byte just before the command bytes.
        apdu[index++] = (byte) commandBuffer.length;
        System.arraycopy(commandBuffer, 0, apdu, index, commandBuffer.length);
        index += commandBuffer.length;
        apdu[index] = 0x00;
    }
}
