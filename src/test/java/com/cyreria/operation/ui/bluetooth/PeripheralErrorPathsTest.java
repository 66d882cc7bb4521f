/*
 * Drives the same peripheral screens through their failure paths. In each case a request is
 * answered with control E0 and data F3, or with a normal frame whose type byte marks a fault, or
 * the tap is refused before anything is sent. Setup and frame building come from
 * PeripheralDetectionTest's static helpers. Each check compares the screen's result row, status
 * text, toast or dialog against strings built from resources and ErrorPeripheral.F3.error().
 * assertRefused and assertNothingSent confirm that a refused tap left the socket's output empty,
 * and the @After hook closes the shared ClientManager.
 */
package com.cyreria.operation.ui.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.peripheral.ErrorPeripheral;
import com.cyreria.operation.protocol.peripheral.error.Error33;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionMeterActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionModuleActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionWholeActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f024.MicropowerWirelessActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f031.PowerDissipationActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f032.DetectionProtocolConformanceActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f034.MonitorNetworkActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.monitor.PeripheralMonitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.IDENTITY;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.input;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.reply;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.result;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Error replies (control E0, code F3) and input mistakes of the detection, measurement and monitor
 * screens not covered by their own tests; the test plays the peripheral.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralErrorPathsTest {

    /**
     * Expected texts are built from this value rather than a literal, so they follow whatever text
     * ErrorPeripheral gives F3.
     */
    static final String F3 = ErrorPeripheral.F3.error();

    @After
    public void close() {
        ClientManager.getManager().close();
    }

    @Test
    public void wholeDetectionErrorReplyShowsTheFailureAndTheError() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionWholeActivity activity = start(DetectionWholeActivity.class, new Intent());
        input(activity, R.id.giv_detection_module_subnode_id, "210987654321");
        Peer.click(activity.findViewById(R.id.tv_detection_module_detection));
        // The sent request is read here only so reply can echo its sequence byte; its body is not
        // checked.
        Peer.reply(socket, reply(Peer.sent(socket), "E0", "21 01", "F3"));
        // The whole-meter row joins screen name, fail text, a full-width colon and the error with
        // no spaces. Peer.until compares with equals, so any extra character fails the wait.
        String expected = activity.getString(R.string.carrier_detection_meter_whole) + activity.getString(R.string.fail) + "：" + F3;
        Peer.until(() -> expected.equals(result(activity, R.id.giv_detection_module_result)), 3000);
    }

    @Test
    public void wholeDetectionWithoutSubNodeAsksForTheAddress() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionWholeActivity activity = start(DetectionWholeActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_detection_module_detection));
        // With no sub node typed, the click must stop at the input_address toast.
        assertRefused(activity, socket, R.string.input_address);
    }

    @Test
    public void moduleDetectionErrorReplyShowsTheFailureAndTheError() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionModuleActivity activity = start(DetectionModuleActivity.class, new Intent());
        input(activity, R.id.giv_detection_module_date, "250615");
        Peer.click(activity.findViewById(R.id.tv_detection_module_detection));
        Peer.reply(socket, reply(Peer.sent(socket), "E0", "21 04", "F3"));
        // The module screen also uses the full-width colon, but only the ending and the fail text
        // are checked.
        Peer.until(() -> result(activity, R.id.giv_detection_module_result).endsWith("：" + F3), 3000);
        assertTrue(result(activity, R.id.giv_detection_module_result).contains(activity.getString(R.string.fail)));
    }

    @Test
    public void moduleDetectionWithoutDateAsksForIt() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionModuleActivity activity = start(DetectionModuleActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_detection_module_detection));
        assertRefused(activity, socket, R.string.input_date);
    }

    @Test
    public void meterDetectionErrorReplyAndFaultDataShowTheError() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionMeterActivity activity = start(DetectionMeterActivity.class, new Intent());
        input(activity, R.id.giv_detection_meter_subnode_id, "210987654321");
        Peer.click(activity.findViewById(R.id.tv_detection_meter_detection));
        Peer.reply(socket, reply(Peer.sent(socket), "E0", "21 01", "F3"));
        // The meter screen shows the error text alone, with no screen name or fail prefix.
        Peer.until(() -> F3.equals(result(activity, R.id.giv_detection_meter_result)), 3000);
        // a normal frame whose data is a fault (type 01) shows the fault, not a date
        Peer.forgetLastTap();
        Peer.click(activity.findViewById(R.id.tv_detection_meter_detection));
        // Type byte 01 marks a fault, and length 04 00 covers the four bytes 00 00 00 01, the same
        // bytes the expected text passes to Error33.error33.
        Peer.reply(socket, reply(Peer.sent(socket), "80", "21 01", "01 04 00 00 00 00 01"));
        // This path uses an ASCII colon and space, and trim removes any trailing whitespace from
        // the joined text.
        String fault = (activity.getString(R.string.fail) + ": " + Error33.error33(Peer.hex("00 00 00 01"))).trim();
        Peer.until(() -> fault.equals(result(activity, R.id.giv_detection_meter_result)), 3000);
    }

    @Test
    public void meterDetectionWithoutSubNodeAsksForTheAddress() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionMeterActivity activity = start(DetectionMeterActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_detection_meter_detection));
        assertRefused(activity, socket, R.string.input_address);
    }

    @Test
    public void micropowerModuleMeterDetectionWithoutDateAsksForIt() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        MicropowerWirelessActivity activity = start(MicropowerWirelessActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_micropower_detection));
        assertRefused(activity, socket, R.string.input_date);
    }

    @Test
    public void conformanceErrorReplyShowsTheError() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionProtocolConformanceActivity activity = start(DetectionProtocolConformanceActivity.class, new Intent());
        input(activity, R.id.giv_detection_hplc_protocol_date, "2.1.1");
        Peer.click(activity.findViewById(R.id.tv_detection_hplc_protocol_detection));
        Peer.reply(socket, reply(Peer.sent(socket), "E0", "32 01", "F3"));
        TextView status = activity.findViewById(R.id.tv_detection_hplc_protocol_status);
        // The conformance status ends with an ASCII colon and space before the error, unlike the
        // full-width colon of the detection rows.
        Peer.until(() -> status.getText().toString().endsWith(": " + F3), 3000);
        // a CCO result with error number 1 is explained from the CCO table
        Peer.forgetLastTap();
        Peer.click(activity.findViewById(R.id.tv_detection_hplc_protocol_detection));
        // Fault type 01 again, now on fn 32 01; the wait only checks that the explanation text
        // appears in the status.
        Peer.reply(socket, reply(Peer.sent(socket), "80", "32 01", "01 04 00 04 00 00 00"));
        Peer.until(() -> status.getText().toString().contains("无法获取频段"), 3000);
    }

    @Test
    public void conformanceTestCaseWithoutDotIsRefused() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionProtocolConformanceActivity activity = start(DetectionProtocolConformanceActivity.class, new Intent());
        // A test case with no dot is rejected by a dialog before any frame is built.
        input(activity, R.id.giv_detection_hplc_protocol_date, "5");
        Peer.click(activity.findViewById(R.id.tv_detection_hplc_protocol_detection));
        assertEquals(activity.getString(R.string.unmatched_test_case_no), Module.dialogText());
        assertNothingSent(socket);
    }

    @Test
    public void powerDissipationErrorReplyShowsTheError() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        PowerDissipationActivity activity = start(PowerDissipationActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_power_dissipation_query));
        Peer.reply(socket, reply(Peer.sent(socket), "E0", "31 01", "F3"));
        // The power screen puts its error in a dialog, with fail text and error joined and no
        // separator.
        assertEquals(activity.getString(R.string.fail_detection_power_consume) + F3, Module.dialogText());
    }

    @Test
    public void networkListeningErrorReplyShowsTheError() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        MonitorNetworkActivity activity = start(MonitorNetworkActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_network_monitor_start));
        Peer.reply(socket, reply(Peer.sent(socket), "E0", "34 01", "F3"));
        // The listening screen's dialog holds only the error text.
        assertEquals(F3, Module.dialogText());
    }

    @Test
    public void networkListeningReportWithWrongLengthIsNotListed() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        MonitorNetworkActivity activity = start(MonitorNetworkActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_network_monitor_start));
        byte[] request = Peer.sent(socket);
        // An empty-data 80 reply to fn 34 01 brings the success_listen_into toast, and the report
        // is fed only after that toast is seen.
        Peer.reply(socket, reply(request, "80", "34 01", ""));
        Peer.until(() -> activity.getString(R.string.success_listen_into).equals(ShadowToast.getTextOfLatestToast()), 3000);
        // Data report declaring 11 bytes but carrying 10.
        Peer.reply(socket, reply(request, "80", "34 04", "01 0B 00 10 00 08 00 01 03 00 AA BB CC"));
        Peer.until(() -> activity.getString(R.string.error_report_frame).equals(ShadowToast.getTextOfLatestToast()), 3000);
        // The refused report adds no row, so the list stays at zero.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_network_monitor_data)).getAdapter().getItemCount());
    }


    @Test
    public void monitorErrorReplyToTheConfigurationShowsTheError() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        Activity activity = start(PeripheralMonitorActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_carrier_monitor_module));
        // The reply uses fn 30 01, and only its error text must reach the dialog.
        Peer.reply(socket, reply(Peer.sent(socket), "E0", "30 01", "F3"));
        assertEquals(F3, Module.dialogText());
    }


    /** The tap was refused with this toast and no frame went out. */
    static void assertRefused(Activity activity, ShadowBluetoothSocket socket, int toast) {
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
        assertNothingSent(socket);
    }

    static void assertNothingSent(ShadowBluetoothSocket socket) {
        // available() on the output sink counts bytes written and not yet read. These callers read
        // nothing before, so zero means the tap wrote nothing.
        try {
            assertEquals(0, socket.getOutputStreamSink().available());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
