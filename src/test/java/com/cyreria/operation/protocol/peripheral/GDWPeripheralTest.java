package com.cyreria.operation.protocol.peripheral;

import static com.cyreria.operation.TestFrames.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyreria.operation.frame.parse.MessageParserPeripheral;

import org.junit.Test;

/**
 * Peripheral frames: 97 type(4) address(6) 97 length(2, low byte first) SEQ C FN(2) data CS E9,
 * CS = byte sum from the first 97 through the data. C: D7 direction, D6 initiator, D5 error.
 */
public class GDWPeripheralTest {

    @Test
    public void requestFollowsLayout() {
        // Default type FF FF FF FF and wildcard address, C 40, SEQ 07, FN 01 01, data 11 22.
        assertArrayEquals(hex("97 FF FF FF FF AA AA AA AA AA AA 97 02 00 07 40 01 01 11 22 A4 E9"),
                new GDWPeripheral(hex("01 01"), hex("11 22"), (byte) 7).toBytes());
    }

    @Test
    public void replyIsSplitAndItsErrorFlagRead() {
        GDWPeripheral reply = MessageParserPeripheral.parsePeripheral(
                hex("97 FF FF FF FF 01 02 03 04 05 06 97 03 00 07 C0 00 01 12 34 56 A6 E9"));
        assertArrayEquals(hex("01 02 03 04 05 06"), reply.addressField());
        assertArrayEquals(hex("00 01"), reply.fn());
        assertArrayEquals(hex("12 34 56"), reply.data());
        assertTrue(reply.isResponseNormal());

        // C E0: D5 set, error code F3 in the first data byte.
        GDWPeripheral error = MessageParserPeripheral.parsePeripheral(
                hex("97 FF FF FF FF 01 02 03 04 05 06 97 01 00 07 E0 00 01 F3 1B E9"));
        assertFalse(error.isResponseNormal());
        assertEquals((byte) 0xF3, error.errorByte());
    }
}
