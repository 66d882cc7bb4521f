/*
 * Decodes a 4-byte communication success rate entry, a 12-bit site TEI with 4 reserved bits
 * followed by downlink and uplink success rates as unsigned bytes, and prints them as text.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model;

import com.cyreria.operation.protocol.util.FrameUtil;

/**
 * 通信成功率信息
 */
public class SuccessRateInformation {

    /**
     * 站点的TEI
     */
    private int siteTEI;
    /**
     * 保留
     */
    private int reserve;
    /**
     * 下行通信成功率
     */
    private int downCommRate;
    /**
     * 上行通信成功率
     */
    private int upCommRate;

    public SuccessRateInformation(byte[] msduData) {
        // Shorter input leaves every field at 0.
        if (FrameUtil.isEmpty(msduData) || msduData.length < 4) {
            return;
        }
        int low = msduData[0] & 0xff;
        int high = msduData[1] & 0x0f;
        // For example, bytes 0x34, 0x21, 0x64, 0x5A give TEI 308, reserve 2, downlink 100 and
        // uplink 90.
        this.siteTEI = ((high << 8) | low) & 0xfff;
        this.reserve = (msduData[1] >> 4) & 0xf;
        this.downCommRate = msduData[2] & 0xff;
        this.upCommRate = msduData[3] & 0xff;
    }

    @Override
    public String toString() {
        return siteTEI + "（站点的TEI） " + reserve + "（保留） " + downCommRate + "（下行通信成功率） " + upCommRate + "（上行通信成功率）";
    }
}
