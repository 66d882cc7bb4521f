package com.cyreria.operation.ui.debug;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.debug.comparison.ComparisonCourtsActivity;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.widget.EditTextSPL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.cyreria.operation.ui.debug.CourtsParameterActivityTest.F1;
import static com.cyreria.operation.ui.debug.CourtsParameterActivityTest.F3;
import static com.cyreria.operation.ui.debug.CourtsParameterActivityTest.F4;
import static com.cyreria.operation.ui.debug.CourtsParameterActivityTest.readAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C4: concentrator parameters compared against the baseline file (AFN 0AH F1, F3, F4, F7, F8, F16). */
@RunWith(RobolectricTestRunner.class)
public class ComparisonCourtsActivityTest {

    /**
     * The values read are saved as the baseline; a later read with another master port stops at
     * that section with the difference, and confirm puts the baseline back before the chain goes on.
     */
    @Test
    public void readValuesBecomeTheBaselineAndADifferenceIsOfferedForReset() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        File basic = new File(FilePathUtil.SPL_ROOT, "config/集中器参数基准文件.txt");
        basic.delete();
        ComparisonCourtsActivity a = Concentrator.fromHome(ComparisonCourtsActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_COMPARISION);

        Peer.click(a.findViewById(R.id.tv_3761_one_key_get_from_concentrator));
        readAll(cc, F3);
        Peer.until(() -> "vpnuser".equals(field(a, R.id.et_virtual_net_username)), 5000);
        Peer.click(a.findViewById(R.id.tv_3761_one_key_save_as_basic));
        // reading the baseline on opening left an empty file, so saving asks to overwrite it
        Peer.click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        String saved = FileCacheUtil.readFile2String(basic.getPath());
        assertTrue(saved, saved.contains("8016") && saved.contains("vpnuser"));

        Peer.click(a.findViewById(R.id.tv_3761_one_key_get_from_concentrator));
        cc.answer3761(0x0A, 1, 0x0A, F1);
        cc.answer3761(0x0A, 3, 0x0A, F3.replace("50 1F", "52 1F"));
        Peer.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 2000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String diff = dialog.getContentView().getText().toString();
        assertTrue(diff, diff.contains("基准值 8016, 设备值 8018"));
        assertEquals("8018", field(a, R.id.et_master_address_used_port));
        Peer.click(dialog.getActionButton(DialogAction.POSITIVE));
        assertEquals("8016", field(a, R.id.et_master_address_used_port));
        cc.answer3761(0x0A, 4, 0x0A, F4);
        // the chain goes on; taking its next request here keeps it out of the next test's link
        cc.expect3761(0x0A, 7);
    }

    /** One-key set on a blank screen skips the sections left empty (F1, F3, F7, F8) and still reads back. */
    @Test
    public void oneKeySetSkipsEmptySections() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ComparisonCourtsActivity a = Robolectric.buildActivity(ComparisonCourtsActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_3761_one_key_set));
        cc.answer3761(0x04, 4, 0x00, "00 00 01 00");
        cc.answer3761(0x04, 16, 0x00, "00 00 01 00");
        cc.answer3761(0x0A, 1, 0x0A, F1);
        cc.expect3761(0x0A, 3);
    }

    /** A deny (AFN 00H F2) of the first query ends the one-key read: the progress closes and nothing more is asked. */
    @Test
    public void deniedQueryEndsTheOneKeyRead() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ComparisonCourtsActivity a = Robolectric.buildActivity(ComparisonCourtsActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_3761_one_key_get_from_concentrator));
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog && progress.isShowing());
        cc.answer3761(0x0A, 1, 0x00, "00 00 02 00");
        Peer.until(() -> !progress.isShowing(), 3000);
        Thread.sleep(300);
        assertEquals(0, cc.socket.getOutputStreamSink().available());
    }

    private static String field(ComparisonCourtsActivity a, int id) {
        return ((EditTextSPL) a.findViewById(id)).getEditString();
    }
}
