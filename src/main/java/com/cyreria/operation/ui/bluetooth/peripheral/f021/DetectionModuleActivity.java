/*
 * Lets the user set a main-node address, a sub-node address, a module category, a module type, a
 * meter type and a date, then sends one carrier-detection frame to the connected peripheral and
 * shows the reply. The click handlers only update the shared fields mDetectionF1, mModuleType and
 * mMeterType and the labels of the item views. collectData2Detection reads these back, validates
 * them and passes them to detection. detection packs the frame and starts a five-minute timeout
 * task under a fresh sequence number. parsePeripheral then takes the answer, cancels that timeout
 * by its F1 byte and writes a success or failure text into mDetectionResult.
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
import com.cyreria.operation.protocol.peripheral.f021.F021F104;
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
 *  F021，载波检测：模块检测
 */
public class DetectionModuleActivity extends BasicPeripheralActivity {
    
    private static final String TAG = "DetectionModuleActivity";

    @BindView(R.id.giv_detection_module_courts_id)
    GeneralItemView mMainNodeView;
    @BindView(R.id.giv_detection_module_subnode_id)
    GeneralItemView mSubNodeView;
    //模块分类
    @BindView(R.id.giv_detection_module_module_category)
    GeneralItemView mModuleCategory;
    @BindView(R.id.giv_detection_module_module_type)
    GeneralItemView mModuleTypeView;
    @BindView(R.id.giv_detection_module_meter_type)
    GeneralItemView mModuleMeterTypeView;

    @BindView(R.id.ll_detection_module_date_layout)
    LinearLayout mDataLayout;

    @BindView(R.id.giv_detection_module_date)
    GeneralItemView mDateView;

    @BindView(R.id.giv_detection_module_result)
    GeneralItemView mDetectionResult;

    //模块检测的F1
    private byte mDetectionF1;

    @BindArray(R.array.module_category)
    String[] mModuleCategoryArray;
    @BindArray(R.array.meter_type)
    String[] mMeterTypeArray;
    /**
     * Refilled each time the module-type dialog opens, from one of two resource arrays chosen by
     * the current category, so it stays null until that dialog is first used.
     */
    private String[] mModuleTypeArray;

