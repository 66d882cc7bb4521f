/*
 * Drives the debug settings entry into SetReadPropertyActivity and checks what PropertyReadConfig
 * returns after confirm. clearConfig empties the config_read_property preferences before each
 * test, so saved values cannot leak between tests. Each test opens a fresh pair of screens with
 * openPropertyScreen, fills or leaves the time-difference field, may pick a property tag, and taps
 * confirm. The screen finishes only when the value was accepted.
 */
package com.cyreria.operation.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.settings.config.PropertyReadConfig;
import com.cyreria.operation.ui.settings.model.PropertyReadEnum;
import com.cyreria.operation.ui.settings.model.PropertyReadSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Debug settings: the property to read and the allowed meter-clock difference. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsActivityTest {

    @Before
    public void clearConfig() {
        // commit writes synchronously, so the cleared preferences are in place before the test
        // body reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("config_read_property", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    @Test
    public void timeDifferenceIsStoredInMilliseconds() {
        SetReadPropertyActivity screen = openPropertyScreen();
        // The field takes seconds: 30 is stored as 30 × 1000 = 30000 ms. With no tag tapped, the
        // property read back is TIME.
        timeDiff(screen).setText("30");
        Peer.click(screen.findViewById(R.id.tv_property_read_confirm));
        PropertyReadSet set = PropertyReadConfig.getReadConfig();
        assertEquals(PropertyReadEnum.TIME, set.getReadEnum());
        assertEquals(30000L, set.getReadTimeDiff());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherPropertyKeepsTheStoredTimeDifference() {
        SetReadPropertyActivity first = openPropertyScreen();
        timeDiff(first).setText("5");
        Peer.click(first.findViewById(R.id.tv_property_read_confirm));

        // The second visit types nothing but taps the voltage tag, and 5000 ms from the first
        // visit is still read back.
        SetReadPropertyActivity screen = openPropertyScreen();
        // Tag 3 of debug_settings_property_read: voltage.
        Peer.click(((ViewGroup) screen.findViewById(R.id.tfl_property_read_tag)).getChildAt(3));
        Peer.click(screen.findViewById(R.id.tv_property_read_confirm));
        PropertyReadSet set = PropertyReadConfig.getReadConfig();
        assertEquals(PropertyReadEnum.VOLTAGE, set.getReadEnum());
        assertEquals(5000L, set.getReadTimeDiff());
    }

    @Test
    public void emptyTimeDifferenceIsRefusedAndNothingIsStored() {
        SetReadPropertyActivity screen = openPropertyScreen();
        Peer.click(screen.findViewById(R.id.tv_property_read_confirm));
        assertEquals(screen.getString(R.string.input_time_diff_val), ShadowToast.getTextOfLatestToast());
        // -1 is what the config reports when nothing was saved, because clearConfig emptied the
        // preferences and the refused confirm wrote nothing.
        assertEquals(-1L, PropertyReadConfig.getReadConfig().getReadTimeDiff());
        // The screen stays open so the value can be entered again.
        assertFalse(screen.isFinishing());
    }

    /** Opens the debug settings as the host does and taps its only entry. */
    private static SetReadPropertyActivity openPropertyScreen() {
        // A second visit comes later than ButtonUtils' double-tap window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DebugSettingsActivity settings = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        Peer.click(settings.findViewById(R.id.tv_debug_settings_read_property));
        // The intent the settings screen started is checked by class and then reused to build the
        // property screen, so any extras it carries reach that screen.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetReadPropertyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SetReadPropertyActivity.class, next).setup().get();
    }

    private static EditText timeDiff(SetReadPropertyActivity screen) {
        // The time-difference row is an included item, and its EditText is found by the shared id
        // et_item_edit_input inside that row.
        return screen.findViewById(R.id.et_property_read_time_diff).findViewById(R.id.et_item_edit_input);
    }
}
