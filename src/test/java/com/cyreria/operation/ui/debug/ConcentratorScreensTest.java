/*
 * Exercises concentrator screens over a 376.1 link by scripting the fake concentrator turn by
 * turn. expect3761 or expect3762 waits for the next request of a given AFN and Fn and returns its
 * bytes, and reply3761 or reply3762 sends the answer. Results are read back from the screen's text
 * views through the text helper at the end. The wheel and version tests also save their results
 * and look for point addresses in the saved file.
 */
package com.cyreria.operation.ui.debug;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.bluetooth.peripheral.UpgradeKit;
import com.cyreria.operation.ui.debug.activity.CourtsInformationActivity;
import com.cyreria.operation.ui.debug.activity.MeterReadWheelActivity;
import com.cyreria.operation.ui.debug.activity.ReadParameterActivity;
import com.cyreria.operation.ui.debug.activity.VersionWheelActivity;
import com.cyreria.operation.ui.debug.activity.WheelReadActivity;
import com.cyreria.operation.ui.debug.protocol3761.MeasurePointGetActivity;
import com.cyreria.operation.ui.widget.EditTextSPL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Concentrator grid screens on a 376.1 Bluetooth link. */
@RunWith(RobolectricTestRunner.class)
public class ConcentratorScreensTest {

    /** C3: AFN 09H F1 and F2 fill the terminal version and port panels. */
    @Test
    public void terminalInformationShowsVersionAndPorts() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        CourtsInformationActivity a = Robolectric.buildActivity(CourtsInformationActivity.class).setup().get();
        // Both panels include the same button layout, so each Get button is found through its own
        // panel's include.
        View info = a.findViewById(R.id.include_terminal_information_content);
        Peer.click(info.findViewById(R.id.include_terminal_info_buttons).findViewById(R.id.tv_concentrator_get));
        // expect3761 waits for the F1 information request before the scripted reply is sent.
        cc.expect3761(0x09, 1);
        cc.reply3761(0x09, 1, "41 42 43 44 30 30 30 30 30 30 30 31 56 31 2E 30 15 06 24"
                + " 43 41 50 30 30 30 30 30 30 30 31 33 37 36 31 48 31 2E 30 01 02 23");
        // Peer.until polls for up to 3000 ms for the hardware date; the remaining fields are then
        // checked directly.
        Peer.until(() -> text(info, R.id.et_terminal_info_hardware_release_date).equals("2023-02-01"), 3000);
        assertEquals("ABCD", text(info, R.id.et_terminal_info_factory_code));
        assertEquals("00000001", text(info, R.id.et_terminal_info_number));
        assertEquals("V1.0", text(info, R.id.et_terminal_info_software_version));
        assertEquals("2024-06-15", text(info, R.id.et_terminal_info_software_release_date));
        assertEquals("3761", text(info, R.id.et_terminal_info_protocol_version));

        View ports = a.findViewById(R.id.include_terminal_port_config_content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // both Get buttons share one double-tap guard
        Peer.click(ports.findViewById(R.id.include_port_config_buttons).findViewById(R.id.tv_concentrator_get));
        // The port panel's Get must produce an F2 request, not another F1.
        cc.expect3761(0x09, 2);
        cc.reply3761(0x09, 2, "01 00 00 00 2C 01 00 00 00 00 0A 0B 0C 0D 0E 0F 02");
        // The port count is polled first, and capacity and MAC are checked once it appears.
        Peer.until(() -> text(ports, R.id.et_port_config_port_count).equals("2"), 3000);
        assertEquals("300", text(ports, R.id.et_port_config_ammeter_capacity));
        assertEquals("10/11/12/13/14/15", text(ports, R.id.et_port_config_mac));
    }

    /** The resend count and timeout entered go to the measure-point read. */
    @Test
    public void readParametersArePassedToTheMeasurePointRead() {
        Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ReadParameterActivity a = Robolectric.buildActivity(ReadParameterActivity.class).setup().get();
        ((EditTextSPL) a.findViewById(R.id.et_read_parameter_redial_count)).setEditContent("3");
        ((EditTextSPL) a.findViewById(R.id.et_read_parameter_timeout)).setEditContent("8");
        Peer.click(a.findViewById(R.id.tv_read_parameter_confirm));
        // The next screen's intent is only recorded, not started, so only its target and extras
        // are checked.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MeasurePointGetActivity.class.getName(), next.getComponent().getClassName());
        // The fallback values 2 and 0 apply only when an extra is missing, so a match shows the
        // entered numbers were passed on.
        assertEquals(3, next.getIntExtra("read_parameter_redial_count", 2));
        // The timeout is entered in seconds and passed in milliseconds: 8 becomes 8000.
        assertEquals(8000, next.getIntExtra("read_parameter_timeout", 0));
        // The parameter screen finishes itself once it hands over.
        assertTrue(a.isFinishing());
    }

