/*
 * Encodes a communication-parameter setting as a struct-typed data item. The constructor converts
 * the text inputs to raw bytes once, packs timeout and redial count into one byte, and precomputes
 * length. toByteArray then wraps each stored value in its typed encoder and writes them in a fixed
 * order into a buffer of exactly that length. If you change what toByteArray writes, change length
 * to match, because the buffer is sized from it.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType.set;

import com.cyreria.operation.protocol.dlt698.generalDataType.Enum698;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.OctetString;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint8;
import com.cyreria.operation.protocol.dlt698.generalDataType.VisibleString;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;

import java.nio.ByteBuffer;

/**
 * 参数设置-通信参数设置
 */
public class CommParaSet extends GeneralDataType {
    private byte property = 0x0c;
    private byte workMode;                 // 工作模式
    private byte onlineMode;               // 在线模式
    private byte linkMode;                 // 连接方式
    private byte linkAppMode;               // 连接应用方式
    private byte[] apnBytes;                // APN
    private byte[] usrBytes;                // 用户名
    private byte[] pwdBytes;                // 密码
    private byte[] proxyIpBytes;             // 代理服务器地址
    private short proxyPort;               // 代理服务器端口
    private byte timeoutRedial;             // 超时时间及重发次数
    private short heartbeat;              // 心跳周期

    public CommParaSet(byte workMode, byte onlineMode, byte linkMode, byte linkAppMode, String apn, String usr, String pwd,
                       String proxyIp, String proxyPortStr, int timeout, int redial, short heartbeat) {
        this.workMode = workMode;
        this.onlineMode = onlineMode;
        this.linkMode = linkMode;
        this.linkAppMode = linkAppMode;
        // APN, user and password all go through the same text conversion. A null argument throws
        // on toCharArray, and a null conversion result becomes an empty array.
        this.apnBytes = visibleString2bytes(apn);
        this.usrBytes = visibleString2bytes(usr);
        this.pwdBytes = visibleString2bytes(pwd);
        this.proxyIpBytes = octetIpString2Bytes(proxyIp);
        // Integer.parseInt throws NumberFormatException on non-numeric text, so the constructor
        // fails for such input. The port keeps its unsigned 16-bit value in the short's bits.
        this.proxyPort = (short) Integer.parseInt(proxyPortStr);
        // Redial takes the low two bits and timeout the bits above them. For example, timeout 10
        // and redial 3 give (10 << 2) | 3 = 43. A redial count above 3 spills into the timeout
        // bits, and the byte cast drops timeout bits for values above 63.
        this.timeoutRedial = (byte) ((timeout << 2) | redial);
        this.heartbeat = heartbeat;
        this.typeId = DataType.struct;
        // Each variable item adds its own byte count plus 2. The fixed 11 counts the property
        // byte, the four enum items and the literal 1, 0 pair. The final 3, 2 and 3 count the
        // port, the timeout/redial byte and the heartbeat items.
        this.length = apnBytes.length + 2
                + 11
                + usrBytes.length + 2
                + pwdBytes.length + 2
                + proxyIpBytes.length + 2
                + 3
                + 2
                + 3;
    }

    private byte[] octetIpString2Bytes(String ip) {
        try {
            String[] split = ip.split("\\.");
            ByteBuffer buffer = ByteBufferUtil.getByteBuffer(split.length);
            for (String s : split) {
                buffer.put((byte) Integer.parseInt(s));
            }
            return buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[]{};
        }
    }

    private byte[] visibleString2bytes(String text) {
        byte[] bytes = ConvertUtil.chars2Bytes(text.toCharArray());
        if (bytes == null) {
            return new byte[]{};
        } else {
            return bytes;
        }
    }

    @Override
    public byte[] toByteArray() {
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(length);
        byteBuffer.put(property);

        byteBuffer.put(new Enum698(workMode).toTypeByteArray());
        byteBuffer.put(new Enum698(onlineMode).toTypeByteArray());
        byteBuffer.put(new Enum698(linkMode).toTypeByteArray());
        byteBuffer.put(new Enum698(linkAppMode).toTypeByteArray());

        byteBuffer.put(new byte[]{1, 0});
        byteBuffer.put(new VisibleString(apnBytes).toTypeByteArray());

        byteBuffer.put(new VisibleString(usrBytes).toTypeByteArray());

        byteBuffer.put(new VisibleString(pwdBytes).toTypeByteArray());

        byteBuffer.put(new OctetString(proxyIpBytes).toTypeByteArray());

        byteBuffer.put(new Uint16(proxyPort).toTypeByteArray());

        byteBuffer.put(new Uint8(timeoutRedial).toTypeByteArray());

        byteBuffer.put(new Uint16(heartbeat).toTypeByteArray());

        return byteBuffer.array();
    }

    public byte getWorkMode() {
        return workMode;
    }

    public byte getOnlineMode() {
        return onlineMode;
    }

    public byte getLinkMode() {
        return linkMode;
    }

    public byte getLinkAppMode() {
        return linkAppMode;
    }

    /**
     * Returns the stored array itself, so a caller who changes it also changes what toByteArray
     * writes.
     */
    public byte[] getApnBytes() {
        return apnBytes;
    }

    public byte[] getUsrBytes() {
        return usrBytes;
    }

    public byte[] getPwdBytes() {
        return pwdBytes;
    }

    public byte[] getProxyIpBytes() {
        return proxyIpBytes;
    }

    public short getProxyPort() {
        return proxyPort;
    }

    public byte getTimeoutRedial() {
        return timeoutRedial;
    }

    public short getHeartbeat() {
        return heartbeat;
    }
}
