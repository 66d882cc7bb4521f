/*
 * Holds a reported device action: device type, protocol code, declared length and raw packet
 * bytes, plus a hex text form of those bytes. setPacketContent fills the hex cache at once, and
 * getPacketStr serves that cache or, when it is empty, converts the bytes on demand.
 */
package com.cyreria.operation.protocol.gdw3762.afn06;

import android.text.TextUtils;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class AFN06F5ReportNodeAction {
    private int deviceType;//设备类型
    private int protocol;//通信协议
    private int packetLength;//报文长度
    private byte[] packetContent;//报文内容
    private String packetStr ;//内容转换String

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getProtocol() {
        return protocol;
    }

    /**
     * Unlike the other protocol lookups in this package, code 0 maps to the reserved label, as
     * does anything above 3. Only 1 to 3 get standard names.
     */
    public String getProtocolName() {
        if (protocol == 0) return "保留";
        else if (1 == protocol) return "DL/T645—1997";
        else if (2 == protocol) return "DL/T645—2007";
        else if (3 == protocol) return "698.45";
        else return "保留";
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getPacketLength() {
        return packetLength;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public byte[] getPacketContent() {
        return packetContent;
    }

    public void setPacketContent(byte[] packetContent) {
        this.packetContent = packetContent;
        // Reads packetContent.length, so a null array throws NullPointerException after the field
        // is assigned and before the cache is set.
        packetStr = ConvertUtil.bytes2HexString(packetContent, 0, packetContent.length, true) ;
    }

    public String getPacketStr() {
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so a cache that
        // was never filled falls through to the byte check.
        if(TextUtils.isEmpty(packetStr)){
            if(!FrameUtil.isEmpty(packetContent)){
                return ConvertUtil.bytes2HexString(packetContent, 0, packetContent.length, true) ;
            }else {
                return "" ;
            }
        }
        return packetStr ;
    }

    @Override
    public String toString() {
        return "AFN06F5ReportNodeAction{" +
                "deviceType=" + deviceType +
                ", protocol=" + protocol +
                ", packetLength=" + packetLength +
                ", packetContent=" + Arrays.toString(packetContent) +
                ", packetStr='" + packetStr + '\'' +
                '}';
    }
}
