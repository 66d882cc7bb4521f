/*
 * Lets the user send one of four "set" commands to the connected peripheral and shows the device's
 * answer. The function code chosen in a dialog is kept in mSetF1, which controls which input
 * layout or fragment is visible, which payload generalSettingsSet builds, and the second fn byte
 * of the frame. setExtendFunction wraps the payload in a GDWPeripheral frame.
 * sendGeneralSettingsMsg queues it with a SetTask timeout whose key is the function code as a
 * string. When the reply arrives, parsePeripheral reads the echoed function code, cancels that
 * timeout, and writes success or the error text into mSetResult.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f001;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.R;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f001.fragment.GeneralOnlyInputFragment;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.RegexUtil;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;

/**
 * Sx主模块——通用设置
 * 设置地址、安全配置参数、参数设置
 * <p>
 * 参数设置:
 * HPLC载波频率、补偿衰减器是否可用
 */

public class GeneralSettingsSetActivity extends BasicPeripheralActivity {
    private static final String TAG = "GeneralSettingsSet";
    /***选择功能码**/
    @BindView(R.id.giv_set_general_function1)
    GeneralItemView mSelectFunction1;
    /**
     * Selected function code, from 1 to 4, set to 1 by initView at startup. It is sent as fn[1]
     * and also keys the timeout task, so the reply can find that task again.
     */
    private byte mSetF1;

    /***设置主模块地址**/
    @BindView(R.id.ll_set_general_peripheral_address_layout)
    LinearLayout mSetAddressLayout;

    /***输入 主模块地址**/
    @BindView(R.id.giv_set_general_peripheral_address)
    GeneralItemView mPeripheralAddress;
    /**
     * Address bytes from the last function-1 send. They are kept until the reply so that a
     * successful answer can store them as the device id.
     */
    private byte[] peripheralIdSet;

    /***选择 设备类型**/

    @BindView(R.id.giv_set_general_peripheral_type)
    GeneralItemView mPeripheralType;
    /**
     * Dialog items for the device type; choosing index i stores the type byte i + 1.
     */
    @BindArray(R.array.peripheral_type)
    String[] mPeripheralTypeArray;

    /***安全配置版本日期**/
    @BindView(R.id.giv_set_general_security_version_date)
    GeneralItemView mSecurityConfigVersionDate;
    /***安全配置版本**/
    @BindView(R.id.giv_set_general_security_version)
    GeneralItemView mSecurityConfigVersion;


    @BindView(R.id.giv_set_general_security_level)
    GeneralItemView mSecurityConfigLevel;
    @BindArray(R.array.peripheral_security_level)
    String[] mPeripheralSecurityLevelArray;
    /**
     * Both bytes stay 0 until a dialog choice is made; verifySecurityConfigParams treats a value
     * below 1 as not chosen.
     */
    private byte mSecurityParamPeripheralType;
    private byte mSecurityParamSecurityLevel;
    /***安全配置参数**/
    @BindView(R.id.ll_set_general_security_config_layout)
    LinearLayout mSetSecurityLayout;

    @BindView(R.id.giv_set_general_result)
    GeneralItemView mSetResult;

