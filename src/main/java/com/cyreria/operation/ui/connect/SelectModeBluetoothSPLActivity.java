/*
 * Lets the user pick one of three working modes (forwarding to a concentrator, CCO, or direct
 * connection to a terminal) for a Bluetooth serial module, configures the module, and then opens a
 * connection in that mode. Picking a mode shows a serial parameter dialog, and its result is sent
 * as a configuration frame under the peripheral protocol. When the module acknowledges the
 * configuration, the client protocol is switched to the one for that mode and a
 * transparent-pass-through frame is sent; the module's reply sets inTransparent. Only in
 * transparent mode do the connect buttons send 3762, transcriber, 3761 or 698 requests. Their
 * parsed replies store the address in mApplication and open the debug screen.
 */
package com.cyreria.operation.ui.connect;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.UsbModeEnum;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.get.FramingGetPeripheral;
import com.cyreria.operation.frame.get.FramingGetTranscriber;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.frame.parse.MessageParserTranscriber;
import com.cyreria.operation.frame.parse.ParseUtils;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.Tool;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.GDW3761DataUnit;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.transcriber.AFNF0F27;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.connect.widget.SerialParameterFragment;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ModelUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.List;

/**
 * 串口蓝牙：选择转发、CCO、直连模式
 */
public class SelectModeBluetoothSPLActivity extends BasicCommunicationActivity implements View.OnClickListener,
        SerialParameterFragment.OnSelectListener {

    /**
     * Used both as the log tag and as the fragment tag when the serial parameter dialog is shown.
     */
    private static final String TAG = "BluetoothSerialMode";

    /**
     * Set only by the 698 or 3761 check boxes and cleared on resume; direct connect refuses to run
     * while it is null, and a successful DIRECT configuration switches the client to this protocol
     * when it is set.
     */
    private ProtocolEnum mDirectProtocol;
    /**
     * Module address taken from the launching intent; it is passed into every peripheral frame
     * (configure, enter and exit transparent) and is null when the extra is absent.
     */
    private byte[] mModuleId;
    /**
     * Set true only when the module replies to the enter-transparent frame (fn 0x30/2) and false
     * on the exit reply (0x30/3); it gates the connect, CCO and direct buttons.
     */
    private boolean inTransparent;

    // 当前模式，转发，cco，直连
    private UsbModeEnum mUsbMode;
    // 标识配置 转发/cco/直连 成功
    private boolean isSuccessConfigTranscriber, isSuccessConfigCco, isSuccessConfigDirect;

    /**
     * Mode selectors; switchModeLayoutVisibility keeps exactly one of them checked.
     */
    private CheckedTextView mModeTranscriberText, mModeCcoText, mModeConcentratorText;
    /**
     * Panels for CCO and direct mode; at most one mode panel is visible at a time.
     */
    private RelativeLayout mCcoModeLayout, mConcentratorModeLayout;

    // 初始化集中器：初始化集中器、配置串口波特率、频率点
    private LinearLayout mInitTranscriberLayout;
    /**
     * Shows the first concentrator id returned by a network search; connectConcentrator reads it
     * back and needs it to be non-empty.
     */
    private TextView mCourtsIdText;
    /**
     * Frequency value shared by frequency get, frequency set and connect; it starts as "1" and
     * accepts digits only.
     */
    private EditTextSPL mFrequencyBaudEdit;
    /**
     * Created once in initData and reused for every mode click, so the listener set there receives
     * all parameter selections.
     */
    private SerialParameterFragment mSerialParameter;
    /**
     * Latest packet serial from PacketSerial, refreshed before each transcriber frame is built.
     */
    private int mPacketSerial;

    // 直连方式
    private CheckedTextView mProtocolName698, mProtocolName3761;

    /**
     * Order matters: initView must find the views before onResume runs, because onResume changes
     * their state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_serial_mode);
        // Reads the module address first, so it is set before any frame that uses it can be built.
        resolveIntent();
        initView();
        initData();
    }

    /**
     * 解析启动本Activity的intent
     */
    private void resolveIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        // Stays null if the extra is missing; switchTransparentMode checks for that before
        // sending.
        mModuleId = intent.getByteArrayExtra("h_module_address");
    }

    /**
     * Registers the data listener and starts in the peripheral protocol, because the first frames
     * sent (module configuration) and their replies are peripheral frames.
     */
    private void initData() {
        setDataListener();
        // 在这里切换为 peripheral
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        inTransparent = false;
        mSerialParameter = new SerialParameterFragment();
        mSerialParameter.setOnSelectListener(this);
    }

    /**
     * Every return to this screen resets it to a clean state: peripheral protocol, no mode counted
     * as configured, no direct protocol checked, and all mode selectors shown unhighlighted. After
     * this, onSelectParameter sends the configuration again even for a mode that was set before.
     */
    @Override
    protected void onResume() {
        setDataListener();
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        isSuccessConfigCco = false;
        isSuccessConfigDirect = false;
        isSuccessConfigTranscriber = false;

        mProtocolName698.setChecked(false);
        mProtocolName3761.setChecked(false);
        mDirectProtocol = null;

        mModeTranscriberText.setBackground(getDrawableRes(R.color.transparent));
        mModeTranscriberText.setTextColor(getColorRes(R.color.black));

        mModeCcoText.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
        mModeCcoText.setTextColor(getColorRes(R.color.black));

        mModeConcentratorText.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
        mModeConcentratorText.setTextColor(getColorRes(R.color.black));

        super.onResume();
    }

    /**
     * Routes every button on the screen. The three mode buttons choose the mode and then open the
     * parameter dialog. The other buttons send requests through ClientManager and stop with a
     * toast when the link is not connected. Connect, CCO and direct also need inTransparent; when
     * it is false they only write a log line.
     */
    @Override
    public void onClick(View view) {
        if (R.id.tv_serial_mode_transcriber == view.getId()) {
            // The mode must be set before the dialog opens, because onSelectParameter reads
            // mUsbMode to pick the module mode byte.
            switchModeLayoutVisibility(1);
            mSerialParameter.show(getSupportFragmentManager(), TAG);
        } else if (R.id.tv_serial_mode_cco == view.getId()) {
            switchModeLayoutVisibility(2);
            mSerialParameter.show(getSupportFragmentManager(), TAG);
        } else if (R.id.tv_serial_mode_concentrator == view.getId()) {
            switchModeLayoutVisibility(3);
            mSerialParameter.show(getSupportFragmentManager(), TAG);
        } else if (R.id.tv_concentrator_get == view.getId()) {
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.first_connect_serial);
                return;
            }
            // Switches the client to the transcriber protocol and sends the search frame; the
            // reply (AFN F0, Fn 27) fills mCourtsIdText in parse3762.
            searchConcentrator();
        } else if (R.id.tv_concentrator_set == view.getId()) {
            if (inTransparent) {
                // 连接集中器
                if (!ClientManager.getManager().isConnected()) {
                    ToastUtils.showShort(R.string.first_connect_serial);
                    return;
                }
                // connect
                connectConcentrator();
            } else {
                Log.e(TAG, "-> out transparent;");
            }
        } else if (R.id.tv_serial_frequency_get == view.getId()) {
            // 获取集中器的频率
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.first_connect_serial);
                return;
            }
            // get
            concentratorFrequencyGet();
        } else if (R.id.tv_serial_frequency_set == view.getId()) {
            // 参数设置-频率设置
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.first_connect_serial);
                return;
            }
            String freqStr = mFrequencyBaudEdit.getEditString();
            if (TextUtils.isEmpty(freqStr)) {
                ToastUtils.showShort(R.string.empty_frequency);
                return;
            }
            // The edit field accepts digits only, so the text is parsed as a plain decimal;
            // concentratorFrequencySet converts it before framing it.
            concentratorFrequencySet(Integer.parseInt(freqStr));
        } else if (R.id.tv_serial_cco_mode_connect == view.getId()) {
            // CCO-打开
            if (inTransparent) {
                // Requests the main node address over 3762; the reply AFN 03 Fn 4 is handled in
                // parse3762.
                getMainNodeAddress3762();
            } else {
                Log.e(TAG, "-> out transparent;");
            }
        } else if (R.id.ctv_protocol_select_698 == view.getId()) {
            // The two protocol boxes act as a pair: checking one unchecks the other and records
            // the choice in mDirectProtocol.
            mProtocolName3761.setChecked(false);
            mProtocolName698.setChecked(true);
            mDirectProtocol = ProtocolEnum.PROTOCOL_698;
        } else if (R.id.ctv_protocol_select_3761 == view.getId()) {
            mProtocolName698.setChecked(false);
            mProtocolName3761.setChecked(true);
            mDirectProtocol = ProtocolEnum.PROTOCOL_3761;
        } else if (R.id.tv_serial_direct_connect == view.getId()) {
            // 直连-打开
            if (inTransparent) {
                // 在转发模式，透明传输中，蓝牙串口线连接。
                if (null == mDirectProtocol) {
                    ToastUtils.showShort(R.string.select_protocol_type);
                    return;
                }
                // The client protocol must be set before sending, so that the reply is parsed as
                // 3761 or 698. The request is the same terminal-address command for both
                // protocols; parse3761 or parse698 handles the answer.
                ClientManager.getManager().setProtocolEnum(mDirectProtocol);
                getMainNodeId3761();
            } else {
                Log.e(TAG, "-> out transparent;");
            }
        }
    }

    /**
     * 显示或隐藏布局
     * @param index 1：转发模式布局；2：CCO布局；3：直连布局；
     */
    private void switchModeLayoutVisibility(int index) {
        // Any index other than 1 to 3 only shows an error toast and leaves the mode and layouts
        // unchanged.
        if (index != 1 && index != 2 && index != 3) {
            ToastUtils.showShort(R.string.error_parameter);
            return;
        }
        // Each branch sets mUsbMode, checks only its own selector and shows only its own panel, so
        // exactly one mode panel stays visible.
        if (1 == index) {
            mUsbMode = UsbModeEnum.TRANSCRIBER;
            mModeTranscriberText.setChecked(true);
            mModeCcoText.setChecked(false);
            mModeConcentratorText.setChecked(false);
            mInitTranscriberLayout.setVisibility(View.VISIBLE);

            mCcoModeLayout.setVisibility(View.GONE);
            mConcentratorModeLayout.setVisibility(View.GONE);
        } else if (2 == index) {
            mUsbMode = UsbModeEnum.CCO;
            mModeCcoText.setChecked(true);
            mModeTranscriberText.setChecked(false);
            mModeConcentratorText.setChecked(false);
            mCcoModeLayout.setVisibility(View.VISIBLE);

            mInitTranscriberLayout.setVisibility(View.GONE);
            mConcentratorModeLayout.setVisibility(View.GONE);
        } else {
            mUsbMode = UsbModeEnum.DIRECT;
            mModeConcentratorText.setChecked(true);
            mModeTranscriberText.setChecked(false);
            mModeCcoText.setChecked(false);
            mConcentratorModeLayout.setVisibility(View.VISIBLE);

            mInitTranscriberLayout.setVisibility(View.GONE);
            mCcoModeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置模块基本信息: 透传端口、波特率等，使其与当前模式匹配
     * @param baudrate 波特率
     * @param dataBit  数据位
     */
    @Override
    public void onSelectParameter(byte baudrate, byte dataBit, byte checkMode, byte bitStop) {
        // Maps the mode to the module mode byte: TRANSCRIBER gives 1 and CCO gives 0; DIRECT, or a
        // mode never chosen, gives 2. For example, after tapping the CCO button, moduleMode is 0.
        int moduleMode = UsbModeEnum.TRANSCRIBER == mUsbMode ? 1 : UsbModeEnum.CCO == mUsbMode ? 0 : 2;
        // The frame serial is the PiId counter cut down to its low byte.
        byte serialNo = (byte) PiId.getPiId();
        byte[] sendCmd = FramingGetPeripheral.configParameters(mModuleId, (byte) moduleMode, baudrate, dataBit, checkMode, bitStop, serialNo);
        // The frame is sent only when the current mode has not been configured yet, so picking
        // parameters again for a configured mode sends nothing. If mUsbMode is null, no branch
        // matches and nothing is sent. Each branch switches back to the peripheral protocol first,
        // so the 0x30/1 reply reaches parsePeripheral.
        if (UsbModeEnum.TRANSCRIBER == mUsbMode && !isSuccessConfigTranscriber) {
            ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
            ClientManager.getManager().sendMsg(sendCmd);
        } else if (UsbModeEnum.CCO == mUsbMode && !isSuccessConfigCco) {
            ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
            ClientManager.getManager().sendMsg(sendCmd);
        } else if (UsbModeEnum.DIRECT == mUsbMode && !isSuccessConfigDirect) {
            ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
            ClientManager.getManager().sendMsg(sendCmd);
        }
    }

    @Override
    public void onSelectCancel() {
        // Cancelling leaves the module unconfigured and only shows a hint to pick parameters.
        showHintDialog(getStringRes(R.string.select_bluetooth_parameter));
    }

    /**
     * 直连级3761协议：获取主节点地址
     */
    private void getMainNodeId3761() {
        // Sent under whichever direct protocol was just set, and logged in hex for tracing.
        byte[] getId = CommandGetter.getTerminalAddress();
        LogUtils.eTag(TAG, ConvertUtil.bytes2HexString(getId, 0, getId.length, true));
        ClientManager.getManager().sendMsg(getId);
    }

    /**
     * 3762 协议 读取通讯模块地址
     */
    private void getMainNodeAddress3762() {
        // A fresh serial goes into the information field, and the frame is built with AFN 3 and Fn
        // 4, matching the reply branch in parse3762. The hex frame is also saved to SplFileCache
        // before it is sent.
        byte[] information = Frame3762Util.getInformationField(PacketSerial.getSerialNumber());
        byte[] send = Framing3762Get.getDataFreeUnitMsg(information, (byte) 3, 4);
        SplFileCache.saveTranscriberExceptionMsg(ConvertUtil.bytes2HexString(send));
        ClientManager.getManager().sendMsg(send);
    }

    private void searchConcentrator() {
        // 搜索集中器
        mPacketSerial = PacketSerial.getSerialNumber();
        byte[] send = FramingGetTranscriber.getAFNF0HF30(mPacketSerial);
        // Only the search switches to the transcriber protocol explicitly; the other transcriber
        // requests rely on the protocol already set, for example by a TRANSCRIBER configuration
        // reply.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_TRANSCRIBER);
        ClientManager.getManager().sendMsg(send);
    }

    private void connectConcentrator() {
        // connect concentrator
        String id = mCourtsIdText.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showShort(R.string.first_search_network);
            return;
        }
        // The id is stored before the frequency is checked, so it is kept even when the request
        // stops for an empty frequency.
        mApplication.setCourtsId(id);
        String frequency = mFrequencyBaudEdit.getEditString();
        if (TextUtils.isEmpty(frequency)) {
            ToastUtils.showShort(R.string.empty_frequency);
            return;
        }
        mPacketSerial = PacketSerial.getSerialNumber();
        // AFN F0 Fn 32 carries the serial and the entered frequency as a raw integer, with no
        // conversion.
        byte[] send = FramingGetTranscriber.getAFNF0HF32(mPacketSerial, Integer.parseInt(frequency));
        ClientManager.getManager().sendMsg(send);
    }

    private void concentratorFrequencyGet() {
        // 查看集中器频率
        mPacketSerial = PacketSerial.getSerialNumber();
        byte[] send = FramingGetTranscriber.getAFNF0HF170Get(mPacketSerial);
        ClientManager.getManager().sendMsg(send);
    }

    private void concentratorFrequencySet(int freq) {
        // 参数设置-频率设置
        int realValue = ModelUtils.replaceRealFrequency(freq);
        mPacketSerial = PacketSerial.getSerialNumber();
        byte[] send = FramingGetTranscriber.getAFNF0HF170Set(mPacketSerial, realValue);
        ClientManager.getManager().sendMsg(send);
    }

    @Override
    protected void parse3761(String msg, GDW3761 rcv) {
        // A null frame ends any progress dialog and shows an empty-reply toast.
        if (null == rcv) {
            dismissProgress();
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        byte afn = rcv.getAFN();
        LogUtils.iTag(TAG, "A" + ConvertUtil.byte2HexString(afn));
        GDW3761DataUnit dataUnit = rcv.getDATA();
        if (dataUnit == null) {
            LogUtils.eTag(TAG, "D NULL");
            return;
        }
        int fn = dataUnit.getFn();
        // Only AFN 0x0A with data unit Fn 0x59 is handled here; any other 3761 reply is logged and
        // ignored.
        if (afn == 0x0A && fn == 0x59) {
            byte[] dadt = dataUnit.getDATA();
            String idStr = Tool.toHex(dadt, 0, dadt.length, false, false);
            LogUtils.eTag(TAG, "id str: " + idStr);
            // At least 8 hex characters (4 bytes) are needed for the reorder below.
            if (idStr.length() < 8) {
                ToastUtils.showShort(R.string.abnormal_get_address);
                return;
            }

            // Swaps the two characters of each byte within each 2-byte pair. For example,
            // "12345678" becomes "34" + "12" + "78" + "56" = "34127856". Characters past the
            // eighth are dropped.
            idStr = idStr.substring(2, 4) + idStr.substring(0, 2) + idStr.substring(6, 8) + idStr.substring(4, 6);
            mApplication.setCourtsId(idStr);
            ToastUtils.showShort(getStringRes(R.string.get_courts_address) + ": " + mApplication.courtsId());
            dismissProgress();
            // Direct 3761 and 698 connections set the debug-courts flag to true; the transcriber
            // and CCO paths set it to false.
            ClientManager.getManager().setDebugCourts(true);
            toDebugHome(mApplication.courtsId());
        }
    }

    @Override
    protected void parse698(FrameDlt698 rcv) {
        if (null == rcv) {
            dismissProgress();
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        // The 40010200 object is parsed from the APDU; an empty result or one under 8 characters
        // counts as an abnormal address.
        FieldDlt698 frame = new FieldDlt698(rcv);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(frame.apdu));
        String idStr = MessageParser698.parse40010200(frame.apdu);
        LogUtils.eTag(TAG, "698 address string: " + idStr);
        if (TextUtils.isEmpty(idStr) || idStr.length() < 8) {
            ToastUtils.showShort(R.string.abnormal_get_address);
            return;
        }
        mApplication.setCourtsId(idStr);
        ToastUtils.showShort(getStringRes(R.string.address_main_node) + ": " + idStr);
        dismissProgress();
        ClientManager.getManager().setDebugCourts(true);
        toDebugHome(mApplication.courtsId());
    }

    @Override
    protected void parse3762(GDW3762 rcv, ProtocolEnum protocolEnum) {
        // AFN and Fn select the reply branch, and every 3762 reply also shows a toast with both
        // values.
        byte afn = rcv.getAFN();
        int fn = rcv.getDATAS().getFn();
        byte[] dadt = rcv.getDATAS().getDATA();
        ToastUtils.showShort("serial afn: " + afn + ", fn: " + fn);
        // Search reply: only the first id in the list is shown; an empty list leaves the field
        // unchanged, and a parse failure gives a data-exception toast.
        if (afn == (byte) 0xF0 && fn == 27) {
            // 搜索集中器
            AFNF0F27 f027 = MessageParserTranscriber.parseAFNF0F27(dadt);
            if (null == f027) {
                ToastUtils.showShort(R.string.data_exception);
                return;
            }
            List<String> ids = f027.getIdList();
            if (!FrameUtil.isEmpty(ids)) {
                mCourtsIdText.setText(ids.get(0));
            }
        } else if (afn == (byte) 0xF0 && fn == 170) {
            // 读取集中器频率
            int status = dadt[0] & 0xFF;
            if (0 == status) {
                int freq = dadt[1] & 0xFF;
                int showFrequency = ModelUtils.replaceShowFrequency(freq);
                mFrequencyBaudEdit.setEditContent(String.valueOf(showFrequency));
                ToastUtils.showShort(getStringRes(R.string.frequency) + ": "
                        + freq + ", showF: " + showFrequency);
            } else if (1 == status) {
                ToastUtils.showShort(R.string.success_set);
            }
        } else if (afn == 0 && fn == 1) {
            ToastUtils.showShort(R.string.success_connect);
            ClientManager.getManager().setDebugCourts(false);
            toDebugHome(mApplication.courtsId());
        } else if (afn == 0x03 && fn == 4) {
            // 读取主节点地址
            String id = ParseUtils.parseIdBCD(dadt, false, false);
            if (TextUtils.isEmpty(id)) {
                return;
            }
            mApplication.setCourtsId(id);
            String show = getStringRes(R.string.address_main_node) + ": " + id;
            SplFileCache.saveTranscriberExceptionMsg(show);
            ToastUtils.showLong(show);
            ClientManager.getManager().setDebugCourts(false);
            toDebugHome(id);
        }
    }

    /**
     * Hides all three mode panels, then opens the debug activity with the given address.
     */
    private void toDebugHome(String address) {
        mConcentratorModeLayout.setVisibility(View.GONE);
        mInitTranscriberLayout.setVisibility(View.GONE);
        mCcoModeLayout.setVisibility(View.GONE);
        toDebugActivity(address);
    }

    @Override
    protected void parsePeripheral(byte[] rcvMsg) {
        // Handles the module's own replies: configuration (0x30/1), enter transparent (0x30/2) and
        // exit transparent (0x30/3). Any other fn1 is ignored after the progress dialog is
        // dismissed.
        if (FrameUtil.isEmpty(rcvMsg)) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(rcvMsg);
        if (null == peripheral) {
            showHintDialog(getStringRes(R.string.fail_detection));
            return;
        }
        dismissProgress();
        // An error response shows the module's error message, and no state changes.
        if (!peripheral.isResponseNormal()) {
            showHintDialog(peripheral.errorMsg());
            return;
        }
        byte fn1 = peripheral.fn()[0];
        byte fn2 = peripheral.fn()[1];
        LogUtils.iTag(TAG, rcvMsg.length + " - " + fn1 + " - " + fn2);
        if (fn1 != 0x30) {
            return;
        }
        // Configuration acknowledged: only the current mode is marked as configured, and the
        // client moves to that mode's protocol. Then the enter-transparent frame is sent, and its
        // reply is parsed here as 0x30/2. That reply only arrives if the module still answers in
        // peripheral format after the protocol switch.
        if (1 == fn2) {
            // With no mode chosen, the flags and protocol stay as they are, but the success toast
            // is shown and the transparent request is still sent.
            if (null != mUsbMode) {
                if (UsbModeEnum.TRANSCRIBER == mUsbMode) {
                    isSuccessConfigTranscriber = true;
                    isSuccessConfigCco = false;
                    isSuccessConfigDirect = false;
                    // 设置Transcriber协议
                    ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_TRANSCRIBER);
                } else if (UsbModeEnum.CCO == mUsbMode) {
                    isSuccessConfigCco = true;
                    isSuccessConfigTranscriber = false;
                    isSuccessConfigDirect = false;
                    // 设置3762协议
                    ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_3762);
                } else if (UsbModeEnum.DIRECT == mUsbMode) {
                    isSuccessConfigDirect = true;
                    isSuccessConfigCco = false;
                    isSuccessConfigTranscriber = false;
                    // 设置为直连时选择的协议
                    if (null != mDirectProtocol) {
                        ClientManager.getManager().setProtocolEnum(mDirectProtocol);
                    }
                }
            }

            ToastUtils.showShort(R.string.success_param_set);
            switchTransparentMode();
        } else if (2 == fn2) {
            inTransparent = true;
            LogUtils.iTag(TAG, "-> transparent;");
        } else if (3 == fn2) {
            inTransparent = false;
            ToastUtils.showShort(R.string.success_exit_hplc_module);
            // Only the exit reply closes this screen.
            finish();
        }
    }

    /**
     * Wires the title back button to exitTransparent, hides the hint panels, and hides the
     * forwarding-mode selector, so only CCO and direct can be chosen from the screen.
     */
    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_select_serial_mode);
        titleFragment.setTitleText(R.string.select_serial_mode);
        // Unlike onBackPressed, the title back action only sends the exit frame; the screen closes
        // when the 0x30/3 reply arrives.
        titleFragment.setPreviousListener(view -> exitTransparent());

        mModeTranscriberText = findViewById(R.id.tv_serial_mode_transcriber);
        mModeCcoText = findViewById(R.id.tv_serial_mode_cco);
        mModeConcentratorText = findViewById(R.id.tv_serial_mode_concentrator);

        mModeCcoText.setOnClickListener(this);
        mModeTranscriberText.setOnClickListener(this);
        mModeConcentratorText.setOnClickListener(this);

        initTranscriberView();

        initCcoView();

        initDirectProtocolView();

        goneView(R.id.ll_serial_mode_transcriber_hint_layout);
        goneView(R.id.ll_serial_mode_cco_hint_layout);
        goneView(R.id.ll_serial_mode_direct_hint_layout);
        goneView(mModeTranscriberText);
    }

    private void initTranscriberView() {
        mInitTranscriberLayout = findViewById(R.id.ll_serial_init_wrapper);
        mCourtsIdText = findViewById(R.id.tv_serial_mode_network_id);

        View view = findViewById(R.id.include_serial_concentrator_button);
        TextView mConcentratorGetButton = view.findViewById(R.id.tv_concentrator_get);
        TextView mConcentratorSetButton = view.findViewById(R.id.tv_concentrator_set);
        mConcentratorGetButton.setText(R.string.search_network);
        mConcentratorSetButton.setText(R.string.connect);
        mFrequencyBaudEdit = findViewById(R.id.et_serial_frequency_baud);
        mFrequencyBaudEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mFrequencyBaudEdit.setDescription(getStringRes(R.string.transcriber_frequency));
        // Default frequency text, so connect and frequency set have a value without typing.
        mFrequencyBaudEdit.setEditContent("1");
        TextView mFrequencyBaudGetButton = findViewById(R.id.tv_serial_frequency_get);
        TextView mFrequencyBaudSetButton = findViewById(R.id.tv_serial_frequency_set);

        mConcentratorGetButton.setOnClickListener(this);
        mConcentratorSetButton.setOnClickListener(this);
        mFrequencyBaudGetButton.setOnClickListener(this);
        mFrequencyBaudSetButton.setOnClickListener(this);
    }

    private void initCcoView() {
        mCcoModeLayout = findViewById(R.id.rl_serial_cco_layout);
        TextView mCcoModeConnectButton = findViewById(R.id.tv_serial_cco_mode_connect);
        mCcoModeConnectButton.setOnClickListener(this);
    }

    private void initDirectProtocolView() {
        mConcentratorModeLayout = findViewById(R.id.ll_serial_concentrator_layout);
        View view = findViewById(R.id.include_serial_direct_protocol);

        mProtocolName698 = view.findViewById(R.id.ctv_protocol_select_698);
        mProtocolName3761 = view.findViewById(R.id.ctv_protocol_select_3761);
        TextView directConnectButton = findViewById(R.id.tv_serial_direct_connect);

        mProtocolName698.setOnClickListener(this);
        mProtocolName3761.setOnClickListener(this);
        directConnectButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The exit frame is sent before the normal back handling closes the activity, so the
        // module is asked to leave transparent mode even if its reply arrives later.
        exitTransparent();
        super.onBackPressed();
    }

    /**
     * 转发模式操作
     */
    private void switchTransparentMode() {
        // Without a module address the request is not sent and a hint is shown instead, so
        // inTransparent stays false.
        if (FrameUtil.isEmpty(mModuleId)) {
            showHintDialog(getStringRes(R.string.empty_module_address));
            return;
        }
        byte[] send = FramingGetPeripheral.toTransparent(mModuleId);
        ClientManager.getManager().sendMsg(send);
    }

    private void exitTransparent() {
        // The peripheral protocol is set first, so the exit reply is parsed by parsePeripheral.
        // The send follows after a 200 ms pause on the calling thread.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        TimeUtil.sleep(200L);
        byte[] send = FramingGetPeripheral.exitTransparent(mModuleId);
        ClientManager.getManager().sendMsg(send);
    }
}
