/*
 * Checks that DetectionCarrierMenuActivity, opened with detection_type 2, starts
 * DetectionWholeHplcActivity from its first list row and DetectionModuleHplcActivity from its
 * second.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f021;

import android.app.Activity;
import android.content.Intent;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.ui.bluetooth.peripheral.f031.DetectionModuleHplcActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f031.DetectionWholeHplcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetectionCarrierMenuActivityTest {

    @Test
    public void hplcTypeOpensTheHplcWholeAndModuleDetections() {
        Module.connect();
        // The rows this menu shows depend on the detection_type extra; 2 is the value that gives
        // the two HPLC entries tested here.
        Activity activity = Robolectric.buildActivity(DetectionCarrierMenuActivity.class,
                new Intent().putExtra("detection_type", 2)).setup().get();
        Module.tapRow(activity, R.id.rv_detection_carrier, 0);
        // getNextStartedActivity consumes the started intent, so the second check sees only the
        // intent from the second tap.
        assertEquals(DetectionWholeHplcActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Module.tapRow(activity, R.id.rv_detection_carrier, 1);
        assertEquals(DetectionModuleHplcActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
