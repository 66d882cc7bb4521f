/*
 * Packs one measurement point's settings into a fixed binary record with toBytes(), which writes
 * the fields in a set order and bit-packs several pairs into single bytes; getCommProtocol() turns
 * the protocol byte into display text.
 */
package com.cyreria.operation.ui.debug.model;

import android.text.TextUtils;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;

import java.nio.ByteBuffer;

public class MeasurePointSimple {

    private int serial;
    private int belong;
    private byte baudrate;
    private int port;
    private byte protocol;
    private String address;
    private String password;
    private int rateSize;
    private int powerIntDigit;
    private int powerFloatDigit;
    private String belongCollector;
    private int userClass;
    private int userSubclass;

    public MeasurePointSimple(int serial, int belong, byte baudrate, int port
            , byte protocol, String address, String password, int rateSize, int powerIntDigit, int powerFloatDigit
            , String belongCollector, int userClass, int userSubclass) {
        this.serial = serial;
        this.belong = belong;
        this.baudrate = baudrate;
        this.port = port;
        this.protocol = protocol;
        this.address = address;
        this.password = password;
        this.rateSize = rateSize;
        this.powerIntDigit = powerIntDigit;
        this.powerFloatDigit = powerFloatDigit;
        this.belongCollector = belongCollector;
        this.userClass = userClass;
        this.userSubclass = userSubclass;
    }

    /**
     * A null or empty address gives a zero-length array instead of a record.
     */
    public byte[] toBytes() {
        if (TextUtils.isEmpty(address)) {
            return new byte[0];
        }

        // Capacity 27 is 2+2+1+1+6+6+1+1+6+1 bytes, so each decoded address and the password may
        // be at most six bytes or the puts overflow; baudrate<<5|port puts baudrate in bits 7 to
        // 5, so port must stay below 32 (baudrate 3, port 2 gives 0x62), and the digit byte is
        // powerIntDigit<<2|(powerFloatDigit&3), so 4 and 2 give 0x12.
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(27);
        //测量点序号
        byteBuffer.put(ConvertUtil.int2byte2(this.serial));
        //所属采集器
        byteBuffer.put(ConvertUtil.int2byte2(belong));
        //波特率及端口
        byteBuffer.put((byte) (baudrate << 5 | port));
        //协议
        byteBuffer.put(protocol);
        //测量点地址 逆序模式
        byte[] addr = ConvertUtil.hexString2BytesReverse(address);
        // An address that decodes to nothing is written as six zero bytes so later fields keep
        // their offsets.
        if (FrameUtil.isEmpty(addr)) {
            byteBuffer.put(new byte[6]);
        } else {
            byteBuffer.put(addr);
        }
        //密码
        byte[] pwd = ConvertUtil.hexString2Bytes(password);
        // A blank or undecodable password is written as six zero bytes so later fields keep their
        // offsets.
        if (FrameUtil.isEmpty(pwd)) {
            byteBuffer.put(new byte[6]);
        } else {
            byteBuffer.put(pwd);
        }
        //费率个数
        byteBuffer.put((byte) (rateSize & 0x3f));
        //电能示值整数位及小数位个数
        byteBuffer.put((byte) (powerIntDigit << 2 | powerFloatDigit & 0x3 & 0xf));
        //所属采集器地址
        byte[] belongAddress = ConvertUtil.hexString2BytesReverse(belongCollector);
        // Same zero fill for a missing collector address, keeping the class byte last.
        if (FrameUtil.isEmpty(belongAddress)) {
            byteBuffer.put(new byte[6]);
        } else {
            byteBuffer.put(belongAddress);
        }
        //用户大类号 小类号
        byteBuffer.put((byte) (userClass << 4 | userSubclass & 0xf));
        // The class sits in the high nibble and the subclass in the low one, so class 1 and
        // subclass 5 give 0x15.
        return byteBuffer.array();
    }

    public String getAddress() {
        return address;
    }

    /**
     * Maps protocol codes 0, 1, 2, 30 and 31 to labels, mixing string resources with inline text;
     * any other value gets the deny_alternate resource.
     */
    public String getCommProtocol() {
        String protocolRet;
        switch (protocol) {
            case 1:
                protocolRet = ResourceUtil.getString(R.string.protocol_645_97) ;
                break;
            case 2:
                protocolRet = "交流采样装置通信协议" ;
                break;
            case 31:
                protocolRet = "“串行接口连接窄带低压载波通信模块”接口协议";
                break;
            case 30:
                protocolRet = ResourceUtil.getString(R.string.protocol_645_07) ;
                break;
            case 0:
                protocolRet = "无需对本序号的电能表/交流采样装置进行抄表";
                break;
            default:
                protocolRet = ResourceUtil.getString(R.string.deny_alternate) ;
                break;
        }
        return protocolRet;
    }
}
