/*
 * The test plays the Bluetooth module through a shadow socket. open builds the Sx menu, taps entry
 * 4 and checks that the mode screen first sends the pass-through request, which it acknowledges
 * with 30 02. Each test then picks a mode, answers the module's 30 01 request, waits for the
 * matching panel to show, taps connect and checks the frame sent through the module. It then
 * replies as the device behind the module, and that reply's address must reach DebugHomeActivity
 * as the courts_id extra. tearDown closes the shared ClientManager link between tests.
 */
package com.cyreria.operation.ui.sx;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.ui.debug.DebugHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.time.Duration;

import static com.cyreria.operation.Peer.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network-measurement mode of the Sx menu over Bluetooth: the test plays the module (id 11 22 33 44
 * 55 66) and, once it passes data through, the CCO or concentrator behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class SxNetworkModeActivityTest {
    /**
     * A module frame that carries command 30 02 and names 11 22 33 44 55 66, the same address open
     * passes to the menu.
     */
    private static final String TO_TRANSPARENT = "97 68 80 00 00 11 22 33 44 55 66 97 00 00 00 40 30 02 ED E9";

    @After
    public void tearDown() {
        ClientManager.getManager().close();
    }

    @Test
    public void ccoModeReadsTheMainNodeAddressAndOpensTheDebugHome() {
        ShadowBluetoothSocket socket = Module.connect();
        SxNetworkModeActivity activity = open(socket);
        Peer.click(activity.findViewById(R.id.tv_serial_mode_cco));
        // port 0 (CCO), 9600 even parity, 8 data bits, 1 stop bit
        Module.answer(socket, "30 01", "20 01 08 00 00", Module.reply(0x80, "30 01", ""));
        View panel = activity.findViewById(R.id.rl_serial_cco_layout);
        Peer.until(() -> panel.getVisibility() == View.VISIBLE, 5000);
        // Once 30 01 is acknowledged in CCO mode, the shared ClientManager uses 376.2, so the
        // connect tap sends a 376.2 frame.
        assertEquals(ProtocolEnum.PROTOCOL_3762, ClientManager.getManager().protocol());

        Peer.click(activity.findViewById(R.id.tv_serial_cco_mode_connect));
        byte[] request = Peer.sent(socket);
        // Only bytes 10 to 12, 03 08 00, are compared. The reply carries the same three bytes at
        // the same offsets.
        assertArrayEquals(hex("03 08 00"), java.util.Arrays.copyOfRange(request, 10, 13));
        // Length 0x15 = 21 is the whole frame. The checksum 4B is the low byte of 8A + 03 + 08 +
        // 00 + 12 + 34 + 56 + 78 + 90 + 12 = 0x24B. The six address bytes are read in order,
        // giving 123456789012.
        Peer.reply(socket, hex("68 15 00 8A 00 00 00 00 00 00 03 08 00 12 34 56 78 90 12 4B 16"));
        assertEquals("123456789012", Peer.started(activity, DebugHomeActivity.class).getStringExtra("courts_id"));
    }

    @Test
    public void directModeReadsTheConcentratorAddressAndOpensTheDebugHome() {
        ShadowBluetoothSocket socket = Module.connect();
        SxNetworkModeActivity activity = open(socket);
        Peer.click(activity.findViewById(R.id.tv_serial_mode_concentrator));
        // These are the same 30 01 settings as CCO mode except the last byte, 02 instead of 00.
        Module.answer(socket, "30 01", "20 01 08 00 02", Module.reply(0x80, "30 01", ""));
        View panel = activity.findViewById(R.id.ll_serial_concentrator_layout);
        Peer.until(() -> panel.getVisibility() == View.VISIBLE, 5000);

        Peer.click(activity.findViewById(R.id.ctv_protocol_select_3761));
        Peer.click(activity.findViewById(R.id.tv_serial_direct_connect));
        // Twelve bytes lie between the second 68 and the checksum; 0x32 = 12 × 4 + 2, and their
        // sum 0x4CE gives checksum CE. In the reply, 16 bytes give 0x42 = 16 × 4 + 2 and their sum
        // 0x326 gives checksum 26.
        assertArrayEquals(hex("68 32 00 32 00 68 4B FF FF FF FF 01 0A 70 00 00 01 0B CE 16"), Peer.sent(socket));
        // AFN 0A F89: terminal address 34 12 78 56, byte pairs swapped.
        Peer.reply(socket, hex("68 42 00 42 00 68 88 34 12 78 56 00 0A 60 00 00 01 0B 34 12 78 56 26 16"));
        assertEquals("12345678", Peer.started(activity, DebugHomeActivity.class).getStringExtra("courts_id"));
    }

    /** Opens the mode screen from the Sx menu (entry 4) and answers its pass-through request. */
    private static SxNetworkModeActivity open(ShadowBluetoothSocket socket) {
        Intent intent = new Intent().putExtra("h_module_address", hex("11 22 33 44 55 66"));
        SxMainActivity menu = Robolectric.buildActivity(SxMainActivity.class, intent).setup().get();
        RecyclerView list = menu.findViewById(R.id.rv_main_sx_content);
        list.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // This is the same scroll-and-idle step as in the menu test, so the fifth row has a view
        // holder to tap.
        Peer.click(list.findViewHolderForAdapterPosition(4).itemView);
        Intent next = Peer.started(menu, SxNetworkModeActivity.class);
        SxNetworkModeActivity activity = Robolectric.buildActivity(SxNetworkModeActivity.class, next).setup().get();
        // The mode screen sends the pass-through request as soon as it starts, before any tap.
        assertArrayEquals(hex(TO_TRANSPARENT), Peer.sent(socket));
        Peer.reply(socket, Module.reply(0x80, "30 02", ""));
        Peer.forgetLastTap();
        return activity;
    }
}
