/*
 * The test plays the USB monitor device. connect() stores a module the Bluetooth link already
 * knew, attaches the shadow serial device, confirms the connect screen's parameter sheet and
 * builds the monitor activity from the intent that screen started. Each test then taps a button
 * and checks the exact frame ShadowUsbSerialDevice captured. It answers as the device and polls
 * with Peer.until for the expected dialog text, protocol switch or log content. tearDown closes
 * the shared ClientManager link and clears the application's transparent flag, so neither carries
 * into the next test.
 */
package com.cyreria.operation.ui.monitor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.ShadowUsbSerialDevice;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.ui.connect.ConnectMonitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

import static com.cyreria.operation.Peer.hex;
import static com.cyreria.operation.ui.bluetooth.PeripheralDetectionTest.reply;
import static com.cyreria.operation.ui.bluetooth.PeripheralMonitorTest.monitor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Carrier monitoring through a USB monitor device (ConnectMonitorActivity, MonitorCarrierActivity):
 * the test is the device, answering 645 "M" frames and the peripheral 30 01 / 30 02 exchange, then
 * sending carrier frames (96 head).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbSerialDevice.class)
public class MonitorCarrierActivityTest {
    /** Central beacon MPDU: header, then load (type 2, serial 5, count 7, CCO MAC, no items) and checks. */
    private static final String BEACON = "00 01 00 00 24 01 00 00 00 00 00 00 00 AA BB CC"
            + "4A 05 07 00 00 00 11 22 33 44 55 66 00 00 00 00 00 00 00 00 00 C1 C2 C3 C4 D1 D2 D3";
    /**
     * Set on every connect() call, so a test can still tap the connect screen's back button after
     * the monitor screen is open.
     */
    private static ConnectMonitorActivity sConnectScreen;

    @After
    public void tearDown() {
        ClientManager.getManager().close();
        app().setInTransparent(false);
    }

    @Test
    public void readsVersionSetsBandAndLogsABeaconToTheFiles() throws Exception {
        MonitorCarrierActivity activity = connect();
        Peer.click(activity.findViewById(R.id.tv_carrier_monitor_version_get));
        // The checksum is the low byte of the sum from the first 68 up to the checksum byte: 68 +
        // 68 + 03 + 00 = 0xD3. The 16 ends the frame.
        assertArrayEquals(hex("68 00 00 00 00 00 00 68 03 00 D3 16"), ShadowUsbSerialDevice.sent());
        // Control 13: hardware 01.02, software 03.04, date 23 05 11.
        ShadowUsbSerialDevice.reply(hex("68 00 00 00 00 00 00 68 13 01 02 03 04 23 05 11 26 16"));
        // The version digits are shown as sent, and the date bytes 23 05 11 become 2023-5-11 with
        // the month's leading zero dropped. Reply checksum: 0xD0 + 13 + 01 + 02 + 03 + 04 + 23 +
        // 05 + 11 = 0x126, low byte 26.
        Peer.until(() -> "硬件版本: 01.02\n软件版本: 03.04\n版本日期: 2023-5-11.".equals(dialogText()), 5000);

        Peer.click(activity.findViewById(R.id.cb_carrier_monitor_band2));
        Peer.click(activity.findViewById(R.id.tv_carrier_baud_set));
        // The band 2 box makes control 01 carry data byte 02, and the checksum is 0xD0 + 01 + 02 =
        // 0xD3.
        assertArrayEquals(hex("68 00 00 00 00 00 00 68 01 02 D3 16"), ShadowUsbSerialDevice.sent());
        // The reply uses control 12 with data 02 00 00 and checksum 0xD0 + 12 + 02 = 0xE4. The
        // dialog awaited below must name band 2.
        ShadowUsbSerialDevice.reply(hex("68 00 00 00 00 00 00 68 12 02 00 00 E4 16"));
        String band = activity.getString(R.string.current_frequency, activity.getString(R.string.tv_hplc_frequency_band2));
        Peer.until(() -> band.equals(dialogText()), 5000);

        // External (module) monitor: mode 7 to the module whose address the Bluetooth link stored.
        Peer.click(activity.findViewById(R.id.tv_carrier_monitor_module));
        byte[] config = ShadowUsbSerialDevice.sent();
        // Bytes 16 to 22 of the outgoing peripheral frame hold command 30 01, then F0 01 08 00,
        // then mode byte 07.
        assertEquals("3001F0010800" + "07", hexOf(Arrays.copyOfRange(config, 16, 23)));
        // Acknowledging 30 01 makes the activity send 30 02 next, which is taken from the shadow
        // and answered in turn.
        ShadowUsbSerialDevice.reply(reply(config, "80", "30 01", ""));
        byte[] enter = ShadowUsbSerialDevice.sent();
        assertEquals("3002", hexOf(Arrays.copyOfRange(enter, 16, 18)));
        ShadowUsbSerialDevice.reply(reply(enter, "80", "30 02", ""));
        // Waits until the shared ClientManager has switched to the monitor protocol before any
        // carrier frame is fed in.
        Peer.until(() -> ClientManager.getManager().protocol() == ProtocolEnum.PROTOCOL_MONITOR, 5000);

        ShadowUsbSerialDevice.reply(monitor(BEACON));
        // The text log is polled until it records a frame of length 054. read returns an empty
        // string while no JkLog_ file exists, so the loop just keeps waiting.
        Peer.until(() -> read(newest("JkLog_")).contains("长度=054"), 5000);
        // Advances the main looper by a second before the module button is tapped a second time.
        // The spreadsheet is opened only after that second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Peer.click(activity.findViewById(R.id.tv_carrier_monitor_module));
        // Row 1 of the newest JKQ_ workbook holds the beacon. Column 3 is its length, column 7 the
        // frame type, and column 10 the CCO MAC 11 22 33 44 55 66 taken from the beacon's load.
        Sheet sheet = Workbook.getWorkbook(newest("JKQ_")).getSheet(0);
        assertEquals("54", sheet.getCell(3, 1).getContents());
        assertEquals("0（信标帧）", sheet.getCell(7, 1).getContents());
        assertTrue(sheet.getCell(10, 1).getContents().contains("112233445566（CCOMAC地址）"));
    }

