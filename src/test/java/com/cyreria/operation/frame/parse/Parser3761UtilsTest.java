package com.cyreria.operation.frame.parse;

import static org.junit.Assert.assertEquals;

import com.cyreria.operation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Q/GDW 376.1 F25 wiring byte, shown as value(text): D0-D1 1 three-phase three-wire, 2 three-phase
 * four-wire, 3 single-phase, 0 any; for single-phase D2-D3 give the phase, 1 A, 2 B, 3 C, 0 uncertain.
 */
@RunWith(RobolectricTestRunner.class)
public class Parser3761UtilsTest {

    @Test
    public void wiringByteNamesMethodAndSinglePhase() {
        assertEquals("2(" + text(R.string.wiring_method_phase3_line4) + ")",
                Parser3761Utils.measurePointWiringMode3761((byte) 0x02));
        assertEquals("11(" + text(R.string.wiring_method_meter_phase1) + ", " + text(R.string.wiring_phase_b) + ")",
                Parser3761Utils.measurePointWiringMode3761((byte) 0x0B));
        assertEquals("3(" + text(R.string.wiring_method_meter_phase1) + ", " + text(R.string.wiring_phase_uncertain) + ")",
                Parser3761Utils.measurePointWiringMode3761((byte) 0x03));
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
