/*
 * Lets the user pick one of four general-parameter queries on a tab strip, sends the matching
 * peripheral query frame and renders the reply. switchQueryIndex stores the chosen identifier in
 * mQueryF1 and swaps the visible panel. The query button builds a frame with function bytes
 * {QUERY, f1} and a fresh sequence number, and starts a 10 s QueryTask timeout. parsePeripheral
 * cancels that timeout by f1 and dispatches the decoded data to a display method or to
 * HPLCWorkModeFragment. Queries 2 to 4 need a cached device, either the one read at creation or
 * the result of query 1, to address the frame.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f001;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.f001.F001F102;
import com.cyreria.operation.protocol.peripheral.f001.F001F103;
import com.cyreria.operation.protocol.peripheral.f001.F001F104;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f001.fragment.HPLCWorkModeFragment;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;

/**
 * 查询通用参数
 */

public class GeneralSettingsQueryActivity extends BasicPeripheralActivity {

    /**
     * Log tag shared by the frame log in detectionGeneralSettings, the timeout log and the reply
     * log.
     */
    private static final String TAG = "QueryGeneralSettings";
    /**
     * 选中的查询标识符F1
     */
    private byte mQueryF1;

    /**
     * ButterKnife injects these views in onCreate, so they stay non-private and are usable only
     * after bind runs; these four CheckedTextViews form the tab strip that switchQueryIndex
     * restyles.
     */
    @BindView(R.id.ctv_query_general_device_info)
    CheckedTextView mCheckDeviceInformation;
    @BindView(R.id.ctv_query_general_device_state)
    CheckedTextView mCheckDeviceState;
    @BindView(R.id.ctv_query_general_fault_detection)
    CheckedTextView mCheckFaultDetection;
    @BindView(R.id.ctv_query_general_hplc_work_mode)
    CheckedTextView mCheckWorkState;


    /**
     * Panels for queries 1 and 2; query 4 has no layout here and is shown through
     * mHplcWorkModeFragment instead.
     */
    @BindView(R.id.ll_query_general_device_info_layout)
    LinearLayout mInformationLayout;
    @BindView(R.id.ll_query_general_device_state_layout)
    LinearLayout mStateLayout;
    /**
     * 故障检测布局
     */
    @BindView(R.id.ll_query_general_fault_detection_layout)
    LinearLayout mFaultDetectionLayout;


