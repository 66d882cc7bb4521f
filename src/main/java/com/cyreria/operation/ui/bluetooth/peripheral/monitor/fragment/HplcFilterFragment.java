/*
 * Lets the user pick monitor filter options in a bottom sheet and hands them back as one
 * MonitorFilter. onCreateView inflates the layout and binds the eleven check boxes and the two
 * action texts. onStart takes the sheet behavior from the dialog, then expands the sheet. Confirm
 * reads every box into a new MonitorFilter, passes it to the listener and closes the sheet. Cancel
 * closes it without reporting anything.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.monitor.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.monitor.OnHplcFilterCheckedListener;
import com.cyreria.operation.ui.bluetooth.peripheral.monitor.model.MonitorFilter;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;

/**
 * 过滤器选择弹框
 */
public class HplcFilterFragment extends BottomSheetDialogFragment
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "HplcFilterFragment";

    /**
     * Taken from the dialog's sheet view in onStart; when there is none it stays null and onStart
     * skips the expand step.
     */
    private BottomSheetBehavior mBehavior;
    /**
     * Gets the built filter on confirm. It must be set through setOnHplcFilterCheckedListener
     * before the user confirms; otherwise confirm only logs and the sheet stays open.
     */
    private OnHplcFilterCheckedListener mCheckListener;

    /**
     * Each box is read exactly once, on confirm, into the MonitorFilter setter for the same
     * option. Nothing here presets them, so their starting state comes from the layout.
     */
    private CheckBox mBeaconFilter;
    private CheckBox mBeaconCentral;
    private CheckBox mBeaconProxy;
    private CheckBox mBeaconDiscover;
    private CheckBox mSofFilter;
    private CheckBox mSofBusiness;
    private CheckBox mSofRelevanceReq;
    private CheckBox mSofRelevanceResp;
    private CheckBox mSofOther;
    private CheckBox mAckFilter;
    private CheckBox mCoordinateFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hplc_filter, container, false);
        initView(view);
        // The behavior comes from the dialog's sheet in onStart, so it can open fully instead of
        // staying at its collapsed height.
        // Back press and touching outside no longer close the dialog, so only the cancel and
        // confirm texts dismiss it.
        setCancelable(false);
        return view;
    }

    public void setOnHplcFilterCheckedListener(OnHplcFilterCheckedListener checkListener) {
        mCheckListener = checkListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
        // The clicked id picks the action. A fast repeat on the same id returns early, so one
        // double tap cannot deliver the filter twice.
        final int viewId = v.getId();

        // 双击时忽视
        if (ButtonUtils.isFastDoubleClick(viewId)) {
            return;
        }

        if (R.id.tv_monitor_filter_cancel == viewId) {
            // 取消
            dismiss();
        } else if (R.id.tv_monitor_filter_confirm == viewId) {
            // 确认
            if (null == mCheckListener) {
                // With no listener the filter has nowhere to go, so the sheet stays open. Because
                // it is not cancelable, the cancel text is then the only way out.
                LogUtils.eTag(TAG, "未设置过滤接收Listener");
                return;
            }
            // Each setter takes its own box. For example, the correlation_con box feeds
            // setSofRelevanceResp and the net box feeds setCoordinate. The listener is called
            // before dismiss.
            MonitorFilter monitorFilter = new MonitorFilter();
            monitorFilter.setBeacon(mBeaconFilter.isChecked());
            monitorFilter.setBeaconCentral(mBeaconCentral.isChecked());
            monitorFilter.setBeaconProxy(mBeaconProxy.isChecked());
            monitorFilter.setBeaconDiscover(mBeaconDiscover.isChecked());
            monitorFilter.setSof(mSofFilter.isChecked());
            monitorFilter.setSofBusiness(mSofBusiness.isChecked());
            monitorFilter.setSofRelevanceReq(mSofRelevanceReq.isChecked());
            monitorFilter.setSofRelevanceResp(mSofRelevanceResp.isChecked());
            monitorFilter.setSofOther(mSofOther.isChecked());
            monitorFilter.setAck(mAckFilter.isChecked());
            monitorFilter.setCoordinate(mCoordinateFilter.isChecked());
            Log.i(TAG, monitorFilter.toString());
            mCheckListener.onFilterChecked(monitorFilter);
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null == mBehavior && null != getDialog()) {
            View sheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (null != sheet) {
                mBehavior = BottomSheetBehavior.from(sheet);
            }
        }
        if (null != mBehavior) {
            // Runs on every start, so the full list of boxes is visible without dragging.
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Binds by id, so every id must exist in fragment_hplc_filter. A missing one leaves its field
     * null, and the setOnCheckedChangeListener calls below then throw a NullPointerException.
     */
    private void initView(View root) {
        mBeaconFilter = root.findViewById(R.id.cb_monitor_filter_beacon);
        mBeaconCentral = root.findViewById(R.id.cb_monitor_filter_beacon_center);
        mBeaconProxy = root.findViewById(R.id.cb_monitor_filter_beacon_proxy);
        mBeaconDiscover = root.findViewById(R.id.cb_monitor_filter_beacon_discover);
        mSofFilter = root.findViewById(R.id.cb_monitor_filter_sof);
        mSofBusiness = root.findViewById(R.id.cb_monitor_filter_sof_business);
        mSofRelevanceReq = root.findViewById(R.id.cb_monitor_filter_sof_correlation_req);
        mSofRelevanceResp = root.findViewById(R.id.cb_monitor_filter_sof_correlation_con);
        mSofOther = root.findViewById(R.id.cb_monitor_filter_sof_other);
        mAckFilter = root.findViewById(R.id.cb_monitor_filter_ack);
        mCoordinateFilter = root.findViewById(R.id.cb_monitor_filter_net);
        TextView confirmTv = root.findViewById(R.id.tv_monitor_filter_confirm);
        TextView cancelTv = root.findViewById(R.id.tv_monitor_filter_cancel);

        // listener设置
        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        mBeaconFilter.setOnCheckedChangeListener(this);
        mBeaconCentral.setOnCheckedChangeListener(this);
        mBeaconProxy.setOnCheckedChangeListener(this);
        mBeaconDiscover.setOnCheckedChangeListener(this);
        mSofFilter.setOnCheckedChangeListener(this);
        mSofBusiness.setOnCheckedChangeListener(this);
        mSofRelevanceReq.setOnCheckedChangeListener(this);
        mSofRelevanceResp.setOnCheckedChangeListener(this);
        mSofOther.setOnCheckedChangeListener(this);
        mAckFilter.setOnCheckedChangeListener(this);
        mCoordinateFilter.setOnCheckedChangeListener(this);
    }
}
