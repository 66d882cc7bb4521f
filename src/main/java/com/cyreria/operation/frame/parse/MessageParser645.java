/*
 * Reads DL/T 645 frames. In these frames bytes 0 to 9 form the header, byte 9 holds the data
 * length, and the data field starts at byte 10 with a four-byte data marker. Most helpers remove
 * the 0x33 offset from each data byte and reverse the byte order before turning the bytes into hex
 * text, so the most significant digits print first. parseDateTime uses splitMsg to split a buffer
 * holding several answers. It then lets parseMsg fill one shared DateTime645 from each piece, so a
 * date answer and a time answer merge into one result. Failure and hint texts come from app string
 * resources through getResString.
 */
package com.cyreria.operation.frame.parse;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.dlt645.DataMarker;
import com.cyreria.operation.protocol.dlt645.DateTime645;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述：645帧内容解析工具类
 */
public class MessageParser645 {
    /**
     * 判断数据标记是否相等
     *
     * @param expect 预期的数据标记
     * @param actual 实际的数据标记
     * @return true：数据标记相等，false：数据标记不相等
     */
    public static boolean equalsDataMaker(final byte[] expect, final byte[] actual) {
        // Null or empty input on either side never counts as a match, so two missing markers are
        // not equal either.
        if (FrameUtil.isEmpty(expect) || FrameUtil.isEmpty(actual)) {
            return false;
        }

        // 判断数据表示长度是否相等
        if (expect.length != actual.length) {
            return false;
        }

        for (int i = 0; i < expect.length; i++) {
            if (expect[i] != actual[i]) {
                return false;
            }
        }

        return true;
    }


    /**
     * 获取报文的数据域内容
     *
     * @param frame 报文
     * @return 数据域内容
     */
    public static byte[] parse645PayloadData(final byte[] frame) {
        int dataLen = 0;

        // A frame of 9 bytes or fewer has no length byte at index 9 to read.
        if (frame.length <= 9) {
            return null;
        }

        // The mask reads the length as 0 to 255 instead of a negative signed byte.
        dataLen = frame[9] & 0xFF;

        // The copy below ends at 10 + dataLen, so the frame must hold at least that many bytes;
        // the checksum and end byte are not required here.
        if (frame.length < (dataLen + 9 + 1)) {
            return null;
        }

        // The marker bytes are kept, so the result is the whole data field, still carrying the
        // 0x33 offset.
        return Arrays.copyOfRange(frame, 10, 10 + dataLen);
    }

    /**
     * 获取中继与节点的通信地址
     *
     * @param frame 报文
     * @return 中继与节点的通信地址
     */
    public static String parseNodeId(final byte[] frame) {
        if (frame.length < 10) {
            return "";
        }

        int dataLen = frame[9] & 0xFF;

        if (frame.length < (10 + dataLen + 1)) {
            return "";
        }

        // Unlike the parsers below, the bytes go to hex as they arrive, with no offset removal and
        // no reversal.
        return ConvertUtil.bytes2HexString(Arrays.copyOfRange(frame, 10, 10 + dataLen));
    }

    /**
     * 解析645 电量数据
     *
     * @param frame 报文
     * @return 电表读数
     */
    public static String parse645Unit11(final byte[] frame) {
        // Only the four value bytes at indexes 4 to 7 are read, so the input here starts four
        // bytes before the value, not at the frame head.
        if (frame.length < 8) {
            return getResString(R.string.fail);
        }

        byte[] temp = Arrays.copyOfRange(frame, 4, 8);
        byte[] dst = new byte[temp.length];

        for (int i = 0; i < temp.length; i++) {
            // Example: input bytes 33 45 67 89 become 56 34 12 00 after reversal and subtracting
            // 0x33, giving the text 56341200 and the result 563412.00.
            dst[i] = (byte) (temp[temp.length - 1 - i] - 0x33);
        }

        StringBuilder result = new StringBuilder();
        String energyTemp = ConvertUtil.bytes2HexString(dst);

        // Eight hex characters mean four bytes at two digits each; in both branches the last two
        // digits become the fraction.
        if (energyTemp.length() == 8) {
            // .xx 显示
            result.append(energyTemp, 0, 6);
        } else {
            // .缺省
            result.append(energyTemp, 0, energyTemp.length() - 2);
        }

        result.append(".");
        result.append(energyTemp, energyTemp.length() - 2, energyTemp.length());

        return result.toString();
    }

