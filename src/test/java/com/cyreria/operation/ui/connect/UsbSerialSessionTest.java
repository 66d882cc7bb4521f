/*
 * Tests the USB serial connect screen and the session screen it opens, with the test acting as the
 * adapter through ShadowUsbSerialDevice. The connect helper attaches the device, submits the
 * default line settings, checks the line coding and connected state, and builds the session screen
 * from the intent it started. Each test picks a mode, taps its action, checks the bytes the app
 * sent to the device, feeds a reply, and reads the courts_id of the DebugHome intent.
 * ClientManager is shared, so tearDown closes it after every test.
 */
package com.cyreria.operation.ui.connect;

import android.content.Intent;
import android.widget.TextView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.ShadowUsbSerialDevice;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.ui.ModuleConnectActivity;
import com.cyreria.operation.ui.debug.DebugHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * USB serial (ConnectUsbSerialActivity) and the session on it (SelectModeUsbActivity): the test is
 * a CDC-ACM adapter with a CCO / transcriber / concentrator behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbSerialDevice.class)
public class UsbSerialSessionTest {

    @After
    public void tearDown() {
        // The manager is app-wide, so an open link would otherwise carry over into the next test.
        ClientManager.getManager().close();
    }

    @Test
    public void ccoModeReadsTheMainNodeAddressAndOpensDebug() {
        SelectModeUsbActivity session = connect();
        Peer.click(session.findViewById(R.id.tv_serial_mode_cco));
        Peer.click(session.findViewById(R.id.tv_serial_cco_mode_connect));
        // The app's request to the device: a 376.2 frame.
        byte[] request = ShadowUsbSerialDevice.sent();
        // 376.2 AFN 03 F4 (DT 08 00), no data.
        assertArrayEquals(Peer.hex("03 08 00"), java.util.Arrays.copyOfRange(request, 10, 13));
        ShadowUsbSerialDevice.reply(Peer.hex("68 15 00 83 00 00 00 00 00 05 03 08 00 11 22 33 44 55 66 F8 16"));
        // The main node address becomes the courts id in the byte order the reply carries it.
        assertEquals("112233445566", debugHomeCourtsId(session));
    }

    @Test
    public void transcriberSearchesTheNetworkThenConnects() {
        SelectModeUsbActivity session = connect();
        Peer.click(session.findViewById(R.id.tv_serial_mode_transcriber));
        Peer.click(session.findViewById(R.id.tv_concentrator_get));
        // The search request is checked by its AFN and DT only, at the same offsets as above.
        assertArrayEquals(Peer.hex("F0 20 03"), java.util.Arrays.copyOfRange(ShadowUsbSerialDevice.sent(), 10, 13));
        // AFN F0 F27: one network, id 66 55 44 33 22 11 (low byte first).
        ShadowUsbSerialDevice.reply(Peer.hex("68 16 00 83 00 00 00 00 00 05 F0 04 03 01 11 22 33 44 55 66 E5 16"));
        TextView networkId = session.findViewById(R.id.tv_serial_mode_network_id);
        // The network id is filled in asynchronously; the test waits up to 5000 ms for it,
        // reversed to "665544332211" because the reply sends its low byte first.
        Peer.until(() -> "665544332211".equals(networkId.getText().toString()), 5000);

        Peer.click(session.findViewById(R.id.tv_concentrator_set));
        // AFN F0 F32 with the frequency field's default 1.
        assertArrayEquals(Peer.hex("F0 80 03 01"), java.util.Arrays.copyOfRange(ShadowUsbSerialDevice.sent(), 10, 14));
        ShadowUsbSerialDevice.reply(Peer.hex("68 15 00 83 00 00 00 00 00 05 00 01 00 FF FF FF FF 00 00 85 16"));
        // The courts id is the network id read in the search step above.
        assertEquals("665544332211", debugHomeCourtsId(session));
    }

    @Test
    public void directModeReadsTheTerminalAddress() {
        SelectModeUsbActivity session = connect();
        Peer.click(session.findViewById(R.id.tv_serial_mode_concentrator));
        Peer.click(session.findViewById(R.id.ctv_protocol_select_3761));
        Peer.click(session.findViewById(R.id.tv_serial_direct_connect));
        // Direct mode sends the same 3761 address request, byte for byte, as the wireless-485
        // test.
        assertArrayEquals(Peer.hex("68 32 00 32 00 68 4B FF FF FF FF 01 0A 70 00 00 01 0B CE 16"),
                ShadowUsbSerialDevice.sent());
        ShadowUsbSerialDevice.reply(Peer.hex("68 42 00 42 00 68 88 34 12 78 56 00 0A 60 00 00 01 0B 34 12 78 56 26 16"));
        // The id is built the same way: area code "1234" followed by terminal "5678".
        assertEquals("12345678", debugHomeCourtsId(session));
    }

    @Test
    public void aSendAfterTheLinkClosedAsksToConnectAndOpensTheConnectScreen() {
        SelectModeUsbActivity session = connect();
        // The link is closed before any request, so the tap below has no connection to send on.
        ClientManager.getManager().close();
        Peer.click(session.findViewById(R.id.tv_serial_mode_cco));
        Peer.click(session.findViewById(R.id.tv_serial_cco_mode_connect));
        // The hint toast is shown at once, so no wait is needed before the assertion.
        assertEquals(session.getString(R.string.first_hint_connect_device), ShadowToast.getTextOfLatestToast());
        // Fails unless the module connect screen was started.
        Peer.started(session, ModuleConnectActivity.class);
    }

    /**
     * Submits the connect screen with the parameters it shows (9600, 8 data bits, even parity,
     * 1 stop bit) and opens the session screen it starts.
     */
    private static SelectModeUsbActivity connect() {
        // Attaching the shadow device makes an adapter available when the connect screen opens.
        ShadowUsbSerialDevice.attach();
        ConnectUsbSerialActivity activity = Robolectric.buildActivity(ConnectUsbSerialActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_serial_connect_submit));
        // The session screen's intent is taken from the connect screen, so it gets whatever extras
        // that screen put there.
        Intent next = Peer.started(activity, SelectModeUsbActivity.class);
        // CDC line coding: 0x2580 little-endian is 9600 baud, then 1 stop bit (00), even parity
        // (02) and 8 data bits (08).
        assertArrayEquals(Peer.hex("80 25 00 00 00 02 08"), ShadowUsbSerialDevice.lineCoding);
        assertEquals(activity.getString(R.string.connect_state_connected),
                ((TextView) activity.findViewById(R.id.tv_serial_connect_state)).getText().toString());
        // The session screen is built from the started intent so that it opens just as the connect
        // screen launched it.
        return Robolectric.buildActivity(SelectModeUsbActivity.class, next).setup().get();
    }

    private static String debugHomeCourtsId(SelectModeUsbActivity activity) {
        // Waits for the DebugHome intent and returns its courts_id extra.
        return Peer.started(activity, DebugHomeActivity.class).getStringExtra("courts_id");
    }

}
