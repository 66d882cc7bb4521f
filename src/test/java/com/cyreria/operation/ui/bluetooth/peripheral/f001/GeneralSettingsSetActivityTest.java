/*
 * Robolectric tests of setting a new peripheral address on the general settings screen. The
 * addressEntered helper chooses the first function option, types an address and taps the button.
 * On a valid address, Module.answer checks the frame's data and feeds back a success or error
 * reply. Success must show in the result row and replace the stored device ID. An error code must
 * also show in the result row, and an address one hex digit short must be refused with a dialog.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f001;

import android.app.Activity;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.protocol.peripheral.ErrorPeripheral;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsSetActivityTest {

    @Test
    public void newAddressIsSentAndTakenOverOnSuccess() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = addressEntered("A1B2C3D4E5F6");
        // The typed 12 hex digits must go out as six bytes, A1 B2 C3 D4 E5 F6, under function 02
        // 01.
        Module.answer(socket, "02 01", "A1 B2 C3 D4 E5 F6", Module.reply(0x80, "02 01", ""));
        Peer.until(() -> !result(activity).isEmpty(), 3000);
        assertEquals(activity.getString(R.string.success), result(activity));
        // On success, the application's peripheral device takes over the new address as its ID.
        assertEquals("A1B2C3D4E5F6", SPLApplication.spl().peripheralDevice().idString().replace(" ", ""));
    }

    @Test
    public void errorReplyIsShownInTheResultRow() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = addressEntered("A1B2C3D4E5F6");
        Module.answer(socket, "02 01", "A1 B2 C3 D4 E5 F6", Module.reply(0xA0, "02 01", "F2"));
        Peer.until(() -> !result(activity).isEmpty(), 3000);
        // Unlike the query screen, the error text lands in the result row, not in a dialog.
        assertEquals(ErrorPeripheral.F2.error(), result(activity));
    }

    @Test
    public void addressShorterThanTwelveHexDigitsIsRefused() {
        Module.connect();
        // Eleven digits, one short of the required 12, must show the hex-12 refusal dialog.
        addressEntered("A1B2C3D4E5F");
        assertEquals(SPLApplication.spl().getString(R.string.unmatched_op_terminal_address_hex_12), Module.dialogText());
    }

    /**
     * Opens the screen, picks item 0 from the function1 chooser, enters the address through the
     * address row's input and taps the detection button.
     */
    private static Activity addressEntered(String address) {
        Activity activity = Robolectric.buildActivity(GeneralSettingsSetActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.giv_set_general_function1));
        Module.chooseItem(0);
        Peer.click(activity.findViewById(R.id.giv_set_general_peripheral_address));
        Module.input(address);
        Peer.click(activity.findViewById(R.id.tv_set_general_detection));
        return activity;
    }

    private static String result(Activity activity) {
        return ((GeneralItemView) activity.findViewById(R.id.giv_set_general_result)).getResultStr();
    }
}
