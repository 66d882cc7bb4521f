/*
 * Lets the user choose how the handheld reaches the meter network through a connected HPLC module,
 * then reads the main node's address. On start it sends a frame asking the module to go
 * transparent. Choosing CCO or direct mode sends a serial-parameter frame for target serial 0x00
 * or 0x02, and the module's reply switches the visible layout and the client protocol. The connect
 * buttons then query the address over the 3762, 3761 or 698 protocol, and a successful reply
 * stores the address in the application and opens the debug screen. Leaving sends an
 * exit-transparent frame whose reply finishes the activity.
 */
package com.cyreria.operation.ui.sx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.get.FramingGetPeripheral;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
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
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

public class SxNetworkModeActivity extends BasicCommunicationActivity {

    private static final String TAG = "SxNetworkModeActivity";

    @BindView(R.id.tv_serial_mode_cco)
    CheckedTextView mModeCco;
    @BindView(R.id.tv_serial_mode_concentrator)
    CheckedTextView mModeDirect;
    @BindView(R.id.tv_serial_mode_transcriber)
    CheckedTextView mModeTranscriber;
    @BindView(R.id.iv_serial_mode_cco_hint)
    ImageView mCcoHintImage;
    @BindView(R.id.iv_serial_mode_direct_hint)
    ImageView mDirectHintImage;

    @BindView(R.id.ctv_protocol_select_3761)
    CheckedTextView mProtocol3761;

    @BindView(R.id.ctv_protocol_select_698)
    CheckedTextView mProtocol698;

    /**
     * Protocol picked for direct mode. It stays null until one of the two protocol options is
     * tapped.
     */
    private ProtocolEnum mDirectProtocol;

