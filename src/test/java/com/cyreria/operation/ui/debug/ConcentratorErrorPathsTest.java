/*
 * Drives the concentrator debug screens under Robolectric into their refusal and failure branches
 * and checks what the user is told. Most tests link a fake concentrator with Concentrator.link and
 * open a screen through the debug home with Concentrator.fromHome. They then enter bad input or
 * script a refusing reply with answer698, and assert the latest toast or dialog text. The input
 * tests end with nothingSent, which confirms that no byte reached the fake concentrator's socket.
 * The infrared test instead points the velvotor client at a local server socket that accepts but
 * never writes, and restores the shared ClientManager and system property afterwards.
 */
package com.cyreria.operation.ui.debug;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.velvotor.VelvotorClient;
import com.cyreria.operation.connect.velvotor.VelvotorEnum;
import com.cyreria.operation.connect.velvotor.driver.IrdaLaserClient;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.debug.activity.ReadParameterActivity;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.protocol3761.CourtsParameterActivity;
import com.cyreria.operation.ui.debug.protocol3761.MeasurePointGetActivity;
import com.cyreria.operation.ui.debug.protocol3761.MeasurePointSetActivity;
import com.cyreria.operation.ui.debug.protocol698.CollectRecordBatchAddActivity;
import com.cyreria.operation.ui.debug.protocol698.CourtsParameter698Activity;
import com.cyreria.operation.ui.debug.protocol698.NetworkTopologyUnitGetActivity;
import com.cyreria.operation.ui.debug.protocol698.TaskConfigurationGetActivity;
import com.cyreria.operation.ui.debug.velvotor.InfraredMeterActivity;
import com.cyreria.operation.ui.debug.velvotor.SoDebugCourtsActivity;
import com.cyreria.operation.ui.widget.EditTextSPL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Input mistakes the concentrator screens check before sending, a refused task table read,
 * a refused topology read and one before the meter list is known, the handheld home without an id,
 * and a meter that never answers. */
@RunWith(RobolectricTestRunner.class)
public class ConcentratorErrorPathsTest {

    @Test
    public void masterAddressWithoutApnIsNotSent() throws IOException {
        // The returned fake concentrator is kept only so nothingSent can inspect its socket at the
        // end.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        CourtsParameterActivity activity = Concentrator.fromHome(CourtsParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        // All four address and port fields are filled and the remaining master-address input is
        // left empty, so the set must be refused before any frame is built.
        View master = activity.findViewById(R.id.include_master_address);
        ((EditTextSPL) master.findViewById(R.id.et_master_address_used_ip)).setEditContent("10.1.2.3");
        ((EditTextSPL) master.findViewById(R.id.et_master_address_used_port)).setEditContent("8016");
        ((EditTextSPL) master.findViewById(R.id.et_master_address_alternate_ip)).setEditContent("10.1.2.4");
        ((EditTextSPL) master.findViewById(R.id.et_master_address_alternate_port)).setEditContent("8017");
        Peer.click(master.findViewById(R.id.include_master_address_buttons).findViewById(R.id.tv_concentrator_set));
        // The expected toast is the input-parameter format with the internet address label filled
        // in, compared against the latest toast only.
        assertEquals(String.format(activity.getString(R.string.format_s_input_parameter),
                activity.getString(R.string.tv_jzq_connect_internet_address)), ShadowToast.getTextOfLatestToast());
        nothingSent(cc);
    }

    @Test
    public void emptyOrTooLargeEmptyPageStopCountStartsNoRead() throws IOException {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ReadParameterActivity params = Concentrator.fromHome(ReadParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_GET);
        // tapStartRead leaves the page-count dialog open, which is then taken as the latest
        // dialog.
        MeasurePointGetActivity activity = MeasurePointGetActivityTest.tapStartRead(params);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("");
        // Idling the main looper for a second lets the dialog react to the cleared input before
        // the button state is read; an empty count must leave the positive button disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        // 2040 points in pages of 10: at most 204 empty pages
        dialog.getInputEditText().setText("205");
        // 205 is one more than the limit worked out in the comment above, so confirming must raise
        // the too-large toast instead of starting the read.
        Peer.click(dialog.getActionButton(DialogAction.POSITIVE));
        assertEquals(activity.getString(R.string.abnormal_input_count_greater_than), ShadowToast.getTextOfLatestToast());
        nothingSent(cc);
    }

    @Test
    public void meterAddressThatIsNotTwelveHexDigitsIsRefused() {
        Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        MeasurePointSetActivity activity = Concentrator.fromHome(MeasurePointSetActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_WRITE);
        // The address has twelve characters but ends in G, so only the hex check can reject it.
        MeasurePointSetActivityTest.addMeter(activity, "00000000000G");
        assertEquals(activity.getString(R.string.unmatched_op_terminal_address_hex_12), ShadowToast.getTextOfLatestToast());
        // An adapter count of zero shows the refused address was not added as a row.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_point_set_content)).getAdapter().getItemCount());
    }

