/*
 * Connects UpgradeRequestActivity's annotated fields and click methods to the views in its layout.
 * The constructor looks up each required view by id, casts it to GeneralItemView and assigns it to
 * the activity. It also attaches debouncing click listeners that call editUpgradePassword and
 * dataTransparentTransmission. unbind reverses all of this, and it can run only once.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class UpgradeRequestActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private UpgradeRequestActivity target;

    /**
     * Kept only so that unbind can remove the click listeners.
     */
    private View viewUpgradePassword;
    private View viewUpgradeRequestSet;

    public UpgradeRequestActivity_ViewBinding(UpgradeRequestActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public UpgradeRequestActivity_ViewBinding(final UpgradeRequestActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not a GeneralItemView,
        // with the field name in the message.
        target.upgradeRequestDeviceModelView = Utils.findRequiredViewAsType(source, R.id.upgrade_request_device_model, "field 'upgradeRequestDeviceModelView'", GeneralItemView.class);
        target.upgradeRequestDeviceIdView = Utils.findRequiredViewAsType(source, R.id.upgrade_request_device_id, "field 'upgradeRequestDeviceIdView'", GeneralItemView.class);
        target.upgradeRequestHardwareVersionView = Utils.findRequiredViewAsType(source, R.id.upgrade_request_hardware_version, "field 'upgradeRequestHardwareVersionView'", GeneralItemView.class);
        target.upgradeRequestHardwareVersionDateView = Utils.findRequiredViewAsType(source, R.id.upgrade_request_hardware_version_date, "field 'upgradeRequestHardwareVersionDateView'", GeneralItemView.class);
        target.upgradeRequestNewSoftwareVersionView = Utils.findRequiredViewAsType(source, R.id.upgrade_request_new_software_version, "field 'upgradeRequestNewSoftwareVersionView'", GeneralItemView.class);
        target.upgradeRequestNewSoftwareVersionDateView = Utils.findRequiredViewAsType(source, R.id.upgrade_request_new_software_version_date, "field 'upgradeRequestNewSoftwareVersionDateView'", GeneralItemView.class);
        // The password row is both a field and a click target, so it is looked up once, cast for
        // the field, then given the listener.
        View view = Utils.findRequiredView(source, R.id.upgrade_request_upgrade_password, "field 'upgradeRequestUpgradePasswordView' and method 'editUpgradePassword'");
        target.upgradeRequestUpgradePasswordView = Utils.castView(view, R.id.upgrade_request_upgrade_password, "field 'upgradeRequestUpgradePasswordView'", GeneralItemView.class);
        viewUpgradePassword = view;
        // DebouncingOnClickListener drops a click that follows another too closely; the activity
        // also applies its own ButtonUtils check on top of this.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editUpgradePassword();
            }
        });
        target.upgradeRequestSetResultView = Utils.findRequiredViewAsType(source, R.id.upgrade_request_set_result, "field 'upgradeRequestSetResultView'", GeneralItemView.class);
        // The set button is only a click target and has no field.
        view = Utils.findRequiredView(source, R.id.tv_upgrade_request_set, "method 'dataTransparentTransmission'");
        viewUpgradeRequestSet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dataTransparentTransmission();
            }
        });
    }

    @Override
    public void unbind() {
        UpgradeRequestActivity target = this.target;
        // A second call finds target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.upgradeRequestDeviceModelView = null;
        target.upgradeRequestDeviceIdView = null;
        target.upgradeRequestHardwareVersionView = null;
        target.upgradeRequestHardwareVersionDateView = null;
        target.upgradeRequestNewSoftwareVersionView = null;
        target.upgradeRequestNewSoftwareVersionDateView = null;
        target.upgradeRequestUpgradePasswordView = null;
        target.upgradeRequestSetResultView = null;

        // Removing the listeners stops clicks from reaching the activity after unbinding.
        viewUpgradePassword.setOnClickListener(null);
        viewUpgradePassword = null;
        viewUpgradeRequestSet.setOnClickListener(null);
        viewUpgradeRequestSet = null;
    }
}
