package com.cyreria.operation.ui.bluetooth.peripheral.upgrade;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import static com.cyreria.operation.ui.bluetooth.peripheral.UpgradeKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class STAModuleUpgradeActivityTest {

    @After
    public void closeLink() {
        ClientManager.getManager().close();
    }

    @Test
    public void staFileGoesOverXModem1KAndTheModuleIsReset() throws Exception {
        ShadowBluetoothSocket socket = Module.connect(DEVICE);
        // STA head, CPU0 flag DB CB BB AB, chip 1020N (30 33): the rate is fixed at 115200.
        byte[] file = hplcFile("55 55 55 55", "DB CB BB AB", "30 33", 1500);
        store("sta.bin", file);
        STAModuleUpgradeActivity activity = Robolectric.buildActivity(STAModuleUpgradeActivity.class).setup().get();

        Peer.click(activity.findViewById(R.id.tv_module_upgrade_module_information_get));
        sent(socket, "36 02");
        Peer.reply(socket, reply("36 02", Peer.hex("02 00")));   // STA module, no versions
        Peer.until(() -> ((TextView) activity.findViewById(R.id.tv_module_upgrade_module_information)).length() > 0, 3000);

        Peer.click(activity.findViewById(R.id.tv_module_upgrade_choose_file));
        pick("sta.bin");
        Peer.click(activity.findViewById(R.id.tv_module_upgrade_start));
        tap(DialogAction.POSITIVE);
        // 01, baud 1152 (= 115200 / 100), upgrade type 1 (CPU0), size 1500 = 00 05 DC.
        GDWPeripheral open = sent(socket, "36 03");
        assertArrayEquals(Peer.hex("01 80 04 01 DC 05 00"), open.data());
        Peer.reply(socket, reply("36 03", Peer.hex("01")));
        // The app hands the raw stream to XModem and slows its frame reader to one look in 5 s.
        TextView state = activity.findViewById(R.id.tv_module_upgrade_state);
        Peer.until(() -> state.getText().toString().contains(activity.getString(R.string.waiting_module_rcv_file_confirm)), 3000);
        Thread.sleep(400);

        InputStream app = socket.getOutputStreamSink();
        Peer.reply(socket, new byte[]{'C'});
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        for (int block = 1; ; block++) {
            byte first = take(app, 1)[0];
            if (first == 4) break;                           // EOT
            assertEquals(2, first);                          // STX: 1024-byte block
            byte[] rest = take(app, 1028);
            assertEquals(block, rest[0]);
            assertEquals(~block & 0xFF, rest[1] & 0xFF);
            byte[] data = Arrays.copyOfRange(rest, 2, 1026);
            assertEquals(crcXModem(data), (rest[1026] & 0xFF) << 8 | rest[1027] & 0xFF);
            got.write(data);
            Peer.reply(socket, new byte[]{6});               // ACK
        }
        Peer.reply(socket, new byte[]{6});
        byte[] all = got.toByteArray();
        assertEquals(2048, all.length);
        assertArrayEquals(file, Arrays.copyOf(all, file.length));
        for (int i = file.length; i < all.length; i++) assertEquals(0x1A, all[i]);

        sent(socket, "36 04");                                // module reset
        assertTrue(state.getText().toString()
                .contains(activity.getString(R.string.wait_module_restart_with_transfer_done)));
    }

    /** CRC-16/XMODEM as the receiver checks it. */
    private static int crcXModem(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
}
