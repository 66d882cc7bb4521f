/*
 * Robolectric tests of the general settings query screen over a connected socket from
 * Module.connect. Each test clicks its way to a query, then uses Module.answer to check the frame
 * that was sent and to feed back a success (0x80) or error (0xA0) reply. The first test waits for
 * the decoded device information rows and checks that the ID is also stored in the application's
 * peripheral device. The second test checks that an error code is shown in a dialog.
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
public class GeneralSettingsQueryActivityTest {

    @Test
    public void deviceInformationQueryShowsTheDecodedRowsAndStoresTheDevice() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = Robolectric.buildActivity(GeneralSettingsQueryActivity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_query_general_query));
        // Module.answer takes the socket, the function code "01 01", empty data and the reply
        // built from Module.INFO. It returns the bytes the screen sent.
        byte[] sent = Module.answer(socket, "01 01", "", Module.reply(0x80, "01 01", Module.INFO));
        // Only the first 12 bytes of the sent frame are compared. With no device known yet, this
        // header has FF FF FF FF AA AA AA AA AA AA between the two 97 bytes.
        assertEquals("97 FF FF FF FF AA AA AA AA AA AA 97", Module.hexOf(sent, 0, 12));
        // The rows fill in after the reply is handled, so the test waits for the model row to be
        // non-empty (limit 3000) before it reads any row.
        Peer.until(() -> !row(activity, R.id.giv_query_general_device_model).isEmpty(), 3000);
        assertEquals("SPL-OPS-0001", row(activity, R.id.giv_query_general_device_model));
        // Spaces are removed, so the check holds however the ID is grouped for display.
        assertEquals("112233445566", row(activity, R.id.giv_query_general_device_id).replace(" ", ""));
        assertEquals("01.02", row(activity, R.id.giv_query_general_device_hardware));
        assertEquals("2024-03-15", row(activity, R.id.giv_query_general_device_hardware_date));
        assertEquals("01.02.03.04", row(activity, R.id.giv_query_general_device_software));
        assertEquals("2024-05-01", row(activity, R.id.giv_query_general_device_software_date));
        assertEquals("2000mAh", row(activity, R.id.giv_query_general_device_battery_capacity));
        // The response time is shown zero-padded to three digits with one decimal, followed by 秒.
        assertEquals("015.0秒", row(activity, R.id.giv_query_general_device_resp_time));
        assertEquals("16", row(activity, R.id.giv_query_general_device_symmetric_key_version));
        assertEquals("HPLC运维手持终端", row(activity, R.id.giv_query_general_device_peripheral_type));
        assertEquals("2024-06-10", row(activity, R.id.giv_query_general_device_security_date));
        // The decoded ID must also end up in SPLApplication's peripheral device, not only in the
        // row.
        assertEquals("112233445566", SPLApplication.spl().peripheralDevice().idString().replace(" ", ""));
    }

    @Test
    public void errorReplyToTheStateQueryShowsTheErrorDialog() {
        ShadowBluetoothSocket socket = Module.connect();
        Activity activity = Robolectric.buildActivity(GeneralSettingsQueryActivity.class).setup().get();
        // Ticking the device-state option first makes the query tap send function 01 02 instead of
        // the 01 01 information query.
        Peer.click(activity.findViewById(R.id.ctv_query_general_device_state));
        Peer.click(activity.findViewById(R.id.tv_query_general_query));
        // Reply type 0xA0 with data F1 is the error form of the reply. It should show
        // ErrorPeripheral.F1's text.
        byte[] sent = Module.answer(socket, "01 02", "", Module.reply(0xA0, "01 02", "F1"));
        // In this test the frame header carries 10 00 00 00 11 22 33 44 55 66 between the 97
        // bytes, unlike the all-FF/AA header of the information query.
        assertEquals("97 10 00 00 00 11 22 33 44 55 66 97", Module.hexOf(sent, 0, 12));
        assertEquals(ErrorPeripheral.F1.error(), Module.dialogText());
    }

    /**
     * Reads the result text of a GeneralItemView row. It throws ClassCastException if the id
     * belongs to another kind of view.
     */
    private static String row(Activity activity, int id) {
        return ((GeneralItemView) activity.findViewById(id)).getResultStr();
    }
}