    /***参数设置**/
    private GeneralOnlyInputFragment mHplcFrequencyFragment;
    /**
     * Both fragments are found in initView and shown one at a time by switchSetF1. Each one builds
     * its own payload through getInputParameter.
     */
    private GeneralOnlyInputFragment mAttenuatorUsableFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings_set);
        // Binding has to come before initView and initData, because both of them use the bound
        // views.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @OnClick(R.id.tv_set_general_detection)
    void generalSettingsSet() {
        // Dispatches on the current function code; a value outside 1 to 4 sends nothing.
        if (1 == mSetF1) {
            String address = mPeripheralAddress.getResultStr();
            if (TextUtils.isEmpty(address)) {
                ToastUtils.showShort(R.string.input_address_peripheral_module);
                return;
            }
            // 12位十六进制地址
            if (!RegexUtil.isMatch("[0-9a-fA-F]".concat("{12}"), address)) {
                showHintDialog(getStringRes(R.string.unmatched_op_terminal_address_hex_12));
                return;
            }
            setPeripheralModuleAddress(address);
        } else if (2 == mSetF1) {
            // 安全配置参数
            if (!verifySecurityConfigParams()) return;
            String timeStr = mSecurityConfigVersionDate.getResultStr();
            String versionStr = mSecurityConfigVersion.getResultStr();
            setSecurityConfigParameter(timeStr, versionStr);
        } else if (3 == mSetF1) {
            setExtendFunction(mHplcFrequencyFragment.getInputParameter(mSetF1));
        } else if (4 == mSetF1) {
            setExtendFunction(mAttenuatorUsableFragment.getInputParameter(mSetF1));
        }
    }

    /**
     * 设置主模块地址
     */
    private void setPeripheralModuleAddress(String address) {
        // If the conversion gives no bytes, a toast is shown and nothing is sent.
        peripheralIdSet = ConvertUtil.hexString2Bytes(address);
        if (FrameUtil.isEmpty(peripheralIdSet)) {
            ToastUtils.showShort(R.string.empty_peripheral_address_input_again);
            return;
        }
        setExtendFunction(peripheralIdSet);
    }

    /**
     * 安全配置参数设置
     */
    private void setSecurityConfigParameter(String timeStr, String versionStr) {
        //  安全配置参数 = F2（设备类型） F3~F5（安全配置日期） F6（安全配置版本号） F7（设备保密等级）
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(6);
        // Payload layout: type, three date bytes, version, level. For example type 1, version text
        // "5" and level 2 give 01, d1, d2, d3, 05, 02.
        buffer.put(mSecurityParamPeripheralType);
        byte[] timeBytes = ConvertUtil.hexString2BytesReverse(timeStr);
        if (!FrameUtil.isEmpty(timeBytes) && timeBytes.length != 3) {
            ToastUtils.showShort(R.string.input_security_config_date);
            return;
        }
        // If the date converts to nothing, three zero bytes keep the version and level at their
        // fixed offsets.
        buffer.put(FrameUtil.isEmpty(timeBytes) ? new byte[]{0x00, 0x00, 0x00} : timeBytes);
        // The version text is read as a decimal byte, so "12" becomes 0x0C;
        // verifySecurityConfigParams has already rejected empty text.
        byte versionBytes;
        try {
            versionBytes = Byte.parseByte(versionStr);
        } catch (NumberFormatException e) {
            ToastUtils.showShort(R.string.input_security_version);
            return;
        }
        buffer.put(versionBytes);
        buffer.put(mSecurityParamSecurityLevel);
        // The whole backing array is sent as the payload.
        setExtendFunction(buffer.array());
    }

    /**
     * F1&param
     */
    private void setExtendFunction(byte[] param) {
        // Shared by all four functions, so an empty payload from a fragment is stopped here too.
        if (FrameUtil.isEmpty(param)) {
            ToastUtils.showShort(R.string.empty_payload_check_input_param);
            return;
        }
        F001F101 f001F101 = mApplication.peripheralDevice();
        ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        // The first fn byte marks a set operation, and the second is the selected function code
        // that the reply echoes.
        byte[] fn = new byte[]{Function0.SET.code(), mSetF1};
        // The sequence counter is cut to one byte, so only its low 8 bits go into the frame.
        byte seq = (byte) SEQPeripheral.seq();
        GDWPeripheral peripheral = new GDWPeripheral(f001F101.functionConfig(),
                f001F101.idBytes(), controlField.field(), fn, param, seq);
        byte[] frameBytes = peripheral.toBytes();
        sendGeneralSettingsMsg(seq, mSetF1, frameBytes);
    }

    private void sendGeneralSettingsMsg(byte seq, byte key, byte[] frameBytes) {
        SPLCommand command = new SPLCommand(seq, frameBytes);
        command.setTask(new SetTask(key, seq));
        // The flag string, for example "2" for function 2, must equal the key that parsePeripheral
        // builds from the reply's fn[1]; otherwise the timeout is never cancelled.
        command.setFlag(Byte.toString(key));
        sendThenScheduleTimeoutTask(command);
    }

    /**
     * Timeout task tied to one function code and sequence byte; it only reports on the result
     * line.
     */
    private class SetTask extends PeripheralTimeoutTask {

        SetTask(byte key, byte seq) {
            super(key, seq);
        }

        @Override
        public void onTimeout() {
            // The text names the operation through setDes, so a timed-out address set and a
            // timed-out security set read differently.
            mSetResult.setResult(String.format(getStringRes(R.string.timeout_reason),
                    setDes(key)));
        }
    }

    @Override
    protected void parsePeripheral(byte[] data) {
        // A reply that cannot be parsed is reported as a detection failure, and any pending
        // timeout is left running.
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(data);
        if (peripheral == null) {
            mSetResult.setResult(getStringRes(R.string.fail_detection));
            return;
        }
        byte[] fn = peripheral.fn();
        // fn[1] of the reply is taken as the function code being answered.
        byte f1 = fn[1];
        LogUtils.iTag(TAG, data.length + " - " + (int) f1);
        // The timeout is cancelled before the response status is checked, so an error reply also
        // stops the timer.
        cancelTaskWithKeyThenRemove(Byte.toString(f1));
        Log.i(TAG, "returnData: " + ConvertUtil.byte2Bits(peripheral.getControlField()));
        if (!peripheral.isResponseNormal()) {
            mSetResult.setResult(peripheral.errorMsg());
            return;
        }
        if (1 == f1) {
            mSetResult.setResult(getStringRes(R.string.success));
            // Only a successful address set changes the stored device, and it uses the bytes kept
            // from the send.
            mApplication.peripheralDevice().setDeviceId(peripheralIdSet);
        } else {
            mSetResult.setResult(getStringRes(R.string.success));
        }
    }

    /**
     * Maps a function code to the text used in timeout messages; codes 3 and 4 fall into the final
     * branch.
     */
    private String setDes(byte f1) {
        if (1 == f1) {
            return getStringRes(R.string.set_general_peripheral_address);
        } else if (2 == f1) {
            return getStringRes(R.string.set_general_security_parameter_config);
        } else if (-1 == f1) {
            return getStringRes(R.string.invalid_function_code);
        } else {
            return getStringRes(R.string.deny_alternate);
        }
    }

    private boolean verifySecurityConfigParams() {
        // These checks run in order, so only the first missing item is reported.
        if (mSecurityParamPeripheralType < 0x01) {
            ToastUtils.showShort(R.string.select_peripheral_type);
            return false;
        }
        if (mSecurityParamSecurityLevel < 0x01) {
            ToastUtils.showShort(R.string.select_security_lever);
            return false;
        }
        if (TextUtils.isEmpty(mSecurityConfigVersionDate.getResultStr())) {
            ToastUtils.showShort(R.string.input_security_config_date);
            return false;
        }
        if (TextUtils.isEmpty(mSecurityConfigVersion.getResultStr())) {
            ToastUtils.showShort(R.string.input_security_version);
            return false;
        }
        return true;
    }

    private void switchSetF1(byte f1) {
        // Clearing the result line keeps an earlier function's outcome from showing under the new
        // choice.
        mSetF1 = f1;
        mSetResult.setResult("");
        if (1 == f1) {
            visibleView(mSetAddressLayout);
            goneView(mSetSecurityLayout);
            // The two fragments are always hidden here; only functions 3 and 4 show one of them.
            getSupportFragmentManager().beginTransaction().hide(mHplcFrequencyFragment).hide(mAttenuatorUsableFragment).commit();
        }
        if (2 == f1) {
            visibleView(mSetSecurityLayout);
            goneView(mSetAddressLayout);
            getSupportFragmentManager().beginTransaction().hide(mHplcFrequencyFragment).hide(mAttenuatorUsableFragment).commit();
        }
        if (3 == f1) {
            goneView(mSetAddressLayout);
            goneView(mSetSecurityLayout);
            getSupportFragmentManager().beginTransaction().show(mHplcFrequencyFragment).hide(mAttenuatorUsableFragment).commit();
        }
        if (4 == f1) {
            goneView(mSetAddressLayout);
            goneView(mSetSecurityLayout);
            getSupportFragmentManager().beginTransaction().hide(mHplcFrequencyFragment).show(mAttenuatorUsableFragment).commit();
        }
    }

    //*************************
    //***** 点击事件

    @OnClick(R.id.giv_set_general_function1)
    void chooseFunction1() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_set_general_function1)) {
            return;
        }
        // Item order in this array sets the function code: index 0 is code 1, and so on up to
        // index 3 as code 4.
        String[] functionArray = getStringArrayRes(R.array.peripheral_general_set);
        new MaterialDialog.Builder(mContext)
                .title(R.string.select_function_code)
                .items(functionArray)
                .itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> {
                    mSetF1 = (byte) (which + 1);
                    mSelectFunction1.setResult(functionArray[which]);
                    switchSetF1(mSetF1);
                    // The chosen fragment is told its function code, which it may use when
                    // building its payload.
                    if (mSetF1 == 0x03) {
                        mHplcFrequencyFragment.setFunction1(mSetF1);
                    } else if (mSetF1 == 0x04) {
                        mAttenuatorUsableFragment.setFunction1(mSetF1);
                    }
                    return true;
                }).show();
    }

    @OnClick(R.id.giv_set_general_peripheral_address)
    void inputPeripheralAddress() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_set_general_peripheral_address)) {
            return;
        }
        String oldAddress = mPeripheralAddress.getResultStr();
        // Prefilled with the current address. Empty input is not allowed, and the value is read
        // only in onPositive, because the input callback does nothing.
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(getStringRes(R.string.address_peripheral))
                .input(getStringRes(R.string.input_numeric_size_12), oldAddress,
                        false, (dialog1, input) -> {
                        })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(getStringRes(R.string.confirm))
                .onPositive((dialog1, which) -> {
                    EditText et = dialog1.getInputEditText();
                    if (et != null) {
                        String content = et.getText().toString().trim();
                        mPeripheralAddress.setResult(content);
                    }
                    dialog1.dismiss();
                })
                .negativeText(getStringRes(R.string.cancel))
                .build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    @OnClick(R.id.giv_set_general_peripheral_type)
    void choosePeripheralType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_set_general_peripheral_type)) {
            return;
        }
        new MaterialDialog.Builder(mContext)
                .title(getStringRes(R.string.fault_discern_module_peripheral_type))
                .items(mPeripheralTypeArray)
                .itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> {
                    // Index 0 becomes type 1, so 0 remains free to mean "not chosen".
                    mSecurityParamPeripheralType = (byte) (which + 1);
                    mPeripheralType.setResult(mPeripheralTypeArray[which]);
                    return true;
                }).show();
    }

    @OnClick(R.id.giv_set_general_security_version_date)
    void inputSecurityConfigVersionDate() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_set_general_security_version_date)) {
            return;
        }
        // Today's date from TimeUtil is used both as the hint text and as the prefilled value.
        String defaultDate = TimeUtil.yearMonthDay();
        String inputFormat = String.format(
                getStringRes(R.string.input_date_size_6_s), defaultDate);
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(getStringRes(R.string.security_config_version_date))
                .input(inputFormat, defaultDate, false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(getStringRes(R.string.confirm))
                .onPositive((dialog1, which) -> {
                    EditText et = dialog1.getInputEditText();
                    if (et != null) {
                        String content = et.getText().toString().trim();
                        mSecurityConfigVersionDate.setResult(content);
                    }
                    dialog1.dismiss();
                })
                .negativeText(getStringRes(R.string.cancel))
                .build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    @OnClick(R.id.giv_set_general_security_version)
    void inputSecurityConfigVersion() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_set_general_security_version)) {
            return;
        }
        // The input callback and the positive handler both write the trimmed text, so either path
        // leaves the same value.
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(getStringRes(R.string.security_config_version))
                .input(getStringRes(R.string.input_numeric_size_2), "", false, (dialog1, input) -> {
                    String content = input.toString().trim();
                    mSecurityConfigVersion.setResult(content);
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(getStringRes(R.string.confirm))
                .onPositive((dialog1, which) -> {
                    EditText et = dialog1.getInputEditText();
                    if (et != null) {
                        String content = et.getText().toString().trim();
                        mSecurityConfigVersion.setResult(content);
                    }
                    dialog1.dismiss();
                })
                .negativeText(getStringRes(R.string.cancel))
                .build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    @OnClick(R.id.giv_set_general_security_level)
    void chooseSecurityLevel() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_set_general_security_level)) {
            return;
        }
        new MaterialDialog.Builder(mContext)
                .title(getStringRes(R.string.device_security_level))
                .items(mPeripheralSecurityLevelArray)
                .itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> {
                    // As with the device type, the level byte is index + 1, leaving 0 to mean "not
                    // chosen".
                    mSecurityParamSecurityLevel = (byte) (which + 1);
                    mSecurityConfigLevel.setResult(mPeripheralSecurityLevelArray[which]);
                    return true;
                }).show();
    }

    private void initView() {
        titleFragment(R.id.include_set_general_settings).setTitleText(R.string.sx_main_peripheral_param_set);
        // The fragments must be looked up before switchSetF1 below, which hides them in a
        // transaction.
        mHplcFrequencyFragment = (GeneralOnlyInputFragment)
                findFragmentById(R.id.fragment_set_general_hplc_frequency);
        mAttenuatorUsableFragment = (GeneralOnlyInputFragment)
                findFragmentById(R.id.fragment_set_general_attenuator_usable);
        // 默认设置主模块地址
        switchSetF1((byte) 0x01);
    }

    private void initData() {
        mSelectFunction1.setPrefix(getStringRes(R.string.function_code));
        // Labels the selector as the address function, to match the default code 1 chosen in
        // initView.
        mSelectFunction1.setResult(getStringRes(R.string.set_general_peripheral_address));
        mPeripheralAddress.setPrefix(getStringRes(R.string.set_general_peripheral_address));
        mPeripheralType.setPrefix(getStringRes(R.string.device_peripheral_type));
        mSecurityConfigVersionDate.setPrefix(getStringRes(R.string.security_config_version_date));
        mSecurityConfigVersion.setPrefix(getStringRes(R.string.security_config_version));
        mSecurityConfigLevel.setPrefix(getStringRes(R.string.device_security_level));
        mSetResult.setPrefix(getStringRes(R.string.result_set));
    }
}
