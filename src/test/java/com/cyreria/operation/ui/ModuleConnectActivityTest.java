/*
 * Drives ModuleConnectActivity under Robolectric, with Peer supplying the Bluetooth device,
 * adapter and socket and the wait, click and send/reply helpers. A tap on the connection state
 * either opens the search dialog or asks for Bluetooth to be enabled. Once a found module is
 * picked, the peripheral address query goes out over the shadow socket. The reply then fills the
 * information list and shows the detection entry, shows an error dialog, or, after no reply, leads
 * to a timeout dialog that closes the link. launchAndPick is the shared path from the launch
 * intent to the picked device, and the frame constants and list helpers are public for reuse.
 */
package com.cyreria.operation.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.ui.bluetooth.peripheral.MainPeripheralActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reply frames give their data length low byte first: 8B 00 = 139 for the information reply
 * and 01 00 for the error reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleConnectActivityTest {
    /** Broadcast "query general info" request, fn 01 01. */
    public static final String ADDRESS_REQUEST = "97 FF FF FF FF AA AA AA AA AA AA 97 00 00 00 40 01 01 68 E9";
    /**
     * Reply fn 01 01, 139 data bytes: model "OM-HPLC-0001" (reversed), id 11..66, hardware 01.02 of
     * 2023-04-15, software 01.02.03.04 of 2024-05-01, 3000 mAh, functions 41 (carrier detection,
     * district identification), response 015.0 s, zeros, type 06, security version 01, level 02.
     */
    public static final String INFORMATION_REPLY = "97 FF FF FF FF 11 22 33 44 55 66 97 8B 00 01 80 01 01"
            + " 31 30 30 30 2D 43 4C 50 48 2D 4D 4F 11 22 33 44 55 66 02 01 15 04 23 04 03 02 01 01 05 24"
            + " 00 30 00 00 41 00 00 00 50 01" + zeros(89) + " 06 00 00 00 01 02 00 00 00 00 1E E9";
    /** Error reply to fn 01 01: C E0 (D5 error), code F3. */
    public static final String ERROR_REPLY = "97 FF FF FF FF 11 22 33 44 55 66 97 01 00 01 E0 01 01 F3 66 E9";

    /**
     * The search dialog is shown as a fragment tagged search_bluetooth, so the test polls for up
     * to 2000 ms.
     */
    @Test
    public void tapOnStateOpensTheSearchDialogWhenBluetoothIsOn() {
        Peer.bluetoothDevice("00:11:22:33:44:55", "HPLC-OM");
        ModuleConnectActivity activity = Robolectric.buildActivity(ModuleConnectActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.rl_module_connect_state));
        Peer.until(() -> activity.getSupportFragmentManager().findFragmentByTag("search_bluetooth") != null, 2000);
        // startedActions drains every started intent, so no launch of the enable request can hide
        // behind another intent.
        assertFalse(startedActions(activity).contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    @Test
    public void tapOnStateAsksToEnableBluetoothWhenItIsOff() {
        // With the adapter off, the tap must start the enable request and never add the search
        // fragment.
        Peer.bluetoothAdapter(false);
        ModuleConnectActivity activity = Robolectric.buildActivity(ModuleConnectActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.rl_module_connect_state));
        assertTrue(startedActions(activity).contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("search_bluetooth"));
    }

    /** Launcher, discovery, tap, address request, module information, detection entry. */
    @Test
    public void foundModuleIsConnectedShownAndOpensItsMenu() {
        // After the pick, the first bytes written to the socket must be the address query.
        ModuleConnectActivity activity = launchAndPick();
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        assertArrayEquals(Peer.hex(ADDRESS_REQUEST), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(INFORMATION_REPLY));
        View detection = activity.findViewById(R.id.tv_module_connect_to_detection);
        // The detection entry becoming visible is the sign that the reply was parsed; 5000 ms
        // bounds the wait.
        Peer.until(() -> detection.getVisibility() == View.VISIBLE, 5000);

        // Name and MAC come from the picked device; the list rows come from the reply's data
        // bytes.
        assertEquals("HPLC-OM", text(activity, R.id.tv_module_connect_name));
        assertEquals("00:11:22:33:44:55", text(activity, R.id.tv_module_connect_mac));
        RecyclerView rows = activity.findViewById(R.id.rv_module_connect_item);
        List<String> shown = rowTexts(rows);
        assertTrue(shown.toString(), shown.contains("OM-HPLC-0001"));
        assertTrue(shown.contains("112233445566"));
        assertTrue(shown.contains("01.02.03.04"));
        assertTrue(shown.toString(), shown.contains("3000mAh"));
        // The function byte 41 becomes two names joined by a newline in one row.
        assertTrue(shown.toString(), shown.contains("载波检测\n台区识别"));

        // The detection entry passes the module address from the reply, 11 to 66, to
        // MainPeripheralActivity under h_module_address.
        Peer.click(detection);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPeripheralActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(Peer.hex("11 22 33 44 55 66"), next.getByteArrayExtra("h_module_address"));
    }

    @Test
    public void errorReplyShowsItsMessageAndNoModule() {
        ModuleConnectActivity activity = launchAndPick();
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        // The query is read and discarded so the only thing under test is the reply handling.
        Peer.sent(socket);
        Peer.reply(socket, Peer.hex(ERROR_REPLY));
        // An error reply with code F3 must show a dialog whose text is exactly MAC验证失败.
        Peer.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "MAC验证失败".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()), 5000);
        // After an error, both the information panel and the detection entry stay INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_module_connect_information).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_module_connect_to_detection).getVisibility());
    }

    /** No reply: the request goes out four times, 3 s apart, then the timeout dialog closes the link. */
    @Test
    public void silentModuleIsAskedFourTimesThenTheLinkIsClosed() {
        launchAndPick();
        ShadowBluetoothSocket socket = Peer.bluetoothSocket();
        // Each sent() call must return a full query, so four resends must occur before the timeout
        // dialog.
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(Peer.hex(ADDRESS_REQUEST), Peer.sent(socket));
        }
        Peer.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the timeout dialog must leave the shared BluetoothClient disconnected.
        Peer.click(dialog.getActionButton(DialogAction.POSITIVE));
        assertFalse(BluetoothClient.getInstance().isConnected());
    }

    /** Starts the launcher, taps the state area, lets discovery find the module and taps it. */
    private static ModuleConnectActivity launchAndPick() {
        BluetoothDevice device = Peer.bluetoothDevice("00:11:22:33:44:55", "HPLC-OM");
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Also checks that the app's launcher intent opens this activity.
        assertEquals(ModuleConnectActivity.class.getName(), launch.getComponent().getClassName());
        ModuleConnectActivity activity = Robolectric.buildActivity(ModuleConnectActivity.class, launch).setup().get();
        Peer.click(activity.findViewById(R.id.rl_module_connect_state));
        DialogFragment search = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("search_bluetooth");
        // Discovery is simulated by broadcasting ACTION_FOUND with the device extra, as the system
        // reports a found device.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Peer.until(() -> search.getView() != null, 2000);
        RecyclerView found = search.getView().findViewById(R.id.rv_bluetooth_search_result);
        // The rows appear only after layout, so the list is laid out again on each poll until one
        // row exists.
        Peer.until(() -> layout(found).getChildCount() == 1, 2000);
        assertTrue(rowTexts(found).contains("HPLC-OM"));
        // Tapping the single row starts the connection and the address query that the callers then
        // read.
        Peer.click(found.getChildAt(0));
        return activity;
    }

    /**
     * A RecyclerView creates its row views during measure and layout; fixed exact sizes of 1000 by
     * 4000 px leave room for every row these tests expect.
     */
    public static RecyclerView layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 4000);
        return view;
    }

    /** The texts of all TextViews in the list's rows. */
    public static List<String> rowTexts(RecyclerView view) {
        List<String> texts = new ArrayList<>();
        // Lays out first so the children counted below exist.
        layout(view);
        for (int i = 0; i < view.getChildCount(); i++) {
            collect(view.getChildAt(i), texts);
        }
        return texts;
    }

    /**
     * Walks depth-first in child order; a TextView, including its subclasses, adds its text, a
     * ViewGroup is searched, and any other view adds nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String text(ModuleConnectActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each entry starts with a space so the result can follow a hex token directly; zeros(89) adds
     * 89 zero bytes.
     */
    private static String zeros(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(" 00");
        }
        return text.toString();
    }

    private static List<String> startedActions(ModuleConnectActivity activity) {
        List<String> actions = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent, so the loop empties the queue and
        // stops at null.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
