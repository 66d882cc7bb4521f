/*
 * Broadcast receiver that only logs. For ACTION_CLOSE_SYSTEM_DIALOGS it writes the intent's
 * "reason" extra under its tag, and it ignores every other action. It receives nothing unless
 * registered for that action.
 */
package com.cyreria.operation.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyreria.operation.utils.LogUtils;

/**
 * 监听 Home 键与最近任务键（ACTION_CLOSE_SYSTEM_DIALOGS 的 reason）。
 */
public class HomeWatcher extends BroadcastReceiver {

    private static final String TAG = "HomeWatcher";
    private static final String KEY_REASON = "reason";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            // homekey: Home 键；recentapps: 最近任务键
            LogUtils.iTag(TAG, "close system dialogs, reason: " + intent.getStringExtra(KEY_REASON));
        }
    }
}
