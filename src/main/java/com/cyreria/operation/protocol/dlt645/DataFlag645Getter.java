/*
 * Builds 4-byte data identifiers that already have 0x33 added to each byte. Each starts from an
 * all-0x33 template and raises selected bytes. Every getter clones the template, so a caller can
 * change its result without altering the shared array or later results.
 */
package com.cyreria.operation.protocol.dlt645;

public class DataFlag645Getter {

    private static byte[] sDataFlag = new byte[]{0x33, 0x33, 0x33, 0x33};

    /**
     * 正向有功总电能
     */
    public static byte[] getForwardElectricTotal() {
        byte[] dataFlag = sDataFlag.clone();
        // Byte 2 becomes 0x34, which is raw 0x01 after subtracting 0x33. The result equals
        // DataMarker.ElectricEnergy.POSITIVE_ACTIVE_ENERGY.
        dataFlag[2] = 0x34;
        return dataFlag;
    }

    /**
     * A相电压
     */
    public static byte[] getVoltageA() {
        byte[] dataFlag = sDataFlag.clone();
        dataFlag[3] = 0x35;
        dataFlag[1] = 0x34;
        dataFlag[2] = 0x34;
        return dataFlag;
    }

    /**
     * A相电流
     */
    public static byte[] getCurrentA() {
        byte[] dataFlag = sDataFlag.clone();
        dataFlag[3] = 0x35;
        dataFlag[2] = 0x35;
        dataFlag[1] = 0x34;
        return dataFlag;
    }

    /**
     * 瞬时总有功功率
     */
    public static byte[] getInstantaneousPowerTotal() {
        byte[] dataFlag = sDataFlag.clone();
        dataFlag[3] = 0x35;
        dataFlag[2] = 0x36;
        return dataFlag;
    }

    private DataFlag645Getter() {
    }
}
