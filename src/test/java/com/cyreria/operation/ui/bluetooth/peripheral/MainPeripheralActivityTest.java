/*
 * Checks the peripheral menu screen. After Module.connect registers the Bluetooth link, the screen
 * must show the linked device's name and MAC and list nine functions. Tapping rows 0, 1, 3 and 8
 * must each start their own screen.
 */
package com.cyreria.operation.ui.bluetooth.peripheral;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.f001.GeneralSettingsQueryActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f001.GeneralSettingsSetActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f032.DetectionProtocolConformanceActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.SPLUpgradeMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPeripheralActivityTest {

    @Test
    public void menuShowsTheLinkAndOpensEachFunctionItDispatches() {
        Module.connect();
        Intent intent = new Intent().putExtra("h_module_address", new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        Activity activity = Robolectric.buildActivity(MainPeripheralActivity.class, intent).setup().get();
        assertEquals("HPLC-OM", ((TextView) activity.findViewById(R.id.tv_module_detection_device_name)).getText().toString());
        // The expected MAC is the Bluetooth device address Module.connect links, not the
        // h_module_address extra.
        assertEquals("00:11:22:33:44:55", ((TextView) activity.findViewById(R.id.tv_module_detection_device_mac)).getText().toString());
        assertEquals(9, ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.rv_module_detection_item)).getAdapter().getItemCount());
        // A null entry skips row 2; array indexes match row positions.
        Class<?>[] opened = {GeneralSettingsQueryActivity.class, GeneralSettingsSetActivity.class, null,
                DetectionProtocolConformanceActivity.class};
        for (int i = 0; i < opened.length; i++) {
            if (opened[i] != null) {
                Module.tapRow(activity, R.id.rv_module_detection_item, i);
                // getNextStartedActivity takes the intent off the queue, so each check sees only
                // the activity that row's tap started.
                assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // Row 8, the last of the nine, is checked outside the array.
        Module.tapRow(activity, R.id.rv_module_detection_item, 8);
        assertEquals(SPLUpgradeMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
