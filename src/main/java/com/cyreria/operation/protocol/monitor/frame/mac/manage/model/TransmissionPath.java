/*
 * Decodes one 4-byte site on a transmission path (TEI, reserved bits, communication success rate
 * and channel quality) and offers both a CSV form and a debug form.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model;

import com.cyreria.operation.protocol.util.FrameUtil;

/**
 * 路径中的站点
 */
public class TransmissionPath {

    /**
     * 路径中的站点TEI
     */
    private int TEI;
    /**
     * 保留
     */
    private int reserve;
    /**
     * 通信成功率
     */
    private int communicationSucRate;
    /**
     * 信道质量
     */
    private int channelQuality;

    /**
     * 4 bytes
     */
    public TransmissionPath(byte[] msduData) {
        // Only exactly 4 bytes are parsed; any other length leaves every field at 0.
        if (FrameUtil.isEmpty(msduData) || msduData.length != 4) {
            return;
        }

        // Here byte 0 supplies the low 8 TEI bits and the low nibble of byte 1 the high 4. The
        // mask drops sign-extension bits, so 0x12, 0x34 give 0x412 = 1042.
        this.TEI = (((msduData[1] & 0xf) << 8) | (msduData[0] & 0xff)) & 0xfff;

        this.reserve = (msduData[1] >> 4) & 0xf;
        this.communicationSucRate = msduData[2] & 0xff;

        this.channelQuality = msduData[3] & 0xff;
    }

    public String toCsvString() {
        // The rate is printed with a percent sign, and the reserved bits are left out.
        return TEI + "（途经站点）" + communicationSucRate + "%（通信成功率） " + channelQuality + "（信道质量） ";
    }

    @Override
    public String toString() {
        return "TransmissionPath{" +
                "TEI=" + TEI +
                ", reserve=" + reserve +
                ", communicationSucRate=" + communicationSucRate +
                ", channelQuality=" + channelQuality +
                '}';
    }
}
