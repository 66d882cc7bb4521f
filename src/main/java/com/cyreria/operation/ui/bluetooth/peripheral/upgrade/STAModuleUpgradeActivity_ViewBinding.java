/*
 * Connects the activity's annotated fields and click handlers to the views in the given root, and
 * detaches them again in unbind. Each of the three clickable views gets a debouncing listener that
 * calls the matching activity method.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.cyreria.operation.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class STAModuleUpgradeActivity_ViewBinding implements Unbinder {
  private STAModuleUpgradeActivity target;

  /**
   * The clickable views are kept so that unbind can remove their listeners.
   */
  private View view7f090542;

  private View view7f09053f;

  private View view7f090544;

  public STAModuleUpgradeActivity_ViewBinding(STAModuleUpgradeActivity target) {
    // Uses the window's decor view as the root for finding the views.
    this(target, target.getWindow().getDecorView());
  }

  public STAModuleUpgradeActivity_ViewBinding(final STAModuleUpgradeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its view id is missing, so the layout must contain every bound view.
    target.mModuleInformation = Utils.findRequiredViewAsType(source, R.id.tv_module_upgrade_module_information, "field 'mModuleInformation'", TextView.class);
    target.mFileInformation = Utils.findRequiredViewAsType(source, R.id.tv_module_upgrade_file_information, "field 'mFileInformation'", TextView.class);
    target.mTransmitState = Utils.findRequiredViewAsType(source, R.id.tv_module_upgrade_state, "field 'mTransmitState'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.npb_module_upgrade_progress, "field 'mProgressBar'", NumberProgressBar.class);
    target.mBaudrateLayout = Utils.findRequiredView(source, R.id.ll_module_upgrade_baudrate, "field 'mBaudrateLayout'");
    target.mBaudrateTag = Utils.findRequiredViewAsType(source, R.id.tfl_module_upgrade_baudrate, "field 'mBaudrateTag'", TagFlowLayout.class);
    // The method name is passed only for the error message when the view is missing.
    view = Utils.findRequiredView(source, R.id.tv_module_upgrade_module_information_get, "method 'getModuleInformation'");
    view7f090542 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getModuleInformation();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_module_upgrade_choose_file, "method 'showFilePicker'");
    view7f09053f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFilePicker();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_module_upgrade_start, "method 'startUpgrade'");
    view7f090544 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startUpgrade();
      }
    });
  }

  @Override
  public void unbind() {
    STAModuleUpgradeActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mModuleInformation = null;
    target.mFileInformation = null;
    target.mTransmitState = null;
    target.mProgressBar = null;
    target.mBaudrateLayout = null;
    target.mBaudrateTag = null;

    // Removing the listeners keeps the views from holding handlers that point back at the
    // activity.
    view7f090542.setOnClickListener(null);
    view7f090542 = null;
    view7f09053f.setOnClickListener(null);
    view7f09053f = null;
    view7f090544.setOnClickListener(null);
    view7f090544 = null;
  }
}
