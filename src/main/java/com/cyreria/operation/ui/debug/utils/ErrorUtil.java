/*
 * Builds mismatch hint text by passing the two compared values, b then a, into an integer or
 * string format resource, which decides the wording and order shown.
 */
package com.cyreria.operation.ui.debug.utils;

import com.cyreria.operation.R;
import com.cyreria.operation.utils.ResourceUtil;

/**
 * 差异校验错误工具类
 */

public class ErrorUtil {

    /**
     * 前后获取的正整数数据差异提示
     */
    public static String getIntDiffHint(int b, int a) {
        return String.format(ResourceUtil.getString(R.string.backward_diff_hint_int), b, a);
    }

    /**
     * 前后获取的字符型数据差异提示
     */
    public static String getStringDiffHint(String b, String a) {
        return String.format(ResourceUtil.getString(R.string.backward_diff_hint_str), b, a);
    }

    private ErrorUtil() {

    }
}
