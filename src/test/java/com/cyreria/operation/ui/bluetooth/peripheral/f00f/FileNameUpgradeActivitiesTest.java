/*
 * Robolectric tests of the two upgrade screens that read versions from the file name and send the
 * whole file: the flash upgrade and the HPLC module upgrade. Each test stores a file through
 * UpgradeKit, picks it, taps transmit and then walks the exchange frame by frame with sent() and
 * reply(). The exchange is a start frame with the device's model and ID, then 1024-byte packets,
 * each acknowledged by its number. The module upgrade also ends with a closing frame. Other tests
 * cover resending four times after 30 s waits and refusing badly named files. ClientManager is a
 * shared manager, so closeLink shuts it and drops timers after every test.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.app.Activity;
import android.view.ViewGroup;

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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static com.cyreria.operation.ui.bluetooth.peripheral.UpgradeKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The deprecated upgrade screens, which take the versions from the file's name and send the whole file. */
@RunWith(RobolectricTestRunner.class)
public class FileNameUpgradeActivitiesTest {

    @After
    public void closeLink() {
        ClientManager.getManager().close();
        dropTimers();
    }

    @Test
    public void flashUpgradeTakesVersionAndDateFromTheNameAndSendsTheWholeFile() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        byte[] file = content();
        store("HPLC_STA_V1.2.3.4_20240220.bin", file);
        UpgradeFlashActivity activity = Robolectric.buildActivity(UpgradeFlashActivity.class).setup().get();
        // Child 2 of the baudrate flow layout selects flash 2, which is why the frames below start
        // with 02.
        Peer.click(((ViewGroup) activity.findViewById(R.id.tfl_serial_parameter_baudrate)).getChildAt(2));
        Peer.click(activity.findViewById(R.id.tv_upgrade_flash_file_select));
        pick("HPLC_STA_V1.2.3.4_20240220.bin");
        Peer.click(activity.findViewById(R.id.tv_upgrade_flash_transmit));

