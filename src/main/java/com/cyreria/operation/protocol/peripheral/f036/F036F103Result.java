/*
 * Keeps the first byte of a transparent-forwarding reply. Only 0x01 counts as success, and empty
 * input stores -1, so it reads as failure.
 */
package com.cyreria.operation.protocol.peripheral.f036;

import com.cyreria.operation.protocol.util.FrameUtil;

/**
 * 透明转发
 */
public class F036F103Result {
    private byte transparentResult;

    public F036F103Result(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            transparentResult = -1;
            return;
        }
        transparentResult = data[0];
    }

    // 透传成功标识
    public boolean transparentSuccess() {
        return transparentResult == 0x01;
    }

}
