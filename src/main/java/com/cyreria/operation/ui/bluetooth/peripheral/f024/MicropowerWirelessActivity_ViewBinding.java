/*
 * Connects MicropowerWirelessActivity to its layout. Each bound view is found by id in the source
 * view, cast to GeneralItemView and assigned to the activity field. Where a handler exists, the
 * view also gets a debouncing click listener that calls the activity method. Two string arrays are
 * then loaded from the context's resources. unbind reverses this by clearing the activity's view
 * fields and detaching every listener; the stored view fields exist so those listeners can be
 * removed later.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f024;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class MicropowerWirelessActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. Null marks bindings already released, so a second unbind throws
   * IllegalStateException.
   */
  private MicropowerWirelessActivity target;

  /**
   * One field per clickable view, kept so unbind can detach its listener. mResultView has no
   * listener and so no field here.
   */
  private View view2131296768;

  private View view2131296766;

  private View view2131296769;

  private View view2131296771;

  private View view2131296770;

  private View view2131296767;

  private View view2131297584;

  public MicropowerWirelessActivity_ViewBinding(MicropowerWirelessActivity target) {
    // The activity form binds against the window's decor view, which holds the content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public MicropowerWirelessActivity_ViewBinding(final MicropowerWirelessActivity target,
      View source) {
    this.target = target;

    View view;
    // The description string names the field and method to report if the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.giv_micropower_function_code, "field 'mFunctionView' and method 'chooseMicropowerFunction'");
    target.mFunctionView = Utils.castView(view, R.id.giv_micropower_function_code, "field 'mFunctionView'", GeneralItemView.class);
    view2131296768 = view;
    // DebouncingOnClickListener ignores clicks that arrive too soon after another one. This sits
    // on top of the activity's own isFastDoubleClick check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseMicropowerFunction();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_micropower_courts_id, "field 'mCourtsAddressView' and method 'inputCourtsAddress'");
    target.mCourtsAddressView = Utils.castView(view, R.id.giv_micropower_courts_id, "field 'mCourtsAddressView'", GeneralItemView.class);
    view2131296766 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputCourtsAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_micropower_meter_id, "field 'mMeterAddressView' and method 'inputMeterAddress'");
    target.mMeterAddressView = Utils.castView(view, R.id.giv_micropower_meter_id, "field 'mMeterAddressView'", GeneralItemView.class);
    view2131296769 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputMeterAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_micropower_module_type, "field 'mModuleTypeView' and method 'chooseModuleType'");
    target.mModuleTypeView = Utils.castView(view, R.id.giv_micropower_module_type, "field 'mModuleTypeView'", GeneralItemView.class);
    view2131296771 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseModuleType();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_micropower_meter_type, "field 'mMeterTypeView' and method 'chooseMeterType'");
    target.mMeterTypeView = Utils.castView(view, R.id.giv_micropower_meter_type, "field 'mMeterTypeView'", GeneralItemView.class);
    view2131296770 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseMeterType();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_micropower_date, "field 'mDateView' and method 'inputDate'");
    target.mDateView = Utils.castView(view, R.id.giv_micropower_date, "field 'mDateView'", GeneralItemView.class);
    view2131296767 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputDate();
      }
    });
    // The result view is display-only, so it is found and cast in one call with no listener.
    target.mResultView = Utils.findRequiredViewAsType(source, R.id.giv_micropower_result, "field 'mResultView'", GeneralItemView.class);
    // The detection button has a handler but no field in the activity, so only its view is stored
    // here, for detaching the listener.
    view = Utils.findRequiredView(source, R.id.tv_micropower_detection, "method 'collectData2DetectionWireless'");
    view2131297584 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collectData2DetectionWireless();
      }
    });

    // The arrays come from the source view's context resources and fill the @BindArray fields read
    // by the function and meter-type dialogs.
    Resources res = source.getContext().getResources();
    target.mMicropowerFunctionArray = res.getStringArray(R.array.micropower_detection_func);
    target.mMeterTypeArray = res.getStringArray(R.array.meter_type);
  }

  @Override
  public void unbind() {
    MicropowerWirelessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeat call fail at the check above.
    this.target = null;

    target.mFunctionView = null;
    target.mCourtsAddressView = null;
    target.mMeterAddressView = null;
    target.mModuleTypeView = null;
    target.mMeterTypeView = null;
    target.mDateView = null;
    target.mResultView = null;

    // Detaching the listeners drops their references to the activity.
    view2131296768.setOnClickListener(null);
    view2131296768 = null;
    view2131296766.setOnClickListener(null);
    view2131296766 = null;
    view2131296769.setOnClickListener(null);
    view2131296769 = null;
    view2131296771.setOnClickListener(null);
    view2131296771 = null;
    view2131296770.setOnClickListener(null);
    view2131296770 = null;
    view2131296767.setOnClickListener(null);
    view2131296767 = null;
    view2131297584.setOnClickListener(null);
    view2131297584 = null;
  }
}
