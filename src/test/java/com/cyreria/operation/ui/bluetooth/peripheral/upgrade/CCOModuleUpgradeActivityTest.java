/*
 * Robolectric tests of CCOModuleUpgradeActivity against a simulated socket. The screen reads
 * module information with 36 02 and checks a picked file by its part flag. On start it sends a 36
 * 03 setup frame, then 376.2 frames parsed here as GDW3762: an AFN 15 clear of 11 zero bytes, file
 * packets each answered before the next, and finally a 36 04 module reset. sent3762 reads one such
 * frame by its declared length, and reply3762 builds the module's answer.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.cyreria.operation.Peer;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.gdw3762.GDW3762;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static com.cyreria.operation.ui.bluetooth.peripheral.UpgradeKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CCOModuleUpgradeActivityTest {

    @After
    public void closeLink() {
        ClientManager.getManager().close();
        dropTimers();
    }

    @Test
    public void ccoFileGoesAsAfn15PacketsAndTheModuleIsReset() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        // CCO head, CPU0 flag D8 C8 B8 A8, 1020N chip.
        byte[] file = hplcFile("AA AA AA AA", "D8 C8 B8 A8", "30 33", 2100);
        store("cco.bin", file);
        CCOModuleUpgradeActivity activity = open(socket);

        // 00, baud 1152 (the CCO answered with an all-zero PZ: 1020N), type 1 (CPU0), size 2100 = 00 08 34.
        assertArrayEquals(Peer.hex("00 80 04 01 34 08 00"), sent(socket, "36 03").data());
        Peer.reply(socket, reply("36 03", Peer.hex("01")));
        GDW3762 clear = sent3762(socket);
        // The clear frame's data is 11 zero bytes.
        assertArrayEquals(new byte[11], clear.getDATAS().getDATA());
        Peer.reply(socket, reply3762(clear.getSerialNumber(), "00 00 00 00"));
        // After the clear is answered, the transfer waits for the user to confirm.
        Peer.until(() -> dialogText().equals(activity.getString(R.string.ask_transfer_start_clear_loaded)), 3000);
        tap(DialogAction.POSITIVE);

        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // 2100 bytes make three packets of 1024, 1024 and 52 bytes, since 2100 − 2048 = 52. Only
        // packet 2 gets the last flag, no / 2 = 1.
        for (int no = 0; no < 3; no++) {
            // 03, last flag, 00, total(2), no(4), length(2), content; all low byte first
            GDW3762 packet = sent3762(socket);
            byte[] d = packet.getDATAS().getDATA();
            int length = no < 2 ? 1024 : 52;
            assertEquals(0x15, packet.getAFN());
            assertArrayEquals(Peer.hex(String.format("03 %02X 00 03 00 %02X 00 00 00 %02X %02X", no / 2, no,
                    length & 0xFF, length >> 8)), Arrays.copyOf(d, 11));
            // Each frame's data is the 11-byte header plus exactly the packet's bytes, with no
            // padding on the last packet.
            assertEquals(11 + length, d.length);
            got.write(d, 11, length);
            // The module's reply echoes the packet number as four bytes, low byte first.
            Peer.reply(socket, reply3762(packet.getSerialNumber(), String.format("%02X 00 00 00", no)));
        }
        assertArrayEquals(file, got.toByteArray());
        // The reset frame follows only after the last packet's reply.
        sent(socket, "36 04");                                // module reset
        assertTrue(activity.findViewById(R.id.tv_module_upgrade_start).isEnabled());
    }

    @Test
    public void refusedPacketStopsWithItsNumberAndFreesTheButtons() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("cco1.bin", hplcFile("AA AA AA AA", "D8 C8 B8 A8", "30 33", 1500));
        CCOModuleUpgradeActivity activity = startTransfer(socket, "cco1.bin");
        GDW3762 first = sent3762(socket);
        Peer.reply(socket, reply3762(first.getSerialNumber(), "00 00 00 00"));
        GDW3762 second = sent3762(socket);
        // Data byte 5 is the low byte of the packet number; it comes after 03, the last flag, 00
        // and the two-byte total.
        assertEquals(1, second.getDATAS().getDATA()[5]);
        Peer.reply(socket, reply3762(second.getSerialNumber(), "FF FF FF FF"));   // packet 1 refused
        // The failure dialog names packet 1, the one that was refused.
        Peer.until(() -> dialogText().equals(String.format(activity.getString(R.string.fail_transfer_error_pkt_no), 1)), 3000);
        assertTrue(activity.findViewById(R.id.tv_module_upgrade_choose_file).isEnabled());
        assertTrue(activity.findViewById(R.id.tv_module_upgrade_start).isEnabled());
    }

    @Test
    public void aPacketTheModuleLeavesUnansweredIsResentFourTimesThenTheTransferEnds() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("cco2.bin", hplcFile("AA AA AA AA", "D8 C8 B8 A8", "30 33", 1500));
        CCOModuleUpgradeActivity activity = startTransfer(socket, "cco2.bin");
        byte[] first = sent3762(socket).getDATAS().getDATA();
        resentFourTimes(30_000, first, () -> sent3762(socket).getDATAS().getDATA());
        // 1500 bytes make two packets, so the timeout dialog is built with 1 and 2.
        assertEquals(activity.getString(R.string.end_file_transfer_timeout_with_pkt_no,
                activity.getString(R.string.file_transfer), 1, 2), dialogText());
        assertTrue(activity.findViewById(R.id.tv_module_upgrade_start).isEnabled());
        // Once the transfer ends, no further frame is written.
        nothingSent(socket);
    }

    @Test
    public void anUnansweredExitIsResentFourTimesThenReportedAsFailed() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("cco3.bin", hplcFile("AA AA AA AA", "D8 C8 B8 A8", "30 33", 1500));
        CCOModuleUpgradeActivity activity = startTransfer(socket, "cco3.bin");
        sent3762(socket);                                    // packet 0, left unanswered
        // Pressing back mid-transfer asks whether to exit, and confirming sends 2B 01.
        activity.onBackPressed();
        tap(DialogAction.POSITIVE);                          // exit the upgrade
        byte[] exit = sent(socket, "2B 01").data();
        // The exit frame is resent with a 3000 wait, shorter than the 30_000 used for packets.
        // After the resends, the screen shows its exit-failed text.
        resentFourTimes(3000, exit, () -> sent(socket, "2B 01").data());
        assertEquals("退出失败!", dialogText());
    }

    @Test
    public void aFileOfNoKnownPartIsRefusedAndNothingIsSent() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("cco4.bin", hplcFile("AA AA AA AA", "00 00 00 00", "30 33", 1500));   // CCO head, no part flag
        CCOModuleUpgradeActivity activity = Robolectric.buildActivity(CCOModuleUpgradeActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_choose_file));
        pick("cco4.bin");
        // The refusal dialog ends with the hint to select another file, and pressing start
        // afterwards sends nothing.
        assertTrue(dialogText().endsWith(activity.getString(R.string.select_again_unmatched_hplc_nin1_file)));
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_start));
        nothingSent(socket);
    }

    /**
     * Uses the file name that the first test stores.
     */
    private static CCOModuleUpgradeActivity open(ShadowBluetoothSocket socket) {
        return open(socket, "cco.bin");
    }

    /** Opens the screen, reads the CCO's version (all zero), picks the file and confirms the upgrade. */
    private static CCOModuleUpgradeActivity open(ShadowBluetoothSocket socket, String name) {
        CCOModuleUpgradeActivity activity = Robolectric.buildActivity(CCOModuleUpgradeActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_module_information_get));
        sent(socket, "36 02");
        // 01 00 answers as a CCO module with no version data. The screen waits until the
        // information text is filled before a file is chosen.
        Peer.reply(socket, reply("36 02", Peer.hex("01 00")));   // CCO module, no versions
        Peer.until(() -> ((TextView) activity.findViewById(R.id.tv_module_upgrade_module_information)).length() > 0, 3000);
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_choose_file));
        pick(name);
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_start));
        tap(DialogAction.POSITIVE);
        return activity;
    }

    /** Opens the screen with this file, lets the module take the passthrough and clear its loaded file, and starts the transfer. */
    private static CCOModuleUpgradeActivity startTransfer(ShadowBluetoothSocket socket, String name) {
        CCOModuleUpgradeActivity activity = open(socket, name);
        sent(socket, "36 03");
        Peer.reply(socket, reply("36 03", Peer.hex("01")));
        GDW3762 clear = sent3762(socket);
        Peer.reply(socket, reply3762(clear.getSerialNumber(), "00 00 00 00"));
        Peer.until(() -> dialogText().equals(activity.getString(R.string.ask_transfer_start_clear_loaded)), 3000);
        tap(DialogAction.POSITIVE);
        return activity;
    }

    /** The next 376.2 frame the app wrote, read to the length it declares. */
    private static GDW3762 sent3762(ShadowBluetoothSocket socket) {
        byte[] head = take(socket.getOutputStreamSink(), 3);
        // Bytes 1 and 2 give the whole frame length, low byte first and counting the 3 head bytes.
        // A head of 68 13 00 means 19 bytes, so 16 more are read.
        byte[] whole = Arrays.copyOf(head, head[1] & 0xFF | (head[2] & 0xFF) << 8);
        System.arraycopy(take(socket.getOutputStreamSink(), whole.length - 3), 0, whole, 3, whole.length - 3);
        return new GDW3762(whole);
    }

    /** The module's AFN 15 F1 reply (no address field) echoing this serial. */
    private static byte[] reply3762(int serial, String data) {
        // The user data is control 8A, five zero bytes, the serial as one hex byte, then 15 01 00
        // and the data.
        byte[] user = Peer.hex("8A 00 00 00 00 00" + String.format("%02X", serial) + "15 01 00" + data);
        // Five bytes frame the user data: 68, two length bytes, the checksum and 16.
        byte[] frame = new byte[user.length + 5];
        frame[0] = 0x68;
        // Only the low length byte is written and frame[2] stays 0, so frames must stay under 256
        // bytes. With four data bytes the frame is 19 bytes.
        frame[1] = (byte) frame.length;
        System.arraycopy(user, 0, frame, 3, user.length);
        // The checksum is the sum of the user-data bytes, which wraps at 256 through byte
        // addition.
        for (byte b : user) frame[frame.length - 2] += b;
        frame[frame.length - 1] = 0x16;
        return frame;
    }
}
