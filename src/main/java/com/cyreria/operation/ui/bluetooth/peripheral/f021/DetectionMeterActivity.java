/*
 * Builds a whole-unit carrier detection request from the main and sub node addresses plus the
 * chosen module and meter types, sends it to the peripheral and shows the reply. Tapping the
 * detect button checks the addresses, then detectionMeter packs them into a GDWPeripheral frame
 * with a fresh sequence number and hands it to sendPeripheralMsg together with a
 * DetectionTimeoutTask that writes to the result view. parsePeripheral receives the reply, cancels
 * that pending task and writes success, error text or failure into mDetectionResult. The type
 * dialogs store the chosen row indexes in mModuleType and mMeterType, which the next request
 * reads.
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
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.f021.F021F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.DetectionTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.AssetNumberView;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;

/**
 * 整机检测
 */
public class DetectionMeterActivity extends BasicPeripheralActivity {

    private static final String TAG = "DetectionMeterActivity";
    @BindView(R.id.anv_detection_meter_id)
    AssetNumberView mAssetNumberView;
    @BindView(R.id.giv_detection_meter_courts_id)
    GeneralItemView mMainNodeView;
    @BindView(R.id.ll_detection_meter_subnode_layout)
    LinearLayout mSubNodeLayout;
    @BindView(R.id.giv_detection_meter_subnode_id)
    GeneralItemView mSubNodeView;
    @BindView(R.id.giv_detection_meter_module_type)
    GeneralItemView mModuleTypeView;
    @BindView(R.id.giv_detection_meter_type)
    GeneralItemView mMeterTypeView;
    @BindView(R.id.giv_detection_meter_result)
    GeneralItemView mDetectionResult;

    @BindArray(R.array.module_type)
    String[] mModuleTypeArray;
    @BindArray(R.array.meter_type)
    String[] mMeterTypeArray;

