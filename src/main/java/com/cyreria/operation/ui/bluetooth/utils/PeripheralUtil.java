/*
 * Converts the serial-parameter texts chosen in the UI into the single-byte codes used by
 * peripheral frames. It also supplies helpers for week names, today's date-with-weekday bytes,
 * array lookups, edit-box selection and report file names. Empty inputs fall back to fixed
 * defaults, and text choices are matched against localized string resources, so callers must pass
 * exactly those strings.
 */
package com.cyreria.operation.ui.bluetooth.utils;

import android.text.TextUtils;
import android.widget.EditText;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 外设检测
 */
public class PeripheralUtil {
    /**
     * 波特率编码：波特率 / 300，为空时为 4
     */
    public static byte baudrate(String value) {
        // The rate is divided by 300 and narrowed to a byte: "9600" gives 32 and an empty value
        // gives 4, while "115200" gives 384, which wraps to -128. Non-numeric text throws
        // NumberFormatException.
        return (byte) (TextUtils.isEmpty(value) ? 4 : (Integer.parseInt(value) / 300));
    }

    public static byte checkMode(String value) {
        // Only the exact even and odd resource strings map to 1 and 2; empty or any other text
        // returns 0.
        if (!TextUtils.isEmpty(value)) {
            if (ResourceUtil.getString(R.string.check_bit_even).equals(value)) {
                return 0x01;
            }

            if (ResourceUtil.getString(R.string.check_bit_odd).equals(value)) {
                return 0x02;
            }
        }
        return 0x00;
    }

    public static byte dataBit(String value) {
        // Byte.parseByte accepts only -128..127, so "8" gives 8 while "abc" or "200" throws
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 8 : Byte.parseByte(value);
    }

    public static byte stopBit(String value) {
        if (!TextUtils.isEmpty(value)) {
            // Only the 1.5 resource text maps to 1; every other value, including empty, gives 0.
            if (ResourceUtil.getString(R.string.stop_bit_1_5).equals(value)) {
                return 0x01;
            }
        }
        return 0x00;
    }

    public static byte timeout(String value) {
        // Empty text defaults to 1; otherwise the value is sent as one unsigned byte (0-255).
        return TextUtils.isEmpty(value) ? (byte) 0x01 : (byte) Integer.parseInt(value);
    }

    /**
     * Text editing focus select all
     *
     * @param editText 文本编辑框
     */
    public static void editTextSelection(EditText editText) {
        if (null == editText) {
            return;
        }
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Selects from position 0 for the length of the trimmed text; a null box or blank text
        // leaves the selection unchanged.
        editText.setSelection(0, content.length());
    }

    /**
     * 字符串在数组中下标
     *
     * @param arrays 字符串数组
     * @param value  查找的字符串
     * @return 0~，未找到为 -1
     */
    public static int indexOf(String[] arrays, String value) {
        if (!FrameUtil.isEmpty(arrays) && !TextUtils.isEmpty(value)) {
            for (int index = 0; index < arrays.length; ++index) {
                // Returns the first match, so duplicates report their lowest index; when
                // FrameUtil.isEmpty rejects the array or the value is empty, the loop is skipped
                // and -1 is returned.
                if (arrays[index].equals(value)) {
                    return index;
                }
            }
        }
        return -1;
    }

    public static String peripheralWeekDate(byte byteWeek) {
        String week = ResourceUtil.getString(R.string.week);
        // Codes 0 through 6 run Sunday to Saturday, each prefixed with the week string; any other
        // byte returns an empty string without the prefix.
        if (byteWeek == (byte) 0x00) {
            return week + ResourceUtil.getString(R.string.week_sun);
        } else if (byteWeek == (byte) 0x01) {
            return week + ResourceUtil.getString(R.string.week_mon);
        } else if (byteWeek == (byte) 0x02) {
            return week + ResourceUtil.getString(R.string.week_tue);
        } else if (byteWeek == (byte) 0x03) {
            return week + ResourceUtil.getString(R.string.week_wed);
        } else if (byteWeek == (byte) 0x04) {
            return week + ResourceUtil.getString(R.string.week_thu);
        } else if (byteWeek == (byte) 0x05) {
            return week + ResourceUtil.getString(R.string.week_fri);
        } else if (byteWeek == (byte) 0x06) {
            return week + ResourceUtil.getString(R.string.week_sat);
        }
        return "";
    }

    /**
     * 当前日期加上周信息
     *
     * @param yyMMdd 230315
     * @return 日期 + 周
     */
    public static byte[] todayWithWeek(String yyMMdd) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar numbers Sunday as 1 up to Saturday as 7, so subtracting 1 gives the 0..6 codes
        // that peripheralWeekDate reads; the weekday always comes from the current date, not from
        // yyMMdd.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        byte[] newData = new byte[4];
        // Each two-character pair is passed to ConvertUtil.hexString2Byte1, e.g. "230315" splits
        // into "23", "03" and "15"; a string shorter than six characters throws
        // StringIndexOutOfBoundsException.
        newData[0] = ConvertUtil.hexString2Byte1(yyMMdd.substring(0, 2));
        newData[1] = ConvertUtil.hexString2Byte1(yyMMdd.substring(2, 4));
        newData[2] = ConvertUtil.hexString2Byte1(yyMMdd.substring(4, 6));
        newData[3] = (byte) (dayOfWeek - 1);
        return newData;
    }

    /**
     * 获取报告文件名
     *
     * @param dateRange 日期范围
     * @param type      外设检测类型
     * @param fn        模块类别
     * @return dateRange e.g. 220715-221023 + typeStr
     */
    public static String getReportFileName(String dateRange, byte type, byte fn) {
        StringBuilder sb = new StringBuilder(dateRange);
        // Unknown type or fn codes add nothing, so with neither matched the date range comes back
        // unchanged; when both match, the trailing hyphen of the type part and the leading hyphen
        // of the fn part meet as two hyphens.
        if (33 == type) {
            sb.append("-").append(ResourceUtil.getString(R.string.peripheral_type_carrier_detection)).append("-");
        } else if (36 == type) {
            sb.append("-").append(ResourceUtil.getString(R.string.peripheral_type_micro_power_wireless)).append("-");
        } else if (49 == type) {
            sb.append("-").append(ResourceUtil.getString(R.string.detection_hplc)).append("-");
        }
        if (1 == fn) {
            sb.append("-").append(ResourceUtil.getString(R.string.module_category_whole_meter));
        } else if (2 == fn) {
            sb.append("-").append(ResourceUtil.getString(R.string.module_category_whole_collector));
        } else if (3 == fn) {
            sb.append("-").append(ResourceUtil.getString(R.string.module_category_whole_courts));
        } else if (4 == fn) {
            sb.append("-").append(ResourceUtil.getString(R.string.module_category_meter));
        } else if (5 == fn) {
            sb.append("-").append(ResourceUtil.getString(R.string.module_category_collector));
        } else if (6 == fn) {
            sb.append("-").append(ResourceUtil.getString(R.string.module_category_courts));
        }
        return sb.toString();
    }

    private PeripheralUtil() {
    }
}
