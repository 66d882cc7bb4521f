/*
 * Base for management messages: it keeps the raw MSDU bytes given to its constructor and offers
 * them as hex text to subclasses. It also supplies a placeholder CSV string that subclasses such
 * as MMeZeroCrossNTBReport replace.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model;

import com.cyreria.operation.protocol.monitor.frame.mac.IFrame;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

/**
 * 网络管理报文
 */
public abstract class NetworkManageMessage implements IFrame {

    /**
     * 网络管理字段
     */
    private byte[] msduData;

    public NetworkManageMessage(byte[] msduData) {
        this.msduData = msduData;
    }

    protected String originDataStr() {
        // Null or empty data yields an empty string rather than a hex dump.
        return FrameUtil.isEmpty(this.msduData) ? "" : ConvertUtil.bytes2HexString(this.msduData);
    }

    @Override
    public String toCsvString() {
        return "null";
    }
}
