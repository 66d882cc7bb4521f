/*
 * Computes the reflected 16-bit CRC, processing the low bit of each byte first.
 */
package com.cyreria.operation.ui.bluetooth.utils;

/**
 * 升级文件/升级包 CRC16（CRC-16/MODBUS：多项式0xA001（0x8005反射），初值0xFFFF），
 * 结果低16位，调用方按低字节在前发送
 */
public class Crc16 {

    public static int calcCrc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // Right shifts starting from 0xFFFF keep the value within 16 bits, so no mask is needed.
        return crc;
    }
}
