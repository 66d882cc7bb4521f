/*
 * Checks the DL/T 698.45 response decoder and the bit-string codec. Each response test wraps an
 * APDU with reply(), passes it to ParseResponse698 and reads the first ParseOAD in results: either
 * a decoded value with dar 0, or a DAR code with no value.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import static com.cyreria.operation.TestFrames.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.asn1.Asn1;
import com.cyreria.operation.protocol.dlt698.generalDataType.BitString;
import com.cyreria.operation.protocol.dlt698.generalDataType.DateTimeS;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * DL/T 698.45 GetResponseNormal: 85 01 PIID OAD(4) Get-Result (01 Data | 00 DAR) FollowReport
 * TimeTag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParseResponse698Test {

    /**
     * After the OAD, 01 selects data and 1C is date_time_s: year 07E8 = 2024, then 03, 05, 0A =
     * 10, 0F = 15, 1E = 30.
     */
    @Test
    public void dataResultIsDecodedForItsAttribute() {
        // 4000 0200 meter clock = date_time_s (1C) 07E8-03-05 0A:0F:1E.
        ParseOAD result = (ParseOAD) new ParseResponse698(
                reply("85 01 0C 40 00 02 00 01 1C 07 E8 03 05 0A 0F 1E 00 00")).results.get(0);
        assertEquals(0, result.dar);
        // toDateString does not zero-pad month and day.
        assertEquals("2024-3-5 10:15:30", ((DateTimeS) result.appClass).toDateString());
    }

    @Test
    public void darResultCarriesTheRefusal() {
        // DAR 06: object undefined.
        ParseOAD result = (ParseOAD) new ParseResponse698(
                reply("85 01 0C 40 00 02 00 00 06 00 00")).results.get(0);
        // Choice 00 is followed by DAR 06 instead of data, so no value object is built.
        assertEquals(6, result.dar);
        assertNull(result.appClass);
    }

    @Test
    public void bitStringLengthCountsBits() {
        // bit-string (04) of 9 bits in 2 bytes, decoded and encoded again.
        ArrayList<GeneralDataType> list = new ArrayList<>();
        // The return value 4 covers the whole encoding: tag 04, length 09 and the two bytes that
        // nine bits fill.
        assertEquals(4, Asn1.getAsnValue(hex("04 09 A5 80"), list));
        assertArrayEquals(hex("04 09 A5 80"), list.get(0).toTypeByteArray());
        // Built from one byte, the length written is 8, a bit count.
        assertArrayEquals(hex("04 08 A5"), new BitString(hex("A5")).toTypeByteArray());
    }

    private static FieldDlt698 reply(String apdu) {
        return new FieldDlt698((byte) 0xC3, hex("05 01 00 00 00 00 00"), (byte) 0, hex(apdu));
    }
}
