/*
 * Drives, under Robolectric, the debug screens that are started only by an explicit intent, with a
 * fake concentrator on a 376.1 link standing in for the device. Each test takes the same path:
 * link a Concentrator, seed the measure-point archive if needed, tap a control, capture the
 * request with expect3762 or expect3761, answer with a reply, then poll the screen with Peer.until
 * before asserting view text, cached topology or an empty output sink. The text helper and the
 * TREE page come from HplcScreensTest, so both classes decode the same three-node topology.
 */
package com.cyreria.operation.ui.debug;

import android.widget.EditText;
import android.widget.ListView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.debug.activity.BJTopologyNetworkActivity;
import com.cyreria.operation.ui.debug.activity.ReportDebugActivity;
import com.cyreria.operation.ui.debug.activity.SubNodeOperationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cyreria.operation.ui.debug.HplcScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The screens nothing in the app opens, started by the host's explicit intent on a 376.1 link. */
@RunWith(RobolectricTestRunner.class)
public class HplcHostScreensTest {

    /** An archive address picked from the suggestions is read with AFN F1H F1; the 645 energy is shown. */
    @Test
    public void singleSubNodeEnergyIsRead() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(3);
        SubNodeOperationActivity a = Robolectric.buildActivity(SubNodeOperationActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_monitor_node_address)).setText("0100000000");
        // Typing a partial address opens a suggestion popup filled from the archive. Position 1 of
        // its list is picked, and the next assert shows it completes the prefix to 010000000002.
        ListView suggestions = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mListView);
        suggestions.performItemClick(null, 1, 1);
        assertEquals("010000000002", text(a, R.id.et_monitor_node_address));
        Peer.click(a.findViewById(R.id.tv_monitor_command_send));
        byte[] inner = cc.expect3762(0xF1, 1);
        // The request carries the picked address low byte first, so 010000000002 goes out as 02 00
        // 00 00 00 01, starting 16 bytes into the returned inner bytes.
        assertEquals("meter address", "02 00 00 00 00 01", Concentrator.hex(inner, 16, 6));
        cc.reply3762(0xF1, 1, "02 14 00 68 02 00 00 00 00 01 68 91 08 33 33 34 33 9A 78 56 34 D5 16");
        // The parse line is empty until the 645 reply is decoded, so polling for non-empty text
        // shows that the answer has arrived.
        Peer.until(() -> !text(a, R.id.tv_node_data_parse).isEmpty(), 3000);
        assertEquals("解析结果: 12345.67", text(a, R.id.tv_node_data_parse));
    }

    /** A typed address is read with the A-phase voltage chosen (DI 02010100); 232.1 V shows as XXX.X. */
    @Test
    public void typedAddressVoltageIsRead() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        SubNodeOperationActivity a = Robolectric.buildActivity(SubNodeOperationActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_monitor_node_address)).setText("010000000007");
        // The data-unit icon opens its own popup list. Item 1 picks the data item that the test's
        // doc comment names.
        Peer.click(a.findViewById(R.id.iv_monitor_node_transmit_data_unit));
        ((ListView) org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mListView)).performItemClick(null, 1, 1);
        Peer.click(a.findViewById(R.id.tv_monitor_command_send));
        byte[] inner = cc.expect3762(0xF1, 1);
        assertEquals("meter address", "07 00 00 00 00 01", Concentrator.hex(inner, 16, 6));
        // Beyond the address, the whole inner frame must contain the 645 read command for the
        // chosen item. This proves the picked item, not a default, was sent.
        assertTrue(Concentrator.hex(inner, 0, inner.length).contains("68 11 04 33 34 34 35"));
        cc.reply3762(0xF1, 1, "02 12 00 68 07 00 00 00 00 01 68 91 06 33 34 34 35 54 56 E9 16");
        Peer.until(() -> !text(a, R.id.tv_node_data_parse).isEmpty(), 3000);
        assertEquals("解析结果: 232.1", text(a, R.id.tv_node_data_parse));
    }

    /** The sub-node count is decoded into the log; an AFN 06H report is confirmed with AFN 00H F1. */
    @Test
    public void reportConsoleLogsAndConfirmsReports() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ReportDebugActivity a = Robolectric.buildActivity(ReportDebugActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_report_debug_size_sub_node));
        cc.expect3762(0x10, 1);
        // The count reply must show up in the receive log as the labelled total of 5 before the
        // unsolicited report is sent.
        cc.reply3762(0x10, 1, "05 00 00 04");
        Peer.until(() -> text(a, R.id.tv_report_debug_rcv).contains("从节点总数量=> 5"), 3000);
        // The AFN 06H report arrives unprompted, so the reply comes before the expect. The screen
        // must then answer it with an AFN 00H F1 confirm before the log line appears.
        cc.reply3762(0x06, 3, "01");
        cc.expect3762(0x00, 1);
        Peer.until(() -> text(a, R.id.tv_report_debug_rcv).contains("路由工况变动=> "), 3000);
    }

    /** A CCO deny of the count request is decoded into the log with its reason. */
    @Test
    public void reportConsoleLogsACcoDeny() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ReportDebugActivity a = Robolectric.buildActivity(ReportDebugActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_report_debug_size_sub_node));
        cc.expect3762(0x10, 1);
        cc.reply3762(0x00, 2, "06");
        // Uses the same deny-code lookup as the screen, so the expected log line follows any
        // change to the description text.
        String line = "错误状态字=> " + com.cyreria.operation.frame.parse.Parser3762Utils.getDenyDescription((byte) 6);
        Peer.until(() -> text(a, R.id.tv_report_debug_rcv).contains(line), 3000);
    }

    /** A lock time that is not a number is refused with a hint and nothing is sent. */
    @Test
    public void lockTimeMustBeDigits() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ReportDebugActivity a = Robolectric.buildActivity(ReportDebugActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_report_online_lock_time)).setText("3a");
        ((EditText) a.findViewById(R.id.et_report_offline_lock_time)).setText("60");
        Peer.click(a.findViewById(R.id.tv_report_debug_sta_lock_time));
        Peer.until(() -> a.getString(R.string.unmatched_lock_time_network_in_and_off)
                .equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())), 2000);
        // The pause gives any stray send time to reach the socket. An empty output sink afterwards
        // shows the bad lock time stopped the request.
        Thread.sleep(300);
        assertEquals(0, cc.socket.getOutputStreamSink().available());
    }

    /** AFN 0CH F221 pages give the tree; online/offline against the archive; the topology is cached. */
    @Test
    public void beijingTopologyCountsOnlineAndOfflinePoints() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(3);
        BJTopologyNetworkActivity a = Robolectric.buildActivity(BJTopologyNetworkActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.butGet));
        byte[] request = cc.expect3761(0x0C, 221);
        // On the 376.1 path the start and count sit at a fixed offset of 18 from the request's
        // start, not counted back from its end as on the 376.2 screens.
        assertEquals("start 1, count 10", "01 00 0A", Concentrator.hex(request, 18, 3));
        cc.reply3761(0x0C, 221, HplcScreensTest.TREE);
        Peer.until(() -> text(a, R.id.tvClds).endsWith("%"), 3000);
        assertEquals(" 2", text(a, R.id.tvOnlineNo));
        assertEquals("离线数量: 1", text(a, R.id.tvOfflineNo));
        // 2 online out of 2 + 1 archive points gives 2 / 3 = 66.67%.
        assertEquals("66.67%", text(a, R.id.tvClds));
        assertTrue(com.cyreria.operation.cache.PreferencesCache.getTopology(
                com.cyreria.operation.cache.FilePathUtil.getTopologyKey(Concentrator.COURTS)).contains("010000000002"));
    }

    /** A node total equal to the page size (10 nodes) ends the query with that page; no page past the end is asked. */
    @Test
    public void beijingTopologyOfExactlyOnePageEndsWithIt() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(3);
        BJTopologyNetworkActivity a = Robolectric.buildActivity(BJTopologyNetworkActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.butGet));
        cc.expect3761(0x0C, 221);
        // The page header announces 10 nodes, which equals the requested page size of 10, and its
        // first record is the CCO. The loop then adds 9 meter records to reach that total.
        StringBuilder page = new StringBuilder("0A 00 01 00 0A  01 00 34 12 00 00 01 00 00 00 40");
        for (int n = 1; n <= 9; n++) {
            page.append(String.format("  %02X 00 00 00 00 01 %02X 00 01 00 11", n, n + 1));
        }
        cc.reply3761(0x0C, 221, page.toString());
        Peer.until(() -> text(a, R.id.tvClds).endsWith("%"), 3000);
        assertEquals(" 9", text(a, R.id.tvOnlineNo));
        // Checked only after the percentage appears, so the query has finished. No bytes in the
        // sink means no second AFN 0CH F221 page was asked for.
        assertEquals(0, cc.socket.getOutputStreamSink().available());
    }
}
