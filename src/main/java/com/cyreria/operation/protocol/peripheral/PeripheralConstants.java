/*
 * Holds the default type bytes and target address that GDWPeripheral's shorter constructors put
 * into every frame. The arrays are shared, so writing into them changes later frames.
 */
package com.cyreria.operation.protocol.peripheral;

/**
 * 固定字节
 */
public class PeripheralConstants {
    /**
     * 透传类型，默认类型（ FF FF FF FF ）
     */
    public static byte[] DEFAULT_TYPE = new byte[]{
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF
    };

    /**
     * 透传目标地址（ AA AA AA AA AA AA ）
     */
    public static byte[] DEFAULT_ADDR = new byte[]{
            (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA};

    public static byte[] DEFAULT_DATA_LENGTH = new byte[]{0, 0};
}
