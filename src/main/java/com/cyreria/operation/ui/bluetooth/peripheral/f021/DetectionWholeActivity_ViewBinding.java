/*
 * Connects DetectionWholeActivity to its layout. Each required view is looked up by id and cast
 * into the activity's field, and each clickable one gets a listener that calls the matching
 * activity handler. The three string arrays are read from resources into the activity's array
 * fields. The constructor must run before any handler touches those fields, and unbind undoes both
 * the field assignments and the listeners, after which this binder cannot be reused.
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

public class DetectionWholeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that to detect a second call.
   */
  private DetectionWholeActivity target;
  /**
   * Clickable views are kept only so that unbind can remove their listeners.
   */
  private View mainNodeClick;
  private View subNodeClick;
  private View moduleCategoryClick;
  private View moduleTypeClick;
  private View meterTypeClick;
  private View dateClick;
  private View detectionClick;


  /**
   * Uses the window's decor view as the root, so ids are searched across the whole activity
   * layout.
   */
  public DetectionWholeActivity_ViewBinding(DetectionWholeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView throws if an id is missing from the layout, naming the field and method in
   * the message; castView checks the view's type the same way.
   */
  public DetectionWholeActivity_ViewBinding(final DetectionWholeActivity target, View source) {
    this.target = target;
    View view;
    // One view lookup serves both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.giv_detection_module_courts_id, "field 'mMainNodeView' and method 'inputMainNodeId'");
    target.mMainNodeView = Utils.castView(view, R.id.giv_detection_module_courts_id, "field 'mMainNodeView'", GeneralItemView.class);
    mainNodeClick = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables, on top of
    // the per-id ButtonUtils check inside each handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.inputMainNodeId();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_module_subnode_id, "field 'mSubNodeView' and method 'inputSubNodeId'");
    target.mSubNodeView = Utils.castView(view, R.id.giv_detection_module_subnode_id, "field 'mSubNodeView'", GeneralItemView.class);
    subNodeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.inputSubNodeId();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_module_module_category, "field 'mModuleCategory' and method 'chooseDetectionF1'");
    target.mModuleCategory = Utils.castView(view, R.id.giv_detection_module_module_category, "field 'mModuleCategory'", GeneralItemView.class);
    moduleCategoryClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseDetectionF1();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_module_module_type, "field 'mModuleTypeView' and method 'chooseModuleType'");
    target.mModuleTypeView = Utils.castView(view, R.id.giv_detection_module_module_type, "field 'mModuleTypeView'", GeneralItemView.class);
    moduleTypeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseModuleType();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_module_meter_type, "field 'mModuleMeterTypeView' and method 'chooseMeterType'");
    target.mModuleMeterTypeView = Utils.castView(view, R.id.giv_detection_module_meter_type, "field 'mModuleMeterTypeView'", GeneralItemView.class);
    meterTypeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseMeterType();
      }
    });
    // The date row has no click handler, so it is looked up and cast in one call.
    target.mDataLayout = Utils.findRequiredViewAsType(source, R.id.ll_detection_module_date_layout, "field 'mDataLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.giv_detection_module_date, "field 'mDateView' and method 'inputDate'");
    target.mDateView = Utils.castView(view, R.id.giv_detection_module_date, "field 'mDateView'", GeneralItemView.class);
    dateClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.inputDate();
      }
    });
    target.mDetectionResult = Utils.findRequiredViewAsType(source, R.id.giv_detection_module_result, "field 'mDetectionResult'", GeneralItemView.class);
    // The detect button has no field; only its listener is kept.
    view = Utils.findRequiredView(source, R.id.tv_detection_module_detection, "method 'collectData2Detection'");
    detectionClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.collectData2Detection();
      }
    });
    // The arrays come from the source view's context resources and fill the fields the activity
    // marks with BindArray.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mWholeModuleArray= res.getStringArray(R.array.whole_module_category);
    target.mMeterTypeArray= res.getStringArray(R.array.meter_type);
    target.mModuleTypeArray= res.getStringArray(R.array.module_type);
    }

  @Override
  public void unbind() {
    DetectionWholeActivity target = this.target;
    // A second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // View fields are nulled before the listeners are removed, and the string arrays are left as
    // they are.
    target.mMainNodeView = null;
    target.mSubNodeView = null;
    target.mModuleCategory = null;
    target.mModuleTypeView = null;
    target.mModuleMeterTypeView = null;
    target.mDataLayout = null;
    target.mDateView = null;
    target.mDetectionResult = null;
    // Removing each listener stops the views from holding a reference back to the activity.
    mainNodeClick.setOnClickListener(null);
    mainNodeClick = null;
    subNodeClick.setOnClickListener(null);
    subNodeClick = null;
    moduleCategoryClick.setOnClickListener(null);
    moduleCategoryClick = null;
    moduleTypeClick.setOnClickListener(null);
    moduleTypeClick = null;
    meterTypeClick.setOnClickListener(null);
    meterTypeClick = null;
    dateClick.setOnClickListener(null);
    dateClick = null;
    detectionClick.setOnClickListener(null);
    detectionClick = null;
    }
  }
