/*
 * Runs the HPLC meter-module detection on DetectionModuleHplcActivity. It checks that a failed
 * result appears in the status text and is also written to the detection report. The 31 04 frame
 * goes out only after a date is entered, and the reply data here begins with 01.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f031;

import android.app.Activity;
import android.widget.TextView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetectionModuleHplcActivityTest {

    @Test
    public void failedMeterModuleDetectionShowsTheFailedStepAndWritesTheReport() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = Robolectric.buildActivity(DetectionModuleHplcActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_detection_hplc_module_detection));
        // Without a date, the detection frame is not sent and a toast asks for one.
        assertEquals(activity.getString(R.string.input_date), ShadowToast.getTextOfLatestToast());
        Peer.click(activity.findViewById(R.id.giv_detection_hplc_module_date));
        Module.input("240501");
        Peer.click(activity.findViewById(R.id.tv_detection_hplc_module_detection));
        byte[] sent = Peer.sent(socket);
        assertEquals("31 04", Module.fn(sent));
        // Bytes 18 to 35 of the frame are compared. The entered date 240501 appears as the last
        // three, 24 05 01.
        assertEquals("12 90 78 56 34 12 66 66 66 66 66 66 04 02 04 24 05 01", Module.hexOf(sent, 18, 36));
        Peer.reply(socket, Module.reply(0x80, "31 04", "01 06 00 A1 A2 A3 A4 A5 A6"
                + " 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 02 00 0C 00"));
        TextView status = activity.findViewById(R.id.tv_detection_hplc_module_status);
        // The test waits up to 3 s for the failed-step text to appear in the status.
        Peer.until(() -> status.getText().toString().contains("组网失败"), 3000);
        String shown = status.getText().toString();
        assertTrue(shown, shown.startsWith("\n" + activity.getString(R.string.carrier_detection_meter)
                + activity.getString(R.string.fail) + "\n"));
        // The report must hold exactly the text shown, including its leading newline.
        assertTrue(Module.report().contains(shown));
    }
}
