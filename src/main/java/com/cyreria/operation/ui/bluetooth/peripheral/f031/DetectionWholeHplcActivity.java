/*
 * Runs an HPLC detection session against a peripheral device: the user fills in main and sub node
 * addresses, module category, module type, meter type, frequency band and date, then one detection
 * request frame is built and sent with a timeout task. Replies arrive in parsePeripheral, which
 * routes exit-task replies and detection replies, and writes results into a scrolling status text
 * that is also saved to the file cache. The isDetectionStart flag ties the flow together: it
 * blocks a second request, makes the back actions ask before sending an exit-task message, and is
 * cleared by a final, error or abnormal reply, or when the detection request times out.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f031;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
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

/**
 * Screen for detection sessions; the selection callbacks keep the byte fields used in the request
 * in step with the text shown in the item views, and the nested TimeoutTask is queued with each
 * outgoing frame.
 */
public class DetectionWholeHplcActivity extends BasicPeripheralActivity implements GetAddressIrdaFragment.OnSelectListener{
    private static final String TAG = "DetectionWholeHPLC";

    @BindView(R.id.giv_detection_hplc_module_courts_id)
    GeneralItemView mMainNodeView;//总节点Addr
    @BindView(R.id.giv_detection_hplc_module_subnode_id)
    GeneralItemView mSubNodeView;//子节点Addr
    @BindView(R.id.giv_detection_hplc_module_module_category)
    GeneralItemView mModuleCategory;//模块类别
    @BindArray(R.array.whole_hplc_category)
    String[] mWholeCategoryArray;
    @BindView(R.id.giv_detection_hplc_module_module_type)
    GeneralItemView mModuleTypeView;//模块类型
    @BindArray(R.array.hplc_module_type)
    String []mModuleTypeArray;
    @BindView(R.id.giv_detection_hplc_module_meter_type)
    GeneralItemView mModuleMeterTypeView;//表类型
    @BindArray(R.array.meter_type)
    String [] mMeterTypeArray;
    @BindView(R.id.ll_detection_hplc_module_date_layout)
    LinearLayout mDataLayout;
    @BindView(R.id.giv_detection_hplc_module_frequency)
    GeneralItemView mModuleFrequency;//频段选择
    @BindArray(R.array.hplc_frequency)
    String []mHplcFrequencyArray;
    @BindView(R.id.giv_detection_hplc_module_date)
    GeneralItemView mDateView;//日期设置

    @BindView(R.id.tv_detection_hplc_module_status)
    TextView mDetectionStatus;

