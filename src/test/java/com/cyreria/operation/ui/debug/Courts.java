package com.cyreria.operation.ui.debug;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.connect.listener.OnConnectBluetoothCppListener;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.ui.debug.model.HomeMenu;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The concentrator side for the area D tests: a Bluetooth link set up as the connect screens do it. */
final class Courts {
    static final String ID = "12340005";

    private Courts() {
    }

    /** Connects BluetoothClient to a device and registers it with ClientManager, as ConnectBluetoothActivity does. */
    static ShadowBluetoothSocket link(ProtocolEnum protocol) {
        BluetoothClient client = BluetoothClient.getInstance();
        if (client.isConnected()) {
            client.disconnect();
        }
        BluetoothDevice device = Peer.bluetoothDevice("00:11:22:33:44:66", "JZQ");
        SPLApplication.spl().setCourtsId(ID);
        client.setProtocol(protocol);
        client.setConnectDevice(device, new OnConnectBluetoothCppListener() {
            @Override
            public void onConnect(String name) {
                ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_BLUETOOTH, client, protocol, true);
            }

            @Override
            public void onConnectHint(String msg) {
            }

            @Override
            public void onConnectError(Exception e) {
                throw new AssertionError(e);
            }
        });
        new Thread(client::connect).start();
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        Peer.until(() -> ClientManager.getManager().isConnected(), 3000);
        return socket;
    }

    /** Opens the debug home and taps the grid item with this function code; returns the intent it started. */
    static Intent fromHome(int gridId, byte func) {
        DebugHomeActivity home = Robolectric.buildActivity(DebugHomeActivity.class).setup().get();
        RecyclerView rv = home.findViewById(gridId);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            HomeMenu menu = (HomeMenu) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getItem(p);
            if (menu != null && menu.func() == func) {
                Peer.click(rv.findViewHolderForAdapterPosition(p).itemView);
                return shadowOf(home).getNextStartedActivity();
            }
        }
        fail("no grid item " + func);
        return null;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next 376.1 frame the app sent, leading FE bytes dropped. */
    static GDW3761 request3761(ShadowBluetoothSocket socket) {
        byte[] sent = Peer.sent(socket);
        int i = 0;
        while (sent[i] == (byte) 0xFE) {
            i++;
        }
        return new GDW3761(Arrays.copyOfRange(sent, i, sent.length));
    }

    /** Checks the request's AFN/Fn and answers with a terminal reply frame carrying this data unit (DA DT data). */
    static GDW3761 answer3761(ShadowBluetoothSocket socket, int afn, int fn, int replyAfn, String unit) {
        GDW3761 req = request3761(socket);
        assertEquals("AFN", afn, req.getAFN() & 0xFF);
        assertEquals("Fn", fn, req.getDATA().getFn());
        Peer.reply(socket, frame3761(req, replyAfn, unit));
        return req;
    }

    /** 68 L L 68 C A AFN SEQ unit CS 16, with the request's address and sequence number. */
    static byte[] frame3761(GDW3761 req, int afn, String unit) {
        byte[] raw = req.toBytes();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0x88);
        body.write(raw, 7, 5);
        body.write(afn);
        body.write(0x60 | (req.getSEQ() & 0x0F));
        byte[] u = Peer.hex(unit);
        body.write(u, 0, u.length);
        byte[] b = body.toByteArray();
        int l = (b.length << 2) | 2;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x68);
        f.write(l);
        f.write(l >> 8);
        f.write(l);
        f.write(l >> 8);
        f.write(0x68);
        f.write(b, 0, b.length);
        int cs = 0;
        for (byte x : b) {
            cs += x & 0xFF;
        }
        f.write(cs);
        f.write(0x16);
        return f.toByteArray();
    }

    /** The next 698 frame the app sent, leading FE bytes dropped. */
    static com.cyreria.operation.protocol.dlt698.FieldDlt698 request698(ShadowBluetoothSocket socket) {
        byte[] sent = Peer.sent(socket);
        int i = 0;
        while (sent[i] == (byte) 0xFE) {
            i++;
        }
        return new com.cyreria.operation.protocol.dlt698.FieldDlt698(
                new com.cyreria.operation.protocol.dlt698.FrameDlt698(Arrays.copyOfRange(sent, i, sent.length)));
    }

    /**
     * Checks that the request's APDU starts with {@code expect} and answers with a server frame (C3)
     * carrying {@code apdu}; "PP" in either hex string stands for the request's PIID.
     */
    static com.cyreria.operation.protocol.dlt698.FieldDlt698 answer698(ShadowBluetoothSocket socket, String expect, String apdu) {
        com.cyreria.operation.protocol.dlt698.FieldDlt698 req = request698(socket);
        String piid = String.format("%02X", req.apdu[2]);
        byte[] e = Peer.hex(expect.replace("PP", piid));
        assertEquals(com.cyreria.operation.protocol.util.ConvertUtil.bytes2HexString(e),
                com.cyreria.operation.protocol.util.ConvertUtil.bytes2HexString(Arrays.copyOf(req.apdu, e.length)));
        Peer.reply(socket, com.cyreria.operation.frame.get.FramingGet698.getObjectParameter(
                new com.cyreria.operation.protocol.dlt698.FieldDlt698((byte) 0xC3, req.serverAddr, req.clientAddr,
                        Peer.hex(apdu.replace("PP", piid)))));
        return req;
    }
}
