/*
 * Sends one Bluetooth detection request for a routing transmission module and shows the outcome.
 * The user fills in main and sub node addresses, a module category, a module type, a meter type
 * and, for categories above 1, a date through dialogs. The category choice sets mFunctionF1 and
 * shows or hides the date row. Pressing detect checks these inputs, packs them into a
 * GDWPeripheral frame with a fresh sequence number and hands it to the base class with a
 * DetectionTimeoutTask. The reply arrives in parsePeripheral, which cancels that pending task and
 * writes a success or failure line into the result view.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f021;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
import com.cyreria.operation.protocol.peripheral.f021.F021F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.peripheral.function.Function21;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.DetectionTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;

/**
 * 路由传输模块探测
 */
public class DetectionWholeActivity extends BasicPeripheralActivity {
    private static final String TAG = "DetectionWholeActivity";

    /*主结点地址*/
    @BindView(R.id.giv_detection_module_courts_id)
    GeneralItemView mMainNodeView;
    /*从结点地址*/
    @BindView(R.id.giv_detection_module_subnode_id)
    GeneralItemView mSubNodeView;
    /*探测模块大类*/
    @BindView(R.id.giv_detection_module_module_category)
    GeneralItemView mModuleCategory;
    /*模块类型*/
    @BindView(R.id.giv_detection_module_module_type)
    GeneralItemView mModuleTypeView;
    /*电表表型*/
    @BindView(R.id.giv_detection_module_meter_type)
    GeneralItemView mModuleMeterTypeView;
    /*日期布局*/
    @BindView(R.id.ll_detection_module_date_layout)
    LinearLayout mDataLayout;
    /*日期*/
    @BindView(R.id.giv_detection_module_date)
    GeneralItemView mDateView;
    /*探测结果*/
    @BindView(R.id.giv_detection_module_result)
    GeneralItemView mDetectionResult;
    /*模块种类*/
    @BindArray(R.array.whole_module_category)
    String[] mWholeModuleArray;
    /*模块表型*/
    @BindArray(R.array.meter_type)
    String[] mMeterTypeArray;
    /*模块类型*/
    @BindArray(R.array.module_type)
    String[] mModuleTypeArray;
    /**
     * Second byte of the function code sent with every request. It becomes 1, 2 or 3 once a
     * category is picked (list index plus one), and any value above 1 adds a date to the payload.
     */
    private byte mFunctionF1;
    /**
     * Zero-based index in the module type list, sent as one payload byte; initData starts it at
     * 0x01.
     */
    private byte mModuleType;
    /**
     * Zero-based index in the meter type list, sent as the payload byte after the module type;
     * initData starts it at 0x01, the index of the meter_type_07 label it shows.
     */
    private byte mMeterType;

