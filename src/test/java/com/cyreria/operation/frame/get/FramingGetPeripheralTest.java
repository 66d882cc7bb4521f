package com.cyreria.operation.frame.get;

import static com.cyreria.operation.TestFrames.hex;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Peripheral frames: 97 type(4) address(6) 97 length(2, low byte first) SEQ C FN(2) data CS E9,
 * CS = byte sum from the first 97 through the data; C 40 = master-initiated.
 */
public class FramingGetPeripheralTest {
    private static final byte[] MODULE = hex("01 02 03 04 05 06");

    @Test
    public void addressQueryFollowsLayout() {
        // Default type FF FF FF FF, wildcard address, FN 01 01, no data.
        assertArrayEquals(hex("97 FF FF FF FF AA AA AA AA AA AA 97 00 00 00 40 01 01 68 E9"),
                FramingGetPeripheral.peripheralAddressGet());
    }

    @Test
    public void transparentSwitchAndConfigFollowLayout() {
        // Type 68 80 00 00, FN 30 02, no data.
        assertArrayEquals(hex("97 68 80 00 00 01 02 03 04 05 06 97 00 00 00 40 30 02 9D E9"),
                FramingGetPeripheral.toTransparent(MODULE));
        // FN 30 01 with 5 data bytes: fhead, res, fnd, def, fst.
        assertArrayEquals(hex("97 68 80 00 00 01 02 03 04 05 06 97 05 00 00 40 30 01 0A 0B 0C 0D 0E DD E9"),
                FramingGetPeripheral.configParameters(MODULE, (byte) 0x0E, (byte) 0x0A, (byte) 0x0C,
                        (byte) 0x0B, (byte) 0x0D, (byte) 0));
    }
}
