package com.cyreria.operation.frame.get;

import static com.cyreria.operation.TestFrames.hex;
import static org.junit.Assert.assertArrayEquals;

import com.cyreria.operation.protocol.dlt645.DataFlag645Getter;

import org.junit.Test;

/**
 * DL/T 645-2007 frames: 68 A0..A5 68 C L DI0..DI3(+33) CS 16, CS = byte sum from the first 68.
 * Meter 000000000001 is sent low byte first.
 */
public class FramingGet645Test {
    private static final byte[] METER = hex("01 00 00 00 00 00");

    @Test
    public void readFramesFollowLayout() {
        // Read address (C 13, no data) to the wildcard address.
        assertArrayEquals(hex("68 AA AA AA AA AA AA 68 13 00 DF 16"), FramingGet645.getAddress());
        // Read data (C 11): forward active total energy 00010000.
        assertArrayEquals(hex("68 01 00 00 00 00 00 68 11 04 33 33 34 33 B3 16"),
                FramingGet645.getMeterRead(METER, (byte) 0x11, DataFlag645Getter.getForwardElectricTotal()));
        // Read data (C 11): date 04000101 then time 04000102.
        assertArrayEquals(hex("68 01 00 00 00 00 00 68 11 04 34 34 33 37 B8 16 68 01 00 00 00 00 00 68 11 04 35 34 33 37 B9 16"),
                FramingGet645.getDateTime(METER, (byte) 0x11));
    }
}
