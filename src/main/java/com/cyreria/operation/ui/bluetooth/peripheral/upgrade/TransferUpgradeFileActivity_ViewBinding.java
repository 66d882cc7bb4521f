/*
 * Connects TransferUpgradeFileActivity's three view fields and its two click handlers to views
 * found under a root view, and undoes all of it on unbind.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.cyreria.operation.R;

public class TransferUpgradeFileActivity_ViewBinding implements Unbinder {
  private TransferUpgradeFileActivity target;

  /**
   * Kept so that unbind can remove the select button's listener.
   */
  private View view7f0905a7;

  private View view7f0905a8;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set.
   */
  public TransferUpgradeFileActivity_ViewBinding(TransferUpgradeFileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TransferUpgradeFileActivity_ViewBinding(final TransferUpgradeFileActivity target,
      View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is missing or has the wrong type. The quoted text
    // names the field or method in that error.
    target.mFilePath = Utils.findRequiredViewAsType(source, R.id.tv_transfer_upgrade_file_path, "field 'mFilePath'", TextView.class);
    target.mFileInformation = Utils.findRequiredViewAsType(source, R.id.tv_transfer_upgrade_file_information, "field 'mFileInformation'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.npb_transfer_upgrade_file_progress, "field 'mProgressBar'", NumberProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_transfer_upgrade_file_select, "method 'chooseFile'");
    view7f0905a7 = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
    // tap does not open two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseFile();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_transfer_upgrade_file_start, "method 'requestTransfer'");
    view7f0905a8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestTransfer();
      }
    });
  }

  @Override
  public void unbind() {
    TransferUpgradeFileActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFilePath = null;
    target.mFileInformation = null;
    target.mProgressBar = null;

    view7f0905a7.setOnClickListener(null);
    view7f0905a7 = null;
    view7f0905a8.setOnClickListener(null);
    view7f0905a8 = null;
  }
}
