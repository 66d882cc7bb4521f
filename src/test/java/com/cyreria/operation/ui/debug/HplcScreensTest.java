/*
 * Drives each HPLC grid debug screen under Robolectric against a fake concentrator on a 376.1
 * link, where the CCO's answers come back through the concentrator's forward. Each test links a
 * Concentrator, seeds the archive when the screen needs one, taps a control, and checks the
 * request bytes with expect3762. It then feeds a reply and polls with Peer.until until the screen
 * reacts. Results are asserted on view text, adapter counts, PreferencesCache, or files written
 * under FilePathUtil.SPL_ROOT. TREE, resultFile, dialogText and text are static helpers that the
 * other debug test classes import, so changing them changes those tests too.
 */
package com.cyreria.operation.ui.debug;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.debug.activity.ChipInformationActivity;
import com.cyreria.operation.ui.debug.activity.HPLCFrequencyActivity;
import com.cyreria.operation.ui.debug.activity.IdInformationActivity;
import com.cyreria.operation.ui.debug.activity.MultiNetworkActivity;
import com.cyreria.operation.ui.debug.activity.PhaseInformationActivity;
import com.cyreria.operation.ui.debug.activity.SubNodeGetActivity;
import com.cyreria.operation.ui.debug.activity.TopologyNetworkActivity;
import com.cyreria.operation.ui.debug.activity.TopologyRecordActivity;
import com.cyreria.operation.ui.debug.activity.TopologyStructureActivity;
import com.cyreria.operation.ui.debug.activity.VersionPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HPLC grid screens on a 376.1 Bluetooth link: the CCO answers through the concentrator's forward. */
@RunWith(RobolectricTestRunner.class)
public class HplcScreensTest {
    /** A topology page of three nodes: the CCO, then meters 010000000001 and 010000000002. */
    static final String TREE = "03 00 01 00 03  01 00 34 12 00 00 01 00 00 00 40"
            + "  01 00 00 00 00 01 02 00 01 00 11  02 00 00 00 00 01 03 00 01 00 11";

