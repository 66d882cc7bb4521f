/*
 * Connects PeripheralUnvarnishedTransmitActivity to its layout. Each field is found by id in the
 * source view and cast to its declared type. The port row, the port-parameter row and the send
 * view get debouncing click listeners that call inputPortSerial, selectPortParameter and
 * collectData2Transmit. Those three clickable views are kept in fields, so unbind can detach their
 * listeners and null every reference it set.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f004;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class PeripheralUnvarnishedTransmitActivity_ViewBinding implements Unbinder {
  private PeripheralUnvarnishedTransmitActivity target;

  private View viewPort;

  private View viewPortParam;

  private View viewSend;

  public PeripheralUnvarnishedTransmitActivity_ViewBinding(
      PeripheralUnvarnishedTransmitActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public PeripheralUnvarnishedTransmitActivity_ViewBinding(
      final PeripheralUnvarnishedTransmitActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing or the view
    // has another type, so a layout mismatch shows up as soon as binding runs.
    target.mFunctionView = Utils.findRequiredViewAsType(source, R.id.giv_unvarnished_transmit_function, "field 'mFunctionView'", GeneralItemView.class);
    view = Utils.findRequiredView(source, R.id.giv_unvarnished_transmit_port, "field 'mPortView' and method 'inputPortSerial'");
    target.mPortView = Utils.castView(view, R.id.giv_unvarnished_transmit_port, "field 'mPortView'", GeneralItemView.class);
    // Kept so that unbind can remove this listener later.
    viewPort = view;
    // DebouncingOnClickListener drops clicks that follow too quickly; this sits on top of the
    // activity's own double-click check for the port row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inputPortSerial();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_unvarnished_transmit_port_param, "field 'mPortParamView' and method 'selectPortParameter'");
    target.mPortParamView = Utils.castView(view, R.id.giv_unvarnished_transmit_port_param, "field 'mPortParamView'", GeneralItemView.class);
    viewPortParam = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectPortParameter();
      }
    });
    target.mCommandEdit = Utils.findRequiredViewAsType(source, R.id.et_unvarnished_transmit_edit, "field 'mCommandEdit'", EditText.class);
    // The send view is only wired to a method and is never stored on the activity, so it needs no
    // field there.
    view = Utils.findRequiredView(source, R.id.tv_unvarnished_transmit_send, "method 'collectData2Transmit'");
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.collectData2Transmit();
      }
    });
  }

  @Override
  public void unbind() {
    PeripheralUnvarnishedTransmitActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of nulling fields that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFunctionView = null;
    target.mPortView = null;
    target.mPortParamView = null;
    target.mCommandEdit = null;

    // Removing the listeners stops clicks from reaching the activity after unbind.
    viewPort.setOnClickListener(null);
    viewPort = null;
    viewPortParam.setOnClickListener(null);
    viewPortParam = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