    /**
     * 解析645 数据域中的电量数据
     *
     * @param frame 报文
     * @return 电表读数
     */
    public static String parseDataUnit11(final byte[] frame) {
        if (frame.length < 10) {
            return "";
        }

        int dataLen = frame[9] & 0xFF;

        // The bound reduces to 10 + dataLen, the end of the data field; the value is the part
        // after the four marker bytes at 10 to 13.
        if (dataLen <= 4 || frame.length < (10 + dataLen - 4 + 4)) {
            return "";
        }

        byte[] temp = Arrays.copyOfRange(frame, 14, 14 + dataLen - 4);
        byte[] dst = new byte[temp.length];

        for (int i = 0; i < temp.length; i++) {
            dst[i] = (byte) (temp[temp.length - 1 - i] - 0x33);
        }

        StringBuilder result = new StringBuilder();
        String energyTemp = ConvertUtil.bytes2HexString(dst);

        // .xx 显示
        result.append(energyTemp, 0, energyTemp.length() - 2);
        // As in parse645Unit11, all but the last two hex digits form the integer part, so a
        // three-byte value 00 12 34 reads as 0012.34.
        result.append(".");
        result.append(energyTemp, energyTemp.length() - 2, energyTemp.length());

        return result.toString();
    }

    /**
     * 解析时间
     *
     * @param frame 报文
     * @return 时间字符串（hh:mm:ss 顺序取自数据域）
     */
    public static String parseTime(final byte[] frame) {
        // getDataField has already removed the offset and reversed the bytes, so the first byte
        // printed is the last one sent.
        byte[] dataField = getDataField(frame);

        if (FrameUtil.isEmpty(dataField)) {
            return getResString(R.string.fail);
        }

        // Only a three-byte value is accepted; any other length, including a field holding only
        // the marker, yields the fail text.
        if (dataField.length != 3) {
            return getResString(R.string.fail);
        }

        StringBuilder result = new StringBuilder();
        // Bytes print as hex, so a BCD byte 0x12 shows as 12.
        result.append(ConvertUtil.byte2HexString(dataField[0]));
        result.append(":").append(ConvertUtil.byte2HexString(dataField[1]));
        result.append(":").append(ConvertUtil.byte2HexString(dataField[2]));

        return result.toString();
    }

    /**
     * 获取数据域
     *
     * @param frame 原始报文
     * @return 去掉数据标识、减0x33并反转后的数据域，长度不足时返回null
     */
    private static byte[] getDataField(final byte[] frame) {
        if (frame.length < 10) {
            return null;
        }

        int dataLen = frame[9] & 0xFF;

        if (dataLen < 4 || frame.length < (10 + dataLen - 4 + 4)) {
            return null;
        }

        byte[] temp = Arrays.copyOfRange(frame, 14, 14 + dataLen - 4);
        byte[] dst = new byte[temp.length];

        // Example: sent value bytes 45 33 36 become 03 00 12 once reversed and stripped of 0x33.
        for (int i = 0; i < temp.length; i++) {
            dst[i] = (byte) (temp[temp.length - 1 - i] - 0x33);
        }

        return dst;
    }

    /**
     * 解析日期和时间
     *
     * @param frames 原始报文
     * @return 日期时间字符串
     */
    public static String parseDateTime(final byte[] frames) {
        // 分割报文
        List<byte[]> msgs = splitMsg(frames, new ArrayList<byte[]>());

        DateTime645 dateTime;

        dateTime = new DateTime645();

        // With one answer the whole input is parsed, which equals the single piece splitMsg found.
        // An input too short for any piece gives an empty list, so DateTime645 is returned
        // untouched.
        if (msgs.size() == 1) {
            parseMsg(frames, dateTime);
        } else {
            for (byte[] msg : msgs) {
                parseMsg(msg, dateTime);
            }
        }
        return dateTime.toDateString();
    }

    /**
     * 切割报文
     *
     * @param frames 原始报文
     * @param msgs   分割后的报文
     * @return 分割后的报文
     */
    private static List<byte[]> splitMsg(final byte[] frames, final List<byte[]> msgs) {
        if (frames.length < 10) {
            return msgs;
        }

        int dataLen = frames[9] & 0xFF;

        // A complete frame spans 12 + dataLen bytes: ten header bytes, the data, a checksum and an
        // end byte. A shorter tail stops the split and is dropped.
        if (frames.length < (12 + dataLen)) {
            return msgs;
        }

        int splitPos = 12 + dataLen;

        // This is reached only when the buffer is exactly one frame long, because shorter ones
        // returned above.
        if (frames.length <= splitPos) {
            msgs.add(frames);
            return msgs;
        }

        msgs.add(Arrays.copyOfRange(frames, 0, splitPos));
        // The rest is split the same way into the same list, keeping frame order. For example,
        // frames with data lengths 4 and 3 split at 16 and then stop after the next 15 bytes.
        splitMsg(Arrays.copyOfRange(frames, splitPos, frames.length), msgs);

        return msgs;
    }

