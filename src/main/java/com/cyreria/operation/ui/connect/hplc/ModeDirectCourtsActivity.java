/*
 * Walks the user through putting a module into transparent pass-through over a chosen serial port,
 * then reads the main node address directly. Choosing RS232 or RS485 and pressing config sends a
 * peripheral parameter frame. Its fn 48/1 reply triggers the transparent request, and the fn 2
 * reply reveals the protocol picker. Pressing connect with 698 or 3761 chosen sends a terminal
 * address request guarded by a five-second timeout. A valid address from parse3761 or parse698 is
 * stored on the application and opens the debug screen. Leaving sends an exit-transparent frame,
 * and the fn 3 reply finishes the activity.
 */
package com.cyreria.operation.ui.connect.hplc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.FramingGetPeripheral;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.Tool;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.GDW3761DataUnit;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

public class ModeDirectCourtsActivity extends BasicCommunicationActivity implements View.OnClickListener {

    private static final String TAG = "ModeDirectCourts";

    private CheckedTextView mSerial232;
    private CheckedTextView mSerial485;

    private RelativeLayout mProtocolWrapper;
    private CheckedTextView mProtocolName698;
    private CheckedTextView mProtocolName3761;

    /**
     * Null until one of the two protocol toggles is tapped. The connect button shows a hint
     * instead of sending while it is still null.
     */
    private ProtocolEnum mDirectProtocol;
    /**
     * Module address taken from the launching intent. It stays null if the intent or the extra is
     * missing, and switchTransparentMode then shows a hint instead of building a frame.
     */
    private byte[] mModuleId;
    // 3: RS232, 2: RS485
    private byte mTargetSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hplc_mode_direct_courts);
        resolveIntent();
        initView();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        // Read once at creation. The config, transparent and exit frames all address the module
        // with this same value.
        mModuleId = intent.getByteArrayExtra("h_module_address");
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_mode_direct_courts);
        titleFragment.setTitleText(R.string.detection_network_connect_courts);
        // The title bar's back action sends the exit-transparent frame. The activity is then
        // finished by the fn 3 reply in parsePeripheral.
        titleFragment.setPreviousListener(v -> exitTransparent());

        mSerial232 = findViewById(R.id.ctv_mode_direct_courts_serial_232);
        mSerial485 = findViewById(R.id.ctv_mode_direct_courts_serial_485);
        TextView configTV = findViewById(R.id.tv_mode_direct_courts_config);
        mProtocolWrapper = findViewById(R.id.rl_mode_direct_protocol_layout);
        View protocolLayout = findViewById(R.id.include_mode_direct_protocol);
        // The 698 and 3761 toggles live inside the included protocol layout, so they are looked up
        // from that view, not from the activity root.
        mProtocolName698 = protocolLayout.findViewById(R.id.ctv_protocol_select_698);
        mProtocolName3761 = protocolLayout.findViewById(R.id.ctv_protocol_select_3761);
        TextView connectPCTV = findViewById(R.id.tv_mode_direct_courts_connect);

        mSerial232.setOnClickListener(this);
        mSerial485.setOnClickListener(this);
        configTV.setOnClickListener(this);
        mProtocolName698.setOnClickListener(this);
        mProtocolName3761.setOnClickListener(this);
        connectPCTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // A repeat tap on the same view inside ButtonUtils' interval is rejected before any frame
        // is sent.
        if (ButtonUtils.isFastDoubleClick(vId)) {
            ToastUtils.showShort(R.string.click_too_often);
            return;
        }

        // Every button is blocked until a client connection exists, including the serial and
        // protocol toggles that send nothing.
        if (!ClientManager.getManager().isConnected()) {
            ToastUtils.showShort(R.string.first_connect_serial);
            return;
        }

        if (R.id.tv_mode_direct_courts_config == vId) {
            // mTargetSerial starts at 0, so config is refused until one of the two serial toggles
            // has set it to 3 or 2.
            if (mTargetSerial != 3 && mTargetSerial != 2) {
                showHintDialog(getStringRes(R.string.first_select_serial));
                return;
            }
            configSerialParams();
            return;
        }

        if (R.id.tv_mode_direct_courts_connect == vId) {
            if (mDirectProtocol == null) {
                showHintDialog(getStringRes(R.string.select_protocol_type));
                return;
            }
            // The chosen protocol replaces the peripheral protocol that config set on
            // ClientManager, and this happens before the address request is built. No return
            // follows, but none of the later view ids match, so nothing else runs.
            ClientManager.getManager().setProtocolEnum(mDirectProtocol);
            getMainNodeId();
        }

        // The two serial toggles act as a radio pair. Each tap checks one, clears the other and
        // records its port code.
        if (R.id.ctv_mode_direct_courts_serial_232 == v.getId()) {
            mTargetSerial = 3;
            mSerial232.setChecked(true);
            mSerial485.setChecked(false);
            return;
        }

        if (R.id.ctv_mode_direct_courts_serial_485 == v.getId()) {
            mTargetSerial = 2;
            mSerial232.setChecked(false);
            mSerial485.setChecked(true);
            return;
        }

        // The protocol toggles follow the same radio pattern and store the matching ProtocolEnum
        // for connect.
        if (R.id.ctv_protocol_select_698 == v.getId()) {
            mProtocolName3761.setChecked(false);
            mProtocolName698.setChecked(true);
            mDirectProtocol = ProtocolEnum.PROTOCOL_698;
            return;
        }

        if (R.id.ctv_protocol_select_3761 == v.getId()) {
            mProtocolName698.setChecked(false);
            mProtocolName3761.setChecked(true);
            mDirectProtocol = ProtocolEnum.PROTOCOL_3761;
            return;
        }
    }

    /**
     * Timeout callback. A delivered message means no accepted address reply cancelled it in time,
     * so it hides the progress dialog and shows the timeout toast.
     */
    private Handler mHandler = new Handler(msg -> {
        DialogUtil.dismissProgressDialog(mProgressDialog);
        ToastUtils.showShort(String.format(getStringRes(R.string.timeout_reason), getStringRes(R.string.simple_connect)));
        return true;
    });

    /**
     * Shows the progress dialog and sends the terminal address request under the protocol set in
     * onClick. It then arms a timeout message of 5 × 1000 = 5000 ms, which the reply parsers
     * cancel with removeCallbacksAndMessages(null).
     */
    private void getMainNodeId() {
        DialogUtil.showProgressDialog(mProgressDialog, getStringRes(R.string.connecting));
        byte[] terminalAddrMsg = CommandGetter.getTerminalAddress();
        LogUtils.eTag(TAG, ConvertUtil.bytes2HexString(terminalAddrMsg, 0, terminalAddrMsg.length, true));
        ClientManager.getManager().sendMsg(terminalAddrMsg);
        // 设置超时处理
        mHandler.sendEmptyMessageDelayed(1, 5 * 1000L);
    }

    private void configSerialParams() {
        // Config always goes out under the peripheral protocol, whatever was picked before.
        // Connect later switches to the chosen protocol again.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        // A fresh PiId value is taken for each frame and narrowed to a byte.
        byte piId = (byte) PiId.getPiId();
        // Passes the module address, the chosen port code (3 or 2) and fixed parameter bytes.
        // These are the same fixed bytes the virtual-courts screen sends.
        byte[] configFrame = FramingGetPeripheral.configParameters(mModuleId, mTargetSerial, (byte) 32, (byte) 8, (byte) 1, (byte) 0, piId);
        ClientManager.getManager().sendMsg(configFrame);
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        // A null frame closes the progress dialog and returns before the timeout is cancelled.
        if (gdw3761 == null) {
            dismissProgress();
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }

        // 移除超时任务
        mHandler.removeCallbacksAndMessages(null);

        // 解析数据标识
        byte afn = gdw3761.getAFN();
        // The timeout was cancelled just above for any decodable 3761 frame, even one that is not
        // the address reply.
        LogUtils.iTag(TAG, "A" + ConvertUtil.byte2HexString(afn));

        GDW3761DataUnit dataUnit = gdw3761.getDATA();
        // Without a data unit there is nothing to read, so only the progress dialog is closed.
        if (dataUnit == null) {
            DialogUtil.dismissProgressDialog(mProgressDialog);
            LogUtils.eTag(TAG, "D NULL");
            return;
        }

        // Only AFN 10 with Fn 0x59 carries the address. Any other frame is ignored once the
        // timeout is gone.
        if (afn == 10 && dataUnit.getFn() == 0x59) {
            byte[] byteAddress = dataUnit.getDATA();
            String strId = Tool.toHex(byteAddress, 0, byteAddress.length, false, false);
            LogUtils.eTag("ModeDirectCourts", "id str: " + strId);
            // The reordering below reads the first eight characters, so a shorter string is
            // reported as an abnormal address.
            if (strId.length() < 8) {
                DialogUtil.dismissProgressDialog(mProgressDialog);
                ToastUtils.showShort(R.string.abnormal_get_address);
                return;
            }

            // 解析主节点地址
            DialogUtil.dismissProgressDialog(mProgressDialog);
            // Swaps the character pairs inside each half and drops anything past the eighth
            // character. For example, "12345678" becomes "34127856".
            strId = strId.substring(2, 4) + strId.substring(0, 2) + strId.substring(6, 8) + strId.substring(4, 6);
            mApplication.setCourtsId(strId);
            ToastUtils.showShort(getStringRes(R.string.get_courts_address) + ": " + mApplication.courtsId());
            dismissProgress();
            // true marks the debug session as a direct connection, while the virtual screen passes
            // false. The stored address is then handed to the debug screen.
            ClientManager.getManager().setDebugCourts(true);
            toDebugActivity(mApplication.courtsId());
        }
    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {

    }

    @Override
    protected void parse698(FrameDlt698 frame) {
        // A null 698 frame closes the progress dialog and leaves the timeout armed.
        if (frame == null) {
            dismissProgress();
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }

        // The frame is wrapped to reach its APDU, which parse40010200 reads as the address string.
        FieldDlt698 field = new FieldDlt698(frame);
        LogUtils.iTag("ModeDirectCourts", ConvertUtil.bytes2HexString(field.apdu));
        String address = MessageParser698.parse40010200(field.apdu);
        LogUtils.eTag("ModeDirectCourts", "698 address string: " + address);

        // An empty or short address returns before the timeout is cancelled, so the timeout toast
        // still appears about five seconds after sending.
        if (TextUtils.isEmpty(address) || address.length() < 8) {
            ToastUtils.showShort(R.string.abnormal_get_address);
            return;
        }

        // 移除超时任务
        mHandler.removeCallbacksAndMessages(null);
        // Unlike the 3761 path, the 698 address is stored exactly as parsed, without swapping
        // pairs.
        mApplication.setCourtsId(address);
        ToastUtils.showShort(getStringRes(R.string.address_main_node) + ": " + address);
        dismissProgress();
        ClientManager.getManager().setDebugCourts(true);
        toDebugActivity(mApplication.courtsId());
        return;
    }

    @Override
    protected void parsePeripheral(byte[] msg) {
        if (FrameUtil.isEmpty(msg)) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }

        // A null parse result only shows a failure hint and leaves any progress dialog open.
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(msg);
        if (peripheral == null) {
            showHintDialog(getStringRes(R.string.fail_detection));
        } else {
            dismissProgress();
            byte fnHigh = peripheral.fn()[0];
            byte fnLow = peripheral.fn()[1];
            LogUtils.iTag("ModeDirectCourts", msg.length + " - " + fnHigh + " - " + fnLow);

            // Only replies whose high function byte is 48 belong to this flow. Others are dropped
            // after the progress dialog closes.
            if (fnHigh != 48) return;

            // fn 3 is handled even when the response is not marked normal, so the exit
            // acknowledgement always finishes the screen. fn 1 and fn 2 need a normal response, or
            // the peripheral's error text is shown.
            if (fnLow == 0x03 || peripheral.isResponseNormal()) {
                if (fnLow == 1) {
                    // 参数设置
                    ToastUtils.showShort(R.string.success_param_set);
                    // Parameter setting succeeded, so the transparent-mode request is sent right
                    // away as the next step.
                    switchTransparentMode();
                } else if (fnLow == 2) {
                    // 开启透传
                    visibleView(mProtocolWrapper);
                    // Transparent mode is on, so the protocol picker is shown and connect can be
                    // used.
                    Log.i(TAG, "-> transparent;");
                } else if (fnLow == 3) {
                    // 退出透传
                    invisibleView(mProtocolWrapper);
                    Log.e(TAG, "<- transparent!");
                    // The activity finishes on this acknowledgement.
                    finish();
                }
            } else {
                showHintDialog(peripheral.errorMsg());
            }
        }
    }

    private void switchTransparentMode() {
        // Without a module address no frame can be built, so the chain stops after parameter
        // setting with a hint.
        if (FrameUtil.isEmpty(mModuleId)) {
            showHintDialog(getStringRes(R.string.empty_module_address));
            return;
        }
        byte[] frame = FramingGetPeripheral.toTransparent(mModuleId);
        ClientManager.getManager().sendMsg(frame);
    }

    private void exitTransparent() {
        // Restores the peripheral protocol in place of 698 or 3761. It then pauses 200 ms on the
        // calling thread before sending the exit frame.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        TimeUtil.sleep(200);
        byte[] frame = FramingGetPeripheral.exitTransparent(mModuleId);
        ClientManager.getManager().sendMsg(frame);
    }

    @Override
    public void onBackPressed() {
        // The exit frame is sent before the default back handling closes the screen, so the module
        // is told to leave transparent mode even if no fn 3 reply reaches this activity.
        exitTransparent();
        super.onBackPressed();
    }
}
