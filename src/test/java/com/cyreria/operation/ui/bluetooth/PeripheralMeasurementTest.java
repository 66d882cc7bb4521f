/*
 * Checks the measurement screens while the test plays the peripheral. Each test opens the link,
 * starts a screen, clicks its query, reads the request with Peer.sent and answers through reply,
 * then reads the values the screen shows. Power readings and noise values come from fixed reply
 * bytes. The listening screen is fed unsolicited 34 04 reports after its start is acknowledged,
 * and the blackout form is sent a 33 01 frame with no request before it. The @After hook closes
 * the shared ClientManager.
 */
package com.cyreria.operation.ui.bluetooth;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.ui.bluetooth.peripheral.f031.PowerDissipationActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f033.BlackoutReportActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f034.EnvironmentalNoiseAndSignalStrengthDetectionActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f034.MonitorNetworkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.assertRequest;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.IDENTITY;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.reply;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.result;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Power, noise and network-listening screens and the blackout form, the test playing the peripheral. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralMeasurementTest {

    @After
    public void close() {
        ClientManager.getManager().close();
    }

    @Test
    public void powerDissipationShowsTheEightReadingsOfOneRequest() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        PowerDissipationActivity activity = start(PowerDissipationActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_power_dissipation_query));

        byte[] request = Peer.sent(socket);
        // One request only (fn 31 01, no data): the frame was sent twice before.
        assertEquals(20, request.length);
        assertRequest(request, "31 01", "");
        // The reply carries sixteen data bytes, and the assertions pin the strings that two of the
        // screen's rows build from them.
        Peer.reply(socket, reply(request, "80", "31 01", "12 34 56 78 9A BC DE F0 01 02 03 04 05 06 07 08"));
        // The wait watches the dynamic-peak row, and the static-average row is then asserted
        // without a wait of its own.
        Peer.until(() -> !result(activity, R.id.giv_power_dissipation_meter_dynamic_peak).isEmpty(), 3000);
        assertEquals("220V断开：21\n220V接入：43", result(activity, R.id.giv_power_dissipation_courts_static_average));
        assertEquals("220V断开：70\n220V接入：80", result(activity, R.id.giv_power_dissipation_meter_dynamic_peak));
    }

    @Test
    public void noiseDetectionShowsPeakEffectiveAndReserve() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        EnvironmentalNoiseAndSignalStrengthDetectionActivity activity =
                start(EnvironmentalNoiseAndSignalStrengthDetectionActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_environmental_noise_and_signal_strength_detection_query));

        byte[] request = Peer.sent(socket);
        assertRequest(request, "34 01", "");
        // Peak bytes 34 12, low byte first, give 1234, shown with two decimals as 12.34V. 78 05
        // likewise gives 05.78V, keeping the leading zero. The last four bytes only need to make
        // the reserve value non-empty.
        Peer.reply(socket, reply(request, "80", "34 01", "34 12 78 05 AA BB CC DD"));
        Peer.until(() -> !result(activity, R.id.HPLC_reserve_value).isEmpty(), 3000);
        assertEquals("12.34V", result(activity, R.id.HPLC_peak_value));
        assertEquals("05.78V", result(activity, R.id.HPLC_effective_value));
        assertEquals(activity.getString(R.string.success_detection), result(activity, R.id.HPLC_query_result));
    }

    @Test
    public void noiseDetectionErrorReplyShowsTheErrorText() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        EnvironmentalNoiseAndSignalStrengthDetectionActivity activity =
                start(EnvironmentalNoiseAndSignalStrengthDetectionActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_environmental_noise_and_signal_strength_detection_query));
        byte[] request = Peer.sent(socket);
        Peer.reply(socket, reply(request, "E0", "34 01", "F3"));
        Peer.until(() -> result(activity, R.id.HPLC_query_result).startsWith(activity.getString(R.string.fail_detection)), 3000);
        // On an error reply the value rows stay empty.
        assertTrue(result(activity, R.id.HPLC_peak_value).isEmpty());
    }

    @Test
    public void networkListeningListsTheReportedFrames() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        MonitorNetworkActivity activity = start(MonitorNetworkActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_network_monitor_start));

        byte[] request = Peer.sent(socket);
        // The start request carries the single data byte 02.
        assertRequest(request, "34 01", "02");
        // An empty 80 reply acknowledges the start, and waiting for the toast makes sure the
        // screen has handled it before reports arrive.
        Peer.reply(socket, reply(request, "80", "34 01", ""));
        Peer.until(() -> activity.getString(R.string.success_listen_into).equals(ShadowToast.getTextOfLatestToast()), 3000);
        // Unsolicited data report: type 01, 10 bytes: VPP, effective value, SOF frame, length 3, frame.
        Peer.reply(socket, reply(request, "80", "34 04", "01 0A 00 10 00 08 00 01 03 00 AA BB CC"));
        RecyclerView list = activity.findViewById(R.id.rv_network_monitor_data);
        Peer.until(() -> list.getAdapter().getItemCount() == 1, 3000);
        // Rows are plain strings, so getItem is cast to String. The row must begin with the SOF
        // label and end with the frame length and bytes AA BB CC.
        String row = (String) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(0);
        assertTrue(row, row.startsWith("SOF帧") && row.endsWith("帧长度: 3->AABBCC"));
        // Count report: 2 counts (SOF 291, coordination 16), then 2 bytes of extra info.
        Peer.reply(socket, reply(request, "80", "34 04", "00 0B 00 02 02 00 01 23 01 03 10 00 AB CD"));
        Peer.until(() -> list.getAdapter().getItemCount() == 2, 3000);
        assertEquals("SOF帧: 291 协调帧: 16 ABCD", ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(1));
    }

    @Test
    public void blackoutReportFormAnswersFramesAsUnopened() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        BlackoutReportActivity activity = start(BlackoutReportActivity.class, new Intent());
        // The form shows the same master and slave addresses that the request frames in the other
        // tests carry.
        assertEquals("123456789012", result(activity, R.id.blackout_report_master_node_address));
        assertEquals("666666666666", result(activity, R.id.blackout_report_slave_node_address));
        // No request is read; reply gets a zero-filled 16-byte array, so the byte at index 14,
        // echoed as the sequence, is 0.
        Peer.reply(socket, reply(new byte[16], "80", "33 01", "00"));
        // The form must answer the 33 01 frame with a MaterialDialog whose content is the
        // unopened_function text.
        Peer.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .equals(activity.getString(R.string.unopened_function)), 3000);
    }
}
