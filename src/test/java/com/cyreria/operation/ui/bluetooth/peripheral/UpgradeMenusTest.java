/*
 * Robolectric tests that tapping each row of the two upgrade menus starts the expected screen, in
 * row order. Both tests build the menu with setup() and pass the screens in the order their rows
 * appear. The opens helper taps each row with Module.tapRow and then reads the intent the menu
 * started from its shadow.
 */
package com.cyreria.operation.ui.bluetooth.peripheral;

import android.app.Activity;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.f00f.HPLCFlashUpgradeActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f00f.HPLCOPHTUpgradeActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f00f.UpgradeMenuActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.CCOModuleUpgradeActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.SPLUpgradeMenuActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.STAModuleUpgradeActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.TransferUpgradeFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeMenusTest {

    @Test
    public void onlineUpgradeMenuOpensTheTerminalAndFlashUpgrades() {
        // Row 0 must open the terminal upgrade screen and row 1 the flash upgrade screen.
        opens(Robolectric.buildActivity(UpgradeMenuActivity.class).setup().get(),
                HPLCOPHTUpgradeActivity.class, HPLCFlashUpgradeActivity.class);
    }

    @Test
    public void moduleUpgradeMenuOpensStaCcoAndFileTransfer() {
        // Three rows here: row 0 opens the STA screen, row 1 the CCO screen and row 2 the file
        // transfer screen.
        opens(Robolectric.buildActivity(SPLUpgradeMenuActivity.class).setup().get(),
                STAModuleUpgradeActivity.class, CCOModuleUpgradeActivity.class, TransferUpgradeFileActivity.class);
    }

    /** Taps each row in turn and checks the screen it opens. */
    private static void opens(Activity menu, Class<?>... screens) {
        // The loop runs once per screen passed in, so a menu with extra rows past the given
        // screens is not checked.
        for (int i = 0; i < screens.length; i++) {
            // Taps row i of the R.id.rv_detection_carrier list, which both menus use.
            Module.tapRow(menu, R.id.rv_detection_carrier, i);
            // getNextStartedActivity removes the intent it returns, so each pass compares only the
            // screen started by its own tap and not one left over from an earlier row.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
