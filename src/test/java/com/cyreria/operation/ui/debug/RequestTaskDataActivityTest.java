/*
 * Tests RequestTaskDataActivity, which sends AFN 0B requests from list items and shows each
 * decoded answer in a MaterialDialog. The helpers open, item and hint are also used by
 * QueryParameterActivityTest. One test parses a summary of two task schemes and checks that the 10
 * s timeout does not later replace the result. The other checks the deny hint for F1 and the hint
 * for an empty summary.
 */
package com.cyreria.operation.ui.debug;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.ui.debug.protocol3761.activity.RequestTaskDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D6: 376.1 task data, AFN 0B (RequestTaskDataActivity, opened by a tap on the debug home's title). */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskDataActivityTest {

    @Test
    public void schemeSummaryIsShownAndTheAnswerStopsTheTimeout() throws InterruptedException {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        RequestTaskDataActivity activity = open();
        // Item 10 sends F29, and its answer is a summary with two schemes.
        Peer.click(item(activity, 10));
        GDW3761 req = cc.answer3761(0x0B, 29, 0x0B, "00 00 10 03 02 00 02 00 02 01 01 05 02 00 02 03");
        // The first three data bytes of the request that was answered must match the expected F29
        // query.
        assertArrayEquals(Peer.hex("01 0A 00"), Arrays.copyOf(req.getDATA().getDATA(), 3));
        Peer.until(() -> hint().startsWith("任务方案配置总数量=2, 本次上报清单的数量=2"), 2000);
        assertTrue(hint(), hint().contains("任务方案号=258, 通信端口号=1"));
        // the 10 s timeout task was cancelled by the answer: no "timeout" hint follows
        Thread.sleep(10500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hint(), hint().startsWith("任务方案配置总数量"));
    }

    @Test
    public void denyAndEmptyAnswersShowTheirHints() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        RequestTaskDataActivity activity = open();
        Peer.click(item(activity, 0));
        GDW3761 f1 = cc.answer3761(0x0B, 1, 0x00, "00 00 02 00");
        // Bytes 14 and 15 of the F1 frame must be the field for Pn 1, and the AFN 0x00 answer
        // leads to the deny hint.
        assertArrayEquals(Peer.hex("01 01"), Arrays.copyOfRange(f1.toBytes(), 14, 16));
        Peer.until(() -> activity.getString(R.string.deny_3761).equals(hint()), 2000);
        Peer.click(item(activity, 10));
        // Answering with only the four leading data bytes, with no scheme entries, leads to the
        // empty-summary hint instead of a parsed list.
        cc.answer3761(0x0B, 29, 0x0B, "00 00 10 03");
        Peer.until(() -> activity.getString(R.string.empty_task_scheme_config_summary).equals(hint()), 2000);
    }

    /** Taps the debug home's title, as the hidden entry is reached. */
    static RequestTaskDataActivity open() {
        // setup drives the home screen through create, start and resume, so its views exist before
        // the title tap.
        DebugHomeActivity home = Robolectric.buildActivity(DebugHomeActivity.class).setup().get();
        Peer.click(home.findViewById(R.id.tv_title_text));
        // The started intent recorded by the home screen is passed to Concentrator.open to build
        // the task-data screen.
        return Concentrator.open(RequestTaskDataActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /**
     * The list is measured and laid out in a fixed 1080x1920 frame because a RecyclerView binds no
     * view holders before layout; position must fit on that screen, or the view holder is null.
     */
    static View item(Activity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rv_module_detection_item);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String hint() {
        // An empty string is returned when the latest dialog is not a MaterialDialog or has no
        // content view, so Peer.until keeps polling instead of throwing.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null
                ? ((MaterialDialog) dialog).getContentView().getText().toString() : "";
    }
}