    /**
     * Sent as the module-type byte; it starts at 0x04 next to the default label set in initData,
     * and any later pick replaces it with the picked list index.
     */
    private byte mModuleType;
    /**
     * Sent as the meter-type byte; it starts at 0x02 next to the default label, and a pick
     * replaces it with the picked index into mMeterTypeArray.
     */
    private byte mMeterType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_module);
        // Must run before initData, since the item views and both @BindArray arrays are null until
        // bound.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        titleFragment(R.id.include_detection_module).setTitleText(R.string.carrier_detection_module);
    }

    private void initData() {
        mMainNodeView.setPrefix(getStringRes(R.string.address_main_node));
        // Default addresses are twelve hex digits each, matching the two 6-byte address slots
        // sized in detection.
        mMainNodeView.setResult("123456789012");

        mSubNodeView.setPrefix(getStringRes(R.string.address_sub_node));
        mSubNodeView.setResult("666666666666");

        //模块分类
        mDetectionF1 = Function21.DETECTION_MODULE_METER.code();
        // The default category label goes with the meter F1 just assigned; chooseDetectionF1 keeps
        // label and F1 in step afterwards.
        mModuleCategory.setPrefix(getStringRes(R.string.module_category));
        //载波检测，默认表模块
        mModuleCategory.setResult(getStringRes(R.string.module_category_meter));
        //模块
        mModuleType = 0x04;
        mModuleTypeView.setPrefix(getStringRes(R.string.module_type));
        mModuleTypeView.setResult(getStringRes(R.string.module_type_phase_single_13));
        //表型
        mMeterType = 0x02;
        mModuleMeterTypeView.setPrefix(getStringRes(R.string.meter_type));
        mModuleMeterTypeView.setResult(getStringRes(R.string.meter_type_13));
        // Only the prefix is set, so the date result starts empty and a detection is refused until
        // a date has been confirmed through inputDate.
        mDateView.setPrefix(getStringRes(R.string.date));

        mDetectionResult.setPrefix(getStringRes(R.string.only_result));
        visibleView(mDataLayout);

    }

    @OnClick(R.id.giv_detection_module_courts_id)
    void inputMainNodeId() {
        // Ignores a repeated tap on the same view within the helper's window, so only one dialog
        // opens.
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_courts_id))
            return;
        String inputtingText = mMainNodeView.getResultStr();
        // Prefills the current address; the false flag disallows empty input, yet a
        // whitespace-only entry passes and is trimmed to empty, which collectData2Detection then
        // rejects.
        MaterialDialog inputDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_main_node)
                .input("", inputtingText, false, (dialog, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {
                    EditText editText = dialog.getInputEditText();
                    if (editText != null) {
                        String value = editText.getText().toString().trim();
                        // Stored as typed; whether it is valid hex is found out only when
                        // detection converts it.
                        mMainNodeView.setResult(value);
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(inputDialog);
        inputDialog.show();
    }

    @OnClick(R.id.giv_detection_module_subnode_id)
    void inputSubNodeId() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_subnode_id))
            return;
        String inputtingText = mSubNodeView.getResultStr();
        // Same dialog as for the main node, but it writes to mSubNodeView.
        MaterialDialog inputDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_sub_node)
                .input("", inputtingText, false, (dialog, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {
                    EditText editText = dialog.getInputEditText();
                    if (editText != null) {
                        String value = editText.getText().toString().trim();
                        mSubNodeView.setResult(value);
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(inputDialog);
        inputDialog.show();
    }

    @OnClick(R.id.giv_detection_module_module_category)
    void chooseDetectionF1() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_module_category))
            return;
        String details = mModuleCategory.getResultStr();
        // Preselects the entry whose text equals the label now shown.
        final int selectedIndex = PeripheralUtil.indexOf(mModuleCategoryArray, details);
        new MaterialDialog.Builder(mContext)
                .title(R.string.module_category)
                .items(mModuleCategoryArray)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, view, which, text) -> {
                    // The category index maps to F1 with an offset of 4: which = 1 gives F1 5.
                    // parsePeripheral names results only for F1 4, 5 and 6.
                    mDetectionF1 = (byte) (0x04 + which);
                    mModuleCategory.setResult(mModuleCategoryArray[which]);
                    // Returning true lets the selection stand.
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_detection_module_module_type)
    void chooseModuleType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_module_type))
            return;
        // The meter category uses the module_type_phase list and every other category uses the
        // module_type list, so the same index can mean a different entry.
        if (Function21.DETECTION_MODULE_METER.code() == mDetectionF1) {
            mModuleTypeArray = getStringArrayRes(R.array.module_type_phase);
        } else {
            mModuleTypeArray = getStringArrayRes(R.array.module_type);
        }
        String details = mModuleTypeView.getResultStr();
        final int selectedIndex = PeripheralUtil.indexOf(mModuleTypeArray, details);
        new MaterialDialog.Builder(mContext)
                .title(R.string.module_type)
                .items(mModuleTypeArray)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, view, which, text) -> {
                    // The index in whichever list was shown becomes the byte that is sent;
                    // changing the category later leaves this value and its label unchanged.
                    mModuleType = (byte) which;
                    mModuleTypeView.setResult(mModuleTypeArray[which]);
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_detection_module_meter_type)
    void chooseMeterType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_meter_type))
            return;
        String details = mModuleMeterTypeView.getResultStr();
        final int selectedIndex = PeripheralUtil.indexOf(mMeterTypeArray, details);
        new MaterialDialog.Builder(mContext)
                .title(R.string.meter_type)
                .items(mMeterTypeArray)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, view, which, text) -> {
                    // The meter type is also sent as the picked index.
                    mMeterType = (byte) which;
                    mModuleMeterTypeView.setResult(mMeterTypeArray[which]);
                    return true;
                })
                .show();
    }


    @OnClick(R.id.giv_detection_module_date)
    void inputDate() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_module_date))
            return;

        // Today's date is both hint and prefill; the confirmed text is later passed to
        // PeripheralUtil.todayWithWeek, so a number keyboard is requested.
        String date = TimeUtil.yearMonthDay();
        MaterialDialog inputDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.date)
                .input(date, date, false, (dialog, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {
                    EditText editText = dialog.getInputEditText();
                    if (editText != null) {
                        String value = editText.getText().toString().trim();
                        mDateView.setResult(value);
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(inputDialog);
        inputDialog.show();
    }

    /**
     * 开始检测
     */
    @OnClick(R.id.tv_detection_module_detection)
    void collectData2Detection() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_detection_module_detection))
            return;
        // Clears the old result before validation, so an early return leaves no stale text.
        mDetectionResult.setResult("");
        //主节点地址
        String mainNodeStr = mMainNodeView.getResultStr();
        //子节点地址
        String subNodeStr = mSubNodeView.getResultStr();
        //日期
        String dateStr = mDateView.getResultStr();

        //判断两个地址（主、从）
        if (TextUtils.isEmpty(mainNodeStr) || TextUtils.isEmpty(subNodeStr)) {
            // An empty address on either side stops here with a toast, before any frame is built.
            ToastUtils.showShort(R.string.input_address);
            return;
        }

        // The date has no default, so this check fires until inputDate has been confirmed once.
        if (TextUtils.isEmpty(dateStr)) {
            ToastUtils.showShort(R.string.input_date);
            return;
        }


        //显示信息：正在检测
        mDetectionResult.setResult(getStringRes(R.string.in_detection));
        // F1 is not passed in; detection reads it from mDetectionF1 itself.
        detection(mainNodeStr, subNodeStr, mModuleType, mMeterType, dateStr);
    }

    /**
     * 发送检测的报文
     *
     * @param mainNodeStr 主节点地址
     * @param subNodeStr  子节点地址
     * @param moduleType  模块类型
     * @param meterType   表型
     * @param date        日期
     */
    private void detection(String mainNodeStr, String subNodeStr, byte moduleType, byte meterType, String date) {

        // Anything thrown while building or sending, for example from a malformed address or from
        // a put beyond the buffer's capacity, lands in the catch below.
        try {
            byte control = new ControlFieldPeripheral().field();
            // The function field is the carrier-detection F0 followed by the selected F1.
            byte[] function = {Function0.DETECTION_CARRIER.code(), mDetectionF1};
            byte[] mainNode = ConvertUtil.hexString2BytesReverse(mainNodeStr);
            byte[] subNode = ConvertUtil.hexString2BytesReverse(subNodeStr);
            // An address that converts to fewer than six bytes is reported in a dialog, and nothing
            // is sent.
            if (FrameUtil.isEmpty(mainNode) || FrameUtil.isEmpty(subNode)
                    || mainNode.length < 6 || subNode.length < 6) {
                showHintDialog(getStringRes(R.string.abnormal_address));
                return;
            }

            // Requests 2+6+6+1+1+2 = 18 bytes, filled in order: main address, sub address, module
            // type, meter type, then the date bytes.
            ByteBuffer buffer = ByteBufferUtil.getByteBuffer(2 + 6 + 6 + 1 + 1 + 2);
            buffer.put(mainNode);
            buffer.put(subNode);
            buffer.put(moduleType);
            buffer.put(meterType);
            buffer.put(PeripheralUtil.todayWithWeek(date));
            // One seq value goes into the frame, the timeout task and the send call, so the reply
            // and the timeout refer to the same request.
            byte seq = (byte) SEQPeripheral.seq();
            byte[] bytes = new GDWPeripheral(mDevice.functionConfig(), mDevice.idBytes(), control, function, buffer.array(), seq).toBytes();
            // After this log the frame is sent with a timeout of 5 * 60 * 1000 = 300000 ms, five
            // minutes. The DetectionTimeoutTask holds the same F1 and seq and the result view.
            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(bytes));

            //任务执行超时
            DetectionTimeoutTask task = new DetectionTimeoutTask(mDetectionF1, seq, mDetectionResult);
            //执行任务
            sendPeripheralMsg(seq, mDetectionF1, bytes, task, 5 * 60 * 1000L);

        } catch (Exception e) {
            LogUtils.wTag(TAG, e.getMessage());
            // On any failure the in-detection text is replaced by the abnormal-detection message.
            mDetectionResult.setResult(getStringRes(R.string.abnormal_detection));
        }
    }

