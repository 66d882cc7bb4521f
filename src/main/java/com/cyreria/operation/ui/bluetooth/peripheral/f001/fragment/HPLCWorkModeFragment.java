/*
 * Read-only display of an HPLC work-mode status reply. onCreateView looks up six GeneralItemView
 * rows and gives each a label. refreshData then copies the matching text from an F001F104 into
 * each row's result. refreshData writes straight into the looked-up rows, so it may be called only
 * after onCreateView has run; before that the fields are null.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f001.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.peripheral.f001.F001F104;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

/**
 * HPLC工作模式
 * Description:HPLC工作模式
 */
public class HPLCWorkModeFragment extends BasicFragment {

    private static final String TAG = "HPLCWorkModeFragment";
    /**
     * 当前正在运行的状态
     */
    private GeneralItemView    mRunningState;
    /**
     * 内模块类型
     */
    private GeneralItemView    mInnerModuleType;
    /**
     * 内模块HPLC发射频率
     */
    private GeneralItemView    mInnerHplcFrequency;
    /**
     * 内模块双模发射频率
     */
    private GeneralItemView    mInnerDualModeFrequency;
    /**
     * 内模块衰减器状态
     */
    private GeneralItemView    mInnerAttenuatorState;
    /**
     * 内模块工作模式
     */
    private GeneralItemView    mInnerModuleWorkMode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View group = inflater.inflate(R.layout.fragment_hplc_work_mode, container, false);

        initView(group);

        // Labels are set right after lookup, so each row shows its caption before any reply
        // arrives.
        initData();

        return group;
    }

    /**
     * 刷新数据
     *
     * @param f001F104 f001F104
     */
    public void refreshData(F001F104 f001F104) {
        // The text for each field is formatted by the F001F104 ...Str methods. This method only
        // copies strings into the rows and sends nothing to the device.
        mRunningState.setResult(f001F104.runningStateStr());
        mInnerModuleType.setResult(f001F104.innerModuleTypeStr());
        mInnerHplcFrequency.setResult(f001F104.innerHplcFrequencyStr());
        mInnerDualModeFrequency.setResult(f001F104.innerDualModeFrequencyStr());
        mInnerAttenuatorState.setResult(f001F104.innerAttenuatorStr());
        mInnerModuleWorkMode.setResult(f001F104.innerModuleWorkModeStr());
    }

    private void initView(View group) {
        // 当前正在运行的状态
        mRunningState = group.findViewById(R.id.giv_hplc_work_mode_state_run);
        // 内模块类型
        mInnerModuleType = group.findViewById(R.id.giv_hplc_work_mode_inner_module_type);
        // 内模块HPLC发射频率
        mInnerHplcFrequency = group.findViewById(R.id.giv_hplc_work_mode_frequency_inner_hplc);
        // 内模块双模发射频率
        mInnerDualModeFrequency = group.findViewById(R.id.giv_hplc_work_mode_frequency_inner_dual_mode);
        // 内模块衰减器状态
        mInnerAttenuatorState = group.findViewById(R.id.giv_hplc_work_mode_inner_state_attenuator);
        // 内模块工作模式
        mInnerModuleWorkMode = group.findViewById(R.id.giv_hplc_work_mode_inner_module_mode);
    }

    /**
     * Each prefix comes from a string resource through BasicFragment.getStringRes; the result side
     * stays empty until refreshData.
     */
    private void initData() {
        mRunningState.setPrefix(getStringRes(R.string.current_running_status));// 当前正在运行的状态
        mInnerModuleType.setPrefix(getStringRes(R.string.internal_module_type));// 内模块类型
        mInnerHplcFrequency.setPrefix(getStringRes(R.string.internal_hplc_frequency));// 内模块HPLC发射频率
        mInnerDualModeFrequency.setPrefix(getStringRes(R.string.internal_2mode_frequency));// 内模块双模发射频率
        mInnerAttenuatorState.setPrefix(getStringRes(R.string.internal_attenuator_status));// 内模块衰减器状态
        mInnerModuleWorkMode.setPrefix(getStringRes(R.string.internal_module_work_mode));// 内模块工作模式
    }

    /**
     * No action here; this fragment sends no requests of its own.
     */
    @Override
    protected void errorRetryStop() {

    }

    /**
     * No action here either, for the same reason.
     */
    @Override
    protected void denyRetryStop() {

    }
}
