/*
 * Binds a DetectionModuleHplcActivity to its layout: each required view is found by id under a
 * root view, cast, and stored in the activity's fields, and eight of those views get debounced
 * click listeners that call the activity's handler methods. Three string arrays are also loaded
 * from resources into the activity. Construction must happen once the activity's content is in
 * place, because every lookup is required and fails if the id is absent. unbind reverses the work:
 * it nulls the activity's view fields and detaches every listener through the click views kept in
 * this object.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f031;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class DetectionModuleHplcActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null means the bindings have already been cleared, which
     * unbind checks first.
     */
    private DetectionModuleHplcActivity target;
    

    public DetectionModuleHplcActivity_ViewBinding(DetectionModuleHplcActivity target) {
        // Uses the window's decor view as the root, so lookups search the whole activity window.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every lookup below is searched under source; a missing id throws immediately rather than
     * leaving a null field.
     */
    public DetectionModuleHplcActivity_ViewBinding(final DetectionModuleHplcActivity target, View source) {
        this.target = target;

        View view;
        // The quoted text is only used to build the error message naming the field and handler
        // when the view is not found.
        view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_courts_id, "field 'mMainNodeView' and method 'inputMainNodeId'");
        target.mMainNodeView = Utils.castView(view, R.id.giv_detection_hplc_module_courts_id, "field 'mMainNodeView'", GeneralItemView.class);
        // Kept separately so unbind can still remove the listener after the activity's field is
        // nulled.
        mainNodeClickView = view;
        // The debouncing listener suppresses rapid repeat clicks, so a quick double tap calls the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inputMainNodeId();
            }
        });
        view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_subnode_id, "field 'mSubNodeView' and method 'inputSubNodeId'");
        target.mSubNodeView = Utils.castView(view, R.id.giv_detection_hplc_module_subnode_id, "field 'mSubNodeView'", GeneralItemView.class);
        subNodeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inputSubNodeId();
            }
        });
        // The handler name differs from the field name; the binding follows the pattern above
        // regardless.
        view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_module_category, "field 'mModuleCategory' and method 'chooseDetectionF1'");
        target.mModuleCategory = Utils.castView(view, R.id.giv_detection_hplc_module_module_category, "field 'mModuleCategory'", GeneralItemView.class);
        moduleCategoryClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseDetectionF1();
            }
        });
        view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_module_type, "field 'mModuleTypeView' and method 'chooseModuleType'");
        target.mModuleTypeView = Utils.castView(view, R.id.giv_detection_hplc_module_module_type, "field 'mModuleTypeView'", GeneralItemView.class);
        moduleTypeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseModuleType();
            }
        });
        view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_meter_type, "field 'mModuleMeterTypeView' and method 'chooseMeterType'");
        target.mModuleMeterTypeView = Utils.castView(view, R.id.giv_detection_hplc_module_meter_type, "field 'mModuleMeterTypeView'", GeneralItemView.class);
        meterTypeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseMeterType();
            }
        });
        view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_frequency, "field 'mModuleFrequency' and method 'chooseModuleFrequency'");
        target.mModuleFrequency = Utils.castView(view, R.id.giv_detection_hplc_module_frequency, "field 'mModuleFrequency'", GeneralItemView.class);
        frequencyClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseModuleFrequency();
            }
        });
        // Bound as a field only, with no click handler, so unbind just nulls it.
        target.mDataLayout = Utils.findRequiredViewAsType(source, R.id.ll_detection_hplc_module_date_layout, "field 'mDataLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_date, "field 'mDateView' and method 'inputDate'");
        target.mDateView = Utils.castView(view, R.id.giv_detection_hplc_module_date, "field 'mDateView'", GeneralItemView.class);
        dateClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inputDate();
            }
        });
        // Status text is a plain field with no listener.
        target.mDetectionStatus = Utils.findRequiredViewAsType(source, R.id.tv_detection_hplc_module_status, "field 'mDetectionStatus'", TextView.class);
        // This view gets no field on the activity, so detectionClickView is the only reference to
        // it and is needed to detach its listener.
        view = Utils.findRequiredView(source, R.id.tv_detection_hplc_module_detection, "method 'collectData2Detection'");
        detectionClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.collectData2Detection();
            }
        });

        // Arrays are resolved from the root view's context once, at bind time; unbind leaves these
        // activity fields set.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.mModuleCategoryArray = res.getStringArray(R.array.module_category);
        target.mMeterTypeArray = res.getStringArray(R.array.meter_type);
        target.mHplcFrequencyArray = res.getStringArray(R.array.hplc_frequency);
    }

    @Override
    public void unbind() {
        // Works on a local copy because the field is cleared before the views are released.
        DetectionModuleHplcActivity target = this.target;
        // A second call throws, so unbind must be called exactly once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the view references lets the activity stop holding views after teardown.
        target.mMainNodeView = null;
        target.mSubNodeView = null;
        target.mModuleCategory = null;
        target.mModuleTypeView = null;
        target.mModuleMeterTypeView = null;
        target.mModuleFrequency = null;
        target.mDataLayout = null;
        target.mDateView = null;
        target.mDetectionStatus = null;

        // Each anonymous listener captures the activity, so removing it stops the view from
        // keeping the activity reachable.
        mainNodeClickView.setOnClickListener(null);
        mainNodeClickView = null;
        subNodeClickView.setOnClickListener(null);
        subNodeClickView = null;
        moduleCategoryClickView.setOnClickListener(null);
        moduleCategoryClickView = null;
        moduleTypeClickView.setOnClickListener(null);
        moduleTypeClickView = null;
        meterTypeClickView.setOnClickListener(null);
        meterTypeClickView = null;
        frequencyClickView.setOnClickListener(null);
        frequencyClickView = null;
        dateClickView.setOnClickListener(null);
        dateClickView = null;
        detectionClickView.setOnClickListener(null);
        detectionClickView = null;
    }

    /**
     * Assigned only in the constructor and cleared in unbind; each holds the clickable view for
     * one handler.
     */
    private View mainNodeClickView;
    private View subNodeClickView;
    private View moduleCategoryClickView;
    private View moduleTypeClickView;
    private View meterTypeClickView;
    private View frequencyClickView;
    private View dateClickView;
    private View detectionClickView;
}
