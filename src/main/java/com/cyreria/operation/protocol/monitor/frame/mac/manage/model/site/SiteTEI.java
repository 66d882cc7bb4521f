/*
 * Decodes a two-byte site record into a 12-bit TEI and a 4-bit reserved field.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model.site;

public class SiteTEI {
    //12 bit
    protected int TEI;
    //4 bit 保留
    protected int reserve;

    /**
     * Needs at least two bytes. Example: {0x34, 0xA2} gives TEI 0x234 = 564 and reserve 10,
     * because & 0xF removes the sign extension.
     */
    public SiteTEI(byte[] bytes) {
        TEI = ((bytes[0] & 0xFF) | (bytes[1] & 0x0F) << 8) & 0x0FFF;
        reserve = bytes[1] >> 4 & 0xF;

    }

    @Override
    public String toString() {
        return TEI + "（TEI） " + reserve + "（保留）";
    }


}
