/*
 * Binds the conformance-detection screen's views to its activity, sends their taps to activity
 * methods, and loads four string arrays from resources into the activity. The two-argument
 * constructor does all the work. Each item is looked up in the source view, required to exist,
 * cast to its declared type and stored in the activity. Views that get a debouncing click listener
 * are also kept in a private field. unbind reverses this and may run only once. The private view
 * fields let it remove the listeners after the activity's fields are cleared.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f032;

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

/**
 * Holds the bound activity until unbind and one reference to each clickable view, which unbind
 * needs to detach listeners.
 */
public class DetectionProtocolConformanceActivity_ViewBinding implements Unbinder {
  private DetectionProtocolConformanceActivity target;

  private View view7f0901de;

  private View view7f0901e4;

  private View view7f0901e2;

  private View view7f0901e3;

  private View view7f0901e1;

  private View view7f0901e0;

  private View view7f0901df;

  private View view7f0904da;

  /**
   * Binds against the activity window's decor view, so it must run after the activity has set its
   * content; otherwise the required lookups throw.
   */
  public DetectionProtocolConformanceActivity_ViewBinding(
      DetectionProtocolConformanceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DetectionProtocolConformanceActivity_ViewBinding(
      final DetectionProtocolConformanceActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description only feeds the exception message thrown when the id is absent, so a
    // missing row fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_protocol_courts_id, "field 'mMainNodeView' and method 'inputMainNodeId'");
    target.mMainNodeView = Utils.castView(view, R.id.giv_detection_hplc_protocol_courts_id, "field 'mMainNodeView'", GeneralItemView.class);
    view7f0901de = view;
    // The debouncing listener ignores clicks that arrive while another debounced click is still
    // being handled, so a quick double tap calls inputMainNodeId once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputMainNodeId();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_protocol_subnode_id, "field 'mSubNodeView' and method 'inputSubNodeId'");
    target.mSubNodeView = Utils.castView(view, R.id.giv_detection_hplc_protocol_subnode_id, "field 'mSubNodeView'", GeneralItemView.class);
    view7f0901e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputSubNodeId();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_protocol_module_category, "field 'mModuleCategory' and method 'chooseDetectionF1'");
    target.mModuleCategory = Utils.castView(view, R.id.giv_detection_hplc_protocol_module_category, "field 'mModuleCategory'", GeneralItemView.class);
    view7f0901e2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseDetectionF1();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_protocol_module_type, "field 'mModuleTypeView' and method 'chooseModuleType'");
    target.mModuleTypeView = Utils.castView(view, R.id.giv_detection_hplc_protocol_module_type, "field 'mModuleTypeView'", GeneralItemView.class);
    view7f0901e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseModuleType();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_protocol_meter_type, "field 'mModuleMeterTypeView' and method 'chooseMeterType'");
    target.mModuleMeterTypeView = Utils.castView(view, R.id.giv_detection_hplc_protocol_meter_type, "field 'mModuleMeterTypeView'", GeneralItemView.class);
    view7f0901e1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseMeterType();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_protocol_frequency, "field 'mModuleFrequency' and method 'chooseModuleFrequency'");
    target.mModuleFrequency = Utils.castView(view, R.id.giv_detection_hplc_protocol_frequency, "field 'mModuleFrequency'", GeneralItemView.class);
    view7f0901e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseModuleFrequency();
      }
    });
    // The layout is bound without a listener, so no private field keeps it and unbind only nulls
    // the activity's field.
    target.mDataLayout = Utils.findRequiredViewAsType(source, R.id.ll_detection_hplc_protocol_date_layout, "field 'mDataLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_protocol_date, "field 'mDateView' and method 'inputDate'");
    target.mDateView = Utils.castView(view, R.id.giv_detection_hplc_protocol_date, "field 'mDateView'", GeneralItemView.class);
    view7f0901df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputDate();
      }
    });
    target.mDetectionStatus = Utils.findRequiredViewAsType(source, R.id.tv_detection_hplc_protocol_status, "field 'mDetectionStatus'", TextView.class);
    // This view gets a click handler but no activity field, so view7f0904da is the only reference
    // the binding keeps to it.
    view = Utils.findRequiredView(source, R.id.tv_detection_hplc_protocol_detection, "method 'collectData2Detection'");
    view7f0904da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collectData2Detection();
      }
    });
    // The arrays come from the source view's context and are read once here. Later resource
    // changes reach the activity only through a new binding.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mProtocolCategoryArray = res.getStringArray(R.array.protocol_hplc_category);
    target.mModuleTypeArray = res.getStringArray(R.array.hplc_module_type);
    target.mMeterTypeArray = res.getStringArray(R.array.meter_type);
    target.mHplcFrequencyArray = res.getStringArray(R.array.hplc_frequency);
  }

  @Override
  public void unbind() {
    DetectionProtocolConformanceActivity target = this.target;
    // A second unbind hits the null target and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainNodeView = null;
    target.mSubNodeView = null;
    target.mModuleCategory = null;
    target.mModuleTypeView = null;
    target.mModuleMeterTypeView = null;
    target.mModuleFrequency = null;
    target.mDataLayout = null;
    target.mDateView = null;
    target.mDetectionStatus = null;

    // Removing each listener drops the anonymous listener objects, which capture the target
    // activity, so the views no longer reach the activity after unbind.
    view7f0901de.setOnClickListener(null);
    view7f0901de = null;
    view7f0901e4.setOnClickListener(null);
    view7f0901e4 = null;
    view7f0901e2.setOnClickListener(null);
    view7f0901e2 = null;
    view7f0901e3.setOnClickListener(null);
    view7f0901e3 = null;
    view7f0901e1.setOnClickListener(null);
    view7f0901e1 = null;
    view7f0901e0.setOnClickListener(null);
    view7f0901e0 = null;
    view7f0901df.setOnClickListener(null);
    view7f0901df = null;
    view7f0904da.setOnClickListener(null);
    view7f0904da = null;
  }
}
