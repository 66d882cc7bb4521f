/*
 * Updates a TextView once per second on the main thread with the time elapsed since a given start,
 * until stop is called.
 */
package com.cyreria.operation.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * 计时器：每秒把从开始到现在经过的时间写到 TextView 上。
 */
public final class CountUpUtils {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mTarget;
    private long mStartMillis;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Each tick reschedules itself 1000 ms later, so the loop runs until its callbacks are
            // removed.
            mTarget.setText(DateUtils.getDatePoor(mStartMillis));
            mHandler.postDelayed(this, 1000);
        }
    };

    public void start(TextView target, long startMillis) {
        // Removing pending ticks first means a second start replaces the loop instead of running
        // two.
        mHandler.removeCallbacks(mTick);
        mTarget = target;
        mStartMillis = startMillis;
        // The first update runs at once on the caller's thread, so start must be called where the
        // view may be touched.
        mTick.run();
    }

    /**
     * 停止计时，并显示 finalText
     */
    public void stop(String finalText) {
        mHandler.removeCallbacks(mTick);
        // 未开始计时也可能被调用（退出页面时）
        if (mTarget != null) {
            mTarget.setText(finalText);
        }
    }
}
