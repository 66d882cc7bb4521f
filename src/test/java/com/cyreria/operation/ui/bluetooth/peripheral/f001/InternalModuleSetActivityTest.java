/*
 * Robolectric tests of the internal-module screen that reads and sets the CCO frequency band.
 * open() plays the module's side of two 30 01/30 02 exchanges, then waits until ClientManager's
 * protocol has become PROTOCOL_3762. After that, frames are read raw with Peer.sent and answered
 * with 376.2 frames that reply() builds, echoing the sequence byte at index 9. One test reads band
 * 2 and then sets band 1. The other checks that a deny reply shows its reason.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f001;

import android.app.Activity;
import android.widget.TextView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InternalModuleSetActivityTest {

    @Test
    public void entersTransparentModeThenReadsAndSetsTheCcoBand() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = open(socket);
        Peer.click(activity.findViewById(R.id.btn_hplc_frequency_get));
        byte[] get = Peer.sent(socket);
        // Bytes 10 to 12 of the outgoing frame are the AFN and DT, 03 80 01, for the band read.
        assertEquals("03 80 01", Module.hexOf(get, 10, 13));
        // get[9] is the sequence byte of the request. The reply echoes it and adds data 02 after
        // the AFN and DT.
        Peer.reply(socket, reply(get[9], "03 80 01 02"));
        TextView band = activity.findViewById(R.id.tv_hplc_frequency_current);
        Peer.until(() -> band.getText().length() > 0, 3000);
        // Data 02 must show as the band2 label.
        assertEquals(activity.getString(R.string.tv_hplc_frequency_band2), band.getText().toString());

        Peer.click(activity.findViewById(R.id.cb_hplc_frequency_band1));
        Peer.click(activity.findViewById(R.id.btn_hplc_frequency_enter));
        byte[] set = Peer.sent(socket);
        // With band1 ticked, the set frame carries AFN 05, DT 80 01 and data 01.
        assertEquals("05 80 01 01", Module.hexOf(set, 10, 14));
        // AFN 00 with DT 01 00 is answered here as a success, which must show
        // success_set_frequency.
        Peer.reply(socket, reply(set[9], "00 01 00 FF FF FF FF 00 00"));
        assertEquals(activity.getString(R.string.success_set_frequency), Module.dialogText());
    }

    @Test
    public void deniedSetShowsTheDenyReason() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = open(socket);
        Peer.click(activity.findViewById(R.id.btn_hplc_frequency_enter));
        byte[] set = Peer.sent(socket);
        // With no band ticked, the set frame carries data 00.
        assertEquals("05 80 01 00", Module.hexOf(set, 10, 14));
        // AFN 00 with DT 02 00 and reason 01 must show deny_invalid_data_unit.
        Peer.reply(socket, reply(set[9], "00 02 00 01"));
        assertEquals(activity.getString(R.string.deny_invalid_data_unit), Module.dialogText());
    }

    /** Opens the screen and plays the module through the configure and transparent-mode handshake. */
    private static Activity open(ShadowBluetoothSocket socket) {
        Activity activity = Robolectric.buildActivity(InternalModuleSetActivity.class).setup().get();
        // The first exchange, 30 01, must carry data 20 01 08 00 09. Both exchanges get an 0x80
        // success reply.
        Module.answer(socket, "30 01", "20 01 08 00 09", Module.reply(0x80, "30 01", ""));
        Module.answer(socket, "30 02", "", Module.reply(0x80, "30 02", ""));
        // Frames sent before this point are in the peripheral format, so the test waits for the
        // switch to 376.2.
        Peer.until(() -> ClientManager.getManager().protocol() == ProtocolEnum.PROTOCOL_3762, 3000);
        return activity;
    }

    /** The internal CCO's 376.2 reply (no address field): seq echoed, then AFN, DT and data. */
    private static byte[] reply(byte seq, String afnDtData) {
        // The user part is control byte 8A, five 00 bytes, the sequence byte and then the AFN, DT
        // and data. The sequence therefore sits at user index 6, which is frame index 9.
        byte[] user = Peer.hex("8A 00 00 00 00 00" + String.format("%02X", seq) + afnDtData);
        // The five extra bytes are 68, two length bytes, the checksum and 16. For "03 80 01 02",
        // the user part is 11 bytes and the frame is 16.
        byte[] frame = new byte[user.length + 5];
        frame[0] = 0x68;
        // Only the low length byte is set. frame[2] stays 0, which is right only for frames
        // shorter than 256 bytes.
        frame[1] = (byte) frame.length;
        System.arraycopy(user, 0, frame, 3, user.length);
        for (byte b : user) {
            // Adding into a byte wraps modulo 256, so the checksum is the low byte of the sum of
            // the user bytes.
            frame[frame.length - 2] += b;
        }
        frame[frame.length - 1] = 0x16;
        return frame;
    }
}
