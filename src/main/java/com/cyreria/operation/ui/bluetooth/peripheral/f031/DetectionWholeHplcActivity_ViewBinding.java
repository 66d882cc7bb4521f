/*
 * Wires DetectionWholeHplcActivity to its layout. The constructor finds each required view under a
 * root view and stores it in the activity's fields. It attaches debounced click handlers that call
 * the activity's input and chooser methods, and it loads four string arrays from resources. Each
 * clickable view is also kept in a field here so that unbind can detach its listener later. unbind
 * must run at most once, after the constructor, and it nulls the activity's view fields and these
 * view references.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f031;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class DetectionWholeHplcActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released, and a second unbind
   * then throws.
   */
  private DetectionWholeHplcActivity target;

  /**
   * Each of these View fields holds one clicked view so that unbind can remove its listener; the
   * two views bound without a click handler are not held here.
   */
  private View view7f0901d7;

  private View view7f0901dd;

  private View view7f0901db;

  private View view7f0901dc;

  private View view7f0901da;

  private View view7f0901d9;

  private View view7f0901d8;

  private View view7f0904d7;

  @UiThread
  public DetectionWholeHplcActivity_ViewBinding(DetectionWholeHplcActivity target) {
    // Using the window's decor view as the root lets the lookups search the whole activity
    // hierarchy, so the content view must already be set or the required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetectionWholeHplcActivity_ViewBinding(final DetectionWholeHplcActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source, and the description string names
    // the field and method so the error says which binding failed; castView likewise fails if the
    // view is not a GeneralItemView.
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_courts_id, "field 'mMainNodeView' and method 'inputMainNodeId'");
    target.mMainNodeView = Utils.castView(view, R.id.giv_detection_hplc_module_courts_id, "field 'mMainNodeView'", GeneralItemView.class);
    view7f0901d7 = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not start
    // inputMainNodeId twice; the same pattern repeats for each clickable item below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inputMainNodeId();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_subnode_id, "field 'mSubNodeView' and method 'inputSubNodeId'");
    target.mSubNodeView = Utils.castView(view, R.id.giv_detection_hplc_module_subnode_id, "field 'mSubNodeView'", GeneralItemView.class);
    view7f0901dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inputSubNodeId();
      }
    });
    // The category item calls chooseDetectionF1, not a method named after its field.
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_module_category, "field 'mModuleCategory' and method 'chooseDetectionF1'");
    target.mModuleCategory = Utils.castView(view, R.id.giv_detection_hplc_module_module_category, "field 'mModuleCategory'", GeneralItemView.class);
    view7f0901db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseDetectionF1();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_module_type, "field 'mModuleTypeView' and method 'chooseModuleType'");
    target.mModuleTypeView = Utils.castView(view, R.id.giv_detection_hplc_module_module_type, "field 'mModuleTypeView'", GeneralItemView.class);
    view7f0901dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseModuleType();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_meter_type, "field 'mModuleMeterTypeView' and method 'chooseMeterType'");
    target.mModuleMeterTypeView = Utils.castView(view, R.id.giv_detection_hplc_module_meter_type, "field 'mModuleMeterTypeView'", GeneralItemView.class);
    view7f0901da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseMeterType();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_frequency, "field 'mModuleFrequency' and method 'chooseModuleFrequency'");
    target.mModuleFrequency = Utils.castView(view, R.id.giv_detection_hplc_module_frequency, "field 'mModuleFrequency'", GeneralItemView.class);
    view7f0901d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseModuleFrequency();
      }
    });
    // mDataLayout has no click handler, so a typed lookup is enough and no reference to it is kept
    // for unbind.
    target.mDataLayout = Utils.findRequiredViewAsType(source, R.id.ll_detection_hplc_module_date_layout, "field 'mDataLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.giv_detection_hplc_module_date, "field 'mDateView' and method 'inputDate'");
    target.mDateView = Utils.castView(view, R.id.giv_detection_hplc_module_date, "field 'mDateView'", GeneralItemView.class);
    view7f0901d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inputDate();
      }
    });
    target.mDetectionStatus = Utils.findRequiredViewAsType(source, R.id.tv_detection_hplc_module_status, "field 'mDetectionStatus'", TextView.class);
    // The detection button is bound only for its click, and the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.tv_detection_hplc_module_detection, "method 'collectData2Detection'");
    view7f0904d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.collectData2Detection();
      }
    });

    // The arrays are read from the root view's context at bind time, so the activity can use them
    // as soon as binding returns; unbind leaves them in place.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mWholeCategoryArray = res.getStringArray(R.array.whole_hplc_category);
    target.mModuleTypeArray = res.getStringArray(R.array.hplc_module_type);
    target.mMeterTypeArray = res.getStringArray(R.array.meter_type);
    target.mHplcFrequencyArray = res.getStringArray(R.array.hplc_frequency);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetectionWholeHplcActivity target = this.target;
    // Without this check a second call would go on to dereference the view fields that the first
    // call already nulled.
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

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer keep the activity reachable through them.
    view7f0901d7.setOnClickListener(null);
    view7f0901d7 = null;
    view7f0901dd.setOnClickListener(null);
    view7f0901dd = null;
    view7f0901db.setOnClickListener(null);
    view7f0901db = null;
    view7f0901dc.setOnClickListener(null);
    view7f0901dc = null;
    view7f0901da.setOnClickListener(null);
    view7f0901da = null;
    view7f0901d9.setOnClickListener(null);
    view7f0901d9 = null;
    view7f0901d8.setOnClickListener(null);
    view7f0901d8 = null;
    view7f0904d7.setOnClickListener(null);
    view7f0904d7 = null;
  }
}
