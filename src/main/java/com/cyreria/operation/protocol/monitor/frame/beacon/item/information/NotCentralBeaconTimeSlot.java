/*
 * Decodes a two-byte non-central beacon slot entry into a TEI and a beacon type.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon.item.information;

/**
 * @描述 非中心信标时隙信息
 */
public class NotCentralBeaconTimeSlot {

    /**
     * 本站地址
     */
    private int TEI;
    /**
     * 信标类型
     */
    private int beaconType;

    public NotCentralBeaconTimeSlot(byte[] bytes){
        // All of bytes[0] supplies the high bits and the low nibble of bytes[1] the low four.
        // There is no length check, so fewer than two bytes throws. Example: {0x12, 0x35} gives
        // 0x125 = 293.
        this.TEI = (((bytes[0]&0xFF)<<4) | (bytes[1]&0x0F));
        // Bit 4 of bytes[1]: 0x35 gives 1, a proxy beacon.
        this.beaconType = ((bytes[1]>>4)&0x01);
    }

    public int getTEI() {
        return TEI;
    }

    public int getBeaconType() {
        return beaconType;
    }

    public String beaconType(){
        return beaconType==0?"发现信标":"代理信标";
    }


    @Override
    public String toString() {
        return "NotCentralBeaconTimeSlot{" +
                "TEI=" + TEI +
                ", type=" + beaconType() +
                '}';
    }
}