    @Test
    public void aSecondMonitorSessionStillReceives() {
        connect();
        // Back on the connect screen's title closes the USB link (and the shared frame joiner).
        Peer.forgetLastTap();
        Peer.click(sConnectScreen.findViewById(R.id.iv_title_previous));

        // A fresh connect() attaches the device again and builds new screens. The band query must
        // still reach the dialog, which shows that the reopened link receives.
        MonitorCarrierActivity activity = connect();
        Peer.click(activity.findViewById(R.id.tv_carrier_baud_get));
        // Control 02 with data 00 gives checksum 0xD0 + 02 + 00 = 0xD2. The reply, control 11 with
        // data 01, gives 0xD0 + 11 + 01 = 0xE2.
        assertArrayEquals(hex("68 00 00 00 00 00 00 68 02 00 D2 16"), ShadowUsbSerialDevice.sent());
        ShadowUsbSerialDevice.reply(hex("68 00 00 00 00 00 00 68 11 01 E2 16"));
        String band = activity.getString(R.string.current_frequency, activity.getString(R.string.tv_hplc_frequency_band1));
        Peer.until(() -> band.equals(dialogText()), 5000);
    }

    /**
     * The module was met over Bluetooth before (its information stored), then the monitor device is
     * plugged in: the connect screen's parameter sheet is confirmed and the monitor screen it opens
     * is started.
     */
    private static MonitorCarrierActivity connect() {
        // Only bytes 12 to 17 of the 139-byte record are filled, with 01 02 03 04 05 06; the rest
        // stays zero. The F001F101 built from it becomes the application's peripheral device.
        byte[] info = new byte[139];
        System.arraycopy(hex("01 02 03 04 05 06"), 0, info, 12, 6);
        app().setPeripheralDevice(new F001F101(info));
        ShadowUsbSerialDevice.attach();
        ConnectMonitorActivity activity = Robolectric.buildActivity(ConnectMonitorActivity.class).setup().get();
        sConnectScreen = activity;
        Peer.click(activity.findViewById(R.id.tv_serial_connect_submit));
        // The parameter sheet is a DialogFragment shown under the tag ConnectMonitor. Its confirm
        // button is the tap after which the monitor screen's start is expected.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConnectMonitor");
        Peer.click(sheet.getDialog().findViewById(R.id.tv_serial_parameter_confirm));
        // The line coding is checked next. Its first four bytes, 00 C2 01 00, read little-endian
        // as 0x0001C200 = 115200.
        Intent next = Peer.started(activity, MonitorCarrierActivity.class);
        // Always 115200, 1 stop bit, even parity, 8 data bits.
        assertArrayEquals(hex("00 C2 01 00 00 02 08"), ShadowUsbSerialDevice.lineCoding);
        Peer.forgetLastTap();
        return Robolectric.buildActivity(MonitorCarrierActivity.class, next).setup().get();
    }

    private static SPLApplication app() {
        return (SPLApplication) RuntimeEnvironment.getApplication();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a MaterialDialog that is still showing. While
        // no dialog, or only a dismissed one, is on top, Peer.until keeps polling.
        return d instanceof MaterialDialog && d.isShowing() ? String.valueOf(((MaterialDialog) d).getContentView().getText()) : null;
    }

    /** The newest file under the monitor directory whose name starts with this prefix. */
    private static File newest(String prefix) {
        // Walks each day folder of the monitor directory and keeps the matching file with the
        // largest lastModified. Because the test is >=, a later file in the listing wins a tie.
        // The result stays null when nothing matches.
        File last = null;
        for (File day : new File(FilePathUtil.getMonitorDir()).listFiles()) {
            for (File f : day.listFiles((d, n) -> n.startsWith(prefix))) {
                if (last == null || f.lastModified() >= last.lastModified()) last = f;
            }
        }
        return last;
    }

    private static String read(File file) {
        // A null or unreadable file reads as an empty string, so a contains check on it simply
        // fails until the log is written.
        try {
            return file == null ? "" : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static String hexOf(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        // %02X gives two upper-case digits for each byte; a negative byte is taken as unsigned, so
        // -16 becomes F0 and 0x0F becomes 0F.
        for (byte b : bytes) s.append(String.format("%02X", b));
        return s.toString();
    }
}
