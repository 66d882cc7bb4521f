/*
 * Binds SelectConnectActivity's views. It looks up seven views in the layout, stores two of them
 * in the activity's TextView fields, and routes clicks on all seven to activity methods through
 * debounced listeners. The constructor must run after the activity's content view is set, because
 * every lookup is required and fails if the id is absent. unbind() undoes all of this exactly
 * once: it detaches the listeners and drops the references.
 */
package com.cyreria.operation.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class SelectConnectActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(). A null value afterwards marks the binding as
   * already released.
   */
  private SelectConnectActivity target;

  /**
   * Each view field keeps a clicked view only so unbind() can remove its listener. Five of them
   * back no field on the activity.
   */
  private View viewUsbSerial;

  private View viewDiscernModule;

  private View viewDisconnect;

  private View viewChange;

  private View viewDebug;

  private View viewModuleUpgrade;

  private View viewBluetoothDebug;

  /**
   * Uses the window's decor view as the search root, so every id may sit anywhere in the
   * activity's view tree.
   */
  public SelectConnectActivity_ViewBinding(SelectConnectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectConnectActivity_ViewBinding(final SelectConnectActivity target, View source) {
    this.target = target;

    View view;
    // The description string only appears in the error raised when the id is missing or the view
    // is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_select_connect_usb_serial, "field 'mConnectUsbSerial' and method 'toConnectUsbSerial'");
    target.mConnectUsbSerial = Utils.castView(view, R.id.tv_select_connect_usb_serial, "field 'mConnectUsbSerial'", TextView.class);
    viewUsbSerial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toConnectUsbSerial();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_connect_discern_module, "field 'mConnectDiscernModule' and method 'toConnectFaultDiscern'");
    target.mConnectDiscernModule = Utils.castView(view, R.id.tv_select_connect_discern_module, "field 'mConnectDiscernModule'", TextView.class);
    viewDiscernModule = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toConnectFaultDiscern();
      }
    });
    // From here on the views only carry click handlers. The activity has no field for them, so
    // nothing is cast.
    view = Utils.findRequiredView(source, R.id.tv_select_connect_disconnect, "method 'disconnect'");
    viewDisconnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disconnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_connect_change, "method 'switchConnectMode'");
    viewChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchConnectMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_connect_debug, "method 'toDebugGo'");
    viewDebug = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toDebugGo();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_connect_usb_module_upgrade, "method 'toModuleUpgrade'");
    viewModuleUpgrade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toModuleUpgrade();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_connect_bluetooth_debug, "method 'toBluetoothDebug'");
    viewBluetoothDebug = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toBluetoothDebug();
      }
    });
  }

  @Override
  public void unbind() {
    SelectConnectActivity target = this.target;
    // A second call throws rather than passing quietly, because the fields below would already be
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the two views bound to activity fields are nulled on the target. The rest live only in
    // this object.
    target.mConnectUsbSerial = null;
    target.mConnectDiscernModule = null;

    // Listeners are removed before the references are dropped, so the views stop holding anonymous
    // classes that capture target.
    viewUsbSerial.setOnClickListener(null);
    viewUsbSerial = null;
    viewDiscernModule.setOnClickListener(null);
    viewDiscernModule = null;
    viewDisconnect.setOnClickListener(null);
    viewDisconnect = null;
    viewChange.setOnClickListener(null);
    viewChange = null;
    viewDebug.setOnClickListener(null);
    viewDebug = null;
    viewModuleUpgrade.setOnClickListener(null);
    viewModuleUpgrade = null;
    viewBluetoothDebug.setOnClickListener(null);
    viewBluetoothDebug = null;
  }
}
