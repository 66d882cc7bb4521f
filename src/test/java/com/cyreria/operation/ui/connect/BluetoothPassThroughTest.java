/*
 * Exercises the screens that set the Bluetooth module's serial port, switch it into transparent
 * pass-through and then talk to the device behind it, with the test playing both the module and
 * that device on one shadow socket. Module frames carry the module id from the launch intent. Each
 * test checks the exact bytes a tap sends, replies with a canned frame and waits for the next
 * step. A successful session starts the debug home with the read address as courts_id, and leaving
 * a screen must send the exit-transparent frame. Helpers build the launch intent, drive the
 * serial-parameter sheet fragment and collect started intents.
 */
package com.cyreria.operation.ui.connect;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.ui.bluetooth.peripheral.MainPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.Module;
import com.cyreria.operation.ui.connect.hplc.ModeDirectCourtsActivity;
import com.cyreria.operation.ui.connect.hplc.ModeVirtualCourtsActivity;
import com.cyreria.operation.ui.debug.DebugHomeActivity;
import com.cyreria.operation.utils.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Future;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The module's pass-through sessions over Bluetooth: the test plays the module (peripheral frames,
 * id 11 22 33 44 55 66) and the CCO or concentrator behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPassThroughTest {
    /**
     * This id appears in every module frame below and reaches the screens as a byte-array extra.
     */
    static final String MODULE = "11 22 33 44 55 66";
    /**
     * Frames the app sends start with 97 68 80 00 00 and the module's replies with 97 FF FF FF FF;
     * the module id follows in both.
     */
    static final String EXIT_TRANSPARENT = "97 68 80 00 00 11 22 33 44 55 66 97 00 00 44 40 30 03 32 E9";
    static final String CONFIG_DONE = "97 FF FF FF FF 11 22 33 44 55 66 97 00 00 01 80 30 01 41 E9";
    static final String TO_TRANSPARENT = "97 68 80 00 00 11 22 33 44 55 66 97 00 00 00 40 30 02 ED E9";
    /**
     * Acknowledges the transparent switch requested by TO_TRANSPARENT.
     */
    static final String TRANSPARENT_DONE = "97 FF FF FF FF 11 22 33 44 55 66 97 00 00 01 80 30 02 42 E9";
    static final String EXIT_DONE = "97 FF FF FF FF 11 22 33 44 55 66 97 00 00 01 80 30 03 43 E9";
    /** 376.2 AFN 03 F4 reply: main-node address 12 34 56 78 90 12. */
    static final String MAIN_NODE = "68 15 00 8A 00 00 00 00 00 00 03 08 00 12 34 56 78 90 12 4B 16";

    /** CCO mode with 2400 baud and no parity chosen, the main-node address opens the debug home. */
    @Test
    public void ccoModeIsConfiguredAndItsAddressOpensTheDebugHome() {
        ShadowBluetoothSocket socket = Module.link();
        SelectModeBluetoothActivity activity = Robolectric.buildActivity(SelectModeBluetoothActivity.class, moduleIntent(SelectModeBluetoothActivity.class)).setup().get();
        Peer.click(activity.findViewById(R.id.tv_serial_mode_cco));
        // Position 1 of the baud group and position 0 of the parity group give 2400 and no parity,
        // as the frame checked below shows.
        choose(activity, R.id.tfl_serial_parameter_baudrate, 1);
        choose(activity, R.id.tfl_serial_parameter_check_bit, 0);
        confirm(activity);
        // baud 2400/300, parity none, 8 data bits, 1 stop bit, mode 0 (CCO)
        assertArrayEquals(Peer.hex("97 68 80 00 00 11 22 33 44 55 66 97 05 00 00 40 30 01 08 00 08 00 00 01 E9"), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(CONFIG_DONE));
        // The config ack switches the manager to the 376.2 protocol, which CCO mode talks.
        Peer.until(() -> ClientManager.getManager().protocol() == ProtocolEnum.PROTOCOL_3762, 5000);

        Peer.click(activity.findViewById(R.id.tv_serial_cco_mode_connect));
        // The connect tap must send an AFN 03 F4 read of the main-node address.
        GDW3762 request = new GDW3762(Peer.sent(socket));
        assertEquals(3, request.getAFN());
        assertEquals(4, request.getDATAS().getFn());
        Peer.reply(socket, Peer.hex(MAIN_NODE));
        // The six address bytes 12 34 56 78 90 12 are expected as the text 123456789012.
        Intent debug = nextStarted(activity, 5000);
        assertEquals(DebugHomeActivity.class.getName(), debug.getComponent().getClassName());
        assertEquals("123456789012", debug.getStringExtra("courts_id"));
        // The address is also kept on the application, not only passed in the intent.
        assertEquals("123456789012", SPLApplication.spl().courtsId());

        activity.onBackPressed();
        assertArrayEquals(Peer.hex(EXIT_TRANSPARENT), Peer.sent(socket));
    }

    /** The module as virtual CCO: 9600 8E1 on port 0, transparent mode, CCO launched, main-node address. */
    @Test
    public void virtualCourtsReadsTheMainNodeAddressThroughTheModule() {
        ShadowBluetoothSocket socket = Module.link();
        ModeVirtualCourtsActivity activity = Robolectric.buildActivity(ModeVirtualCourtsActivity.class, moduleIntent(ModeVirtualCourtsActivity.class)).setup().get();
        Peer.click(activity.findViewById(R.id.tv_mode_virtual_courts_connect));
        // 9600/300 = 32 = 0x20; the byte before the checksum is port 00, which is 02 for the 485
        // port below.
        assertArrayEquals(Peer.hex("97 68 80 00 00 11 22 33 44 55 66 97 05 00 00 40 30 01 20 01 08 00 00 1A E9"), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(CONFIG_DONE));
        // The transparent request follows the config ack with no tap in between.
        assertArrayEquals(Peer.hex(TO_TRANSPARENT), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(TRANSPARENT_DONE));
        View start = activity.findViewById(R.id.tv_mode_virtual_courts_skip);
        // The skip view appears only once the module confirms transparent mode.
        Peer.until(() -> start.getVisibility() == View.VISIBLE, 5000);
        assertTrue(SPLApplication.spl().inTransparent());

        // the CCO's running state (AFN 03 F10) marks it launched
        Peer.reply(socket, Peer.hex("68 36 00 8A 00 00 00 00 00 00 03 02 01" + zeros(39) + " 90 16"));
        TextView status = activity.findViewById(R.id.tv_mode_virtual_courts_cco_status);
        // Skip is tapped only after the status frame has been read as launched.
        Peer.until(() -> activity.getString(R.string.status_cco_launched).equals(status.getText().toString()), 5000);
        Peer.click(start);
        GDW3762 request = new GDW3762(Peer.sent(socket));
        assertEquals(3, request.getAFN());
        assertEquals(4, request.getDATAS().getFn());
        Peer.reply(socket, Peer.hex(MAIN_NODE));
        Intent debug = nextStarted(activity, 5000);
        assertEquals(DebugHomeActivity.class.getName(), debug.getComponent().getClassName());
        assertEquals("123456789012", debug.getStringExtra("courts_id"));

        activity.onBackPressed();
        // Leaving clears the transparent flag as well as sending the exit frame.
        assertFalse(SPLApplication.spl().inTransparent());
        assertArrayEquals(Peer.hex(EXIT_TRANSPARENT), Peer.sent(socket));
    }

    /** RS485 port, 376.1 terminal behind the module: its address opens the debug home. */
    @Test
    public void directCourtsReadsTheTerminalAddressOverRs485() {
        ShadowBluetoothSocket socket = Module.link();
        ModeDirectCourtsActivity activity = Robolectric.buildActivity(ModeDirectCourtsActivity.class, moduleIntent(ModeDirectCourtsActivity.class)).setup().get();
        // Choosing the 485 port makes the last config byte 02 instead of 00.
        Peer.click(activity.findViewById(R.id.ctv_mode_direct_courts_serial_485));
        Peer.click(activity.findViewById(R.id.tv_mode_direct_courts_config));
        assertArrayEquals(Peer.hex("97 68 80 00 00 11 22 33 44 55 66 97 05 00 00 40 30 01 20 01 08 00 02 1C E9"), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(CONFIG_DONE));
        assertArrayEquals(Peer.hex(TO_TRANSPARENT), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(TRANSPARENT_DONE));
        View protocols = activity.findViewById(R.id.rl_mode_direct_protocol_layout);
        Peer.until(() -> protocols.getVisibility() == View.VISIBLE, 5000);

        Peer.click(protocols.findViewById(R.id.ctv_protocol_select_3761));
        Peer.click(activity.findViewById(R.id.tv_mode_direct_courts_connect));
        // The 376.1 read is checked byte for byte, checksum included.
        assertArrayEquals(Peer.hex("68 32 00 32 00 68 4B FF FF FF FF 01 0A 70 00 00 01 0B CE 16"), Peer.sent(socket));
        Peer.reply(socket, Peer.hex("68 42 00 42 00 68 88 FF FF FF FF 01 0A 60 00 00 01 0B 12 34 56 78 0F 16"));
        Intent debug = nextStarted(activity, 5000);
        assertEquals(DebugHomeActivity.class.getName(), debug.getComponent().getClassName());
        // The terminal address bytes 12 34 56 78 come out as 34127856, with each byte pair
        // swapped.
        assertEquals("34127856", debug.getStringExtra("courts_id"));
        // A direct terminal link allows debugging courts; the SPL CCO flow below does not.
        assertTrue(ClientManager.getManager().canDebugCourts());

        activity.onBackPressed();
        assertArrayEquals(Peer.hex(EXIT_TRANSPARENT), Peer.sent(socket));
    }

    /** Leaving before the CCO answered cancels the one-minute status query, so it cannot switch the link later. */
    @Test
    public void leavingVirtualCourtsCancelsThePendingStatusQuery() throws ReflectiveOperationException {
        ShadowBluetoothSocket socket = Module.link();
        ModeVirtualCourtsActivity activity = Robolectric.buildActivity(ModeVirtualCourtsActivity.class, moduleIntent(ModeVirtualCourtsActivity.class)).setup().get();
        Peer.click(activity.findViewById(R.id.tv_mode_virtual_courts_connect));
        Peer.sent(socket);
        Peer.reply(socket, Peer.hex(CONFIG_DONE));
        Peer.sent(socket);
        Peer.reply(socket, Peer.hex(TRANSPARENT_DONE));
        Peer.until(() -> SPLApplication.spl().inTransparent(), 5000);
        // Reaches the private task and its future by reflection to watch the pending status query.
        Field task = ModeVirtualCourtsActivity.class.getDeclaredField("m03F10Task");
        task.setAccessible(true);
        Field future = ThreadUtils.Task.class.getDeclaredField("mFuture");
        future.setAccessible(true);
        Future<?> query = (Future<?>) future.get(task.get(activity));
        // The query is still pending because no status reply was sent.
        assertFalse(query.isDone());

        activity.onBackPressed();
        assertArrayEquals(Peer.hex(EXIT_TRANSPARENT), Peer.sent(socket));
        // Cancellation is checked after the exit frame has gone out.
        assertTrue(query.isCancelled());
    }

    /** Transparent mode for the module opens the pass-through session with its id; module test passes it too. */
    @Test
    public void transparentModeOpensThePassThroughSession() {
        ShadowBluetoothSocket socket = Module.link();
        FaultDiscernConfigActivity activity = Robolectric.buildActivity(FaultDiscernConfigActivity.class, moduleIntent(FaultDiscernConfigActivity.class)).setup().get();
        // This entry sends only the switch frame, with no port configuration first.
        Peer.click(activity.findViewById(R.id.tv_fault_discern_config_transparent));
        assertArrayEquals(Peer.hex(TO_TRANSPARENT), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(TRANSPARENT_DONE));
        Intent session = nextStarted(activity, 5000);
        assertEquals(SelectModeBluetoothActivity.class.getName(), session.getComponent().getClassName());
        // The session screen receives the module id as the same six bytes.
        assertArrayEquals(Peer.hex(MODULE), session.getByteArrayExtra("h_module_address"));

        Peer.click(activity.findViewById(R.id.tv_fault_discern_config_module_test));
        Intent menu = nextStarted(activity, 2000);
        assertEquals(MainPeripheralActivity.class.getName(), menu.getComponent().getClassName());
        // The module-test entry passes the same id to the peripheral menu.
        assertArrayEquals(Peer.hex(MODULE), menu.getByteArrayExtra("h_module_address"));
    }

    /** A refused transparent switch (error code F3) is shown with its code and opens nothing. */
    @Test
    public void refusedTransparentModeShowsTheErrorCode() {
        ShadowBluetoothSocket socket = Module.link();
        FaultDiscernConfigActivity activity = Robolectric.buildActivity(FaultDiscernConfigActivity.class, moduleIntent(FaultDiscernConfigActivity.class)).setup().get();
        Peer.click(activity.findViewById(R.id.tv_fault_discern_config_transparent_485));
        Peer.sent(socket);
        // A reply whose status byte is F3; the dialog shows it as the number 0xF3.
        Peer.reply(socket, Peer.hex("97 FF FF FF FF 11 22 33 44 55 66 97 01 00 01 E0 30 02 F3 96 E9"));
        Peer.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        assertEquals(activity.getString(R.string.fail_reason_error_code, activity.getString(R.string.op_terminal_connect), 0xF3),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // Nothing is started after the refusal.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** 19200 odd parity on the 485 port, then the 698 terminal's address opens the debug home. */
    @Test
    public void directLinkConfiguresThePortAndReadsThe698TerminalAddress() {
        ShadowBluetoothSocket socket = Module.link();
        BluetoothDirectActivity activity = Robolectric.buildActivity(BluetoothDirectActivity.class, moduleIntent(BluetoothDirectActivity.class)).setup().get();
        // Tag positions 4, 2 and 2 give 19200 baud, odd parity and 2 stop bits; 19200/300 = 64 =
        // 0x40.
        choose(activity, R.id.tfl_serial_parameter_baudrate, 4);
        choose(activity, R.id.tfl_serial_parameter_check_bit, 2);
        choose(activity, R.id.tfl_serial_parameter_stop_bit, 2);
        confirm(activity);
        // baud 19200/300, parity odd, 8 data bits, 2 stop bits, mode 2 (485)
        assertArrayEquals(Peer.hex("97 68 80 00 00 11 22 33 44 55 66 97 05 00 00 40 30 01 40 02 08 02 02 3F E9"), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(CONFIG_DONE));
        // Here the config ack only shows a success toast, and this test expects no transparent
        // request.
        Peer.until(() -> activity.getString(R.string.success_param_set).equals(ShadowToast.getTextOfLatestToast()), 5000);

        Peer.click(activity.findViewById(R.id.tv_bluetooth_direct_connect));
        // Connecting before a protocol is chosen only shows a toast.
        assertEquals(activity.getString(R.string.select_protocol_type), ShadowToast.getTextOfLatestToast());
        Peer.click(activity.findViewById(R.id.ctv_protocol_select_698));
        Peer.click(activity.findViewById(R.id.tv_bluetooth_direct_connect));
        // Parses the sent 698 frame and checks that APDU bytes 3 to 6 request 40 01 02 00.
        byte[] apdu = new FieldDlt698(new FrameDlt698(Peer.sent(socket))).apdu;
        assertArrayEquals(Peer.hex("40 01 02 00"), Arrays.copyOfRange(apdu, 3, 7));
        Peer.reply(socket, Peer.hex("68 21 00 C3 05 01 00 00 00 00 00 00 C8 44"
                + " 85 01 07 40 01 02 00 01 09 06 00 00 00 00 00 01 00 00 C5 CF 16"));
        Intent debug = nextStarted(activity, 5000);
        assertEquals(DebugHomeActivity.class.getName(), debug.getComponent().getClassName());
        // The six address bytes 00 00 00 00 00 01 become 000000000001.
        assertEquals("000000000001", debug.getStringExtra("courts_id"));
        assertTrue(ClientManager.getManager().canDebugCourts());

        activity.onBackPressed();
        assertArrayEquals(Peer.hex(EXIT_TRANSPARENT), Peer.sent(socket));
    }

    /** Only CCO and direct are offered; CCO opens nothing until the module is transparent. */
    @Test
    public void splCcoModeWaitsForTransparentModeThenReadsTheMainNode() {
        ShadowBluetoothSocket socket = Module.link();
        // Starts outside transparent mode so that the wait for it below is real.
        SPLApplication.spl().setInTransparent(false);
        SelectModeBluetoothSPLActivity activity = Robolectric.buildActivity(SelectModeBluetoothSPLActivity.class, moduleIntent(SelectModeBluetoothSPLActivity.class)).setup().get();
        // The SPL screen hides the transcriber mode.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_serial_mode_transcriber).getVisibility());
        Peer.click(activity.findViewById(R.id.tv_serial_mode_cco));
        confirm(activity);
        // defaults 9600 8E1, mode 0 (CCO); the ack is followed by the transparent request
        assertArrayEquals(Peer.hex("97 68 80 00 00 11 22 33 44 55 66 97 05 00 00 40 30 01 20 01 08 00 00 1A E9"), Peer.sent(socket));
        Peer.reply(socket, Peer.hex(CONFIG_DONE));
        assertArrayEquals(Peer.hex(TO_TRANSPARENT), Peer.sent(socket));
        // The 376.2 protocol is already set before the module confirms transparency.
        assertEquals(ProtocolEnum.PROTOCOL_3762, ClientManager.getManager().protocol());

        View open = activity.findViewById(R.id.tv_serial_cco_mode_connect);
        // This tap comes before TRANSPARENT_DONE and must send nothing.
        Peer.click(open);
        Peer.reply(socket, Peer.hex(TRANSPARENT_DONE));
        // Waits 1 s of wall time so that the ack is handled before the second tap.
        long end = System.currentTimeMillis() + 1000;
        Peer.until(() -> System.currentTimeMillis() > end, 2000);
        Peer.click(open);
        byte[] request = Peer.sent(socket);
        // one frame only: the tap before the module's answer sent nothing
        assertEquals(request.length, request[1] & 0xFF);
        GDW3762 frame = new GDW3762(request);
        assertEquals(3, frame.getAFN());
        assertEquals(4, frame.getDATAS().getFn());
        Peer.reply(socket, Peer.hex(MAIN_NODE));
        Intent debug = nextStarted(activity, 5000);
        assertEquals(DebugHomeActivity.class.getName(), debug.getComponent().getClassName());
        assertEquals("123456789012", debug.getStringExtra("courts_id"));
        // Unlike the direct flows, this CCO session does not allow debugging courts.
        assertFalse(ClientManager.getManager().canDebugCourts());

        activity.onBackPressed();
        assertArrayEquals(Peer.hex(EXIT_TRANSPARENT), Peer.sent(socket));
    }

    /**
     * Every screen here reads the module id from the h_module_address extra.
     */
    static Intent moduleIntent(Class<? extends Activity> screen) {
        return new Intent(SPLApplication.ctx(), screen).putExtra("h_module_address", Peer.hex(MODULE));
    }

    /** Taps the tag at this position of a group in the serial-parameter sheet. */
    static void choose(FragmentActivity activity, int group, int position) {
        // Waits up to 2 s for the sheet fragment to be added and to have a view before tapping.
        Peer.until(() -> sheet(activity) != null && sheet(activity).getView() != null, 2000);
        // Children of the group are counted from 0.
        Peer.click(((ViewGroup) sheet(activity).getView().findViewById(group)).getChildAt(position));
    }

    static void confirm(FragmentActivity activity) {
        // Confirming the sheet is what makes the screen send its port-configuration frame.
        Peer.until(() -> sheet(activity) != null && sheet(activity).getView() != null, 2000);
        Peer.click(sheet(activity).getView().findViewById(R.id.tv_serial_parameter_confirm));
    }

    /**
     * Returns the first added SerialParameterFragment, or null while none is shown.
     */
    private static DialogFragment sheet(FragmentActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cyreria.operation.ui.connect.widget.SerialParameterFragment && f.isAdded()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /**
     * Builds count bytes of 00, each with a leading space so it joins onto other hex text;
     * zeros(2) gives " 00 00".
     */
    private static String zeros(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(" 00");
        }
        return text.toString();
    }

    /**
     * Polls for up to timeoutMs. getNextStartedActivity removes the intent it returns, so the
     * array keeps that intent and the next call sees the following one.
     */
    static Intent nextStarted(Activity activity, long timeoutMs) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        Peer.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }
}
