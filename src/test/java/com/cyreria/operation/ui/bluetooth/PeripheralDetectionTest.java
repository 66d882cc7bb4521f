package com.cyreria.operation.ui.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.connect.listener.OnConnectBluetoothCppListener;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionMeterActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionModuleActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionWholeActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f024.MicropowerWirelessActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f032.DetectionProtocolConformanceActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.utils.ButtonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static com.cyreria.operation.Peer.hex;
import static org.junit.Assert.assertArrayEquals;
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

    @After
    public void close() {
        ClientManager.getManager().close();
    }

    @Test
    public void wholeMeterDetectionShowsTheDateTheModuleReports() {
        ShadowBluetoothSocket socket = link();
        DetectionWholeActivity activity = start(DetectionWholeActivity.class, new Intent());
        input(activity, R.id.giv_detection_module_subnode_id, "210987654321");
        Peer.click(activity.findViewById(R.id.tv_detection_module_detection));

        byte[] request = Peer.sent(socket);
        // fn 21 01, main 123456789012 and sub node reversed, module type 01, meter type 01 (07 meter).
        assertRequest(request, "21 01", "12 90 78 56 34 12 21 43 65 87 09 21 01 01");
        Peer.reply(socket, reply(request, "80", "21 01", "00 04 00 03 15 06 25"));
        Peer.until(() -> result(activity, R.id.giv_detection_module_result).contains("2025-06-15"), 3000);
    }


    @Test
    public void moduleDetectionShowsTheThreePhaseDates() {
        ShadowBluetoothSocket socket = link();
        DetectionModuleActivity activity = start(DetectionModuleActivity.class, new Intent());
        input(activity, R.id.giv_detection_module_date, "250615");
        Peer.click(activity.findViewById(R.id.tv_detection_module_detection));

        byte[] request = Peer.sent(socket);
        // fn 21 04 (meter module), sub node 666666666666, module type 04, meter type 02, date + weekday.
        assertRequest(request, "21 04", "12 90 78 56 34 12 66 66 66 66 66 66 04 02 25 06 15 ??");
        Peer.reply(socket, reply(request, "80", "21 04", "00 0C 00 03 15 06 25 03 16 06 25 03 17 06 25"));
        Peer.until(() -> result(activity, R.id.giv_detection_module_result).contains("C相：2025-06-17"), 3000);
        assertTrue(result(activity, R.id.giv_detection_module_result).contains("A相：2025-06-15"));
    }

    @Test
    public void meterDetectionTakesTheSubNodeTypedIn() {
        ShadowBluetoothSocket socket = link();
        DetectionMeterActivity activity = start(DetectionMeterActivity.class, new Intent());
        input(activity, R.id.giv_detection_meter_subnode_id, "210987654321");
        Peer.click(activity.findViewById(R.id.tv_detection_meter_detection));

        byte[] request = Peer.sent(socket);
        assertRequest(request, "21 01", "12 90 78 56 34 12 21 43 65 87 09 21 00 00");
        Peer.reply(socket, reply(request, "80", "21 01", "00 04 00 03 15 06 25"));
        Peer.until(() -> result(activity, R.id.giv_detection_meter_result).contains("2025-06-15"), 3000);
    }

    @Test
    public void micropowerModuleMeterDetectionShowsThePhaseDates() {
        ShadowBluetoothSocket socket = link();
        MicropowerWirelessActivity activity = start(MicropowerWirelessActivity.class, new Intent());
        input(activity, R.id.giv_micropower_date, "250615");
        Peer.click(activity.findViewById(R.id.tv_micropower_detection));

        byte[] request = Peer.sent(socket);
        assertRequest(request, "24 04", "12 90 78 56 34 12 66 66 66 66 66 66 04 01 25 06 15 ??");
        Peer.reply(socket, reply(request, "80", "24 04", "00 0C 00 03 15 06 25 03 16 06 25 03 17 06 25"));
        String expected = activity.getString(R.string.micropower_detection_module_meter) + activity.getString(R.string.success);
        Peer.until(() -> result(activity, R.id.giv_micropower_result).contains("B相：2025-06-16"), 3000);
        assertTrue(result(activity, R.id.giv_micropower_result).startsWith(expected));
    }

    @Test
    public void micropowerMeterDetectionNeedsNoDateAndShowsTheDeviceError() {
        ShadowBluetoothSocket socket = link();
        MicropowerWirelessActivity activity = start(MicropowerWirelessActivity.class, new Intent());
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
        ShadowBluetoothSocket socket = link();
        DetectionProtocolConformanceActivity activity = start(DetectionProtocolConformanceActivity.class, new Intent());
        input(activity, R.id.giv_detection_hplc_protocol_date, "2.1.1");
        Peer.click(activity.findViewById(R.id.tv_detection_hplc_protocol_detection));

        byte[] request = Peer.sent(socket);
        // CCO, module type 01, meter type 02, test case 2.1.1, frequency 04.
        assertRequest(request, "32 01", "12 90 78 56 34 12 66 66 66 66 66 66 01 02 02 01 01 04");
        Peer.reply(socket, reply(request, "80", "32 01", "00 04 00 03 15 06 25"));
        TextView status = activity.findViewById(R.id.tv_detection_hplc_protocol_status);
        Peer.until(() -> status.getText().toString().contains("2025-06-15"), 3000);
        assertTrue(status.getText().toString().contains(activity.getString(R.string.test_case_conformance_cco)));
        assertTrue(report().contains("2025-06-15"));
    }

    // ---------------------------------------------------------------- helpers

    /** Text of the newest report file the detection screens wrote. */
    static String report() throws Exception {
        File[] files = new File(FilePathUtil.SPL_ROOT, "report").listFiles();
        assertTrue(files != null && files.length > 0);
        File newest = files[0];
        for (File f : files) if (f.lastModified() > newest.lastModified()) newest = f;
        return new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
    }

    /** Stores the peripheral identity and opens the Bluetooth link as the app's connect screen does. */
    static ShadowBluetoothSocket link() {
        byte[] info = new byte[139];
        System.arraycopy(hex("01 02 03 04 05 06"), 0, info, 12, 6);
        ((SPLApplication) RuntimeEnvironment.getApplication()).setPeripheralDevice(new F001F101(info));
        BluetoothClient client = BluetoothClient.getInstance();
        client.setProtocol(ProtocolEnum.PROTOCOL_PERIPHERAL);
        client.setConnectDevice(Peer.bluetoothDevice("00:11:22:33:44:55", "HPLC-OM"), new OnConnectBluetoothCppListener() {
            @Override public void onConnect(String address) {
                ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_BLUETOOTH, client,
                        ProtocolEnum.PROTOCOL_PERIPHERAL, false);
            }

            @Override public void onConnectHint(String hint) {
            }

            @Override public void onConnectError(Exception e) {
            }
        });
        new Thread(client::connect).start();
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        Peer.until(() -> ClientManager.getManager().isConnected(), 3000);
        return socket;
    }

    /** Starts the screen; the double-tap guard's last tap (a static that outlives tests) is forgotten. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        try {
            Field last = ButtonUtils.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps an address/date row and confirms its input dialog with this text. */
    static void input(Activity activity, int row, String text) {
        Peer.click(activity.findViewById(row));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        Peer.click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    /** Taps a list row and picks item `which` in its single-choice dialog. */
    static void choose(Activity activity, int row, int which) {
        Peer.click(activity.findViewById(row));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView list = dialog.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        Peer.click(list.findViewHolderForAdapterPosition(which).itemView);
    }

    static String result(Activity activity, int id) {
        return ((GeneralItemView) activity.findViewById(id)).getResultStr();
    }

    /** Checks the request's addressing, function code and data ("??" = any byte). */
    static void assertRequest(byte[] frame, String fn, String data) {
        assertArrayEquals(hex(HEAD), Arrays.copyOf(frame, 12));
        assertArrayEquals(hex(fn), Arrays.copyOfRange(frame, 16, 18));
        String sent = ConvertUtil.bytes2HexString(Arrays.copyOfRange(frame, 18, frame.length - 2));
        assertTrue(sent, sent.matches("(?i)" + data.replace(" ", "").replace("??", "..")));
        assertEquals((byte) 0xE9, frame[frame.length - 1]);
    }

    /** The peripheral's reply to a request: same sequence number, this control byte, fn and data. */
    public static byte[] reply(byte[] request, String ctrl, String fn, String data) {
        byte[] body = hex(fn + data.replace(" ", ""));
        byte[] frame = new byte[16 + body.length + 2];
        System.arraycopy(hex(HEAD), 0, frame, 0, 12);
        frame[12] = (byte) (body.length - 2);
        frame[14] = request[14];
        frame[15] = hex(ctrl)[0];
        System.arraycopy(body, 0, frame, 16, body.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 2; i++) sum += frame[i];
        frame[frame.length - 2] = (byte) sum;
        frame[frame.length - 1] = (byte) 0xE9;
        return frame;
    }
}
