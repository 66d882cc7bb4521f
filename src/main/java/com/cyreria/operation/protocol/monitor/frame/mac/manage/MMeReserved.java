/*
 * Represents a network management message of a reserved type. Nothing beyond what the superclass
 * holds is parsed, and the only text is a label followed by originDataStr().
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 保留的网络管理消息类型
 */
public class MMeReserved extends NetworkManageMessage {

    private byte[] reserve;


    public MMeReserved(byte[] data) {
        super(data);
    }

    @Override
    public List<String> csvItemList() {
        // Always empty, so this message adds no CSV cells.
        return new ArrayList<>();
    }

    @Override
    public String toCsvString() {
        return "保留的网络管理消息类型，" + originDataStr();
    }
}