    /**
     * Set only when the module confirms the transparent request with sub id 0x02. exitTransparent
     * uses it to decide whether to finish on a timer.
     */
    private boolean inTransparent;
    private byte[] mModuleId;
    /**
     * Serial chosen by the mode options: 0x00 for CCO and 0x02 for direct. The 0x10 set at start
     * matches neither branch in the parameter-reply handler.
     */
    private byte mTargetSerial;
    @BindView(R.id.rl_serial_cco_layout)
    RelativeLayout mCcoLayout;
    @BindView(R.id.ll_serial_concentrator_layout)
    RelativeLayout mDirectLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_serial_mode);
        ButterKnife.bind(this);
        resolveIntent();
        initView();
        connectHplcModule();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        mModuleId = intent.getByteArrayExtra("h_module_address");
    }

    private void connectHplcModule() {
        // Start values: no mode chosen yet, and the module not yet transparent.
        mTargetSerial = 0x10;
        inTransparent = false;
        // Without a module address no frame is sent; the user only sees a hint dialog.
        if (FrameUtil.isEmpty(mModuleId)) {
            showHintDialog(ResourceUtil.getString(mContext, R.string.empty_module_address));
            return;
        }
        showProgress(ResourceUtil.getString(mContext, R.string.op_terminal_connecting));
        byte[] bytes = FramingGetPeripheral.toTransparent(mModuleId);
        ClientManager.getManager().sendMsg(bytes);
    }

    private void configTargetSerialParameter() {
        showProgress(ResourceUtil.getString(mContext, R.string.setting_target_param));
        byte piId = (byte) PiId.getPiId();
        byte[] bytes = FramingGetPeripheral.configParameters(mModuleId, mTargetSerial
                , (byte) 0x20
                , (byte) 8
                , (byte) 1
                , (byte) 0
                , piId);
        // The client is switched to the peripheral protocol before sending. The handler for sub id
        // 0x01 later switches it to the chosen mode's protocol.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        ClientManager.getManager().sendMsg(bytes);
    }

    @OnClick(R.id.tv_serial_mode_cco)
    void modeCcoSelect() {
        // Selecting CCO only configures the module; the layout changes when the 0x01 reply arrives
        // in parsePeripheral.
        mTargetSerial = 0x00;
        configTargetSerialParameter();
    }

    @OnClick(R.id.btn_serial_mode_cco)
    void modeCcoConnect() {
        int afn = 3;
        // Builds a 3762 frame with AFN 3 and data unit 0x0004, numbered with a serial
        // from PacketSerial. parse3762 accepts only replies with AFN 0x03 and Fn 4.
        byte[] bytes = Framing3762Get.getDataFreeUnitMsg(Frame3762Util.getInformationField(PacketSerial.getSerialNumber()),
                (byte) afn, 0x0004);
        // The outgoing frame is also saved to the file cache as hex text.
        SplFileCache.saveTranscriberExceptionMsg(ConvertUtil.bytes2HexString(bytes));
        ClientManager.getManager().sendMsg(bytes);
    }

    @OnClick(R.id.tv_serial_mode_concentrator)
    void modeDirectSelect() {
        // Same flow as CCO, but for target serial 0x02.
        mTargetSerial = 0x02;
        configTargetSerialParameter();
    }

    @OnClick(R.id.ctv_protocol_select_698)
    void selectDirect698() {
        // The two protocol options act as a pair: checking one unchecks the other.
        mProtocol698.setChecked(true);
        mProtocol3761.setChecked(false);
        mDirectProtocol = ProtocolEnum.PROTOCOL_698;
    }

    @OnClick(R.id.ctv_protocol_select_3761)
    void selectDirect3761() {
        mProtocol698.setChecked(false);
        mProtocol3761.setChecked(true);
        mDirectProtocol = ProtocolEnum.PROTOCOL_3761;
    }

    @OnClick(R.id.btn_serial_mode_concentrator)
    void modeDirectConnect() {
        // A protocol must be chosen before the address query can be sent.
        if (null == mDirectProtocol) {
            ToastUtils.showShort(R.string.select_protocol_type);
            return;
        }
        // Sets the chosen protocol on the client again, since the mode reply applied whichever
        // protocol was picked at that moment.
        ClientManager.getManager().setProtocolEnum(mDirectProtocol);
        byte[] address = CommandGetter.getTerminalAddress();
        LogUtils.eTag(TAG, ConvertUtil.bytes2HexString(address, 0, address.length, true));
        ClientManager.getManager().sendMsg(address);
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw) {
        // A null frame ends the wait with an empty-message toast.
        if (null == gdw) {
            dismissProgress();
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        byte afn = gdw.getAFN();
        LogUtils.iTag(TAG, "A" + ConvertUtil.byte2HexString(afn));
        GDW3761DataUnit data = gdw.getDATA();
        // Frames without a data unit are logged and dropped, and the progress indicator stays up.
        if (null == data) {
            LogUtils.eTag(TAG, "D NULL");
            return;
        }
        // Only AFN 0x0A with Fn 89 is treated as the address reply; other 3761 replies are
        // ignored.
        if (((0xFF & afn) == 0x0A)
                && (data.getFn() == 89)) {
            byte[] result = data.getDATA();
            String idSt = Tool.toHex(result, 0, result.length, false, false);
            LogUtils.eTag(TAG, "id str: " + idSt);
            // Fewer than eight hex characters cannot fill the four two-character pieces below, and
            // anything past the eighth character is dropped.
            if (idSt.length() < 8) {
                ToastUtils.showShort(R.string.abnormal_get_address);
                return;
            }
            // Swap the byte order within each 2-byte half of the address
            idSt = idSt.substring(2, 4) + idSt.substring(0, 2)
                    + idSt.substring(6, 8) + idSt.substring(4, 6);
            // Example: idSt "1234ABCD" becomes "3412CDAB", which is stored as the courts id.
            mApplication.setCourtsId(idSt);
            String idPrefix = getStringRes(R.string.get_courts_address) + ": ";
            ToastUtils.showShort(idPrefix + mApplication.courtsId());
            dismissProgress();
            // The 3761 and 698 paths set the client's debug-courts flag to true, while the 3762
            // path sets it to false.
            ClientManager.getManager().setDebugCourts(true);
            toDebugActivity(mApplication.courtsId());
        }
    }

    @Override
    protected void parse698(FrameDlt698 frame698) {
        if (frame698 == null) {
            dismissProgress();
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        FieldDlt698 field = new FieldDlt698(frame698);
        byte[] apdu = field.apdu;
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(apdu));
        String address698 = MessageParser698.parse40010200(apdu);
        LogUtils.eTag(TAG, "698 address string: " + address698);
        // An address string that is empty or shorter than eight characters counts as a failed
        // read, and the progress indicator stays up.
        if (TextUtils.isEmpty(address698) || address698.length() < 8) {
            ToastUtils.showShort(R.string.abnormal_get_address);
            return;
        }
        mApplication.setCourtsId(address698);
        String idPrefix = getStringRes(R.string.address_main_node) + ": ";
        ToastUtils.showShort(idPrefix + address698);
        dismissProgress();
        ClientManager.getManager().setDebugCourts(true);
        toDebugActivity(mApplication.courtsId());
    }

    @Override
    protected void parse3762(GDW3762 gdw, ProtocolEnum protocolEnum) {
        // gdw and its data unit are used without null checks, so the caller must pass a complete
        // frame.
        byte afn = gdw.getAFN();
        int fn = gdw.getDATAS().getFn();
        byte[] data = gdw.getDATAS().getDATA();
        LogUtils.iTag(TAG, "serial afn: " + afn + ", fn: " + fn);
        // Only the AFN 0x03 / Fn 4 pair is handled; everything else returns quietly.
        if (afn != 0x03) {
            return;
        }
        if (fn != 4) {
            return;
        }
        // The data is read as a BCD address, and an empty result is ignored without a message.
        String readTranscriberAddress = ParseUtils.parseIdBCD(data, false, false);
        if (TextUtils.isEmpty(readTranscriberAddress)) {
            return;
        }
        mApplication.setCourtsId(readTranscriberAddress);
        String addressHint = getStringRes(R.string.address_main_node) + ": " + readTranscriberAddress;
        // The hint text, including the address, goes to the same cache as the request frame.
        SplFileCache.saveTranscriberExceptionMsg(addressHint);
        ToastUtils.showLong(addressHint);
        ClientManager.getManager().setDebugCourts(false);
        toDebugActivity(readTranscriberAddress);
    }

    @Override
    protected void parsePeripheral(byte[] rcv) {
        // Empty frames only produce a toast; the progress indicator stays until a parsable frame
        // arrives.
        if (FrameUtil.isEmpty(rcv)) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(rcv);
        if (null == peripheral) {
            ToastUtils.showShort(R.string.abnormal_parse_protocol);
            return;
        }
        // Any parsable reply ends the progress indicator, whether it reports success or an error.
        dismissProgress();
        if (!peripheral.isResponseNormal()) {
            showHintDialog(peripheral.errorMsg());
            return;
        }
        // fn() gives the function code as a major byte followed by a sub id, and only major 0x30
        // is handled.
        byte majorFn = peripheral.fn()[0];
        byte subId = peripheral.fn()[1];
        LogUtils.iTag(TAG, rcv.length + " - " + majorFn + " - " + subId);
        if (majorFn != 0x30) {
            return;
        }
        // Sub id 0x02 confirms transparent mode, 0x01 confirms the serial parameters, and 0x03
        // confirms leaving the module.
        if (subId == 0x02) {
            inTransparent = true;
            ToastUtils.showShort(R.string.op_terminal_connect_success);
        } else if (subId == 0x01) {
            // The layout follows mTargetSerial at the moment the reply arrives, so tapping the
            // other mode before the reply shows that mode instead.
            if (mTargetSerial == 0x00) {
                visibleView(mCcoLayout);
                mModeCco.setChecked(true);
                goneView(mDirectLayout);
                mModeDirect.setChecked(false);
                ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_3762);
            } else if (0x02 == mTargetSerial) {
                goneView(mCcoLayout);
                mModeCco.setChecked(false);
                visibleView(mDirectLayout);
                mModeDirect.setChecked(true);
                // Direct mode takes mDirectProtocol, which is still null if no protocol has been
                // picked yet.
                ClientManager.getManager().setProtocolEnum(mDirectProtocol);
            }
            ToastUtils.showShort(R.string.success_param_set);
        } else if (subId == 0x03) {
            ToastUtils.showShort(R.string.success_exit_hplc_module);
            // Finishing here is how the title back control closes the screen once the module had
            // gone transparent.
            finish();
        }
    }

    private void exitTransparent() {
        // Switches the client back to the peripheral protocol before the exit frame is sent.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        // Waits 200 ms on the calling thread, which is the UI thread for both callers.
        TimeUtil.sleep(200L);
        byte[] exitFrame = FramingGetPeripheral.exitTransparent(mModuleId);
        ClientManager.getManager().sendMsg(exitFrame);
        // If the module never confirmed transparent mode, no 0x03 reply is waited for and the
        // activity finishes one second later instead.
        if (!this.inTransparent) {
            mApplication.mainRunnableDelayed(this::finish, 1000L);
        }
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_select_serial_mode);
        titleFragment.setTitleText(R.string.select_network_measurement_mode);
        titleFragment.setPreviousListener(v -> exitTransparent());
        // The transcriber option is hidden, so only the CCO and direct modes can be chosen.
        goneView(mModeTranscriber);
        mCcoHintImage.setImageResource(R.mipmap.bg_peripheral_connect_cco);
        mDirectHintImage.setImageResource(R.mipmap.bg_peripheral_connect_485);
    }

    @Override
    public void onBackPressed() {
        // The exit frame is sent first, then the default back handling finishes the activity
        // without waiting for the module's 0x03 reply.
        exitTransparent();
        super.onBackPressed();
    }
}
