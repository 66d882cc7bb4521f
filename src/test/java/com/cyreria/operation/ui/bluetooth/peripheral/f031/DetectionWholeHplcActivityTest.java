/*
 * Runs the whole-meter HPLC detection on DetectionWholeHplcActivity with a sub-node id and a date
 * entered. It checks the 31 01 frame that goes out and the success text the reply produces, which
 * is also written to the report.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetectionWholeHplcActivityTest {

    @Test
    public void meterDetectionShowsTheModuleAndChipIdAndDate() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = Robolectric.buildActivity(DetectionWholeHplcActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.giv_detection_hplc_module_subnode_id));
        // The id 000000000001 is sent low byte first, so it appears as 01 00 00 00 00 00 in the
        // frame checked below.
        Module.input("000000000001");
        Peer.click(activity.findViewById(R.id.giv_detection_hplc_module_date));
        Module.input("240501");
        Peer.click(activity.findViewById(R.id.tv_detection_hplc_module_detection));
        byte[] sent = Peer.sent(socket);
        assertEquals("31 01", Module.fn(sent));
        assertEquals("12 90 78 56 34 12 01 00 00 00 00 00 01 02 04 24 05 01", Module.hexOf(sent, 18, 36));
        // The reply carries the module id A1 to A6, a 24-byte chip id of 11s and the date 24 05
        // 01, and each of these shows in the status.
        Peer.reply(socket, Module.reply(0x80, "31 01", "00 06 00 A1 A2 A3 A4 A5 A6" + " 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 11 04 00 24 05 01 03"));
        TextView status = activity.findViewById(R.id.tv_detection_hplc_module_status);
        Peer.until(() -> status.getText().toString().contains("2024-05-01"), 3000);
        String shown = status.getText().toString();
        // The status text starts with a newline and the result title, then the module id, the chip
        // id, and the date as 2024-05-01 followed by a space.
        assertTrue(shown, shown.startsWith("\n" + activity.getString(R.string.carrier_detection_meter_whole)
                + activity.getString(R.string.success) + "\n模块ID：A1A2A3A4A5A6\n芯片ID：" + String.join("", java.util.Collections.nCopies(24, "11"))
                + "\n2024-05-01 "));
        assertTrue(Module.report().contains(shown));
    }
}