    /**
     * 解析日期和时间
     *
     * @param msg      单帧报文
     * @param dateTime 解析结果
     */
    private static void parseMsg(final byte[] msg, final DateTime645 dateTime) {
        byte[] dataMarker = getDataMarker(msg);

        if (FrameUtil.isEmpty(dataMarker)) {
            return;
        }

        if (equalsDataMaker(DataMarker.Parameter.DATE, dataMarker)) {
            // A date value needs four bytes after the marker: week, day, month and year, in that
            // order.
            if (msg.length < 18) {
                return;
            }
            byte[] temp = Arrays.copyOfRange(msg, 14, 18);

            // Each byte only loses its 0x33 offset; no reversal is needed because each field is
            // stored on its own.
            dateTime.setWeek((byte) (temp[0] - 0x33));
            dateTime.setDate((byte) (temp[1] - 0x33));
            dateTime.setMonth((byte) (temp[2] - 0x33));
            dateTime.setYear((byte) (temp[3] - 0x33));
        } else if (equalsDataMaker(DataMarker.Parameter.TIME, dataMarker)) {
            if (msg.length < 17) {
                return;
            }
            // A time value needs three bytes after the marker: second, minute and hour.
            byte[] temp = Arrays.copyOfRange(msg, 14, 17);

            dateTime.setSecond((byte) (temp[0] - 0x33));
            dateTime.setMinute((byte) (temp[1] - 0x33));
            dateTime.setHour((byte) (temp[2] - 0x33));
        }
    }

    /**
     * 获取数据标示
     *
     * @param msg 报文
     * @return 数据标示，长度不足时返回null
     */
    private static byte[] getDataMarker(final byte[] msg) {
        if (msg.length < 14) {
            return null;
        }

        // The marker is returned as sent, still offset by 0x33, so the DataMarker constants
        // compared with it must be in that same form to match.
        return Arrays.copyOfRange(msg, 10, 14);
    }

    /**
     * 解析645数据
     *
     * @param dataMark 数据标示
     * @param frame    原始报文
     * @return 解析结果
     */
    public static String parse645Data(final byte[] dataMark, final byte[] frame) {
        // Here the input is a bare value without a marker, printed without removing any 0x33
        // offset, and the marker is checked against the _O constants.
        byte[] value = frame;

        if (equalsDataMaker(DataMarker.ElectricEnergy.POSITIVE_ACTIVE_ENERGY_O, dataMark)) {
            if (FrameUtil.isEmpty(value) || value.length != 4) {
                return getResString(R.string.data_exception);
            }
            // The four bytes print in reverse with a dot at position 6 of the hex text, so 00 12
            // 34 56 reads as 563412.00.
            return StringUtil.insertStringInSpecifiedPos(ConvertUtil.bytes2HexStringReverse(value), ".", 6);
        } else if (equalsDataMaker(DataMarker.Parameter.DATE_O, dataMark)) {
            if (FrameUtil.isEmpty(value) || value.length != 4) {
                return getResString(R.string.data_exception);
            }

            // value[3] is the year and gets a 20 prefix; month and day follow, and value[0], the
            // week, is labelled with the week string.
            return String.format("%s-%s-%s-%s",
                    "20" + ConvertUtil.byte2HexString(value[3]),
                    ConvertUtil.byte2HexString(value[2]),
                    ConvertUtil.byte2HexString(value[1]),
                    getResString(R.string.week) + ConvertUtil.byte2HexString(value[0]));
        } else if (equalsDataMaker(DataMarker.Parameter.TIME_O, dataMark)) {
            if (FrameUtil.isEmpty(value) || value.length != 3) {
                return getResString(R.string.data_exception);
            }

            // Bytes arrive as second, minute, hour and are printed reversed as hh:mm:ss.
            return String.format("%s:%s:%s",
                    ConvertUtil.byte2HexString(value[2]),
                    ConvertUtil.byte2HexString(value[1]),
                    ConvertUtil.byte2HexString(value[0]));
        }
        // Any other marker yields the unsupported-marker text, never null.
        return getResString(R.string.hint_unsupport_data_flag);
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

    private MessageParser645() {

    }
}
