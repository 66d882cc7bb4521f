/*
 * When run, sends an empty message with the stored code to the stored Handler, so a scheduled task
 * reaches that handler's thread.
 */
package com.cyreria.operation.ui.debug.protocol3761;

import android.os.Handler;

public class ConcentratorGetRunnable implements Runnable {
    private int mMsg;
    private Handler mHandler;

    public ConcentratorGetRunnable(int msg, Handler handler) {
        mMsg = msg;
        mHandler = handler;
    }

    @Override
    public void run() {
        mHandler.sendEmptyMessage(mMsg);
    }
}
