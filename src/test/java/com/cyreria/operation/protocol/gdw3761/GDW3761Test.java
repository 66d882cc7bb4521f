package com.cyreria.operation.protocol.gdw3761;

import static com.cyreria.operation.TestFrames.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyreria.operation.protocol.gdw3761.afn0a.AFN0AF253761;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Q/GDW 376.1 uplink replies, parsed as the app parses every 376.1 reply. C 88 = DIR 1, PRM 0,
 * function 8; SEQ 65 = FIR and FIN set, PSEQ 5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GDW3761Test {

    @Test
    public void replyIsSplitIntoAfnSeqDataUnitAndChecksum() {
        // AFN 0C F2 terminal clock: ss mm hh DD (week|MM) YY in BCD.
        GDW3761 reply = new GDW3761(hex("68 4A 00 4A 00 68 88 34 12 78 56 12 0C 65 00 00 02 00"
                + " 30 15 10 05 43 24 E2 16"));
        assertEquals(0x0C, reply.getAFN());
        assertEquals(0x65, reply.getSEQ());
        assertEquals(2, reply.getDATA().getFn());
        assertArrayEquals(hex("30 15 10 05 43 24"), reply.getDATA().getDATA());
        assertEquals((byte) 0xE2, reply.checkSum());
        assertFalse(reply.isDenyFrame());
    }

    @Test
    public void afn00F2IsADenial() {
        assertTrue(new GDW3761(hex("68 32 00 32 00 68 88 34 12 78 56 12 00 65 00 00 02 00 15 16"))
                .isDenyFrame());
    }

    @Test
    public void afn0aF25RatedValuesKeepTheirDecimals() {
        // ratios 1 and 5, 220.0 V (A.7), 5.0 A (A.22), 01.2345 kVA (A.23), wiring 1
        AFN0AF253761 point = new AFN0AF253761(hex("01 00 05 00 00 22 50 45 23 01 01"));
        assertEquals("220.0V", point.nominalVoltageStr());
        assertEquals("5.0A", point.ratedCurrentStr());
        assertEquals("01.2345kVA", point.ratedLoadStr());
    }
}
