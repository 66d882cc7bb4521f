package com.cyreria.operation.ui.bluetooth.peripheral;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.connect.listener.OnConnectBluetoothCppListener;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;

import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Plays the O&M peripheral module on the Bluetooth link, in the peripheral frame 97 .. CS E9. */
public final class Module {
    /** F001F101 data: model "SPL-OPS-0001", id 112233445566, hw 01.02 2024-03-15, sw 01.02.03.04 2024-05-01, 2000mAh. */
    public static final String INFO = "31 30 30 30 2D 53 50 4F 2D 4C 50 53 11 22 33 44 55 66 02 01 15 03 24"
            + "04 03 02 01 01 05 24 00 20 00 00 10 00 00 00 50 01 01 02 03 04 05 01 02 03 04 05 06 07 08"
            + "01 01 01 01 01 01 01 01 01 01 01 01 01 01 01 01 00 00 01 00 00 00 00 30 01 00 00 00 02 00 00 00"
            + "03 00 00 00" + String.join("", Collections.nCopies(40, " 00")) + "06 10 06 24 03 02 00 00 00 00";

    private Module() {
    }

    /** Connects the module as the app's connect screens do and stores its identity in the application. */
    public static ShadowBluetoothSocket connect() {
        // ButtonUtils' double-tap guard is static and outlives the test, whose clock starts again.
        try {
            java.lang.reflect.Field last = com.cyreria.operation.utils.ButtonUtils.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BluetoothDevice device = Peer.bluetoothDevice("00:11:22:33:44:55", "HPLC-OM");
        BluetoothClient client = BluetoothClient.getInstance();
        client.disconnect();
        client.setProtocol(ProtocolEnum.PROTOCOL_PERIPHERAL);
        client.setConnectDevice(device, new OnConnectBluetoothCppListener() {
            @Override
            public void onConnect(String mac) {
            }

            @Override
            public void onConnectHint(String hint) {
            }

            @Override
            public void onConnectError(Exception e) {
            }
        });
        new Thread(client::connect).start();
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_BLUETOOTH, client, ProtocolEnum.PROTOCOL_PERIPHERAL, false);
        SPLApplication.spl().setConnectBluetooth(device);
        SPLApplication.spl().setPeripheralDevice(new F001F101(Peer.hex(INFO)));
        return socket;
    }

    /** A reply from the module: type 10000000, address 112233445566, control byte, fn "01 01", data. */
    public static byte[] reply(int control, String fn, String data) {
        byte[] body = Peer.hex("97 10 00 00 00 11 22 33 44 55 66 97 0000 01" + String.format("%02X", control) + fn + data);
        int length = body.length - 18;
        body[12] = (byte) length;
        body[13] = (byte) (length >> 8);
        byte cs = 0;
        for (byte b : body) {
            cs += b;
        }
        byte[] frame = Arrays.copyOf(body, body.length + 2);
        frame[body.length] = cs;
        frame[body.length + 1] = (byte) 0xE9;
        return frame;
    }

    /** Reads the next request, checks its fn and data, and answers it. */
    public static byte[] answer(ShadowBluetoothSocket socket, String fn, String data, byte[] reply) {
        byte[] sent = Peer.sent(socket);
        assertEquals(fn + " | " + data, fn(sent) + " | " + data(sent));
        Peer.reply(socket, reply);
        return sent;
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

    /** The text of the report files the detection screens wrote (the app's report folder). */
    public static String reportFiles() {
        try {
            java.lang.reflect.Field field = com.cyreria.operation.cache.FilePathUtil.class.getDeclaredField("SPL_REPORT_DIR");
            field.setAccessible(true);
            StringBuilder text = new StringBuilder();
            java.io.File[] files = new java.io.File((String) field.get(null)).listFiles();
            for (java.io.File file : files == null ? new java.io.File[0] : files) {
                text.append(file.getName()).append('\n')
                        .append(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
            }
            return text.toString();
        } catch (ReflectiveOperationException | java.io.IOException e) {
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
