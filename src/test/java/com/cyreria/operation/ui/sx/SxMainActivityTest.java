/*
 * Builds the Sx menu with a six-byte module address extra. For each of the eight adapter positions
 * it scrolls the RecyclerView, lets the main looper lay the row out, taps it and checks which
 * activity class was started. The screens array follows the menu order. Only position 4, the
 * network-mode screen, is also checked to forward the h_module_address bytes unchanged.
 */
package com.cyreria.operation.ui.sx;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.f001.GeneralSettingsQueryActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f001.GeneralSettingsSetActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f003.HardwareResetActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f00f.UpgradeRequestActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionModuleActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionWholeActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f028.RS485ParameterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Sx peripheral menu opens its eight screens by position. */
@RunWith(RobolectricTestRunner.class)
public class SxMainActivityTest {

    private static final byte[] MODULE = Peer.hex("01 02 03 04 05 06");

    @Test
    public void eachMenuEntryOpensItsScreen() {
        Intent intent = new Intent().putExtra("h_module_address", MODULE);
        SxMainActivity menu = Robolectric.buildActivity(SxMainActivity.class, intent).setup().get();
        Class<?>[] screens = {GeneralSettingsQueryActivity.class, GeneralSettingsSetActivity.class,
                DetectionModuleActivity.class, DetectionWholeActivity.class, SxNetworkModeActivity.class,
                RS485ParameterActivity.class, HardwareResetActivity.class, UpgradeRequestActivity.class};
        RecyclerView list = menu.findViewById(R.id.rv_main_sx_content);
        for (int position = 0; position < screens.length; position++) {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out. So the
            // row is scrolled into view and 100 ms of looper time lets the layout pass run before
            // the tap.
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Peer.click(list.findViewHolderForAdapterPosition(position).itemView);
            Intent next = Peer.started(menu, screens[position]);
            if (position == 4) {
                assertArrayEquals(MODULE, next.getByteArrayExtra("h_module_address"));
            }
        }
    }
}
