package com.cyreria.operation.frame.get;

import static com.cyreria.operation.TestFrames.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Q/GDW 376.1 downlink frames: 68 L L 68 C A1(2) A2(2) A3 AFN SEQ DA(2) DT(2) data [PW] CS 16, where
 * L = (bytes from C to the end of the user data << 2) | 2 and CS is the byte sum from C. Terminal
 * "12345678" is A1 = 34 12, A2 = 78 56; A3 = 12. C 4B = DIR 0, PRM 1, function 11. SEQ 7x = FIR,
 * FIN and CON set, PSEQ x.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FramingGetTest {
    private static final String TERMINAL = "12345678";

    @Test
    public void meterListPageQueryCarriesCountAndSerials() {
        // AFN 0A F10 (DT 02 01), Pn 0: count 2, serials 1 and 2, each low byte first.
        assertArrayEquals(hex("68 4A 00 4A 00 68 4B 34 12 78 56 12 0A 75 00 00 02 01"
                        + " 02 00 01 00 02 00 F8 16"),
                FramingGet.getAFN0AF10(TERMINAL, 1, 2, 5, 0, 0, 1, 0));
    }

    @Test
    public void pointQueryEncodesPnAndFnAsBitAndGroup() {
        // Pn 10: DA1 = bit 1, DA2 = group 2; F25: DT1 = bit 0, DT2 = group 3.
        assertArrayEquals(hex("68 32 00 32 00 68 4B 34 12 78 56 12 0A 73 02 02 01 03 F6 16"),
                FramingGet.pnGetNoDataFrame(TERMINAL, (byte) 0x0A, 10, 25, 3));
    }

    @Test
    public void moduleFrameGoesOutInAfn10F1WithForwardHeaderAndPassword() {
        byte[] module = hex("68 0F 00 43 01 00 00 00 00 03 10 01 00 58 16");
        // F1 body: port 1F, control CB, frame timeout 8A, byte timeout 0A, length 0F 00, the
        // frame; then the 16-byte PW that AFN 10 downlink frames carry.
        assertArrayEquals(hex("68 C6 00 C6 00 68 4B 34 12 78 56 12 10 73 00 00 01 00"
                        + " 1F CB 8A 0A 0F 00 68 0F 00 43 01 00 00 00 00 03 10 01 00 58 16"
                        + " 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 BF 16"),
                FramingGet.getWrapper3762(module, TERMINAL, 0, 0, 1, 0, 3, true));
    }

    @Test
    public void seqFirAndFinClassifyEveryReply() {
        // FIR (D6) FIN (D5): 11 single, 10 first, 00 middle, 01 last, whatever TpV, CON and PSEQ.
        byte[] seqs = {(byte) 0xE5, 0x4F, (byte) 0x90, 0x3A};
        for (int i = 0; i < seqs.length; i++) {
            boolean[] kinds = {Frame3761Util.isSingleFrame(seqs[i]), Frame3761Util.isMultiFrameStart(seqs[i]),
                    Frame3761Util.isMultiFrameMiddle(seqs[i]), Frame3761Util.isMultiFrameEnd(seqs[i])};
            for (int k = 0; k < kinds.length; k++) {
                assertEquals("seq " + i + " kind " + k, i == k, kinds[k]);
            }
        }
    }
}
