/*
 * Drives the 376.1 measure-point read screen end to end under Robolectric, with a Concentrator
 * peer linked for 3761 that answers or withholds the frames the activity sends. The test taps
 * through the read-parameter screen, then the stop-count dialog opened by tapStartRead, then the
 * result list, whose rows wiring lays out and reads. The first test answers one page of two
 * points, ends paging with an AFN 0x00 answer, checks the cached concentrator details and then
 * queries each point's wiring mode. The second leaves a page unanswered with one redial and a 2 s
 * timeout, then checks the resend, the ending hint and the re-enabled start button.
 */
package com.cyreria.operation.ui.debug;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.ui.debug.activity.ReadParameterActivity;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.protocol3761.MeasurePointGetActivity;
import com.cyreria.operation.ui.widget.EditTextSPL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D3 (AFN 0A F10 paging, a page that is never answered) and D4 (AFN 0A F25 per point) on MeasurePointGetActivity. */
@RunWith(RobolectricTestRunner.class)
public class MeasurePointGetActivityTest {
    // serial 1 / point 1 / address 000000000001 and serial 2 / point 5 / address 000000000002
    static final String POINTS = "00 00 02 01 02 00"
            + " 01 00 01 00 62 1E 01 00 00 00 00 00 00 00 00 00 00 00 04 05 00 00 00 00 00 00 01"
            + " 02 00 05 00 62 1E 02 00 00 00 00 00 00 00 00 00 00 00 04 05 00 00 00 00 00 00 01";

