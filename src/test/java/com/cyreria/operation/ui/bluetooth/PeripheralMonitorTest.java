/*
 * Drives the two carrier monitor screens under Robolectric against a simulated peripheral link.
 * Each test connects through Module and starts a screen. enterMonitor then answers the 30 01
 * configuration and the 30 02 entry, so the shared ClientManager switches to the monitor protocol.
 * monitor() wraps MPDU hex into captured frames that are sent as replies. The tests check either
 * the filter screen's list adapter, or the newest JkLog_ and JKQ_ files under the monitor
 * directory after a second tap sends 30 03.
 */
package com.cyreria.operation.ui.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.bluetooth.peripheral.monitor.PeripheralMonitorActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.monitor.PeripheralMonitorFilterActivity;
import com.cyreria.operation.ui.debug.model.MonitorCsv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;

import jxl.Sheet;
import jxl.Workbook;

import static com.cyreria.operation.Peer.hex;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.IDENTITY;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.reply;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HPLC carrier monitor screens: the test plays the peripheral for the 30 01 / 30 02 exchange, then
 * feeds captured carrier frames (96 snr clk(4) len(2) MPDU cs 16) and reads the list and the files.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralMonitorTest {

    /** Selective-ACK MPDU: delimiter 2, network 000001, source TEI 1403, target TEI 236 (low bits first), no payload. */
    public static final String ACK = "02 01 00 00 10 7B C5 0E 03 40 20 00 00 AA BB CC";
    /** Central beacon MPDU: header, then load (type 2, serial 5, count 7, CCO MAC, no items) and checks. */
    static final String BEACON = "00 01 00 00 24 01 00 00 00 00 00 00 00 AA BB CC"
            + "4A 05 07 00 00 00 11 22 33 44 55 66 00 00 00 00 00 00 00 00 00 C1 C2 C3 C4 D1 D2 D3";

    @After
    public void close() {
        // Closing the shared manager after each test keeps a monitor-mode protocol or open link
        // from carrying into the next test, which connects again.
        ClientManager.getManager().close();
    }

    @Test
    public void filterMonitorListsAckFramesAndWritesLogAndWorkbook() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        FragmentActivity activity = start(PeripheralMonitorFilterActivity.class, new Intent());
        // Display filter: the sheet's defaults (beacon, SOF, ACK, coordination) confirmed.
        Peer.click(activity.findViewById(R.id.tv_monitor_peripheral_filter_display));
        // The sheet is found by its fragment tag, so it must be attached by the time the display
        // button's click returns, or the cast and getDialog call fail.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MonitorFilter");
        Peer.click(sheet.getDialog().findViewById(R.id.tv_monitor_filter_confirm));

        // Port "05" is the last configuration byte the flash buttons must send; the module buttons
        // send "07".
        enterMonitor(activity, socket, R.id.tv_monitor_peripheral_filter_flash, "05");
        // ACK's 16 bytes become a 26-byte frame: 96, 20, four clock zeros, length 10 00, the MPDU,
        // checksum, 16.
        Peer.reply(socket, monitor(ACK));
        RecyclerView list = activity.findViewById(R.id.rv_monitor_peripheral_filter_data);
        // Polls up to 3 s until the list holds exactly one row, the one for the single ACK sent.
        Peer.until(() -> list.getAdapter().getItemCount() == 1, 3000);
        MonitorCsv row = (MonitorCsv) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(0);
        // Passing the row text as the message makes a failure show what the row actually contains.
        assertTrue(row.toShowString(), row.toShowString().contains("2(ACK 帧)1403(原)236(目的TEI)"));

        // The second tap of the same button must first wait out the tap guard, which is why again
        // is used instead of Peer.click.
        again(activity, R.id.tv_monitor_peripheral_filter_flash);
        assertEquals("30 03", fn(Peer.sent(socket)));
        // newest upper-cases the log, so the hex after 数据= is matched in capitals; 026 is the
        // 26-byte frame built by monitor(ACK).
        assertTrue(newest("JkLog_").contains("长度=026 数据=96 20"));
        Sheet sheet0 = Workbook.getWorkbook(new File(newestPath("JKQ_"))).getSheet(0);
        // jxl's getCell takes column then row, so this reads the fourth column of the second row.
        assertEquals("16", sheet0.getCell(3, 1).getContents());
        assertTrue(sheet0.getCell(7, 1).getContents().startsWith("2(ACK 帧)1403(原)236(目的TEI)"));
    }

    @Test
    public void monitorWithoutFilterWritesTheBeaconRow() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        Activity activity = start(PeripheralMonitorActivity.class, new Intent());
        enterMonitor(activity, socket, R.id.tv_carrier_monitor_module, "07");
        Peer.reply(socket, monitor(BEACON));
        // With no list on this screen, the test waits on the log instead. BEACON is 44 bytes,
        // which gives a 54-byte frame and 长度=054. newest returns "" until the file exists, so the
        // wait keeps polling.
        Peer.until(() -> newest("JkLog_").contains("长度=054"), 3000);

        again(activity, R.id.tv_carrier_monitor_module);
        assertEquals("30 03", fn(Peer.sent(socket)));
        Sheet sheet0 = Workbook.getWorkbook(new File(newestPath("JKQ_"))).getSheet(0);
        assertTrue(sheet0.getCell(7, 1).getContents().startsWith("0信标帧(信标帧)中央信标07000000(信标周期计数)"));
        assertTrue(sheet0.getCell(10, 1).getContents().startsWith("2（中央信标） 1（"));
        // The expected bytes are those after type, serial and count in BEACON.
        assertTrue(sheet0.getCell(10, 1).getContents().contains("112233445566（CCOMAC地址）"));
    }

    @Test
    public void payloadThatIsAMeterFrameIsNotListed() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        FragmentActivity activity = start(PeripheralMonitorFilterActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_monitor_peripheral_filter_display));
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MonitorFilter");
        Peer.click(sheet.getDialog().findViewById(R.id.tv_monitor_filter_confirm));
        // This test enters through the filter screen's module button, so the expected port is 07.
        enterMonitor(activity, socket, R.id.tv_monitor_peripheral_filter_module, "07");
        // A 645 or 376.1 frame carried in the monitor frame goes to the exception log, not the list.
        Peer.reply(socket, monitor("68 11 11 11 11 11 11 68 11 04 33 33 34 33 B3 16"));
        Peer.reply(socket, monitor("68 4A 00 4A 00 68 88 34 12 78 56 12 0C 65 00 00 02 00 30 15 10 05 43 24 E2 16"));
        Peer.reply(socket, monitor(ACK));
        RecyclerView list = activity.findViewById(R.id.rv_monitor_peripheral_filter_data);
        Peer.until(() -> list.getAdapter().getItemCount() == 1, 3000);
        // A count of one could also be met by a wrongly listed meter frame, so the row's frame
        // type is checked as well.
        MonitorCsv row = (MonitorCsv) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(0);
        assertTrue(row.getFrameType().startsWith("2(ACK 帧)"));
    }

    @Test
    public void beaconSubFilterLeavesOutOtherBeaconTypes() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        FragmentActivity activity = start(PeripheralMonitorFilterActivity.class, new Intent());
        Peer.click(activity.findViewById(R.id.tv_monitor_peripheral_filter_display));
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MonitorFilter");
        ((CheckBox) sheet.getDialog().findViewById(R.id.cb_monitor_filter_beacon_proxy)).setChecked(true);
        Peer.click(sheet.getDialog().findViewById(R.id.tv_monitor_filter_confirm));
        enterMonitor(activity, socket, R.id.tv_monitor_peripheral_filter_flash, "05");
        // Only proxy beacons wanted: the central beacon is saved but not listed.
        Peer.reply(socket, monitor(BEACON));
        // The ACK gives the wait one row to find; the type check then shows that this row is not
        // the central beacon.
        Peer.reply(socket, monitor(ACK));
        RecyclerView list = activity.findViewById(R.id.rv_monitor_peripheral_filter_data);
        Peer.until(() -> list.getAdapter().getItemCount() == 1, 3000);
        MonitorCsv row = (MonitorCsv) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(0);
        assertTrue(row.getFrameType().startsWith("2(ACK 帧)"));
    }

    @Test
    public void errorReplyToTheConfigurationStopsTheStart() {
        ShadowBluetoothSocket socket = Module.connect(IDENTITY);
        FragmentActivity activity = start(PeripheralMonitorFilterActivity.class, new Intent());
        // Taps flash without enterMonitor so the test can answer the configuration request itself.
        Peer.click(activity.findViewById(R.id.tv_monitor_peripheral_filter_flash));
        byte[] config = Peer.sent(socket);
        // Answers 30 01 with control E0 and data F3 instead of the normal control 80 with no data.
        Peer.reply(socket, reply(config, "E0", "30 01", "F3"));
        Peer.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        // A protocol still at PROTOCOL_PERIPHERAL shows the manager never entered monitor mode.
        assertEquals(ProtocolEnum.PROTOCOL_PERIPHERAL, ClientManager.getManager().protocol());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps a monitor button and answers the 30 01 configuration and the 30 02 enter request. */
    static void enterMonitor(Activity activity, ShadowBluetoothSocket socket, int button, String port) {
        Peer.click(activity.findViewById(button));
        byte[] config = Peer.sent(socket);
        // fn 30 01: baud FF, stop bits 01, data bits 08, check 00, the port.
        assertEquals("30 01 FF 01 08 00 " + port, ConvertHex.of(Arrays.copyOfRange(config, 16, 23)));
        // The test reads the 30 02 request only after this normal reply to 30 01.
        Peer.reply(socket, reply(config, "80", "30 01", ""));
        byte[] enter = Peer.sent(socket);
        assertEquals("30 02", fn(enter));
        Peer.reply(socket, reply(enter, "80", "30 02", ""));
        // Returns only once the manager reports PROTOCOL_MONITOR, so frames fed afterwards are
        // read as monitor frames.
        Peer.until(() -> ClientManager.getManager().protocol() == ProtocolEnum.PROTOCOL_MONITOR, 3000);
    }

    /** A captured frame: 96, SNR 20, clock 0, length, the MPDU, sum of the preceding bytes, 16. */
    public static byte[] monitor(String mpdu) {
        byte[] data = hex(mpdu);
        // Ten bytes of framing surround the MPDU: start, SNR, four clock bytes, two length bytes,
        // checksum and end.
        byte[] frame = new byte[data.length + 10];
        frame[0] = (byte) 0x96;
        frame[1] = 0x20;
        // The length is stored low byte first; bytes 2 to 5, the clock, stay zero.
        frame[6] = (byte) data.length;
        frame[7] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, frame, 8, data.length);
        byte sum = 0;
        // The byte sum wraps modulo 256; for ACK it covers the 24 bytes before the checksum.
        for (int i = 0; i < frame.length - 2; i++) sum += frame[i];
        frame[frame.length - 2] = sum;
        frame[frame.length - 1] = 0x16;
        return frame;
    }

    /** Taps the same button again once the double-tap guard's 500 ms have passed. */
    static void again(Activity activity, int button) {
        // Idling the main looper advances Robolectric's clock, so main-thread tasks due within
        // that second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Peer.click(activity.findViewById(button));
    }

    static String fn(byte[] frame) {
        // Uses the same offsets as Module.fn, giving text such as "30 03" from the frame's
        // function bytes.
        return ConvertHex.of(Arrays.copyOfRange(frame, 16, 18));
    }

    /** Path of the newest file under the monitor directory whose name starts with this prefix. */
    static String newestPath(String prefix) throws Exception {
        try (Stream<Path> files = Files.walk(new File(FilePathUtil.getMonitorDir()).toPath())) {
            // The newest file is chosen by last-modified time across subfolders too; get() throws
            // when no file matches.
            return files.filter(p -> p.getFileName().toString().startsWith(prefix) && p.toFile().isFile())
                    .max((a, b) -> Long.compare(a.toFile().lastModified(), b.toFile().lastModified()))
                    .get().toString();
        }
    }

    static String newest(String prefix) {
        try {
            // Any failure, such as no matching file yet, gives "", so callers polling with
            // Peer.until keep waiting instead of throwing.
            return new String(Files.readAllBytes(new File(newestPath(prefix)).toPath()), StandardCharsets.UTF_8).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    static final class ConvertHex {
        static String of(byte[] bytes) {
            StringBuilder s = new StringBuilder();
            // Two upper-case hex digits per byte with single spaces between, so {0x30, 0x01} gives
            // "30 01".
            for (byte b : bytes) s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", b));
            return s.toString();
        }
    }
}
