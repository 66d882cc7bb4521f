/*
 * Wraps the raw MSDU bytes of a message type left for later extension and shows them as a single
 * CSV item. The item is the hex string, or nothing after the label when FrameUtil.isEmpty reports
 * no data. csvItemList and toCsvString always give the same text, and the array is kept by
 * reference.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.toExtend;

import com.cyreria.operation.protocol.monitor.frame.mac.IFrame;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 待扩展消息
 */
public class ToBeExtendMessage implements IFrame {
    private byte[] msduData;

    public ToBeExtendMessage(byte[] msduData) {
        this.msduData = msduData;
    }

    private String originDataStr() {
        return FrameUtil.isEmpty(msduData) ? "" : ConvertUtil.bytes2HexString(msduData);
    }


    @Override
    public List<String> csvItemList() {
        List<String> data = new ArrayList<>();
        data.add(toCsvString());
        return data;
    }

    @Override
    public String toCsvString() {
        return "待扩展消息，数据单元：" + originDataStr();

    }
}
