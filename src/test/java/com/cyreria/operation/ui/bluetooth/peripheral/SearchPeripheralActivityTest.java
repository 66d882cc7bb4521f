/*
 * Checks the module search screen. A found device is tapped in the paired list, and the test
 * answers the app's 01 01 request on the socket this opens. A normal reply carrying Module.INFO
 * must lead to FaultDiscernConfigActivity. An error reply must show its message and drop the link
 * once the dialog is confirmed.
 */
package com.cyreria.operation.ui.bluetooth.peripheral;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.protocol.peripheral.ErrorPeripheral;
import com.cyreria.operation.ui.connect.FaultDiscernConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchPeripheralActivityTest {

    @Test
    public void foundPairedModuleIsConnectedAndItsAddressOpensTheWorkingModeScreen() {
        Activity activity = searchAndTapTheModule();
        // This is the socket the app opened after the tap; Module.answer checks the request has fn
        // 01 01 and empty data before replying.
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        Module.answer(socket, "01 01", "", Module.reply(0x80, "01 01", Module.INFO));
        // Waits up to 3 s for the screen to finish after the reply.
        Peer.until(activity::isFinishing, 3000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaultDiscernConfigActivity.class.getName(), next.getComponent().getClassName());
        // The expected six bytes 11 22 33 44 55 66 appear both in the reply head's address and in
        // INFO.
        assertArrayEquals(Peer.hex("11 22 33 44 55 66"), next.getByteArrayExtra("h_module_address"));
        // The reply data is expected to be stored as the application's peripheral device and is
        // read back through its model string.
        assertEquals("SPL-OPS-0001", SPLApplication.spl().peripheralDevice().modelString());
    }

    @Test
    public void errorReplyShowsTheErrorThenDropsTheLink() {
        Activity activity = searchAndTapTheModule();
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        // Control A0 with data F3 marks the reply as an error.
        Module.answer(socket, "01 01", "", Module.reply(0xA0, "01 01", "F3"));
        assertEquals(ErrorPeripheral.F3.error(), Module.dialogText());
        Peer.click(((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE));
        assertTrue(activity.isFinishing());
        // Only after the dialog's positive button does the test expect the screen to be finishing
        // and the link to be down.
        assertFalse(BluetoothClient.getInstance().isConnected());
    }

    private static Activity searchAndTapTheModule() {
        // Disconnecting first keeps a link from an earlier test from being reused.
        BluetoothClient.getInstance().disconnect();
        BluetoothDevice device = Peer.bluetoothDevice("00:11:22:33:44:55", "HPLC-OM");
        Activity activity = Robolectric.buildActivity(SearchPeripheralActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.btn_search_hc_search));
        // Broadcasting ACTION_FOUND with the device hands it to the screen as a discovery result.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The paired section must be shown before row 0 of its list can be tapped.
        Peer.until(() -> activity.findViewById(R.id.ll_search_hc_paired).isShown(), 2000);
        Module.tapRow(activity, R.id.lv_search_hc_paired_devices, 0);
        return activity;
    }
}
