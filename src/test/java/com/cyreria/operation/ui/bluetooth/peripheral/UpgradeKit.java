package com.cyreria.operation.ui.bluetooth.peripheral;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.ui.bluetooth.utils.Crc16;
import com.cyreria.operation.utils.ThreadUtils;

import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade screens' peer: a peripheral on the Bluetooth link, files in storage, the pickers and dialogs. */
public final class UpgradeKit {
    private UpgradeKit() {
    }

    /**
     * The peripheral's identity (F001F101 reply data): model "HC-OPS-01" padded, id 01..06, hardware
     * version 02 01, date 24 05 01, software version 04 03 02 01, date 24 06 01, the rest zero.
     */
    public static final String DEVICE = "48 43 2D 4F 50 53 2D 30 31 00 00 00 01 02 03 04 05 06 02 01 24 05 01 04 03 02 01 24 06 01";

    /** The device's normal reply (C 80) with these function bytes and data. */
    public static byte[] reply(String fn, byte[] data) {
        return frame(0x80, fn, data);
    }

    /** The device's reply with this control byte (head 97 FF FF FF FF AA .. AA 97, sequence 01). */
    public static byte[] frame(int ctrl, String fn, byte[] data) {
        return Module.frame("97 FF FF FF FF AA AA AA AA AA AA 97", 1, ctrl, fn, data);
    }

    /**
     * The next peripheral frame the app sent, read to the length it declares (a frame over 1 KiB
     * stalls in the socket's pipe), checked to carry these function bytes.
     */
    public static GDWPeripheral sent(ShadowBluetoothSocket socket, String fn) {
        InputStream in = socket.getOutputStreamSink();
        byte[] head = take(in, 14);
        byte[] whole = Arrays.copyOf(head, 20 + (head[12] & 0xFF | (head[13] & 0xFF) << 8));
        System.arraycopy(take(in, whole.length - 14), 0, whole, 14, whole.length - 14);
        GDWPeripheral frame = MessageParserPeripheral.parsePeripheral(whole);
        assertNotNull(frame);
        assertArrayEquals(Peer.hex(fn), frame.fn());
        return frame;
    }

    /** An HPLC upgrade file: head, length of what follows the 32-byte header, flag, chip, CRC16 of the content, tail AA AA AA AA. */
    public static byte[] hplcFile(String head, String flag, String chip, int size) {
        byte[] f = new byte[size];
        for (int i = 32; i < size; i++) f[i] = (byte) (i * 7);
        System.arraycopy(Peer.hex(head), 0, f, 0, 4);
        int length = size - 32;
        f[4] = (byte) length;
        f[5] = (byte) (length >> 8);
        System.arraycopy(Peer.hex(flag), 0, f, 8, 4);
        System.arraycopy(Peer.hex(chip), 0, f, 12, 2);
        System.arraycopy(Peer.hex("AA AA AA AA"), 0, f, size - 4, 4);
        byte[] content = new byte[length];
        System.arraycopy(f, 32, content, 0, length);
        System.arraycopy(crc(content), 0, f, 16, 2);
        return f;
    }

    /** The project's CRC16 of the data, low byte first, as the frames and file headers carry it. */
    public static byte[] crc(byte[] data) {
        int crc = Crc16.calcCrc16(data);
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    /** Writes the file under the app's storage root. */
    public static File store(String name, byte[] content) {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        File file = new File(root, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Taps the file with this name in the file picker on screen. */
    public static void pick(String name) {
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                Peer.until(() -> true, 0);
                return;
            }
        }
        throw new AssertionError(name + " not in the picker");
    }

    /** Taps a button of the dialog on screen. */
    public static void tap(DialogAction action) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Peer.click(((MaterialDialog) dialog).getActionButton(action));
    }

    /** The text of the material dialog shown last ("" while there is none). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null
                ? ((MaterialDialog) dialog).getContentView().getText().toString() : "";
    }

    /**
     * Lets the newest pending timeout of at most this length run out now, as if the module stayed
     * silent that long: the app's timers are ThreadUtils tasks on a real scheduler (30 s and 40 s
     * waits, too long to sit through in a test), so the task is taken off it and run.
     */
    public static void lapse(long ms) {
        ScheduledThreadPoolExecutor pool = timers();
        RunnableScheduledFuture<?> next = null;
        for (Runnable r : pool.getQueue()) {
            RunnableScheduledFuture<?> t = (RunnableScheduledFuture<?>) r;
            long left = t.getDelay(TimeUnit.MILLISECONDS);
            if (!t.isDone() && left <= ms && (next == null || left > next.getDelay(TimeUnit.MILLISECONDS))) next = t;
        }
        assertNotNull("no timeout of " + ms + " ms pending", next);
        // A resend passes the same array again, which the link's writer skips while it is still
        // finishing that array: let it finish first, as 30 s of silence would.
        Thread writer = (Thread) field(BluetoothClient.getInstance(), "mBluetoothOutput");
        if (writer != null) Peer.until(() -> writer.getState() == Thread.State.WAITING, 3000);
        pool.remove(next);
        next.run();
        Peer.until(() -> true, 0);
    }

    /** Lets the frame's wait of ms pass five times: the first four each resend this frame, the fifth gives up. */
    public static void resentFourTimes(long ms, byte[] frame, Supplier<byte[]> resent) {
        for (int retry = 1; retry <= 4; retry++) {
            lapse(ms);
            assertArrayEquals(frame, resent.get());
        }
        lapse(ms);
    }

    /** Drops the timeouts a test leaves pending, so none of them is taken for the next test's. */
    public static void dropTimers() {
        ScheduledThreadPoolExecutor pool = timers();
        for (Runnable r : pool.getQueue()) ((RunnableScheduledFuture<?>) r).cancel(false);
        pool.purge();
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** ThreadUtils' scheduler (SINGLE wraps it: Executors.newSingleThreadScheduledExecutor). */
    private static ScheduledThreadPoolExecutor timers() {
        try {
            Field f = ThreadUtils.class.getDeclaredField("SINGLE");
            f.setAccessible(true);
            Field u = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            u.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) u.get(null);
            Field e = Class.forName("java.util.concurrent.Executors$DelegatedExecutorService").getDeclaredField("e");
            return (ScheduledThreadPoolExecutor) unsafe.getObject(f.get(null), unsafe.objectFieldOffset(e));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Checks that the app writes nothing on the socket for 300 ms. */
    public static void nothingSent(ShadowBluetoothSocket socket) {
        long end = System.currentTimeMillis() + 300;
        Peer.until(() -> System.currentTimeMillis() > end, 1000);
        try {
            assertEquals(0, socket.getOutputStreamSink().available());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Exactly n bytes the app wrote on the socket. */
    public static byte[] take(InputStream in, int n) {
        return take(in, n, 5000);
    }

    /** Exactly n bytes the app wrote on the socket, waiting for them up to ms. */
    public static byte[] take(InputStream in, int n, long ms) {
        byte[] out = new byte[n];
        int[] got = {0};
        Peer.until(() -> {
            try {
                int a = Math.min(in.available(), n - got[0]);
                if (a > 0) got[0] += in.read(out, got[0], a);
                // a piped stream wakes a writer waiting for room only once a second: wake it now
                synchronized (in) {
                    in.notifyAll();
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return got[0] == n;
        }, ms);
        return out;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
