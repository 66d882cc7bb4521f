/*
 * Summarises one meter-reading round: the total, failed and successful point counts, plus a
 * success percentage. It renders them through a localized format string with four placeholders.
 */
package com.cyreria.operation.protocol;

import com.cyreria.operation.R;
import com.cyreria.operation.utils.ResourceUtil;

/**
 * MeterReadingInformation
 */
public class MeterReadingInformation {
    /**
     * 全部测量点数量
     */
    private int total;

    /**
     * 测量点抄表失败数量
     */
    private int failed;

    /**
     * 测量点抄表成功数量
     */
    private int success;

    /**
     * 抄表成功率
     */
    private float sucPercentage;

    public MeterReadingInformation(int total, int failed, int success) {
        this.total = total;
        this.failed = failed;
        this.success = success;
        // Divides as float before scaling, so 45 successes out of 50 gives 90.0. A total of 0
        // gives NaN or Infinity rather than throwing.
        sucPercentage = (float) success / total * 100;
    }


    public String toSaveString() {
        return String.format(ResourceUtil.getString(R.string.meter_read_info_format), total, failed, success, sucPercentage);
    }
}
