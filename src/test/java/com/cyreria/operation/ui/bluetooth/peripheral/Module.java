package com.cyreria.operation.ui.bluetooth.peripheral;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;

import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Plays the O&M peripheral module on the Bluetooth link, in the peripheral frame 97 .. CS E9. */
public final class Module {
    /** F001F101 data: model "SPL-OPS-0001", id 112233445566, hw 01.02 2024-03-15, sw 01.02.03.04 2024-05-01, 2000mAh. */
    public static final String INFO = "31 30 30 30 2D 53 50 4F 2D 4C 50 53 11 22 33 44 55 66 02 01 15 03 24"
            + "04 03 02 01 01 05 24 00 20 00 00 10 00 00 00 50 01 01 02 03 04 05 01 02 03 04 05 06 07 08"
            + "01 01 01 01 01 01 01 01 01 01 01 01 01 01 01 01 00 00 01 00 00 00 00 30 01 00 00 00 02 00 00 00"
            + "03 00 00 00" + String.join("", Collections.nCopies(40, " 00")) + "06 10 06 24 03 02 00 00 00 00";

    private Module() {
    }

    /** Connects the module (identity INFO) as the app's connect screens do. */
    public static ShadowBluetoothSocket connect() {
        return connect(INFO);
    }

    /**
     * Opens the Bluetooth link as the app's connect screens do and stores the peripheral's identity
     * (F001F101 data, padded with zeros to its 139 bytes) in the application.
     */
    public static ShadowBluetoothSocket connect(String identity) {
        ShadowBluetoothSocket socket = link();
        SPLApplication.spl().setPeripheralDevice(new F001F101(Arrays.copyOf(Peer.hex(identity), 139)));
        return socket;
    }

    /** Opens the Bluetooth link to the module as the app's connect screens do, with a fresh double-tap guard. */
    public static ShadowBluetoothSocket link() {
        Peer.forgetLastTap();
        BluetoothDevice device = Peer.bluetoothDevice("00:11:22:33:44:55", "HPLC-OM");
        BluetoothClient client = BluetoothClient.getInstance();
        client.disconnect();
        client.setProtocol(ProtocolEnum.PROTOCOL_PERIPHERAL);
        client.setConnectDevice(device, null);
        new Thread(client::connect).start();
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_BLUETOOTH, client, ProtocolEnum.PROTOCOL_PERIPHERAL, false);
        SPLApplication.spl().setConnectBluetooth(device);
        return socket;
    }

    /** A reply from the module: type 10000000, address 112233445566, control byte, fn "01 01", data. */
    public static byte[] reply(int control, String fn, String data) {
        return frame("97 10 00 00 00 11 22 33 44 55 66 97", 1, control, fn, Peer.hex(data));
    }

    /** A peripheral frame: head (97, type, address, 97), sequence number, control byte, fn, data, then length, CS and E9 filled in. */
    public static byte[] frame(String head, int seq, int control, String fn, byte[] data) {
        byte[] frame = new byte[20 + data.length];
        System.arraycopy(Peer.hex(head), 0, frame, 0, 12);
        frame[12] = (byte) data.length;
        frame[13] = (byte) (data.length >> 8);
        frame[14] = (byte) seq;
        frame[15] = (byte) control;
        System.arraycopy(Peer.hex(fn), 0, frame, 16, 2);
        System.arraycopy(data, 0, frame, 18, data.length);
        byte cs = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            cs += frame[i];
        }
        frame[frame.length - 2] = cs;
        frame[frame.length - 1] = (byte) 0xE9;
        return frame;
    }

    /** Reads the next request, checks its fn and data, and answers it. */
    public static byte[] answer(ShadowBluetoothSocket socket, String fn, String data, byte[] reply) {
        byte[] sent = Peer.sent(socket);
        check(sent, fn, data);
        Peer.reply(socket, reply);
        return sent;
    }

    /** Checks a request's fn and data ("??" = any byte) and its end byte E9. */
    public static void check(byte[] frame, String fn, String data) {
        assertEquals(fn, fn(frame));
        assertTrue(data(frame), data(frame).matches("(?i)" + data.replace("??", "..")));
        assertEquals((byte) 0xE9, frame[frame.length - 1]);
    }

    /** Function code of a request frame, e.g. "01 01". */
    public static String fn(byte[] frame) {
        return String.format("%02X %02X", frame[16], frame[17]);
    }

    /** Data unit of a request frame as spaced hex. */
    public static String data(byte[] frame) {
        return hexOf(frame, 18, frame.length - 2);
    }

    /** Bytes from..to (exclusive) as spaced hex. */
    public static String hexOf(byte[] frame, int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", frame[i]));
        }
        return text.toString();
    }

    /** Taps row i of a RecyclerView list, laying the list out first. */
    public static void tapRow(android.app.Activity activity, int listId, int i) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(listId);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        Peer.click(list.findViewHolderForAdapterPosition(i).itemView);
    }

    /** Picks item i of the list dialog now showing. */
    public static void chooseItem(int i) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        android.view.ViewGroup list = dialog.getRecyclerView();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        Peer.click(list.getChildAt(i));
    }

    /** Types text into the input dialog now showing and confirms it. */
    public static void input(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        Peer.click(dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE));
    }

    /** The text of the newest report file the detection screens wrote (the app's report folder). */
    public static String report() {
        java.io.File[] files = new java.io.File(com.cyreria.operation.cache.FilePathUtil.SPL_ROOT, "report").listFiles();
        assertTrue(files != null && files.length > 0);
        java.io.File newest = files[0];
        for (java.io.File f : files) {
            if (f.lastModified() > newest.lastModified()) newest = f;
        }
        try {
            return new String(java.nio.file.Files.readAllBytes(newest.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the last hint dialog shown, waiting for it up to two seconds. */
    public static String dialogText() {
        Peer.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((MaterialDialog) dialog).getContentView().getText().toString();
    }
}
