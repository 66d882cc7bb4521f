/*
 * Lets the user read and change an RS485 peripheral's serial settings (baud rate, parity, data
 * bits, stop bits, timeout) over the Bluetooth peripheral link. The query and set buttons build a
 * GDWPeripheral frame whose identifier pairs the RS485 function code with 1 (query) or 2 (set).
 * That frame is sent as an SPLCommand carrying a TimeoutTask, with that second byte as its flag.
 * parsePeripheral handles the reply: it cancels the pending timeout by the same key, then either
 * fills the items from an F028F101 payload or shows a result dialog. The selection dialogs and a
 * query's reply keep mCheckBit, mDataBit and mStopBit in step with the text shown, and
 * setRs485Parameter packs those fields together with the baud rate and timeout read from the item
 * text.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f028;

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
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.f028.F028F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

public class RS485ParameterActivity extends BasicPeripheralActivity {
    private static final String TAG = "RS485Parameter";

    /**
     * Array order is the wire encoding: the check-bit byte sent by the set request and read from a
     * query reply is an index into this array.
     */
    @BindArray(R.array.serial_check_bit)
    String[] mCheckArray;
    /**
     * Entries are numeric text; the chosen entry is parsed with Byte.parseByte to give the
     * data-bit byte.
     */
    @BindArray(R.array.serial_data_bit)
    String[] mDataArray;
    /**
     * As with mCheckArray, the stop-bit byte is the index of an entry in this array.
     */
    @BindArray(R.array.serial_stop_bit)
    String[] mStopArray;

    @BindView(R.id.giv_rs485_baudrate)
    GeneralItemView mBaudrateItem;
    @BindView(R.id.giv_rs485_check_bit)
    GeneralItemView mCheckBitItem;
    @BindView(R.id.giv_rs485_data_bit)
    GeneralItemView mDataBitItem;
    @BindView(R.id.giv_rs485_stop_bit)
    GeneralItemView mStopBitItem;
    @BindView(R.id.giv_rs485_timeout)
    GeneralItemView mTimeoutItem;

    /**
     * Encoded values sent by setRs485Parameter. They are seeded in initData and changed only by
     * the selection dialogs; a query reply updates the displayed text but not these fields.
     */
    private byte mCheckBit, mDataBit, mStopBit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peripheral_rs485);
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @OnClick(R.id.tv_rs485_query)
    void queryRs485Parameter() {
        // The second byte, 1, marks a query; parsePeripheral branches on the same byte in the
        // reply, and a query carries an empty payload.
        final byte[] identifier = {Function0.RS485.code(), 1};
        byte seq = (byte) SEQPeripheral.seq();

        F001F101 peripheralDevice = mApplication.peripheralDevice();
        ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        GDWPeripheral gdwPeripheral = new GDWPeripheral(
                peripheralDevice.functionConfig(), peripheralDevice.idBytes(),
                controlField.field(), identifier, new byte[0], seq);

        final byte[] reqMsg = gdwPeripheral.toBytes();
        sendRs485Msg(reqMsg, identifier[1], seq);
    }

    @OnClick(R.id.tv_rs485_set)
    void setRs485Parameter() {
        // The baud rate comes from the item's text, which the input dialog only accepts when it is
        // at least 300.
        byte baudrate = PeripheralUtil.baudrate(mBaudrateItem.getResultStr());

        String timeoutStr = mTimeoutItem.getResultStr();
        // An empty timeout stops here with a toast, before a sequence number is taken or anything
        // is sent.
        if (TextUtils.isEmpty(timeoutStr)) {
            ToastUtils.showShort(R.string.input_timeout);
            return;
        }
        byte timeout = PeripheralUtil.timeout(timeoutStr);

        // The second byte, 2, marks a set request; it selects the success message in
        // parsePeripheral and the set wording in TimeoutTask.
        byte[] identifier = {Function0.RS485.code(), 2};
        byte seq = (byte) SEQPeripheral.seq();

        F001F101 peripheralDevice = mApplication.peripheralDevice();
        ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        // The payload combines the converted baud rate and timeout with the encoded fields held by
        // the dialogs.
        F028F101 f028F101 = new F028F101(baudrate, mCheckBit, mDataBit, mStopBit, timeout);
        GDWPeripheral gdwPeripheral = new GDWPeripheral(
                peripheralDevice.functionConfig(), peripheralDevice.idBytes(),
                controlField.field(), identifier, f028F101.array(), seq);

        final byte[] reqMsg = gdwPeripheral.toBytes();
        sendRs485Msg(reqMsg, identifier[1], seq);
    }

    /**
     * The flag is the identifier byte as text, for example "1" for a query. parsePeripheral passes
     * the same text to cancelTaskWithKeyThenRemove, so a reply clears the pending timeout for its
     * request type.
     */
    private void sendRs485Msg(final byte[] reqMsg, final byte identifier, final byte seq) {
        SPLCommand command = new SPLCommand(seq, reqMsg);
        command.setTask(new TimeoutTask(identifier, seq));
        command.setFlag(Byte.toString(identifier));
        sendThenScheduleTimeoutTask(command);
    }

    @Override
    protected void parsePeripheral(byte[] data) {
        // A null result means the frame could not be parsed; the user sees an empty-message hint
        // and no timeout is cancelled.
        GDWPeripheral gdwPeripheral = MessageParserPeripheral.parsePeripheral(data);
        if (gdwPeripheral == null) {
            showHintDialog(getStringRes(R.string.empty_rcv_msg));
            return;
        }

        byte[] fn = gdwPeripheral.fn();
        byte sFn = fn[1];
        LogUtils.iTag(TAG, data.length + " - " + sFn);

        // Cancelling before the status check means error replies also stop the timeout dialog from
        // appearing later.
        cancelTaskWithKeyThenRemove(Byte.toString(sFn));

        if (gdwPeripheral.isResponseNormal()) {
            if (1 == sFn) {
                // A normal query reply with no data is treated as a failed detection rather than
                // passed to F028F101.
                if (FrameUtil.isEmpty(gdwPeripheral.data())) {
                    showHintDialog(getStringRes(R.string.fail_detection));
                    return;
                }

                F028F101 f028F101 = new F028F101(gdwPeripheral.data());
                showF028F101Data(f028F101);
            } else if (2 == sFn) {
                showHintDialog(getStringRes(R.string.rs_485_parameter_set)
                        .concat(getStringRes(R.string.success)).concat("!"));
            }
            return;
        }
        // Only non-normal responses reach here, and the frame's own error text is shown.
        showHintDialog(gdwPeripheral.errorMsg());
    }

    private void showF028F101Data(F028F101 f028F101) {
        if (f028F101 == null) return;

        // 波特率
        mBaudrateItem.setResult(String.valueOf((f028F101.getBaudrate() & 0xFF) * 300));
        // 校验位
        mCheckBit = f028F101.getCheckBit();
        mCheckBitItem.setResult(mCheckArray[f028F101.getCheckBit()]);
        // 数据位
        mDataBit = f028F101.getDataBit();
        mDataBitItem.setResult(Byte.toString(f028F101.getDataBit()));
        // 停止位
        mStopBit = f028F101.getStopBit();
        mStopBitItem.setResult(mStopArray[f028F101.getStopBit()]);
        // 超时时间
        mTimeoutItem.setResult(String.valueOf(f028F101.getTimeout() & 0xFF));
    }

    private class TimeoutTask extends PeripheralTimeoutTask {
        TimeoutTask(byte identifier, byte seq) {
            super(identifier, seq);
        }

        @Override
        public void onTimeout() {
            String reason = getStringRes(R.string.timeout_reason);
            String functionStr = String.format(reason, getStringRes(R.string.rs_485_parameter_query));
            // A key of 2 switches to the set-parameter wording; any other key keeps the query
            // wording.
            if (2 == key) {
                functionStr = String.format(reason, getStringRes(R.string.rs_485_parameter_set));
            }
            showHintDialog(functionStr);
        }
    }

    @OnClick(R.id.giv_rs485_baudrate)
    void inputBaudrate() {
        // The dialog is not opened when ButtonUtils.isFastDoubleClick reports a repeat tap on this
        // item.
        if (ButtonUtils.isFastDoubleClick(R.id.giv_rs485_baudrate)) return;

        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.collect_unit_baudrate)
                .input("", mBaudrateItem.getResultStr(), false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_NUMBER)//only number
                .positiveText(R.string.confirm)
                .onPositive((dialog1, which) -> {
                    EditText editText = dialog1.getInputEditText();
                    if (editText != null) {
                        String text = editText.getText().toString().trim();
                        // Values below 300 are rejected with a toast, and the early return also
                        // skips the explicit dismiss. For example, 150 leaves the item text
                        // unchanged.
                        if (Integer.parseInt(text) < 300) {
                            ToastUtils.showShort(R.string.invalid_baudrate);
                            return;
                        }
                        mBaudrateItem.setResult(text);
                    }
                    dialog1.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    @OnClick(R.id.giv_rs485_check_bit)
    void choseCheckBit() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_rs485_check_bit)) return;

        int selectIndex = PeripheralUtil.indexOf(mCheckArray, mCheckBitItem.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.verify_mode)
                .items(mCheckArray)
                .itemsCallbackSingleChoice(selectIndex, (dialog, itemView, which, text) -> {
                    // The list index itself is the encoded check bit, so no string lookup is
                    // needed here.
                    mCheckBit = (byte) which;
                    mCheckBitItem.setResult(mCheckArray[which]);
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_rs485_data_bit)
    void choseDataBit() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_rs485_data_bit)) return;

        int selectIndex = PeripheralUtil.indexOf(mDataArray, mDataBitItem.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.data_bit)
                .items(mDataArray)
                .itemsCallbackSingleChoice(selectIndex, (dialog, itemView, which, text) -> {
                    // The data bit is the number written in the entry, not its index, unlike check
                    // and stop bits.
                    mDataBit = Byte.parseByte(mDataArray[which]);
                    mDataBitItem.setResult(mDataArray[which]);
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_rs485_stop_bit)
    void choseStopBit() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_rs485_stop_bit)) return;

        int selectIndex = PeripheralUtil.indexOf(mStopArray, mStopBitItem.getResultStr());
        new MaterialDialog.Builder(mContext)
                .title(R.string.stop_bit)
                .items(mStopArray)
                .itemsCallbackSingleChoice(selectIndex, (dialog, itemView, which, text) -> {
                    mStopBit = (byte) which;
                    mStopBitItem.setResult(mStopArray[which]);
                    return true;
                })
                .show();
    }

    @OnClick(R.id.giv_rs485_timeout)
    void inputTimeout() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_rs485_timeout)) return;

        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.timeout_time)
                .input("", mTimeoutItem.getResultStr(), false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_NUMBER)//only number
                .positiveText(R.string.confirm)
                .onPositive((dialog1, which) -> {
                    EditText editText = dialog1.getInputEditText();
                    if (editText != null) {
                        String text = editText.getText().toString().trim();
                        // Timeouts above 200 are rejected; there is no lower bound here beyond the
                        // numeric input type.
                        if (Integer.parseInt(text) > 200) {
                            ToastUtils.showShort(R.string.invalid_timeout_time);
                            return;
                        }
                        mTimeoutItem.setResult(text);
                    }
                    dialog1.dismiss();
                })
                .negativeText(R.string.cancel)
                .build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    private void initData() {
        // 波特率
        String baudrateStr = getStringRes(R.string.baud_rate_1200);
        mBaudrateItem.setPrefix(getStringRes(R.string.collect_unit_baudrate));
        mBaudrateItem.setResult(baudrateStr);

        // 校验位
        String checkBitStr = getStringRes(R.string.check_bit_even);
        mCheckBitItem.setPrefix(getStringRes(R.string.verify_mode));
        mCheckBitItem.setResult(checkBitStr);
        // The default text is converted to its encoded byte so that the field matches what is
        // displayed before any dialog is used.
        mCheckBit = PeripheralUtil.checkMode(checkBitStr);

        // 数据位
        String dataBitStr = getStringRes(R.string.data_bit_default);
        mDataBitItem.setPrefix(getStringRes(R.string.data_bit));
        mDataBitItem.setResult(dataBitStr);
        mDataBit = PeripheralUtil.dataBit(dataBitStr);

        // 停止位
        String stopBitStr = getStringRes(R.string.stop_bit_default);
        mStopBitItem.setPrefix(getStringRes(R.string.stop_bit));
        mStopBitItem.setResult(stopBitStr);
        mStopBit = PeripheralUtil.stopBit(stopBitStr);

        // 超时时间
        mTimeoutItem.setPrefix(getStringRes(R.string.timeout_time_unit));
        // The timeout starts at "1", so setRs485Parameter passes its empty check unless the text
        // is changed.
        mTimeoutItem.setResult("1");
    }

    private void initView() {
        titleFragment(R.id.include_rs485_settings).setTitleText(R.string.rs_485_parameter_set);
    }

}
