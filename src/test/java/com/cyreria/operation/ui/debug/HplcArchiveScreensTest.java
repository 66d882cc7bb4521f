/*
 * Tests two HPLC archive screens. The first adds sub-nodes to the CCO over a bare 376.2 link:
 * entries are made through the add sheet, and the AFN 11H F1 frame is checked against what was
 * entered. The second compares a sub-node file from the meter folder with the cached archive and
 * reads the extra and missing meters from the result dialog. The addNode, choose and confirm
 * helpers drive the sheet, and confirm idles the looper first so that consecutive taps on confirm
 * are accepted.
 */
package com.cyreria.operation.ui.debug;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.debug.activity.SubNodeAddActivity;
import com.cyreria.operation.ui.debug.comparison.ComparisonRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HPLC archive screens: adding sub-nodes to the CCO (376.2 link) and comparing meter lists. */
@RunWith(RobolectricTestRunner.class)
public class HplcArchiveScreensTest {

    /**
     * C20: two nodes are entered (a repeated address is refused), AFN 11H F1 carries both with
     * their protocol codes and the confirm shows success; committing again is denied by the CCO.
     */
    @Test
    public void subNodesAreAddedToTheCcoAndARepeatIsDenied() {
        // AFN 11H is sent on a bare 376.2 link here, with no 698 proxy around it.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3762);
        SubNodeAddActivity a = Robolectric.buildActivity(SubNodeAddActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_subnode_add_content);
        addNode(a, "010000000007", 1);
        // The second node repeats the first address, keeps the protocol choice (-1), and is not
        // added.
        addNode(a, "010000000007", -1);
        assertEquals("repeated address refused", 1, list.getAdapter().getItemCount());
        // The sheet is looked up again by its tag and reused for the second address without
        // tapping the add button.
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SubNodeAddActivity");
        MeasurePointSetActivityTest.set(sheet.getView(), R.id.et_subnode_add_address, "010000000008");
        choose(sheet.getView(), 2);
        confirm(sheet);
        assertEquals(2, list.getAdapter().getItemCount());

        Peer.click(a.findViewById(R.id.tv_subnode_add_commit));
        byte[] request = cc.expectBare3762(0x11, 1);
        // Drops the first 13 bytes and the last 2, leaving only the data unit.
        String data = Concentrator.hex(request, 13, request.length - 15);
        // The data starts with a node count of 02. Each node is its address with bytes reversed,
        // then a protocol code: 010000000007 becomes 07 00 00 00 00 01, followed by 02 for
        // position 1 and 03 for position 2.
        assertTrue(data, data.startsWith("02 ") && data.contains("07 00 00 00 00 01 02") && data.contains("08 00 00 00 00 01 03"));
        // The AFN 00H F1 reply confirms, and the screen shows the success dialog.
        cc.replyBare3762(0x00, 1, "FF FF FF FF 00 00");
        Peer.until(() -> a.getString(R.string.success_add).equals(HplcScreensTest.dialogText()), 3000);

        Peer.click(a.findViewById(R.id.tv_subnode_add_commit));
        cc.expectBare3762(0x11, 1);
        // The AFN 00H F2 reply carries the cause 06, which the screen shows as the repeated-meter
        // text after the fail prefix.
        cc.replyBare3762(0x00, 2, "06");
        Peer.until(() -> String.valueOf(HplcScreensTest.dialogText()).startsWith(a.getString(R.string.fail_add) + ": "), 3000);
        assertTrue(HplcScreensTest.dialogText().endsWith(a.getString(R.string.deny_meter_no_repeat)));
    }

    /** A sub-node file picked from the meter folder against the cached archive: one extra, one missing. */
    @Test
    public void pickedFileIsComparedWithTheArchive() throws Exception {
        // The concentrator address is set here because it decides both the archive in use and the
        // file name SubNode_<address>.txt.
        com.cyreria.operation.SPLApplication.spl().setCourtsId(Concentrator.COURTS);
        // The archive has three meters, which fill the basic list.
        Concentrator.archive(3);
        File file = new File(FilePathUtil.getMeterDir(), "SubNode_" + Concentrator.COURTS + ".txt");
        file.getParentFile().mkdirs();
        // The file lists meters 001, 002 and 004. Against the archive, 004 is extra and 003 is
        // missing.
        Files.write(file.toPath(), ("[{\"meterId\":\"010000000001\",\"comProtocal\":2},{\"meterId\":\"010000000002\",\"comProtocal\":2},"
                + "{\"meterId\":\"010000000004\",\"comProtocal\":2}]").getBytes(StandardCharsets.UTF_8));
        ComparisonRecordActivity a = Robolectric.buildActivity(ComparisonRecordActivity.class).setup().get();
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rv_comparison_record_basic)).getAdapter().getItemCount());

        Peer.click(a.findViewById(R.id.tv_comparison_record_1_file));
        ListView files = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // Items are matched by file name, so other files in the meter folder are ignored.
            if (((File) files.getAdapter().getItem(i)).getName().equals(file.getName())) {
                shadowOf(files).performItemClick(i);
            }
        }
        // Idling lets the picked file load into the second list before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rv_comparison_record_com)).getAdapter().getItemCount());

        Peer.click(a.findViewById(R.id.tv_comparison_record_start));
        // The result is taken as complete once the dialog text contains a full stop "。".
        Peer.until(() -> HplcScreensTest.dialogText() != null && HplcScreensTest.dialogText().contains("。"), 3000);
        String result = HplcScreensTest.dialogText();
        assertTrue(result, result.contains(String.format(a.getString(R.string.fmt_d_extra_meter_size), 1) + "010000000004。"));
        assertTrue(result, result.contains(String.format(a.getString(R.string.fmt_d_missing_meter_size), 1) + "010000000003。"));
    }

    /** Opens the add sheet, types the address, picks the protocol (position, -1 = keep) and confirms. */
    private static void addNode(SubNodeAddActivity a, String address, int protocol) {
        Peer.click(a.findViewById(R.id.fab_subnode_addition));
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SubNodeAddActivity");
        assertNotNull(sheet);
        MeasurePointSetActivityTest.set(sheet.getView(), R.id.et_subnode_add_address, address);
        // A negative position leaves the protocol as it stands.
        if (protocol >= 0) {
            choose(sheet.getView(), protocol);
        }
        confirm(sheet);
    }

    private static void choose(View form, int position) {
        MeasurePointSetActivityTest.choose(form, R.id.et_subnode_add_protocol, position);
    }

    /** Taps confirm, past ButtonUtils' double-tap guard (it keeps the last view id and time). */
    private static void confirm(DialogFragment sheet) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Peer.click(sheet.getView().findViewById(R.id.tv_subnode_add_confirm));
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null if there
     * is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