    /**
     * 设备型号
     */
    @BindView(R.id.giv_query_general_device_model)
    GeneralItemView mDeviceModel;
    /**
     * 设备ID
     */
    @BindView(R.id.giv_query_general_device_id)
    GeneralItemView mDeviceId;
    /**
     * 硬件版本
     */
    @BindView(R.id.giv_query_general_device_hardware)
    GeneralItemView mDeviceHardware;
    /**
     * 硬件日期
     */
    @BindView(R.id.giv_query_general_device_hardware_date)
    GeneralItemView mDeviceHardwareDate;
    /**
     * 软件版本
     */
    @BindView(R.id.giv_query_general_device_software)
    GeneralItemView mDeviceSoftware;
    /**
     * 软件发布日期
     */
    @BindView(R.id.giv_query_general_device_software_date)
    GeneralItemView mDeviceSoftwareDate;
    /**
     * 电池容量
     */
    @BindView(R.id.giv_query_general_device_battery_capacity)
    GeneralItemView mDeviceBatteryCapacity;
    /**
     * 设备支持功能
     */
    @BindView(R.id.giv_query_general_device_support)
    GeneralItemView mDeviceSupportFunc;
    /**
     * 模块响应时间基数
     */
    @BindView(R.id.giv_query_general_device_resp_time)
    GeneralItemView mDeviceModuleResponseTime;
    /**
     * ESAM版本
     */
    @BindView(R.id.giv_query_general_device_esam_version)
    GeneralItemView mDeviceEsamVersion;
    /**
     * ESAM序列号
     */
    @BindView(R.id.giv_query_general_device_esam_serial)
    GeneralItemView mDeviceEsamSerial;
    /**
     * 对称密钥版本总数
     */
    @BindView(R.id.giv_query_general_device_symmetric_key_version)
    GeneralItemView mDeviceSymmetricKeyVersion;
    /**
     * 会话时间阈值
     */
    @BindView(R.id.giv_query_general_device_session_time_threshold)
    GeneralItemView mDeviceSessionTimeThreshold;
    /**
     * 会话时间剩余
     */
    @BindView(R.id.giv_query_general_device_session_time_remaining)
    GeneralItemView mDeviceSessionTimeRemaining;
    /**
     * ASCTR当前与单个应用的剩余计数和
     */
    @BindView(R.id.giv_query_general_device_consult_with_app_counter)
    GeneralItemView mDeviceASCTRConsultWithSingleAppCounter;
    /**
     * AMRCTR剩余维护次数和
     */
    @BindView(R.id.giv_query_general_device_report_counter)
    GeneralItemView mDeviceAMRCTRReportCounter;
    /**
     * AGSEQ当前广播序列号和
     */
    @BindView(R.id.giv_query_general_device_broadcast_serial)
    GeneralItemView mDeviceAGSEQBroadcastSerial;
    /**
     * ESAM版本发布日期
     */
    @BindView(R.id.giv_query_general_device_esam_release)
    GeneralItemView mDeviceEsamRelease;
    /**
     * 外设类型
     */
    @BindView(R.id.giv_query_general_device_peripheral_type)
    GeneralItemView mDevicePeripheralType;
    /**
     * 安全版本日期
     */
    @BindView(R.id.giv_query_general_device_security_date)
    GeneralItemView mDeviceSecurityVersionDate;
    /**
     * 安全版本
     */
    @BindView(R.id.giv_query_general_device_security_version)
    GeneralItemView mDeviceSecurityVersion;
    /**
     * 安全等级
     */
    @BindView(R.id.giv_query_general_device_security_level)
    GeneralItemView mDeviceSecurityLevel;
    /**
     * 保留
     */
    @BindView(R.id.giv_query_general_device_reserve)
    GeneralItemView mDeviceReserve;

    /**
     * 本次查询解析得到的设备信息缓存
     */
    private F001F101 mDevice;

    /**
     * 连接成功后缓存的外设数据
     */
    private F001F101 mConnectDevice;

    /**
     * 设备状态 电池个数
     */
    @BindView(R.id.giv_query_general_battery_quantity)
    GeneralItemView mBatteryQuantity;
    /**
     * 电池个数百分比
     */
    @BindView(R.id.giv_query_general_battery_percentage)
    GeneralItemView mBatteryPercentage;
    /**
     * 电池状态保留
     */
    @BindView(R.id.giv_query_general_state_reserve)
    GeneralItemView mBatteryReserve;

