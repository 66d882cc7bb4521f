/*
 * Wires CCOModuleUpgradeActivity's views and click handlers with ButterKnife. The constructor
 * looks up six views by id into the activity's fields. It also attaches debouncing click listeners
 * that call getModuleInformation, chooseFile and startUpgrade. unbind reverses this exactly once,
 * clearing those fields and listeners so the views no longer reference the activity.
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

public class CCOModuleUpgradeActivity_ViewBinding implements Unbinder {
    private CCOModuleUpgradeActivity target;

    /**
     * Kept only so unbind can detach the listeners from these three views.
     */
    private View moduleInformationGetView;
    private View chooseFileView;
    private View startUpgradeView;

    public CCOModuleUpgradeActivity_ViewBinding(CCOModuleUpgradeActivity target) {
        // Without a given root, the window's decor view is searched, so the activity's content
        // view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public CCOModuleUpgradeActivity_ViewBinding(final CCOModuleUpgradeActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has another type, naming
        // the field in the message. mBaudrateLayout is taken as a plain View.
        target.mModuleInformation = Utils.findRequiredViewAsType(source, R.id.tv_module_upgrade_module_information, "field 'mModuleInformation'", TextView.class);
        target.mFileInformation = Utils.findRequiredViewAsType(source, R.id.tv_module_upgrade_file_information, "field 'mFileInformation'", TextView.class);
        target.mTransmitState = Utils.findRequiredViewAsType(source, R.id.tv_module_upgrade_state, "field 'mTransmitState'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.npb_module_upgrade_progress, "field 'mProgressBar'", NumberProgressBar.class);
        target.mBaudrateLayout = Utils.findRequiredView(source, R.id.ll_module_upgrade_baudrate, "field 'mBaudrateLayout'");
        target.mBaudrateTag = Utils.findRequiredViewAsType(source, R.id.tfl_module_upgrade_baudrate, "field 'mBaudrateTag'", TagFlowLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_module_upgrade_module_information_get, "method 'getModuleInformation'");
        moduleInformationGetView = view;
        // The debouncing listener ignores a click that follows right after one it has just
        // handled, so a double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.getModuleInformation();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_upgrade_choose_file, "method 'chooseFile'");
        chooseFileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseFile();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_module_upgrade_start, "method 'startUpgrade'");
        startUpgradeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startUpgrade();
            }
        });
    }

    @Override
    public void unbind() {
        CCOModuleUpgradeActivity target = this.target;
        // A second unbind throws because target is already null. Clearing target first makes that
        // check hold from the start of the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mModuleInformation = null;
        target.mFileInformation = null;
        target.mTransmitState = null;
        target.mProgressBar = null;
        target.mBaudrateLayout = null;
        target.mBaudrateTag = null;

        // Listeners are removed because each anonymous listener holds a reference to the activity.
        moduleInformationGetView.setOnClickListener(null);
        moduleInformationGetView = null;
        chooseFileView.setOnClickListener(null);
        chooseFileView = null;
        startUpgradeView.setOnClickListener(null);
        startUpgradeView = null;
    }
}
