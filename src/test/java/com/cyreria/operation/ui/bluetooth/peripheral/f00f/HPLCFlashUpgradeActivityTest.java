/*
 * Robolectric tests of the flash upgrade screen that reads its versions from a 32-byte head inside
 * the file. flashFile stores a file with a head and 1500 payload bytes, and open picks a flash
 * number and the file. After transmit, the tests check the 0F 04 start frame, the 1024-byte 0F 05
 * packets and their CRCs, and resuming an unfinished task from the packet the device reports. They
 * also check refusing a file whose flag does not suit the chosen flash, and four resends before
 * the transfer ends. closeLink resets the shared ClientManager and timers after each test.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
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
public class HPLCFlashUpgradeActivityTest {

    @After
    public void closeLink() {
        ClientManager.getManager().close();
        dropTimers();
    }

    @Test
    public void ccoFileGoesIntoFlash1PacketByPacketTheLastCarryingTheFileCrc() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        byte[] file = flashFile(2);                         // flag 2: CCO, flash 1
        HPLCFlashUpgradeActivity activity = open(1);
        Peer.click(activity.findViewById(R.id.tv_upgrade_flash_transmit));

        // model(12) id(6) flash, sw version reversed, sw date reversed, 00 x4
        assertArrayEquals(Peer.hex(DEVICE.substring(0, 18 * 3) + "01 04 03 02 01 20 02 24 00 00 00 00"),
                sent(socket, "0F 04").data());
        Peer.reply(socket, reply("0F 04", Peer.hex("01 03")));   // needs upgrade
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        for (int no = 0; no < 2; no++) {
            // flash, total(2), no(2), length(2), data(1024, last FF-padded), crc16(packet), crc16(file) on the last else FF FF
            byte[] d = sent(socket, "0F 05").data();
            assertArrayEquals(Peer.hex(String.format("01 02 00 %02X 00 00 04", no)), Arrays.copyOf(d, 7));
            byte[] packet = Arrays.copyOfRange(d, 7, 1031);
            assertArrayEquals(crc(packet), Arrays.copyOfRange(d, 1031, 1033));
            // The file CRC covers only the payload after the 32-byte head, not the head itself.
            assertArrayEquals(no == 1 ? crc(Arrays.copyOfRange(file, 32, file.length)) : Peer.hex("FF FF"),
                    Arrays.copyOfRange(d, 1033, 1035));
            got.write(packet);
            Peer.reply(socket, reply("0F 05", new byte[]{(byte) no, 0}));
        }
        byte[] all = got.toByteArray();
        // Only the payload is sent. The head is stripped, and the last packet is padded to 2048
        // bytes in total.
        assertArrayEquals(Arrays.copyOfRange(file, 32, file.length), Arrays.copyOf(all, 1500));
        for (int i = 1500; i < all.length; i++) assertEquals((byte) 0xFF, all[i]);
        // The dialog text is done_transfer_file with "!" added.
        Peer.until(() -> dialogText().equals(activity.getString(R.string.done_transfer_file) + "!"), 3000);
    }

    @Test
    public void anUnfinishedTaskContinuesFromThePacketTheDeviceHas() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        flashFile(2);
        HPLCFlashUpgradeActivity activity = open(1);
        Peer.click(activity.findViewById(R.id.tv_upgrade_flash_transmit));
        sent(socket, "0F 04");
        // flash 1, state 4 (unfinished task), sw version, date, total 2, transferred 1, packet length 1024
        Peer.reply(socket, reply("0F 04", Peer.hex("01 04 04 03 02 01 20 02 24 02 00 01 00 00 04")));
        // State 4 makes the screen ask whether to continue instead of starting over.
        Peer.until(() -> dialogText().equals(activity.getString(R.string.ask_transfer_continue)), 3000);
        // Confirming continues the transfer.
        tap(DialogAction.POSITIVE);
        // Because the device reported one packet already transferred, the first packet sent is
        // number 01, not 00.
        assertArrayEquals(Peer.hex("01 02 00 01 00 00 04"), Arrays.copyOf(sent(socket, "0F 05").data(), 7));
    }

    @Test
    public void aFileNotMeantForTheFlashIsRefused() {
        Module.connect(DEVICE);
        flashFile(2);
        HPLCFlashUpgradeActivity activity = open(0);        // flash 0 wants an STA file
        Peer.click(activity.findViewById(R.id.tv_upgrade_flash_transmit));
        // The check fails on the flag before anything is sent.
        assertEquals(activity.getString(R.string.unmatched_flash0_upgrade_file), dialogText());
    }

    @Test
    public void aPacketTheModuleLeavesUnansweredIsResentFourTimesThenTheTransferEnds() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        flashFile(2);
        HPLCFlashUpgradeActivity activity = open(1);
        Peer.click(activity.findViewById(R.id.tv_upgrade_flash_transmit));
        sent(socket, "0F 04");
        Peer.reply(socket, reply("0F 04", Peer.hex("01 03")));
        byte[] first = sent(socket, "0F 05").toBytes();
        // After each of four 30 s waits, the same 0F 05 frame must go out again.
        resentFourTimes(30_000, first, () -> sent(socket, "0F 05").toBytes());
        // The hint names the flash transfer and reports packet 1 of 2.
        assertEquals(activity.getString(R.string.end_file_transfer_timeout_with_pkt_no,
                activity.getString(R.string.file_transfer_flash), 1, 2), dialogText());
        nothingSent(socket);
    }

    /** Head AA AA AA AA, this flag, hw 01 02 / 24 01 15, sw 01 02 03 04 / 24 02 20, 1500 bytes of payload. */
    private static byte[] flashFile(int flag) {
        // The head is 32 bytes, and only the first 21 are written, so bytes 21 to 31 stay 0.
        byte[] file = new byte[32 + 1500];
        // The flag sits at byte 8. DC 05 00 00 read as little-endian is 1500, the payload length.
        // The version 01 02 03 04 and the date 24 02 20 come out reversed in the start frame as 04
        // 03 02 01 20 02 24.
        System.arraycopy(Peer.hex(String.format("AA AA AA AA DC 05 00 00 %02X 01 02 24 01 15 01 02 03 04 24 02 20", flag)), 0, file, 0, 21);
        // The payload starts at byte 32 and uses i*3 so that its CRC depends on every byte.
        for (int i = 32; i < file.length; i++) file[i] = (byte) (i * 3);
        store("flash.bin", file);
        return file;
    }

    /** Opens the screen, taps this flash number and picks the file. */
    private static HPLCFlashUpgradeActivity open(int flash) {
        HPLCFlashUpgradeActivity activity = Robolectric.buildActivity(HPLCFlashUpgradeActivity.class).setup().get();
        // Child number flash of the baudrate flow layout selects that flash. In these tests, 1
        // takes the CCO file and 0 refuses it.
        Peer.click(((ViewGroup) activity.findViewById(R.id.tfl_serial_parameter_baudrate)).getChildAt(flash));
        Peer.click(activity.findViewById(R.id.tv_upgrade_flash_file_select));
        pick("flash.bin");
        return activity;
    }
}