    /**
     * Views must be bound before initView and initData run, because both write to the bound
     * fields.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_module);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    /**
     * 探测数据
     */
    @OnClick(R.id.tv_detection_module_detection)
    void collectData2Detection() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_detection_module_detection)) return;
        // The old result is cleared first, so a rejected input leaves the field empty instead of
        // showing a stale outcome.
        mDetectionResult.setResult("");
        String coursId = mMainNodeView.getResultStr();
        String subId = mSubNodeView.getResultStr();
        if (TextUtils.isEmpty(coursId) || TextUtils.isEmpty(subId)) {
            ToastUtils.showShort(R.string.input_address);
            return;
        }
        String dateStr = mDateView.getResultStr();
        // The date is required only when the category is above 1, which matches the four date
        // bytes that detection adds for those categories. Category 1 may run with the date row
        // hidden and empty.
        if (mFunctionF1 > 0x01 && TextUtils.isEmpty(dateStr)) {
            ToastUtils.showShort(R.string.input_date);
            return;
        }
        // Shown before sending; the reply handler or the timeout task replaces it later.
        mDetectionResult.setResult(getStringRes(R.string.in_detection));
        detection(coursId, subId, mModuleType, mMeterType, dateStr);
    }

    /**
     * 路由传输模块探测
     */
    private void detection(String coursId, String subId, byte moduleType, byte meterType, String moduleDate) {
        try {
            ControlFieldPeripheral field = new ControlFieldPeripheral();
            // Two-byte function code: the fixed carrier-detection code, then the category byte,
            // which the reply echoes back in fn()[1].
            byte[] f0 = new byte[]{Function0.DETECTION_CARRIER.code(), mFunctionF1};
            // Hex address text becomes bytes in reversed order. If either address yields fewer
            // than six bytes, the request stops with a hint dialog and the in-detection text stays
            // in place.
            byte[] coursIds = ConvertUtil.hexString2BytesReverse(coursId);
            byte[] subIds = ConvertUtil.hexString2BytesReverse(subId);
            if (FrameUtil.isEmpty(coursIds) || FrameUtil.isEmpty(subIds)
                    || coursIds.length < 6 || subIds.length < 6) {
                showHintDialog(getStringRes(R.string.abnormal_address));
                return;
            }
            // The payload holds 12 address bytes plus module type and meter type, so 14 bytes, or
            // 18 when the category is above 1 and a 4-byte date follows. A 12-digit hex address
            // such as 123456789012 gives 6 bytes, so two addresses fill the 12. A longer address
            // makes put exceed the java.nio buffer's capacity, which throws into the catch block.
            int len = 12 + 1 + 1;
            if (mFunctionF1 > 0x01) len += 4;
            ByteBuffer buffer = ByteBufferUtil.getByteBuffer(len);
            buffer.put(coursIds);
            buffer.put(subIds);
            buffer.put(moduleType);
            buffer.put(meterType);
            // Appended last, after the two type bytes and only for categories above 1; this must
            // match the extra 4 counted in len.
            if (mFunctionF1 > 0x01) {
                buffer.put(PeripheralUtil.todayWithWeek(moduleDate));
            }
            // The same sequence number goes into the frame, the timeout task and
            // sendPeripheralMsg, which ties this request to its wait.
            byte seq = (byte) SEQPeripheral.seq();
            byte[] content = new GDWPeripheral(mDevice.functionConfig(), mDevice.idBytes(),
                    field.field(), f0, buffer.array(), seq).toBytes();
            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(content));
            DetectionTimeoutTask task = new DetectionTimeoutTask(mFunctionF1, seq, mDetectionResult);
            // The frame, its sequence number, the category byte, the timeout task and a 300000L
            // limit are all passed to the base class for sending.
            sendPeripheralMsg(seq, mFunctionF1, content, task, 300000L);
        } catch (Exception e) {
            LogUtils.wTag(TAG, e.getMessage());
            mDetectionResult.setResult(getStringRes(R.string.abnormal_detection));
        }
    }

    /**
     * Handles a reply frame delivered by the base class; a frame that cannot be parsed becomes a
     * failure result.
     */
    @Override protected void parsePeripheral(byte[] frameData) {
        GDWPeripheral parsePeripheral = MessageParserPeripheral.parsePeripheral(frameData);
        //数据异常
        if (null == parsePeripheral) {
            mDetectionResult.setResult(getStringRes(R.string.fail_detection));
            return;
        }
        // The second function byte is the category echoed from the request, e.g. 2 for collector
        // detection.
        byte function = parsePeripheral.fn()[1];
        LogUtils.iTag(TAG, frameData.length + " - " + function);
        // The pending timeout task is removed by the category byte's decimal string, e.g. "2".
        // This happens before the result is checked, so success and error replies both end the
        // wait.
        cancelTaskWithKeyThenRemove(Byte.toString(function));
        // An abnormal response shows the frame's own error message after a failure prefix and
        // skips data parsing.
        if (!parsePeripheral.isResponseNormal()) {
            String funResult = functionResultPrefix(function, false);
            mDetectionResult.setResult(funResult + "：" + parsePeripheral.errorMsg());
            return;
        }
        // A normal frame's data is read as F021F101. Normal data is shown as a date string;
        // otherwise its error text is shown after a failure prefix.
        F021F101 F021F1 = new F021F101(parsePeripheral.data());
        if (F021F1.isNormalData()) {
            String funResult = functionResultPrefix(function, true);
            mDetectionResult.setResult(funResult + "：" + F021F1.data2DateStr());
        } else {
            String errMsg = F021F1.data2ErrString();
            String funResult = functionResultPrefix(function, false);
            mDetectionResult.setResult(funResult + "：" + errMsg);
        }
    }

    /*探测功能数据前缀*/
    private String functionResultPrefix(byte function, boolean normal) {
        // Starts empty, so a function byte other than 1, 2 or 3 yields only the success or fail
        // word. Example: function 0x03 with normal false gives the courts-whole label followed by
        // the fail string.
        String prefix = "";
        if (0x01 == function) {
            prefix = getStringRes(R.string.carrier_detection_meter_whole);
        } else if (0x02 == function) {
            prefix = getStringRes(R.string.carrier_detection_collector_whole);
        } else if (0x03 == function) {
            prefix = getStringRes(R.string.carrier_detection_courts_whole);
        }
        if (normal) {
            prefix += getStringRes(R.string.success);
        } else {
            prefix += getStringRes(R.string.fail);
        }
        return prefix;
    }

    /**
     * 输入结点地址
     */
    @OnClick(R.id.giv_detection_module_courts_id)
    void inputMainNodeId() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_courts_id)) return;
        // The dialog is prefilled with the current address, so confirming without edits keeps it.
        String mainAdd = mMainNodeView.getResultStr();
        // Passing false for allowEmptyInput keeps confirm disabled while the field is empty. The
        // input callback does nothing; the value is read from the EditText only on confirm,
        // trimmed, then written to the view.
        MaterialDialog dialog = new MaterialDialog.Builder(mContext).title(R.string.address_main_node)
                .input("", mainAdd, false, (dialog1, input) -> {
                }).inputType(InputType.TYPE_CLASS_TEXT).positiveText(R.string.confirm)
                .onPositive((dialog12, which) -> {
                    EditText editText = dialog12.getInputEditText();
                    if (editText != null) {
                        String s = editText.getText().toString().trim();
                        mMainNodeView.setResult(s);
                    }
                    dialog12.dismiss();
                })
                .negativeText(R.string.cancel).build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    /**
     * 输入结点地址
     */
    @OnClick(R.id.giv_detection_module_subnode_id)
    void inputSubNodeId() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_subnode_id)) return;
        // Same flow as the main node dialog, but it writes into the sub node view; a fixed address
        // set by a category choice appears here as the prefill.
        String subNode = mSubNodeView.getResultStr();
        MaterialDialog dialog = new MaterialDialog.Builder(mContext).title(R.string.address_sub_node)
                .input("", subNode, false, (dialog1, input) -> {
                }).inputType(InputType.TYPE_CLASS_TEXT).positiveText(R.string.confirm)
                .onPositive((dialog12, which) -> {
                    EditText editText = dialog12.getInputEditText();
                    if (editText != null) {
                        String s = editText.getText().toString().trim();
                        mSubNodeView.setResult(s);
                    }
                    dialog12.dismiss();
                })
                .negativeText(R.string.cancel).build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    /**
     * 选择模块种类
     */
    @OnClick(R.id.giv_detection_module_module_category)
    void chooseDetectionF1() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_module_category)) return;
        String result = mModuleCategory.getResultStr();
        // The position of the current label preselects the matching list entry.
        int index = PeripheralUtil.indexOf(mWholeModuleArray, result);
        new MaterialDialog.Builder(mContext).title(R.string.module_category)
                .items(mWholeModuleArray)
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> {
                    // List index 0, 1 or 2 becomes function byte 1, 2 or 3, so only the first
                    // entry hides the date row.
                    mFunctionF1 = (byte) (which + 1);
                    mModuleCategory.setResult(mWholeModuleArray[which]);
                    switchViewVisibility(mFunctionF1);
                    return true;
                }).show();
    }

    /*切换界面子控件可见性*/
    private void switchViewVisibility(byte function) {
        // Category 1 hides the date row; any other value shows it.
        if (function == 0x01)
            goneView(mDataLayout);
        else
            visibleView(mDataLayout);
        //采集器和集中器无需输入从点地址
        if (function == 0x02 || function == 0x03) {
            // Switching back to category 1 does not clear this value, so the sub node address
            // keeps it until edited.
            mSubNodeView.setResult("666666666666");
        }
    }

    /**
     * 模块类型
     */
    @OnClick(R.id.giv_detection_module_module_type)
    void chooseModuleType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_module_type)) return;
        String result = mModuleTypeView.getResultStr();
        int index = PeripheralUtil.indexOf(mModuleTypeArray, result);
        new MaterialDialog.Builder(mContext).title(R.string.module_type)
                .items(mModuleTypeArray)
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> {
                    // Unlike the category, the module type byte is the raw list index with no
                    // offset, e.g. the third entry sends 2.
                    mModuleType = (byte) which;
                    mModuleTypeView.setResult(mModuleTypeArray[which]);
                    return true;
                }).show();
    }

    /**
     * 电表表型
     */
    @OnClick(R.id.giv_detection_module_meter_type)
    void chooseMeterType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_meter_type)) return;
        String result = mModuleMeterTypeView.getResultStr();
        int index = PeripheralUtil.indexOf(mMeterTypeArray, result);
        new MaterialDialog.Builder(mContext).title(R.string.meter_type)
                .items(mMeterTypeArray)
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> {
                    // Also the raw zero-based index, e.g. the first entry sends 0.
                    mMeterType = (byte) which;
                    mModuleMeterTypeView.setResult(mMeterTypeArray[which]);
                    return true;
                }).show();
    }

    /**
     * 输入日期
     */
    @OnClick(R.id.giv_detection_module_date)
    void inputDate() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_date)) return;
        // Today's date from TimeUtil serves as both hint and prefill, whatever date was entered
        // earlier, and a number keyboard is requested.
        String nowDate = TimeUtil.yearMonthDay();
        MaterialDialog dialog = new MaterialDialog.Builder(mContext).title(R.string.date)
                .input(nowDate, nowDate, false, (dialog1, input) -> {
                }).inputType(InputType.TYPE_CLASS_NUMBER).positiveText(R.string.confirm)
                .onPositive((dialog12, which) -> {
                    EditText editText = dialog12.getInputEditText();
                    if (editText != null) {
                        String s = editText.getText().toString().trim();
                        mDateView.setResult(s);
                    }
                    dialog12.dismiss();
                })
                .negativeText(R.string.cancel).build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    /*初始化界面*/
    private void initView() {
        titleFragment(R.id.include_detection_module).setTitleText(R.string.carrier_detection_whole);
    }

    private void initData() {
        // Starts on the meter category code from Function21, which matches the meter label set
        // below.
        mFunctionF1 = Function21.DETECTION_METER.code();
        mMainNodeView.setPrefix(getStringRes(R.string.address_main_node));
        // The main node starts with a sample 12-digit address and the sub node starts empty.
        // Detect therefore refuses to send until a sub address is typed or a category choice fills
        // it.
        mMainNodeView.setResult("123456789012");
        mSubNodeView.setPrefix(getStringRes(R.string.address_sub_node));
        mSubNodeView.setResult("");
        mModuleCategory.setPrefix(getStringRes(R.string.module_category));
        mModuleCategory.setResult(getStringRes(R.string.module_category_meter));
        mModuleType = 0x01;
        mModuleTypeView.setPrefix(getStringRes(R.string.module_type));
        mModuleTypeView.setResult(getStringRes(R.string.module_type_13));
        mModuleMeterTypeView.setPrefix(getStringRes(R.string.meter_type));
        mMeterType = 0x01;
        mModuleMeterTypeView.setResult(getStringRes(R.string.meter_type_07));
        mDateView.setPrefix(getStringRes(R.string.date));
        mDetectionResult.setPrefix(getStringRes(R.string.only_result));
    }
}