    /**
     * True from a successful send until a final, error or abnormal reply; report replies leave it
     * set so the session keeps running.
     */
    private boolean isDetectionStart;//检测状态开关
    /**
     * Second function byte of the request and the key for its timeout task; the category dialog
     * sets it to the chosen index plus one, so the first item gives 1.
     */
    private byte mDetectionF1; //检测代号F1
    /**
     * Module type byte written into the data unit; the type dialog sets it to the chosen index
     * plus one.
     */
    private byte mModuleType;//模块类型
    /**
     * Meter type byte taken straight from the zero-based dialog index, unlike the module type.
     */
    private byte mMeterType;
    /**
     * Frequency byte taken straight from the zero-based dialog index.
     */
    private byte mFrequency; //频段


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_hplc_module);
        ButterKnife.bind(this);
        // initView must run after ButterKnife.bind, because it uses the bound title view; initData
        // then sets the defaults that a request can use before any dialog is opened.
        initView();
        initData();
    }

    @OnClick(R.id.tv_detection_hplc_module_detection)
    void collectData2Detection() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_detection_hplc_module_detection)) return;
        // Only one request may be in flight; a second tap while it runs only shows a hint.
        if (isDetectionStart) {
            showHintDialog(getStringRes(R.string.refuse_in_detection));
            return;
        }
        // Status text is cleared before validation, so a rejected attempt still leaves an empty
        // status.
        mDetectionStatus.setText("");
        //采集数据并进行组桢
        String mainNode = mMainNodeView.getResultStr();
        String subNode = mSubNodeView.getResultStr();
        String date = mDateView.getResultStr();
        if (TextUtils.isEmpty(mainNode) || TextUtils.isEmpty(subNode)){
            ToastUtils.showShort(R.string.input_address);
            return;
        }
        if (TextUtils.isEmpty(date)){
            ToastUtils.showShort(R.string.input_date);
            return;
        }
        // The byte fields come from the selection dialogs or from the defaults in initData; the
        // in-progress text is set only when detection() has sent the request.
        detection(mainNode, subNode, this.mModuleType, this.mMeterType, this.mFrequency, date);
        if (isDetectionStart) {
            mDetectionStatus.setText(R.string.in_detection);
        }
    }

    /**
     * Builds the frame as control field, function bytes [DETECTION_HPLC code, mDetectionF1], and a
     * data unit, then sends it with a timeout task keyed by the same F1 and seq.
     */
    private void detection(String mainNode, String subNode, byte moduleType,
                           byte moduleMeterType, byte frequency, String date) {
        try {
            //设置报文控制域
            ControlFieldPeripheral controlFieldPeripheral = new ControlFieldPeripheral();
            byte[] fnBytes = new byte[]{Function0.DETECTION_HPLC.code(), mDetectionF1};
            // Both addresses are converted from the text the user typed; an empty result, or one
            // that is not 6 bytes, stops the send and leaves isDetectionStart false.
            byte[] mainNodeBytes=ConvertUtil.hexString2BytesReverse(mainNode);
            byte[] subNodeBytes= ConvertUtil.hexString2BytesReverse(subNode);
            if(FrameUtil.isEmpty(mainNodeBytes)||FrameUtil.isEmpty(subNodeBytes)
                    ||mainNodeBytes.length != 6||subNodeBytes.length != 6){
                showHintDialog(getStringRes(R.string.abnormal_address));
                return;
            }
        /*设置数据单元
         * 总节点(6) 子节点(6) 模块类型(1) 模块测量类型(1) 频段(1) 日期周(4)
         */
            ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(6 + 6 + 1 + 1 + 1 + 4);
            byteBuffer.put(mainNodeBytes);
            byteBuffer.put(subNodeBytes);
            byteBuffer.put(moduleType);
            byteBuffer.put(moduleMeterType);
            byteBuffer.put(frequency);
            byteBuffer.put(PeripheralUtil.todayWithWeek(date));
            //seq
            byte seq = (byte) SEQPeripheral.seq();
            GDWPeripheral gdwPeripheral = new GDWPeripheral(
                    mDevice.functionConfig(),
                    mDevice.idBytes(), controlFieldPeripheral.field(), fnBytes,
                    byteBuffer.array(), seq);
            byte[] frameParseBytes = gdwPeripheral.toBytes();
            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(frameParseBytes));
            TimeoutTask timeoutTask = new TimeoutTask(mDetectionF1, seq);
            // The last argument is 5 * 60 * 1000 = 300000, the timeout length passed along with
            // the task.
            sendPeripheralMsg(seq, mDetectionF1, frameParseBytes, timeoutTask, 5 * 60 * 1000);
            // Set only after sendPeripheralMsg returns normally; if it throws, the catch shows the
            // abnormal text and the flag stays false.
            isDetectionStart = true;
        } catch (Exception e) {
            mDetectionStatus.setText(R.string.abnormal_detection);
        }

    }

    @Override
    protected void parsePeripheral(byte[] rcvBytes) {
        GDWPeripheral gdwPeripheral = MessageParserPeripheral.parsePeripheral(rcvBytes);
        if (gdwPeripheral == null){
            mDetectionStatus.setText(R.string.fail_detection);
            return;
        }
        byte rcv_fn = gdwPeripheral.fn()[0];
        // A function byte of 0x2B is treated as the reply to the exit-task message sent from the
        // back actions; the screen closes only when that reply is normal.
        if (Function0.EXIT_TASK.code() == rcv_fn){
            //退出任务
            if (gdwPeripheral.isResponseNormal()){
                finish();
            }else {
                showHintDialog(getStringRes(R.string.fail_exit_task));
            }
            return;
        }
        // Any function byte other than 0x2B and 0x31 is ignored, leaving state unchanged.
        if (Function0.DETECTION_HPLC.code() != rcv_fn){
            // 不是检测命令
            return;
        }
        byte rcv_f1 = gdwPeripheral.fn()[1];
        LogUtils.iTag(TAG, rcvBytes.length +" - " + rcv_f1);
        // The pending timeout task is looked up by the F1 byte as a decimal string, for example
        // "1" for F1 = 1, the same value used when the request was sent.
        cancelTaskWithKeyThenRemove(Byte.toString(rcv_f1));
        if (gdwPeripheral.isResponseNormal()){
            F031RESULT f031RESULT = new F031RESULT(gdwPeripheral.data());
            // A normal reply is checked for three data kinds in turn; the final result and the
            // error data end the session and are saved, while report data keeps it running.
            if (f031RESULT.isNormalData()){
                isDetectionStart = false;
                //正常数据
                SpannableStringBuilder tempSb = functionResultPrefix(rcv_f1, true, false);
                String resultStr = f031RESULT.getNormalDataDate();
                showDetectionResult(mDetectionStatus, tempSb.append(resultStr));
                //保存内存中的数据到本地数据
                saveDetectionMsg(mDetectionStatus, rcv_fn, rcv_f1);
            }else  if (f031RESULT.isErrorData()){
                isDetectionStart = false;
                //故障数据
                SpannableStringBuilder tempSb = functionResultPrefix(rcv_f1, false, false);
                String resultStr = f031RESULT.getErrorDataErr(rcv_f1);

                showDetectionResult(mDetectionStatus, tempSb.append(resultStr));
                //保存内存中的数据到本地数据
                saveDetectionMsg(mDetectionStatus, rcv_fn, rcv_f1);
            }else if (f031RESULT.isReportData()){
                //上报状态
                SpannableStringBuilder tempSb = functionResultPrefix(rcv_f1, false, true);
                String resultStr = f031RESULT.getReportData(rcv_f1);
                // Reports are appended at the end, unlike final results, which showDetectionResult
                // puts in front of the existing text.
                appendRcvMsg(mDetectionStatus, rcv_fn, rcv_f1, tempSb.append(resultStr));
            }
        }else {
            //结果不正常
            isDetectionStart = false;
            SpannableStringBuilder tempSb = functionResultPrefix(rcv_f1, false, false);
            mDetectionStatus.setText(tempSb.append(": ").append(gdwPeripheral.errorMsg()));
        }

    }

    /**
     * Puts the new result first, then the divider string, then the previous text, so the newest
     * final result is at the top.
     */
    private void showDetectionResult(TextView target, SpannableStringBuilder msg){
        String origin = target.getText().toString();
        target.setText(
                msg.append(getStringRes(R.string.divider_detection_whole))
                        .append(origin));
    }

    /**
     * Before appending, a status text longer than 4 * 1024 = 4096 characters is written to the
     * file cache and cleared, which keeps the TextView from growing without limit; an empty text
     * skips the check.
     */
    private void appendRcvMsg(TextView target, byte rcv_fn, byte rcv_fncode, CharSequence msg){
        String origin = target.getText().toString();
        if (!TextUtils.isEmpty(origin)){
            if (origin.length() > 4 * 1024){
                SplFileCache.savePeripheralDetectionMsg(mCcoId, rcv_fn, rcv_fncode, origin);
                target.setText("");
            }
        }
        target.append(msg);
    }

    /**
     * Saves the whole current status text; called only after a final or error result has been
     * written into it.
     */
    private void saveDetectionMsg(TextView target, byte rcv_fn, byte rcv_fncode){
        String origin = target.getText().toString();
        SplFileCache.savePeripheralDetectionMsg(mCcoId, rcv_fn, rcv_fncode, origin);
    }


    /**
     * The title depends on the F1 byte: 1 gives the meter title, 2 the collector title, and any
     * other value an empty title. isSuccess wins over isReport, so a success is never shown as a
     * report.
     */
    private SpannableStringBuilder functionResultPrefix(byte f1, boolean isSuccess, boolean isReport) {
        String title = "";
        if (1 == f1) {
            title = "\n" + getStringRes(R.string.carrier_detection_meter_whole);
        } else if (2 == f1){
            title = "\n" + getStringRes(R.string.carrier_detection_collector_whole);
        }
        SpanUtils spanUtils = new SpanUtils();
        if (isSuccess){
            return spanUtils.append(title).append(getStringRes(R.string.success))
                    .setBold().setForegroundColor(Color.GREEN)
                    .append("\n").create();
        }else {
            if (isReport){
                return spanUtils.append(title).append(getStringRes(R.string.report_status))
                        .setBold()
                        .append("\n").create();
            }else {
                return spanUtils.append(title).append(getStringRes(R.string.fail))
                        .setBold().setForegroundColor(Color.RED)
                        .append("\n").create();
            }

        }
    }

    @OnClick(R.id.giv_detection_hplc_module_courts_id)
    void inputMainNodeId() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_courts_id)) return;

        // The dialog starts with the current value; the input callback does nothing, so the text
        // is read only when the positive button is pressed.
        String initStr = mMainNodeView.getResultStr();
        MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_main_node)
                .input("", initStr, false, (dialog, input) -> {

                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog1, which) -> {
                    EditText editText = dialog1.getInputEditText();
                    if (editText != null) {
                        String msg = editText.getText().toString().trim();
                        // The trimmed text is stored as typed; it is checked for emptiness only
                        // when detection starts and converted to bytes only inside detection().
                        mMainNodeView.setResult(msg);
                    }
                    dialog1.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        // listenInputDialogShow is called before show() so it is set up before the dialog appears.
        listenInputDialogShow(materialDialog);
        materialDialog.show();

    }

    @OnClick(R.id.giv_detection_hplc_module_subnode_id)
    void inputSubNodeId() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_subnode_id)) return;

        // Same flow as the main node dialog, storing into the sub node view; onAddressGet can also
        // fill this view.
        String initStr = mSubNodeView.getResultStr();
        MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_sub_node)
                .input("", initStr, false, (dialog, input) -> {

                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog1, which) -> {
                    EditText editText = dialog1.getInputEditText();
                    if (editText != null) {
                        String msg = editText.getText().toString().trim();
                        mSubNodeView.setResult(msg);
                    }
                    dialog1.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(materialDialog);
        materialDialog.show();

    }

    @OnClick(R.id.giv_detection_hplc_module_module_category)
    void chooseDetectionF1(){
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_module_category)) return;
        // The preselected item is found by matching the view's current text in the array.
        int which = PeripheralUtil.indexOf(mWholeCategoryArray, mModuleCategory.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.module_category)
                .items(mWholeCategoryArray)
                .itemsCallbackSingleChoice(which, (dialog, itemView, which1, text) -> {
                    mDetectionF1 = (byte) (which1 + 1);
                    mModuleCategory.setResult(mWholeCategoryArray[which1]);
                    //设置默认模块类型
                    mModuleType = 1;
                    mModuleTypeView.setResult(getStringRes(R.string.module_type_13));
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_detection_hplc_module_module_type)
    void chooseModuleType(){
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_module_type)) return;
        // The type is reset to 1 and its label restored before the dialog opens, so the
        // preselected item is the one matching that default label, and cancelling the dialog
        // leaves the type at 1.
        mModuleType = 1;
        mModuleTypeView.setResult(getStringRes(R.string.module_type_13));
        int which = PeripheralUtil.indexOf(mModuleTypeArray, mModuleTypeView.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.module_type)
                .items(mModuleTypeArray)
                .itemsCallbackSingleChoice(which, (dialog, itemView, which1, text) -> {
                    mModuleType = (byte)(which1 + 1);
                    mModuleTypeView.setResult(mModuleTypeArray[which1]);
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_detection_hplc_module_meter_type)
    void chooseMeterType(){
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_meter_type)) return;

        // Preselects the item matching the shown label; the byte changes only when an item is
        // picked.
        int which = PeripheralUtil.indexOf(mMeterTypeArray, mModuleMeterTypeView.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.meter_type)
                .items(mMeterTypeArray)
                .itemsCallbackSingleChoice(which, (dialog, itemView, which1, text) -> {
                    mMeterType = (byte)(which1);
                    mModuleMeterTypeView.setResult(mMeterTypeArray[which1]);
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_detection_hplc_module_frequency)
    void chooseModuleFrequency(){
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_frequency)) return;

        int which = PeripheralUtil.indexOf(mHplcFrequencyArray, mModuleFrequency.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.frequency)
                .items(mHplcFrequencyArray)
                .itemsCallbackSingleChoice(which, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The index is used as is, so the first band gives 0.
                        mFrequency = (byte)(which );
                        mModuleFrequency.setResult(mHplcFrequencyArray[which]);
                        return true;
                    }
                })
                .show();
    }

    @OnClick(R.id.giv_detection_hplc_module_date)
    void inputDate(){
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_hplc_module_date)) return;

        // The default input is today's date from TimeUtil.yearMonthDay; the number-only input type
        // means only digits can be typed.
        String today = TimeUtil.yearMonthDay();

        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.date)
                .input(today, today, false, (dialog12, input) -> {

                })
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveText(R.string.confirm)
                .onPositive((dialog1, which) -> {
                    EditText editText = dialog1.getInputEditText();
                    if (editText != null) {
                        String msg = editText.getText().toString().trim();
                        // Stored as typed; PeripheralUtil.todayWithWeek turns it into the four
                        // date bytes only when the frame is built.
                        mDateView.setResult(msg);
                    }
                    dialog1.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(dialog);
        dialog.show();
    }
    /**
     * Callback from GetAddressIrdaFragment; the chosen address always goes into the sub node
     * field, never the main node.
     */
    @Override
    public void onAddressGet(String address) {
        mSubNodeView.setResult(address);
    }

    private void initView(){
        TitleFragment titleFragment = titleFragment(R.id.include_detection_hplc_module);
        titleFragment.setTitleText(R.string.sx_main_hplc_detection_whole);
        // Title back mirrors onBackPressed: while a detection runs, confirming sends the exit-task
        // message instead of closing, and the screen closes later when parsePeripheral gets a
        // normal 0x2B reply.
        titleFragment.setPreviousListener(view -> {
            if (isDetectionStart){
                DialogUtil.showActionDialog(mContext,
                        getStringRes(R.string.sx_main_hplc_detection_whole),
                        getStringRes(R.string.ask_exit_detection),
                        getStringRes(R.string.confirm),
                        (dialog, which) -> {
                            byte seqNo = (byte) SEQPeripheral.seq();
                            TimeoutTask timeoutTask = new TimeoutTask(Function0.EXIT_TASK.code(), seqNo);

                            sendExitTaskMsg(seqNo, timeoutTask);
                        },
                        getStringRes(R.string.cancel),
                        (dialog, which) -> dialog.dismiss());
            }else {
                KeyboardUtils.hideSoftInput(this);
                finish();
            }
        });
    }

    private void showAddressIrdaFragment(View view) {
        GetAddressIrdaFragment fragment = new GetAddressIrdaFragment();
        fragment.setOnSelectListener(this);
        fragment.show(getSupportFragmentManager(), "addr_irda");
    }

    /**
     * Defaults here must match the labels set beside them, because the dialogs preselect items by
     * comparing label text with the string arrays.
     */
    private void initData() {
        isDetectionStart = false;
        mMainNodeView.setPrefix(getStringRes(R.string.address_main_node));
        mMainNodeView.setResult("123456789012");
        mSubNodeView.setPrefix(getStringRes(R.string.address_sub_node));
        mDetectionStatus.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The category starts at the DETECTION_METER code with the meter label, so a request can
        // be sent without opening the category dialog.
        mDetectionF1 = Function21.DETECTION_METER.code();
        mModuleCategory.setPrefix(getStringRes(R.string.module_category));
        mModuleCategory.setResult(getStringRes(R.string.module_category_meter));

        mModuleType = 0x01;
        mModuleTypeView.setPrefix(getStringRes(R.string.module_type));
        mModuleTypeView.setResult(getStringRes(R.string.module_type_13));

        mMeterType = 0x02;
        mModuleMeterTypeView.setPrefix(getStringRes(R.string.meter_type));
        mModuleMeterTypeView.setResult(getStringRes(R.string.meter_type_13));

        mFrequency = 0x04;
        mModuleFrequency.setPrefix(getStringRes(R.string.frequency));
        mModuleFrequency.setResult(getString(R.string.tv_hplc_frequency_default));

        mDateView.setPrefix(getStringRes(R.string.date));
        // The date row is made visible here; the date field itself starts empty, so the user must
        // enter a date before detection.
        visibleView(mDataLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopWatchHome in onPause, so the home watch runs only while the screen is in
        // the foreground.
        startWatchHome();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopWatchHome();
    }

    @Override
    public void onBackPressed() {
        // While detecting, back does not close the screen; the exit-task message is sent and
        // closing waits for its normal reply.
        if (isDetectionStart){
            DialogUtil.showActionDialog(mContext,
                    getStringRes(R.string.sx_main_hplc_detection_whole),
                    getStringRes(R.string.ask_exit_detection),
                    getStringRes(R.string.confirm),
                    (dialog, which) -> {
                        byte seqNo = (byte) SEQPeripheral.seq();
                        TimeoutTask timeoutTask = new TimeoutTask(Function0.EXIT_TASK.code(), seqNo);
                        sendExitTaskMsg(seqNo, timeoutTask);
                    },
                    getStringRes(R.string.cancel),
                    (dialog, which) -> dialog.dismiss());
        }else {
            KeyboardUtils.hideSoftInput(this);
            super.onBackPressed();
        }

    }

    /**
     * Timeout task queued with each request and exit message; on timeout it shows a hint dialog.
     * A detection request that got no answer also clears isDetectionStart; an exit message that
     * times out leaves it set, so the back actions still ask before leaving.
     */
    private class TimeoutTask extends PeripheralTimeoutTask{

        TimeoutTask(byte f2, byte seq) {
            super(f2, seq);
        }

        @Override
        public void onTimeout() {
            // Exit tasks carry the exit-task code as key; detection keys are the category byte.
            if (key != Function0.EXIT_TASK.code()) {
                isDetectionStart = false;
            }
            DialogUtil.showHintDialog(mContext,
                    getStringRes(R.string.timeout_detection),
                    (dialog, which) -> dialog.dismiss());
        }
    }
}
