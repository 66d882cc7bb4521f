/*
 * Decodes an 8-byte site MAC entry, a 6-byte MAC address followed by a 12-bit TEI and 4 reserved
 * bits, and prints them as text.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * 站点MAC地址信息
 */
public class SiteMacInformation {

    /**
     * 站点MAC地址
     */
    private byte[] siteMac;
    /**
     * 站点TEI
     */
    private int siteTEI;
    /**
     * 保留
     */
    private int reserve;

    public SiteMacInformation(byte[] msduData) {
        // Shorter input leaves the MAC null and the TEI and reserve at 0; toString then prints an
        // empty MAC.
        if (FrameUtil.isEmpty(msduData) || msduData.length < 8) {
            return;
        }
        this.siteMac = Arrays.copyOfRange(msduData, 0, 6);
        int low = msduData[6] & 0xff;
        int high = msduData[7] & 0x0f;
        // Byte 6 gives the low 8 TEI bits and the low nibble of byte 7 the high 4.
        this.siteTEI = ((high << 8) | low) & 0xfff;
        this.reserve = (msduData[7] >> 4) & 0xf;
    }

    @Override
    public String toString() {
        return (FrameUtil.isEmpty(this.siteMac) ? "" : ConvertUtil.bytes2HexString(this.siteMac)) + "（站点MAC地址） " + siteTEI + "（站点TEI） " + reserve + "（保留）";
    }
}
