/*
 * Binds an HPLCOPHTUpgradeActivity's views and button clicks with ButterKnife helpers, and later
 * undoes that binding. The constructor looks up seven views by resource id and stores them in the
 * activity's fields. It also attaches debounced click listeners to three views that call
 * chooseUpgradeFile, requestUpgradeState and startHplcUpgrade. unbind may run only once; it clears
 * those fields and detaches the listeners.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.cyreria.operation.R;

public class HPLCOPHTUpgradeActivity_ViewBinding implements Unbinder {
    /**
     * Held so unbind can clear the activity's fields; a null value marks the bindings as already
     * cleared.
     */
    private HPLCOPHTUpgradeActivity target;
    /**
     * The three clickable views are kept only so unbind can detach their listeners.
     */
    private View         fileSelectView;
    private View         transmitView;
    private View         startView;

    public HPLCOPHTUpgradeActivity_ViewBinding(HPLCOPHTUpgradeActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's layout
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    public HPLCOPHTUpgradeActivity_ViewBinding(final HPLCOPHTUpgradeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view is not of the given class;
        // the quoted text names the field in that error.
        target.mFilePathText =
                Utils.findRequiredViewAsType(source, R.id.tv_upgrade_hplc_file_path, "field 'mFilePathText'",
                        TextView.class);
        target.mFileInformationLayout =
                Utils.findRequiredView(source, R.id.ll_upgrade_hplc_file_info_layout, "field 'mFileInformationLayout'");
        target.mHardwareVersion =
                Utils.findRequiredViewAsType(source, R.id.tv_upgrade_hplc_hardware_prefix, "field 'mHardwareVersion'",
                        TextView.class);
        target.mHardwareDate =
                Utils.findRequiredViewAsType(source, R.id.tv_upgrade_hplc_hardware_version, "field 'mHardwareDate'",
                        TextView.class);
        target.mSoftwareVersion =
                Utils.findRequiredViewAsType(source, R.id.tv_upgrade_hplc_software_prefix, "field 'mSoftwareVersion'",
                        TextView.class);
        target.mSoftwareDate =
                Utils.findRequiredViewAsType(source, R.id.tv_upgrade_hplc_software_version, "field 'mSoftwareDate'",
                        TextView.class);
        target.mProgressBar =
                Utils.findRequiredViewAsType(source, R.id.npb_upgrade_module_progress, "field 'mProgressBar'",
                        NumberProgressBar.class);
        view = Utils.findRequiredView(source, R.id.tv_upgrade_hplc_file_select, "method 'chooseUpgradeFile'");
        fileSelectView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so one tap cannot start the same
        // action twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseUpgradeFile();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_upgrade_hplc_transmit, "method 'requestUpgradeState'");
        transmitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.requestUpgradeState();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_upgrade_hplc_start, "method 'startHplcUpgrade'");
        startView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startHplcUpgrade();
            }
        });
    }

    @Override
    public void unbind() {
        HPLCOPHTUpgradeActivity target = this.target;
        // A second call fails loudly instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so any later call hits the check above.
        this.target = null;

        target.mFilePathText = null;
        target.mFileInformationLayout = null;
        target.mHardwareVersion = null;
        target.mHardwareDate = null;
        target.mSoftwareVersion = null;
        target.mSoftwareDate = null;
        target.mProgressBar = null;

        // Removing listeners drops the anonymous classes' hold on target, so the views no longer
        // keep the activity reachable.
        fileSelectView.setOnClickListener(null);
        fileSelectView = null;
        transmitView.setOnClickListener(null);
        transmitView = null;
        startView.setOnClickListener(null);
        startView = null;
    }
}