        // model(12) id(6) flash 2, version 1.2.3.4 reversed, date 240220 reversed, 00 x4
        assertArrayEquals(Peer.hex(DEVICE.substring(0, 18 * 3) + "02 04 03 02 01 20 02 24 00 00 00 00"),
                sent(socket, "0F 04").data());
        // The reply names flash 02 and state 03, which lets the packet transfer begin.
        Peer.reply(socket, reply("0F 04", Peer.hex("02 03")));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // 1500 bytes in 1024-byte packets gives 2 packets. Packet 1 holds 476 file bytes and 548
        // FF bytes of padding.
        for (int no = 0; no < 2; no++) {
            byte[] d = sent(socket, "0F 05").data();
            // Header: flash 02, total 02 00, packet number in little-endian order, then 00 00 04.
            assertArrayEquals(Peer.hex(String.format("02 02 00 %02X 00 00 04", no)), Arrays.copyOf(d, 7));
            // The 1024 packet bytes sit at d[7..1031). The packet CRC follows at 1031 and the file
            // CRC slot at 1033.
            byte[] packet = Arrays.copyOfRange(d, 7, 1031);
            assertArrayEquals(crc(packet), Arrays.copyOfRange(d, 1031, 1033));
            // Only the last packet carries the CRC of the whole file. Earlier packets carry FF FF.
            assertArrayEquals(no == 1 ? crc(file) : Peer.hex("FF FF"), Arrays.copyOfRange(d, 1033, 1035));
            got.write(packet);
            // The acknowledgement is the packet number followed by 0. The next packet is sent only
            // after it arrives.
            Peer.reply(socket, reply("0F 05", new byte[]{(byte) no, 0}));
        }
        assertPadded(file, got.toByteArray());
        Peer.until(() -> dialogText().equals("文件传输完成!"), 3000);
    }

    @Test
    public void moduleUpgradeTakesVersionsFromTheNameAndClosesWithCountAndCrc() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        byte[] file = content();
        store("HPLC_OM_S1.2.3.4(a)_H1.2.bin", file);
        Activity activity = Robolectric.buildActivity(UpgradeHplcModuleActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_upgrade_hplc_file_select));
        pick("HPLC_OM_S1.2.3.4(a)_H1.2.bin");
        Peer.click(activity.findViewById(R.id.tv_upgrade_hplc_transmit));

        // model(12) id(6) hw 1.2 reversed, today, sw 1.2.3.4 reversed, today, 00 x4
        String today = new SimpleDateFormat("dd MM yy").format(new Date());
        // The module file name has no dates, so the start frame uses today's date, formatted day
        // month year to match the reversed order of the other fields.
        assertArrayEquals(Peer.hex(DEVICE.substring(0, 18 * 3) + "02 01 " + today + " 04 03 02 01 " + today + " 00 00 00 00"),
                sent(socket, "0F 01").data());
        Peer.reply(socket, reply("0F 01", new byte[0]));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        for (int no = 0; no < 2; no++) {
            byte[] d = sent(socket, "0F 02").data();
            // Module packets have no flash byte, so the header is 6 bytes, data is d[6..1030) and
            // the CRC is at 1030. There is no file CRC slot.
            assertArrayEquals(Peer.hex(String.format("02 00 %02X 00 00 04", no)), Arrays.copyOf(d, 6));
            byte[] packet = Arrays.copyOfRange(d, 6, 1030);
            assertArrayEquals(crc(packet), Arrays.copyOfRange(d, 1030, 1032));
            got.write(packet);
            Peer.reply(socket, reply("0F 02", new byte[]{(byte) no, 0}));
        }
        assertPadded(file, got.toByteArray());
        // closing frame: packet count, CRC16 of the whole file, 00 x4
        assertArrayEquals(Peer.hex("02 00 " + hexOf(crc(file)) + " 00 00 00 00"), sent(socket, "0F 03").data());
        Peer.reply(socket, reply("0F 03", new byte[0]));
        // Success is confirmed only after the 0F 03 closing frame is acknowledged.
        Peer.until(() -> dialogText().equals("升级成功, 即将断开连接."), 3000);
    }

    @Test
    public void flashUpgradeResendsAnUnansweredPacketFourTimesThenEndsTheTransfer() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        flash("HPLC_STA_V1.2.3.4_20240220.bin");
        sent(socket, "0F 04");
        Peer.reply(socket, reply("0F 04", Peer.hex("02 03")));
        // This is the first of two packets, so the hint reads 1/2.
        resentFourTimesThenDropped(socket, "0F 05", "FLASH文件传输超时!第1/2包数据传输超时, 停止文件传输");
    }

    @Test
    public void flashUpgradeRefusesANameWithoutVersionAndDate() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        flash("flash.bin");
        // A name with no version or date gives both a dialog and a toast.
        assertEquals("文件名不符合命名规范!", dialogText());
        assertEquals("软件版本不符合命名格式!", ShadowToast.getTextOfLatestToast());
        // Refusal happens before any frame is sent.
        nothingSent(socket);
    }

    @Test
    public void moduleUpgradeResendsAnUnansweredPacketFourTimesThenEndsTheTransfer() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        module("HPLC_OM_S1.2.3.4(a)_H1.2.bin");
        sent(socket, "0F 01");
        Peer.reply(socket, reply("0F 01", new byte[0]));
        resentFourTimesThenDropped(socket, "0F 02", "文件传输超时!第1/2包数据传输超时, 停止文件传输");
    }

    @Test
    public void moduleUpgradeRefusesANameWithoutVersions() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        module("module.bin");
        // For the module screen, a name without versions is treated as if no file were chosen.
        assertEquals("请选择升级文件!", dialogText());
        nothingSent(socket);
    }

    /** Flash 2, this file (1500 bytes) picked, transmit tapped. */
    private static void flash(String name) {
        store(name, content());
        UpgradeFlashActivity activity = Robolectric.buildActivity(UpgradeFlashActivity.class).setup().get();
        Peer.click(((ViewGroup) activity.findViewById(R.id.tfl_serial_parameter_baudrate)).getChildAt(2));
        Peer.click(activity.findViewById(R.id.tv_upgrade_flash_file_select));
        pick(name);
        Peer.click(activity.findViewById(R.id.tv_upgrade_flash_transmit));
    }

    /** This file (1500 bytes) picked on the module upgrade screen, transmit tapped. */
    private static void module(String name) {
        store(name, content());
        Activity activity = Robolectric.buildActivity(UpgradeHplcModuleActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_upgrade_hplc_file_select));
        pick(name);
        Peer.click(activity.findViewById(R.id.tv_upgrade_hplc_transmit));
    }

    /** Packet 0 goes unanswered: the same frame again after each of four 30 s waits, then the hint and silence. */
    private static void resentFourTimesThenDropped(ShadowBluetoothSocket socket, String fn, String hint) {
        // The first 0F 05 or 0F 02 frame is kept so that each resend can be compared against it
        // byte for byte.
        byte[] first = sent(socket, fn).toBytes();
        resentFourTimes(30_000, first, () -> sent(socket, fn).toBytes());
        // After the fourth unanswered resend, the timeout hint appears and no further frame
        // follows.
        assertEquals(hint, dialogText());
        nothingSent(socket);
    }

    private static byte[] content() {
        byte[] file = new byte[1500];
        // Multiplying by 13 varies the bytes, so a shifted or truncated packet changes both the
        // content and the CRC.
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 13);
        return file;
    }

    /**
     * The file must arrive unchanged at the start, and every byte after it must be 0xFF. For 1500
     * bytes in two packets, that is 548 padding bytes.
     */
    private static void assertPadded(byte[] file, byte[] all) {
        assertArrayEquals(file, Arrays.copyOf(all, file.length));
        for (int i = file.length; i < all.length; i++) assertEquals((byte) 0xFF, all[i]);
    }

    /**
     * Formats the two CRC bytes in their stored order, for building the expected closing frame.
     */
    private static String hexOf(byte[] b) {
        return String.format("%02X %02X", b[0], b[1]);
    }
}
