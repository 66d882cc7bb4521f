package com.cyreria.operation.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModuleConnectActivityTest {

    @Test
    public void tapOnStateOpensTheSearchDialogWhenBluetoothIsOn() {
        Peer.bluetoothDevice("00:11:22:33:44:55", "HPLC-OM");
        ModuleConnectActivity activity = Robolectric.buildActivity(ModuleConnectActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.rl_module_connect_state));
        Peer.until(() -> activity.getSupportFragmentManager().findFragmentByTag("search_bluetooth") != null, 2000);
        assertFalse(startedActions(activity).contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    @Test
    public void tapOnStateAsksToEnableBluetoothWhenItIsOff() {
        Peer.bluetoothAdapter(false);
        ModuleConnectActivity activity = Robolectric.buildActivity(ModuleConnectActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.rl_module_connect_state));
        assertTrue(startedActions(activity).contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("search_bluetooth"));
    }

    private static List<String> startedActions(ModuleConnectActivity activity) {
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
