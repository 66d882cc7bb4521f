/*
 * Looks up the blackout report activity's eight rows in a view tree and assigns them to its
 * fields. It fails fast if any id is missing or is not a GeneralItemView. No listeners or
 * resources are bound, so unbind only clears the target reference and nulls each field. After
 * unbind, the activity's row fields are null, and code that touches them then will fail.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f033;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class BlackoutReportActivity_ViewBinding implements Unbinder {
  private BlackoutReportActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's layout must already be set
   * when this runs.
   */
  public BlackoutReportActivity_ViewBinding(BlackoutReportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BlackoutReportActivity_ViewBinding(BlackoutReportActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType both checks presence and casts. A wrong view class in the layout
    // throws here with the quoted field name.
    target.blackoutReportMasterNodeAddressView = Utils.findRequiredViewAsType(source, R.id.blackout_report_master_node_address, "field 'blackoutReportMasterNodeAddressView'", GeneralItemView.class);
    target.blackoutReportSlaveNodeAddressView = Utils.findRequiredViewAsType(source, R.id.blackout_report_slave_node_address, "field 'blackoutReportSlaveNodeAddressView'", GeneralItemView.class);
    target.blackoutReportModuleTypeView = Utils.findRequiredViewAsType(source, R.id.blackout_report_module_type, "field 'blackoutReportModuleTypeView'", GeneralItemView.class);
    target.blackoutReportMeterTypeView = Utils.findRequiredViewAsType(source, R.id.blackout_report_meter_type, "field 'blackoutReportMeterTypeView'", GeneralItemView.class);
    target.blackoutReportIntervalTimeView = Utils.findRequiredViewAsType(source, R.id.blackout_report_interval_time, "field 'blackoutReportIntervalTimeView'", GeneralItemView.class);
    target.blackoutReportOffView = Utils.findRequiredViewAsType(source, R.id.blackout_report_off, "field 'blackoutReportOffView'", GeneralItemView.class);
    target.blackoutReportOnView = Utils.findRequiredViewAsType(source, R.id.blackout_report_on, "field 'blackoutReportOnView'", GeneralItemView.class);
    target.blackoutReportDataLengthView = Utils.findRequiredViewAsType(source, R.id.blackout_report_data_length, "field 'blackoutReportDataLengthView'", GeneralItemView.class);
  }

  @Override
  public void unbind() {
    BlackoutReportActivity target = this.target;
    // Guards against a second call: the target was nulled on the first, so repeating unbind
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields means that a repeated unbind fails at the check above.
    this.target = null;

    target.blackoutReportMasterNodeAddressView = null;
    target.blackoutReportSlaveNodeAddressView = null;
    target.blackoutReportModuleTypeView = null;
    target.blackoutReportMeterTypeView = null;
    target.blackoutReportIntervalTimeView = null;
    target.blackoutReportOffView = null;
    target.blackoutReportOnView = null;
    target.blackoutReportDataLengthView = null;
  }
}
