/*
 * Wraps the raw MSDU bytes of an empty message and shows them as a single CSV item. The item is
 * the hex string, or "NULL" when FrameUtil.isEmpty reports no data. csvItemList and toCsvString
 * therefore always give the same text, and the array is kept by reference, not copied.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.none;

import com.cyreria.operation.protocol.monitor.frame.mac.IFrame;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 空消息
 */
public class NullMessage implements IFrame {
    private byte[] msduData;

    public NullMessage(byte[] msduData) {
        this.msduData = msduData;
    }

    private String originDataStr() {
        return FrameUtil.isEmpty(msduData) ? "NULL" : ConvertUtil.bytes2HexString(msduData);
    }

    @Override
    public List<String> csvItemList() {
        List<String> data = new ArrayList<>();
        data.add(toCsvString());
        return data;
    }

    @Override
    public String toCsvString() {
        return "NullMessage，数据单元：" + originDataStr();
    }
}
