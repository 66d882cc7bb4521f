/*
 * Timeout for a detection request. When the inherited timeout fires, it shows the detection
 * timeout text as a long toast and writes the same text into the given item view's result.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.task;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.ToastUtils;

/**
 * 侦测操作超时任务
 */
public class DetectionTimeoutTask extends PeripheralTimeoutTask {

    private GeneralItemView mShowTimeout;

    public DetectionTimeoutTask(final byte key, final byte serialNum, final GeneralItemView showTimeout) {
        super(key, serialNum);
        mShowTimeout = showTimeout;
    }

    @Override
    public void onTimeout() {
        String timeoutText = ResourceUtil.getString(R.string.timeout_detection);
        ToastUtils.showLong(timeoutText);
        mShowTimeout.setResult(timeoutText);
    }
}
