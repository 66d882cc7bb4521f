/*
 * Binds ChooseUpgradeFileActivity's file button. The view with that id is found, cast to TextView
 * and stored in mSelectFileText. It is given a debouncing click listener that calls
 * chooseUpgradeFile. unbind reverses all of this, clearing the field and detaching the listener.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class ChooseUpgradeFileActivity_ViewBinding implements Unbinder {
  private ChooseUpgradeFileActivity target;

  private View viewSelectFile;

  public ChooseUpgradeFileActivity_ViewBinding(ChooseUpgradeFileActivity target) {
    // Searches the activity's whole decor view for the button.
    this(target, target.getWindow().getDecorView());
  }

  public ChooseUpgradeFileActivity_ViewBinding(final ChooseUpgradeFileActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_choose_upgrade_file_title_btn, "field 'mSelectFileText' and method 'chooseUpgradeFile'");
    target.mSelectFileText = Utils.castView(view, R.id.tv_choose_upgrade_file_title_btn, "field 'mSelectFileText'", TextView.class);
    // The view is kept here so unbind can remove its listener.
    viewSelectFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseUpgradeFile();
      }
    });
  }

  @Override
  public void unbind() {
    ChooseUpgradeFileActivity target = this.target;
    // Because target is nulled before cleanup, calling unbind a second time throws rather than
    // repeating it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectFileText = null;

    viewSelectFile.setOnClickListener(null);
    viewSelectFile = null;
  }
}
