/*
 * Binds eight GeneralItemView result rows of PowerDissipationActivity (static and dynamic, average
 * and peak, for courts and meter) and sends clicks on the query button to powerDissipation(). The
 * constructor looks up every view under the source root and fails on a missing or mistyped one.
 * unbind() may run only once; it clears those fields and detaches the button listener.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f031;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class PowerDissipationActivity_ViewBinding implements Unbinder {
    private PowerDissipationActivity target;
    /**
     * Keeps the query button so unbind() can remove the click listener set on it.
     */
    private View view7f090567;

    /**
     * Uses the window's decor view as the lookup root, so the activity's content view must already
     * be set.
     */
    public PowerDissipationActivity_ViewBinding(PowerDissipationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PowerDissipationActivity_ViewBinding(final PowerDissipationActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws with the quoted field description if the id is absent or
        // the view is not a GeneralItemView.
        target.mCourtsStaticAverage = Utils.findRequiredViewAsType(source, R.id.giv_power_dissipation_courts_static_average, "field 'mCourtsStaticAverage'", GeneralItemView.class);
        target.mCourtsStaticPeak = Utils.findRequiredViewAsType(source, R.id.giv_power_dissipation_courts_static_peak, "field 'mCourtsStaticPeak'", GeneralItemView.class);
        target.mCourtsDynamicAverage = Utils.findRequiredViewAsType(source, R.id.giv_power_dissipation_courts_dynamic_average, "field 'mCourtsDynamicAverage'", GeneralItemView.class);
        target.mCourtsDynamicPeak = Utils.findRequiredViewAsType(source, R.id.giv_power_dissipation_courts_dynamic_peak, "field 'mCourtsDynamicPeak'", GeneralItemView.class);
        target.mMeterStaticAverage = Utils.findRequiredViewAsType(source, R.id.giv_power_dissipation_meter_static_average, "field 'mMeterStaticAverage'", GeneralItemView.class);
        target.mMeterStaticPeak = Utils.findRequiredViewAsType(source, R.id.giv_power_dissipation_meter_static_peak, "field 'mMeterStaticPeak'", GeneralItemView.class);
        target.mMeterDynamicAverage = Utils.findRequiredViewAsType(source, R.id.giv_power_dissipation_meter_dynamic_average, "field 'mMeterDynamicAverage'", GeneralItemView.class);
        target.mMeterDynamicPeak = Utils.findRequiredViewAsType(source, R.id.giv_power_dissipation_meter_dynamic_peak, "field 'mMeterDynamicPeak'", GeneralItemView.class);
        view = Utils.findRequiredView(source, R.id.tv_power_dissipation_query, "method 'powerDissipation'");
        view7f090567 = view;
        // DebouncingOnClickListener drops repeated clicks that arrive before the previous one has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.powerDissipation();
            }
        });
    }

    @Override
    public void unbind() {
        PowerDissipationActivity target = this.target;
        // Because target is cleared first, a second unbind() throws instead of nulling the fields
        // again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCourtsStaticAverage = null;
        target.mCourtsStaticPeak = null;
        target.mCourtsDynamicAverage = null;
        target.mCourtsDynamicPeak = null;
        target.mMeterStaticAverage = null;
        target.mMeterStaticPeak = null;
        target.mMeterDynamicAverage = null;
        target.mMeterDynamicPeak = null;

        view7f090567.setOnClickListener(null);
        view7f090567 = null;
    }
}
