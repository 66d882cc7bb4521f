/*
 * Runs an HPLC protocol conformance detection on a peripheral. The user sets node addresses,
 * module category, module type, meter type, frequency and a dotted test case number; one tap packs
 * them into a GDWPeripheral frame and sends it with a timeout task. Replies arrive in
 * parsePeripheral, which checks the function bytes, cancels the pending timeout and writes
 * success, failure or progress reports into a scrolling status text that is also saved through
 * SplFileCache. isDetectionStart is the shared guard: while it is set, a new run is refused and
 * leaving the screen becomes an exit-task request whose normal reply finishes the activity. Only
 * the byte fields chosen in dialogs go into the frame, so each must stay in step with the text
 * shown in its row.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f032;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f032.F032RESULT;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.peripheral.function.Function32;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;
import com.cyreria.operation.ui.debug.utils.KeyboardUtils;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.SpanUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;

public class DetectionProtocolConformanceActivity extends BasicPeripheralActivity {

    private static final String TAG = "DetectionProtocol";

    @BindView(R.id.giv_detection_hplc_protocol_courts_id)
    GeneralItemView mMainNodeView;
    @BindView(R.id.giv_detection_hplc_protocol_subnode_id)
    GeneralItemView mSubNodeView;

    @BindView(R.id.tv_detection_hplc_protocol_status)
    TextView mDetectionStatus;

    @BindArray(R.array.protocol_hplc_category)
    String[] mProtocolCategoryArray;

    @BindArray(R.array.hplc_module_type)
    String[] mModuleTypeArray;

    @BindArray(R.array.meter_type)
    String[] mMeterTypeArray;

    @BindArray(R.array.hplc_frequency)
    String[] mHplcFrequencyArray;

    @BindView(R.id.ll_detection_hplc_protocol_date_layout)
    LinearLayout mDataLayout;
    @BindView(R.id.giv_detection_hplc_protocol_date)
    GeneralItemView mDateView;

    @BindView(R.id.giv_detection_hplc_protocol_module_category)
    GeneralItemView mModuleCategory;
    @BindView(R.id.giv_detection_hplc_protocol_module_type)
    GeneralItemView mModuleTypeView;
    @BindView(R.id.giv_detection_hplc_protocol_meter_type)
    GeneralItemView mModuleMeterTypeView;
    @BindView(R.id.giv_detection_hplc_protocol_frequency)
    GeneralItemView mModuleFrequency;

    /**
     * Set after a request is sent. Cleared by a failed, normal or error reply, or by a timeout.
     * Progress reports leave it set.
     */
    private boolean isDetectionStart;

    /**
     * Second function byte of the request. A category pick stores which + 1, so the first item
     * gives 1 and the second gives 2. The same byte names the timeout task and selects the CCO or
     * STA labels in replies.
     */
    private byte mDetectionF1;

    /**
     * Frame bytes chosen in dialogs. The module type is 1-based from its list; the meter type and
     * frequency are 0-based list indexes.
     */
    private byte mModuleType;
    private byte mMeterType;
    private byte mFrequency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hplc_protocol_conformance);

        // Binding must come before initView and initData, because both use the bound views and
        // arrays.
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @OnClick(R.id.tv_detection_hplc_protocol_detection)
    void collectData2Detection() {

        // Each button id has its own double-click filter, so a fast second tap on the same control
        // is ignored.
        if (ButtonUtils.isFastDoubleClick(R.id.tv_detection_hplc_protocol_detection)) {
            return;
        }

        // Only one detection may run at a time; a second start is refused with a hint.
        if (isDetectionStart) {
            showHintDialog(getStringRes(R.string.refuse_in_detection));
            return;
        }

        mDetectionStatus.setText("");

        String mainNode = mMainNodeView.getResultStr();
        String subNode = mSubNodeView.getResultStr();
        String testCaseNo = mDateView.getResultStr();
        // Both addresses and the test case number must be non-empty before anything is converted
        // or sent.
        if (TextUtils.isEmpty(mainNode) || TextUtils.isEmpty(subNode)) {
            ToastUtils.showShort(R.string.input_address);
            return;
        }

        if (TextUtils.isEmpty(testCaseNo)) {
            ToastUtils.showShort(R.string.input_test_case_no);
            return;
        }

        detection(mainNode, subNode, mModuleType, mMeterType, mFrequency, testCaseNo);
        if (isDetectionStart) {
            mDetectionStatus.setText(R.string.in_detection);
        }
    }

    private void detection(String mainNode, String subNode,
                           byte moduleType, byte meterType, byte frequency, String testCaseNo) {

        try {
            ControlFieldPeripheral controlField = new ControlFieldPeripheral();
            // The function is two bytes: the consistency-detection code, then the chosen category
            // byte.
            byte[] fn = new byte[]{Function0.DETECTION_CONSISTENCY.code(), mDetectionF1};

            byte[] mainNodeByte = ConvertUtil.hexString2BytesReverse(mainNode);
            byte[] subNodeByte = ConvertUtil.hexString2BytesReverse(subNode);
            // An address whose hex conversion yields no bytes, or not 6 bytes, is rejected with a
            // hint and nothing is sent.
            if (FrameUtil.isEmpty(mainNodeByte) || FrameUtil.isEmpty(subNodeByte)
                    || mainNodeByte.length != 6 || subNodeByte.length != 6) {
                showHintDialog(getStringRes(R.string.abnormal_address));
                return;
            }

            // The test case must contain at least one dot: "5" is rejected, while "2.1.1" is
            // accepted.
            if (!testCaseNo.contains(".")) {
                showHintDialog(getStringRes(R.string.unmatched_test_case_no));
                return;
            }

            // Each dot-separated part becomes one byte in order, so "2.1.1" yields three bytes.
            String[] splitArray = testCaseNo.split("\\.");
            byte[] testCaseNoByte = new byte[splitArray.length];
            for (int i = 0; i < testCaseNoByte.length; i++) {
                testCaseNoByte[i] = ConvertUtil.hexString2Byte1(splitArray[i]);
            }

            // Payload order is main address, sub address, module type, meter type, test case
            // bytes, frequency. For example, two 6-byte addresses plus a three-part case give
            // 6+6+1+1+3+1 = 18 bytes.
            ByteBuffer bb = ByteBufferUtil.getByteBuffer(
                    mainNodeByte.length + subNodeByte.length + testCaseNoByte.length + 3);
            bb.put(mainNodeByte);
            bb.put(subNodeByte);
            bb.put(moduleType);
            bb.put(meterType);
            bb.put(testCaseNoByte);
            bb.put(frequency);

            // One sequence number is shared by the frame, the timeout task and sendPeripheralMsg.
            byte seq = (byte) SEQPeripheral.seq();
            GDWPeripheral gdwPeripheral = new GDWPeripheral(
                    mDevice.functionConfig(), mDevice.idBytes(), controlField.field(), fn, bb.array(), seq);
            byte[] frameBytes = gdwPeripheral.toBytes();
            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(frameBytes));

            TimeoutTask timeoutTask = new TimeoutTask(mDetectionF1, seq);
            sendPeripheralMsg(seq, mDetectionF1, frameBytes, timeoutTask, 300000L);
            // The flag is set only if building and sending the frame threw nothing.
            isDetectionStart = true;
        } catch (Exception e) {
            mDetectionStatus.setText(R.string.abnormal_detection);
        }
    }

    @Override
    protected void parsePeripheral(byte[] msg) {

        GDWPeripheral gdwPeripheral = MessageParserPeripheral.parsePeripheral(msg);
        if (gdwPeripheral == null) {
            mDetectionStatus.setText(R.string.fail_detection);
            return;
        }

        // Replies are sorted by their first function byte. Only exit-task replies and detection
        // replies are handled; all others are ignored.
        byte func0 = gdwPeripheral.fn()[0];
        // 43: reply to the exit task request
        if (Function0.EXIT_TASK.code() == func0) {
            if (gdwPeripheral.isResponseNormal()) {
                finish();
            } else {
                showHintDialog(getStringRes(R.string.fail_exit_task));
            }
            return;
        }

        // 50: reply to the conformance detection request
        if (Function0.DETECTION_CONSISTENCY.code() != func0) {
            return;
        }

        byte func1 = gdwPeripheral.fn()[1];
        LogUtils.iTag(TAG, msg.length + " - " + func1);

        // The timeout task is cancelled and removed by the reply's second function byte as a
        // string, for example 1 becomes "1".
        String timeoutTaskKey = Byte.toString(func1);
        cancelTaskWithKeyThenRemove(timeoutTaskKey);

        // An abnormal response ends the run and shows the category failure prefix followed by the
        // device's error message.
        if (!gdwPeripheral.isResponseNormal()) {
            isDetectionStart = false;

            SpannableStringBuilder functionHint =
                    functionResultPrefix(func1, false, false);
            functionHint.append(": ").append(gdwPeripheral.errorMsg());
            mDetectionStatus.setText(functionHint);
            return;
        }

        // The reply data is either a final normal result, a final error result or an intermediate
        // report.
        F032RESULT f032Result = new F032RESULT(gdwPeripheral.data());
        if (f032Result.isNormalData()) {
            isDetectionStart = false;
            SpannableStringBuilder functionHint =
                    functionResultPrefix(func1, true, false);
            functionHint.append(f032Result.getNormalDataDate()).append("\n");
            // A normal result ends the run. The status shows the success prefix, the reported date
            // and the category's test case label, then the whole log is saved.
            String testCase = useTestCase(func1);
            functionHint.append(testCase);
            showDetectionResult(mDetectionStatus, functionHint);
            saveDetectionMsg(mDetectionStatus, func0, func1);
        } else if (f032Result.isErrorData()) {
            isDetectionStart = false;
            SpannableStringBuilder functionHint =
                    functionResultPrefix(func1, false, false);
            String errorDataErr = f032Result.getErrorDataErr(func1);
            functionHint.append(errorDataErr);
            showDetectionResult(mDetectionStatus, functionHint);
            saveDetectionMsg(mDetectionStatus, func0, func1);
        } else if (f032Result.isReportData()) {
            SpannableStringBuilder functionHint =
                    functionResultPrefix(func1, false, true);
            String reportData = f032Result.getReportData(func1);
            functionHint.append(reportData);
            appendRcvMsg(mDetectionStatus, func0, func1, functionHint);
        }
    }

    /**
     * Places the new result above a divider, with the earlier log text after it, so the latest
     * final result appears first.
     */
    private void showDetectionResult(TextView textView, SpannableStringBuilder ssb) {
        String rcvMsg = textView.getText().toString();
        String divider = getStringRes(R.string.divider_detection_whole);
        textView.setText(ssb.append(divider).append(rcvMsg));
    }

    private void appendRcvMsg(TextView textView, byte func0, byte func1, CharSequence msg) {
        String rcvMsg = textView.getText().toString();
        // When the log already holds more than 4096 characters, it is saved to the cache and
        // cleared before the new message is appended, which limits the text view's size.
        if (!TextUtils.isEmpty(rcvMsg) && rcvMsg.length() > 4096) {
            SplFileCache.savePeripheralDetectionMsg(mCcoId, func0, func1, rcvMsg);
            textView.setText("");
        }
        textView.append(msg);
    }

    /**
     * Saves the full current log text for this CCO, keyed by both function bytes.
     */
    private void saveDetectionMsg(TextView textView, byte func0, byte func1) {
        String rcvMsg = textView.getText().toString();
        SplFileCache.savePeripheralDetectionMsg(mCcoId, func0, func1, rcvMsg);
    }

    /**
     * Callers pass the reply's second function byte, not the current selection.
     */
    private SpannableStringBuilder functionResultPrefix(
            byte func1, boolean isSuccess, boolean isReport) {

        String protocolCategory = "";
        // Values other than 1 or 2 get no category line, so the prefix starts directly with the
        // status word.
        if (1 == func1) {
            protocolCategory = "\n" + getStringRes(R.string.protocol_category_cco);
        } else if (2 == func1) {
            protocolCategory = "\n" + getStringRes(R.string.protocol_category_sta);
        }

        SpanUtils spanUtils = new SpanUtils();
        // Success is bold green, a report is bold with no colour, and failure is bold red. Each
        // prefix ends with a newline.
        if (isSuccess) {
            spanUtils.append(protocolCategory).append(getStringRes(R.string.success)).setBold()
                    .setForegroundColor(Color.GREEN)
                    .append("\n");
            return spanUtils.create();
        }

        if (isReport) {
            spanUtils.append(protocolCategory).append(getStringRes(R.string.report_status)).setBold()
                    .append("\n");
            return spanUtils.create();
        }

        spanUtils.append(protocolCategory).append(getStringRes(R.string.fail)).setBold()
                .setForegroundColor(Color.RED)
                .append("\n");
        return spanUtils.create();
    }

    /**
     * Uses the same 1 = CCO, 2 = STA mapping as functionResultPrefix; any other value yields an
     * empty label.
     */
    private String useTestCase(byte func1) {
        String testCase = "";
        if (1 == func1) {
            testCase = getStringRes(R.string.test_case_conformance_cco);
        } else if (2 == func1) {
            testCase = getStringRes(R.string.test_case_conformance_sta);
        }
        return testCase;
    }

    @OnClick(R.id.giv_detection_hplc_protocol_courts_id)
    void inputMainNodeId() {

        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_protocol_courts_id)) {
            return;
        }

        String nodeId = mMainNodeView.getResultStr();
        // The dialog is prefilled with the current address and does not allow empty input. The
        // typed value is read, trimmed, only when confirm is pressed, so the input callback is
        // left empty.
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_main_node)
                .input("", nodeId, false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog12, which) -> {
                    EditText editText = dialog12.getInputEditText();
                    if (editText != null) {
                        String input = editText.getText().toString().trim();
                        mMainNodeView.setResult(input);
                    }
                    dialog12.dismiss();
                }).negativeText(R.string.cancel).build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    @OnClick(R.id.giv_detection_hplc_protocol_subnode_id)
    void inputSubNodeId() {

        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_protocol_subnode_id)) {
            return;
        }

        String nodeId = mSubNodeView.getResultStr();
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_sub_node)
                .input("", nodeId, false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog12, which) -> {
                    EditText editText = dialog12.getInputEditText();
                    if (editText != null) {
                        String input = editText.getText().toString().trim();
                        mSubNodeView.setResult(input);
                    }
                    dialog12.dismiss();
                }).negativeText(R.string.cancel).build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    @OnClick(R.id.giv_detection_hplc_protocol_module_category)
    void chooseDetectionF1() {

        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_protocol_module_category)) {
            return;
        }

        int selectedIndex = PeripheralUtil.indexOf(mProtocolCategoryArray, mModuleCategory.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.module_category)
                .items(mProtocolCategoryArray)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    // which + 1 keeps the category byte 1-based, matching the 1/2 checks in
                    // functionResultPrefix, useTestCase and inputDate.
                    mDetectionF1 = (byte) (which + 1);
                    mModuleCategory.setResult(mProtocolCategoryArray[which]);

                    // Changing the category resets the module type byte and its text to the
                    // default entry.
                    mModuleType = (byte) 1;
                    mModuleTypeView.setResult(getStringRes(R.string.module_type_13));
                    return true;
                }).show();
    }

    @OnClick(R.id.giv_detection_hplc_protocol_module_type)
    void chooseModuleType() {

        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_protocol_module_type)) {
            return;
        }

        int selectedIndex = PeripheralUtil.indexOf(mModuleTypeArray, mModuleTypeView.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.module_type)
                .items(mModuleTypeArray)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    // Module type bytes are 1-based: the first list item gives 1.
                    mModuleType = (byte) (which + 1);
                    mModuleTypeView.setResult(mModuleTypeArray[which]);
                    return true;
                }).show();
    }

    @OnClick(R.id.giv_detection_hplc_protocol_meter_type)
    void chooseMeterType() {

        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_protocol_meter_type)) {
            return;
        }

        int selectedIndex = PeripheralUtil.indexOf(mMeterTypeArray, mModuleMeterTypeView.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.meter_type)
                .items(mMeterTypeArray)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    // Meter type bytes are the raw 0-based list index.
                    mMeterType = (byte) which;
                    mModuleMeterTypeView.setResult(mMeterTypeArray[which]);
                    return true;
                }).show();
    }

    @OnClick(R.id.giv_detection_hplc_protocol_frequency)
    void chooseModuleFrequency() {

        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_protocol_frequency)) {
            return;
        }

        int selectedIndex = PeripheralUtil.indexOf(mHplcFrequencyArray, mModuleFrequency.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.frequency)
                .items(mHplcFrequencyArray)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    // Frequency bytes are the raw 0-based list index.
                    mFrequency = (byte) which;
                    mModuleFrequency.setResult(mHplcFrequencyArray[which]);
                    return true;
                }).show();
    }

    @OnClick(R.id.giv_detection_hplc_protocol_date)
    void inputDate() {

        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_protocol_date)) {
            return;
        }

        String hint;
        // The example test case depends on the category: "2.1.1" for category 1, otherwise
        // "1.1.1". It serves as both the hint and the prefilled value.
        if (mDetectionF1 == 1) {
            hint = "2.1.1";
        } else {
            hint = "1.1.1";
        }

        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.test_case_serial)
                .input(hint, hint, false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog12, which) -> {
                    EditText editText = dialog12.getInputEditText();
                    if (editText != null) {
                        String input = editText.getText().toString().trim();
                        mDateView.setResult(input);
                    }
                    dialog12.dismiss();
                }).negativeText(R.string.cancel).build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.include_detection_hplc_protocol);
        titleFragment.setTitleText(R.string.carrier_detection_hplc_protocol);
        // The title bar's back arrow follows the same rule as onBackPressed: during a run it asks
        // to send an exit task; otherwise it hides the keyboard and closes.
        titleFragment.setPreviousListener(v -> {
            if (isDetectionStart) {
                DialogUtil.showActionDialog(
                        mContext, getStringRes(R.string.carrier_detection_hplc_protocol),
                        getStringRes(R.string.ask_exit_detection),
                        getStringRes(R.string.confirm),
                        (dialog, which) -> {
                            // The exit request uses its own sequence number and a timeout task
                            // with function 1. The 43 reply in parsePeripheral finishes the
                            // activity when the response is normal.
                            byte seq = (byte) SEQPeripheral.seq();
                            TimeoutTask timeoutTask = new TimeoutTask((byte) 1, seq);
                            sendExitTaskMsg(seq, timeoutTask);
                        },
                        getStringRes(R.string.cancel),
                        (dialog, which) -> dialog.dismiss());
            } else {
                KeyboardUtils.hideSoftInput(this);
                finish();
            }
        });
    }

    private void initData() {
        isDetectionStart = false;

        mMainNodeView.setPrefix(getStringRes(R.string.address_main_node));
        // Both address rows start filled, so a detection can be sent without typing an address.
        mMainNodeView.setResult("123456789012");
        mSubNodeView.setPrefix(getStringRes(R.string.address_sub_node));
        mSubNodeView.setResult("666666666666");
        // Scrolling lets the status text show logs longer than its height, up to the
        // 4096-character flush in appendRcvMsg.
        mDetectionStatus.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The default category byte and the CCO label are set together, so the frame matches what
        // the row shows.
        mDetectionF1 = Function32.DETECTION_CCO.code();
        mModuleCategory.setPrefix(getStringRes(R.string.module_category));
        mModuleCategory.setResult(getStringRes(R.string.protocol_category_cco));

        // Each default byte is paired with its default row text; a later dialog pick replaces
        // both.
        mModuleType = (byte) 1;
        mModuleTypeView.setPrefix(getStringRes(R.string.module_type));
        mModuleTypeView.setResult(getStringRes(R.string.module_type_13));

        mMeterType = (byte) 2;
        mModuleMeterTypeView.setPrefix(getStringRes(R.string.meter_type));
        mModuleMeterTypeView.setResult(getStringRes(R.string.meter_type_13));

        mFrequency = (byte) 4;
        mModuleFrequency.setPrefix(getStringRes(R.string.frequency));
        mModuleFrequency.setResult(getString(R.string.tv_hplc_frequency_default));

        mDateView.setPrefix(getStringRes(R.string.test_case_serial));
        // The test case row is made visible here, so the test case number can be entered.
        visibleView(mDataLayout);
    }

    @Override
    public void onBackPressed() {
        // During a run, back does not close the screen; only a normal exit-task reply finishes it.
        if (isDetectionStart) {
            DialogUtil.showActionDialog(
                    mContext, getStringRes(R.string.carrier_detection_hplc_protocol),
                    getStringRes(R.string.ask_exit_detection),
                    getStringRes(R.string.confirm),
                    (dialog, which) -> {
                        byte seq = (byte) SEQPeripheral.seq();
                        TimeoutTask timeoutTask = new TimeoutTask((byte) 1, seq);
                        sendExitTaskMsg(seq, timeoutTask);
                    },
                    getStringRes(R.string.cancel),
                    (dialog, which) -> dialog.dismiss());
        } else {
            KeyboardUtils.hideSoftInput(this);
            super.onBackPressed();
        }
    }

    /**
     * Timeout task created for each request, carrying the function byte and sequence number it was
     * created with.
     */
    private class TimeoutTask extends PeripheralTimeoutTask {

        TimeoutTask(byte function, byte seq) {
            super(function, seq);
        }

        @Override
        public void onTimeout() {
            // A timeout shows a toast and clears isDetectionStart; the status text is left
            // unchanged.
            isDetectionStart = false;
            ToastUtils.showLong(R.string.timeout_detection);
        }
    }
}
