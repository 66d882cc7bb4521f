/*
 * Sets up a direct Bluetooth link to a terminal through a peripheral module in two stages. First
 * it shows a serial-parameter dialog and sends the chosen settings as a peripheral configuration
 * frame. Then the user picks the 698 or 3761 protocol and presses connect, which sends a
 * terminal-address request under that protocol. The 3761 or 698 reply yields the courts address,
 * which is stored in the application before the debug screen opens. The shared ClientManager
 * protocol is switched before every send and on resume, and leaving sends an exit-transparent
 * frame and finishes shortly after.
 */
package com.cyreria.operation.ui.connect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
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
import com.cyreria.operation.ui.connect.widget.SerialParameterFragment;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

/**
 * 蓝牙直连
 */
public class BluetoothDirectActivity extends BasicCommunicationActivity
        implements SerialParameterFragment.OnSelectListener, View.OnClickListener {
    private static final String TAG = "BluetoothDirectActivity";

    /**
     * Stays null until one of the protocol options is tapped; the connect button refuses to send
     * while it is null.
     */
    private ProtocolEnum mDirectProtocol;
    private byte mBluetoothMode;

    /**
     * Read from the launching intent and passed to both the configuration frame and the exit
     * frame; it is null when the extra is absent.
     */
    private byte[] mModuleId;

    private CheckedTextView mProtocolName698;
    private CheckedTextView mProtocolName3761;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_direct_485);
        // The module address has to be read before initData opens the dialog whose selection
        // builds a frame from it.
        resolveIntent();
        initView();
        initData();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        mModuleId = intent.getByteArrayExtra("h_module_address");
    }

    private void initData() {
        // The mode byte is fixed here and used only in the configuration frame built by
        // onSelectParameter.
        mBluetoothMode = (byte) 0x02;
        setDataListener();
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        SerialParameterFragment serialParameterFragment = new SerialParameterFragment();
        serialParameterFragment.setOnSelectListener(this);
        serialParameterFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void onResume() {
        // Re-registering on every resume routes replies back to this screen and parses them as
        // peripheral frames again after the user returns from another screen.
        setDataListener();
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on the same view within the ButtonUtils interval are ignored, so one tap
        // sends at most one request.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        if (R.id.ctv_protocol_select_698 == v.getId()) {
            // The two options act as a radio pair: checking one clears the other and records the
            // matching protocol.
            mProtocolName3761.setChecked(false);
            mProtocolName698.setChecked(true);
            mDirectProtocol = ProtocolEnum.PROTOCOL_698;
        } else if (R.id.ctv_protocol_select_3761 == v.getId()) {
            mProtocolName698.setChecked(false);
            mProtocolName3761.setChecked(true);
            mDirectProtocol = ProtocolEnum.PROTOCOL_3761;
        } else if (R.id.tv_bluetooth_direct_connect == v.getId()) {
            if (null == mDirectProtocol) {
                ToastUtils.showShort(R.string.select_protocol_type);
                return;
            }
            // The chosen protocol is set before the request goes out so that the address reply is
            // handled under that protocol.
            ClientManager.getManager().setProtocolEnum(mDirectProtocol);
            getMainNodeId();
        }
    }

    /**
     * 3761 解析
     *
     * @param msg      报文的hex字符串
     * @param gdw3761  协议帧
     */
    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        // An empty reply closes the progress and reports it, while a frame without a data unit is
        // only logged.
        if (null == gdw3761) {
            dismissProgress();
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }

        byte afn = gdw3761.getAFN();
        LogUtils.iTag(TAG, "A" + ConvertUtil.byte2HexString(afn));

        GDW3761DataUnit dataUnit = gdw3761.getDATA();
        if (null == dataUnit) {
            LogUtils.eTag(TAG, "D NULL");
            return;
        }

        // Only the reply with AFN 0x0A and Fn 0x59 is acted on; every other 3761 frame is ignored.
        if (0x0A == afn && 0x59 == dataUnit.getFn()) {
            byte[] dt = dataUnit.getDATA();
            String courtsId = Tool.toHex(dt, 0, dt.length, false, false);
            LogUtils.eTag(TAG, "id str: " + courtsId);
            if (courtsId.length() < 8) {
                ToastUtils.showShort(R.string.abnormal_get_address);
            } else {
                // Swaps the two byte pairs inside each half of the hex text: "12345678" becomes
                // "34" + "12" + "78" + "56", that is "34127856"; only the first eight characters
                // are used.
                mApplication.setCourtsId(
                        courtsId.substring(2, 4)
                                + courtsId.substring(0, 2)
                                + courtsId.substring(6, 8)
                                + courtsId.substring(4, 6));
                ToastUtils.showShort(getStringRes(R.string.get_courts_address)
                        + ": " + mApplication.courtsId());
                dismissProgress();
                // 立即跳转到调试页面
                ClientManager.getManager().setDebugCourts(true);
                toDebugActivity(mApplication.courtsId());
            }
        }
    }

    /**
     * 698 解析
     *
     * @param frame698 协议帧
     */
    @Override
    protected void parse698(FrameDlt698 frame698) {
        if (null == frame698) {
            dismissProgress();
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }

        FieldDlt698 data = new FieldDlt698(frame698);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(data.apdu));

        // The address is read from the APDU by MessageParser698.parse40010200; an empty result or
        // one shorter than eight characters is rejected, and unlike the 3761 path it is stored
        // without reordering.
        String address = MessageParser698.parse40010200(data.apdu);
        LogUtils.eTag(TAG, "698 address string: " + address);
        if (TextUtils.isEmpty(address) || address.length() < 8) {
            ToastUtils.showShort(R.string.abnormal_get_address);
        } else {
            mApplication.setCourtsId(address);
            ToastUtils.showShort(getStringRes(R.string.address_main_node)
                    + ": " + address);
            dismissProgress();
            // 立即跳转到调试页面
            ClientManager.getManager().setDebugCourts(true);
            toDebugActivity(mApplication.courtsId());
        }
    }

    /**
     * 外设检测解析
     *
     * @param rcvBytes 接收到的字节帧
     */
    @Override
    protected void parsePeripheral(byte[] rcvBytes) {
        if (FrameUtil.isEmpty(rcvBytes)) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }

        // A frame that MessageParserPeripheral cannot parse shows a failure dialog; after a
        // successful parse the progress is closed before the status check, so error replies also
        // end the wait.
        GDWPeripheral gdwPeripheral = MessageParserPeripheral.parsePeripheral(rcvBytes);
        if (null == gdwPeripheral) {
            showHintDialog(getStringRes(R.string.fail_detection));
            return;
        }

        dismissProgress();
        if (!gdwPeripheral.isResponseNormal()) {
            showHintDialog(gdwPeripheral.errorMsg());
            return;
        }

        byte fn0 = gdwPeripheral.fn()[0];
        byte fn1 = gdwPeripheral.fn()[1];
        LogUtils.iTag(TAG, rcvBytes.length + " - " + (int) fn0 + " - " + (int) fn1);
        // Only fn0 0x30 is handled: fn1 0x01 shows the parameter-set toast and switches to the
        // chosen direct protocol, fn1 0x03 shows the exit toast and closes the screen, and other
        // codes are ignored.
        switch (fn0) {
            case (byte) 0x30:
                if ((byte) 0x01 == fn1) {
                    if (null != mDirectProtocol) {
                        ClientManager.getManager().setProtocolEnum(mDirectProtocol);
                    }
                    ToastUtils.showShort(R.string.success_param_set);
                    break;
                }
                if ((byte) 0x03 == fn1) {
                    ToastUtils.showShort(R.string.success_exit_hplc_module);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 通信参数配置
     *
     * @param baudrate  波特率
     * @param dataBit   数据位大小
     * @param checkMode 校验模式
     * @param stopBit   停止位大小
     */
    @Override
    public void onSelectParameter(byte baudrate, byte dataBit, byte checkMode, byte stopBit) {
        // Each configuration frame gets a fresh frame id from PiId, and the peripheral protocol is
        // set before sending so the reply is handled by parsePeripheral.
        byte frameId = (byte) PiId.getPiId();
        byte[] data = FramingGetPeripheral.configParameters(mModuleId,
                mBluetoothMode, baudrate, dataBit, checkMode, stopBit, frameId);
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        ClientManager.getManager().sendMsg(data);
    }

    @Override
    public void onSelectCancel() {
        // Cancelling sends nothing, and this code does not show the parameter dialog again.
        showHintDialog(getStringRes(R.string.select_bluetooth_parameter));
    }

    /**
     * 获得主节点地址
     */
    private void getMainNodeId() {
        // The request bytes come from CommandGetter.getTerminalAddress and are logged as hex, then
        // sent under whatever protocol onClick has just set.
        byte[] data = CommandGetter.getTerminalAddress();
        LogUtils.eTag(TAG, ConvertUtil.bytes2HexString(data, 0, data.length, true));
        ClientManager.getManager().sendMsg(data);
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_bluetooth_direct);
        titleFragment.setTitleText(R.string.connect_method_bluetooth);
        // The title's back arrow also runs exitTransparent, so it leaves the same way as the back
        // key.
        titleFragment.setPreviousListener(v -> exitTransparent());

        View itemView = findViewById(R.id.include_bluetooth_direct_protocol);
        mProtocolName698 = itemView.findViewById(R.id.ctv_protocol_select_698);
        mProtocolName3761 = itemView.findViewById(R.id.ctv_protocol_select_3761);

        TextView connectTV = findViewById(R.id.tv_bluetooth_direct_connect);

        mProtocolName698.setOnClickListener(this);
        mProtocolName3761.setOnClickListener(this);
        connectTV.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The exit frame is sent before the default back handling runs.
        exitTransparent();
        super.onBackPressed();
    }

    private void exitTransparent() {
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        // Sleeps 200 ms on the calling thread after switching to the peripheral protocol, then
        // sends the exit frame for mModuleId, and posts finish to run 1000 ms later through
        // mainRunnableDelayed.
        TimeUtil.sleep(200L);
        byte[] data = FramingGetPeripheral.exitTransparent(mModuleId);
        ClientManager.getManager().sendMsg(data);
        mApplication.mainRunnableDelayed(this::finish, 1000L);
    }

    /**
     * 3762 frames are accepted here and ignored.
     */
    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocol) {
    }
}
