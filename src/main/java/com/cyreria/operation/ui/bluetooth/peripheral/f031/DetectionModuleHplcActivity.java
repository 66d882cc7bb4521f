/*
 * Runs a carrier-module detection against a Bluetooth peripheral: the operator fills in two node
 * addresses, a module category, a module type, a meter type, a frequency and a date, and a tap
 * builds and sends one request frame. Each selection is kept both as the text shown in its
 * GeneralItemView and as a byte field, and detection() packs those bytes into the frame. Replies
 * come back through parsePeripheral, which cancels the pending timeout and writes the outcome into
 * the status view, saving the log through SplFileCache. isDetectionStart links all of this: it
 * blocks a second request and makes leaving the screen first send an exit request, whose reply
 * finishes the activity.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f031;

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
import com.cyreria.operation.protocol.peripheral.f031.F031RESULT;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.peripheral.function.Function21;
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
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;

public class DetectionModuleHplcActivity extends BasicPeripheralActivity {

    private static final String TAG = "DetectionModuleHPLC";

    @BindView(R.id.giv_detection_hplc_module_courts_id)
    GeneralItemView mMainNodeView;
    @BindView(R.id.giv_detection_hplc_module_subnode_id)
    GeneralItemView mSubNodeView;
    @BindView(R.id.giv_detection_hplc_module_module_type)
    GeneralItemView mModuleTypeView;
    @BindView(R.id.giv_detection_hplc_module_meter_type)
    GeneralItemView mModuleMeterTypeView;
    @BindView(R.id.giv_detection_hplc_module_module_category)
    GeneralItemView mModuleCategory;
    @BindView(R.id.giv_detection_hplc_module_frequency)
    GeneralItemView mModuleFrequency;
    @BindView(R.id.giv_detection_hplc_module_date)
    GeneralItemView mDateView;
    @BindView(R.id.ll_detection_hplc_module_date_layout)
    LinearLayout mDataLayout;
    @BindView(R.id.tv_detection_hplc_module_status)
    TextView mDetectionStatus;

    @BindArray(R.array.module_category)
    String[] mModuleCategoryArray;
    @BindArray(R.array.hplc_frequency)
    String[] mHplcFrequencyArray;
    @BindArray(R.array.meter_type)
    String[] mMeterTypeArray;

    /**
     * Sub-function byte for the chosen module category (0x04 to 0x06). It is sent as the second
     * function byte and it also keys the timeout task.
     */
    private byte mDetectionF1;
    /**
     * Choices for the module-type dialog. They are reloaded whenever the category changes, because
     * the meter category uses the phase list.
     */
    private String[] mModuleTypeArray;
    private byte mModuleType;
    private byte mMeterType;
    private byte mFrequency;

    /**
     * True from a successful send until a final normal or error reply arrives. It makes a new
     * request be refused and makes leaving ask to send an exit request first.
     */
    private boolean isDetectionStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_hplc_module);
        // Binding must run before initView and initData, since both of them touch the bound views
        // and arrays.
        ButterKnife.bind(this);

        initView();

        initData();
    }

    @OnClick(R.id.tv_detection_hplc_module_detection)
    void collectData2Detection() {
        // Stops double taps from sending two frames.
        if (ButtonUtils.isFastDoubleClick(R.id.tv_detection_hplc_module_detection)) {
            return;
        }
        if (isDetectionStart) {
            // Only one detection may be in flight at a time, so the operator must wait or exit.
            showHintDialog(getStringRes(R.string.refuse_in_detection));
        } else {
            // Clears the previous run's log so the new results start from an empty view.
            mDetectionStatus.setText("");
            String mainNodeId = mMainNodeView.getResultStr();
            String subNodeId = mSubNodeView.getResultStr();
            String date = mDateView.getResultStr();
            if (TextUtils.isEmpty(mainNodeId) || TextUtils.isEmpty(subNodeId)) {
                ToastUtils.showShort(R.string.input_address);
            } else if (TextUtils.isEmpty(date)) {
                ToastUtils.showShort(R.string.input_date);
            } else {
                // The byte settings come from the fields, not the views, so they hold whatever was
                // last chosen or the initData defaults.
                detection(mainNodeId, subNodeId, mModuleType, mMeterType, mFrequency, date);
                if (isDetectionStart) {
                    mDetectionStatus.setText(R.string.in_detection);
                }
            }
        }
    }

    private void detection(String mainNodeId, String subNodeId,
                           byte moduleType, byte meterType, byte frequency, String date) {
        try {
            ControlFieldPeripheral controlField = new ControlFieldPeripheral();
            // The first byte is the HPLC detection function and the second is the sub-function
            // picked by category.
            byte[] fn = {Function0.DETECTION_HPLC.code(), mDetectionF1};

            // Both addresses are hex text reversed into byte order. If either converts to nothing
            // or not to 6 bytes, the operator gets the abnormal-address hint and no frame is sent.
            byte[] concentratorIdBytes = ConvertUtil.hexString2BytesReverse(mainNodeId);
            byte[] meterIdBytes = ConvertUtil.hexString2BytesReverse(subNodeId);
            if (FrameUtil.isEmpty(concentratorIdBytes) || FrameUtil.isEmpty(meterIdBytes)
                    || concentratorIdBytes.length != 6 || meterIdBytes.length != 6) {
                showHintDialog(getStringRes(R.string.abnormal_address));
                return;
            }
            // Fixed capacity of 19 bytes for two addresses, three setting bytes and the encoded
            // date. Any exception while filling it, or later while building the frame, ends in the
            // catch below.
            ByteBuffer buffer = ByteBufferUtil.getByteBuffer(19);
            buffer.put(concentratorIdBytes);
            buffer.put(meterIdBytes);
            buffer.put(moduleType);
            buffer.put(meterType);
            buffer.put(frequency);
            // The date text from the date dialog is turned into bytes by
            // PeripheralUtil.todayWithWeek.
            buffer.put(PeripheralUtil.todayWithWeek(date));
            // Constructor GDWPeripheral Object
            byte seq = (byte) SEQPeripheral.seq();
            GDWPeripheral gdw = new GDWPeripheral(mDevice.functionConfig(),
                    mDevice.idBytes(),
                    controlField.field(),
                    fn,
                    buffer.array(),
                    seq);
            byte[] frame = gdw.toBytes();
            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(frame));
            // Create Timeout Task for monitor
            TimeoutTask task = new TimeoutTask(mDetectionF1, seq);
            // Send message to peripheral and add task of timeout to waiting runnable
            sendPeripheralMsg(seq, mDetectionF1, frame, task, 5 * 60 * 1000L);

            // Set only after the send call returns. If an earlier step throws, the flag stays
            // false and a new attempt is allowed.
            isDetectionStart = true;
        } catch (Exception e) {
            mDetectionStatus.setText(R.string.abnormal_detection);
        }
    }

    @Override
    protected void parsePeripheral(byte[] dataBytes) {
        GDWPeripheral gdw = MessageParserPeripheral.parsePeripheral(dataBytes);
        // A frame that cannot be parsed is reported as a failed detection and ignores the flag.
        if (gdw == null) {
            mDetectionStatus.setText(R.string.fail_detection);
            return;
        }

        byte fn = gdw.fn()[0];
        // Response to the exit task request
        if (Function0.EXIT_TASK.code() == fn) {
            if (gdw.isResponseNormal()) {
                finish();
            } else {
                showHintDialog(getStringRes(R.string.fail_exit_task));
            }
            return;
        }

        // Any other function code besides 49 is ignored.
        if (Function0.DETECTION_HPLC.code() != fn) {
            return;
        }

        byte subFn = gdw.fn()[1];
        LogUtils.iTag(TAG, dataBytes.length + " - " + subFn);
        // Cancel timeout task
        cancelTaskWithKeyThenRemove(Byte.toString(subFn));

        // A rejected response ends the run and is shown with the failure prefix and the
        // peripheral's error message.
        if (!gdw.isResponseNormal()) {
            this.isDetectionStart = false;
            SpannableStringBuilder ssb = functionResultPrefix(subFn, false, false);
            showDetectionResult(mDetectionStatus, ssb.append(gdw.errorMsg()));
            return;
        }

        // The payload is one of three kinds: normal and error are final, while report is a
        // progress update.
        F031RESULT result = new F031RESULT(gdw.data());
        if (result.isNormalData()) {
            this.isDetectionStart = false;
            SpannableStringBuilder ssb = functionResultPrefix(subFn, true, false);
            showDetectionResult(mDetectionStatus, ssb.append(result.getNormalDataDate()));
            // Final results are persisted with the whole visible log right after being shown.
            saveDetectionMsg(mDetectionStatus, fn, subFn);
        } else if (result.isErrorData()) {
            this.isDetectionStart = false;
            SpannableStringBuilder ssb = functionResultPrefix(subFn, false, false);
            showDetectionResult(mDetectionStatus, ssb.append(result.getErrorDataErr(subFn)));
            saveDetectionMsg(mDetectionStatus, fn, subFn);
        } else if (result.isReportData()) {
            SpannableStringBuilder ssb = functionResultPrefix(subFn, false, true);
            appendRcvMsg(mDetectionStatus, fn, subFn, ssb.append(result.getReportData(subFn)));
        }
    }

    /**
     * Prepends the new result and a divider line in front of the existing log, so the newest final
     * result is shown at the top.
     */
    private void showDetectionResult(TextView view, SpannableStringBuilder append) {
        String str = view.getText().toString();
        SpannableStringBuilder ssb = append.append(getStringRes(R.string.divider_detection_whole));
        view.setText(ssb.append(str));
    }

    /**
     * Keeps the status view bounded. Once the text is longer than 4096 characters, it is saved to
     * the file cache and cleared before the new report is appended. An example is a view holding
     * 5000 characters: those are saved, the view is emptied, and only the new message is shown.
     */
    private void appendRcvMsg(TextView view, byte fn, byte subFn, CharSequence msg) {
        String str = view.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            if (str.length() > 1024 * 4) {
                SplFileCache.savePeripheralDetectionMsg(mCcoId, fn, subFn, str);
                view.setText("");
            }
        }
        view.append(msg);
    }

    private void saveDetectionMsg(TextView view, byte fn, byte subFn) {
        String str = view.getText().toString();
        SplFileCache.savePeripheralDetectionMsg(mCcoId, fn, subFn, str);
    }

    /**
     * Builds the header line for a result. Sub-functions 0x04, 0x05 and 0x06 get a leading newline
     * plus a category label, and any other value gets no label. The flags pick one of three
     * styles: green bold for success, plain bold for reports, and red bold for everything else.
     * Success takes priority if both flags are set.
     */
    private SpannableStringBuilder functionResultPrefix(byte subFn,
                                                        boolean isSuccess,
                                                        boolean isReport) {
        String messagePrefix;
        if (0x04 == subFn) {
            messagePrefix = "\n" + getStringRes(R.string.carrier_detection_meter);
        } else if (0x05 == subFn) {
            messagePrefix = "\n" + getStringRes(R.string.carrier_detection_collector);
        } else if (0x06 == subFn) {
            messagePrefix = "\n" + getStringRes(R.string.carrier_detection_courts);
        } else {
            messagePrefix = "";
        }

        SpanUtils utils = new SpanUtils();
        if (isSuccess) {
            utils.append(messagePrefix)
                    .append(getStringRes(R.string.success))
                    .setBold()
                    .setForegroundColor(Color.GREEN)
                    .append("\n");
            return utils.create();
        } else if (isReport) {
            return utils.append(messagePrefix)
                    .append(getStringRes(R.string.report_status))
                    .setBold()
                    .append("\n")
                    .create();
        } else {
            utils.append(messagePrefix)
                    .append(getStringRes(R.string.fail))
                    .setBold()
                    .setForegroundColor(Color.RED)
                    .append("\n");
            return utils.create();
        }
    }

    @OnClick(R.id.giv_detection_hplc_module_courts_id)
    void inputMainNodeId() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_courts_id)) {
            return;
        }
        // Show input dialog
        String prefill = mMainNodeView.getResultStr();
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_main_node)
                .input("", prefill, false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm).onPositive((dialog1, which) -> {
                    EditText editText = dialog1.getInputEditText();
                    if (editText != null) {
                        String newDes = editText.getText().toString().trim();
                        mMainNodeView.setResult(newDes);
                    }
                    dialog1.dismiss();
                }).negativeText(R.string.cancel).build();
        // Registers the dialog with the base activity's input-dialog handling before it is shown.
        listenInputDialogShow(dialog);
        dialog.show();
    }

    @OnClick(R.id.giv_detection_hplc_module_subnode_id)
    void inputSubNodeId() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_subnode_id)) {
            return;
        }
        // Same flow as the main-node input, but it writes the sub-node address.
        String prefill = mSubNodeView.getResultStr();
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_sub_node)
                .input("", prefill, false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm).onPositive((dialog1, which) -> {
                    EditText editText = dialog1.getInputEditText();
                    if (editText != null) {
                        String newDes = editText.getText().toString().trim();
                        mSubNodeView.setResult(newDes);
                    }
                    dialog1.dismiss();
                }).negativeText(R.string.cancel).build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    @OnClick(R.id.giv_detection_hplc_module_module_category)
    void chooseDetectionF1() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_module_category)) {
            return;
        }
        String prefill = mModuleCategory.getResultStr();
        // Preselects the list entry matching the shown text. What happens with no match depends on
        // PeripheralUtil.indexOf.
        int prefillIndex = PeripheralUtil.indexOf(mModuleCategoryArray, prefill);

        new MaterialDialog.Builder(mContext)
                .title(R.string.module_category)
                .items((CharSequence[]) mModuleCategoryArray)
                .itemsCallbackSingleChoice(prefillIndex, (dialog, itemView, which, text) -> {
                    // The list position is offset by 0x04, so items 0, 1 and 2 become
                    // sub-functions 0x04, 0x05 and 0x06.
                    mDetectionF1 = (byte) (which + 0x04);
                    // Changing the category swaps the module-type list and resets the type to that
                    // list's default. This keeps the stored type byte and its label consistent
                    // with the new category.
                    if (Function21.DETECTION_MODULE_METER.code() == mDetectionF1) {
                        mModuleTypeArray = getStringArrayRes(R.array.module_type_phase);
                        mModuleType = 0x04;
                        mModuleTypeView.setResult(getStringRes(R.string.module_type_phase_single_13));
                    } else {
                        mModuleTypeArray = getStringArrayRes(R.array.module_type);
                        mModuleType = 0x01;
                        mModuleTypeView.setResult(getStringRes(R.string.module_type_13));
                    }
                    mModuleCategory.setResult(mModuleCategoryArray[which]);
                    return true;
                }).show();
    }

    @OnClick(R.id.giv_detection_hplc_module_module_type)
    void chooseModuleType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_module_type)) {
            return;
        }
        // Before opening the dialog, it reloads the list for the current category and resets the
        // type to that category's default. Because of this, the dialog always opens on the default
        // entry.
        if (Function21.DETECTION_MODULE_METER.code() == mDetectionF1) {
            mModuleTypeArray = getStringArrayRes(R.array.module_type_phase);
            mModuleType = 0x04;
            mModuleTypeView.setResult(getStringRes(R.string.module_type_phase_single_13));
        } else {
            mModuleTypeArray = getStringArrayRes(R.array.module_type);
            mModuleType = 0x01;
            mModuleTypeView.setResult(getStringRes(R.string.module_type_13));
        }
        String prefill = mModuleTypeView.getResultStr();
        int prefillIndex = PeripheralUtil.indexOf(mModuleTypeArray, prefill);

        new MaterialDialog.Builder(mContext)
                .title(R.string.module_type)
                .items((CharSequence[]) mModuleTypeArray)
                .itemsCallbackSingleChoice(prefillIndex, (dialog, itemView, which, text) -> {
                    // The list position itself becomes the module-type byte sent in the frame. For
                    // example, picking the third entry stores 2.
                    mModuleType = (byte) which;
                    mModuleTypeView.setResult(mModuleTypeArray[which]);
                    return true;
                }).show();
    }

    @OnClick(R.id.giv_detection_hplc_module_meter_type)
    void chooseMeterType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_meter_type)) {
            return;
        }
        String prefill = mModuleMeterTypeView.getResultStr();
        int prefillIndex = PeripheralUtil.indexOf(mMeterTypeArray, prefill);

        new MaterialDialog.Builder(mContext)
                .title(R.string.meter_type)
                .items((CharSequence[]) mMeterTypeArray)
                .itemsCallbackSingleChoice(prefillIndex, (dialog, itemView, which, text) -> {
                    // The meter type is also sent as its list position.
                    mMeterType = (byte) which;
                    mModuleMeterTypeView.setResult(mMeterTypeArray[which]);
                    return true;
                }).show();
    }

    @OnClick(R.id.giv_detection_hplc_module_frequency)
    void chooseModuleFrequency() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_frequency)) {
            return;
        }
        String prefill = mModuleFrequency.getResultStr();
        int prefillIndex = PeripheralUtil.indexOf(mHplcFrequencyArray, prefill);

        new MaterialDialog.Builder(mContext)
                .title(R.string.frequency)
                .items((CharSequence[]) mHplcFrequencyArray)
                .itemsCallbackSingleChoice(prefillIndex, (dialog, itemView, which, text) -> {
                    // The frequency byte is the chosen list position as well.
                    mFrequency = (byte) which;
                    mModuleFrequency.setResult(mHplcFrequencyArray[which]);
                    return true;
                }).show();
    }

    @OnClick(R.id.giv_detection_hplc_module_date)
    void inputDate() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_date)) {
            return;
        }
        // Prefilled with today's date and limited to numeric input. The text is stored as typed
        // and converted only when the frame is built.
        String date = TimeUtil.yearMonthDay();
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.date)
                .input(date, date, false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveText(R.string.confirm).onPositive((dialog1, which) -> {
                    EditText editText = dialog1.getInputEditText();
                    if (editText != null) {
                        String newDes = editText.getText().toString().trim();
                        mDateView.setResult(newDes);
                    }
                    dialog1.dismiss();
                }).negativeText(R.string.cancel).build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.include_detection_hplc_module);
        titleFragment.setTitleText(R.string.carrier_detection_hplc_module);
        // The title bar's back arrow follows the same rule as onBackPressed: while a detection
        // runs, it asks before sending the exit request. Otherwise it hides the keyboard and
        // closes.
        titleFragment.setPreviousListener(v -> {
            if (this.isDetectionStart) {
                DialogUtil.showActionDialog(mContext,
                        getStringRes(R.string.carrier_detection_hplc_module),
                        getStringRes(R.string.ask_exit_detection),
                        getStringRes(R.string.confirm),
                        (dialog, which) -> {
                            byte seq = (byte) SEQPeripheral.seq();
                            // The exit request's timeout task is keyed by sub-function 1, apart
                            // from the detection sub-functions 0x04 to 0x06. It gets a fresh
                            // sequence number.
                            TimeoutTask task = new TimeoutTask((byte) 1, seq);
                            sendExitTaskMsg(seq, task);
                        },
                        getStringRes(R.string.cancel),
                        (dialog, which) -> dialog.dismiss()
                );
            } else {
                KeyboardUtils.hideSoftInput(this);
                finish();
            }
        });
    }

    private void initData() {
        isDetectionStart = false;

        mMainNodeView.setPrefix(getStringRes(R.string.address_main_node));
        // Both addresses start with fixed sample values, so a detection can be started without
        // typing.
        mMainNodeView.setResult("123456789012");
        mSubNodeView.setPrefix(getStringRes(R.string.address_sub_node));
        mSubNodeView.setResult("666666666666");
        mDetectionStatus.setMovementMethod(ScrollingMovementMethod.getInstance());


        // The starting state is the meter category, so the phase module-type list applies, with
        // type 0x04 as the matching default.
        mDetectionF1 = Function21.DETECTION_MODULE_METER.code();
        mModuleCategory.setPrefix(getStringRes(R.string.module_category));
        mModuleCategory.setResult(getStringRes(R.string.module_category_meter));

        mModuleType = 0x04;
        mModuleTypeView.setPrefix(getStringRes(R.string.module_type));
        mModuleTypeView.setResult(getStringRes(R.string.module_type_phase_single_13));

        // Each default byte is set together with the label it matches. If one of them changes, its
        // label must change with it.
        mMeterType = 0x02;
        mModuleMeterTypeView.setPrefix(getStringRes(R.string.meter_type));
        mModuleMeterTypeView.setResult(getStringRes(R.string.meter_type_13));

        mFrequency = 0x04;
        mModuleFrequency.setPrefix(getStringRes(R.string.frequency));
        mModuleFrequency.setResult(getString(R.string.tv_hplc_frequency_default));

        // The date view gets only a prefix and no value, so a date must be entered before
        // detection will start.
        mDateView.setPrefix(getStringRes(R.string.date));

        visibleView(mDataLayout);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key uses the same exit flow as the title bar, with inline texts
        // instead of string resources.
        if (this.isDetectionStart) {
            DialogUtil.showActionDialog(mContext,
                    "HPLC模块检测",
                    "当前正在执行检测，是否退出检测？",
                    "确定",
                    (dialog, which) -> {
                        byte seq = (byte) SEQPeripheral.seq();
                        TimeoutTask task = new TimeoutTask((byte) 1, seq);
                        sendExitTaskMsg(seq, task);
                    },
                    "取消",
                    (dialog, which) -> dialog.dismiss()
            );
        } else {
            KeyboardUtils.hideSoftInput(this);
            // The system back action runs only when no detection is in progress.
            super.onBackPressed();
        }
    }

    /**
     * Timeout task bound to one function byte and sequence number, handed to sendPeripheralMsg or
     * sendExitTaskMsg.
     */
    private class TimeoutTask extends PeripheralTimeoutTask {

        TimeoutTask(byte fn, byte seq) {
            super(fn, seq);
        }

        @Override
        public void onTimeout() {
            // A detection request that got no answer ends the run. An exit request that times out
            // leaves the detection marked as running.
            if (key != 1) {
                isDetectionStart = false;
            }
            DialogUtil.showHintDialog(mContext,
                    getStringRes(R.string.timeout_detection),
                    (dialog, which) -> dialog.dismiss()
            );
        }
    }

}
