/*
 * Connects EnvironmentalNoiseAndSignalStrengthDetectionActivity to its layout. It assigns the four
 * GeneralItemView fields from views found under a root view and routes the query button's clicks
 * to environmentalNoiseAndSignalStrengthDetection. unbind reverses all of this, and calling it a
 * second time throws.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f034;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class EnvironmentalNoiseAndSignalStrengthDetectionActivity_ViewBinding implements Unbinder {
  private EnvironmentalNoiseAndSignalStrengthDetectionActivity target;

  /**
   * Keeps a reference to the clicked view only so that unbind can detach its listener again.
   */
  private View view2131297509;

  public EnvironmentalNoiseAndSignalStrengthDetectionActivity_ViewBinding(
      EnvironmentalNoiseAndSignalStrengthDetectionActivity target) {
    // This constructor uses the window's decor view as the root, so setContentView must already
    // have run; the activity binds straight after it.
    this(target, target.getWindow().getDecorView());
  }

  public EnvironmentalNoiseAndSignalStrengthDetectionActivity_ViewBinding(
      final EnvironmentalNoiseAndSignalStrengthDetectionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has the wrong type, and the quoted
    // description names the field in that error.
    target.HPLCPeakValueView = Utils.findRequiredViewAsType(source, R.id.HPLC_peak_value, "field 'HPLCPeakValueView'", GeneralItemView.class);
    target.HPLCEffectiveValueView = Utils.findRequiredViewAsType(source, R.id.HPLC_effective_value, "field 'HPLCEffectiveValueView'", GeneralItemView.class);
    target.HPLCReserveView = Utils.findRequiredViewAsType(source, R.id.HPLC_reserve_value, "field 'HPLCReserveView'", GeneralItemView.class);
    target.HPLCQueryResultView = Utils.findRequiredViewAsType(source, R.id.HPLC_query_result, "field 'HPLCQueryResultView'", GeneralItemView.class);
    view = Utils.findRequiredView(source, R.id.tv_environmental_noise_and_signal_strength_detection_query, "method 'environmentalNoiseAndSignalStrengthDetection'");
    view2131297509 = view;
    // DebouncingOnClickListener drops clicks that follow each other too closely, and the activity
    // adds its own ButtonUtils check on top of this.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.environmentalNoiseAndSignalStrengthDetection();
      }
    });
  }

  @Override
  public void unbind() {
    EnvironmentalNoiseAndSignalStrengthDetectionActivity target = this.target;
    // A null target means unbind has already run, so a repeat call fails here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.HPLCPeakValueView = null;
    target.HPLCEffectiveValueView = null;
    target.HPLCReserveView = null;
    target.HPLCQueryResultView = null;

    // Removing the listener stops the view from holding on to the activity through the anonymous
    // listener.
    view2131297509.setOnClickListener(null);
    view2131297509 = null;
  }
}
