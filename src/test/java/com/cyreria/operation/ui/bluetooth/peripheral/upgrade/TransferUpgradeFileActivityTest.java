/*
 * Tests the screen that sends an HPLC upgrade file to the peripheral in 1024-byte packets inside
 * 0F 08 frames, with the test playing the peripheral on a shadow socket. Each packet carries the
 * total count, its own number, its length, the data and a CRC, and the peripheral answers with
 * that number. A format-error reply brings a resend of the same packet, an error reply stops the
 * transfer with the packet's number, and silence leads to resends and then a timeout. Files with
 * an unknown head or part flag are refused when chosen, so start only shows a toast and nothing
 * reaches the socket.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade;

import android.widget.TextView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static com.cyreria.operation.ui.bluetooth.peripheral.UpgradeKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransferUpgradeFileActivityTest {

    @After
    public void closeLink() {
        ClientManager.getManager().close();
        dropTimers();
    }

    @Test
    public void ccoFileGoesIntoThePeripheralPacketByPacket() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        // CCO head, CPU0 flag D8 C8 B8 A8, 1020N chip.
        byte[] file = hplcFile("AA AA AA AA", "D8 C8 B8 A8", "30 33", 2100);
        store("cco.bin", file);
        TransferUpgradeFileActivity activity = chosen("cco.bin");
        assertTrue(((TextView) activity.findViewById(R.id.tv_transfer_upgrade_file_information)).getText().toString()
                .contains(activity.getString(R.string.chip_1020n)));
        Peer.click(activity.findViewById(R.id.tv_transfer_upgrade_file_start));

        ByteArrayOutputStream got = new ByteArrayOutputStream();
        for (int no = 0; no < 3; no++) {
            // total(2) no(2) length(2) data(1024, last FF-padded) crc16(data), all low byte first
            byte[] d = sent(socket, "0F 08").data();
            // For packet 1 the head is 03 00 01 00 00 04: total 3, number 1, length 0x0400, each
            // low byte first.
            assertArrayEquals(Peer.hex(String.format("03 00 %02X 00 00 04", no)), Arrays.copyOf(d, 6));
            byte[] packet = Arrays.copyOfRange(d, 6, 1030);
            // crc must match the two bytes that follow the 1024 data bytes.
            assertArrayEquals(crc(packet), Arrays.copyOfRange(d, 1030, 1032));
            got.write(packet);
            // The reply echoes the packet number low byte first; the next packet is read only
            // after it.
            Peer.reply(socket, reply("0F 08", new byte[]{(byte) no, 0}));
        }
        // The done dialog may carry more text after the done string, hence startsWith.
        Peer.until(() -> dialogText().startsWith(activity.getString(R.string.done_transfer_file)), 3000);
        byte[] all = got.toByteArray();
        assertArrayEquals(file, Arrays.copyOf(all, file.length));
        // The padding here is 0xFF, not the 0x1A used by XModem.
        for (int i = file.length; i < all.length; i++) assertEquals((byte) 0xFF, all[i]);
    }

    @Test
    public void badFormatReplyResendsTheSamePacketAndAnErrorStopsWithItsNumber() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("sta1.bin", hplcFile("55 55 55 55", "DB CB BB AB", "30 33", 1500));
        TransferUpgradeFileActivity activity = chosen("sta1.bin");
        Peer.click(activity.findViewById(R.id.tv_transfer_upgrade_file_start));
        byte[] first = sent(socket, "0F 08").data();
        Peer.reply(socket, frame(0xA0, "0F 08", Peer.hex("FC")));           // data format wrong: resend
        // The resend must be byte for byte the same, so its packet number is still 0.
        assertArrayEquals(first, sent(socket, "0F 08").data());
        Peer.reply(socket, frame(0xA0, "0F 08", Peer.hex("F3 00 00")));     // refused at packet 0
        // The error text is the resource string with the packet number, 0 here, appended.
        Peer.until(() -> dialogText().contains(activity.getString(R.string.error_packet_no) + 0), 3000);
        // Start is enabled again so the user can retry.
        assertTrue(activity.findViewById(R.id.tv_transfer_upgrade_file_start).isEnabled());
    }

    @Test
    public void aPacketTheModuleLeavesUnansweredIsResentFourTimesThenTheTransferEnds() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("sta2.bin", hplcFile("55 55 55 55", "DB CB BB AB", "30 33", 1500));
        TransferUpgradeFileActivity activity = chosen("sta2.bin");
        Peer.click(activity.findViewById(R.id.tv_transfer_upgrade_file_start));
        // Whole frames are compared, so the header and CRC of each resend must repeat too.
        byte[] first = sent(socket, "0F 08").toBytes();
        resentFourTimes(30_000, first, () -> sent(socket, "0F 08").toBytes());
        // 1500 bytes make two packets, the 2 passed to the timeout message.
        assertEquals(activity.getString(R.string.end_file_transfer_timeout_with_pkt_no,
                activity.getString(R.string.file_transfer), 1, 2), dialogText());
        assertTrue(activity.findViewById(R.id.tv_transfer_upgrade_file_start).isEnabled());
        // After the last resend no further frame goes out.
        nothingSent(socket);
    }

    @Test
    public void aFileOfNoKnownPartIsRefusedAndNothingIsSent() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("sta3.bin", hplcFile("55 55 55 55", "00 00 00 00", "30 33", 1500));   // STA head, no part flag
        TransferUpgradeFileActivity activity = chosen("sta3.bin");
        // The refusal comes at selection; its dialog ends with the unmatched-file prompt.
        assertTrue(dialogText().endsWith(activity.getString(R.string.select_again_unmatched_hplc_nin1_file)));
        Peer.click(activity.findViewById(R.id.tv_transfer_upgrade_file_start));
        // No file counts as chosen, so start only shows a toast.
        assertEquals(activity.getString(R.string.select_upgrade_file), ShadowToast.getTextOfLatestToast());
        nothingSent(socket);
    }

    @Test
    public void aFileRefusedAfterAGoodOneWasChosenIsNotSent() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("sta4.bin", hplcFile("55 55 55 55", "DB CB BB AB", "30 33", 1500));   // STA, CPU0 flag
        store("bad.bin", hplcFile("12 34 56 78", "DB CB BB AB", "30 33", 1500));    // neither STA nor CCO head
        TransferUpgradeFileActivity activity = chosen("sta4.bin");
        Peer.click(activity.findViewById(R.id.tv_transfer_upgrade_file_select));
        pick("bad.bin");                                                             // refused by its head
        Peer.click(activity.findViewById(R.id.tv_transfer_upgrade_file_start));
        // The refused choice replaces the earlier good one, so start finds no file.
        assertEquals(activity.getString(R.string.select_upgrade_file), ShadowToast.getTextOfLatestToast());
        nothingSent(socket);
    }

    /** Opens the screen and chooses this stored file. */
    private static TransferUpgradeFileActivity chosen(String name) {
        TransferUpgradeFileActivity activity = Robolectric.buildActivity(TransferUpgradeFileActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_transfer_upgrade_file_select));
        pick(name);
        return activity;
    }
}
