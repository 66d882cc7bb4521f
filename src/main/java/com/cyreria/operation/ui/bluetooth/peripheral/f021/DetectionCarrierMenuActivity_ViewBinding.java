/*
 * Connects DetectionCarrierMenuActivity to its layout: it looks up the list view by id and assigns
 * it to the activity field, and unbind clears that field again.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f021;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class DetectionCarrierMenuActivity_ViewBinding implements Unbinder {
  private DetectionCarrierMenuActivity target;

  public DetectionCarrierMenuActivity_ViewBinding(DetectionCarrierMenuActivity target) {
    // Uses the window's decor view as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  public DetectionCarrierMenuActivity_ViewBinding(DetectionCarrierMenuActivity target,
      View source) {
    this.target = target;

    target.mDetectionCarrier = Utils.findRequiredViewAsType(source, R.id.rv_detection_carrier, "field 'mDetectionCarrier'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DetectionCarrierMenuActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDetectionCarrier = null;
  }
}