    @Test
    public void wirelessHeartbeatThatIsNotANumberStopsTheWriteAll() throws IOException {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        CourtsParameter698Activity activity = Concentrator.fromHome(CourtsParameter698Activity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        // The last value uses the letter O in place of a zero, so the heartbeat is the one field
        // that is not a number while the other seven hold ordinary values.
        String[] values = {"cmnet", "user", "pwd", "10.0.0.1", "8080", "30", "3", "6O"};
        int[] ids = {R.id.et_wireless_apn, R.id.et_wireless_account, R.id.et_wireless_password, R.id.et_wireless_proxy_address,
                R.id.et_wireless_proxy_port, R.id.et_wireless_timeout, R.id.et_wireless_redial_count, R.id.et_wireless_heartbeat};
        // values and ids are paired by index and both have eight entries.
        for (int i = 0; i < ids.length; i++) {
            ((EditTextSPL) activity.findViewById(ids[i])).setEditContent(values[i]);
        }
        Concentrator698ScreensTest.tap(activity.findViewById(R.id.tv_698_one_key_set));
        assertEquals(activity.getString(R.string.unmatched_wireless_public_mode), ShadowToast.getTextOfLatestToast());
        nothingSent(cc);
    }

    @Test
    public void unitWithoutPortStopsTheBatchAdd() throws IOException {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        CollectRecordBatchAddActivity activity = Concentrator.fromHome(CollectRecordBatchAddActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_WRITE);
        // The first unit is filled inside the record content view with index 1 and a twelve-digit
        // address.
        Concentrator698ScreensTest.fillUnit(activity.findViewById(R.id.crv_collect_record_content), "1", "000000000001");
        Peer.click(activity.findViewById(R.id.tv_collect_record_add_one));
        ViewGroup units = activity.findViewById(R.id.ll_collect_record_view_wrapper);
        // Tapping add-one appends a unit view, so the newest unit is taken as the last child of
        // the wrapper.
        View second = units.getChildAt(units.getChildCount() - 1);
        Concentrator698ScreensTest.fillUnit(second, "2", "000000000002");
        // Clearing the second unit's port after filling it leaves that one field empty, so the
        // config tap must stop on the port check.
        Concentrator698ScreensTest.text(second, R.id.et_collect_unit_port, "");
        Peer.click(activity.findViewById(R.id.tv_collect_record_config));
        assertEquals(activity.getString(R.string.input_port), ShadowToast.getTextOfLatestToast());
        nothingSent(cc);
    }

    @Test
    public void taskTableDarIsShown() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        // The home is built directly with setup() rather than through fromHome, because the task
        // table screen is reached by tapping the title text.
        DebugHomeActivity home = Robolectric.buildActivity(DebugHomeActivity.class).setup().get();
        Peer.click(home.findViewById(R.id.tv_title_text));
        // Concentrator.open starts TaskConfigurationGetActivity from the intent that the title tap
        // produced.
        Concentrator.open(TaskConfigurationGetActivity.class, shadowOf(home).getNextStartedActivity());
        // answer698 pairs the expected request pattern with the reply to send; this reply is one
        // the screen must report as a refusal.
        cc.answer698("05 01 PP 60 12 02 00 00", "85 05 PP 01 00 01 00 03 00 00");
        // Peer.until polls for up to 3000 ms until the dialog shows the refusal text.
        Peer.until(() -> "拒绝读写".equals(Concentrator698ScreensTest.dialogText()), 3000);
    }