    /**
     * Index chosen in the module type dialog, sent as-is; it stays 0, the first array entry, until
     * a choice is made.
     */
    private byte mModuleType;
    private byte mMeterType;
    /**
     * Second function byte of every request; parsePeripheral also matches it against the reply's
     * second function byte.
     */
    private byte mFunction1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_meter);
        ButterKnife.bind(this);
        mFunction1 = 0x01;
        initView();
    }

    @OnClick(R.id.tv_detection_meter_detection)
    void collectData2DetectionMeter() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_detection_meter_detection)) {
            return;
        }
        String mainNodeId = mMainNodeView.getResultStr();
        String subNodeId = mSubNodeView.getResultStr();
        // The sub node starts empty in initView, so detection is refused with a toast until both
        // addresses have text.
        if (TextUtils.isEmpty(mainNodeId) || TextUtils.isEmpty(subNodeId)) {
            ToastUtils.showShort(R.string.input_address);
            return;
        }
        detectionMeter(mainNodeId, subNodeId, mModuleType, mMeterType);
    }

    private void detectionMeter(String mainNodeId, String subNodeId, byte moduleType, byte meterType) {
        F001F101 f001F101 = mApplication.peripheralDevice();
        ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        // The first byte selects carrier detection and the second is mFunction1, set to 0x01 in
        // onCreate.
        byte[] function = new byte[]{Function0.DETECTION_CARRIER.code(), mFunction1};

        byte[] mainIdBytes = ConvertUtil.hexString2BytesReverse(mainNodeId);
        byte[] subIdBytes = ConvertUtil.hexString2BytesReverse(subNodeId);
        // Stops before any frame is built when either converted address is empty or not 6
        // bytes.
        if (FrameUtil.isEmpty(mainIdBytes) || FrameUtil.isEmpty(subIdBytes)
                || mainIdBytes.length != 6 || subIdBytes.length != 6) {
            showHintDialog("");
            return;
        }
        // 14 bytes fits two 6-byte addresses plus one module byte and one meter byte; the 12-digit
        // default main address, read as hex, gives 6 bytes.
        ByteBuffer data = ByteBufferUtil.getByteBuffer(14);

        data.put(mainIdBytes);
        data.put(subIdBytes);
        data.put(moduleType);
        data.put(meterType);
        // Taken once and reused for both the frame and the timeout task, so a reply and its
        // timeout refer to the same request.
        byte seq = (byte) SEQPeripheral.seq();

        GDWPeripheral gdwPeripheral = new GDWPeripheral(f001F101.functionConfig(), f001F101.idBytes(),
                controlField.field(), function, data.array(), seq);
        byte[] frame = gdwPeripheral.toBytes();
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(frame));
        DetectionTimeoutTask task = new DetectionTimeoutTask(mFunction1, seq, mDetectionResult);
        // The same sequence and function byte go in here as in the task; 300000L is passed as the
        // timeout value.
        sendPeripheralMsg(seq, mFunction1, frame, task, 300000L);
    }

    @Override
    protected void parsePeripheral(byte[] data) {
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(data);
        if (peripheral == null) {
            mDetectionResult.setResult(getStringRes(R.string.fail_detection));
            return;
        }

        // Second function byte of the reply, for example 0x01 for a whole-unit detection reply.
        byte fun1 = peripheral.fn()[1];
        LogUtils.iTag(TAG, data.length + " - " + fun1);
        // Runs before the error check, so any parsed reply, failed or not, removes the pending
        // timeout task; the key is the byte's decimal text, for example "1" for 0x01.
        cancelTaskWithKeyThenRemove(Byte.toString(fun1));

        if (!peripheral.isResponseNormal()) {
            mDetectionResult.setResult(peripheral.errorMsg());
            return;
        }

        // Only a reply whose second function byte equals mFunction1 is decoded; other normal
        // replies leave the result view unchanged. Normal data is a date, other data an error.
        if (mFunction1 == fun1) {
            F021F101 f021F101 = new F021F101(peripheral.data());
            if (f021F101.isNormalData()) {
                mDetectionResult.setResult(getStringRes(R.string.success) + ": " + f021F101.data2DateStr());
            } else {
                mDetectionResult.setResult(getStringRes(R.string.fail) + ": " + f021F101.data2ErrString());
            }
        }
    }

    @OnClick(R.id.giv_detection_meter_courts_id)
    void inputMainNodeId() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_meter_courts_id)) {
            return;
        }

        String address = mMainNodeView.getResultStr();
        // The false argument keeps the dialog from accepting empty input; the text is read in
        // onPositive, so the input callback is left empty.
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_main_node)
                .input("", address, false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog12, which) -> {
                    EditText editText = dialog12.getInputEditText();
                    if (editText != null) {
                        // Trimmed so leading or trailing spaces never reach the hex conversion in
                        // detectionMeter.
                        String result = editText.getText().toString().trim();
                        mMainNodeView.setResult(result);
                    }
                    dialog12.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    /**
     * 输入从结点地址
     */
    @OnClick(R.id.giv_detection_meter_subnode_id)
    void inputSubNodeId() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_meter_subnode_id)) {
            return;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.address_sub_node)
                .input("", mSubNodeView.getResultStr(), false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog12, which) -> {
                    EditText editText = dialog12.getInputEditText();
                    if (editText != null) {
                        mSubNodeView.setResult(editText.getText().toString().trim());
                    }
                    dialog12.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    @OnClick(R.id.giv_detection_meter_module_type)
    void chooseModuleType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_meter_module_type)) {
            return;
        }

        new MaterialDialog.Builder(mContext)
                .title(R.string.module_type)
                .items(mModuleTypeArray)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                    // The row index becomes the module type byte sent in the request; returning
                    // true accepts the choice.
                    mModuleType = (byte) which;
                    mModuleTypeView.setResult(mModuleTypeArray[which]);
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_detection_meter_type)
    void chooseMeterType() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_detection_meter_type)) {
            return;
        }

        new MaterialDialog.Builder(mContext)
                .title(R.string.meter_type)
                .items(mMeterTypeArray)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                    // Same index-to-byte rule as the module type dialog, applied to the meter
                    // type.
                    mMeterType = (byte) which;
                    mMeterTypeView.setResult(mMeterTypeArray[which]);
                    return true;
                })
                .show();
    }

    private void initView() {
        TitleFragment title = titleFragment(R.id.include_detection_meter);
        title.setTitleText(R.string.carrier_detection_meter_whole);

        mMainNodeView.setPrefix(getStringRes(R.string.address_main_node));
        // Preset main node address; it can be changed through inputMainNodeId.
        mMainNodeView.setResult("123456789012");
        mSubNodeView.setPrefix(getStringRes(R.string.address_sub_node));
        mSubNodeView.setResult("");
        mModuleTypeView.setPrefix(getStringRes(R.string.module_type));
        mMeterTypeView.setPrefix(getStringRes(R.string.meter_type));
        mDetectionResult.setPrefix(getStringRes(R.string.only_result));

        // The asset number input is hidden and the sub node row shown, since this request is
        // addressed by node addresses instead.
        goneView(mAssetNumberView);
        goneView(R.id.ll_detection_meter_asset_number_layout);
        visibleView(mSubNodeLayout);
    }
}
