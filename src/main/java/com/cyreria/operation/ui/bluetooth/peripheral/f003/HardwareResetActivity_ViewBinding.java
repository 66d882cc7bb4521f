/*
 * ButterKnife binding for HardwareResetActivity. The constructor finds the RecyclerView with id
 * rv_reset_command in the given root and assigns it to mDetectionCarrier, failing if it is missing
 * or of the wrong type. unbind clears that field and the target, and calling unbind a second time
 * throws IllegalStateException.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f003;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class HardwareResetActivity_ViewBinding implements Unbinder {
  private HardwareResetActivity target;

  @UiThread
  public HardwareResetActivity_ViewBinding(HardwareResetActivity target) {
    // Without an explicit root, the activity's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HardwareResetActivity_ViewBinding(HardwareResetActivity target, View source) {
    this.target = target;

    target.mDetectionCarrier = Utils.findRequiredViewAsType(source, R.id.rv_reset_command, "field 'mDetectionCarrier'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HardwareResetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDetectionCarrier = null;
  }
}
