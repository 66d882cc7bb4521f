/*
 * Connects DetectionModuleActivity's annotated fields and click handlers to its layout, and
 * releases them again. The constructor looks up each required view under the source view, casts it
 * to the field type, keeps a reference and installs a listener that forwards taps to the matching
 * activity method. The two string arrays are read from resources last. unbind reverses this: it
 * clears the activity's view fields and detaches every listener, and it may run only once.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f021;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class DetectionModuleActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as already released.
   */
  private DetectionModuleActivity target;

  /**
   * Each of these fields keeps a clickable view only so that unbind can later remove its listener.
   */
  private View view7f0901ec;

  private View view7f0901f3;

  private View view7f0901f0;

  private View view7f0901f1;

  private View view7f0901ef;

  private View view7f0901ed;

  private View view7f0904e0;

  public DetectionModuleActivity_ViewBinding(DetectionModuleActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public DetectionModuleActivity_ViewBinding(final DetectionModuleActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the description string names the field and
    // method for that error.
    view = Utils.findRequiredView(source, R.id.giv_detection_module_courts_id, "field 'mMainNodeView' and method 'inputMainNodeId'");
    target.mMainNodeView = Utils.castView(view, R.id.giv_detection_module_courts_id, "field 'mMainNodeView'", GeneralItemView.class);
    view7f0901ec = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, on top of the activity's own
    // isFastDoubleClick check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputMainNodeId();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_module_subnode_id, "field 'mSubNodeView' and method 'inputSubNodeId'");
    target.mSubNodeView = Utils.castView(view, R.id.giv_detection_module_subnode_id, "field 'mSubNodeView'", GeneralItemView.class);
    view7f0901f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputSubNodeId();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_module_module_category, "field 'mModuleCategory' and method 'chooseDetectionF1'");
    target.mModuleCategory = Utils.castView(view, R.id.giv_detection_module_module_category, "field 'mModuleCategory'", GeneralItemView.class);
    view7f0901f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseDetectionF1();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_module_module_type, "field 'mModuleTypeView' and method 'chooseModuleType'");
    target.mModuleTypeView = Utils.castView(view, R.id.giv_detection_module_module_type, "field 'mModuleTypeView'", GeneralItemView.class);
    view7f0901f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseModuleType();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_module_meter_type, "field 'mModuleMeterTypeView' and method 'chooseMeterType'");
    target.mModuleMeterTypeView = Utils.castView(view, R.id.giv_detection_module_meter_type, "field 'mModuleMeterTypeView'", GeneralItemView.class);
    view7f0901ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseMeterType();
      }
    });
    // The date layout has no click handler, so it is found and cast in one step and not kept.
    target.mDataLayout = Utils.findRequiredViewAsType(source, R.id.ll_detection_module_date_layout, "field 'mDataLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.giv_detection_module_date, "field 'mDateView' and method 'inputDate'");
    target.mDateView = Utils.castView(view, R.id.giv_detection_module_date, "field 'mDateView'", GeneralItemView.class);
    view7f0901ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputDate();
      }
    });
    // The result view is bound for display only; the activity and DetectionTimeoutTask write into
    // it.
    target.mDetectionResult = Utils.findRequiredViewAsType(source, R.id.giv_detection_module_result, "field 'mDetectionResult'", GeneralItemView.class);
    // The detection button has no field; only its listener is installed.
    view = Utils.findRequiredView(source, R.id.tv_detection_module_detection, "method 'collectData2Detection'");
    view7f0904e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collectData2Detection();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // Both arrays come from the source view's context resources, filling the activity's @BindArray
    // fields.
    target.mModuleCategoryArray = res.getStringArray(R.array.module_category);
    target.mMeterTypeArray = res.getStringArray(R.array.meter_type);
  }

  @Override
  public void unbind() {
    DetectionModuleActivity target = this.target;
    // A second call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view references so the views are no longer reachable through it.
    target.mMainNodeView = null;
    target.mSubNodeView = null;
    target.mModuleCategory = null;
    target.mModuleTypeView = null;
    target.mModuleMeterTypeView = null;
    target.mDataLayout = null;
    target.mDateView = null;
    target.mDetectionResult = null;

    // Each kept view loses its listener, so it no longer holds on to the activity.
    view7f0901ec.setOnClickListener(null);
    view7f0901ec = null;
    view7f0901f3.setOnClickListener(null);
    view7f0901f3 = null;
    view7f0901f0.setOnClickListener(null);
    view7f0901f0 = null;
    view7f0901f1.setOnClickListener(null);
    view7f0901f1 = null;
    view7f0901ef.setOnClickListener(null);
    view7f0901ef = null;
    view7f0901ed.setOnClickListener(null);
    view7f0901ed = null;
    view7f0904e0.setOnClickListener(null);
    view7f0904e0 = null;
  }
}
