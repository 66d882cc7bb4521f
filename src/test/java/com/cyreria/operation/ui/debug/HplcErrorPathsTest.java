package com.cyreria.operation.ui.debug;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.Parser3762Utils;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.debug.activity.ChipInformationActivity;
import com.cyreria.operation.ui.debug.activity.ConcurrentReadTimeActivity;
import com.cyreria.operation.ui.debug.activity.CourtsInformationActivity;
import com.cyreria.operation.ui.debug.activity.HPLCFrequencyActivity;
import com.cyreria.operation.ui.debug.activity.IdInformationActivity;
import com.cyreria.operation.ui.debug.activity.MultiNetworkActivity;
import com.cyreria.operation.ui.debug.activity.PhaseInformationActivity;
import com.cyreria.operation.ui.debug.activity.SubNodeGetActivity;
import com.cyreria.operation.ui.debug.activity.SubNodeOperationActivity;
import com.cyreria.operation.ui.debug.activity.TopologyNetworkActivity;
import com.cyreria.operation.ui.debug.activity.TopologyRecordActivity;
import com.cyreria.operation.ui.debug.activity.VersionPageActivity;
import com.cyreria.operation.ui.debug.activity.VersionWheelActivity;
import com.cyreria.operation.ui.debug.activity.WheelReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cyreria.operation.ui.debug.HplcScreensTest.dialogText;
import static org.junit.Assert.assertEquals;

/** Deny replies and harmless input mistakes on the HPLC and concentrator debug screens (376.1 link). */
@RunWith(RobolectricTestRunner.class)
public class HplcErrorPathsTest {

