/*
 * Decodes one 4-byte task scheme entry into a two-byte scheme number, a port byte and a priority
 * byte.
 */
package com.cyreria.operation.protocol.gdw3761.afn0b.model;

import android.util.Log;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * 任务方案模型
 */
public class TaskScheme {

    //任务方案号, 2 字节的 BIN 码
    private byte[] schemeNo;

    //通信端口号, 1 个字节的 BIN 码
    private byte communicationPortNo;

    //任务优先级, 1 个字节的 BIN 码
    private byte taskPriority;

    public TaskScheme(byte[] content) {
        // Input shorter than 4 bytes is logged. schemeNo then stays null, and both byte fields
        // stay 0.
        if (FrameUtil.isEmpty(content) || content.length < 4) {
            Log.e("t scheme: ", "length short!!!");
            return;
        }

        schemeNo = Arrays.copyOfRange(content, 0, 2);
        communicationPortNo = content[2];
        taskPriority = content[3];
    }

    public int shemeNo() {
        return ConvertUtil.byte2ToInt(schemeNo[0], schemeNo[1]);
    }

    public byte communicationPortNo() {
        return communicationPortNo;
    }

    public byte taskPriority() {
        return taskPriority;
    }

    @Override
    public String toString() {
        return "任务方案号=" + shemeNo() +
                ", 通信端口号=" + communicationPortNo +
                ", 任务优先级=" + taskPriority;
    }

}
