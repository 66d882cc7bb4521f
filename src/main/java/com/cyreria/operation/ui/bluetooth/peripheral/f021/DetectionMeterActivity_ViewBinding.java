/*
 * Connects DetectionMeterActivity to its layout: it finds each view by id, assigns the annotated
 * fields, wires four clickable views to their handler methods and loads the module and meter type
 * arrays from resources. The four click targets are kept in fields so that unbind can detach their
 * listeners after clearing the activity's view fields.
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
import com.cyreria.operation.ui.bluetooth.peripheral.view.AssetNumberView;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class DetectionMeterActivity_ViewBinding implements Unbinder {
  private DetectionMeterActivity target;

  /**
   * Kept only so unbind can remove the listener; the same holds for the other three view fields.
   */
  private View viewMainNode;

  private View viewSubNode;

  private View viewModuleType;

  private View viewMeterType;

  private View viewDetection;

  public DetectionMeterActivity_ViewBinding(DetectionMeterActivity target) {
    // Looks the views up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public DetectionMeterActivity_ViewBinding(final DetectionMeterActivity target, View source) {
    this.target = target;

    View view;
    target.mAssetNumberView = Utils.findRequiredViewAsType(source, R.id.anv_detection_meter_id, "field 'mAssetNumberView'", AssetNumberView.class);
    // One lookup serves both the field and the click handler, so the description names both; a
    // missing view makes the lookup throw with that text.
    view = Utils.findRequiredView(source, R.id.giv_detection_meter_courts_id, "field 'mMainNodeView' and method 'inputMainNodeId'");
    target.mMainNodeView = Utils.castView(view, R.id.giv_detection_meter_courts_id, "field 'mMainNodeView'", GeneralItemView.class);
    viewMainNode = view;
    // DebouncingOnClickListener drops clicks that follow too closely, so the handler's own
    // double-click check acts as a second guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputMainNodeId();
      }
    });
    target.mSubNodeLayout = Utils.findRequiredViewAsType(source, R.id.ll_detection_meter_subnode_layout, "field 'mSubNodeLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.giv_detection_meter_subnode_id, "field 'mSubNodeView' and method 'inputSubNodeId'");
    target.mSubNodeView = Utils.castView(view, R.id.giv_detection_meter_subnode_id, "field 'mSubNodeView'", GeneralItemView.class);
    viewSubNode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputSubNodeId();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_meter_module_type, "field 'mModuleTypeView' and method 'chooseModuleType'");
    target.mModuleTypeView = Utils.castView(view, R.id.giv_detection_meter_module_type, "field 'mModuleTypeView'", GeneralItemView.class);
    viewModuleType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseModuleType();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_detection_meter_type, "field 'mMeterTypeView' and method 'chooseMeterType'");
    target.mMeterTypeView = Utils.castView(view, R.id.giv_detection_meter_type, "field 'mMeterTypeView'", GeneralItemView.class);
    viewMeterType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseMeterType();
      }
    });
    target.mDetectionResult = Utils.findRequiredViewAsType(source, R.id.giv_detection_meter_result, "field 'mDetectionResult'", GeneralItemView.class);
    // The detect button has no field; it is looked up only to attach collectData2DetectionMeter.
    view = Utils.findRequiredView(source, R.id.tv_detection_meter_detection, "method 'collectData2DetectionMeter'");
    viewDetection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collectData2DetectionMeter();
      }
    });

    // Both arrays are read once from the source view's context resources and fill the @BindArray
    // fields that the type dialogs index with the chosen row.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mModuleTypeArray = res.getStringArray(R.array.module_type);
    target.mMeterTypeArray = res.getStringArray(R.array.meter_type);
  }

  @Override
  public void unbind() {
    DetectionMeterActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAssetNumberView = null;
    target.mMainNodeView = null;
    target.mSubNodeLayout = null;
    target.mSubNodeView = null;
    target.mModuleTypeView = null;
    target.mMeterTypeView = null;
    target.mDetectionResult = null;

    // Listeners are removed so the views no longer call into the released activity.
    viewMainNode.setOnClickListener(null);
    viewMainNode = null;
    viewSubNode.setOnClickListener(null);
    viewSubNode = null;
    viewModuleType.setOnClickListener(null);
    viewModuleType = null;
    viewMeterType.setOnClickListener(null);
    viewMeterType = null;
    viewDetection.setOnClickListener(null);
    viewDetection = null;
  }
}