//##################数据接收处理

    /**
     * 解析检测结果
     *
     * @param data
     */
    @Override
    protected void parsePeripheral(byte[] data) {
        // If the parser returns null, the result shows failed detection and nothing else happens.
        GDWPeripheral msg = MessageParserPeripheral.parsePeripheral(data);
        if (msg == null) {
            mDetectionResult.setResult(getStringRes(R.string.fail_detection));
            return;
        }
        byte[] fn = msg.fn();
        // The second function byte is the F1 echoed back. It is used both as the timeout key and
        // to choose how the payload is read.
        byte f1 = fn[1];
        // The pending timeout is cancelled under the key Byte.toString(f1), for example "5",
        // before the response status is checked, so an error reply also stops it.
        LogUtils.iTag(TAG, data.length + " - " + f1);
        //移除超时任务
        cancelTaskWithKeyThenRemove(Byte.toString(f1));
        // A response that is not normal shows the fail prefix and the message's error text, and
        // its payload is not parsed.
        if (!msg.isResponseNormal()) {
            String prefix = functionResultPrefix(f1, false);
            mDetectionResult.setResult(prefix + "：" + msg.errorMsg());
            return;
        }
        // F1 4 and 6 share the F021F104 layout, and F1 5 uses F021F101 and shows a date string.
        // Any other F1 leaves the in-detection text in place.
        if (4 == f1) {
            F021F104 f104 = new F021F104(msg.data());
            // A normal response can still carry error data; that case is shown with the fail
            // prefix and the parser's error string.
            if (f104.isNormalData()) {
                String prefix = functionResultPrefix(f1, true);
                mDetectionResult.setResult(prefix + "：\n" + f104.data2ShowString());
            } else {
                String prefix = functionResultPrefix(f1, false);
                mDetectionResult.setResult(prefix + "：\n" + f104.data2ErrString());
            }
        } else if (5 == f1) {
            F021F101 f101 = new F021F101(msg.data());
            if (f101.isNormalData()) {
                String prefix = functionResultPrefix(f1, true);
                mDetectionResult.setResult(prefix + "：\n" + f101.data2DateStr());
            } else {
                String prefix = functionResultPrefix(f1, false);
                mDetectionResult.setResult(prefix + "：\n" + f101.data2ErrString());
            }
        } else if (6 == f1) {
            F021F104 f104 = new F021F104(msg.data());
            if (f104.isNormalData()) {
                String prefix = functionResultPrefix(f1, true);
                mDetectionResult.setResult(prefix + "：\n" + f104.data2ShowString());
            } else {
                String prefix = functionResultPrefix(f1, false);
                mDetectionResult.setResult(prefix + "：\n" + f104.data2ErrString());
            }
        }
    }

    /**
     * Joins the F1 name and a success or fail word. For example, f1 = 5 with success false gives
     * the collector text followed by the fail text; an unknown F1 gives only the success or fail
     * text.
     */
    private String functionResultPrefix(byte f1, boolean success) {
        String function = "";
        if (4 == f1) {
            function = getStringRes(R.string.carrier_detection_meter);
        } else if (5 == f1) {
            function = getStringRes(R.string.carrier_detection_collector);
        } else if (6 == f1) {
            function = getStringRes(R.string.carrier_detection_courts);
        }
        if (success) {
            function += getStringRes(R.string.success);
        } else {
            function += getStringRes(R.string.fail);
        }
        return function;
    }


}
