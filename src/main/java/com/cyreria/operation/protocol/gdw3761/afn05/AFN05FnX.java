/*
 * Builds the six-byte data unit for the F31 time-setting command from date, time and weekday
 * strings. createAFN05Fn31 splits the strings into their parts and turns most parts into packed
 * BCD with intAsHexToByte. The weekday from convertWeek and the month share one byte.
 */
package com.cyreria.operation.protocol.gdw3761.afn05;

import com.cyreria.operation.protocol.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public class AFN05FnX {

    /**
     * F31 对时命令数据单元
     * 按 BCD 依次写入秒、分、时、日、星期-月、年
     */
    public static byte[] createAFN05Fn31(String date, String time, String day) {
        // The time must split into at least three parts and the date into at least three parts.
        // Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String[] times = time.split(":");
        String[] dates = date.split("-");
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(6);
        //秒 in BCD
        buffer.put(intAsHexToByte(Integer.parseInt(times[2])));
        //分
        buffer.put(intAsHexToByte(Integer.parseInt(times[1])));
        //时
        buffer.put(intAsHexToByte(Integer.parseInt(times[0])));
        //日
        buffer.put(intAsHexToByte(Integer.parseInt(dates[2])));
        int week = convertWeek(day);
        int month = Integer.parseInt(dates[1]);
        byte weekMonth = (byte) (week << 5 | (month / 10) << 4 | month % 10);
        //周月
        buffer.put(weekMonth);
        //年
        buffer.put(intAsHexToByte(Integer.parseInt(dates[0])));

        return buffer.array();
    }

    /**
     * Maps a weekday character to 1 through 6, with the Sunday character giving 7. Any other
     * string gives 0.
     */
    private static int convertWeek(String week){
        switch (week){
            case "一":
                return 1;
            case "二":
                return 2;
            case "三":
                return 3;
            case "四":
                return 4;
            case "五":
                return 5;
            case "六":
                return 6;
            case "日":
                return 7;
            default:
                return 0;
        }
    }

    /**
     * 十进制数值写入内存
     * 十进制数值按 2 位压缩 BCD 的低 8 位码写入
     */
    private static byte intAsHexToByte(int num) {
        // 只取最低两位十进制数
        num = num % 100;
        // Only the last two decimal digits survive the modulo. For example, a year of 2024 becomes
        // 24, giving high 2 and low 4, which packs to 0x24.
        int high = num / 10;
        int low = num % 10;
        return (byte) ((high * 0x10 + low) & 0xff);
    }

    private AFN05FnX(){
    }

}
