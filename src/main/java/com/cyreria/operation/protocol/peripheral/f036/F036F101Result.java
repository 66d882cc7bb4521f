/*
 * Reads the first byte of a reply as the expansion module type and maps it to a label: 0 none
 * inserted, 1 CCO, 2 STA single-phase, 3 STA three-phase. Empty input stores -1, which masks to
 * 255 and so reads as unrecognized.
 */
package com.cyreria.operation.protocol.peripheral.f036;

import com.cyreria.operation.protocol.util.FrameUtil;

/**
 * 扩展模块信息
 */
public class F036F101Result {
    private byte moduleType;

    public F036F101Result(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            moduleType = -1;
            return;
        }
        moduleType = data[0];
    }

    /**
     * 模块类型
     */
    public String moduleType() {
        int type = moduleType & 0xff;
        if (0 == type) {
            return "未插入模块";
        } else if (1 == type) {
            return "CCO模块";
        } else if (2 == type) {
            return "STA单相模块";
        } else if (3 == type) {
            return "STA三相模块";
        }
        return "未识别模块";
    }
}
