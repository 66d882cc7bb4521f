/*
 * Lets the user send raw hex bytes out of a chosen serial port on the connected peripheral, then
 * reports whether the peripheral accepted them. The port number comes from a number dialog and the
 * serial settings come from a SerialParameterFragment. Both go into one shared F004F101Request,
 * and the send button adds the hex payload to it. transmit validates that request and wraps it in
 * a GDWPeripheral frame with function code DATA_TRANSPARENT/1, queued together with a
 * TransmitTimeoutTask keyed "1". When a reply arrives, parsePeripheral cancels that task and shows
 * either the peripheral's error message or a success toast.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f004;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.R;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.f004.F004F101Request;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.peripheral.function.FunctionType;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.ui.connect.widget.SerialParameterFragment;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.RegexUtil;
import com.cyreria.operation.utils.ToastUtils;

public class PeripheralUnvarnishedTransmitActivity extends BasicQueueActivity
        implements SerialParameterFragment.OnSelectListener {

    private static final String TAG = "unvarnished";

    @BindView(R.id.giv_unvarnished_transmit_function)
    GeneralItemView mFunctionView;
    @BindView(R.id.giv_unvarnished_transmit_port)
    GeneralItemView mPortView;
    @BindView(R.id.giv_unvarnished_transmit_port_param)
    GeneralItemView mPortParamView;
    @BindView(R.id.et_unvarnished_transmit_edit)
    EditText mCommandEdit;

    private SerialParameterFragment mSerialParameterFragment;
    /**
     * Holds the request state shared by the port dialog, the parameter picker and the send button;
     * it is created once in initData, so port and serial settings persist between sends until
     * changed.
     */
    private F004F101Request mF004F101Request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unvarnished_transmit);
        ButterKnife.bind(this);
        // initView only sets labels, so it can run first; initData must run before any click
        // handler, since those handlers use mF004F101Request and mSerialParameterFragment.
        initView();
        initData();
    }

    private void initData() {
        mF004F101Request = new F004F101Request();
        // The function type is fixed here, so every request built on this screen is data
        // transparent.
        mF004F101Request.setFunctionType(FunctionType.DATA_TRANSPARENT.type());
        mSerialParameterFragment = new SerialParameterFragment();
        mSerialParameterFragment.setOnSelectListener(this);
    }

    @OnClick(R.id.giv_unvarnished_transmit_port)
    void inputPortSerial() {
        // A second tap that arrives too soon after the first is ignored, so only one port dialog
        // opens.
        if (ButtonUtils.isFastDoubleClick(R.id.giv_unvarnished_transmit_port)) {
            return;
        }

        String portNum = mPortView.getResultStr();
        // The dialog is prefilled with the port shown now; passing false for allowEmptyInput keeps
        // confirm disabled while the field is empty, and the number input type limits typing to
        // digits.
        MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.port_no)
                .input("", portNum, false, (d, result) -> {})
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveText(R.string.confirm)
                .onPositive((md, dialogAction) -> {
                    EditText et = md.getInputEditText();
                    // If the dialog has no input field, the port stays unchanged but the dialog
                    // still closes.
                    if (null != et) {
                        String s = et.getText().toString().trim();
                        int port;
                        try {
                            port = Integer.parseInt(s);
                        } catch (NumberFormatException e) {
                            port = -1;
                        }
                        if (port < 0 || port > Byte.MAX_VALUE) {
                            showHintDialog(getStringRes(R.string.check_parameter));
                            md.dismiss();
                            return;
                        }
                        mPortView.setResult(s);
                        // The label and the request are updated together, so the row shows what
                        // will be sent; checkNoneNull takes the port as a signed byte, so only
                        // values from 0 to 127 fit, e.g. "12" gives port 12.
                        mF004F101Request.setPortNumber((byte) port);
                    }
                    md.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(materialDialog);
        materialDialog.show();
    }

    @OnClick(R.id.giv_unvarnished_transmit_port_param)
    void selectPortParameter() {
        mSerialParameterFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onSelectParameter(byte baudrate, byte data, byte check, byte stop) {
        mF004F101Request.setBaudrate(baudrate);
        mF004F101Request.setData(data);
        mF004F101Request.setCheck(check);
        mF004F101Request.setStop(stop);
    }

    @Override
    public void onSelectCancel() {

    }

    @SuppressWarnings("all")
    @OnClick(R.id.tv_unvarnished_transmit_send)
    void collectData2Transmit() {
        String transmitEdit = mCommandEdit.getText().toString().trim();
        if (TextUtils.isEmpty(transmitEdit)) {
            showHintDialog(getStringRes(R.string.empty_transparent_data));
            return;
        }
        // Text that fails the hex pattern check is rejected before conversion, and nothing is
        // sent.
        if (!RegexUtil.isMatch("[0-9a-fA-F]+", transmitEdit)) {
            showHintDialog(getStringRes(R.string.unmatched_transparent_data));
            return;
        }

        // If hexString2Bytes throws, setTransmit never runs and the earlier transmit bytes stay in
        // the request; any failure while converting or framing is logged under TAG and shown as a
        // generic data error.
        try {
            mF004F101Request.setTransmit(ConvertUtil.hexString2Bytes(transmitEdit));
            transmit(mF004F101Request);
        } catch (Exception e) {
            LogUtils.wTag(TAG, e.getMessage());
            showHintDialog(getStringRes(R.string.data_exception));
        }
    }

    private void transmit(F004F101Request f004F101Request) {
        // checkNoneNull must pass, meaning port, serial parameters and transmit bytes have all
        // been set; otherwise the user is told to check the parameters and no frame is built.
        if (!f004F101Request.checkNoneNull()) {
            showHintDialog(getStringRes(R.string.check_parameter));
            return;
        }
        F001F101 device = mApplication.peripheralDevice();
        byte[] idBytes = device.idBytes();
        ControlFieldPeripheral controlFieldPeripheral = new ControlFieldPeripheral();
        // The function code is two bytes: the DATA_TRANSPARENT group code followed by sub-function
        // 1; parsePeripheral matches the reply's second byte against this 1.
        byte function1 = Function0.DATA_TRANSPARENT.code();
        byte function2 = 1;
        byte[] functionCodeBytes = new byte[]{function1, function2};

        // A fresh sequence number ties this frame, its SPLCommand and its timeout task together.
        byte seq = (byte) SEQPeripheral.seq();
        GDWPeripheral gPeri = new GDWPeripheral(device.functionConfig(),
                idBytes, controlFieldPeripheral.field(), functionCodeBytes,
                f004F101Request.toSendBytes(), seq);
        byte[] frameBytes = gPeri.toBytes();
        SPLCommand command = new SPLCommand(seq, frameBytes);
        // The timeout task key and the command flag are both sub-function 1, with the flag as the
        // string "1"; parsePeripheral passes that same string to cancelTaskWithKeyThenRemove, so
        // changing function2 must keep all three in step.
        command.setTask(new TransmitTimeoutTask(function2, seq));
        command.setFlag(Byte.toString(function2));
        sendThenScheduleTimeoutTask(command);
    }

    @Override
    protected void denyRetryStop() {

    }

    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void parsePeripheral(byte[] data) {
        // A null result means the reply could not be decoded; no task is cancelled in that case,
        // so the pending timeout can still fire.
        GDWPeripheral gPeri = MessageParserPeripheral.parsePeripheral(data);
        if (gPeri == null) {
            showHintDialog(getStringRes(R.string.fail_transfer));
            return;
        }
        byte[] functionCodeBytes = gPeri.fn();
        // The second function byte identifies the sub-function; a transmit reply carries 1, which
        // gives the cancel key "1".
        byte function = functionCodeBytes[1];
        LogUtils.iTag(TAG, data.length + " - " + function);
        cancelTaskWithKeyThenRemove(Byte.toString(function));
        // The timeout is cancelled before the status check, so an error reply shows only its own
        // message and no later timeout hint.
        if (!gPeri.isResponseNormal()) {
            showHintDialog(gPeri.errorMsg());
            return;
        }
        // Only sub-function 1 gets a success toast; other normal replies just cancel their task.
        if ((byte) 1 == function) {
            ToastUtils.showShort(R.string.success_transfer);
        }
    }

    @Override
    protected void parse698(FrameDlt698 dlt698) {

    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {

    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum type) {
        // Replies in the 3762 protocol are not handled on this screen and only show an
        // unsupported-function hint.
        showHintDialog(getStringRes(R.string.unopened_function));
    }

    @SuppressWarnings("all")
    private void initView() {
        titleFragment(R.id.fragment_unvarnished_transmit).setTitleText(R.string.only_data_transparent_transmission);
        mFunctionView.setPrefix(getStringRes(R.string.function_type));
        mFunctionView.setResult(getStringRes(R.string.only_data_transparent_transmission));
        mPortView.setPrefix(getStringRes(R.string.port_no));
        mPortParamView.setPrefix(getStringRes(R.string.port_parameter));
        // ">" marks this row as one that opens a picker, rather than a row showing a chosen value.
        mPortParamView.setResult(">");
    }

    /**
     * Timeout callback for one transmit frame, built with key 1 and the frame's seq;
     * parsePeripheral cancels it once a reply is decoded.
     */
    private class TransmitTimeoutTask extends PeripheralTimeoutTask {

        TransmitTimeoutTask(byte key, byte seq) {
            super(key, seq);
        }

        @Override
        public void onTimeout() {
            // The message is the timeout_reason template filled in with the transfer label.
            showHintDialog(
                    String.format(
                            getStringRes(R.string.timeout_reason),
                            getStringRes(R.string.transfer)
                    )
            );
        }
    }
}
