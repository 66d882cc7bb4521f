/*
 * Reaches the 376.1 task-parameter query screen through a title tap on RequestTaskDataActivity,
 * then taps its list items with the item and hint helpers from RequestTaskDataActivityTest. Item 0
 * sends F65 at Pn 1, and the answer's data is shown in hex after the item's label. Item 2 sends
 * F205 with the point number as data, and an AFN 0x00 answer shows the deny text. Item 4 shows a
 * fixed refusal text.
 */
package com.cyreria.operation.ui.debug;

import android.os.Looper;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.ui.debug.protocol3761.activity.QueryParameterActivity;
import com.cyreria.operation.ui.debug.protocol3761.activity.RequestTaskDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static com.cyreria.operation.ui.debug.RequestTaskDataActivityTest.hint;
import static com.cyreria.operation.ui.debug.RequestTaskDataActivityTest.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** D7: 376.1 task parameters, AFN 0A F65/F66/F205/F206/F210 (QueryParameterActivity, title tap in D6's screen). */
@RunWith(RobolectricTestRunner.class)
public class QueryParameterActivityTest {

    @Test
    public void taskParameterAnswersAreShownAndF208IsRefused() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        RequestTaskDataActivity task = RequestTaskDataActivityTest.open();
        Peer.click(task.findViewById(R.id.tv_title_text));
        // The looper is advanced two seconds after the title tap, before the started activity's
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        QueryParameterActivity activity = Concentrator.open(QueryParameterActivity.class, shadowOf(task).getNextStartedActivity());

        // F65 at Pn 1, no data
        Peer.click(item(activity, 0));
        GDW3761 f65 = cc.answer3761(0x0A, 65, 0x0A, "01 01 01 08 0F 01 02");
        // Bytes 14 and 15 of the F65 frame must be the field for Pn 1.
        assertArrayEquals(Peer.hex("01 01"), Arrays.copyOfRange(f65.toBytes(), 14, 16));
        // The hint joins the label, ": " and the last three reply data bytes as uppercase hex with
        // no spaces, so "0F 01 02" becomes "0F0102".
        Peer.until(() -> hint().equals(activity.getString(R.string.task_set_timing_report_class_1_data) + ": 0F0102"), 2000);

        // F205 at P0 with the point number as data; a deny shows the deny text
        Peer.click(item(activity, 2));
        GDW3761 f205 = cc.answer3761(0x0A, 205, 0x00, "00 00 02 00");
        assertArrayEquals(Peer.hex("01 00"), Arrays.copyOf(f205.getDATA().getDATA(), 2));
        Peer.until(() -> hint().equals(activity.getString(R.string.deny_3761)), 2000);

        Peer.click(item(activity, 4));
        // No answer3761 comes before this check, so the refusal text appears at the tap without
        // any reply from the peer.
        assertEquals("暂不支持", hint());
    }
}
