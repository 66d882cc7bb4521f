package com.cyreria.operation.frame.get;

import static com.cyreria.operation.TestFrames.hex;
import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.cyreria.operation.protocol.dlt645.DataMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Q/GDW 376.2 addressed frames: 68 L(2) C R(6) A(source 6, destination 6) AFN DT(2) data CS 16.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Framing3762GetTest {

    @Test
    public void concurrentClockReadNestsA645FrameForTheMeter() {
        // AFN F1 F1, R1 05 (address field present), serial 3; source = concentrator 12345678
        // as 34 12 78 56 00 00, destination = meter 000000000001 low byte first. Body: protocol
        // 02, 00, length 20 00, then the 645 reads of date 04000101 and time 04000102 (C 11).
        assertArrayEquals(hex("68 3F 00 43 05 00 00 00 00 03 34 12 78 56 00 00 01 00 00 00 00 00"
                        + " F1 01 00 02 00 20 00 68 01 00 00 00 00 00 68 11 04 34 34 33 37 B8 16"
                        + " 68 01 00 00 00 00 00 68 11 04 35 34 33 37 B9 16 82 16"),
                Framing3762Get.getAFNF1F1Msg("12345678", "000000000001", (byte) 2, 3, DataMarker.Parameter.TIME));
    }
}
