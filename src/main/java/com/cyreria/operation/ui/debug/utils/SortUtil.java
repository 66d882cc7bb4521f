/*
 * Reorders a list of rotation points in place so that online points come before offline ones.
 */
package com.cyreria.operation.ui.debug.utils;

import com.cyreria.operation.model.data.RotationPoint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 排序工具类
 */

public class SortUtil {

    private SortUtil() {

    }

    /**
     * 上线下线排序
     *
     * @param points 参数测量点数据
     */
    public static void sortPointReadingByOnlineState(List<RotationPoint> points) {
        // Collections.sort is stable, so points keep their original relative order within the
        // online group and within the offline group.
        Collections.sort(points, new OnlineComparator());
    }

    private static class OnlineComparator implements Comparator<RotationPoint> {

        @Override
        public int compare(RotationPoint o1, RotationPoint o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }

            // Returning -1 only when the first point is online and the second is not puts online
            // points first.
            if (o1.isOnline() && !o2.isOnline()) {
                return -1;
            }
            if (!o1.isOnline() && o2.isOnline()) {
                return 1;
            }
            return 0;
        }
    }
}
