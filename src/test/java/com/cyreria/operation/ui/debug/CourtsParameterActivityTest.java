/*
 * Drives the concentrator parameter screen in Robolectric over a 376.1 link held by a Concentrator
 * handle. Each test opens the screen by tapping its cell in the debug home's concentrator grid,
 * taps a get or set button, and answers the frames the screen sends with canned replies. It then
 * checks the fields, the error labels under them, the toasts and the progress dialog. The
 * F-constants are the AFN 0AH reply data per Fn, and readAll answers them in the order the one-key
 * read sends its queries. In the write-all test, the values read become the baseline that the
 * read-back is compared against.
 */
package com.cyreria.operation.ui.debug;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.ui.bluetooth.peripheral.UpgradeKit;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.protocol3761.CourtsParameterActivity;
import com.cyreria.operation.ui.widget.EditTextSPL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 376.1 concentrator parameters, read all and write all with read-back. */
@RunWith(RobolectricTestRunner.class)
public class CourtsParameterActivityTest {
    /**
     * Canned data units for AFN 0AH replies, one per Fn. The tests rely only on the fields their
     * assertions name; for example, F1 yields wait timeout 30 and heartbeat 15, and replacing its
     * trailing "00 0F" with "00 10" makes the heartbeat read 16.
     */
    static final String F1 = "00 00 01 00 05 0A 1E 30 00 0F";
    /**
     * F3 is padded to its full length with zeros(11); readAll takes F3 as an argument so that a
     * test can alter it, as the read-back test does.
     */
    static final String F3 = "00 00 04 00 0A 01 02 03 50 1F 0A 01 02 04 51 1F 63 6D 6E 65 74" + zeros(11);
    static final String F4 = "00 00 08 00 13 80 01 38 00 0F FF FF 13 90 00 00 00 0F FF FF";
    static final String F7 = "00 00 40 00 C0 A8 01 64 FF FF FF 00 C0 A8 01 01 00 00 00 00 00 00 00 00 00 00 28 23";
    static final String F8 = "00 00 80 00 11 3C 00 03 0A 00 00 00";
    /**
     * Two padded fixed-width text fields; the first one is what shows as the virtual-net username
     * "vpnuser".
     */
    static final String F16 = "00 00 80 01 76 70 6E 75 73 65 72" + zeros(25) + " 73 65 63 72 65 74" + zeros(26);

