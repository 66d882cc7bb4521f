/*
 * Holds a date and time from a meter as display strings. Each received byte is turned into text
 * with ConvertUtil's hex-string helpers, so the byte's hex digits become the shown value. One
 * constructor fills year, month, date and week, and another fills hour, minute and second. The
 * setters fill single fields with the same conversions, and toDateString joins the six date and
 * time parts.
 */
package com.cyreria.operation.protocol.dlt645;

import com.cyreria.operation.protocol.util.ConvertUtil;

public class DateTime645 {

    /** 年 */
    public String year;

    /** 月 */
    public String month;

    /** 日 */
    public String date;

    /** 小时 */
    public String hour;

    /** 分钟 */
    public String minute;

    /** 秒 */
    public String second;

    /** 周 */
    public String week;

    public DateTime645() {

    }

    public DateTime645(byte year, byte month, byte date, byte week) {
        // The year is the hex text of the two bytes {0x20, year}, so a 0x20 prefix comes before
        // the received year byte's digits.
        this.year = ConvertUtil.bytes2HexString(new byte[]{0x20, year});
        this.month = ConvertUtil.byte2HexString(month);
        this.date = ConvertUtil.byte2HexString(date);
        // Week 0 is shown as Sunday ("周日"). Any other value appends the byte's hex text to "周".
        if (week == 0){
            this.week = "周日";
        } else {
            this.week = "周" + ConvertUtil.byte2HexString(week);
        }
    }

    public DateTime645(byte hour, byte minute, byte second) {
        this.hour = ConvertUtil.byte2HexString(hour);
        this.minute = ConvertUtil.byte2HexString(minute);
        this.second = ConvertUtil.byte2HexString(second);
    }

    public void setYear(byte year) {
        this.year = ConvertUtil.bytes2HexString(new byte[]{0x20, year});
    }

    public void setMonth(byte month) {
        this.month = ConvertUtil.byte2HexString(month);
    }

    public void setDate(byte date) {
        this.date = ConvertUtil.byte2HexString(date);
    }

    public void setHour(byte hour) {
        this.hour = ConvertUtil.byte2HexString(hour);
    }

    public void setMinute(byte minute) {
        this.minute = ConvertUtil.byte2HexString(minute);
    }

    public void setSecond(byte second) {
        this.second = ConvertUtil.byte2HexString(second);
    }

    public void setWeek(byte week) {
        // Applies the same week rule as the four-argument constructor.
        if (week == 0){
            this.week = "周日";
        } else {
            this.week = "周" + ConvertUtil.byte2HexString(week);
        }
    }

    /**
     * 返回 年-月-日 时:分:秒 格式
     */
    public String toDateString() {
        // A field that was never set prints as "null". After only the date constructor, the time
        // part reads "null:null:null".
        return String.format("%s-%s-%s %s:%s:%s"
                , year
                , month
                , date
                , hour
                , minute
                , second
        );
    }

    @Override
    public String toString() {
        return "DateTime645{" +
                "year='" + year + '\'' +
                ", month='" + month + '\'' +
                ", date='" + date + '\'' +
                ", hour='" + hour + '\'' +
                ", minute='" + minute + '\'' +
                ", second='" + second + '\'' +
                ", week='" + week + '\'' +
                '}';
    }
}
