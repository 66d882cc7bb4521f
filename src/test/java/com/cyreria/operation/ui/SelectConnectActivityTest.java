/*
 * Drives the connection hub screen under Robolectric. One test taps four entries in turn and
 * checks which screen each launches, ending with the disconnect entry closing the hub. The other
 * checks that the debug entry opens the debug home only once the shared ClientManager reports a
 * live link. Both use Peer for clicks and for reading the launched intent. The second test closes
 * the manager before and after itself because that connection state is shared across tests.
 */
package com.cyreria.operation.ui;

import android.os.Looper;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.wireless485.Wireless485Client;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.connect.ConnectBluetoothActivity;
import com.cyreria.operation.ui.connect.ConnectMonitorActivity;
import com.cyreria.operation.ui.connect.ConnectUsbSerialActivity;
import com.cyreria.operation.ui.debug.DebugHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connection hub opens its connect screens, debug only over a live link, and leaves on disconnect. */
@RunWith(RobolectricTestRunner.class)
public class SelectConnectActivityTest {

    @Test
    public void entriesOpenTheirScreens() {
        // setup() runs the activity through create, start and resume, so its views can be clicked.
        SelectConnectActivity hub = Robolectric.buildActivity(SelectConnectActivity.class).setup().get();
        Peer.click(hub.findViewById(R.id.tv_select_connect_usb_serial));
        // Each launch is checked right after its click, before the next entry is tapped.
        Peer.started(hub, ConnectUsbSerialActivity.class);
        Peer.click(hub.findViewById(R.id.tv_select_connect_discern_module));
        Peer.started(hub, ConnectBluetoothActivity.class);
        Peer.click(hub.findViewById(R.id.tv_select_connect_bluetooth_debug));
        Peer.started(hub, ConnectMonitorActivity.class);
        // The disconnect entry launches nothing; the hub finishing is the result checked.
        Peer.click(hub.findViewById(R.id.tv_select_connect_disconnect));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void debugOpensWithTheCourtsIdOnlyOverALiveLink() {
        // Closing first clears any link left by another test, so the first tap meets no connection
        // and must only raise the toast.
        ClientManager.getManager().close();
        SelectConnectActivity hub = Robolectric.buildActivity(SelectConnectActivity.class).setup().get();
        Peer.click(hub.findViewById(R.id.tv_select_connect_debug));
        assertEquals(hub.getString(R.string.first_hint_connect_device), ShadowToast.getTextOfLatestToast());

        // connectSuccess marks the manager connected over wireless 485 with protocol 3761, which
        // gives the debug entry the live link it requires.
        ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_485_WIRELESS,
                Wireless485Client.getInstance(), ProtocolEnum.PROTOCOL_3761, true);
        // The courts id is set before the tap because the launched intent must carry it as the
        // courts_id extra.
        SPLApplication.spl().setCourtsId("12345678");
        // The second tap comes later than ButtonUtils' double-tap window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Peer.click(hub.findViewById(R.id.tv_select_connect_debug));
        // Reading the extra from the launched intent shows the id was passed on, and the hub stays
        // open, unlike after disconnect.
        assertEquals("12345678", Peer.started(hub, DebugHomeActivity.class).getStringExtra("courts_id"));
        assertFalse(hub.isFinishing());
        // The manager comes from a static getter, so without this the connection would outlive the
        // test.
        ClientManager.getManager().close();
    }

}