    @Test
    public void readAllFillsEverySectionAndWriteAllReadsBack() {
        // Every test starts the same way: the link handle answers what the screen sends, and the
        // screen is reached from the debug home rather than built directly.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        CourtsParameterActivity activity = Concentrator.fromHome(CourtsParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);

        // The one-key get sends the six parameter queries first and the clock query (AFN 0CH F2)
        // last, which is why the clock is answered only after readAll.
        Peer.click(activity.findViewById(R.id.tv_one_key_get_from_concentrator));
        GDW3761 req = readAll(cc, F3);
        // Bytes 7–10 of the first request, each two-byte half with its bytes swapped, must spell
        // the concentrator address that the home screen was given.
        assertEquals(Concentrator.COURTS, String.format("%02X%02X%02X%02X", req.toBytes()[8], req.toBytes()[7], req.toBytes()[10], req.toBytes()[9]));
        cc.answer3761(0x0C, 2, 0x0C, "00 00 02 00 30 15 10 21 65 24");
        // The clock fields are the last to fill, so once the time shows, every earlier section has
        // also been written to the screen.
        Peer.until(() -> "10:15:30".equals(text(activity, R.id.include_clock, R.id.et_clock_time)), 2000);

        assertEquals("30", text(activity, R.id.include_uplink_parameter, R.id.et_uplink_parameter_wait_timeout));
        assertEquals("15", text(activity, R.id.include_uplink_parameter, R.id.et_uplink_parameter_heartbeat));
        assertEquals("10.1.2.3", text(activity, R.id.include_master_address, R.id.et_master_address_used_ip));
        assertEquals("cmnet", text(activity, R.id.include_master_address, R.id.et_master_address_apn));
        assertEquals("13800138000", text(activity, R.id.include_master_number, R.id.et_master_number_mobile));
        assertEquals("vpnuser", text(activity, R.id.include_virtual_net, R.id.et_virtual_net_username));
        // The date has no zero padding on month or day ("2024-5-21", not "2024-05-21").
        assertEquals("2024-5-21", text(activity, R.id.include_clock, R.id.et_clock_date));

        // write all: every section is sent with what was read, each confirmed, then read back
        Peer.click(activity.findViewById(R.id.tv_one_key_set));
        // In a write-all, the first frame is AFN 04H F1. The reply data "00 00 01 00" is used as
        // the confirmation throughout these tests.
        GDW3761 set = cc.answer3761(0x04, 1, 0x00, "00 00 01 00");
        // The uplink set carries exactly the six bytes that followed the four-byte prefix in the
        // F1 reply, so a section is written back unchanged from what was read.
        assertArrayEquals(Peer.hex("05 0A 1E 30 00 0F"), Arrays.copyOf(set.getDATA().getDATA(), 6));
        // The remaining sets must be answered in the order the screen sends them: F3, F4, F7, F8,
        // then F16.
        for (int fn : new int[]{3, 4, 7, 8, 16}) {
            cc.answer3761(0x04, fn, 0x00, "00 00 01 00");
        }
        // The read-back uses a master-address reply with two bytes changed, so the port read back
        // (8018) differs from the written baseline (8016).
        readAll(cc, F3.replace("50 1F", "52 1F"));
        Peer.until(() -> "8018".equals(text(activity, R.id.include_master_address, R.id.et_master_address_used_port)), 2000);
        View portError = activity.findViewById(R.id.include_master_address)
                .findViewById(R.id.et_master_address_used_port).findViewById(R.id.tv_item_edit_err);
        assertEquals(View.VISIBLE, portError.getVisibility());
        // The label names both values, baseline first and device value second.
        assertEquals("基准值 8016 与设备值 8018 不一致", ((TextView) portError).getText().toString());
        View ipError = activity.findViewById(R.id.include_master_address)
                .findViewById(R.id.et_master_address_used_ip).findViewById(R.id.tv_item_edit_err);
        // The IP address read back matches the baseline, so its error label stays hidden.
        assertTrue(ipError.getVisibility() != View.VISIBLE);
    }

