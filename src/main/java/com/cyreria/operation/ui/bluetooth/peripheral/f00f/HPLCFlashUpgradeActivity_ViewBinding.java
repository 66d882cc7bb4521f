/*
 * Wires the upgrade activity's views and click handlers from a source view, by default the
 * window's decor view. The constructor fills the activity's five view fields and sends clicks on
 * three views to the matching methods. Each click goes through DebouncingOnClickListener, which
 * runs before the activity's own fast-click check. unbind clears those fields and listeners again;
 * a second call throws because the target is already null.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.cyreria.operation.R;

public class HPLCFlashUpgradeActivity_ViewBinding implements Unbinder {

  private HPLCFlashUpgradeActivity target;

  /**
   * These clicked views are kept only so unbind can remove their listeners.
   */
  private View queryVersionView;
  private View chooseFileView;
  private View requestUpgradeView;

  public HPLCFlashUpgradeActivity_ViewBinding(HPLCFlashUpgradeActivity target) {
    // Uses the whole window as the search root, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public HPLCFlashUpgradeActivity_ViewBinding(final HPLCFlashUpgradeActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookups fail if a view id is missing or has the wrong type; the string names the
    // field or method in that error.
    target.mVersionEdit = Utils
        .findRequiredViewAsType(source, R.id.et_upgrade_flash_version, "field 'mVersionEdit'",
            TextView.class);
    target.mDateEdit = Utils
        .findRequiredViewAsType(source, R.id.et_upgrade_flash_date, "field 'mDateEdit'",
            TextView.class);
    target.mFilePathText = Utils
        .findRequiredViewAsType(source, R.id.tv_upgrade_flash_file_path, "field 'mFilePathText'",
            TextView.class);
    target.mFileInformationLayout = Utils
        .findRequiredView(source, R.id.ll_upgrade_flash_file_info_layout,
            "field 'mFileInformationLayout'");
    target.mProgressBar = Utils
        .findRequiredViewAsType(source, R.id.npb_upgrade_flash_progress, "field 'mProgressBar'",
            NumberProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_upgrade_flash_state, "method 'queryVersionInformation'");
    queryVersionView = view;
    // The debouncing listener filters repeated clicks before the handler is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.queryVersionInformation();
      }
    });
    view = Utils
        .findRequiredView(source, R.id.tv_upgrade_flash_file_select, "method 'chooseUpgradeFile'");
    chooseFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseUpgradeFile();
      }
    });
    view = Utils
        .findRequiredView(source, R.id.tv_upgrade_flash_transmit, "method 'requestUpgradeState'");
    requestUpgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.requestUpgradeState();
      }
    });
  }

  @Override
  public void unbind() {
    HPLCFlashUpgradeActivity target = this.target;
    // A null target means unbind has already run; calling it twice is an error.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mVersionEdit = null;
    target.mDateEdit = null;
    target.mFilePathText = null;
    target.mFileInformationLayout = null;
    target.mProgressBar = null;

    // Removing the listeners drops their references to the activity.
    queryVersionView.setOnClickListener(null);
    queryVersionView = null;
    chooseFileView.setOnClickListener(null);
    chooseFileView = null;
    requestUpgradeView.setOnClickListener(null);
    requestUpgradeView = null;
  }
}
