/*
 * Exercises the 376.1 meter write screen through its addition form. addMeter opens the form with
 * the "+" button, types most fields through set, picks the baud rate and protocol through choose's
 * list dialog, and confirms, which adds a row to rv_point_set_content. The commit tap sends one
 * AFN 04 F10 request to the linked Concentrator peer. The first test's answer data leads to the
 * success_add toast and the second's to fail_add, after a second add with the same address has
 * been refused with a toast and cancelled, leaving one row.
 */
package com.cyreria.operation.ui.debug;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.protocol3761.MeasurePointSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** D5: 376.1 meter write, AFN 04 F10, through the addition form (MeasureAdditionFragment). */
@RunWith(RobolectricTestRunner.class)
public class MeasurePointSetActivityTest {

    @Test
    public void addedMeterIsWrittenAsOneF10AndConfirmShowsSuccess() {
        // The peer is linked before the screen is opened so that the commit's frame reaches it.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        MeasurePointSetActivity activity = Concentrator.fromHome(MeasurePointSetActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_WRITE);
        addMeter(activity, "000000000001");
        RecyclerView list = activity.findViewById(R.id.rv_point_set_content);
        assertEquals(1, list.getAdapter().getItemCount());

        Peer.click(activity.findViewById(R.id.tv_point_set_commit));
        // The first 29 data bytes of the request must equal the record encoded from the values
        // addMeter entered for address 000000000001, which shows that one meter is written in a
        // single F10.
        GDW3761 req = cc.answer3761(0x04, 10, 0x00, "00 00 01 00");
        assertArrayEquals(Peer.hex("01 00 01 00 01 00 62 1E 01 00 00 00 00 00 00 00 00 00 00 00 04 1A"
                + " 00 00 00 00 00 00 15"), java.util.Arrays.copyOf(req.getDATA().getDATA(), 29));
        // The result toast comes from the reply, so the test polls for it for up to 2000 ms
        // instead of reading it once.
        Peer.until(() -> activity.getString(R.string.success_add).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 2000);
    }

    @Test
    public void duplicateAddressIsRejectedAndDenyShowsFailure() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        MeasurePointSetActivity activity = Concentrator.fromHome(MeasurePointSetActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_WRITE);
        addMeter(activity, "000000000001");
        // The second add with the same address shows the duplicate toast and leaves the form open,
        // which is why the returned form still has a cancel button to tap.
        View form = addMeter(activity, "000000000001");
        assertEquals(activity.getString(R.string.readd_meter_duplicate_address), String.valueOf(ShadowToast.getTextOfLatestToast()));
        Peer.click(form.findViewById(R.id.tv_measure_add_cancel));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_point_set_content)).getAdapter().getItemCount());

        Peer.click(activity.findViewById(R.id.tv_point_set_commit));
        // Commit still sends F10 for the single remaining meter, and this answer data leads to the
        // fail_add toast.
        cc.answer3761(0x04, 10, 0x00, "00 00 02 00");
        Peer.until(() -> activity.getString(R.string.fail_add).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 2000);
    }

    /** Opens the form with the "+" button, fills it (2400 bd, port 2, DL/T 645-2007) and confirms; returns the form. */
    static View addMeter(MeasurePointSetActivity activity, String address) {
        Peer.click(activity.findViewById(R.id.fab_point_set_addition));
        // The form is a DialogFragment shown under the tag "MeasurePointSetActivity", and its root
        // view gives access to every input field.
        View form = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MeasurePointSetActivity")).getView();
        set(form, R.id.et_measure_add_serial, "1");
        set(form, R.id.et_measure_add_belong, "1");
        // Baud rate and protocol are chosen by list position, 3 for each, instead of typed,
        // because these fields open a chooser dialog.
        choose(form, R.id.et_measure_add_baudrate, 3);
        set(form, R.id.et_measure_add_port, "2");
        choose(form, R.id.et_measure_add_protocol, 3);
        set(form, R.id.et_measure_add_address, address);
        set(form, R.id.et_measure_add_password, "000000000000");
        set(form, R.id.et_measure_add_rate_count, "4");
        set(form, R.id.et_measure_add_active_power_int_count, "6");
        set(form, R.id.et_measure_add_active_power_float_count, "2");
        set(form, R.id.et_measure_add_belong_collector, "000000000000");
        set(form, R.id.et_measure_add_user_class_number, "1");
        set(form, R.id.et_measure_add_user_subclass_number, "5");
        // The looper is advanced one second before the confirm tap so that pending work from the
        // choosers and text changes has run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Peer.click(form.findViewById(R.id.tv_measure_add_confirm));
        return form;
    }

    /**
     * The text is set directly on the field, with no tap or chooser.
     */
    static void set(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** Taps the field, then the item at this position in the chooser it opens. */
    static void choose(View form, int id, int position) {
        // The looper is advanced one second before each field tap, as addMeter does before its
        // confirm tap, so the previous dialog's pending work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Peer.click(form.findViewById(id));
        // The chooser's list comes from MaterialDialog as the support-library RecyclerView, not
        // the androidx one imported above, hence the fully qualified type.
        android.support.v7.widget.RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The list is laid out in a fixed frame so that it binds the view holder at the given
        // position, because none exist before layout.
        items.measure(0, 0);
        items.layout(0, 0, 1080, 1920);
        Peer.click(items.findViewHolderForAdapterPosition(position).itemView);
    }
}