    @Test
    public void denyOfASetShowsFailure() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        CourtsParameterActivity activity = Concentrator.fromHome(CourtsParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        // All four uplink fields are filled so that the single-section set has something to send.
        View uplink = activity.findViewById(R.id.include_uplink_parameter);
        ((EditTextSPL) uplink.findViewById(R.id.et_uplink_parameter_launch_send_delay)).setEditContent("10");
        ((EditTextSPL) uplink.findViewById(R.id.et_uplink_parameter_wait_timeout)).setEditContent("30");
        ((EditTextSPL) uplink.findViewById(R.id.et_uplink_parameter_redial_count)).setEditContent("3");
        ((EditTextSPL) uplink.findViewById(R.id.et_uplink_parameter_heartbeat)).setEditContent("15");
        Peer.click(uplink.findViewById(R.id.include_uplink_parameter_buttons).findViewById(R.id.tv_concentrator_set));
        // Answering with "00 00 02 00" instead of the confirming "00 00 01 00" denies the set, and
        // the toast must end with the fail string.
        cc.answer3761(0x04, 1, 0x00, "00 00 02 00");
        Peer.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(activity.getString(R.string.fail)), 2000);
    }

    @Test
    public void proxyWithUserAuthenticationIsSentWithItsConnectType() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        CourtsParameterActivity activity = Concentrator.fromHome(CourtsParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        // The address, subnet, gateway and monitor port are already filled, and the http proxy is
        // checked.
        View terminal = terminalAddressWithHttpProxy(activity);
        ((EditTextSPL) terminal.findViewById(R.id.et_terminal_address_proxy_server_ip)).setEditContent("10.0.0.1");
        ((EditTextSPL) terminal.findViewById(R.id.et_terminal_address_proxy_server_port)).setEditContent("8080");
        // user/password authentication is the preset choice
        ((EditTextSPL) terminal.findViewById(R.id.et_terminal_address_proxy_username)).setEditContent("ab");
        ((EditTextSPL) terminal.findViewById(R.id.et_terminal_address_proxy_pwd)).setEditContent("cd");
        Peer.click(terminal.findViewById(R.id.terminal_address_buttons).findViewById(R.id.tv_concentrator_set));
        // The terminal address is AFN 04H F7. Its data is checked in two slices, and bytes 17 and
        // 18 between those slices are not asserted.
        GDW3761 set = cc.answer3761(0x04, 7, 0x00, "00 00 01 00");
        // proxy type 1 (http), address, port, connect type 1 (user/password), then "ab" and "cd"
        assertArrayEquals(Peer.hex("01 0A 00 00 01"), Arrays.copyOfRange(set.getDATA().getDATA(), 12, 17));
        // Each credential is written as a length byte (02) followed by its ASCII bytes: 61 62 is
        // "ab" and 63 64 is "cd".
        assertArrayEquals(Peer.hex("01 02 61 62 02 63 64"), Arrays.copyOfRange(set.getDATA().getDATA(), 19, 26));
        Peer.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(activity.getString(R.string.success)), 2000);
    }

    @Test
    public void unansweredClockEndsTheOneKeyGet() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        CourtsParameterActivity activity = Concentrator.fromHome(CourtsParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        // The one-key get is started, and everything except the clock is answered.
        Peer.click(activity.findViewById(R.id.tv_one_key_get_from_concentrator));
        readAll(cc, F3);
        // the clock query and its three retries, 5 s apart, are never answered
        for (int i = 0; i < 4; i++) {
            // Each pass expects the clock query again and then advances the main looper by five
            // seconds. Four passes cover the first query and its three retries.
            cc.expect3761(0x0C, 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        // After the last retry times out, the progress dialog is no longer showing.
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
        // a later uplink parameter reply does not start the chain again
        View uplink = activity.findViewById(R.id.include_uplink_parameter);
        // A single-section get of the uplink parameters is made after the chain has ended.
        Peer.click(uplink.findViewById(R.id.include_uplink_parameter_buttons).findViewById(R.id.tv_concentrator_get));
        cc.answer3761(0x0A, 1, 0x0A, F1.replace("00 0F", "00 10"));
        // The changed reply shows heartbeat 16, proving the reply was still applied.
        Peer.until(() -> "16".equals(text(activity, R.id.include_uplink_parameter, R.id.et_uplink_parameter_heartbeat)), 2000);
        // No further query follows, so the single get did not resume the one-key chain.
        UpgradeKit.nothingSent(cc.socket);
    }

    @Test
    public void blankProxyAddressClosesTheSetOrGoesOnWithTheOneKeySet() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        CourtsParameterActivity activity = Concentrator.fromHome(CourtsParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        // http proxy checked, its address and port left blank
        View terminal = terminalAddressWithHttpProxy(activity);
        // A set with the proxy checked but its address and port blank closes the progress dialog
        // straight away, without a frame for the test to answer.
        Peer.click(terminal.findViewById(R.id.terminal_address_buttons).findViewById(R.id.tv_concentrator_set));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
        // in a one-key set, the blank uplink parameter and master address are skipped, and after
        // the terminal address the uplink mode is still sent
        View mode = activity.findViewById(R.id.include_uplink_mode);
        ((EditTextSPL) mode.findViewById(R.id.et_uplink_mode_redial_interval)).setEditContent("60");
        ((EditTextSPL) mode.findViewById(R.id.et_uplink_mode_redial_count)).setEditContent("3");
        ((EditTextSPL) mode.findViewById(R.id.et_uplink_mode_disconnect_time)).setEditContent("10");
        // In the one-key set, the first frame is F4, because the uplink parameters and master
        // address before it are blank.
        Peer.click(activity.findViewById(R.id.tv_one_key_set));
        cc.answer3761(0x04, 4, 0x00, "00 00 01 00");
        // F7 is skipped because of the blank proxy, and the chain goes on to F8.
        cc.expect3761(0x04, 8);
    }

    @Test
    public void readBackSkipsTheSectionsAOneKeySetLeftBlankAndEnds() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        CourtsParameterActivity activity = Concentrator.fromHome(CourtsParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        // all blank: only the master number and the virtual network are sent
        Peer.click(activity.findViewById(R.id.tv_one_key_set));
        // With every section blank except the master number and the virtual net, only F4 and F16
        // are sent before read-back starts.
        cc.answer3761(0x04, 4, 0x00, "00 00 01 00");
        cc.answer3761(0x04, 16, 0x00, "00 00 01 00");
        readAll(cc, F3);
        // The username is filled from F16, the last reply of the read-back.
        Peer.until(() -> "vpnuser".equals(text(activity, R.id.include_virtual_net, R.id.et_virtual_net_username)), 2000);
        // read-back has ended, so a later reply is kept and asks for nothing more
        View master = activity.findViewById(R.id.include_master_address);
        Peer.click(master.findViewById(R.id.include_master_address_buttons).findViewById(R.id.tv_concentrator_get));
        // The master address is answered with the unchanged F3.
        cc.answer3761(0x0A, 3, 0x0A, F3);
        Peer.until(() -> "10.1.2.3".equals(text(activity, R.id.include_master_address, R.id.et_master_address_used_ip)), 2000);
        // No query follows the reply, showing that read-back does not restart.
        UpgradeKit.nothingSent(cc.socket);
    }

    /** Fills the terminal address and checks the http proxy; returns the terminal address section. */
    private static View terminalAddressWithHttpProxy(CourtsParameterActivity activity) {
        // Fills the four address fields of the terminal section and clicks "use proxy" before
        // "http". The caller still has to fill in the proxy address and port, or leave them blank.
        View terminal = activity.findViewById(R.id.include_terminal_address);
        ((EditTextSPL) terminal.findViewById(R.id.et_terminal_address_ip)).setEditContent("192.168.1.100");
        ((EditTextSPL) terminal.findViewById(R.id.et_terminal_address_subnet)).setEditContent("255.255.255.0");
        ((EditTextSPL) terminal.findViewById(R.id.et_terminal_address_gateway)).setEditContent("192.168.1.1");
        ((EditTextSPL) terminal.findViewById(R.id.et_terminal_address_monitor_port)).setEditContent("9001");
        Peer.click(terminal.findViewById(R.id.cb_terminal_address_use_proxy));
        Peer.click(terminal.findViewById(R.id.cb_terminal_address_proxy_http));
        return terminal;
    }

    /** Answers the one-key read of AFN 0AH F1, F3 (this one), F4, F7, F8 and F16; returns the F1 request. */
    static GDW3761 readAll(Concentrator cc, String f3) {
        // The replies go in the fixed order F1, F3, F4, F7, F8, F16. The F1 request is returned so
        // that callers can check the address it carries.
        GDW3761 f1 = cc.answer3761(0x0A, 1, 0x0A, F1);
        cc.answer3761(0x0A, 3, 0x0A, f3);
        cc.answer3761(0x0A, 4, 0x0A, F4);
        cc.answer3761(0x0A, 7, 0x0A, F7);
        cc.answer3761(0x0A, 8, 0x0A, F8);
        cc.answer3761(0x0A, 16, 0x0A, F16);
        return f1;
    }

    static String text(CourtsParameterActivity activity, int section, int field) {
        // Reads a field as its EditTextSPL text; the section id narrows the lookup, since the
        // field ids repeat inside each include.
        return ((EditTextSPL) activity.findViewById(section).findViewById(field)).getEditString();
    }

    /**
     * Returns n copies of " 00", each with a leading space, so that the result can be appended
     * straight after a hex string; zeros(2) is " 00 00" and zeros(0) is "".
     */
    static String zeros(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(" 00");
        }
        return sb.toString();
    }
}
