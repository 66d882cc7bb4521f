/*
 * Builds a micropower wireless detection frame, sends it to the connected peripheral, and shows
 * the parsed reply. The user picks a function code, module type and meter type from list dialogs,
 * and types the two addresses and a date into input dialogs. Each handler stores its choice either
 * in a view's result text or in a byte field. When detection is tapped, those values are packed
 * into a data buffer and wrapped in a GDWPeripheral frame with a fresh sequence number, then sent
 * along with a timeout task. parsePeripheral later cancels that task by function code and writes
 * the formatted response into mResultView.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f024;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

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
import com.cyreria.operation.protocol.peripheral.f021.F021F101;
import com.cyreria.operation.protocol.peripheral.f021.F021F104;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.peripheral.function.Function24;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.DetectionTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;

public class MicropowerWirelessActivity extends BasicPeripheralActivity {
    private static final String TAG = "MicropowerWireless";
    @BindView(R.id.giv_micropower_function_code)
    GeneralItemView mFunctionView;
    @BindView(R.id.giv_micropower_courts_id)
    GeneralItemView mCourtsAddressView;
    @BindView(R.id.giv_micropower_meter_id)
    GeneralItemView mMeterAddressView;
    @BindView(R.id.giv_micropower_module_type)
    GeneralItemView mModuleTypeView;
    @BindView(R.id.giv_micropower_meter_type)
    GeneralItemView mMeterTypeView;
    @BindView(R.id.giv_micropower_date)
    GeneralItemView mDateView;
    @BindView(R.id.giv_micropower_result)
    GeneralItemView mResultView;

    @BindArray(R.array.micropower_detection_func)
    String[] mMicropowerFunctionArray;
    @BindArray(R.array.meter_type)
    String[] mMeterTypeArray;

    /**
     * Reloaded each time the module-type dialog opens, so it always matches the list that dialog
     * showed, which the index lookup there depends on.
     */
    private String[] mModuleTypeArray;

    /**
     * Second function byte, sent after the Function0 code. It is 1-based, set as the list position
     * plus one in chooseMicropowerFunction, and compared with Function24 codes elsewhere.
     */
    private byte mFunction24;
    /**
     * Zero-based positions from their dialogs, each sent as a single data byte. initData seeds
     * them without opening a dialog.
     */
    private byte mModuleType;
    private byte mMeterType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micropower_wireless);

        // Binding must follow setContentView, because the generated binding finds every view by id
        // in the window's decor view.
        ButterKnife.bind(this);

        // initData writes into the bound views, so it also needs binding to have run first.
        initView();
        initData();
    }

    @OnClick(R.id.tv_micropower_detection)
    void collectData2DetectionWireless() {
        // Each handler guards with its own view id, so a quick second tap on the same control is
        // dropped.
        if (ButtonUtils.isFastDoubleClick(R.id.tv_micropower_detection)) {
            return;
        }

        // Addresses and date are read from the text the views display, not from fields, so
        // whatever the input dialogs last stored is what gets sent.
        String courtsAddress = mCourtsAddressView.getResultStr();
        String meterAddress = mMeterAddressView.getResultStr();

        String date = mDateView.getResultStr();
        // An empty address stops here before the date is checked, so at most one toast shows per
        // tap, and detection is not called.
        if (TextUtils.isEmpty(courtsAddress) || TextUtils.isEmpty(meterAddress)) {
            ToastUtils.showShort(R.string.input_address);
            return;
        } else if (mFunction24 > 1 && TextUtils.isEmpty(date)) {
            ToastUtils.showShort(R.string.input_date);
            return;
        }

        detection(courtsAddress, meterAddress, mModuleType, mMeterType, date);
    }

    private void detection(String courtsAddress, String meterAddress, byte moduleType, byte meterType, String date) {
        ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        // Two-byte function field: the Function0 group code followed by the chosen function.
        // parsePeripheral reads the second byte back from the reply.
        byte[] function = new byte[]{Function0.MICROPOWER_WIRELESS.code(), mFunction24};
        byte[] courtsAddressBytes = ConvertUtil.hexString2BytesReverse(courtsAddress);
        byte[] meterAddressBytes = ConvertUtil.hexString2BytesReverse(meterAddress);
        // If either conversion yields an empty array, or either is not 6 bytes, a dialog is shown
        // and the method returns before anything is built or sent.
        if (FrameUtil.isEmpty(courtsAddressBytes) || FrameUtil.isEmpty(meterAddressBytes)
                || courtsAddressBytes.length != 6 || meterAddressBytes.length != 6) {
            showHintDialog(getStringRes(R.string.abnormal_address));
            return;
        }

        // functions after the first one also carry the date
        int dataLen;
        // 14 bytes is the two address arrays plus one module-type byte and one meter-type byte, so
        // the addresses are expected to total 12 bytes, for example 6 each. The 18-byte case
        // leaves 4 more bytes for the converted date.
        if (mFunction24 > 1) {
            dataLen = 18;
        } else {
            dataLen = 14;
        }
        ByteBuffer dataBuffer = ByteBufferUtil.getByteBuffer(dataLen);
        dataBuffer.put(courtsAddressBytes);
        dataBuffer.put(meterAddressBytes);
        dataBuffer.put(moduleType);
        dataBuffer.put(meterType);
        if (mFunction24 > 1) {
            dataBuffer.put(PeripheralUtil.todayWithWeek(date));
        }

        // The same seq goes into the frame, the timeout task and sendPeripheralMsg, which ties the
        // pending request to its reply.
        byte seq = (byte) SEQPeripheral.seq();
        byte[] bytes = new GDWPeripheral(mDevice.functionConfig(),
                mDevice.idBytes(),
                controlField.field(),
                function,
                dataBuffer.array(),
                seq)
                .toBytes();
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(bytes));

        // The task holds the function code, the sequence and the result view. parsePeripheral
        // cancels it by function code when a reply arrives.
        DetectionTimeoutTask timeoutTask = new DetectionTimeoutTask(mFunction24, seq, mResultView);
        sendPeripheralMsg(seq, mFunction24, bytes, timeoutTask, 300000L);
    }

    @Override
    protected void parsePeripheral(byte[] data) {
        // Bytes that cannot be parsed give null, which shows a generic failure and returns.
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(data);
        if (null == peripheral) {
            mResultView.setResult(getStringRes(R.string.fail_detection));
            return;
        }

        // fn()[1] is the function byte, matching the second element of the function array built in
        // detection.
        byte function24 = peripheral.fn()[1];
        LogUtils.iTag(TAG, data.length + " - " + function24);
        // remove task
        cancelTaskWithKeyThenRemove(Byte.toString(function24));

        // Cancelling happens before this check, so an error reply also stops the pending timeout.
        // Abnormal responses show the peripheral's error message after a failure prefix and skip
        // data parsing.
        if (!peripheral.isResponseNormal()) {
            String prefix = functionResultPrefix(function24, false);
            mResultView.setResult(prefix + "：" + peripheral.errorMsg());
            return;
        }

        // The two module-level functions carry an F021F104 payload and the other four codes carry
        // F021F101. A code in neither group leaves the result view unchanged.
        if (Function24.DETECTION_MODULE_METER.code() == function24
                || Function24.DETECTION_MODULE_COURTS.code() == function24) {
            F021F104 data104 = new F021F104(peripheral.data());
            if (data104.isNormalData()) {
                String prefix = functionResultPrefix(function24, true);
                mResultView.setResult(prefix + "：\n" + data104.data2ShowString());
            } else {
                String prefix = functionResultPrefix(function24, false);
                mResultView.setResult(prefix + "：\n" + data104.data2ErrString());
            }
        } else if (Function24.DETECTION_METER.code() == function24
                || Function24.DETECTION_COLLECTOR.code() == function24
                || Function24.DETECTION_COURTS.code() == function24
                || Function24.DETECTION_MODULE_COLLECTOR.code() == function24) {
            F021F101 data101 = new F021F101(peripheral.data());
            if (data101.isNormalData()) {
                String prefix = functionResultPrefix(function24, true);
                mResultView.setResult(prefix + "：\n" + data101.data2DateStr());
            } else {
                String prefix = functionResultPrefix(function24, false);
                mResultView.setResult(prefix + "：\n" + data101.data2ErrString());
            }
        }
    }

    /**
     * Codes 4, 5 and 6 get their function name; any other code gets only the success or fail text.
     * For example, function 5 with isOK false yields the module-collector name followed by the
     * fail string.
     */
    private String functionResultPrefix(byte function24, boolean isOK) {
        String prefix = "";
        if (Function24.DETECTION_MODULE_METER.code() == function24) {
            prefix = getStringRes(R.string.micropower_detection_module_meter);
        } else if (Function24.DETECTION_MODULE_COLLECTOR.code() == function24) {
            prefix = getStringRes(R.string.micropower_detection_module_collector);
        } else if (Function24.DETECTION_MODULE_COURTS.code() == function24) {
            prefix = getStringRes(R.string.micropower_detection_module_courts);
        }

        if (isOK) {
            prefix += getStringRes(R.string.success);
        } else {
            prefix += getStringRes(R.string.fail);
        }

        return prefix;
    }

    @OnClick(R.id.giv_micropower_function_code)
    void chooseMicropowerFunction() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_micropower_function_code)) {
            return;
        }

        String functionStr = mFunctionView.getResultStr();
        // indexOf locates the current selection so the dialog opens with that item checked.
        int index = PeripheralUtil.indexOf(mMicropowerFunctionArray, functionStr);
        new MaterialDialog.Builder(mContext)
                .title(R.string.select_function_code)
                .items(mMicropowerFunctionArray)
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> {
                    // List position 0 becomes function code 1, and so on. The date row is hidden
                    // only for DETECTION_METER; returning true accepts the choice.
                    mFunction24 = (byte) (which + 1);
                    mFunctionView.setResult(mMicropowerFunctionArray[which]);
                    if (Function24.DETECTION_METER.code() == mFunction24) {
                        goneView(mDateView);
                    } else {
                        visibleView(mDateView);
                    }
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_micropower_courts_id)
    void inputCourtsAddress() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_micropower_courts_id)) {
            return;
        }

        String preInpuText = mCourtsAddressView.getResultStr();
        // The input callback is empty. The text is read in onPositive instead, trimmed, and
        // written into the address view, which is what collectData2DetectionWireless later reads.
        MaterialDialog inputDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_courts)
                .input("", preInpuText, false, (dialog, input) -> {
                }).inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {
                    EditText editText = dialog.getInputEditText();
                    // If getInputEditText returns null, the view keeps its old text and the dialog
                    // still closes.
                    if (null != editText) {
                        String inputStr = editText.getText().toString().trim();
                        mCourtsAddressView.setResult(inputStr);
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        // listenInputDialogShow is attached before show() so it is in place when the dialog
        // appears.
        listenInputDialogShow(inputDialog);
        inputDialog.show();
    }

    @OnClick(R.id.giv_micropower_meter_id)
    void inputMeterAddress() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_micropower_meter_id)) {
            return;
        }

        String preInpuText = mMeterAddressView.getResultStr();
        // Same flow as the courts dialog, but the trimmed text goes into the meter address view.
        MaterialDialog inputDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_meter)
                .input("", preInpuText, false, (dialog, input) -> {
                }).inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {
                    EditText editText = dialog.getInputEditText();
                    if (null != editText) {
                        String inputStr = editText.getText().toString().trim();
                        mMeterAddressView.setResult(inputStr);
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(inputDialog);
        inputDialog.show();
    }

    @OnClick(R.id.giv_micropower_module_type)
    void chooseModuleType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_micropower_module_type)) {
            return;
        }

        // The list depends on the current function: DETECTION_MODULE_METER shows module_type_phase
        // and every other code shows module_type. mModuleType changes only when an item is picked
        // here.
        if (Function24.DETECTION_MODULE_METER.code() == mFunction24) {
            mModuleTypeArray = getStringArrayRes(R.array.module_type_phase);
        } else {
            mModuleTypeArray = getStringArrayRes(R.array.module_type);
        }
        String moduleTypeStr = mModuleTypeView.getResultStr();
        int index = PeripheralUtil.indexOf(mModuleTypeArray, moduleTypeStr);
        new MaterialDialog.Builder(mContext)
                .title(R.string.module_type)
                .items(mModuleTypeArray)
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> {
                    // Unlike the function code, the module type is sent as the raw 0-based
                    // position.
                    mModuleType = (byte) which;
                    mModuleTypeView.setResult(mModuleTypeArray[which]);
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_micropower_meter_type)
    void chooseMeterType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_micropower_meter_type)) {
            return;
        }

        String meterTypeStr = mMeterTypeView.getResultStr();
        int index = PeripheralUtil.indexOf(mMeterTypeArray, meterTypeStr);
        new MaterialDialog.Builder(mContext)
                .title(R.string.meter_type)
                .items(mMeterTypeArray)
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> {
                    // The meter type is likewise sent as its 0-based list position.
                    mMeterType = (byte) which;
                    mMeterTypeView.setResult(mMeterTypeArray[which]);
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_micropower_date)
    void inputDate() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_micropower_date)) {
            return;
        }

        String preInpuText = mDateView.getResultStr();
        // The date is stored as typed, trimmed. PeripheralUtil.todayWithWeek converts it only when
        // detection builds the 18-byte buffer.
        MaterialDialog inputDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.date)
                .input("", preInpuText, false, (dialog, input) -> {
                }).inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {
                    EditText editText = dialog.getInputEditText();
                    if (null != editText) {
                        String inputStr = editText.getText().toString().trim();
                        mDateView.setResult(inputStr);
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(inputDialog);
        inputDialog.show();
    }

    private void initView() {
        titleFragment(R.id.include_micropower).setTitleText(R.string.peripheral_type_micro_power_wireless);
    }

    private void initData() {
        // The default function code and its label are set together, to the module-meter function.
        mFunction24 = Function24.DETECTION_MODULE_METER.code();
        mFunctionView.setPrefix(getStringRes(R.string.select_function_code));
        mFunctionView.setResult(getStringRes(R.string.micropower_detection_module_meter));

        mCourtsAddressView.setPrefix(getStringRes(R.string.address_courts));
        // Prefilled addresses let a detection run without typing anything.
        mCourtsAddressView.setResult("123456789012");

        mMeterAddressView.setPrefix(getStringRes(R.string.address_meter));
        mMeterAddressView.setResult("666666666666");

        // The module-type and meter-type bytes are set alongside their labels and must stay
        // paired, since the dialogs otherwise derive each byte from the label's position.
        mModuleType = (byte) 4;
        mModuleTypeView.setPrefix(getStringRes(R.string.module_type));
        mModuleTypeView.setResult(getStringRes(R.string.module_type_phase_single_13));

        mMeterType = (byte) 1;
        mMeterTypeView.setPrefix(getStringRes(R.string.meter_type));
        mMeterTypeView.setResult(getStringRes(R.string.meter_type_07));

        mDateView.setPrefix(getStringRes(R.string.date));

        mResultView.setPrefix(getStringRes(R.string.only_result));

        // The date row starts visible because the default function is not DETECTION_METER.
        visibleView(mDateView);
    }
}
