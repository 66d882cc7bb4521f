/*
 * Exercises the carrier and micropower detection screens and the protocol-conformance screen
 * against a peripheral played by the test. Module.connect opens the Bluetooth link with a fixed
 * identity, start builds the screen, input and choose fill its rows through their dialogs, and a
 * click makes the screen write a request frame. Each test reads that frame with Peer.sent and
 * checks its twelve-byte head, function code and data with assertRequest. It then answers with
 * reply, which echoes the request's sequence byte, and waits on the screen's result text. The
 * @After hook closes the shared ClientManager so each test opens its own link.
 */
package com.cyreria.operation.ui.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionMeterActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionModuleActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionWholeActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f024.MicropowerWirelessActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f032.DetectionProtocolConformanceActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;


import static com.cyreria.operation.Peer.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Detection screens of the O&M peripheral over the Bluetooth link: the test plays the peripheral
 * (identity type 00 00 00 00, address 01..06), reads the request and feeds a hand-made reply.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralDetectionTest {

    /** Peripheral address and the type field the app puts in front of it. */
    static final String HEAD = "97 00 00 00 00 01 02 03 04 05 06 97";
    /** The peripheral's identity (F001F101 data): model all zeros, address 01..06, the rest zeros. */
    public static final String IDENTITY = "00 00 00 00 00 00 00 00 00 00 00 00 01 02 03 04 05 06";

    @After
    public void close() {
        ClientManager.getManager().close();
    }

    @Test
    public void wholeMeterDetectionShowsTheDateTheModuleReports() {
        // Module.connect runs before start, and the socket it returns is the one every later
        // Peer.sent and Peer.reply in the test uses.
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionWholeActivity activity = start(DetectionWholeActivity.class, new Intent());
        // A typed sub node of 210987654321 leaves in the request as 21 43 65 87 09 21, its byte
        // pairs in reverse order, just as the main address 123456789012 becomes 12 90 78 56 34 12.
        input(activity, R.id.giv_detection_module_subnode_id, "210987654321");
        Peer.click(activity.findViewById(R.id.tv_detection_module_detection));

        // Peer.sent is read after the click, so the frame checked is the one the detection tap
        // produced.
        byte[] request = Peer.sent(socket);
        // fn 21 01, main 123456789012 and sub node reversed, module type 01, meter type 01 (07 meter).
        assertRequest(request, "21 01", "12 90 78 56 34 12 21 43 65 87 09 21 01 01");
        // Reply data 00 04 00 03 15 06 25 reads as type 00, then a two-byte length 04 00 counting
        // the four bytes after it, then weekday 03 followed by day, month and two-digit year.
        Peer.reply(socket, reply(request, "80", "21 01", "00 04 00 03 15 06 25"));
        // Peer.until is given a bound of 3000 to see the date appear; only then does the plain
        // assertion add the weekday text.
        Peer.until(() -> result(activity, R.id.giv_detection_module_result).contains("2025-06-15"), 3000);
        // The reply's first body byte 03 is the weekday: Wednesday.
        assertTrue(result(activity, R.id.giv_detection_module_result).contains("2025-06-15 " + wednesday(activity)));
    }


    @Test
    public void moduleDetectionShowsTheThreePhaseDates() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionModuleActivity activity = start(DetectionModuleActivity.class, new Intent());
        // The typed date 250615 appears in the request as 25 06 15, and the byte after it is
        // matched with ??, so its value is not checked.
        input(activity, R.id.giv_detection_module_date, "250615");
        Peer.click(activity.findViewById(R.id.tv_detection_module_detection));

        byte[] request = Peer.sent(socket);
        // fn 21 04 (meter module), sub node 666666666666, module type 04, meter type 02, date + weekday.
        assertRequest(request, "21 04", "12 90 78 56 34 12 66 66 66 66 66 66 04 02 25 06 15 ??");
        // Length 0C 00 is 12: three four-byte dates for phases A, B and C, each led by weekday 03.
        // The wait targets the C-phase text, the last one the reply carries.
        Peer.reply(socket, reply(request, "80", "21 04", "00 0C 00 03 15 06 25 03 16 06 25 03 17 06 25"));
        Peer.until(() -> result(activity, R.id.giv_detection_module_result).contains("C相：2025-06-17"), 3000);
        assertTrue(result(activity, R.id.giv_detection_module_result).contains("A相：2025-06-15"));
        assertTrue(result(activity, R.id.giv_detection_module_result).contains("A相：2025-06-15 " + wednesday(activity)));
    }

    @Test
    public void meterDetectionTakesTheSubNodeTypedIn() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionMeterActivity activity = start(DetectionMeterActivity.class, new Intent());
        input(activity, R.id.giv_detection_meter_subnode_id, "210987654321");
        Peer.click(activity.findViewById(R.id.tv_detection_meter_detection));

        byte[] request = Peer.sent(socket);
        // Unlike the whole-meter screen, both type bytes after the sub node are 00 here.
        assertRequest(request, "21 01", "12 90 78 56 34 12 21 43 65 87 09 21 00 00");
        Peer.reply(socket, reply(request, "80", "21 01", "00 04 00 03 15 06 25"));
        Peer.until(() -> result(activity, R.id.giv_detection_meter_result).contains("2025-06-15"), 3000);
    }

    @Test
    public void micropowerModuleMeterDetectionShowsThePhaseDates() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        MicropowerWirelessActivity activity = start(MicropowerWirelessActivity.class, new Intent());
        input(activity, R.id.giv_micropower_date, "250615");
        Peer.click(activity.findViewById(R.id.tv_micropower_detection));

        byte[] request = Peer.sent(socket);
        // The request has the same layout as the fn 21 04 module request, except for function code
        // 24 04 and meter type 01 instead of 02.
        assertRequest(request, "24 04", "12 90 78 56 34 12 66 66 66 66 66 66 04 01 25 06 15 ??");
        Peer.reply(socket, reply(request, "80", "24 04", "00 0C 00 03 15 06 25 03 16 06 25 03 17 06 25"));
        String expected = activity.getString(R.string.micropower_detection_module_meter) + activity.getString(R.string.success);
        Peer.until(() -> result(activity, R.id.giv_micropower_result).contains("B相：2025-06-16"), 3000);
        // startsWith fixes the order: the screen name and success text must come before the phase
        // dates.
        assertTrue(result(activity, R.id.giv_micropower_result).startsWith(expected));
    }

    @Test
    public void micropowerMeterDetectionNeedsNoDateAndShowsTheDeviceError() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        MicropowerWirelessActivity activity = start(MicropowerWirelessActivity.class, new Intent());
        // Item 0 of the function-code list switches the request to fn 24 01, which carries no
        // date, so no date row is filled.
        choose(activity, R.id.giv_micropower_function_code, 0);
        Peer.click(activity.findViewById(R.id.tv_micropower_detection));

        byte[] request = Peer.sent(socket);
        // Independent meter: 14 bytes, no date.
        assertRequest(request, "24 01", "12 90 78 56 34 12 66 66 66 66 66 66 04 01");
        // Error flag (C E0) with code F3.
        Peer.reply(socket, reply(request, "E0", "24 01", "F3"));
        Peer.until(() -> result(activity, R.id.giv_micropower_result).contains(activity.getString(R.string.fail)), 3000);
    }

    @Test
    public void protocolConformanceShowsTheDateAndWritesTheReport() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionProtocolConformanceActivity activity = start(DetectionProtocolConformanceActivity.class, new Intent());
        // The date row takes the test-case number here. 2.1.1 goes out as 02 01 01, one byte per
        // dot-separated part, before frequency 04.
        input(activity, R.id.giv_detection_hplc_protocol_date, "2.1.1");
        Peer.click(activity.findViewById(R.id.tv_detection_hplc_protocol_detection));

        byte[] request = Peer.sent(socket);
        // CCO, module type 01, meter type 02, test case 2.1.1, frequency 04.
        assertRequest(request, "32 01", "12 90 78 56 34 12 66 66 66 66 66 66 01 02 02 01 01 04");
        Peer.reply(socket, reply(request, "80", "32 01", "00 04 00 03 15 06 25"));
        TextView status = activity.findViewById(R.id.tv_detection_hplc_protocol_status);
        Peer.until(() -> status.getText().toString().contains("2025-06-15"), 3000);
        assertTrue(status.getText().toString().contains(activity.getString(R.string.test_case_conformance_cco)));
        // Besides the status text, the same date must reach what Module.report returns.
        assertTrue(Module.report().contains("2025-06-15"));
        assertTrue(status.getText().toString().contains("2025-06-15 " + wednesday(activity)));
    }

    @Test
    public void protocolConformanceSendsATwoPartTestCaseWithNothingAfterTheFrequency() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        DetectionProtocolConformanceActivity activity = start(DetectionProtocolConformanceActivity.class, new Intent());
        // With two parts the test-case field shrinks to 02 01 and the frequency moves up, giving
        // 17 data bytes against 18 for 2.1.1.
        input(activity, R.id.giv_detection_hplc_protocol_date, "2.1");
        Peer.click(activity.findViewById(R.id.tv_detection_hplc_protocol_detection));

        byte[] request = Peer.sent(socket);
        // Test case 2.1 (two bytes), then frequency 04 last: 17 bytes.
        assertRequest(request, "32 01", "12 90 78 56 34 12 66 66 66 66 66 66 01 02 02 01 04");
        Peer.reply(socket, reply(request, "80", "32 01", "00 04 00 03 15 06 25"));
        TextView status = activity.findViewById(R.id.tv_detection_hplc_protocol_status);
        Peer.until(() -> status.getText().toString().contains("2025-06-15"), 3000);
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the screen with a fresh double-tap guard. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Clearing the guard before setup keeps a click from an earlier test, still inside the
        // double-tap window, from swallowing this screen's first click.
        Peer.forgetLastTap();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps an address/date row and confirms its input dialog with this text. */
    static void input(Activity activity, int row, String text) {
        Peer.click(activity.findViewById(row));
        // Module.input runs after the click, once the row's dialog exists to receive the text.
        Module.input(text);
    }

    /** Taps a list row and picks item `which` in its single-choice dialog. */
    static void choose(Activity activity, int row, int which) {
        Peer.click(activity.findViewById(row));
        Module.chooseItem(which);
    }

    /** The weekday label of code 03 as the screens show it, e.g. "星期三". */
    private static String wednesday(Activity activity) {
        // Joins the week prefix and the Wednesday label with nothing between them; callers put the
        // space before it.
        return activity.getString(R.string.week) + activity.getString(R.string.week_wed);
    }

    /**
     * Reads the row's result text; the id must name a GeneralItemView or the cast throws
     * ClassCastException.
     */
    static String result(Activity activity, int id) {
        return ((GeneralItemView) activity.findViewById(id)).getResultStr();
    }

    /** Checks the request's addressing, function code and data ("??" = any byte). */
    static void assertRequest(byte[] frame, String fn, String data) {
        // Module.hexOf(frame, 0, 12) renders the first twelve bytes, the same count as HEAD, so
        // the address and both 97 bytes are compared before fn and data.
        assertEquals(HEAD, Module.hexOf(frame, 0, 12));
        Module.check(frame, fn, data);
    }

    /** The peripheral's reply to a request: same sequence number, this control byte, fn and data. */
    public static byte[] reply(byte[] request, String ctrl, String fn, String data) {
        // request[14] is taken as the sequence byte to echo. ctrl is parsed as hex, so 80 becomes
        // 128 and E0 becomes 224, and the reply reuses HEAD as its leading twelve bytes.
        return Module.frame(HEAD, request[14], Integer.parseInt(ctrl, 16), fn, hex(data));
    }
}
