/*
 * Drives the STA module upgrade screen end to end under Robolectric while playing the module on a
 * shadow Bluetooth socket. Each flow reads the module with 36 02, picks a stored HPLC file,
 * confirms, and expects the 36 03 passthrough request. After the module's 01 answer the app sends
 * the file by XModem-1K; the test reads the blocks from the socket's output sink and answers them
 * with C, ACK or NAK bytes. After EOT the app orders a 36 04 reset and, once a 40 s wait has
 * passed, asks 36 02 again, and the module's version reply decides success or failure. The helpers
 * open and resetAfterTransfer chain these steps so later tests can start midway.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.cyreria.operation.Peer;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import static com.cyreria.operation.ui.bluetooth.peripheral.UpgradeKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class STAModuleUpgradeActivityTest {

    /**
     * Runs after every test, closing the link through the client manager and dropping timers so
     * that the next test starts without this test's link or pending waits.
     */
    @After
    public void closeLink() {
        ClientManager.getManager().close();
        dropTimers();
    }

    @Test
    public void staFileGoesOverXModem1KAndTheModuleIsReset() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        // STA head, CPU0 flag DB CB BB AB, chip 1020N (30 33): the rate is fixed at 115200.
        byte[] file = hplcFile("55 55 55 55", "DB CB BB AB", "30 33", 1500);
        // Stored under the same name that pick later asks the file chooser for.
        store("sta.bin", file);
        STAModuleUpgradeActivity activity = Robolectric.buildActivity(STAModuleUpgradeActivity.class).setup().get();

        // The module must be read before a file is chosen; the 02 00 reply marks it as STA.
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_module_information_get));
        sent(socket, "36 02");
        Peer.reply(socket, reply("36 02", Peer.hex("02 00")));   // STA module, no versions
        // Waits up to 3 s for the information view to fill, which shows the reply was handled
        // before the next tap.
        Peer.until(() -> ((TextView) activity.findViewById(R.id.tv_module_upgrade_module_information)).length() > 0, 3000);

        Peer.click(activity.findViewById(R.id.tv_module_upgrade_choose_file));
        pick("sta.bin");
        // The chip bytes 30 33 must be recognised as 1020N, which fixes the rate used in the open
        // request below.
        assertTrue(((TextView) activity.findViewById(R.id.tv_module_upgrade_file_information)).getText().toString()
                .contains(activity.getString(R.string.chip_1020n)));
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_start));
        // Only confirming the start dialog makes the app send 36 03.
        tap(DialogAction.POSITIVE);
        // 01, baud 1152 (= 115200 / 100), upgrade type 1 (CPU0), size 1500 = 00 05 DC.
        GDWPeripheral open = sent(socket, "36 03");
        // Multi-byte fields go low byte first: 1152 = 0x0480 gives 80 04, and 1500 = 0x0005DC
        // gives DC 05 00.
        assertArrayEquals(Peer.hex("01 80 04 01 DC 05 00"), open.data());
        // A 01 answer accepts the passthrough, after which the app starts its XModem sender on the
        // raw stream.
        Peer.reply(socket, reply("36 03", Peer.hex("01")));
        // The app hands the raw stream to XModem and slows its frame reader to one look in 5 s.
        TextView state = activity.findViewById(R.id.tv_module_upgrade_state);
        Peer.until(() -> state.getText().toString().contains(activity.getString(R.string.waiting_module_rcv_file_confirm)), 3000);
        // Lets the frame reader settle into its 5 s pace before the first XModem byte is written.
        Thread.sleep(400);

        // Bytes the app writes to the socket come out of this sink, so reads here see exactly what
        // the module would receive.
        InputStream app = socket.getOutputStreamSink();
        // A 'C' asks the sender for CRC mode and starts block 1.
        Peer.reply(socket, new byte[]{'C'});
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Block numbers start at 1, and the loop runs until EOT rather than for a fixed count, so
        // an extra or missing block fails the length check below.
        for (int block = 1; ; block++) {
            byte first = take(app, 1)[0];
            if (first == 4) break;                           // EOT
            assertEquals(2, first);                          // STX: 1024-byte block
            // The 1028 bytes after STX are the block number, its complement, 1024 data bytes and a
            // two-byte CRC.
            byte[] rest = take(app, 1028);
            assertEquals(block, rest[0]);
            // The complement is checked masked to a byte; for block 1 it must be 0xFE.
            assertEquals(~block & 0xFF, rest[1] & 0xFF);
            byte[] data = Arrays.copyOfRange(rest, 2, 1026);
            // The CRC is read high byte first, unlike the low-first fields of the peripheral
            // frames.
            assertEquals(crcXModem(data), (rest[1026] & 0xFF) << 8 | rest[1027] & 0xFF);
            got.write(data);
            Peer.reply(socket, new byte[]{6});               // ACK
        }
        // Acknowledges the EOT; the test then expects the reset order.
        Peer.reply(socket, new byte[]{6});
        byte[] all = got.toByteArray();
        // 1500 bytes need two 1024-byte blocks, so 2048 bytes arrive and the last 548 are padding.
        assertEquals(2048, all.length);
        assertArrayEquals(file, Arrays.copyOf(all, file.length));
        // Every byte after the file's end must be the 0x1A pad.
        for (int i = file.length; i < all.length; i++) assertEquals(0x1A, all[i]);

        // The reset order must follow the final ACK with no further step from the test.
        sent(socket, "36 04");                                // module reset
        assertTrue(state.getText().toString()
                .contains(activity.getString(R.string.wait_module_restart_with_transfer_done)));
    }

    @Test
    public void aBlockLeftUnansweredFor10SecondsIsSentAgain() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        open(socket, hplcFile("55 55 55 55", "DB CB BB AB", "30 33", 1500));
        InputStream app = socket.getOutputStreamSink();
        Peer.reply(socket, new byte[]{'C'});
        byte[] first = take(app, 1029);                      // STX, block 1, ~1, 1024 bytes, CRC
        // The 12 000 ms read limit gives the 10 s resend timer a 2 s margin, and an identical
        // array shows the block number was not advanced.
        assertArrayEquals(first, take(app, 1029, 12_000));
    }

    @Test
    public void aRefusedBlockIsSentAgainAndTheTenthRefusalEndsTheTransfer() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        STAModuleUpgradeActivity activity = open(socket, hplcFile("55 55 55 55", "DB CB BB AB", "30 33", 1500));
        InputStream app = socket.getOutputStreamSink();
        Peer.reply(socket, new byte[]{'C'});
        byte[] first = take(app, 1029);
        // Each of nine NAKs must bring back block 1 unchanged; only the tenth refusal ends the
        // transfer.
        for (int nak = 1; nak <= 9; nak++) {
            Peer.reply(socket, new byte[]{0x15});            // NAK
            assertArrayEquals(first, take(app, 1029));
        }
        Peer.reply(socket, new byte[]{0x15});
        // The state is matched against a literal ending rather than a resource string.
        Peer.until(() -> stateOf(activity).endsWith("失败次数过多, 请稍后重试..."), 3000);
        // After giving up the app writes nothing more, neither EOT nor a reset order.
        nothingSent(socket);
    }

    @Test
    public void aFileWithAWrongHeadIsRefusedAndNothingIsSent() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        // The head bytes 12 34 56 78 do not match the STA head 55 55 55 55 used by the other
        // tests.
        store("bad.bin", hplcFile("12 34 56 78", "DB CB BB AB", "30 33", 1500));
        STAModuleUpgradeActivity activity = Robolectric.buildActivity(STAModuleUpgradeActivity.class).setup().get();
        readModule(socket, activity);
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_choose_file));
        pick("bad.bin");
        // The refusal is shown as a literal dialog text that names the failed head check.
        assertEquals("所选升级文件[ 头标识校验失败! ], 请联系升级文件发布人员.", dialogText());
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_start));
        // With no accepted file, start only shows a toast asking for one.
        assertEquals(activity.getString(R.string.select_upgrade_file), ShadowToast.getTextOfLatestToast());
        nothingSent(socket);
    }

    @Test
    public void afterTheResetWaitTheModulesNewVersionDecidesSuccess() {
        byte[] file = hplcFile("55 55 55 55", "DB CB BB AB", "30 33", 1500);
        STAModuleUpgradeActivity activity = resetAfterTransfer(file);
        // STA, 32 version bytes: boot, CPU0 = the file's (at 44 for a 1020N chip), CPU1 NM, PZ
        byte[] version = new byte[34];
        version[0] = 2;
        version[1] = 32;
        // Copies the file's 8-byte CPU0 version from offset 44 into offset 10, the field after
        // boot at bytes 2 to 9.
        System.arraycopy(file, 44, version, 10, 8);
        Peer.reply(Peer.bluetoothSocket(), reply("36 02", version));
        // the frame reader may still be on its 5 s transfer pace
        Peer.until(() -> dialogText().equals(activity.getString(R.string.success_upgrade_r)), 7000);
        assertTrue(stateOf(activity).endsWith(activity.getString(R.string.success_upgrade)));
    }

    @Test
    public void afterTheResetWaitAnOldVersionIsAFailure() {
        STAModuleUpgradeActivity activity = resetAfterTransfer(hplcFile("55 55 55 55", "DB CB BB AB", "30 33", 1500));
        Peer.reply(Peer.bluetoothSocket(), reply("36 02", Peer.hex("02 00")));   // versions all zero, 5 s pace as above
        Peer.until(() -> dialogText().equals(activity.getString(R.string.fail_upgrade_version_inconformity)), 7000);
        assertTrue(stateOf(activity).endsWith(activity.getString(R.string.fail_upgrade)));
    }

    @Test
    public void aModuleSilentAfterTheResetIsAskedOnceMoreThenTheReadTimesOut() {
        STAModuleUpgradeActivity activity = resetAfterTransfer(hplcFile("55 55 55 55", "DB CB BB AB", "30 33", 1500));
        // Nothing answers the first version request; after 50 s more the app must ask 36 02 a
        // second time.
        lapse(50_000);
        sent(Peer.bluetoothSocket(), "36 02");
        // A further 20 s of silence ends in the version-read timeout dialog.
        lapse(20_000);
        assertEquals(activity.getString(R.string.timeout_reason, activity.getString(R.string.get_module_version)), dialogText());
        // The state stays at the transfer-done wait instead of being replaced by a failure text.
        assertTrue(stateOf(activity).endsWith(activity.getString(R.string.wait_module_restart_with_transfer_done)));
    }

    /** Transfers the file, acknowledges the reset order, lets the 40 s wait pass and reads the version request. */
    private static STAModuleUpgradeActivity resetAfterTransfer(byte[] file) {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        STAModuleUpgradeActivity activity = open(socket, file);
        InputStream app = socket.getOutputStreamSink();
        Peer.reply(socket, new byte[]{'C'});
        // Acknowledges each block without checking its content, until the EOT byte; the first test
        // covers the content.
        for (int first = take(app, 1)[0]; first != 4; first = take(app, 1)[0]) {
            take(app, 1028);
            Peer.reply(socket, new byte[]{6});               // ACK
        }
        // Acknowledges the EOT, after which the reset order is read.
        Peer.reply(socket, new byte[]{6});
        sent(socket, "36 04");
        // Has to run before the reset reply below is written into the pipe.
        handBack(socket);
        Peer.reply(socket, reply("36 04", new byte[0]));
        Peer.until(() -> true, 0);
        // Passes the 40 s restart wait, after which the app asks for the version again.
        lapse(40_000);
        sent(socket, "36 02");
        return activity;
    }

    /** Reads the module (STA, no versions: the 1020N rate is fixed), picks the file, confirms and opens passthrough. */
    private static STAModuleUpgradeActivity open(ShadowBluetoothSocket socket, byte[] file) {
        store("sta.bin", file);
        STAModuleUpgradeActivity activity = Robolectric.buildActivity(STAModuleUpgradeActivity.class).setup().get();
        readModule(socket, activity);
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_choose_file));
        pick("sta.bin");
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_start));
        tap(DialogAction.POSITIVE);
        sent(socket, "36 03");
        Peer.reply(socket, reply("36 03", Peer.hex("01")));
        Peer.until(() -> stateOf(activity).contains(activity.getString(R.string.waiting_module_rcv_file_confirm)), 3000);
        long end = System.currentTimeMillis() + 400;         // the frame reader takes up its 5 s pace
        // Polls until 400 ms of wall time have passed, with a 1 s limit.
        Peer.until(() -> System.currentTimeMillis() > end, 1000);
        return activity;
    }

    /**
     * The XModem thread read the socket last and has ended: a piped stream (unlike the link) then
     * refuses the module's bytes until another thread reads, so the pipe forgets that reader.
     */
    private static void handBack(ShadowBluetoothSocket socket) {
        try {
            // Gets the JDK's Unsafe instance through its private static field.
            Field u = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            u.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) u.get(null);
            Object pipe = BluetoothClient.getInstance().getInputStream();
            // Clears the pipe's record of its reading thread. PipedInputStream's write side fails
            // when that recorded thread is no longer alive, and a null record skips the check.
            unsafe.putObject(pipe, unsafe.objectFieldOffset(PipedInputStream.class.getDeclaredField("readSide")), null);
        } catch (ReflectiveOperationException e) {
            // Fails the test if the field cannot be found or read.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the module as an STA with no versions and waits until the information view shows the
     * result.
     */
    private static void readModule(ShadowBluetoothSocket socket, STAModuleUpgradeActivity activity) {
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_module_information_get));
        sent(socket, "36 02");
        Peer.reply(socket, reply("36 02", Peer.hex("02 00")));
        Peer.until(() -> ((TextView) activity.findViewById(R.id.tv_module_upgrade_module_information)).length() > 0, 3000);
    }

    private static String stateOf(STAModuleUpgradeActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_module_upgrade_state)).getText().toString();
    }

    /** CRC-16/XMODEM as the receiver checks it. */
    private static int crcXModem(byte[] data) {
        // CRC-16 with polynomial 0x1021 and start value 0, fed high bit first; the ASCII check
        // string 123456789 gives 0x31C3.
        int crc = 0;
        for (byte b : data) {
            // Each byte enters the top half of the 16-bit register.
            crc ^= (b & 0xFF) << 8;
            // The register grows past 16 bits as it shifts, but only bit 15 is tested and the
            // result is masked below.
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
}
