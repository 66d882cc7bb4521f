/*
 * Robolectric tests that drive HPLCOPHTUpgradeActivity against a simulated socket from
 * Module.connect(DEVICE). Each test writes an upgrade file with store and chooses it with pick.
 * The app's frames are read back in order by function code with sent, and each step waits for a
 * Peer.reply: first a 0F 01 request, then 0F 02 packets, then a 0F 03 closing frame. The screen
 * accepts a file only when the flag byte after its AA AA AA AA head is 00.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import com.cyreria.operation.Peer;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;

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

@RunWith(RobolectricTestRunner.class)
public class HPLCOPHTUpgradeActivityTest {

    @After
    public void closeLink() {
        // ClientManager.getManager() is shared by all tests, so the link that Module.connect
        // opened is closed here, together with dropTimers, before the next test starts.
        ClientManager.getManager().close();
        dropTimers();
    }

    @Test
    public void appFileIsRequestedSentInPacketsAndClosedWithCountAndCrc() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        // Head AA AA AA AA, flag 0 (application), hw 01 02 / 24 01 15, sw 01 02 03 04 / 24 02 20.
        byte[] file = new byte[32 + 1500];
        // Only the first 21 bytes of the 32-byte head are set. Bytes 21 to 31 stay zero, and the
        // body starts at offset 32.
        System.arraycopy(Peer.hex("AA AA AA AA DC 05 00 00 00 01 02 24 01 15 01 02 03 04 24 02 20"), 0, file, 0, 21);
        for (int i = 32; i < file.length; i++) file[i] = (byte) (i * 5);
        store("app.bin", file);
        HPLCOPHTUpgradeActivity activity = Robolectric.buildActivity(HPLCOPHTUpgradeActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_upgrade_hplc_file_select));
        pick("app.bin");
        // The 0F 01 request is checked against the first 18 bytes of DEVICE; substring(0, 54)
        // keeps them because each hex byte takes three characters. The version bytes come from the
        // file head with each version reversed, so 01 02 03 04 goes out as 04 03 02 01.
        Peer.click(activity.findViewById(R.id.tv_upgrade_hplc_transmit));

        // model(12) id(6) hw version reversed, hw date, sw version reversed, sw date, 00 x4
        assertArrayEquals(Peer.hex(DEVICE.substring(0, 18 * 3) + "02 01 24 01 15 04 03 02 01 24 02 20 00 00 00 00"),
                sent(socket, "0F 01").data());
        Peer.reply(socket, reply("0F 01", new byte[0]));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // The 1500 body bytes need two 1024-byte packets, numbered 0 and 1. Each frame holds total
        // 02 00, the number, 00, the length 00 04, the 1024 bytes and their CRC16, 1032 bytes in
        // all.
        for (int no = 0; no < 2; no++) {
            byte[] d = sent(socket, "0F 02").data();
            assertArrayEquals(Peer.hex(String.format("02 00 %02X 00 00 04", no)), Arrays.copyOf(d, 6));
            byte[] packet = Arrays.copyOfRange(d, 6, 1030);
            assertArrayEquals(crc(packet), Arrays.copyOfRange(d, 1030, 1032));
            got.write(packet);
            // The reply echoes the packet number followed by 00, and only then is the next packet
            // sent.
            Peer.reply(socket, reply("0F 02", new byte[]{(byte) no, 0}));
        }
        // Only the first 1500 reassembled bytes are compared, because the second packet carries
        // 548 bytes beyond the body.
        assertArrayEquals(Arrays.copyOfRange(file, 32, file.length), Arrays.copyOf(got.toByteArray(), 1500));
        // closing frame: packet count, CRC16 of the selected file, 00 x4
        byte[] close = sent(socket, "0F 03").data();
        assertArrayEquals(Peer.hex("02 00"), Arrays.copyOf(close, 2));
        // This CRC covers the whole 1532-byte file, head included, while the per-packet CRCs cover
        // only body bytes.
        assertArrayEquals(crc(file), Arrays.copyOfRange(close, 2, 4));
        assertEquals(8, close.length);
        Peer.reply(socket, reply("0F 03", new byte[0]));
        Peer.until(() -> dialogText().equals(activity.getString(R.string.success_upgrade_disconnect)), 3000);
    }

    @Test
    public void aPacketTheModuleLeavesUnansweredIsResentFourTimesThenTheTransferEnds() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        HPLCOPHTUpgradeActivity activity = select(socket, "app.bin", "00");
        Peer.click(activity.findViewById(R.id.tv_upgrade_hplc_transmit));
        sent(socket, "0F 01");
        Peer.reply(socket, reply("0F 01", new byte[0]));
        byte[] first = sent(socket, "0F 02").toBytes();
        // The first packet is never answered. resentFourTimes gets the 30_000 wait, the first
        // frame's bytes and a reader for each later 0F 02 frame.
        resentFourTimes(30_000, first, () -> sent(socket, "0F 02").toBytes());
        // The timeout dialog is built with 1 and 2 for the first of the two packets.
        assertEquals(activity.getString(R.string.end_file_transfer_timeout_with_pkt_no,
                activity.getString(R.string.timeout_reason, activity.getString(R.string.file_transfer)), 1, 2), dialogText());
        nothingSent(socket);
    }

    @Test
    public void aFileNotFlaggedAsApplicationIsRefusedAndNothingIsSent() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        // Byte 8 of the head is the flag, and 01 here makes the file unacceptable to this screen.
        HPLCOPHTUpgradeActivity activity = select(socket, "sta.bin", "01");   // flag 1: an STA file
        assertEquals(activity.getString(R.string.unmatched_op_terminal_upgrade_file), dialogText());
        Peer.click(activity.findViewById(R.id.tv_upgrade_hplc_transmit));
        // The refused file is not kept, so pressing transmit only asks for a file again.
        assertEquals(activity.getString(R.string.select_upgrade_file), dialogText());
        nothingSent(socket);
    }

    /** Opens the screen and picks a 1500-byte file with head AA AA AA AA and this flag byte. */
    private static HPLCOPHTUpgradeActivity select(ShadowBluetoothSocket socket, String name, String flag) {
        // This head is the same as in the first test except for the flag byte, so a test can vary
        // just that byte.
        byte[] file = new byte[32 + 1500];
        System.arraycopy(Peer.hex("AA AA AA AA DC 05 00 00 " + flag + " 01 02 24 01 15 01 02 03 04 24 02 20"), 0, file, 0, 21);
        store(name, file);
        HPLCOPHTUpgradeActivity activity = Robolectric.buildActivity(HPLCOPHTUpgradeActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_upgrade_hplc_file_select));
        pick(name);
        return activity;
    }
}
