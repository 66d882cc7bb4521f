/*
 * Reads DL/T 698 frames and APDUs. The address helpers work on the raw frame, where byte 4 is the
 * server address flag: its low nibble sets the address length and its top two bits set the address
 * type. parse40010200 takes a bare APDU. parse00100201 takes a full frame that FrameDlt698 and
 * FieldDlt698 split into fields, then walks fixed offsets past the OAD. Address types and DAR
 * codes are turned into resource text for display.
 */
package com.cyreria.operation.frame.parse;

import android.util.Log;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.dlt698.DAR;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.asn1.Asn1;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint32;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 描述：698帧解析工具类
 */
public class MessageParser698 {
    private static final String TAG = "MessageParser698";

    /**
     * 获取通信地址类型
     *
     * @param frame 报文
     * @return 通信地址类型
     */
    public static int getAddressType(final byte[] frame) {
        FrameDlt698 frameDlt698 = new FrameDlt698(frame);
        FieldDlt698 field = new FieldDlt698(frameDlt698);

        byte[] serverAddr = field.serverAddr;
        if (FrameUtil.isEmpty(serverAddr)) {
            return -1;
        }
        // The top two bits of the first server address byte give a type from 0 to 3, which
        // getAddressDescription turns into text for the log.
        int addressType = (serverAddr[0] >> 6) & 0x03;
        Log.i("MessageParse698", getAddressDescription(addressType));
        return addressType;
    }

    /**
     * 根据报文获取地址域长度
     *
     * @param frame 报文
     * @return 地址域长度，报文不足时返回-1
     */
    public static int getAddressFieldLength(final byte[] frame) {
        // 地址特征（1字节）+服务器地址（逻辑长度+1）+客户机地址（1字节）
        int hcsLen = 1 + 1 + 1;
        if (!FrameUtil.isEmpty(frame) && frame.length >= 5) {
            // The low nibble holds the address length minus one. A nibble of 5 means a six-byte
            // server address and a return of 8: flag byte, six address bytes and the client byte.
            int addressLogicLength = frame[4] & 0x0F;

            hcsLen += addressLogicLength;
            return hcsLen;
        }
        return -1;
    }

    /**
     * 获取帧头，包含了起始字符、长度、控制域、服务器地址、客户机地址、帧头校验
     *
     * @param frame 报文
     * @return 帧头，包含了起始字符(1 字节)、长度(2字节)、控制域(1字节)、服务器地址、客户机地址(1字节)、帧头校验(2字节)
     */
    public static byte[] getFrameHeader(final byte[] frame) {
        int hcsLen = getAddressFieldLength(frame);
        // The six extra bytes are the start byte, two length bytes, the control byte and the
        // two-byte header check, so an address field of 8 gives a 14-byte header.
        if (hcsLen >= 0 && frame.length >= hcsLen + 6) {
            return Arrays.copyOfRange(frame, 0, hcsLen + 6);
        }
        // An empty array, not null, marks a frame that is missing or too short.
        return new byte[0];
    }

    /**
     * 获取PIID
     *
     * @param field 698字段
     * @return -1：获取PIID失败，其他表示PIID
     */
    public static int getPiId(final FieldDlt698 field) {
        int piid = -1;
        // 获取应用数据单元
        byte[] apdu = field.apdu;

        if (FrameUtil.isEmpty(apdu) || apdu.length < 3) {
            return -1;
        }

        // Byte 2 is read as 0 to 255, after the service tag and choice bytes.
        piid = apdu[2] & 0xFF;

        return piid;
    }

    /**
     * 解析读取通信地址(40010200)的响应
     */
    public static String parse40010200(final byte[] frame) {
        byte[] result = null;
        if (FrameUtil.isEmpty(frame) || frame.length < 2) {
            return "";
        }

        // 判断是否是响应
        if (!((frame[0] == (byte) 0x85) && (frame[1] == (byte) 0x01)) || frame.length < 10) {
            return "";
        }

        // 获取OAD
        byte[] oad = Arrays.copyOfRange(frame, 3, 7);

        // Parsing goes on whatever the OAD holds; a match only adds a log line.
        if (FrameUtil.equals(oad, new byte[]{0x40, 0x01, 0x02, 0x00})) {
            Log.i(TAG, "获取地址响应");
        }

        // 判断结果类型
        if (0 == frame[7]) {
            Log.e(TAG, "结果异常");
            return "";
        }

        // 获取数据类型
        String temp;

        // octet-string
        if (9 == frame[8]) {
            int len = frame[9] + 10;
            if (frame.length < len) {
                return "";
            }
            result = Arrays.copyOfRange(frame, 10, len);
            temp = ConvertUtil.bytes2HexString(result);
        } else {
            Log.e(TAG, "数据标记 != octet-string");
            return "";
        }

        return temp;
    }

    /**
     * 解析00100201的响应数据，格式化为两位小数
     */
    public static String parse00100201(final byte[] frame) {
        FrameDlt698 tempFrame = new FrameDlt698(frame);
        FieldDlt698 field = new FieldDlt698(tempFrame);

        byte[] apdu = field.apdu;
        // 判断是否是响应
        if (FrameUtil.isEmpty(apdu) || apdu.length < 2
                || apdu[1] != (byte) 0x01) {
            return "";
        }

        if (apdu.length < 4) {
            return "";
        }

        // 获取OAD后数据
        byte[] temp = Arrays.copyOfRange(apdu, 3, apdu.length);

        if (temp.length < 6) {
            return "";
        }

        // Index 5 skips the four OAD bytes and the result byte, leaving the tagged data for Asn1.
        byte[] data = Arrays.copyOfRange(temp, 5, temp.length);
        if (data.length < 5) {
            return "";
        }

        ArrayList<GeneralDataType> list = new ArrayList<>();
        Asn1.getAsnValue(data, list);

        if (FrameUtil.isEmpty(list)) {
            return "";
        }

        // The first decoded value is cast to Uint32, so another type here throws
        // ClassCastException.
        Uint32 uint32 = (Uint32) list.get(0);
        String ret = String.valueOf(uint32.toLong());
        // The count is padded to eight characters and split before its last two, so 12345 becomes
        // 00012345 and then 000123.45.
        ret = StringUtil.prefix0Length(ret, "0", 8);
        return String.format("%s.%s", ret.substring(0, ret.length() - 2), ret.substring(ret.length() - 2));
    }

    /**
     * 获取通信地址类型描述
     *
     * @param type 通信地址类型
     * @return 通信地址类型描述
     */
    public static String getAddressDescription(final int type) {
        String result = getResString(R.string.address_single);

        // The default keeps the single-address text, although the two-bit mask in getAddressType
        // only yields 0 to 3.
        switch (type) {
            case 0:
                result = getResString(R.string.address_single);
                break;
            case 1:
                result = getResString(R.string.address_glob);
                break;
            case 2:
                result = getResString(R.string.address_group);
                break;
            case 3:
                result = getResString(R.string.address_broadcast);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 获取错误描述
     *
     * @param index 错误码
     * @return 错误描述
     */
    public static String getDarErrorDescription(final int index) {
        DAR[] items = DAR.values();

        // The code indexes DAR by declaration order; any index past the last constant gets the
        // undefined-error text.
        if (index >= items.length) {
            return getResString(R.string.error_undefined);
        }

        return items[index].description();
    }

    /**
     * 通过资源文件ID获取对应的文字内容
     *
     * @param id 文字资源文件ID
     * @return 文字内容
     */
    private static String getResString(final int id) {
        return ResourceUtil.getString(id);
    }

    private MessageParser698() {

    }
}