    /** The concentrator denies the sub-node count three times in a row; the read ends with the hint. */
    @Test
    public void subNodeReadEndsAfterThreeDenials() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        SubNodeGetActivity a = Robolectric.buildActivity(SubNodeGetActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.btnStartRead));
        denyThrice(a, cc, 0x10, 1);
    }

    /** The same three denials end the chip read. */
    @Test
    public void chipReadEndsAfterThreeDenials() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ChipInformationActivity a = Robolectric.buildActivity(ChipInformationActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_chip_information_get));
        denyThrice(a, cc, 0x10, 112);
    }

    /** The CCO's own deny (376.2 AFN 00H F2) ends the phase read with its reason. */
    @Test
    public void phaseReadDeniedByTheCcoShowsTheReason() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        PhaseInformationActivity a = Robolectric.buildActivity(PhaseInformationActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_chip_information_get));
        ccoDenies(cc, 0x10, 31);
    }

    /** The CCO denies its module-id request; the reason is shown. */
    @Test
    public void ccoIdDeniedShowsTheReason() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        IdInformationActivity a = Robolectric.buildActivity(IdInformationActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_id_information_cco_get));
        ccoDenies(cc, 0x03, 12);
    }

    /** A CCO deny of the version page is shown. */
    @Test
    public void versionPageDeniedShowsTheReason() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(3);
        VersionPageActivity a = Robolectric.buildActivity(VersionPageActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.btn_promote_look_over));
        ccoDenies(cc, 0x10, 104);
    }

    /** Setting a band the CCO denies shows the deny message instead of success. */
    @Test
    public void frequencySetDeniedShowsTheReason() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        HPLCFrequencyActivity a = Robolectric.buildActivity(HPLCFrequencyActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.cb_hplc_frequency_band1));
        Peer.click(a.findViewById(R.id.btn_hplc_frequency_enter));
        cc.expect3762(0x05, 16);
        cc.reply3762(0x00, 2, "06");
        Peer.until(() -> MessageParser2.get3762DenyMsg(6).equals(dialogText()), 3000);
    }

    /** A concentrator deny of the forward asks to check the CCO. */
    @Test
    public void multiNetworkDeniedByTheConcentrator() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        MultiNetworkActivity a = Robolectric.buildActivity(MultiNetworkActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_multi_net_get));
        cc.expect3762(0x10, 111);
        cc.reply3761(0x00, 2, "");
        String hint = a.getString(R.string.courts_deny_frame) + ", " + a.getString(R.string.check_module_cco);
        Peer.until(() -> hint.equals(dialogText()), 3000);
    }

    /** With no measure points cached the screen asks to read them first. */
    @Test
    public void concurrentReadWithoutPointsAsksForThem() {
        Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(0);
        ConcurrentReadTimeActivity a = Robolectric.buildActivity(ConcurrentReadTimeActivity.class).setup().get();
        assertEquals(a.getString(R.string.empty_measure_point_info), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** Without an archive the survey asks to read the measure points first. */
    @Test
    public void versionPageWithoutPointsAsksForThem() {
        Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(0);
        VersionPageActivity a = Robolectric.buildActivity(VersionPageActivity.class).setup().get();
        Peer.until(() -> a.getString(R.string.first_get_measure_point).equals(dialogText()), 2000);
    }

    /** Without an archive the wheel read asks to read the measure points first. */
    @Test
    public void wheelReadWithoutPointsAsksForThem() {
        Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(0);
        WheelReadActivity a = Robolectric.buildActivity(WheelReadActivity.class).setup().get();
        Peer.until(() -> a.getString(R.string.first_get_measure_point).equals(dialogText()), 2000);
    }

    /** Opening without an archive asks to read the measure points first; tapping start then sends nothing. */
    @Test
    public void versionWheelWithoutPointsAsksForThem() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(0);
        VersionWheelActivity a = Robolectric.buildActivity(VersionWheelActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.btn_promote_look_over));
        assertToast(a, R.string.first_get_measure_point);
        assertNothingSent(cc);
    }

    /** Sending with no sub-node address asks for one and sends nothing. */
    @Test
    public void subNodeOperationNeedsAnAddress() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        SubNodeOperationActivity a = Robolectric.buildActivity(SubNodeOperationActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_monitor_command_send));
        assertToast(a, R.string.input_address_subnode);
        assertNothingSent(cc);
    }

    /** A CCO deny of a topology page ends the recording session with the reason. */
    @Test
    public void topologyRecordingDeniedShowsTheReason() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(3);
        TopologyRecordActivity a = Robolectric.buildActivity(TopologyRecordActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_topology_record_get));
        ccoDenies(cc, 0x10, 21);
    }

    /** On a 698 link: a round of topology pages through the proxy becomes a recorded row. */
    @Test
    public void topologyRoundIsRecordedThroughTheProxy() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        Concentrator.archive(3);
        TopologyRecordActivity a = Robolectric.buildActivity(TopologyRecordActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_topology_record_get));
        cc.expect698(0x10, 21);
        cc.reply698(0x10, 21, HplcScreensTest.TREE);
        cc.expect698(0x10, 21);
        Peer.click(a.findViewById(R.id.tv_topology_record_get));
        RecyclerView rows = a.findViewById(R.id.lv_topology_record_data);
        Peer.until(() -> rows.getAdapter().getItemCount() == 1, 3000);
    }

    /** On a 698 link: a proxy DAR for the only point fails it and the pass ends. */
    @Test
    public void concurrentReadThroughTheProxyFailsAPointOnADar() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        Concentrator.archive(1);
        ConcurrentReadTimeActivity a = Robolectric.buildActivity(ConcurrentReadTimeActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_concurrent_read_start));
        cc.expect698(0xF1, 1);
        cc.reply698Dar(3);
        Peer.until(() -> a.getString(R.string.meter_read_start).equals(HplcScreensTest.text(a, R.id.tv_concurrent_read_start)), 3000);
        assertEquals("1", HplcScreensTest.text(a, R.id.tv_concurrent_read_total_failed));
    }

    /** A CCO deny of the single-node read is shown in the data-flag line. */
    @Test
    public void subNodeReadDeniedByTheCcoIsShown() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(3);
        SubNodeOperationActivity a = Robolectric.buildActivity(SubNodeOperationActivity.class).setup().get();
        ((android.widget.EditText) a.findViewById(R.id.et_monitor_node_address)).setText("0100000000");
        android.widget.ListView suggestions = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.mListView);
        suggestions.performItemClick(null, 1, 1);
        Peer.click(a.findViewById(R.id.tv_monitor_command_send));
        cc.expect3762(0xF1, 1);
        cc.reply3762(0x00, 2, "06");
        String flag = String.format(a.getString(R.string.node_data_flag), a.getString(R.string.try_later_deny_frame));
        Peer.until(() -> flag.equals(HplcScreensTest.text(a, R.id.tv_node_data_flag)), 3000);
    }

    /** The CCO's deny of a topology page is shown with its reason. */
    @Test
    public void topologyPageDeniedByTheCcoShowsTheReason() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(3);
        TopologyNetworkActivity a = Robolectric.buildActivity(TopologyNetworkActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.butGet));
        ccoDenies(cc, 0x10, 21);
    }

    /** With no concentrator address the screen asks to get it first and sends nothing. */
    @Test
    public void terminalInformationWithoutAnAddressAsksForIt() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        SPLApplication.spl().setCourtsId("");
        CourtsInformationActivity a = Robolectric.buildActivity(CourtsInformationActivity.class).setup().get();
        assertToast(a, R.string.empty_courts_address);
        assertNothingSent(cc);
    }

    /** Without an archive the topology screen asks to read the measure points first and sends nothing. */
    @Test
    public void topologyWithoutPointsAsksForThem() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(0);
        TopologyNetworkActivity a = Robolectric.buildActivity(TopologyNetworkActivity.class).setup().get();
        assertToast(a, R.string.first_get_measure_point);
        assertNothingSent(cc);
    }

    /** Without an archive a finished round asks for the measure points instead of recording; the next round still starts. */
    @Test
    public void topologyRecordingWithoutPointsAsksForThem() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(0);
        TopologyRecordActivity a = Robolectric.buildActivity(TopologyRecordActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_topology_record_get));
        cc.expect3762(0x10, 21);
        cc.reply3762(0x10, 21, HplcScreensTest.TREE);
        assertToast(a, R.string.first_get_measure_point);
        cc.expect3762(0x10, 21);
        Peer.click(a.findViewById(R.id.tv_topology_record_get));
    }

    /** Asking for the CCO id while the STA ids are read is refused with a hint and sends nothing. */
    @Test
    public void ccoIdIsRefusedWhileStaIdsAreRead() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        IdInformationActivity a = Robolectric.buildActivity(IdInformationActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_id_information_get));
        cc.expect3762(0x10, 7);
        Peer.click(a.findViewById(R.id.tv_id_information_cco_get));
        assertToast(a, R.string.try_later_getting_sta_id);
        assertNothingSent(cc);
        // the one-node answer ends the STA read, so its timeout leaves nothing for the next test
        cc.reply3762(0x10, 7, "01 00 01  01 00 00 00 00 01 01 58 43 03 01 AA BB 01");
        Peer.until(() -> ((RecyclerView) a.findViewById(R.id.rv_id_information)).getAdapter().getItemCount() == 1, 3000);
    }

    /** The concentrator denies the forward three times (the first send and two resends); the task ends with the hint. */
    private static void denyThrice(Activity a, Concentrator cc, int afn, int fn) {
        for (int i = 0; i < 3; i++) {
            cc.expect3762(afn, fn);
            cc.reply3761(0x00, 2, "");
        }
        String hint = String.format(a.getString(R.string.end_task_frame_deny_n), 3, a.getString(R.string.check_module_cco));
        Peer.until(() -> hint.equals(dialogText()), 3000);
    }

    /** The CCO answers the forwarded request with a 376.2 deny, code 06; its description is shown. */
    private static void ccoDenies(Concentrator cc, int afn, int fn) {
        cc.expect3762(afn, fn);
        cc.reply3762(0x00, 2, "06");
        String reason = Parser3762Utils.getDenyDescription((byte) 6);
        Peer.until(() -> reason.equals(dialogText()), 3000);
    }

    private static void assertToast(Activity a, int id) {
        Peer.until(() -> a.getString(id).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 2000);
    }

    private static void assertNothingSent(Concentrator cc) throws Exception {
        Thread.sleep(300);
        assertEquals(0, cc.socket.getOutputStreamSink().available());
    }
}
