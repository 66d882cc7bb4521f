/*
 * Builds one text log line per received frame and supplies time-stamped log and sheet file names.
 * Each generateLogStr call takes the next value from a shared static counter, so line numbers rise
 * across all callers, and it formats the given timestamp and frame bytes into one fixed layout.
 */
package com.cyreria.operation.ui.monitor;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * monitor工具类
 */
public class MonitorTxtUtil {

    /**
     * Starts at 0 and is advanced once per generated line; nothing in this class resets it.
     */
    private static AtomicInteger RCV_NUM = new AtomicInteger(0);
    private static DecimalFormat RCV_NUM_FORMAT = new DecimalFormat("000");

    private static final String TXT_HEAD = "接收(";
    private static final String TXT_DATE = ")[";
    private static final String TXT_LENGTH = "] 长度=";
    private static final String TXT_DATA = " 数据=";

    public static String createLogName() {
        return "JkLog_" + new SimpleDateFormat("HH时mm分ss秒", Locale.CHINESE).format(new Date());
    }

    /**
     * 创建Excel表格名称
     */
    public static String createCsvName() {
        return "JKQ_" + new SimpleDateFormat("HH时mm分ss秒", Locale.CHINESE).format(new Date());
    }

    /**
     * 生成Log中的Str
     *
     * @param btTimeMillis 接收的时间戳
     * @param dataFrame    数据帧
     */
    //接收(000)[2001-01-01 00:00:00.000] 长度=000 数据=[]
    public static String generateLogStr(long btTimeMillis, byte[] dataFrame) {

        StringBuilder logStr = new StringBuilder();
        // Calling rcvNum here consumes a serial, so each log line gets its own number, the first
        // being 000.
        logStr.append(TXT_HEAD).append(rcvNumStr(rcvNum()));//接收(000)
        logStr.append(TXT_DATE).append(rcvDateStr(btTimeMillis));//[2001-01-01 00:00:00.000]
        logStr.append(TXT_LENGTH);//长度=
        // A frame that FrameUtil.isEmpty rejects is logged with length 000 and an empty bracket
        // pair instead of hex text; otherwise the byte count is padded to three digits, so a
        // five-byte frame gives 005.
        if (FrameUtil.isEmpty(dataFrame)) {
            logStr.append(RCV_NUM_FORMAT.format(0));//000
            logStr.append(TXT_DATA);//数据=
            logStr.append("[]");//[]
        } else {
            int dataLength = dataFrame.length;
            logStr.append(RCV_NUM_FORMAT.format(dataLength));//000
            logStr.append(TXT_DATA);//数据=
            logStr.append(ConvertUtil.bytes2HexString(dataFrame, 0, dataLength, true));
        }
        return logStr.toString();
    }

    public static int rcvNum() {
        return RCV_NUM.getAndIncrement();
    }

    private static String rcvNumStr(long rcvNum) {
        // Numbers up to 999 are zero-padded, so 7 becomes 007; larger ones are printed as they
        // are, for example 1234.
        if (rcvNum > 999) {
            return String.valueOf(rcvNum);
        }
        return RCV_NUM_FORMAT.format(rcvNum);
    }

    private static final SimpleDateFormat MONITOR_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE);

    /**
     * The long is boxed, and DateFormat treats a Number as epoch milliseconds, so the text keeps
     * millisecond precision in the device's default time zone.
     */
    public static String rcvDateStr(long btTimeMillis) {
        return MONITOR_TIME_FORMAT.format(btTimeMillis);
    }
}
