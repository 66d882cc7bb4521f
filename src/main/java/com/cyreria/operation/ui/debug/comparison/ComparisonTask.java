/*
 * Compares comparison addresses against base addresses in both directions as a background task.
 * The result is styled text for the activity's result dialog. The constructor stores both lists,
 * and doInBackground passes them to comparisonAddressList1. That method lists in red the addresses
 * found only in the comparison list as extra and those found only in the base as missing, or
 * appends a green equality note when there are neither.
 */
package com.cyreria.operation.ui.debug.comparison;

import android.graphics.Color;
import android.util.Log;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.SPLUtils;
import com.cyreria.operation.utils.SpanUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 台区档案对比异步任务
 */
public class ComparisonTask extends SPLUtils.Task<CharSequence> {
    private static final String TAG = "ComparisonTask";

    /**
     * 比较档案
     */
    private List<String> mAddressList;

    /**
     * 基础档案
     */
    private List<String> mPointList;

    ComparisonTask(List<String> addrList, List<String> pointList, SPLUtils.Callback<CharSequence> callback) {
        super(callback);
        mAddressList = addrList;
        mPointList = pointList;
    }

    @Override
    protected CharSequence doInBackground() {
        return comparisonAddressList1(mAddressList, mPointList);
    }

    /**
     * 档案比较1
     *
     * @param list     比较列表
     * @param baseList 基础档案
     * @return 结果
     */
    private CharSequence comparisonAddressList1(List<String> list, List<String> baseList) {
        // Membership uses List.contains, which means String equality, so two addresses match only
        // if they are identical character for character. A comparison address absent from the base
        // is added to extraList once per occurrence, so duplicates are counted more than once.
        SpanUtils spanUtils = new SpanUtils();

        spanUtils.append(ResourceUtil.getString(R.string.compare_current_courts)).append(", ");

        // 多出的数据
        List<String> extraList = new ArrayList<>();
        // Worked example: with list [A, B] and base [B, C], extraList becomes [A] and missingList
        // becomes [C].
        for (String addr : list) {
            if (!baseList.contains(addr)) {
                extraList.add(addr);
            }
        }
        Log.i(TAG, Arrays.toString(extraList.toArray()));
        if (!FrameUtil.isEmpty(extraList)) {
            spanUtils.appendLine().append(String.format(ResourceUtil.getString(R.string.fmt_d_extra_meter_size), extraList.size())).setForegroundColor(Color.RED);
            // Formatting trace for ["A1", "B2"]: Arrays.toString gives "[A1, B2]", removing spaces
            // gives "[A1,B2]", the commas become full-width "，", and stripping the brackets leaves
            // "A1，B2", which is then followed by "。".
            spanUtils.append(Arrays.toString(extraList.toArray()).replace(" ", "")
                    .replace(",", "，").replace("[", "")
                    .replace("]", "") + "。");
        }

        // 缺少数据
        List<String> missingList = new ArrayList<>();
        // This is the reverse pass: base addresses that are absent from the comparison list.
        for (String s : baseList) {
            if (!list.contains(s)) {
                missingList.add(s);
            }
        }
        Log.i(TAG, Arrays.toString(missingList.toArray()));
        if (!FrameUtil.isEmpty(missingList)) {
            spanUtils.appendLine().append(String.format(ResourceUtil.getString(R.string.fmt_d_missing_meter_size), missingList.size())).setForegroundColor(Color.RED);
            spanUtils.append(Arrays.toString(missingList.toArray()).replace(" ", "")
                    .replace(",", "，").replace("[", "")
                    .replace("]", "") + "。");
        }

        // The note is appended only when both differences are empty, so the same addresses in a
        // different order still count as equal, because order is never checked.
        if (extraList.size() == 0 && missingList.size() == 0) {
            spanUtils.append(ResourceUtil.getString(R.string.record_equals) + ".").setForegroundColor(Color.GREEN);
        }

        return spanUtils.create();
    }

    /**
     * 档案比较
     *
     * @param list     比较档案
     * @param baseList 基础档案
     * @return 结果描述
     */
    private CharSequence comparisonAddressList(List<String> list, List<String> baseList) {
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append(ResourceUtil.getString(R.string.record)).setForegroundColor(Color.RED);

        if (list.size() == baseList.size()) {
            spanUtils.append(ResourceUtil.getString(R.string.same) + ".").setForegroundColor(Color.RED);
        } else {
            spanUtils.append(ResourceUtil.getString(R.string.diff) + "!").setForegroundColor(Color.RED);
        }

        // 多出的数据
        List<String> extraList = new ArrayList<>();
        for (String addr : list) {
            if (!baseList.contains(addr)) {
                extraList.add(addr);
            }
        }

        Log.i(TAG, Arrays.toString(extraList.toArray()));
        if (!FrameUtil.isEmpty(extraList)) {
            String extraStr = Arrays.toString(extraList.toArray()).replace(" ", "");
            spanUtils.append(String.format(ResourceUtil.getString(R.string.id_node_address), extraStr))
                    .append(ResourceUtil.getString(R.string.nonexistent_in_basic_file)).setForegroundColor(Color.RED);
        }

        // 缺少数据
        List<String> missingList = new ArrayList<>();
        for (String s : baseList) {
            if (!list.contains(s)) {
                missingList.add(s);
            }
        }
        Log.i(TAG, Arrays.toString(missingList.toArray()));

        if (!FrameUtil.isEmpty(missingList)) {
            String missingStr = Arrays.toString(missingList.toArray()).replace(" ", "");
            spanUtils.append(ResourceUtil.getString(R.string.in_basic_file))
                    .append(missingStr)
                    .append(ResourceUtil.getString(R.string.nonexistent_in_compare_data)).setForegroundColor(Color.RED);
        }

        return spanUtils.create();
    }
}
