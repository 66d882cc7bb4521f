/*
 * Robolectric tests of the hardware reset screen, where each row of the reset list sends its own
 * 03 xx command over the connected socket. A success reply to the data reset must show a toast,
 * close the ClientManager link and, after three seconds, start the connect screen. An error reply
 * to another row must show the fail_reset text followed by the error's text.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f003;

import android.app.Activity;
import android.os.Looper;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.peripheral.ErrorPeripheral;
import com.cyreria.operation.ui.ModuleConnectActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HardwareResetActivityTest {

    @Test
    public void dataResetClosesTheLinkAndReturnsToTheConnectScreen() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = Robolectric.buildActivity(HardwareResetActivity.class).setup().get();
        // Row 1 sends command 03 02. Row 3, in the other test, sends 03 04.
        Module.tapRow(activity, R.id.rv_reset_command, 1);
        Module.answer(socket, "03 02", "", Module.reply(0x80, "03 02", ""));
        // The toast arrives after the reply is handled, so the test waits for it (limit 3000).
        Peer.until(() -> activity.getString(R.string.success_reset_date_skip_3).equals(ShadowToast.getTextOfLatestToast()), 3000);
        // The link is already closed when the toast appears.
        assertFalse(ClientManager.getManager().isConnected());
        // Moving the main looper ahead three seconds lets the delayed start of the connect screen
        // run. Without this, getNextStartedActivity would still be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ModuleConnectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorReplyShowsTheResetFailure() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = Robolectric.buildActivity(HardwareResetActivity.class).setup().get();
        Module.tapRow(activity, R.id.rv_reset_command, 3);
        Module.answer(socket, "03 04", "", Module.reply(0xA0, "03 04", "F5"));
        // The dialog joins the fail_reset text directly to F5's error text, with no separator.
        assertEquals(activity.getString(R.string.fail_reset) + ErrorPeripheral.F5.error(), Module.dialogText());
    }
}