    @Test
    public void meterThatNeverAnswersShowsAReceiveFailure() throws Exception {
        // Port 0 takes a free port, and binding to loopback with a backlog of one suits the single
        // infrared link.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The velvotor.peer property carries the server's address as host:port; the outer
            // finally clears it so later tests do not inherit it.
            System.setProperty("velvotor.peer", InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort());
            VelvotorClient client = VelvotorClient.getInstance();
            client.typeVelvotor(VelvotorEnum.LaserIRDA);
            client.config(1200, 8, 2, 1, 0);
            // The infrared link is registered as connected in the shared ClientManager, with the
            // meter as terminal, before the screen is built.
            ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_INFRARED_KEYMANTEK, client, ProtocolEnum.PROTOCOL_698, false);
            ClientManager.getManager().setVelvotorEnum(VelvotorEnum.LaserIRDA);
            ClientManager.getManager().setTerminalEnum(com.cyreria.operation.connect.TerminalEnum.METER);
            InfraredMeterActivity screen = Robolectric.buildActivity(InfraredMeterActivity.class, new Intent()).setup().get();
            // accept waits for the client's connection; the accepted socket is never written, so
            // the meter address read gets no answer.
            try (Socket meter = server.accept()) {
                Peer.click(screen.findViewById(R.id.btn_debug_meter_address_get));
                // The read must end with the receive-failure toast.
                assertEquals(screen.getString(R.string.fail_rcv_data), ShadowToast.getTextOfLatestToast());
            } finally {
                // deInitSo runs even when the assertion fails, releasing the laser client before
                // the manager is closed.
                IrdaLaserClient.getInstance().deInitSo();
            }
        } finally {
            // Closing the manager and clearing the property undo the shared state set above before
            // the next test runs.
            ClientManager.getManager().close();
            System.clearProperty("velvotor.peer");
        }
    }

    @Test
    public void topologyDarEndsTheQuery() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        NetworkTopologyUnitGetActivity activity = Concentrator.fromHome(NetworkTopologyUnitGetActivity.class,
                R.id.rv_debug_home_hplc_recycler, FuncHPLC.HPLC_TOPOLOGY);
        // butGet is checked twice: it is disabled while the query runs and re-enabled once the
        // refusal ends the query.
        View get = activity.findViewById(R.id.butGet);
        Peer.click(get);
        assertFalse(get.isEnabled());
        // The topology read is answered with a refusal in place of data.
        cc.answer698("05 01 PP F2 09 07 00 00", "85 01 PP F2 09 07 00 00 03 00 00");
        Peer.until(() -> "拒绝读写".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertTrue(get.isEnabled());
        // The latest dialog must no longer be showing once the refusal ends the query.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void topologyBeforeTheMeterListIsReadIsNotCompared() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        // archive(0) leaves the meter list empty, so opening the screen already warns that measure
        // points must be read first.
        Concentrator.archive(0);
        NetworkTopologyUnitGetActivity activity = Concentrator.fromHome(NetworkTopologyUnitGetActivity.class,
                R.id.rv_debug_home_hplc_recycler, FuncHPLC.HPLC_TOPOLOGY);
        assertEquals(activity.getString(R.string.first_get_measure_point), ShadowToast.getTextOfLatestToast());
        View get = activity.findViewById(R.id.butGet);
        Peer.click(get);
        // The reply carries one node built by Concentrator698ScreensTest.node, so the count toast
        // reads 1.
        cc.answer698("05 01 PP F2 09 07 00 00", "85 01 PP F2 09 07 00 01 01 01" + Concentrator698ScreensTest.node("00 00 00 00 00 01") + " 00 00");
        Peer.until(get::isEnabled, 3000);
        // showedToast searches every toast shown, while the next assertion checks that the warning
        // came last, after the count.
        assertTrue(ShadowToast.showedToast(String.format(activity.getString(R.string.done_get_topology_count_d), 1)));
        assertEquals(activity.getString(R.string.first_get_measure_point), ShadowToast.getTextOfLatestToast());
        // An empty online-count field shows the topology was not compared against a meter list.
        assertEquals("", ((TextView) activity.findViewById(R.id.tvOnlineNo)).getText().toString());
    }

    @Test
    public void soCourtsHomeWithoutAnIdUsesTheAppsOrSaysThereIsNone() {
        // The application's courts id is set first because the screen falls back to it when the
        // intent carries no id.
        SPLApplication.spl().setCourtsId(Concentrator.COURTS);
        SoDebugCourtsActivity home = Robolectric.buildActivity(SoDebugCourtsActivity.class, new Intent()).setup().get();
        // An empty intent has no id extra, so the screen reports the missing id in a toast and
        // still shows the app's courts id.
        assertEquals("启动SO集中器调试错误: 未传递ID!", ShadowToast.getTextOfLatestToast());
        assertEquals(Concentrator.COURTS, ((TextView) home.findViewById(R.id.tv_so_debug_courts_id)).getText().toString());

        // With the app id also empty there is nothing to fall back on: the toast says the courts
        // address is empty and the id view stays blank.
        SPLApplication.spl().setCourtsId("");
        home = Robolectric.buildActivity(SoDebugCourtsActivity.class, new Intent()).setup().get();
        assertEquals(home.getString(R.string.empty_courts_address), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) home.findViewById(R.id.tv_so_debug_courts_id)).getText().toString());
    }

    /** Nothing reached the concentrator. */
    private static void nothingSent(Concentrator cc) throws IOException {
        // Idling the main looper for a second runs posted and delayed UI work that could start a
        // send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            // The 300 ms real sleep gives background sending threads time to write, and the second
            // idle runs anything they posted back.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupt fails the check rather than letting it pass early.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Zero bytes available on the output sink means nothing was written to the fake
        // concentrator's socket.
        assertEquals(0, cc.socket.getOutputStreamSink().available());
    }
}
