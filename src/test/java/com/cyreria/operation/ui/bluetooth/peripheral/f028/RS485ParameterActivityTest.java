/*
 * Robolectric tests of RS485ParameterActivity. A 28 01 query fills five GeneralItemView rows from
 * a five-byte reply, and a 28 02 set sends the rows' current values back in the same five-byte
 * layout. Module.answer checks the function code and data the app wrote, then replies. The result
 * of a set shows as a dialog, and an error reply shows the matching error text.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f028;

import android.app.Activity;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.peripheral.ErrorPeripheral;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RS485ParameterActivityTest {

    @Test
    public void queryShowsThePortSettingsWithBaudAsByteTimes300AndASetSendsThem() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = Robolectric.buildActivity(RS485ParameterActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_rs485_query));
        // The reply bytes are baud/300, check bit, data bits, stop bits and timeout. 0x20 is 32,
        // and 32 × 300 gives 9600; 02 shows as odd parity, 07 and 02 as bit counts, and 0A as 10.
        Module.answer(socket, "28 01", "", Module.reply(0x80, "28 01", "20 02 07 02 0A"));
        Peer.until(() -> "9600".equals(row(activity, R.id.giv_rs485_baudrate)), 3000);
        assertEquals(activity.getString(R.string.check_bit_odd), row(activity, R.id.giv_rs485_check_bit));
        assertEquals("7", row(activity, R.id.giv_rs485_data_bit));
        assertEquals("2", row(activity, R.id.giv_rs485_stop_bit));
        assertEquals("10", row(activity, R.id.giv_rs485_timeout));
        // a set right after sends what the query showed
        Peer.click(activity.findViewById(R.id.tv_rs485_set));
        // The set frame repeats exactly the five bytes the query returned, so display and encoding
        // round-trip.
        Module.answer(socket, "28 02", "20 02 07 02 0A", Module.reply(0x80, "28 02", ""));
        assertEquals(activity.getString(R.string.rs_485_parameter_set) + activity.getString(R.string.success) + "!",
                Module.dialogText());
    }

    @Test
    public void aTimeoutAbove127ShowsUnsignedAndASetSendsItBack() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = Robolectric.buildActivity(RS485ParameterActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_rs485_query));
        Module.answer(socket, "28 01", "", Module.reply(0x80, "28 01", "20 02 07 02 96"));
        Peer.until(() -> "9600".equals(row(activity, R.id.giv_rs485_baudrate)), 3000);
        // 0x96 is read as unsigned 150, not as the signed byte -106, and goes back out as 96.
        assertEquals("150", row(activity, R.id.giv_rs485_timeout));
        Peer.click(activity.findViewById(R.id.tv_rs485_set));
        Module.answer(socket, "28 02", "20 02 07 02 96", Module.reply(0x80, "28 02", ""));
        assertEquals(activity.getString(R.string.rs_485_parameter_set) + activity.getString(R.string.success) + "!",
                Module.dialogText());
    }

    @Test
    public void setRefusesABaudBelow300ThenSendsTheEnteredSettings() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = Robolectric.buildActivity(RS485ParameterActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.giv_rs485_baudrate));
        Module.input("200");
        // 200 is below the 300 minimum, so a toast rejects it and the row keeps its earlier value
        // of 1200.
        assertEquals(activity.getString(R.string.invalid_baudrate), ShadowToast.getTextOfLatestToast());
        assertEquals("1200", row(activity, R.id.giv_rs485_baudrate));
        Module.input("9600");
        Peer.click(activity.findViewById(R.id.tv_rs485_set));
        // 9600 / 300 = 32 goes out as 20; the other four bytes are the values the untouched rows
        // held.
        Module.answer(socket, "28 02", "20 01 08 00 01", Module.reply(0x80, "28 02", ""));
        assertEquals(activity.getString(R.string.rs_485_parameter_set) + activity.getString(R.string.success) + "!",
                Module.dialogText());
    }

    @Test
    public void errorReplyShowsTheErrorDialog() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = Robolectric.buildActivity(RS485ParameterActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_rs485_query));
        // Control 0xA0 with data F4 is an error reply, and its text comes from ErrorPeripheral.F4.
        Module.answer(socket, "28 01", "", Module.reply(0xA0, "28 01", "F4"));
        assertEquals(ErrorPeripheral.F4.error(), Module.dialogText());
    }

    private static String row(Activity activity, int id) {
        // Returns the value text shown by a GeneralItemView row.
        return ((GeneralItemView) activity.findViewById(id)).getResultStr();
    }
}
