package com.cyreria.operation.ui.debug;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyreria.operation.Peer;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.Algorithm698;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.model.HomeMenu;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The concentrator (and its CCO) on the far end of a Bluetooth pass-through link, set up as the
 * app's connect screens do it. Replies are built around hand-made data units: a 376.1 frame gets
 * its L field, address and sequence number (copied from the request), checksum and end byte; a
 * 376.2 frame its length and checksum; a 698 frame the request's address and its CRCs.
 */
final class Concentrator {
    static final String COURTS = "12340001";

    final ShadowBluetoothSocket socket;
    /** The last request the app wrote. */
    byte[] request;

    private Concentrator(ShadowBluetoothSocket socket) {
        this.socket = socket;
    }

    /** Connects the Bluetooth client with this protocol and registers the link with ClientManager. */
    static Concentrator link(ProtocolEnum protocol) {
        SPLApplication.spl().setCourtsId(COURTS);
        BluetoothClient client = BluetoothClient.getInstance();
        client.disconnect();
        BluetoothDevice device = Peer.bluetoothDevice("00:11:22:33:44:55", "JZQ");
        client.setConnectDevice(device, null);
        client.setProtocol(protocol);
        new Thread(client::connect).start();
        Concentrator c = new Concentrator(Peer.bluetoothSocket());
        ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_BLUETOOTH, client, protocol, true);
        return c;
    }

    /** Opens the debug home, taps the item of this grid, and opens the screen it started, checking it is cls. */
    static <T extends Activity> T fromHome(Class<T> cls, int gridId, FuncHPLC item) {
        DebugHomeActivity home = Robolectric.buildActivity(DebugHomeActivity.class).setup().get();
        RecyclerView rv = home.findViewById(gridId);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            HomeMenu menu = (HomeMenu) ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getItem(p);
            if (menu != null && menu.func() == item.func()) {
                Peer.click(rv.findViewHolderForAdapterPosition(p).itemView);
                return open(cls, shadowOf(home).getNextStartedActivity());
            }
        }
        fail("no grid item " + item);
        return null;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The measure-point archive the app caches for the courts: meters 0100000000nn, n = 1..count. */
    static void archive(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append(String.format("{\"pointNo\":%d,\"meterId\":\"0100000000%02d\",\"port\":31,\"comProtocal\":30}", i, i));
        }
        SplFileCache.saveConcentratorDetailsString(COURTS, json.append("]").toString());
    }

    /** Reads the next request, leading FE bytes dropped. */
    byte[] next() {
        request = unwake(Peer.sent(socket));
        return request;
    }

    /** The frame without its leading FE bytes. */
    static byte[] unwake(byte[] sent) {
        int i = 0;
        while (sent[i] == (byte) 0xFE) {
            i++;
        }
        return Arrays.copyOfRange(sent, i, sent.length);
    }

    /** Reads the next request and checks its 376.1 AFN and Fn (DT of Pn0). */
    byte[] expect3761(int afn, int fn) {
        next();
        assertEquals("AFN", afn, request[12] & 0xFF);
        assertEquals("Fn", fn, fn(request[16], request[17]));
        return request;
    }

    /** Checks the next request's AFN/Fn (any Pn) and answers with a terminal reply frame carrying this data unit (DA DT data). */
    GDW3761 answer3761(int afn, int fn, int replyAfn, String unit) {
        GDW3761 req = new GDW3761(next());
        assertEquals("AFN", afn, req.getAFN() & 0xFF);
        assertEquals("Fn", fn, req.getDATA().getFn());
        Peer.reply(socket, frame3761(request, replyAfn, Peer.hex(unit)));
        return req;
    }

    /** Reads the next request, a 376.1 AFN 10H F1 forward, and checks the inner 376.2 AFN and Fn. */
    byte[] expect3762(int afn, int fn) {
        expect3761(0x10, 1);
        byte[] inner = Arrays.copyOfRange(request, 24, 24 + (request[22] & 0xFF | (request[23] & 0xFF) << 8));
        return check3762(inner, afn, fn);
    }

    /** Answers the last request with a 376.1 reply (Pn0) carrying this data. */
    void reply3761(int afn, int fn, String data) {
        Peer.reply(socket, frame3761(afn, fn, Peer.hex(data)));
    }

    /** Answers the last forwarded 376.2 request with a 376.2 reply carrying this data. */
    void reply3762(int afn, int fn, String data) {
        reply3762("", afn, fn, data);
    }

    /** As above, from a module: the address field (source then destination, 6 bytes each) precedes AFN. */
    void reply3762(String addresses, int afn, int fn, String data) {
        byte[] inner = frame3762(request[24 + 9], Peer.hex(addresses), afn, fn, Peer.hex(data));
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(0x1F);
        d.write(inner.length);
        d.write(inner.length >> 8);
        d.write(inner, 0, inner.length);
        Peer.reply(socket, frame3761(0x10, 1, d.toByteArray()));
    }

    /** Reads the next request on a 376.2 link (USB or pass-through CCO), a bare 376.2 frame, and checks its AFN and Fn. */
    byte[] expectBare3762(int afn, int fn) {
        return check3762(next(), afn, fn);
    }

    /** Answers the last bare 376.2 request with a bare 376.2 reply carrying this data. */
    void replyBare3762(int afn, int fn, String data) {
        Peer.reply(socket, frame3762(request[9], new byte[0], afn, fn, Peer.hex(data)));
    }

    /** A reply at Pn0: DA 00 00, DT of fn, then data. */
    byte[] frame3761(int afn, int fn, byte[] data) {
        byte[] unit = new byte[4 + data.length];
        unit[2] = (byte) (1 << ((fn - 1) % 8));
        unit[3] = (byte) ((fn - 1) / 8);
        System.arraycopy(data, 0, unit, 4, data.length);
        return frame3761(request, afn, unit);
    }

    /** 68 L L 68 C A AFN SEQ unit CS 16, with the address and sequence number of this request. */
    static byte[] frame3761(byte[] request, int afn, byte[] unit) {
        ByteArrayOutputStream u = new ByteArrayOutputStream();
        u.write(0x88);
        u.write(request, 7, 5);
        u.write(afn);
        u.write(0x60 | request[13] & 0x0F);
        u.write(unit, 0, unit.length);
        byte[] user = u.toByteArray();
        int l = user.length << 2 | 2;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x68);
        f.write(l);
        f.write(l >> 8);
        f.write(l);
        f.write(l >> 8);
        f.write(0x68);
        f.write(user, 0, user.length);
        f.write(sum(user));
        f.write(0x16);
        return f.toByteArray();
    }

    static byte[] frame3762(int seq, byte[] addresses, int afn, int fn, byte[] data) {
        ByteArrayOutputStream u = new ByteArrayOutputStream();
        u.write(0x8A);
        u.write(new byte[]{(byte) (addresses.length > 0 ? 4 : 0), 0, 0, 0, 0, (byte) seq}, 0, 6);
        u.write(addresses, 0, addresses.length);
        u.write(afn);
        u.write(1 << ((fn - 1) % 8));
        u.write((fn - 1) / 8);
        u.write(data, 0, data.length);
        byte[] user = u.toByteArray();
        int l = user.length + 5;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x68);
        f.write(l);
        f.write(l >> 8);
        f.write(user, 0, user.length);
        f.write(sum(user));
        f.write(0x16);
        return f.toByteArray();
    }

    /**
     * Reads the next request, a 698 proxy request (09 07) that forwards a 376.2 frame through OAD
     * F209 0000 with COMDCB 06 02 08 01 00 and timeouts 5 s / 500 ms; checks the inner AFN and Fn
     * and returns the inner frame.
     */
    byte[] expect698(int afn, int fn) {
        next();
        int apdu = (request[4] & 0x0F) + 9;
        assertEquals("proxy request", "09 07", hex(request, apdu, 2));
        assertEquals("OAD, COMDCB, timeouts", "F2 09 00 00 06 02 08 01 00 00 05 01 F4", hex(request, apdu + 3, 13));
        byte[] inner = Arrays.copyOfRange(request, apdu + 17, apdu + 17 + (request[apdu + 16] & 0xFF));
        return check3762(inner, afn, fn);
    }

    /** Answers the last 698 proxy request with its proxy response carrying a 376.2 reply with this data. */
    void reply698(int afn, int fn, String data) {
        int apdu = (request[4] & 0x0F) + 9;
        byte[] inner = frame3762(request[apdu + 17 + 9], new byte[0], afn, fn, Peer.hex(data));
        ByteArrayOutputStream a = new ByteArrayOutputStream();
        a.write(new byte[]{(byte) 0x89, 0x07, request[apdu + 2], (byte) 0xF2, 0x09, 0, 0, 1, (byte) inner.length}, 0, 9);
        a.write(inner, 0, inner.length);
        a.write(0);
        a.write(0);
        Peer.reply(socket, frame698(a.toByteArray()));
    }

    /** Answers the last 698 proxy request with a proxy response carrying this DAR instead of a frame. */
    void reply698Dar(int dar) {
        int apdu = (request[4] & 0x0F) + 9;
        Peer.reply(socket, frame698(new byte[]{(byte) 0x89, 0x07, request[apdu + 2], (byte) 0xF2, 0x09, 0, 0, 0, (byte) dar, 0, 0}));
    }

    /**
     * Checks that the next request's APDU starts with {@code expect} and answers with a server frame
     * carrying {@code apdu}; "PP" in either hex string stands for the request's PIID.
     */
    FieldDlt698 answer698(String expect, String apdu) {
        FieldDlt698 req = new FieldDlt698(new FrameDlt698(next()));
        String piid = String.format("%02X", req.apdu[2]);
        byte[] e = Peer.hex(expect.replace("PP", piid));
        assertEquals(hex(e, 0, e.length), hex(req.apdu, 0, e.length));
        Peer.reply(socket, frame698(Peer.hex(apdu.replace("PP", piid))));
        return req;
    }

    /** 68 L C3 AF SA CA HCS APDU FCS 16, with the address of the last request. */
    byte[] frame698(byte[] apdu) {
        int head = (request[4] & 0x0F) + 7;
        byte[] f = new byte[head + 2 + apdu.length + 3];
        System.arraycopy(request, 0, f, 0, head);
        f[1] = (byte) (f.length - 2);
        f[2] = (byte) ((f.length - 2) >> 8);
        f[3] = (byte) 0xC3;
        Algorithm698.shortTobytesLFirst(Algorithm698.crc16(f, 1, head), f, head);
        System.arraycopy(apdu, 0, f, head + 2, apdu.length);
        Algorithm698.shortTobytesLFirst(Algorithm698.crc16(f, 1, f.length - 3), f, f.length - 3);
        f[f.length - 1] = 0x16;
        return f;
    }

    /** Hex text of count bytes from offset, "01 00 0A". */
    static String hex(byte[] b, int offset, int count) {
        StringBuilder s = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            s.append(i > offset ? " " : "").append(String.format("%02X", b[i]));
        }
        return s.toString();
    }

    /** Checks the AFN and Fn of a 376.2 frame (after the address field when its flag is set). */
    private static byte[] check3762(byte[] frame, int afn, int fn) {
        int at = (frame[4] >> 2 & 1) == 0 ? 10 : 22;
        assertEquals("376.2 AFN", afn, frame[at] & 0xFF);
        assertEquals("376.2 Fn", fn, fn(frame[at + 1], frame[at + 2]));
        return frame;
    }

    private static int fn(byte dt1, byte dt2) {
        return (dt2 & 0xFF) * 8 + Integer.numberOfTrailingZeros(dt1 & 0xFF) + 1;
    }

    private static int sum(byte[] b) {
        int s = 0;
        for (byte x : b) {
            s += x;
        }
        return s & 0xFF;
    }
}
