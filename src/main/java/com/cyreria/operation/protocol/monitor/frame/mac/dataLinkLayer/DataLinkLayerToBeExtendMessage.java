/*
 * Holds a data-link-layer payload that is not decoded any further and shows it as a single CSV
 * item: a fixed label followed by the payload in hex, or by nothing when the payload is null or
 * empty.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.dataLinkLayer;

import com.cyreria.operation.protocol.monitor.frame.mac.IFrame;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.List;

public class DataLinkLayerToBeExtendMessage implements IFrame {
    private byte[] msduData;

    public DataLinkLayerToBeExtendMessage(byte[] bytes) {
        // The array passed in is kept as it is, with no copy, so later changes to it show up in
        // the output.
        msduData = bytes;
    }

    private String originDataStr() {
        return FrameUtil.isEmpty(msduData) ? "" : ConvertUtil.bytes2HexString(msduData);
    }

    @Override
    public List<String> csvItemList() {
        List<String> list = new ArrayList<>();
        list.add(toCsvString());
        return list;
    }

    @Override
    public String toCsvString() {
        return "数据链路层待扩展消息，数据单元：" + originDataStr();
    }
}
