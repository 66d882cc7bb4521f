/*
 * Lets the user put a Bluetooth passthrough module into one of three serial modes (transcriber,
 * CCO or direct concentrator), then finds the device address that opens the debug screen. Clicking
 * a mode shows its panel and opens SerialParameterFragment. The chosen serial parameters come back
 * through onSelectParameter, which sends a peripheral configuration frame. The module's reply
 * reaches parsePeripheral, which marks the mode as configured and switches the shared
 * ClientManager protocol. After that, each panel's buttons send 1376.2, 1376.1 or DL/T 698 frames,
 * whose replies are handled in the matching parse method and lead to toDebugHome.
 */
package com.cyreria.operation.ui.connect;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
 * 选择模块模式，蓝牙透传
 */
public class SelectModeBluetoothActivity extends BasicCommunicationActivity implements View.OnClickListener,
        SerialParameterFragment.OnSelectListener {
    /**
     * Used both as the log tag and as the fragment tag when the serial parameter dialog is shown.
     */
    private static final String TAG = "BluetoothSerialMode";
    /**
     * Latest serial number taken from PacketSerial for a transcriber frame; it is overwritten
     * before every transcriber send.
     */
    private int mPacketSerial;

    /**
     * USB 模式
     */
    private UsbModeEnum mUsbMode;
    /**
     * Three mode panels; switchModeLayoutVisibility keeps at most one visible, and toDebugHome
     * hides all three.
     */
    private RelativeLayout mConcentratorModeLayout;
    private RelativeLayout mCcoModeLayout;
    private LinearLayout mInitTranscriberLayout;

    /**
     * Mode selectors for transcriber, CCO and concentrator; only the one for the current mUsbMode
     * is checked.
     */
    private CheckedTextView mModeTranscriberText;
    private CheckedTextView mModeCcoText;
    private CheckedTextView mModeConcentratorText;

    /**
     * Network id filled in from the first id of an AFN F0 F27 reply; connectConcentrator refuses
     * to connect while it is blank.
     */
    private TextView mCourtsIdText;
    /**
     * Numeric frequency field shared by the frequency get and set buttons and by
     * connectConcentrator; it starts as "1".
     */
    private EditTextSPL mFrequencyBaudEdit;

    /**
     * Protocol choices for direct mode; onClick keeps them mutually exclusive and records the
     * choice in mDirectProtocol.
     */
    private CheckedTextView mProtocolName698;
    private CheckedTextView mProtocolName3761;
    /**
     * 单片机地址
     */
    private byte[] mModuleId;

    /**
     * 串口参数配置窗口
     */
    private SerialParameterFragment mSerialParameter;

    /**
     * One flag per mode, set when the module acknowledges that mode's configuration; while a flag
     * is true, onSelectParameter sends nothing for that mode, and onResume clears all three.
     */
    private boolean isSuccessConfigTranscriber;
    private boolean isSuccessConfigCco;
    private boolean isSuccessConfigDirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // resolveIntent runs first, so mModuleId is set before any configuration or exit frame can
        // use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_serial_mode);
        resolveIntent();
        initView();
        initData();
    }

    /**
     * Reads the module address used as the target of every peripheral frame; it stays null when
     * the intent has no "h_module_address" extra.
     */
    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mModuleId = intent.getByteArrayExtra("h_module_address");
    }

    /**
     * Creates the parameter dialog once and registers this activity as its listener, so the
     * dialog's result reaches onSelectParameter.
     */
    private void initData() {
        setDataListener();
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        mSerialParameter = new SerialParameterFragment();
        mSerialParameter.setOnSelectListener(this);
    }

    @Override
    protected void onResume() {
        // Re-registers the data listener and restores the peripheral protocol, because the
        // protocol may have been switched to a device protocol before leaving this screen.
        setDataListener();
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        // Clearing the flags forces the module to be configured again after every return to this
        // screen.
        isSuccessConfigCco = false;
        isSuccessConfigDirect = false;
        isSuccessConfigTranscriber = false;

        mProtocolName698.setChecked(false);
        mProtocolName3761.setChecked(false);
        mDirectProtocol = null;

        // Clears the highlight on the three mode selectors; their checked state is left as it was.
        mModeTranscriberText.setBackground(getDrawableRes(R.color.transparent));
        mModeTranscriberText.setTextColor(getColorRes(R.color.black));
        mModeCcoText.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
        mModeCcoText.setTextColor(getColorRes(R.color.black));
        mModeConcentratorText.setBackground(new ColorDrawable(getColorRes(R.color.transparent)));
        mModeConcentratorText.setTextColor(getColorRes(R.color.black));
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // All clickable views share this listener and are told apart by view id.
        if (R.id.tv_serial_mode_transcriber == v.getId()) {
            switchModeLayoutVisibility(1);
            mSerialParameter.show(getSupportFragmentManager(), TAG);
        } else if (R.id.tv_serial_mode_cco == v.getId()) {
            switchModeLayoutVisibility(2);
            mSerialParameter.show(getSupportFragmentManager(), TAG);
        } else if (R.id.tv_serial_mode_concentrator == v.getId()) {
            switchModeLayoutVisibility(3);
            mSerialParameter.show(getSupportFragmentManager(), TAG);
        } else if (R.id.tv_concentrator_get == v.getId()) {
            // 检测连接透传 网络号
            if (!ClientManager.getManager().isConnected()) {
                // The transcriber buttons need an open passthrough link and stop with a toast when
                // it is not connected.
                ToastUtils.showShort(R.string.first_connect_serial);
                return;
            }
            searchConcentrator();
        } else if (R.id.tv_concentrator_set == v.getId()) {
            // 检测连接透传 连接
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.first_connect_serial);
                return;
            }
            connectConcentrator();
        } else if (R.id.tv_serial_frequency_get == v.getId()) {
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.first_connect_serial);
                return;
            }
            concentratorFrequencyGet();
        } else if (R.id.tv_serial_frequency_set == v.getId()) {
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.first_connect_serial);
                return;
            }
            // An empty field is rejected here; the text is then parsed as a decimal integer.
            String frequency = mFrequencyBaudEdit.getEditString();
            if (TextUtils.isEmpty(frequency)) {
                ToastUtils.showShort(R.string.empty_frequency);
                return;
            }
            concentratorFrequencySet(Integer.parseInt(frequency));
        } else if (R.id.tv_serial_cco_mode_connect == v.getId()) {
            // Unlike the transcriber buttons, the CCO connect button sends without first checking
            // the connection.
            getMainNodeAddress3762();
        } else if (R.id.ctv_protocol_select_698 == v.getId()) {
            mProtocolName3761.setChecked(false);
            mProtocolName698.setChecked(true);
            // Only records the choice; the protocol is applied to ClientManager when direct
            // connect is pressed.
            mDirectProtocol = ProtocolEnum.PROTOCOL_698;
        } else if (R.id.ctv_protocol_select_3761 == v.getId()) {
            mProtocolName698.setChecked(false);
            mProtocolName3761.setChecked(true);
            mDirectProtocol = ProtocolEnum.PROTOCOL_3761;
        } else if (R.id.tv_serial_direct_connect == v.getId()) {
            // Direct connect needs a protocol chosen first; the choice decides the protocol set on
            // ClientManager before the address request goes out.
            if (mDirectProtocol == null) {
                ToastUtils.showShort(R.string.select_protocol_type);
                return;
            }
            ClientManager.getManager().setProtocolEnum(mDirectProtocol);
            getMainNodeId3761();
        }
    }

    /**
     * 切换串口模式视图显示
     *
     * @param mode 1、抄表模式  2、CCO 模式  3、集中器模式
     */
    private void switchModeLayoutVisibility(int mode) {
        // Any value other than 1, 2 or 3 only shows an error toast and changes neither the mode
        // nor the panels.
        if (mode != 1 && mode != 2 && mode != 3) {
            ToastUtils.showShort(R.string.error_parameter);
            return;
        }
        if (mode == 1) {
            mUsbMode = UsbModeEnum.TRANSCRIBER;
            mModeTranscriberText.setChecked(true);
            mModeCcoText.setChecked(false);
            mModeConcentratorText.setChecked(false);

            mInitTranscriberLayout.setVisibility(View.VISIBLE);
            mCcoModeLayout.setVisibility(View.GONE);
            mConcentratorModeLayout.setVisibility(View.GONE);
        } else if (mode == 2) {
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

    @Override
    public void onSelectParameter(byte baudId, byte dataBits, byte checkType, byte stopBits) {
        // This mode byte for the configuration frame is numbered differently from
        // switchModeLayoutVisibility: CCO is 0, transcriber is 1 and direct is 2. Any other
        // mUsbMode, including null, yields 2.
        int mode;
        if (UsbModeEnum.TRANSCRIBER == mUsbMode) {
            mode = 1;
        } else if (UsbModeEnum.CCO == mUsbMode) {
            mode = 0;
        } else {
            mode = 2;
        }
        // Each configuration frame carries a PiId taken from PiId.getPiId().
        byte piId = (byte) PiId.getPiId();
        byte[] sendMsg = FramingGetPeripheral.configParameters(mModuleId, (byte) mode, baudId, dataBits, checkType, stopBits, piId);

        // A frame goes out only for the current mode, and only if that mode has not yet been
        // acknowledged. With a null mUsbMode nothing is sent.
        if ((UsbModeEnum.TRANSCRIBER == mUsbMode && !isSuccessConfigTranscriber) ||
                (UsbModeEnum.CCO == mUsbMode && !isSuccessConfigCco) ||
                (UsbModeEnum.DIRECT == mUsbMode && !isSuccessConfigDirect)) {
            // The configuration frame is a peripheral command, so the manager is switched back to
            // the peripheral protocol even if a device protocol was active.
            ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
            ClientManager.getManager().sendMsg(sendMsg);
        }
    }

    @Override
    public void onSelectCancel() {
        // Cancelling the dialog only shows a hint; no frame is sent, and the mode panel stays
        // visible.
        showHintDialog(getStringRes(R.string.select_bluetooth_parameter));
    }

    private void getMainNodeId3761() {
        // Asks for the terminal address in whatever direct protocol was just set; the reply
        // arrives in parse3761 or parse698.
        byte[] sendMsg = CommandGetter.getTerminalAddress();
        LogUtils.eTag(TAG, ConvertUtil.bytes2HexString(sendMsg, 0, sendMsg.length, true));
        ClientManager.getManager().sendMsg(sendMsg);
    }

    /**
     * 获取主节点地址 3762
     */
    private void getMainNodeAddress3762() {
        // The information field carries a fresh PacketSerial serial number.
        byte[] information = Frame3762Util.getInformationField(PacketSerial.getSerialNumber());

        // Builds the 1376.2 query with AFN 3 and Fn 4; parse3762 treats an AFN 03 F4 reply
        // as the main node address.
        int afn = 3;
        byte[] sendMsg = Framing3762Get.getDataFreeUnitMsg(information, (byte) afn, 4);
        // Stores the outgoing frame as hex through SplFileCache; the reply's address is stored the
        // same way in parse3762.
        SplFileCache.saveTranscriberExceptionMsg(ConvertUtil.bytes2HexString(sendMsg));
        ClientManager.getManager().sendMsg(sendMsg);
    }

    /**
     * 搜索集中器，F30
     */
    private void searchConcentrator() {
        // The protocol is switched to transcriber after the frame is built but before it is sent.
        // The F27 reply fills mCourtsIdText.
        mPacketSerial = PacketSerial.getSerialNumber();
        byte[] sendMsg = FramingGetTranscriber.getAFNF0HF30(mPacketSerial);
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_TRANSCRIBER);
        ClientManager.getManager().sendMsg(sendMsg);
    }

    /**
     * 连接集中器， F32
     */
    private void connectConcentrator() {
        // Requires a network id found by a search first.
        String courtsId = mCourtsIdText.getText().toString().trim();
        if (TextUtils.isEmpty(courtsId)) {
            ToastUtils.showShort(R.string.first_search_network);
            return;
        }
        // The id is stored on the application before the frequency is checked, so it is kept even
        // when the frequency check below stops the connect.
        mApplication.setCourtsId(courtsId);
        String frequency = mFrequencyBaudEdit.getEditString();
        if (TextUtils.isEmpty(frequency)) {
            ToastUtils.showShort(R.string.empty_frequency);
            return;
        }
        mPacketSerial = PacketSerial.getSerialNumber();
        // Sends F32 with the typed frequency as entered; an AFN 00 F1 reply in parse3762 counts as
        // a successful connect.
        byte[] sendMsg = FramingGetTranscriber.getAFNF0HF32(mPacketSerial, Integer.parseInt(frequency));
        ClientManager.getManager().sendMsg(sendMsg);
    }

    /**
     * 获取 微功率集中器 频率
     */
    private void concentratorFrequencyGet() {
        // The reply comes back as AFN F0 fn 0xAA, where a first data byte of 0 marks a read
        // result.
        mPacketSerial = PacketSerial.getSerialNumber();
        byte[] sendMsg = FramingGetTranscriber.getAFNF0HF170Get(mPacketSerial);
        ClientManager.getManager().sendMsg(sendMsg);
    }

    /**
     * 设置 微功率集中器 频率
     */
    private void concentratorFrequencySet(int frequency) {
        // The typed value is converted by ModelUtils.replaceRealFrequency before framing;
        // parse3762 applies replaceShowFrequency on the way back.
        int mFHex = ModelUtils.replaceRealFrequency(frequency);
        mPacketSerial = PacketSerial.getSerialNumber();
        byte[] sendMsg = FramingGetTranscriber.getAFNF0HF170Set(mPacketSerial, mFHex);
        ClientManager.getManager().sendMsg(sendMsg);
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        // A null frame dismisses progress and warns. A frame with a null data unit only logs and
        // leaves the progress shown.
        if (gdw3761 == null) {
            dismissProgress();
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        byte afn = gdw3761.getAFN();
        LogUtils.iTag(TAG, "A" + ConvertUtil.byte2HexString(afn));
        GDW3761DataUnit unit = gdw3761.getDATA();
        if (unit == null) {
            LogUtils.eTag(TAG, "D NULL");
            return;
        }

        // Only AFN 0x0A with Fn 0x59 is handled, as the terminal address reply to
        // getMainNodeId3761; other frames are logged and ignored.
        if (afn == 0x0A && unit.getFn() == 0x59) {
            byte[] dataByte = unit.getDATA();
            String address = Tool.toHex(dataByte, 0, dataByte.length, false, false);
            LogUtils.eTag(TAG, "id str: " + address);
            if (address.length() < 8) {
                ToastUtils.showShort(R.string.abnormal_get_address);
                return;
            }

            // Swaps the two hex pairs within each half of the first 8 hex digits: "12345678"
            // becomes "34127856". Anything after 8 digits is dropped.
            address = address.substring(2, 4) + address.substring(0, 2) + address.substring(6, 8) + address.substring(4, 6);
            mApplication.setCourtsId(address);
            ToastUtils.showShort(getStringRes(R.string.get_courts_address) + ": " + mApplication.courtsId());
            dismissProgress();
            ClientManager.getManager().setDebugCourts(true);
            // Direct mode opens the debug screen with debug courts set to true, unlike the CCO and
            // transcriber paths, which set it to false.
            toDebugHome(mApplication.courtsId());
        }
    }

    @Override
    protected void parse698(FrameDlt698 frame698) {
        if (frame698 == null) {
            dismissProgress();
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        // The address is read from the APDU by MessageParser698.parse40010200; null, empty or
        // fewer than 8 characters is treated as a failed read.
        FieldDlt698 field698 = new FieldDlt698(frame698);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field698.apdu));
        String address = MessageParser698.parse40010200(field698.apdu);
        LogUtils.eTag(TAG, "698 address string: " + address);

        if (TextUtils.isEmpty(address) || address.length() < 8) {
            ToastUtils.showShort(R.string.abnormal_get_address);
            return;
        }
        mApplication.setCourtsId(address);
        ToastUtils.showShort(getStringRes(R.string.address_main_node) + ": " + address);
        dismissProgress();
        ClientManager.getManager().setDebugCourts(true);
        toDebugHome(mApplication.courtsId());
    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocol) {
        // The AFN and Fn are shown in a toast for every 1376.2 frame before any branch is chosen.
        byte afn = gdw3762.getAFN();
        int fn = gdw3762.getDATAS().getFn();
        byte[] dataByte = gdw3762.getDATAS().getDATA();
        ToastUtils.showShort("serial afn: " + afn + ", fn: " + fn);
        // Fn 0x1B is 27, the reply to the F30 network search; only the first id in the list is
        // shown, and an empty list leaves the field unchanged.
        if (afn == (byte) 0xF0 && fn == 0x1B) {
            AFNF0F27 f0F27 = MessageParserTranscriber.parseAFNF0F27(dataByte);
            if (f0F27 == null) {
                ToastUtils.showShort(R.string.data_exception);
                return;
            }

            List<String> idList = f0F27.getIdList();
            if (!FrameUtil.isEmpty(idList)) {
                mCourtsIdText.setText(idList.get(0));
            }
        } else if (afn == (byte) 0xF0 && fn == 0xAA) {
            // Fn 0xAA is 170, shared by frequency get and set replies; byte 0 tells them apart, 0
            // for a read with the value in byte 1 and 1 for a set acknowledgement.
            int status = dataByte[0] & 0xFF;
            // For a read, the raw value in byte 1 is turned into the display value by
            // replaceShowFrequency and written into the edit field; the toast shows both numbers.
            if (status == 0) {
                int realFrequency = dataByte[1] & 0xFF;
                int showFrequency = ModelUtils.replaceShowFrequency(realFrequency);
                mFrequencyBaudEdit.setEditContent(String.valueOf(showFrequency));
                ToastUtils.showShort(getStringRes(R.string.frequency) + ": " + realFrequency + ", showF: " + showFrequency);
            } else if (1 == status) {
                ToastUtils.showShort(R.string.success_set);
            }
        } else if (afn == (byte) 0x00 && fn == 0x01) {
            ToastUtils.showShort(R.string.success_connect);
            // ok, to debug
            ClientManager.getManager().setDebugCourts(false);
            // The connect acknowledgement opens the debug screen with the courts id stored by
            // connectConcentrator.
            toDebugHome(mApplication.courtsId());
        } else if (afn == (byte) 0x03 && fn == 0x04) {
            // Main node address reply to getMainNodeAddress3762, decoded as BCD; an empty result
            // leaves the screen as it is.
            String address = ParseUtils.parseIdBCD(dataByte, false, false);
            if (!TextUtils.isEmpty(address)) {
                mApplication.setCourtsId(address);
                String res = getStringRes(R.string.address_main_node) + ": " + address;
                SplFileCache.saveTranscriberExceptionMsg(res);
                ToastUtils.showLong(res);
                ClientManager.getManager().setDebugCourts(false);
                toDebugHome(address);
            }
        }
    }

    /**
     * Hides all mode panels before handing over to the base activity's debug screen with the given
     * address.
     */
    private void toDebugHome(String ccoId) {
        mConcentratorModeLayout.setVisibility(View.GONE);
        mInitTranscriberLayout.setVisibility(View.GONE);
        mCcoModeLayout.setVisibility(View.GONE);
        super.toDebugActivity(ccoId);
    }

    @Override
    protected void parsePeripheral(byte[] data) {
        // Order matters: empty input and parse failure return before progress is dismissed, and
        // only a normal response reaches the function-code checks.
        if (FrameUtil.isEmpty(data)) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        GDWPeripheral periphera = MessageParserPeripheral.parsePeripheral(data);
        if (periphera == null) {
            showHintDialog(getStringRes(R.string.fail_detection));
            return;
        }
        dismissProgress();
        if (!periphera.isResponseNormal()) {
            showHintDialog(periphera.errorMsg());
            return;
        }
        // The first function byte selects the command group; only group 0x30 is handled, and other
        // groups are logged and ignored.
        byte fnHigh = periphera.fn()[0];
        byte fnLow = periphera.fn()[1];
        LogUtils.iTag(TAG, data.length + " - " + fnHigh + " - " + fnLow);

        if ((byte) 0x30 != fnHigh) {
            return;
        }
        // Sub-code 0x01 acknowledges the serial configuration. The flag of the current mode is set
        // and the manager moves to that mode's protocol: transcriber, 1376.2 for CCO, or
        // mDirectProtocol for direct once one is chosen.
        if ((byte) 0x01 == fnLow) {
            if (mUsbMode != null) {
                if (UsbModeEnum.TRANSCRIBER == mUsbMode) {
                    isSuccessConfigTranscriber = true;
                    ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_TRANSCRIBER);
                } else if (UsbModeEnum.CCO == mUsbMode) {
                    isSuccessConfigCco = true;
                    ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_3762);
                } else if (UsbModeEnum.DIRECT == mUsbMode) {
                    isSuccessConfigDirect = true;
                    if (null != mDirectProtocol) {
                        ClientManager.getManager().setProtocolEnum(mDirectProtocol);
                    }
                }
            }
            ToastUtils.showShort(R.string.success_param_set);
        } else if ((byte) 0x03 == fnLow) {
            // Sub-code 0x03 acknowledges the exit frame from exitTransparent, and the activity
            // closes.
            ToastUtils.showShort(R.string.success_exit_hplc_module);
            finish();
        }
    }

    private void initView() {
        // The title's back action only sends the exit frame; the screen closes when the 0x30 0x03
        // reply arrives in parsePeripheral.
        TitleFragment fragment = titleFragment(R.id.fragment_select_serial_mode);
        fragment.setTitleText(R.string.select_serial_mode);
        fragment.setPreviousListener(v -> exitTransparent());

        mModeTranscriberText = findViewById(R.id.tv_serial_mode_transcriber);
        mModeCcoText = findViewById(R.id.tv_serial_mode_cco);
        mModeConcentratorText = findViewById(R.id.tv_serial_mode_concentrator);

        mModeCcoText.setOnClickListener(this);
        mModeTranscriberText.setOnClickListener(this);
        mModeConcentratorText.setOnClickListener(this);

        initTranscriberView();
        initCcoView();
        initDirectProtocolView();

        // The three hint layouts are always hidden on this screen.
        goneView(R.id.ll_serial_mode_transcriber_hint_layout);
        goneView(R.id.ll_serial_mode_cco_hint_layout);
        goneView(R.id.ll_serial_mode_direct_hint_layout);
    }

    private void initTranscriberView() {
        mInitTranscriberLayout = findViewById(R.id.ll_serial_init_wrapper);
        mCourtsIdText = findViewById(R.id.tv_serial_mode_network_id);

        // The search and connect buttons live in an included layout, so they are looked up inside
        // it and given texts here.
        View view = findViewById(R.id.include_serial_concentrator_button);
        TextView searchView = view.findViewById(R.id.tv_concentrator_get);
        TextView connectView = view.findViewById(R.id.tv_concentrator_set);
        searchView.setText(R.string.search_network);
        connectView.setText(R.string.connect);
        mFrequencyBaudEdit = findViewById(R.id.et_serial_frequency_baud);
        mFrequencyBaudEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mFrequencyBaudEdit.setDescription(getStringRes(R.string.transcriber_frequency));
        // The frequency field starts at "1", so a first connect has a value even before a read.
        mFrequencyBaudEdit.setEditContent("1");
        TextView getView = findViewById(R.id.tv_serial_frequency_get);
        TextView setView = findViewById(R.id.tv_serial_frequency_set);

        searchView.setOnClickListener(this);
        connectView.setOnClickListener(this);
        getView.setOnClickListener(this);
        setView.setOnClickListener(this);
    }

    private void initCcoView() {
        // The CCO panel has a single connect button.
        mCcoModeLayout = findViewById(R.id.rl_serial_cco_layout);
        TextView cco = findViewById(R.id.tv_serial_cco_mode_connect);
        cco.setOnClickListener(this);
    }

    private void initDirectProtocolView() {
        // The concentrator panel holds the 698/3761 protocol choices, which live in an included
        // layout, and the direct connect button.
        mConcentratorModeLayout = findViewById(R.id.ll_serial_concentrator_layout);
        View view = findViewById(R.id.include_serial_direct_protocol);
        mProtocolName698 = view.findViewById(R.id.ctv_protocol_select_698);
        mProtocolName3761 = view.findViewById(R.id.ctv_protocol_select_3761);
        TextView directConnect = findViewById(R.id.tv_serial_direct_connect);

        mProtocolName698.setOnClickListener(this);
        mProtocolName3761.setOnClickListener(this);
        directConnect.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Sends the exit frame before the default back handling closes the activity, so the module
        // is told to leave passthrough either way.
        exitTransparent();
        super.onBackPressed();
    }

    private void exitTransparent() {
        // The protocol goes back to peripheral, and there is a 200 ms pause before the exit frame
        // is framed and sent.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        TimeUtil.sleep(200L);
        byte[] sendMsg = FramingGetPeripheral.exitTransparent(mModuleId);
        ClientManager.getManager().sendMsg(sendMsg);
    }

    /**
     * Protocol chosen for direct mode, read by the direct connect button and by the configuration
     * acknowledgement. onResume resets it when it unchecks both protocol views.
     */
    private ProtocolEnum mDirectProtocol;

}
