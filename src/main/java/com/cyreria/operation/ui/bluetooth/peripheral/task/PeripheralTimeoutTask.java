/*
 * Base class for per-request timeouts run through ThreadUtils. The background step only logs and
 * returns null, and a successful run becomes a call to onTimeout. Cancel and failure only log, so
 * onTimeout is reached only through onSuccess.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.task;

import android.util.Log;

import com.cyreria.operation.utils.ThreadUtils;

/**
 * 操作超时任务
 */
public abstract class PeripheralTimeoutTask extends ThreadUtils.Task {

    private static final String TAG = "PeripheralTimeoutTask";

    protected byte key;
    protected byte serial;

    public PeripheralTimeoutTask(byte key, byte serial) {
        this.key = key;
        this.serial = serial;
    }

    @Override
    public Object doInBackground() {
        // Bytes concatenate as signed decimals, so a key of (byte) 0x90 logs as f-112.
        Log.i(TAG, "f" + key + " - seq" + serial + " exe");
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        onTimeout();
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "f" + key + " - seq" + serial + " cancel");
    }

    @Override
    public void onFail(Throwable e) {
        Log.i(TAG, "f" + key + " - seq" + serial + " fail");
        e.printStackTrace();
    }

    public abstract void onTimeout();
}