    /** C6: AFN 10H F1 gives the count, F2 the nodes; the list shows them and the archive is cached. */
    @Test
    public void subNodeArchiveIsListedAndCached() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        SubNodeGetActivity a = Robolectric.buildActivity(SubNodeGetActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.btnStartRead));
        cc.expect3762(0x10, 1);
        // The count reply must come first, because the screen sends the F2 node request expected
        // next only after it.
        cc.reply3762(0x10, 1, "03 00 00 04");
        cc.expect3762(0x10, 2);
        cc.reply3762(0x10, 2, "03 00 03 01 00 00 00 00 01 11 09  02 00 00 00 00 01 21 0A  03 00 00 00 00 01 11 0C");
        // The total view ends with the node count once the list is complete, so waiting for a
        // trailing 3 waits for the whole read.
        Peer.until(() -> text(a, R.id.tvzs).endsWith("3"), 3000);
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.myListView)).getAdapter().getItemCount());
        // The archive is read back from details/<courts>.txt under SPL_ROOT. Passing its content
        // as the assert message shows the file on failure.
        String archive = new String(Files.readAllBytes(Paths.get(FilePathUtil.SPL_ROOT, "details", Concentrator.COURTS + ".txt")),
                StandardCharsets.UTF_8);
        assertTrue(archive, archive.contains("010000000002") && archive.contains("010000000003"));
        // After a sub-node read, the cached meter mode must be false.
        assertEquals(false, PreferencesCache.getMeterMode());
    }

    /** C7: AFN 10H F21 gives the tree; online/offline against the cached archive; the topology is cached. */
    @Test
    public void topologyCountsOnlineAndOfflinePoints() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(3);
        TopologyNetworkActivity a = Robolectric.buildActivity(TopologyNetworkActivity.class).setup().get();
        // The header shows the courts address from setup, before anything is sent.
        assertEquals("台区地址: " + Concentrator.COURTS, text(a, R.id.tptq));
        Peer.click(a.findViewById(R.id.butGet));
        byte[] request = cc.expect3762(0x10, 21);
        // Start 1, count 10 are the three bytes ending just before the last two, which are the
        // frame's checksum and end byte. This is why the offset is length - 5.
        assertEquals("start 1, count 10", "01 00 0A", Concentrator.hex(request, request.length - 5, 3));
        cc.reply3762(0x10, 21, TREE);
        Peer.until(() -> text(a, R.id.tvClds).endsWith("%"), 3000);
        assertEquals(" 2", text(a, R.id.tvOnlineNo));
        assertEquals("离线数量: 1", text(a, R.id.tvOfflineNo));
        // The ratio counts online points against the cached archive: 2 online and 1 offline out of
        // 3 gives 2 / 3 = 66.67%.
        assertEquals("66.67%", text(a, R.id.tvClds));
        assertTrue(PreferencesCache.getTopology(FilePathUtil.getTopologyKey(Concentrator.COURTS)).contains("010000000002"));
    }

    /** C11: AFN 03H F16 shows the current band; AFN 05H F16 sets the one ticked and the confirm is shown. */
    @Test
    public void frequencyBandIsReadAndSet() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        HPLCFrequencyActivity a = Robolectric.buildActivity(HPLCFrequencyActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.btn_hplc_frequency_get));
        cc.expect3762(0x03, 16);
        cc.reply3762(0x03, 16, "02");
        Peer.until(() -> !text(a, R.id.tv_hplc_frequency_current).isEmpty(), 3000);
        // Reply byte 02 must map to the band2 label, not to a number.
        assertEquals(a.getString(R.string.tv_hplc_frequency_band2), text(a, R.id.tv_hplc_frequency_current));

        Peer.click(a.findViewById(R.id.cb_hplc_frequency_band1));
        Peer.click(a.findViewById(R.id.btn_hplc_frequency_enter));
        byte[] set = cc.expect3762(0x05, 16);
        // Ticking band1 puts the value 1 in the byte just before the checksum and end byte.
        assertEquals(1, set[set.length - 3]);
        // The set is confirmed with AFN 00H F1, not with an AFN 05H echo. Only that confirm brings
        // up the success dialog.
        cc.reply3762(0x00, 1, "FF FF FF FF 00 00");
        Peer.until(() -> a.getString(R.string.success_set_frequency).equals(dialogText()), 3000);
    }

    /** C12: AFN 10H F31 pages fill the phase table (first record is the CCO); saved to the result file. */
    @Test
    public void phaseInformationIsListedAndSaved() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        PhaseInformationActivity a = Robolectric.buildActivity(PhaseInformationActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_chip_information_get));
        byte[] request = cc.expect3762(0x10, 31);
        assertEquals("01 00 0A", Concentrator.hex(request, request.length - 5, 3));
        cc.reply3762(0x10, 31, "03 00 01 00 03  01 00 34 12 00 00 07 00  01 00 00 00 00 01 01 00  02 00 00 00 00 01 07 00");
        // The CCO record counts as a row, so two meters and the CCO give three rows.
        Peer.until(() -> ((RecyclerView) a.findViewById(R.id.rv_chip_information)).getAdapter().getItemCount() == 3, 3000);
        assertEquals(String.format(a.getString(R.string.total_node_d), 3), text(a, R.id.tv_chip_information_total));
        Peer.click(a.findViewById(R.id.tv_chip_information_save));
        // resultFile picks the newest file whose name starts with the courts address followed by
        // this type label.
        String saved = resultFile("相位信息");
        assertTrue(saved, saved.contains("010000000001") && saved.contains("010000000002"));

        // a second get lists the same three records once, not after the first ones
        Peer.click(a.findViewById(R.id.tv_chip_information_get));
        cc.expect3762(0x10, 31);
        cc.reply3762(0x10, 31, "03 00 01 00 03  01 00 34 12 00 00 07 00  01 00 00 00 00 01 01 00  02 00 00 00 00 01 07 00");
        // The get control becomes clickable again only when the query is over, so the count below
        // is final. Three rows rather than six shows the old rows were dropped.
        Peer.until(() -> a.findViewById(R.id.tv_chip_information_get).isClickable(), 3000);
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rv_chip_information)).getAdapter().getItemCount());
    }

    /** C13: AFN 10H F112 pages (6 a page) fill the chip table; saved to the result file. */
    @Test
    public void chipInformationIsListedAndSaved() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ChipInformationActivity a = Robolectric.buildActivity(ChipInformationActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_chip_information_get));
        byte[] request = cc.expect3762(0x10, 112);
        // Chip pages ask for 6 records, not 10.
        assertEquals("01 00 06", Concentrator.hex(request, request.length - 5, 3));
        // One 24-byte chip id is shared by both records to keep the reply short. The records still
        // differ by their addresses.
        String chipId = " 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F 10 11 12 13 14 15 16 17 18 ";
        cc.reply3762(0x10, 112, "02 00 01 00 02  01 00 34 12 00 00 02" + chipId + "01 02"
                + "  01 00 00 00 00 01 03" + chipId + "05 01");
        Peer.until(() -> ((RecyclerView) a.findViewById(R.id.rv_chip_information)).getAdapter().getItemCount() == 2, 3000);
        assertEquals(String.format(a.getString(R.string.total_node_d), 2), text(a, R.id.tv_chip_information_total));
        Peer.click(a.findViewById(R.id.tv_chip_information_save));
        assertTrue(resultFile("芯片信息").contains("010000000001"));
    }

    /** C14: AFN 03H F12 shows the CCO's module id; AFN 10H F7 pages list the STA ids; saved to the result file. */
    @Test
    public void moduleIdsOfCcoAndStasAreShownAndSaved() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        IdInformationActivity a = Robolectric.buildActivity(IdInformationActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_id_information_cco_get));
        cc.expect3762(0x03, 12);
        cc.reply3762(0x03, 12, "58 43 03 01 11 22 33");
        Peer.until(() -> !text(a, R.id.tv_id_information_cco).isEmpty(), 3000);
        // The id is shown with spaces between bytes, so they are removed before comparing.
        assertEquals("112233", text(a, R.id.tv_id_information_cco).replace(" ", ""));

        Peer.click(a.findViewById(R.id.tv_id_information_get));
        byte[] request = cc.expect3762(0x10, 7);
        // STA id pages ask for 5 records from start 1.
        assertEquals("01 00 05", Concentrator.hex(request, request.length - 5, 3));
        cc.reply3762(0x10, 7, "02 00 02  01 00 00 00 00 01 01 58 43 03 01 AA BB 01  02 00 00 00 00 01 01 58 43 03 01 AA BB 02");
        RecyclerView rows = a.findViewById(R.id.rv_id_information);
        // getChildCount counts the rows laid out on screen, not adapter items. This is the same
        // measure the clear check at the end relies on.
        Peer.until(() -> rows.getChildCount() == 2, 3000);
        Peer.click(a.findViewById(R.id.tv_id_information_save));
        String saved = resultFile("ID信息");
        assertTrue(saved, saved.contains("010000000002"));
        // a new query clears the rows shown
        Peer.click(a.findViewById(R.id.tv_id_information_get));
        cc.expect3762(0x10, 7);
        // Checked right after the request goes out and before any reply, so the rows must be
        // cleared when the query starts.
        assertEquals(0, rows.getChildCount());
    }

    /** C15: AFN 10H F104 pages (from 0) give each archive point its vendor and version; saved to the result file. */
    @Test
    public void moduleVersionsOfArchivePointsAreSurveyedAndSaved() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(3);
        VersionPageActivity a = Robolectric.buildActivity(VersionPageActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.btn_promote_look_over));
        byte[] request = cc.expect3762(0x10, 104);
        // This survey's pages start at 0, unlike the other screens, which start at 1.
        assertEquals("00 00 0A", Concentrator.hex(request, request.length - 5, 3));
        cc.reply3762(0x10, 104, "02 00 02  01 00 00 00 00 01 02 01 15 06 24 58 43 30 31  02 00 00 00 00 01 02 01 15 06 24 58 43 30 31");
        // The button returns to its look-version label when the survey ends. This is the signal to
        // save.
        Peer.until(() -> text(a, R.id.btn_promote_look_over).equals(a.getString(R.string.look_version)), 3000);
        Peer.click(a.findViewById(R.id.btn_version_look_result_save));
        String saved = resultFile("版本查看");
        // The saved file must hold both the version text and the third archive address
        // 010000000003.
        assertTrue(saved, saved.contains("0102") && saved.contains("010000000003"));
    }

    /** C18: AFN 10H F111 shows the neighbour-network count, own network id and the neighbours' ids. */
    @Test
    public void multiNetworkInformationIsShown() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        MultiNetworkActivity a = Robolectric.buildActivity(MultiNetworkActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_multi_net_get));
        cc.expect3762(0x10, 111);
        cc.reply3762(0x10, 111, "02 01 00 00 01 00 34 12 00 00 0A 00 00 0B 00 00");
        Peer.until(() -> text(a, R.id.tv_multi_net_neighbor_total).endsWith(" 2"), 3000);
        // The screen shows its own network's main-node address as 12 digits at the end of the
        // label.
        assertTrue(text(a, R.id.tv_multi_net_main_node_address_mine).endsWith(" 000012340001"));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.lv_multi_net_data)).getAdapter().getItemCount());
    }

    /** A reply without the neighbour part shows none instead of failing. */
    @Test
    public void multiNetworkReplyWithoutNeighboursShowsNone() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        MultiNetworkActivity a = Robolectric.buildActivity(MultiNetworkActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_multi_net_get));
        cc.expect3762(0x10, 111);
        // This reply has a zero neighbour count and ends before any neighbour ids. The screen must
        // show 0 and no rows rather than read past the end.
        cc.reply3762(0x10, 111, "00 01 00 00 01 00 34 12 00 00");
        Peer.until(() -> text(a, R.id.tv_multi_net_neighbor_total).endsWith(" 0"), 3000);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.lv_multi_net_data)).getAdapter().getItemCount());
    }

    /** C8 + C9: a round of AFN 10H F21 pages becomes a row and a record file; the row opens the recorded tree. */
    @Test
    public void topologyRoundsAreRecordedAndOneIsViewed() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(3);
        TopologyRecordActivity a = Robolectric.buildActivity(TopologyRecordActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_topology_record_get));
        cc.expect3762(0x10, 21);
        cc.reply3762(0x10, 21, TREE);
        // A new F21 request arrives after the reply with no further tap, so finishing one round
        // starts the next. The second tap below happens while that round is pending.
        cc.expect3762(0x10, 21);
        Peer.click(a.findViewById(R.id.tv_topology_record_get));
        RecyclerView rows = a.findViewById(R.id.lv_topology_record_data);
        java.io.File dir = new java.io.File(FilePathUtil.SPL_ROOT, "topology/" + Concentrator.COURTS);
        // dir.list() is null while the topology/<courts> folder does not exist, so it is checked
        // before its length. One row and one file mean exactly one round was recorded.
        Peer.until(() -> rows.getAdapter().getItemCount() == 1 && dir.list() != null && dir.list().length == 1, 3000);

        // The row's view holder exists only once the RecyclerView has laid it out, so the test
        // waits for it before tapping.
        Peer.until(() -> rows.findViewHolderForAdapterPosition(0) != null, 2000);
        Peer.click(rows.findViewHolderForAdapterPosition(0).itemView);
        // Robolectric records the intent instead of starting the screen. Building
        // TopologyStructureActivity with that intent checks that it carries enough to show the
        // courts header.
        android.content.Intent open = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        TopologyStructureActivity s = Robolectric.buildActivity(TopologyStructureActivity.class, open).setup().get();
        assertEquals("台区地址: " + Concentrator.COURTS, text(s, R.id.tv_topology_structure_courts));
    }

    /** The newest result file of this type for the courts. */
    static String resultFile(String type) throws java.io.IOException {
        java.io.File[] files = new java.io.File(FilePathUtil.SPL_ROOT, "result").listFiles((d, n) -> n.startsWith(Concentrator.COURTS + type));
        assertTrue("no " + type + " file", files != null && files.length > 0);
        // Sorting by last-modified time, oldest first, puts the newest file at the end of the
        // array.
        java.util.Arrays.sort(files, java.util.Comparator.comparingLong(java.io.File::lastModified));
        return new String(Files.readAllBytes(files[files.length - 1].toPath()), StandardCharsets.UTF_8);
    }

    /** The text of the hint dialog shown last. */
    static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not a MaterialDialog or has been dismissed.
        // Callers compare with expected.equals(dialogText()), so a missing dialog keeps the
        // Peer.until poll false instead of throwing.
        return d instanceof MaterialDialog && d.isShowing() ? String.valueOf(((MaterialDialog) d).getContentView().getText()) : null;
    }

    static String text(android.app.Activity a, int id) {
        // Reads the view's current text each call, so it can be polled inside Peer.until. The id
        // must belong to a TextView or a subclass, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