    /** C16: each archive point is read by AFN 10H F9 (meter time); a reply counts success, a deny failure; saved. */
    @Test
    public void wheelReadOfMeterTimeCountsAndSaves() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        // archive(2) stores two measure points, so the wheel sends two F9 reads in turn.
        Concentrator.archive(2);
        WheelReadActivity a = Robolectric.buildActivity(WheelReadActivity.class).setup().get();
        Peer.forgetLastTap(); // the energy wheel's test taps the same start id
        Peer.click(a.findViewById(R.id.tvStart));
        byte[] first = cc.expect3761(0x10, 9);
        // Six bytes at offset 20 of each request hold the point address, which must follow archive
        // order, first point then second.
        assertEquals("01 00 00 00 00 01", Concentrator.hex(first, 20, 6));
        cc.reply3761(0x10, 9, "1F 01 00 00 00 00 01 05 07 02 01 00 04 30 15 10");
        byte[] second = cc.expect3761(0x10, 9);
        assertEquals("02 00 00 00 00 01", Concentrator.hex(second, 20, 6));
        // The second read gets a deny instead of data, which must be counted as a failure.
        cc.reply3761(0x00, 2, "");
        // Both counters are checked by how their text ends: one failure and one success.
        Peer.until(() -> text(a.getWindow().getDecorView(), R.id.tvFNum).endsWith("1"), 3000);
        assertTrue(text(a.getWindow().getDecorView(), R.id.tvSNum).endsWith("1"));
        Peer.click(a.findViewById(R.id.tv_local_rotation_result_save));
        // resultFile locates the saved result by its name prefix.
        String saved = HplcScreensTest.resultFile("轮抄");
        // Both point addresses must appear in the saved text, the denied point as well as the
        // answered one.
        assertTrue(saved, saved.contains("010000000001") && saved.contains("010000000002"));
    }

    /**
     * The energy wheel read (MeterReadWheelActivity): a timeout and a meter's failure reply each count as
     * failed; a deny coming after its point's timeout counts nothing more.
     */
    @Test
    public void energyWheelCountsAFailedPointOnce() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(2);
        MeterReadWheelActivity a = Robolectric.buildActivity(MeterReadWheelActivity.class).setup().get();
        Peer.forgetLastTap();
        Peer.click(a.findViewById(R.id.tvStart));
        byte[] first = cc.expect3761(0x10, 9);
        // UpgradeKit.lapse moves time on by 20 000 ms so the first point's wait runs out and the
        // next request follows.
        UpgradeKit.lapse(20000);
        cc.expect3761(0x10, 9);
        // A deny built on the first request's frame arrives after that point's timeout and must
        // not be counted again.
        Peer.reply(cc.socket, Concentrator.frame3761(first, 0x00, Peer.hex("00 00 02 00")));
        cc.reply3761(0x10, 9, "1F 01 00 00 00 00 01 00 00");
        // The start button's text returning to its start label marks the end of the pass.
        Peer.until(() -> a.getString(R.string.wheel_read_start).equals(text(a.getWindow().getDecorView(), R.id.tvStart)), 3000);
        // Two failures: the timeout and the meter's failure reply; the late deny adds nothing.
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.tvFNum));
    }

    /** C17: per archive point, AFN 03H F1 to that meter's module through the forward; vendor and version saved. */
    @Test
    public void versionOfEachMeterModuleIsReadAndSaved() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(2);
        VersionWheelActivity a = Robolectric.buildActivity(VersionWheelActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.btn_promote_look_over));
        for (int meter = 1; meter <= 2; meter++) {
            // Points are served in archive order; the address in each reply begins with the meter
            // number, 01 then 02.
            cc.expect3762(0x03, 1);
            cc.reply3762("0" + meter + " 00 00 00 00 01  01 00 34 12 00 00", 0x03, 1, "58 43 30 31 15 06 24 02 01");
        }
        // The button label going back to look_version marks the end of the pass.
        Peer.until(() -> text(a.getWindow().getDecorView(), R.id.btn_promote_look_over).equals(a.getString(R.string.look_version)), 3000);
        Peer.click(a.findViewById(R.id.btn_version_look_result_save));
        String saved = HplcScreensTest.resultFile("版本查看");
        // The saved file must hold the second meter's address and the version value the replies
        // carried.
        assertTrue(saved, saved.contains("010000000002") && saved.contains("0102"));
    }

    static String text(View root, int id) {
        // The view found under root is cast to TextView, so the id must name a TextView or a
        // subclass.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
