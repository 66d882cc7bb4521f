/*
 * Robolectric tests of a two-screen upgrade flow. UpgradeRequestActivity collects a password in a
 * MaterialDialog and sends it after the device data as a 0F 01 request; once that is answered, it
 * starts ChooseUpgradeFileActivity. The request helper performs this first leg and builds the
 * second screen from the started intent. The picked file then goes out as 1024-byte 0F 02 blocks,
 * each answered before the next, and a 0F 03 start frame ends the transfer.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.bluetooth.utils.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static com.cyreria.operation.ui.bluetooth.peripheral.UpgradeKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeRequestActivityTest {

    @After
    public void closeLink() {
        ClientManager.getManager().close();
        dropTimers();
    }

    @Test
    public void passwordRequestThenTheFileGoesInReversedBlocksAndTheStartCarriesCountCrcAndPassword() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        byte[] file = new byte[1500];
        // A 1500-byte file needs two blocks: the first 1024 bytes, then the remaining 476 bytes
        // padded with 548 bytes of FF up to 1024.
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 11);
        store("upgrade.bin", file);
        ChooseUpgradeFileActivity choose = request(socket);
        Peer.click(choose.findViewById(R.id.tv_choose_upgrade_file_title_btn));
        pick("upgrade.bin");

        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Blocks are numbered from 1 here, so the frame headers read 02 00 01 00 00 04 and 02 00
        // 02 00 00 04.
        for (int no = 1; no <= 2; no++) {
            // total(2), index(2, from 1), length(2), the block byte-reversed (last FF-padded), crc16(block)
            byte[] d = sent(socket, "0F 02").data();
            assertArrayEquals(Peer.hex(String.format("02 00 %02X 00 00 04", no)), Arrays.copyOf(d, 6));
            // Reversing the payload again restores file order. The CRC at bytes 1030 and 1031 is
            // computed over this restored block, not over the bytes as sent.
            byte[] block = ConvertUtil.bytesReverseOrder(Arrays.copyOfRange(d, 6, 1030));
            assertArrayEquals(crc(block), Arrays.copyOfRange(d, 1030, 1032));
            got.write(block);
            Peer.reply(socket, reply("0F 02", new byte[0]));
        }
        byte[] all = got.toByteArray();
        assertArrayEquals(file, Arrays.copyOf(all, file.length));
        // Bytes 1500 to 2047 of the reassembled data must all be FF padding.
        for (int i = file.length; i < all.length; i++) assertEquals((byte) 0xFF, all[i]);
        // total(2), crc16 of the file with its padding, the password
        byte[] start = sent(socket, "0F 03").data();
        assertArrayEquals(Peer.hex("02 00"), Arrays.copyOf(start, 2));
        // Here the CRC covers all 2048 bytes, padding included, so it differs from crc(file)
        // whenever the last block is padded.
        assertArrayEquals(crc(all), Arrays.copyOfRange(start, 2, 4));
        // The password typed as the text 12345678 is sent as the four bytes 12 34 56 78.
        assertArrayEquals(Peer.hex("12 34 56 78"), Arrays.copyOfRange(start, 4, 8));
        Peer.reply(socket, reply("0F 03", new byte[0]));
        // Success shows as a toast on the file screen, not as a dialog.
        Peer.until(() -> choose.getString(R.string.success_upgrade_skip_3).equals(ShadowToast.getTextOfLatestToast()), 3000);
    }

    @Test
    public void aRefusedBlockStopsTheSendingAndASecondFileStartsAfresh() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("two.bin", new byte[1500]);                    // two blocks, the last one padded
        byte[] file = new byte[1024];                        // one full block, no padding
        for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 7);
        store("full.bin", file);
        ChooseUpgradeFileActivity choose = request(socket);
        TextView button = choose.findViewById(R.id.tv_choose_upgrade_file_title_btn);
        Peer.click(button);
        pick("two.bin");
        sent(socket, "0F 02");
        // Control byte 0xA0 marks an abnormal reply, and it must stop the transfer before block 2
        // is sent.
        Peer.reply(socket, frame(0xA0, "0F 02", new byte[0]));  // abnormal reply to block 1
        // Once the refusal is handled, the file button is enabled again and the loading dialog is
        // gone.
        Peer.until(button::isEnabled, 3000);
        assertFalse(loading());
        long end = System.currentTimeMillis() + 1600;        // past the 1.5 s gap before block 2
        Peer.until(() -> System.currentTimeMillis() > end, 3000);
        // Neither block 2 nor a 0F 03 frame follows the refusal.
        nothingSent(socket);

        Peer.click(button);
        pick("full.bin");
        byte[] d = sent(socket, "0F 02").data();
        // A fresh pick starts again at block 1 of 1 with length 1024, so nothing from the refused
        // transfer carries over.
        assertArrayEquals(Peer.hex("01 00 01 00 00 04"), Arrays.copyOf(d, 6));
        Peer.reply(socket, reply("0F 02", new byte[0]));
        // total 1, crc16 of the file alone
        byte[] start = sent(socket, "0F 03").data();
        assertArrayEquals(Peer.hex("01 00"), Arrays.copyOf(start, 2));
        // With no padding, the start CRC equals crc(file).
        assertArrayEquals(crc(file), Arrays.copyOfRange(start, 2, 4));
    }

    @Test
    public void anEmptyFileIsRefusedWithAHint() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("empty.bin", new byte[0]);
        ChooseUpgradeFileActivity choose = request(socket);
        Peer.click(choose.findViewById(R.id.tv_choose_upgrade_file_title_btn));
        pick("empty.bin");
        // An empty file gives the error_file dialog and sends nothing, and the button stays
        // usable.
        Peer.until(() -> dialogText().equals(choose.getString(R.string.error_file)), 3000);
        assertTrue(choose.findViewById(R.id.tv_choose_upgrade_file_title_btn).isEnabled());
        assertFalse(loading());
    }

    @Test
    public void anUnansweredRequestEndsInATimeoutToastAndOpensNothing() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        UpgradeRequestActivity activity = Robolectric.buildActivity(UpgradeRequestActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.upgrade_request_upgrade_password));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("12345678");
        tap(DialogAction.POSITIVE);
        Peer.click(activity.findViewById(R.id.tv_upgrade_request_set));
        sent(socket, "0F 01");
        lapse(10_000);                                       // no reply within 10 s
        Peer.until(() -> activity.getString(R.string.timeout_reason, activity.getString(R.string.upgrade_request))
                .equals(ShadowToast.getTextOfLatestToast()), 3000);
        // A request that timed out must not open the file screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        nothingSent(socket);
    }

    @Test
    public void anUnansweredBlockEndsInATimeoutToastAndNoStartFrame() {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        store("one.bin", new byte[1000]);                    // one block
        ChooseUpgradeFileActivity choose = request(socket);
        TextView button = choose.findViewById(R.id.tv_choose_upgrade_file_title_btn);
        Peer.click(button);
        pick("one.bin");
        sent(socket, "0F 02");
        lapse(10_000);                                       // no reply within 10 s
        Peer.until(() -> (choose.getString(R.string.file_transfer) + choose.getString(R.string.timeout) + "!")
                .equals(ShadowToast.getTextOfLatestToast()), 3000);
        // After the block timeout, no 0F 03 start frame is written.
        nothingSent(socket);
        // the file can be picked again
        assertTrue(button.isEnabled());
        assertFalse(loading());
    }

    /** Whether a loading dialog is still up. */
    private static boolean loading() {
        // getShownDialogs can include dialogs that are already closed, so isShowing() picks out a
        // LoadingDialog that is still up.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    /** Enters the password, sends the upgrade request, accepts it and opens the file screen it starts. */
    private static ChooseUpgradeFileActivity request(ShadowBluetoothSocket socket) {
        UpgradeRequestActivity activity = Robolectric.buildActivity(UpgradeRequestActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.upgrade_request_upgrade_password));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("12345678");
        tap(DialogAction.POSITIVE);
        Peer.click(activity.findViewById(R.id.tv_upgrade_request_set));
        // model(12) id(6) hw version, hw date, sw version, sw date as the device gave them, password
        assertArrayEquals(Peer.hex(DEVICE + " 12 34 56 78"), sent(socket, "0F 01").data());
        Peer.reply(socket, reply("0F 01", new byte[0]));
        // The second screen is built from the intent the first one started, so any extras it
        // carries reach ChooseUpgradeFileActivity.
        Intent intent = Peer.started(activity, ChooseUpgradeFileActivity.class);
        return Robolectric.buildActivity(ChooseUpgradeFileActivity.class, intent).setup().get();
    }
}