    /**
     * 检测故障描述码
     */
    @BindView(R.id.giv_query_general_device_fault_code)
    GeneralItemView mDeviceFaultCode;
    /**
     * HPLC工作模式
     */
    private HPLCWorkModeFragment mHplcWorkModeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings_query);
        // bind must run before initView, because initView sets prefixes on the bound views and
        // restyles them.
        ButterKnife.bind(this);
        initView();
        // mConnectDevice is read only here, once, so a device stored in the application later,
        // including by a query 1 reply on this screen, does not replace it.
        mConnectDevice = mApplication.peripheralDevice();
    }

    private void initView() {
        titleFragment(R.id.include_query_general_settings).setTitleText(R.string.sx_main_peripheral_param_get);

        initDeviceInformationLayout();
        initDeviceStateLayout();
        initFaultDetectionLayout();

        // The lookup must happen before switchQueryIndex(1) below, because that call hides this
        // fragment in a transaction.
        mHplcWorkModeFragment = (HPLCWorkModeFragment) findFragmentById(R.id.fragment_query_general_hplc_work_mode);

        // 默认显示设备信息
        switchQueryIndex(1);
    }

    /**
     * Each tab handler selects a fixed query identifier: information 1, state 2, fault detection
     * 3, HPLC work mode 4. A tap that isFastDoubleClick rejects for that id leaves the selection
     * unchanged.
     */
    @OnClick(R.id.ctv_query_general_device_info)
    void switchQueryInformation() {
        if (ButtonUtils.isFastDoubleClick(R.id.ctv_query_general_device_info)) return;
        switchQueryIndex(1);
    }

    @OnClick(R.id.ctv_query_general_device_state)
    void switchQueryState() {
        if (ButtonUtils.isFastDoubleClick(R.id.ctv_query_general_device_state)) return;
        switchQueryIndex(2);
    }

    @OnClick(R.id.ctv_query_general_fault_detection)
    void switchFaultDetection() {
        if (ButtonUtils.isFastDoubleClick(R.id.ctv_query_general_fault_detection)) return;
        switchQueryIndex(3);
    }

    @OnClick(R.id.ctv_query_general_hplc_work_mode)
    void switchHplcWorkMode() {
        if (ButtonUtils.isFastDoubleClick(R.id.ctv_query_general_hplc_work_mode)) return;
        switchQueryIndex(4);
    }

    @OnClick(R.id.tv_query_general_query)
    void detection() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_query_general_query)) return;
        // mQueryF1 starts at 0 and initView sets it to 1; switchQueryIndex is only called with 1
        // to 4, so this guard catches only the case where no selection was ever made.
        if (mQueryF1 < 1) {
            showHintDialog(getStringRes(R.string.select_function_code) + "!");
            return;
        }
        detectionGeneralSettings(mQueryF1);
    }

    /**
     * 查询通用参数
     *
     * @param f1 通用参数类型
     */
    private void detectionGeneralSettings(byte f1) {
        // The function bytes are the query code followed by the selected identifier, for example
        // {QUERY, 3} for fault detection; the data field is empty.
        byte[] fn = new byte[]{Function0.QUERY.code(), f1};
        // The sequence number is cut to a byte; the same seq goes both to the QueryTask and to
        // sendPeripheralMsg, together with f1.
        byte seq = (byte) SEQPeripheral.seq();
        GDWPeripheral peripheral = new GDWPeripheral(fn, new byte[0], seq);

        // 2、3、4查询上一次查询缓存的设备
        if (2 == f1 || 3 == f1 || 4 == f1) {
            // Queries 2 to 4 are addressed to a specific peripheral, so with no cached device
            // information the request is refused and nothing is sent or timed.
            if (mDevice == null && mConnectDevice == null) {
                showHintDialog(getStringRes(R.string.first_detection_terminal_info));
                return;
            }
            // The device captured at creation takes priority over mDevice; mDevice is used only
            // when none was available in onCreate, for example after running query 1 on this
            // screen. Type and address always come from the same object.
            if (mConnectDevice != null) {
                peripheral.setPeripheralType(mConnectDevice.functionConfig());
                peripheral.setPeripheralAddress(mConnectDevice.idBytes());
            } else {
                peripheral.setPeripheralType(mDevice.functionConfig());
                peripheral.setPeripheralAddress(mDevice.idBytes());
            }
        }
        // Serialization runs after type and address are set, so queries 2 to 4 carry them, while
        // query 1 is sent without them.
        byte[] bytes = peripheral.toBytes();
        Log.d(TAG, peripheral.errorMsg());

        // 添加超时计时器
        PeripheralTimeoutTask task = new QueryTask(f1, seq);
        // 10s 后不需要返回结果
        sendPeripheralMsg(seq, f1, bytes, task, 1000 * 10L);
    }

    /**
     * Timeout callback for one query. It is built with the query identifier and the sequence
     * number, and on expiry it reports which query got no answer.
     */
    private class QueryTask extends PeripheralTimeoutTask {

        QueryTask(byte f1, byte seq) {
            super(f1, seq);
        }

        @Override
        public void onTimeout() {
            // key is passed to queryDes as the identifier, and the resulting label fills the
            // timeout_reason message; for example, 2 gives the device-status text.
            LogUtils.iTag(TAG, "f1 -> " + key);
            showHintDialog(String.format(getStringRes(R.string.timeout_reason), queryDes(key)));
        }
    }

    @Override
    protected void parsePeripheral(byte[] bytes) {
        // A frame that fails to parse or carries no data is reported as a failed detection. This
        // return comes before the timeout cancel below, so the pending QueryTask is not cancelled
        // on this path.
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(bytes);
        if (peripheral == null || FrameUtil.isEmpty(peripheral.data())) {
            showHintDialog(getStringRes(R.string.fail_detection));
            return;
        }

        // The second function byte is read as the query identifier, which selects both the timeout
        // to cancel and the decoder below.
        byte f1 = peripheral.fn()[1];
        LogUtils.iTag(TAG, bytes.length + " - " + f1);

        // This runs before the response status check, so an error reply cancels the timeout just
        // as a normal one does; the key is the decimal text of f1, for example "3".
        cancelTaskWithKeyThenRemove(Byte.toString(f1));

        // Normal replies are decoded by identifier; a normal reply with any identifier other than
        // 1 to 4 is ignored without a message.
        if (peripheral.isResponseNormal()) {
            if (1 == f1) {
                // The decoded information is cached here and in the application, so later queries
                // 2 to 4 can address this device when none was captured at creation.
                mDevice = new F001F101(peripheral.data());
                showF001F101Data(mDevice);
                mApplication.setPeripheralDevice(mDevice);
            } else if (2 == f1) {
                F001F102 f001F102 = new F001F102(peripheral.data());
                showF001F102Data(f001F102);
            } else if (3 == f1) {
                F001F103 f001F103 = new F001F103(peripheral.data());
                showF001F103Data(f001F103);
            } else if (4 == f1) {
                F001F104 f1f104 = new F001F104(peripheral.data());
                // Work-mode results are rendered by the fragment rather than by views in this
                // activity.
                mHplcWorkModeFragment.refreshData(f1f104);
            }
        } else {
            // A non-normal response shows the frame's own error message instead of decoding data.
            showHintDialog(peripheral.errorMsg());
        }
    }

    /**
     * 显示 设备详情数据
     *
     * @param peripheral 设备详细
     */
    private void showF001F101Data(F001F101 peripheral) {
        //显示设备返回的数据
        mDeviceModel.setResult(peripheral.modelString());
        mDeviceId.setResult(peripheral.idString());
        mDeviceHardware.setResult(peripheral.hardwareString());
        mDeviceHardwareDate.setResult(peripheral.hardwareDateString());
        mDeviceSoftware.setResult(peripheral.softwareString());
        mDeviceSoftwareDate.setResult(peripheral.softwareDateString());

        mDeviceBatteryCapacity.setResult(peripheral.batteryString());

        // supportStr joins the supported functions with a newline, so each one appears on its own
        // line of the row.
        mDeviceSupportFunc.setResult(peripheral.supportStr(peripheral.peripheralSupport(), "\n"));
        mDeviceModuleResponseTime.setResult(peripheral.responseTimeString());

        mDeviceEsamVersion.setResult(peripheral.esamVersionString());
        mDeviceEsamSerial.setResult(peripheral.esamSerialString());

        mDeviceSymmetricKeyVersion.setResult(peripheral.symmetricKeySum());
        mDeviceSessionTimeThreshold.setResult(peripheral.sessionThresholdString());
        mDeviceSessionTimeRemaining.setResult(peripheral.sessionRemainingString());

        mDeviceASCTRConsultWithSingleAppCounter.setResult(peripheral.asctrSum());
        mDeviceAMRCTRReportCounter.setResult(peripheral.amrctrSum());
        mDeviceAGSEQBroadcastSerial.setResult(peripheral.agseqSum());

        mDeviceEsamRelease.setResult(peripheral.esamReleaseString());

        mDevicePeripheralType.setResult(peripheral.peripheralTypeString());

        mDeviceSecurityVersionDate.setResult(peripheral.securityDateString());
        mDeviceSecurityVersion.setResult(peripheral.securityVersionString());
        mDeviceSecurityLevel.setResult(peripheral.securityLevelString());

        mDeviceReserve.setResult(peripheral.reserveString());
    }


    /**
     * 显示电池状态数据
     *
     * @param peripheral 模块数据
     */
    private void showF001F102Data(F001F102 peripheral) {
        // Fills the state panel, which is visible only while tab 2 is selected; values stay until
        // the next state reply overwrites them.
        mBatteryQuantity.setResult(peripheral.quantityStr());
        mBatteryPercentage.setResult(peripheral.percentageStr());
        mBatteryReserve.setResult(peripheral.reserveStr());
    }


    /**
     * 显示检测器故障
     *
     * @param peripheral 模块数据
     */
    private void showF001F103Data(F001F103 peripheral) {
        // The fault row shows the decoded fault text; it is visible only while tab 3 is selected.
        mDeviceFaultCode.setResult(peripheral.faultStr());
    }

    /**
     * 显示检查描述
     *
     * @param f1 标识符
     * @return 返回描述
     */
    private String queryDes(byte f1) {
        // Maps an identifier to its label: 1 to 4 name the four queries, -1 gives the
        // invalid-function-code text, and any other value, including 0, falls back to
        // deny_alternate.
        if (1 == f1) {
            return getStringRes(R.string.detection_device_info);
        } else if (2 == f1) {
            return getStringRes(R.string.detection_device_status);
        } else if (3 == f1) {
            return getStringRes(R.string.detection_fault_discern_code);
        } else if (4 == f1) {
            return getStringRes(R.string.op_hand_held_terminal_work_mode);
        } else if (-1 == f1) {
            return getStringRes(R.string.invalid_function_code);
        }
        return getStringRes(R.string.deny_alternate);
    }

    /**
     * 切换查询索引
     *
     * @param index 主界面显示标识
     */
    private void switchQueryIndex(int index) {
        // The identifier is stored before restyling, so the query button always uses the last
        // selected tab. Each branch highlights one tab with the primary shape and white text and
        // resets the other three to transparent with black text.
        mQueryF1 = (byte) index;
        if (1 == index) {
            //设备信息
            mCheckDeviceInformation.setBackground(getDrawableRes(R.drawable.shape_corner_primary));
            mCheckDeviceInformation.setTextColor(getColorRes(R.color.white));
            mCheckDeviceState.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckDeviceState.setTextColor(getColorRes(R.color.black));
            mCheckFaultDetection.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckFaultDetection.setTextColor(getColorRes(R.color.black));

            mCheckWorkState.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckWorkState.setTextColor(getColorRes(R.color.black));

            visibleView(mInformationLayout);
            goneView(mStateLayout);
            goneView(mFaultDetectionLayout);

            // The HPLC fragment is hidden for tabs 1 to 3 and shown only for tab 4, which has no
            // panel of its own.
            getSupportFragmentManager().beginTransaction().hide(mHplcWorkModeFragment).commit();


        }
        if (2 == index) {
            //设备状态
            mCheckDeviceInformation.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckDeviceInformation.setTextColor(getColorRes(R.color.black));
            mCheckDeviceState.setBackground(getDrawableRes(R.drawable.shape_corner_primary));
            mCheckDeviceState.setTextColor(getColorRes(R.color.white));
            mCheckFaultDetection.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckFaultDetection.setTextColor(getColorRes(R.color.black));

            mCheckWorkState.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckWorkState.setTextColor(getColorRes(R.color.black));

            goneView(mInformationLayout);
            visibleView(mStateLayout);
            goneView(mFaultDetectionLayout);

            getSupportFragmentManager().beginTransaction().hide(mHplcWorkModeFragment).commit();
        }
        if (3 == index) {
            //故障检测
            mCheckDeviceInformation.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckDeviceInformation.setTextColor(getColorRes(R.color.black));
            mCheckDeviceState.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckDeviceState.setTextColor(getColorRes(R.color.black));
            mCheckFaultDetection.setBackground(getDrawableRes(R.drawable.shape_corner_primary));
            mCheckFaultDetection.setTextColor(getColorRes(R.color.white));

            mCheckWorkState.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckWorkState.setTextColor(getColorRes(R.color.black));

            goneView(mInformationLayout);
            goneView(mStateLayout);
            visibleView(mFaultDetectionLayout);

            getSupportFragmentManager().beginTransaction().hide(mHplcWorkModeFragment).commit();

        }
        if (4 == index) {
            //工作模式
            mCheckDeviceInformation.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckDeviceInformation.setTextColor(getColorRes(R.color.black));
            mCheckDeviceState.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckDeviceState.setTextColor(getColorRes(R.color.black));
            mCheckFaultDetection.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
            mCheckFaultDetection.setTextColor(getColorRes(R.color.black));

            mCheckWorkState.setBackground(getDrawableRes(R.drawable.shape_corner_primary));
            mCheckWorkState.setTextColor(getColorRes(R.color.white));

            goneView(mInformationLayout);
            goneView(mStateLayout);
            // All three panels are gone for tab 4, so only the fragment's content is shown.
            goneView(mFaultDetectionLayout);

            getSupportFragmentManager().beginTransaction().show(mHplcWorkModeFragment).commit();
        }

    }

    /**
     * 设备信息布局
     */
    private void initDeviceInformationLayout() {

        // Only labels are set at start; the values stay empty until a query 1 reply is shown
        // through setResult.
        mDeviceModel.setPrefix(getStringRes(R.string.device_model));
        mDeviceId.setPrefix(getStringRes(R.string.device_id));
        mDeviceHardware.setPrefix(getStringRes(R.string.device_hardware_version));
        mDeviceHardwareDate.setPrefix(getStringRes(R.string.device_hardware_date));

        mDeviceSoftware.setPrefix(getStringRes(R.string.device_software_version));
        mDeviceSoftwareDate.setPrefix(getStringRes(R.string.device_software_date));

        mDeviceBatteryCapacity.setPrefix(getStringRes(R.string.device_battery_capacity));

        mDeviceSupportFunc.setPrefix(getStringRes(R.string.device_support_func));
        mDeviceModuleResponseTime.setPrefix(getStringRes(R.string.device_module_response_time));

        mDeviceEsamVersion.setPrefix(getStringRes(R.string.device_esam_version));
        mDeviceEsamSerial.setPrefix(getStringRes(R.string.device_esam_serial));

        mDeviceSymmetricKeyVersion.setPrefix(getStringRes(R.string.device_symmetric_key_version));
        mDeviceSessionTimeThreshold.setPrefix(getStringRes(R.string.device_session_time_threshold));
        mDeviceSessionTimeRemaining.setPrefix(getStringRes(R.string.device_session_time_remaining));

        mDeviceASCTRConsultWithSingleAppCounter.setPrefix(getStringRes(R.string.device_asctr_consult_with_single_app_counter));
        mDeviceAMRCTRReportCounter.setPrefix(getStringRes(R.string.device_amrctr_report_counter));
        mDeviceAGSEQBroadcastSerial.setPrefix(getStringRes(R.string.device_agseq_broadcast_serial));

        mDeviceEsamRelease.setPrefix(getStringRes(R.string.device_esam_release));

        mDevicePeripheralType.setPrefix(getStringRes(R.string.device_peripheral_type));

        mDeviceSecurityVersionDate.setPrefix(getStringRes(R.string.device_security_version_date));
        mDeviceSecurityVersion.setPrefix(getStringRes(R.string.device_security_version));
        mDeviceSecurityLevel.setPrefix(getStringRes(R.string.device_security_level));

        // This label is the same device_reserved string used for the reserve row in the state
        // panel.
        mDeviceReserve.setPrefix(getStringRes(R.string.device_reserved));
    }


    /**
     * 设备状态布局
     */
    private void initDeviceStateLayout() {
        // Labels for the state panel rows, which showF001F102Data fills after a query 2 reply.
        mBatteryQuantity.setPrefix(getStringRes(R.string.device_battery_quantity));
        mBatteryPercentage.setPrefix(getStringRes(R.string.device_battery_quantity_percentage));
        mBatteryReserve.setPrefix(getStringRes(R.string.device_reserved));
    }


    /**
     * 故障检测布局
     */
    private void initFaultDetectionLayout() {
        // The single fault row gets its label here; showF001F103Data supplies its value after a
        // query 3 reply.
        mDeviceFaultCode.setPrefix(getStringRes(R.string.device_fault_code));
    }
}
