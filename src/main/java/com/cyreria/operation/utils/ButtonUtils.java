/*
 * Debounces clicks with one static record of the last accepted click time and view id.
 */
package com.cyreria.operation.utils;

import android.os.SystemClock;

/**
 * 防止按钮快速重复点击
 */
public final class ButtonUtils {

    /**
     * 两次点击的最小间隔(ms)
     */
    private static final long DIFF = 500;
    private static long sLastClickTime;
    private static int sLastViewId = -1;

    private ButtonUtils() {
    }

    /**
     * 任意按钮在间隔内再次点击
     */
    public static boolean isFastDoubleClick() {
        // -1 acts as a shared id, so any two calls without an id within 500 ms count as repeats.
        return isFastDoubleClick(-1);
    }

    /**
     * 同一 id 的按钮在间隔内再次点击时返回 true，这次点击应被忽略
     */
    public static boolean isFastDoubleClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks do not update the time. With clicks on id 5 at 1000, 1300 and 1550 ms,
        // the second returns true and the third, 550 ms after the first, returns false. A
        // different id always passes.
        if (sLastViewId == viewId && sLastClickTime > 0 && now - sLastClickTime < DIFF) {
            return true;
        }
        sLastClickTime = now;
        sLastViewId = viewId;
        return false;
    }
}
