/*
 * Splits a 16-byte payload into eight two-byte fields, the static and dynamic average and peak
 * values for a Courts group and a Meter group, and exposes them through getters. toShowStr formats
 * any such two-byte field as two labelled lines. The first byte goes under the 220V-disconnected
 * label and the second under the 220V-connected label.
 */
package com.cyreria.operation.protocol.peripheral.f031;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * F031F101
 */
public class F031F101 {

    /**
     * Label prefixes used by toShowStr and also returned by the static getters.
     */
    private static final String DISCONNECT_220V = "220V断开：";

    private static final String CONNECT_220V = "220V接入：";

    private byte[] staticAverageCourts;

    private byte[] staticPeakCourts;

    private byte[] dynamicAverageCourts;

    private byte[] dynamicPeakCourts;

    private byte[] staticAverageMeter;

    private byte[] staticPeakMeter;

    private byte[] dynamicAverageMeter;

    private byte[] dynamicPeakMeter;

    /**
     * Fixed two-byte slices at offsets 0 to 14. With a shorter array, copyOfRange zero-pads the
     * trailing slices, or throws once a start offset passes the end.
     */
    public F031F101(byte[] userData) {
        this.staticAverageCourts = Arrays.copyOfRange(userData, 0, 2);
        this.staticPeakCourts = Arrays.copyOfRange(userData, 2, 4);
        this.dynamicAverageCourts = Arrays.copyOfRange(userData, 4, 6);
        this.dynamicPeakCourts = Arrays.copyOfRange(userData, 6, 8);
        this.staticAverageMeter = Arrays.copyOfRange(userData, 8, 10);
        this.staticPeakMeter = Arrays.copyOfRange(userData, 10, 12);
        this.dynamicAverageMeter = Arrays.copyOfRange(userData, 12, 14);
        this.dynamicPeakMeter = Arrays.copyOfRange(userData, 14, 16);
    }

    /**
     * Uses only its argument. A non-empty array still needs two bytes, since data[1] is read
     * unconditionally.
     */
    public String toShowStr(byte[] data) {
        if (FrameUtil.isEmpty(data)) return "";
        String disconnect = DISCONNECT_220V + ConvertUtil.byte2HexStringReverse(data[0]);
        String connect = CONNECT_220V + ConvertUtil.byte2HexStringReverse(data[1]);
        return disconnect + "\n" + connect;
    }

    public byte[] getStaticAverageCourts() {
        return this.staticAverageCourts;
    }

    public byte[] getStaticPeakCourts() {
        return this.staticPeakCourts;
    }

    public byte[] getDynamicAverageCourts() {
        return this.dynamicAverageCourts;
    }

    public byte[] getDynamicPeakCourts() {
        return this.dynamicPeakCourts;
    }

    public byte[] getStaticAverageMeter() {
        return this.staticAverageMeter;
    }

    public byte[] getStaticPeakMeter() {
        return this.staticPeakMeter;
    }

    public byte[] getDynamicAverageMeter() {
        return this.dynamicAverageMeter;
    }

    public byte[] getDynamicPeakMeter() {
        return this.dynamicPeakMeter;
    }

    public static String getConnect220v() {
        return CONNECT_220V;
    }

    public static String getDisconnect220v() {
        return DISCONNECT_220V;
    }

}
