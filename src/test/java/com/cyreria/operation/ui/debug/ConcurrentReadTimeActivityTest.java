/*
 * Runs the concurrent clock read against a fake concentrator that holds two archive points. Each
 * point gets one forwarded AFN F1H F1 request, answered by the meter's own 645 frames, a
 * concentrator deny or a CCO deny. answer645 and bcd build the meter frames from the current time.
 * The assertions then check the success and failure totals, the rate, the text and colour of each
 * row, and the saved result file.
 */
package com.cyreria.operation.ui.debug;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.debug.activity.ConcurrentReadTimeActivity;
import com.cyreria.operation.ui.settings.config.PropertyReadConfig;
import com.cyreria.operation.ui.settings.model.PropertyReadEnum;
import com.cyreria.operation.ui.settings.model.PropertyReadSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C10: concurrent meter-clock read through the concentrator's forward (AFN F1H F1 per point). */
@RunWith(RobolectricTestRunner.class)
public class ConcurrentReadTimeActivityTest {

    /**
     * With a 60-s clock limit set, point 1 answers its date and time frames (one 645 request each) and shows the time; point 2
     * is denied by the concentrator and counts as failed; the pass ends and is saved.
     */
    @Test
    public void clocksAreReadDeniedPointFailsAndResultIsSaved() throws Exception {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(2);
        PropertyReadSet limit = new PropertyReadSet();
        limit.setReadEnum(PropertyReadEnum.TIME);
        // The 60 000 ms limit is saved through PropertyReadConfig before the screen is built, so
        // each read clock is compared against it.
        limit.setReadTimeDiff(60_000L);
        PropertyReadConfig.saveReadConfig(limit);
        ConcurrentReadTimeActivity a = Robolectric.buildActivity(ConcurrentReadTimeActivity.class).setup().get();
        // The total comes from the two archive points stored above.
        assertEquals("2", HplcScreensTest.text(a, R.id.tv_concurrent_read_total_point));
        Peer.click(a.findViewById(R.id.tv_concurrent_read_start));

        // inner is the forwarded request; both meter reads go out together inside it.
        byte[] inner = cc.expect3762(0xF1, 1);
        String request = Concentrator.hex(inner, 0, inner.length);
        // The request must carry the same two data markers the answers below use, one for the date
        // and one for the time.
        assertTrue("date and time asked: " + request, request.contains("11 04 34 34 33 37") && request.contains("11 04 35 34 33 37"));
        // The time is taken before the answer is built so the row text can be compared exactly.
        Calendar now = Calendar.getInstance();
        String time = String.format("%02d:%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        // DAY_OF_WEEK starts at 1 on Sunday, so subtracting one gives 0 for Sunday; MONTH is
        // zero-based, hence the plus one; the year keeps two digits, so 2024 becomes 24.
        String answers = answer645("34 34 33 37", bcd(now.get(Calendar.DAY_OF_WEEK) - 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100))
                + answer645("35 34 33 37", bcd(now.get(Calendar.SECOND), now.get(Calendar.MINUTE), now.get(Calendar.HOUR_OF_DAY)));
        // The payload prefix carries the answers' byte count: hex digits without spaces divided by
        // two, so 40 digits give 20, written as 14.
        cc.reply3762("01 00 00 00 00 01  01 00 34 12 00 00", 0xF1, 1,
                String.format("02 %02X 00 ", answers.replace(" ", "").length() / 2) + answers);

        cc.expect3762(0xF1, 1);
        // The second point is denied by the concentrator itself, with AFN 00H F2 and no data.
        cc.reply3761(0x00, 2, "");
        Peer.until(() -> a.getString(R.string.meter_read_start).equals(HplcScreensTest.text(a, R.id.tv_concurrent_read_start)), 3000);
        assertEquals("1", HplcScreensTest.text(a, R.id.tv_concurrent_read_total_success));
        assertEquals("1", HplcScreensTest.text(a, R.id.tv_concurrent_read_total_failed));
        // One success out of two points gives 50%.
        assertEquals("50%", HplcScreensTest.text(a, R.id.tv_concurrent_read_success_percent));
        RecyclerView rows = a.findViewById(R.id.rv_concurrent_read_content);
        TextView first = rows.getChildAt(0).findViewById(R.id.tv_item_meter_read_power);
        assertEquals(time, first.getText().toString());
        // The read clock equals the local time and so falls inside the 60-second limit, which
        // makes the row green.
        assertEquals("clock within the limit", a.getColor(R.color.green), first.getCurrentTextColor());
        assertEquals(a.getString(R.string.deny_3761),
                ((TextView) rows.getChildAt(1).findViewById(R.id.tv_item_meter_read_power)).getText().toString());

        // The saved file must hold the answered point's address and its time.
        Peer.click(a.findViewById(R.id.tv_concurrent_read_result_save));
        String saved = HplcScreensTest.resultFile("轮抄");
        assertTrue(saved, saved.contains("010000000001") && saved.contains(time));
    }

    /** The CCO denies both points with code 111 (its source address is the point): each ends as failed and the pass ends. */
    @Test
    public void ccoDeny111EndsThePointAsFailedAndThePassEnds() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        Concentrator.archive(2);
        ConcurrentReadTimeActivity a = Robolectric.buildActivity(ConcurrentReadTimeActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_concurrent_read_start));
        cc.expect3762(0xF1, 1);
        // 6F is 111 in decimal, the deny code; the source address in each reply is the point being
        // read.
        cc.reply3762("01 00 00 00 00 01  01 00 34 12 00 00", 0x00, 2, "6F");
        cc.expect3762(0xF1, 1);
        cc.reply3762("02 00 00 00 00 01  01 00 34 12 00 00", 0x00, 2, "6F");
        Peer.until(() -> a.getString(R.string.meter_read_start).equals(HplcScreensTest.text(a, R.id.tv_concurrent_read_start)), 3000);
        assertEquals("0", HplcScreensTest.text(a, R.id.tv_concurrent_read_total_success));
        assertEquals("2", HplcScreensTest.text(a, R.id.tv_concurrent_read_total_failed));
    }

    /** A meter's 645 answer (control 91H) to a read of this data marker, value bytes plain. */
    private static String answer645(String marker, String value) {
        // The length byte counts four marker bytes plus the value bytes. A value of n bytes has
        // 3n-1 characters, so value.length() / 3 + 1 gives n: "45 30 10" has 8 characters, 8 / 3 +
        // 1 = 3, and the length is 7.
        byte[] body = Peer.hex("68 01 00 00 00 00 01 68 91 " + String.format("%02X ", 4 + value.length() / 3 + 1) + marker + " " + value);
        // Index 14 is the first value byte, after two 68 bytes, six address bytes, control, length
        // and four marker bytes; only value bytes get the 0x33 offset here, since the marker is
        // passed in already offset.
        for (int i = 14; i < body.length; i++) {
            body[i] += 0x33;
        }
        // Bytes are signed, but only the low eight bits of the sum are kept, so the checksum is
        // the byte sum modulo 256.
        int sum = 0;
        for (byte b : body) {
            sum += b;
        }
        // The frame ends with its checksum and 16, then a space so two answers can be joined
        // directly.
        return Concentrator.hex(body, 0, body.length) + String.format(" %02X 16 ", sum & 0xFF);
    }

    private static String bcd(int... values) {
        StringBuilder s = new StringBuilder();
        for (int v : values) {
            // Each number is printed as two decimal digits, which read as hex give its BCD byte:
            // 45 becomes 0x45.
            s.append(String.format("%02d ", v));
        }
        // trim drops the trailing space left after the last value.
        return s.toString().trim();
    }
}
