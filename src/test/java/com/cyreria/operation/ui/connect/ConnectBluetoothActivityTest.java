/*
 * Tests connecting the fault-discern module over Bluetooth, with the test acting as the module on
 * a shadow socket. searchAndPick resets the shared client and app state, goes from the connection
 * hub to the search screen, feeds a discovery broadcast, and taps the single listed device. Tests
 * then read what the app wrote to the socket, reply with frames borrowed from other tests, and
 * check the screens started, the cached module id and the link state. started() drains started
 * intents until one targets the wanted class.
 */
package com.cyreria.operation.ui.connect;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.ui.SelectConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import static com.cyreria.operation.ui.ModuleConnectActivityTest.ADDRESS_REQUEST;
import static com.cyreria.operation.ui.ModuleConnectActivityTest.ERROR_REPLY;
import static com.cyreria.operation.ui.ModuleConnectActivityTest.INFORMATION_REPLY;
import static com.cyreria.operation.ui.ModuleConnectActivityTest.layout;
import static com.cyreria.operation.ui.ModuleConnectActivityTest.rowTexts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fault-discern module found over Bluetooth from the connection hub; the test plays the module. */
@RunWith(RobolectricTestRunner.class)
public class ConnectBluetoothActivityTest {

    /** Hub, search, tap the paired module: its id from the information reply opens the mode choice. */
    @Test
    public void pairedModuleIsConnectedAndItsIdOpensTheModeChoice() {
        // The tap in searchAndPick starts the connection, so the socket below belongs to that
        // link.
        ConnectBluetoothActivity activity = searchAndPick();
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        // The first bytes the app writes on the new link are the address request.
        assertArrayEquals(Peer.hex(ADDRESS_REQUEST), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(INFORMATION_REPLY));
        Intent config = started(activity, FaultDiscernConfigActivity.class);
        // The module id from the information reply reaches the config screen's extra, the
        // preferences cache and the application's peripheral device alike.
        assertArrayEquals(Peer.hex(BluetoothPassThroughTest.MODULE), config.getByteArrayExtra("h_module_address"));
        assertArrayEquals(Peer.hex(BluetoothPassThroughTest.MODULE), PreferencesCache.lastFaultDiscern());
        assertArrayEquals(Peer.hex(BluetoothPassThroughTest.MODULE), SPLApplication.spl().peripheralDevice().idBytes());
        // The connection is kept after the reply and is registered with ClientManager as
        // Bluetooth.
        assertTrue(ClientManager.getManager().isConnectBluetooth());
        assertTrue(activity.isFinishing());
    }

    /** The module's exit-transparent report asks again; an error reply is shown, then the link closes. */
    @Test
    public void exitReportAsksAgainAndAnErrorClosesTheLink() {
        // Same start as the test above, but here the address request is discarded.
        ConnectBluetoothActivity activity = searchAndPick();
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        // The initial address request is consumed, so the next read returns only what the app
        // sends after the exit report.
        Peer.sent(socket);
        Peer.reply(socket, Peer.hex(BluetoothPassThroughTest.EXIT_DONE));
        // The exit report makes the app repeat the address request.
        assertArrayEquals(Peer.hex(ADDRESS_REQUEST), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(ERROR_REPLY));
        // The error reply is handled asynchronously, so the test waits up to 5000 ms for the
        // dialog.
        Peer.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("MAC验证失败", dialog.getContentView().getText().toString());
        // Only confirming the dialog closes the link and finishes the screen, as the next two
        // assertions check.
        Peer.click(dialog.getActionButton(DialogAction.POSITIVE));
        assertFalse(BluetoothClient.getInstance().isConnected());
        assertTrue(activity.isFinishing());
    }

    /** The host opens the hub; "discern module", search, discovery finds the bonded module, tap it. */
    private static ConnectBluetoothActivity searchAndPick() {
        // The client, peripheral device and transparent flag are app-wide, so they are reset here
        // so that an earlier test cannot leak into this one.
        Peer.forgetLastTap();
        BluetoothClient.getInstance().disconnect();
        SPLApplication.spl().setPeripheralDevice(null);
        SPLApplication.spl().setInTransparent(false);
        // The device named "HPLC-OM" is the one the paired list must show.
        BluetoothDevice device = Peer.bluetoothDevice("00:11:22:33:44:55", "HPLC-OM");
        SelectConnectActivity hub = Robolectric.buildActivity(SelectConnectActivity.class).setup().get();
        Peer.click(hub.findViewById(R.id.tv_select_connect_discern_module));
        // The search screen is built from the hub's own intent, so it gets whatever extras the hub
        // put there.
        Intent open = started(hub, ConnectBluetoothActivity.class);
        ConnectBluetoothActivity activity = Robolectric.buildActivity(ConnectBluetoothActivity.class, open).setup().get();
        Peer.click(activity.findViewById(R.id.btn_search_hc_search));
        // The ACTION_FOUND broadcast with the device as extra stands in for Bluetooth discovery
        // finding it.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        RecyclerView paired = activity.findViewById(R.id.lv_search_hc_paired_devices);
        // The row appears asynchronously, so the test waits up to 2000 ms until exactly one child
        // is laid out.
        Peer.until(() -> layout(paired).getChildCount() == 1, 2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_hc_paired).getVisibility());
        assertTrue(rowTexts(paired).contains("HPLC-OM"));
        // Tapping the only row connects to that device.
        Peer.click(paired.getChildAt(0));
        return activity;
    }

    /** The next started screen of this class, skipping others (permission and recovery screens). */
    static Intent started(Activity activity, Class<?> screen) {
        // A one-element array lets the lambda store the intent it polls, since lambdas cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent, so a non-matching one is dropped and the next is
        // tried; an intent without a component also counts as a miss.
        Peer.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null && screen.getName().equals(next[0].getComponent().getClassName()), 5000);
        return next[0];
    }
}