    @Test
    public void readsPagesUntilTheEmptyPageStopThenEachPointsWiringMode() {
        // The link must exist before the screens open so that the activity's frames reach this
        // peer; answer3761 returns the request it answered, which the asserts below inspect.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ReadParameterActivity params = Concentrator.fromHome(ReadParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_GET);
        MeasurePointGetActivity activity = tapStartRead(params);
        // tapStartRead leaves this dialog open; the "1" typed into it is the empty-page stop count
        // that the test name refers to.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("1");
        // Advancing the main looper one second before the confirm tap lets pending posted work
        // finish, so the typed count is in place when the positive button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Peer.click(dialog.getActionButton(DialogAction.POSITIVE));

        // The first page is answered with POINTS, which holds two points, and the first six data
        // bytes of the request that was answered must match the expected page query.
        GDW3761 page1 = cc.answer3761(0x0A, 10, 0x0A, POINTS);
        assertArrayEquals(Peer.hex("0A 00 01 00 02 00"), java.util.Arrays.copyOf(page1.getDATA().getDATA(), 6));
        // The expected count line comes from the same format resource with %d replaced by 2, the
        // number of points in POINTS, and Peer.until polls for up to 2000 ms until the TextView
        // shows it.
        String count = activity.getString(R.string.fmt_d_measure_point_count).replace("%d", "2");
        Peer.until(() -> count.equals(((TextView) activity.findViewById(R.id.tvzs)).getText().toString()), 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The next page request arrives after one more second and is answered with AFN 0x00 and
        // short data; paging then stops, which the start button becoming enabled again confirms.
        GDW3761 page2 = cc.answer3761(0x0A, 10, 0x00, "00 00 02 00");
        // The first four data bytes differ from page one's request, which shows this is a new page
        // and not a resend of the first.
        assertArrayEquals(Peer.hex("0A 00 0B 00"), java.util.Arrays.copyOf(page2.getDATA().getDATA(), 4));
        Peer.until(() -> activity.findViewById(R.id.btnStartRead).isEnabled(), 2000);

        // The details cached under COURTS must contain the second point's address from POINTS, so
        // both points of the answered page were stored.
        String cached = SplFileCache.getConcentratorDetails(Concentrator.COURTS);
        assertTrue(cached, cached.contains("000000000002"));

        // F25 goes to each point's number (Pn 1, then Pn 5)
        Peer.click(activity.findViewById(R.id.tv_get_measure_parameter));
        GDW3761 q1 = cc.answer3761(0x0A, 25, 0x0A, "01 01 01 03 01 00 01 00 20 22 05 00 00 00 07");
        // Bytes 14 and 15 of the whole first F25 frame must be the field for Pn 1, and the second
        // request's bytes must be the field for Pn 5, so each query goes to its own point number.
        assertArrayEquals(Peer.hex("01 01"), java.util.Arrays.copyOfRange(q1.toBytes(), 14, 16));
        GDW3761 q2 = cc.answer3761(0x0A, 25, 0x00, "00 00 02 00");
        assertArrayEquals(Peer.hex("10 01"), java.util.Arrays.copyOfRange(q2.toBytes(), 14, 16));
        // The AFN 0x00 answer to the second query puts the deny text in row 1, while row 0 shows
        // the mode decoded from the first answer, whose text starts with "7(".
        Peer.until(() -> activity.getString(R.string.deny).equals(wiring(activity, 1)), 2000);
        assertTrue(wiring(activity, 0), wiring(activity, 0).startsWith("7("));
    }

    @Test
    public void pageWithoutReplyIsResentAsOftenAsAskedThenTheRunEndsOnATimeoutHint() throws java.io.IOException {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        ReadParameterActivity params = Concentrator.fromHome(ReadParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_GET);
        ((EditTextSPL) params.findViewById(R.id.et_read_parameter_redial_count)).setEditContent("1");
        ((EditTextSPL) params.findViewById(R.id.et_read_parameter_timeout)).setEditContent("2");
        MeasurePointGetActivity activity = tapStartRead(params);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Peer.click(dialog.getActionButton(DialogAction.POSITIVE));

        // the first page (points 1-10) is sent, then once more after 2 s, and after another 2 s the run ends
        assertArrayEquals(Peer.hex("0A 00 01 00 02 00"), Arrays.copyOfRange(cc.expect3761(0x0A, 10), 18, 24));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(Peer.hex("0A 00 01 00 02 00"), Arrays.copyOfRange(cc.expect3761(0x0A, 10), 18, 24));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The expected hint fills the end-task format with the measure-point name followed by the
        // timeout text as the reason and an empty string for the second argument; dialogText reads
        // the latest dialog's text.
        String hint = String.format(activity.getString(R.string.end_task_s_reason_s_hint),
                activity.getString(R.string.get_measure_point) + activity.getString(R.string.timeout), "");
        assertEquals(hint, Concentrator698ScreensTest.dialogText());
        // The start button stays disabled while the hint dialog is open and becomes enabled only
        // after its positive button is tapped.
        assertFalse(activity.findViewById(R.id.btnStartRead).isEnabled());
        Peer.click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertTrue(activity.findViewById(R.id.btnStartRead).isEnabled());
        // No bytes are left in the socket's output sink, so the app sent nothing beyond the two
        // requests already read.
        assertEquals(0, cc.socket.getOutputStreamSink().available());
    }

    /** Confirms the read parameters, opens the measure-point screen and taps start: a dialog asks for the empty-page stop count. */
    static MeasurePointGetActivity tapStartRead(ReadParameterActivity params) {
        // Tapping confirm starts MeasurePointGetActivity, and Concentrator.open then builds it
        // from the intent that the read-parameter screen recorded.
        Peer.click(params.findViewById(R.id.tv_read_parameter_confirm));
        MeasurePointGetActivity activity = Concentrator.open(MeasurePointGetActivity.class,
                shadowOf(params).getNextStartedActivity());
        // Whatever Peer keeps about the confirm tap on the previous screen is cleared before the
        // start tap on the new one.
        Peer.forgetLastTap();
        Peer.click(activity.findViewById(R.id.btnStartRead));
        return activity;
    }

    /**
     * The list is measured and laid out in a fixed 1080x1920 frame because a RecyclerView binds no
     * view holders until layout, so findViewHolderForAdapterPosition would return null without it;
     * row must be a position that fits on that screen.
     */
    static String wiring(MeasurePointGetActivity activity, int row) {
        RecyclerView rv = activity.findViewById(R.id.myListView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.tv_item_measure_point_line_mode)).getText().toString();
    }
}
