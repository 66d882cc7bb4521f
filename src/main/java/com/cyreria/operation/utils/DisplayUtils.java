package com.cyreria.operation.utils;

import android.content.Context;
import android.content.res.Resources;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
