/*
 * Wires the GeneralSettingsQueryActivity screen to its layout using ButterKnife's Unbinder
 * contract. Construction looks up every required view under a root, stores each one in the
 * matching field of the activity, and attaches debounced click listeners that call the activity's
 * switch and detection methods. The views that carry listeners are also kept in this binding, so
 * that unbind can detach them later. unbind must run once, after binding; it nulls the activity's
 * view fields and detaches every listener, and a second call throws.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f001;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class GeneralSettingsQueryActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; it becomes null in unbind, and that null marks the bindings as already
     * cleared.
     */
    private GeneralSettingsQueryActivity target;

    /**
     * The five views that received click listeners, kept only so unbind can call
     * setOnClickListener(null) on each one and then drop it.
     */
    private View view2131296824;
    private View view2131296826;
    private View view2131296822;
    private View view2131296825;
    private View view2131296853;

    /**
     * Uses the window's decor view as the lookup root, so every id below is searched across the
     * activity's whole content view.
     */
    public GeneralSettingsQueryActivity_ViewBinding(GeneralSettingsQueryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each Utils lookup throws IllegalStateException, naming the field or method in its message,
     * if the id is absent under source or the view has the wrong type; binding therefore fails
     * fast rather than leaving a null field. The target is final so the anonymous listeners can
     * capture it.
     */
    public GeneralSettingsQueryActivity_ViewBinding(final GeneralSettingsQueryActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ctv_query_general_device_info, "field 'mCheckDeviceInformation' and method 'switchQueryInformation'");
        target.mCheckDeviceInformation = Utils.castView(view, R.id.ctv_query_general_device_info, "field 'mCheckDeviceInformation'", CheckedTextView.class);
        view2131296824 = view;
        // DebouncingOnClickListener drops repeat clicks that arrive before its posted reset runs,
        // so a quick double tap calls switchQueryInformation only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchQueryInformation();
            }
        });
        // The device-state toggle goes through the same find, cast, keep and listen sequence and
        // calls switchQueryState.
        view = Utils.findRequiredView(source, R.id.ctv_query_general_device_state, "field 'mCheckDeviceState' and method 'switchQueryState'");
        target.mCheckDeviceState = Utils.castView(view, R.id.ctv_query_general_device_state, "field 'mCheckDeviceState'", CheckedTextView.class);
        view2131296826 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchQueryState();
            }
        });
        // The fault-detection toggle calls switchFaultDetection.
        view = Utils.findRequiredView(source, R.id.ctv_query_general_fault_detection, "field 'mCheckFaultDetection' and method 'switchFaultDetection'");
        target.mCheckFaultDetection = Utils.castView(view, R.id.ctv_query_general_fault_detection, "field 'mCheckFaultDetection'", CheckedTextView.class);
        view2131296822 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchFaultDetection();
            }
        });
        // The hplc_work_mode view is stored in mCheckWorkState, and its click calls
        // switchHplcWorkMode.
        view = Utils.findRequiredView(source, R.id.ctv_query_general_hplc_work_mode, "field 'mCheckWorkState' and method 'switchHplcWorkMode'");
        target.mCheckWorkState = Utils.castView(view, R.id.ctv_query_general_hplc_work_mode, "field 'mCheckWorkState'", CheckedTextView.class);
        view2131296825 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchHplcWorkMode();
            }
        });

        // The three section containers get no click handler, so they are bound straight to typed
        // fields and no copy is kept in this binding.
        target.mInformationLayout = Utils.findRequiredViewAsType(source, R.id.ll_query_general_device_info_layout, "field 'mInformationLayout'", LinearLayout.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.ll_query_general_device_state_layout, "field 'mStateLayout'", LinearLayout.class);
        target.mFaultDetectionLayout = Utils.findRequiredViewAsType(source, R.id.ll_query_general_fault_detection_layout, "field 'mFaultDetectionLayout'", LinearLayout.class);

        // The GeneralItemView rows of the device-information section are located by id and
        // type-checked in one call, with no listeners attached.
        target.mDeviceModel = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_model, "field 'mDeviceModel'", GeneralItemView.class);
        target.mDeviceId = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_id, "field 'mDeviceId'", GeneralItemView.class);
        target.mDeviceHardware = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_hardware, "field 'mDeviceHardware'", GeneralItemView.class);
        target.mDeviceHardwareDate = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_hardware_date, "field 'mDeviceHardwareDate'", GeneralItemView.class);
        target.mDeviceSoftware = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_software, "field 'mDeviceSoftware'", GeneralItemView.class);
        target.mDeviceSoftwareDate = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_software_date, "field 'mDeviceSoftwareDate'", GeneralItemView.class);
        target.mDeviceBatteryCapacity = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_battery_capacity, "field 'mDeviceBatteryCapacity'", GeneralItemView.class);
        target.mDeviceSupportFunc = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_support, "field 'mDeviceSupportFunc'", GeneralItemView.class);
        target.mDeviceModuleResponseTime = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_resp_time, "field 'mDeviceModuleResponseTime'", GeneralItemView.class);
        target.mDeviceEsamVersion = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_esam_version, "field 'mDeviceEsamVersion'", GeneralItemView.class);
        target.mDeviceEsamSerial = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_esam_serial, "field 'mDeviceEsamSerial'", GeneralItemView.class);
        target.mDeviceSymmetricKeyVersion = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_symmetric_key_version, "field 'mDeviceSymmetricKeyVersion'", GeneralItemView.class);
        target.mDeviceSessionTimeThreshold = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_session_time_threshold, "field 'mDeviceSessionTimeThreshold'", GeneralItemView.class);
        target.mDeviceSessionTimeRemaining = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_session_time_remaining, "field 'mDeviceSessionTimeRemaining'", GeneralItemView.class);
        target.mDeviceASCTRConsultWithSingleAppCounter = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_consult_with_app_counter, "field 'mDeviceASCTRConsultWithSingleAppCounter'", GeneralItemView.class);
        target.mDeviceAMRCTRReportCounter = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_report_counter, "field 'mDeviceAMRCTRReportCounter'", GeneralItemView.class);
        target.mDeviceAGSEQBroadcastSerial = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_broadcast_serial, "field 'mDeviceAGSEQBroadcastSerial'", GeneralItemView.class);
        target.mDeviceEsamRelease = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_esam_release, "field 'mDeviceEsamRelease'", GeneralItemView.class);
        target.mDevicePeripheralType = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_peripheral_type, "field 'mDevicePeripheralType'", GeneralItemView.class);
        target.mDeviceSecurityVersionDate = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_security_date, "field 'mDeviceSecurityVersionDate'", GeneralItemView.class);
        target.mDeviceSecurityVersion = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_security_version, "field 'mDeviceSecurityVersion'", GeneralItemView.class);
        target.mDeviceSecurityLevel = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_security_level, "field 'mDeviceSecurityLevel'", GeneralItemView.class);
        target.mDeviceReserve = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_reserve, "field 'mDeviceReserve'", GeneralItemView.class);

        // The battery and state rows; mBatteryReserve is bound to the
        // giv_query_general_state_reserve id.
        target.mBatteryQuantity = Utils.findRequiredViewAsType(source, R.id.giv_query_general_battery_quantity, "field 'mBatteryQuantity'", GeneralItemView.class);
        target.mBatteryPercentage = Utils.findRequiredViewAsType(source, R.id.giv_query_general_battery_percentage, "field 'mBatteryPercentage'", GeneralItemView.class);
        target.mBatteryReserve = Utils.findRequiredViewAsType(source, R.id.giv_query_general_state_reserve, "field 'mBatteryReserve'", GeneralItemView.class);

        // The single row used by the fault-detection section.
        target.mDeviceFaultCode = Utils.findRequiredViewAsType(source, R.id.giv_query_general_device_fault_code, "field 'mDeviceFaultCode'", GeneralItemView.class);

        // This view is bound only for its click and is never stored on the activity, so the only
        // reference to it is view2131296853, which unbind needs in order to detach the handler.
        view = Utils.findRequiredView(source, R.id.tv_query_general_query, "method 'detection'");
        view2131296853 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.detection();
            }
        });
    }

    /**
     * Reverses the constructor: it clears the activity's fields and the listeners on the retained
     * views.
     */
    @Override
    public void unbind() {
        // The target is copied to a local because the field is nulled before the clearing below
        // runs.
        GeneralSettingsQueryActivity target = this.target;
        // If unbind is called twice, this throws instead of failing with a NullPointerException
        // partway through.
        if (null == target) throw new IllegalStateException("Bindings already cleared.");

        // The field is nulled first, so a repeat call hits the guard above even if something later
        // in this method throws.
        this.target = null;

        // Nulling the activity's view fields stops it from holding onto the view hierarchy after
        // unbinding; any later use of a field in the activity will see null.
        target.mCheckDeviceInformation = null;
        target.mCheckDeviceState = null;
        target.mCheckFaultDetection = null;
        target.mCheckWorkState = null;

        target.mInformationLayout = null;
        target.mStateLayout = null;
        target.mFaultDetectionLayout = null;

        target.mDeviceModel = null;
        target.mDeviceId = null;
        target.mDeviceHardware = null;
        target.mDeviceHardwareDate = null;
        target.mDeviceSoftware = null;
        target.mDeviceSoftwareDate = null;
        target.mDeviceBatteryCapacity = null;
        target.mDeviceSupportFunc = null;
        target.mDeviceModuleResponseTime = null;
        target.mDeviceEsamVersion = null;
        target.mDeviceEsamSerial = null;
        target.mDeviceSymmetricKeyVersion = null;
        target.mDeviceSessionTimeThreshold = null;
        target.mDeviceSessionTimeRemaining = null;
        target.mDeviceASCTRConsultWithSingleAppCounter = null;
        target.mDeviceAMRCTRReportCounter = null;
        target.mDeviceAGSEQBroadcastSerial = null;
        target.mDeviceEsamRelease = null;
        target.mDevicePeripheralType = null;
        target.mDeviceSecurityVersionDate = null;
        target.mDeviceSecurityVersion = null;
        target.mDeviceSecurityLevel = null;
        target.mDeviceReserve = null;

        target.mBatteryQuantity = null;
        target.mBatteryPercentage = null;
        target.mBatteryReserve = null;

        target.mDeviceFaultCode = null;

        // Each listener captures the activity, so removing it stops the retained views from
        // keeping the activity reachable; the stored view is then dropped as well.
        view2131296824.setOnClickListener(null);
        view2131296824 = null;
        view2131296826.setOnClickListener(null);
        view2131296826 = null;
        view2131296822.setOnClickListener(null);
        view2131296822 = null;
        view2131296825.setOnClickListener(null);
        view2131296825 = null;
        view2131296853.setOnClickListener(null);
        view2131296853 = null;
    }
}
