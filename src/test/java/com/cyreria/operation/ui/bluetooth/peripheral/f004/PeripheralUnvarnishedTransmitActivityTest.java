/*
 * Robolectric tests of the transparent-forwarding screen. The filledIn helper types port 2 into an
 * input, confirms the serial-parameter sheet unchanged, puts a payload in the edit box and taps
 * send. For valid hex, Module.answer checks that function 04 01 carries the settings followed by
 * the payload bytes, then replies with success (toast) or error (dialog). A payload with a non-hex
 * character must be refused with a dialog.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f004;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.peripheral.ErrorPeripheral;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PeripheralUnvarnishedTransmitActivityTest {

    @Test
    public void hexPayloadIsForwardedToTheChosenPortWithItsSerialSettings() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = filledIn("680100");
        // The payload 680100 must arrive as the last three bytes, 68 01 00, after the six bytes 0B
        // 20 01 08 00 02 that come from the port and serial settings.
        Module.answer(socket, "04 01", "0B 20 01 08 00 02 68 01 00", Module.reply(0x80, "04 01", ""));
        Peer.until(() -> activity.getString(R.string.success_transfer).equals(ShadowToast.getTextOfLatestToast()), 3000);
    }

    @Test
    public void errorReplyShowsTheErrorDialog() {
        ShadowBluetoothSocket socket = Module.connect();
        filledIn("FE");
        // A one-byte payload FE gives the same six leading bytes followed by FE.
        Module.answer(socket, "04 01", "0B 20 01 08 00 02 FE", Module.reply(0xA0, "04 01", "F6"));
        assertEquals(ErrorPeripheral.F6.error(), Module.dialogText());
    }

    @Test
    public void payloadThatIsNotHexIsRefused() {
        Module.connect();
        // The G makes "68 0G" non-hex, so the screen must refuse it with
        // unmatched_transparent_data.
        Activity activity = filledIn("68 0G");
        assertEquals(activity.getString(R.string.unmatched_transparent_data), Module.dialogText());
    }

    private static Activity filledIn(String payload) {
        FragmentActivity activity = Robolectric.buildActivity(PeripheralUnvarnishedTransmitActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.giv_unvarnished_transmit_port));
        Module.input("2");
        Peer.click(activity.findViewById(R.id.giv_unvarnished_transmit_port_param));
        // The serial-parameter sheet is a DialogFragment found by its "unvarnished" tag. It is
        // confirmed without changes, so its defaults go into the frame.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("unvarnished");
        Peer.click(sheet.getDialog().findViewById(R.id.tv_serial_parameter_confirm));
        ((EditText) activity.findViewById(R.id.et_unvarnished_transmit_edit)).setText(payload);
        // setText above writes the payload straight into the EditText, so send reads exactly this
        // string.
        Peer.click(activity.findViewById(R.id.tv_unvarnished_transmit_send));
        return activity;
    }
}
