/*
 * Lets the user read and change the HPLC frequency band through the connected device. A read sends
 * a 3762 frame with AFN 3 and Fn 0x10 and no data. A set sends AFN 5 and Fn 0x10 with one band
 * byte. Both frames are wrapped by sendWrapMsg, sent through ClientManager, and start a 15-second
 * timeout on mHandler. Replies come back through parse3761 or parse698. Each unwraps the forwarded
 * 3762 frame and passes it to parse3762, which cancels the timeout, closes the progress dialog and
 * shows the band or the set result. The four band checkboxes are kept mutually exclusive by
 * listeners set in initView.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.apdu.Parse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseResponse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseTransResult;
import com.cyreria.operation.protocol.dlt698.appClass.TransResult;
import com.cyreria.operation.protocol.dlt698.generalDataType.COMDCB;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 3762 · 频段配置
 */

public class HPLCFrequencyActivity extends BasicCommunicationActivity implements View.OnClickListener {

    private static final String TAG = "HPLCFrequencyBand";
    @BindView(R.id.tv_jzq_connect_state)
    TextView tvJzqConnectState;
    @BindView(R.id.lv_hplc_frequency_jzqid)
    LinearLayout lvHplcFrequencyJzqid;
    @BindView(R.id.rv_jzq_connect_http)
    RelativeLayout rvJzqConnectHttp;
    @BindView(R.id.tv_hplc_frequency_current)
    TextView tvHplcFrequencyCurrent;
    @BindView(R.id.btn_hplc_frequency_get)
    Button btnHplcFrequencyGet;
    @BindView(R.id.lv_hplc_frequency_get)
    LinearLayout lvHplcFrequencyGet;
    @BindView(R.id.cb_hplc_frequency_band0)
    CheckBox cbHplcFrequencyBand0;
    @BindView(R.id.cb_hplc_frequency_band1)
    CheckBox cbHplcFrequencyBand1;
    @BindView(R.id.cb_hplc_frequency_band2)
    CheckBox cbHplcFrequencyBand2;
    @BindView(R.id.cb_hplc_frequency_band3)
    CheckBox cbHplcFrequencyBand3;
    @BindView(R.id.btn_hplc_frequency_enter)
    Button btnHplcFrequencyEnter;

    /**
     * MSG_GET and MSG_SET are used only as delayed timeout messages, and TIMEOUT is 15000 ms.
     * Every reply path cancels them with removeCallbacksAndMessages(null), so a timeout dialog
     * appears only when no usable reply comes in time.
     */
    private static final int MSG_GET = 1;
    private static final int MSG_SET = 2;
    private static final int TIMEOUT = 15 * 1000;

    /**
     * 当前选中
     */
    private int frequencyBand;

    /**
     * Runs only when a timeout message is delivered. It closes the progress dialog and shows the
     * timeout hint for either the get or the set action. Returning false for any other code leaves
     * the message to the Handler's own handling.
     */
    private Handler mHandler = new Handler(msg -> {
        if (MSG_GET == msg.what) {
            dismissProgress();
            showHintDialog(String.format(getStringRes(R.string.timeout_reason),
                    getStringRes(R.string.get)));
            return true;
        } else if (MSG_SET == msg.what) {
            dismissProgress();
            showHintDialog(String.format(getStringRes(R.string.timeout_reason),
                    getStringRes(R.string.set)));
            return true;
        } else {
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hplc_frequency_band);
        // Binding must come before initView, which reads the bound checkboxes and text view.
        ButterKnife.bind(this);
        titleFragment(R.id.fragment_hplc_frequency).setTitleText(R.string.debug_hplc_frequency);
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // Keeps the progress dialog open while a request is pending, so it closes only on a reply
        // or a timeout.
        mProgressDialog.setCanceledOnTouchOutside(false);
        // With no mCcoId, a placeholder string is shown instead of an empty label.
        if (TextUtils.isEmpty(mCcoId)) {
            tvJzqConnectState.setText(R.string.empty_courts_address);
        } else {
            tvJzqConnectState.setText(mCcoId);
        }
        // Each listener clears the other three boxes only when its own box becomes checked. At
        // most one band is checked, but unchecking a box checks nothing else, so none may be
        // checked.
        cbHplcFrequencyBand0.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                cbHplcFrequencyBand1.setChecked(false);
                cbHplcFrequencyBand2.setChecked(false);
                cbHplcFrequencyBand3.setChecked(false);
            }
        });
        cbHplcFrequencyBand1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                cbHplcFrequencyBand0.setChecked(false);
                cbHplcFrequencyBand2.setChecked(false);
                cbHplcFrequencyBand3.setChecked(false);
            }
        });
        cbHplcFrequencyBand2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                cbHplcFrequencyBand0.setChecked(false);
                cbHplcFrequencyBand1.setChecked(false);
                cbHplcFrequencyBand3.setChecked(false);
            }
        });
        cbHplcFrequencyBand3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                cbHplcFrequencyBand0.setChecked(false);
                cbHplcFrequencyBand1.setChecked(false);
                cbHplcFrequencyBand2.setChecked(false);
            }
        });
    }

    @OnClick({R.id.btn_hplc_frequency_get, R.id.btn_hplc_frequency_enter})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hplc_frequency_enter:
                // If no box is checked, frequencyBand keeps its last value and that value is sent.
                // It starts at 0, so a first press with nothing checked sets band 0.
                if (cbHplcFrequencyBand0.isChecked()){
                    frequencyBand = 0;
                }else if(cbHplcFrequencyBand1.isChecked()){
                    frequencyBand = 1;
                }else if(cbHplcFrequencyBand2.isChecked()){
                    frequencyBand = 2;
                } else if(cbHplcFrequencyBand3.isChecked()){
                    frequencyBand = 3;
                }
                setFrequencyHPLC(frequencyBand);
                break;
            case R.id.btn_hplc_frequency_get:
                getFrequencyHPLC();
                break;
            default:
                break;
        }
    }

    /**
     * 获取频段
     */
    private void getFrequencyHPLC() {
        // Nothing is sent and no timeout is armed while disconnected. A toast is shown instead.
        if (!ClientManager.getManager().isConnected()){
            ToastUtils.showShort(R.string.connect_state_ununited);
            return;
        }
        showProgress(getStringRes(R.string.getting_frequency));
        // This serial number is used in the inner 3762 information field. sendWrapMsg draws a
        // separate one for the outer wrapper.
        final int serialNumber = PacketSerial.getSerialNumber();
        final byte[] infoField = Frame3762Util.getInformationField(serialNumber);
        final byte[] dataUnitMsg = Framing3762Get.getDataFreeUnitMsg(infoField, (byte) 3, 0x10);
        sendWrapMsg(dataUnitMsg, true);
        // The timeout is posted after the send. A reply handled by parse3762 removes it.
        mHandler.sendEmptyMessageDelayed(MSG_GET, TIMEOUT);
    }

    /**
     * 设置频段
     *
     * @param band 频段
     */
    private void setFrequencyHPLC(int band) {
        if (!ClientManager.getManager().isConnected()){
            ToastUtils.showShort(R.string.connect_state_ununited);
            return;
        }
        showProgress(getStringRes(R.string.setting_frequency));
        final int serialNumber = PacketSerial.getSerialNumber();
        final byte[] infoField = Frame3762Util.getInformationField(serialNumber);
        // The band is narrowed to one byte, so band 2 becomes the data unit {0x02}.
        final byte[] data = {(byte) band};
        final byte[] dataUnitMsg = Framing3762Get.getDataUnitMsg(infoField, data, (byte) 5, 0x10);
        sendWrapMsg(dataUnitMsg, true);
        mHandler.sendEmptyMessageDelayed(MSG_SET, TIMEOUT);
    }

    /**
     * Wraps the 3762 frame for the current connection and sends it. In 698 mode it passes a fixed
     * OAD (0xF209, 0, 0) and a fixed COMDCB byte set to CommandGetter. Otherwise both are null.
     * isResp is passed through unchanged.
     */
    private void sendWrapMsg(byte[] pdo, boolean isResp) {
        final int serialNumber = PacketSerial.getSerialNumber();
        byte[] wrapCmd;
        if (ClientManager.getManager().isProtocol698()) {
            OAD oad = new OAD(
                    (short) 0xF209, (byte) 0x00, (byte) 0x00);
            COMDCB comdcb = new COMDCB(new byte[]{
                    0x06, 0x02, 0x08, 0x01, 0x00});
            wrapCmd = CommandGetter.wrap3762Command(
                    pdo, mCcoId, serialNumber, oad, comdcb, isResp);
        } else {
            wrapCmd = CommandGetter.wrap3762Command(
                    pdo, mCcoId, serialNumber, null, null, isResp);
        }
        ClientManager.getManager().sendMsg(wrapCmd);
    }

    @Override
    protected void parse3761(final String msg, final GDW3761 gdw3761) {
        if (gdw3761 == null) {
            return;
        }
        final byte afn = gdw3761.getAFN();
        final int fn = gdw3761.getDATA().getFn();
        // Only frames with AFN 16 and Fn 1 are handled. Any other frame is logged and ignored, and
        // the pending timeout stays armed.
        if (afn != 16 || fn != 1) {
            LogUtils.eTag(TAG, "非转发消息, afn: " + afn + ", fn: " + fn);
            return;
        }
        byte[] payload = gdw3761.getDATA().getDATA();
        // Payloads shorter than 10 bytes are rejected before bytes 1 to 5 are indexed.
        if (FrameUtil.isEmpty(payload) || payload.length < 10) {
            dismissProgress();
            mHandler.removeCallbacksAndMessages(null);
            showHintDialog(getStringRes(R.string.fail_protocol_length));
            LogUtils.eTag(TAG, "错误帧, afn: " + afn + ", fn: " + fn
                    + ", payload err.");
            return;
        }
        // The length in payload bytes 1–2 must equal the 3762 length in bytes 4–5. If they differ,
        // the reply is reported as a protocol length failure.
        int payloadLen = ConvertUtil.byte2ToInt(payload[1], payload[2]);
        int payloadLen3762 = ConvertUtil.byte2ToInt(payload[4], payload[5]);
        LogUtils.iTag(TAG, String.format(L,
                "payload: %d, 3762: %d.", payloadLen, payloadLen3762));
        if (payloadLen != payloadLen3762) {
            dismissProgress();
            mHandler.removeCallbacksAndMessages(null);
            showHintDialog(getStringRes(R.string.fail_protocol_length));
            return;
        }
        byte[] transmitData3762 = Frame3762Util.extractTransmitData(payload);
        if (FrameUtil.isEmpty(transmitData3762)) {
            dismissProgress();
            mHandler.removeCallbacksAndMessages(null);
            showHintDialog(String.format(getStringRes(R.string.empty_msg_payload_s),
                    getStringRes(R.string.fail)));
            return;
        }
        GDW3762 gdw3762 = new GDW3762(transmitData3762);
        parse3762(gdw3762, ProtocolEnum.PROTOCOL_3761);
    }

    @Override
    protected void parse698(final FrameDlt698 dlt698) {
        // A null frame ends the request at once, with the timeout cancelled and a generic failure
        // shown.
        if (dlt698 == null) {
            mHandler.removeCallbacksAndMessages(null);
            dismissProgress();
            showHintDialog(getStringRes(R.string.fail_operation));
            return;
        }
        final FieldDlt698 field698 = new FieldDlt698(dlt698);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field698.apdu));
        final ArrayList<Parse698> results = new ParseResponse698(
                field698).results;
        if (FrameUtil.isEmpty(results)) {
            mHandler.removeCallbacksAndMessages(null);
            dismissProgress();
            showHintDialog(getStringRes(R.string.fail_operation));
            return;
        }
        // Only ParseTransResult entries are examined. A nonzero dar or a missing appClass shows an
        // error and moves on to the next result. The first entry that passes both checks returns.
        // If its transResult is empty, parse3762 is not called, so the progress dialog and timeout
        // stay active.
        for (Parse698 result : results) {
            if (result instanceof ParseTransResult) {
                ParseTransResult transResult = (ParseTransResult) result;
                if (transResult.dar != 0) {
                    mHandler.removeCallbacksAndMessages(null);
                    dismissProgress();
                    String error = MessageParser698.getDarErrorDescription(
                            transResult.dar);
                    showHintDialog(error);
                    continue;
                }
                if (transResult.appClass == null) {
                    mHandler.removeCallbacksAndMessages(null);
                    dismissProgress();
                    showHintDialog(getStringRes(R.string.fail_operation));
                    continue;
                }
                TransResult payload = (TransResult) transResult.appClass;
                if (!FrameUtil.isEmpty(payload.transResult)) {
                    parse3762(new GDW3762(payload.transResult),
                            ProtocolEnum.PROTOCOL_698);
                }
                return;
            }
        }
    }

    /**
     * Peripheral data is not used on this screen.
     */
    @Override
    protected void parsePeripheral(byte[] data) {
    }

    @Override
    protected void parse3762(final GDW3762 gdw3762, ProtocolEnum protocol) {
        // The progress dialog and timeout are cleared for any 3762 reply, including a null frame
        // or an AFN/Fn pair not handled below.
        dismissProgress();
        mHandler.removeCallbacksAndMessages(null);
        if (gdw3762 == null) {
            ToastUtils.showShort(R.string.fail_operation);
            return;
        }
        final byte afn = gdw3762.getAFN();
        final int fn = gdw3762.getDATAS().getFn();
        final byte[] pdo = gdw3762.getDATAS().getDATA();

        // Read reply: the first data byte is the band code. An empty data unit is reported as a
        // read failure.
        if (afn == 3 && fn == 0x10) {
            //查询频段
            if (FrameUtil.isEmpty(pdo)) {
                showHintDialog(getStringRes(R.string.fail_get_frequency));
            } else {
                String currentFrequency = getFrequencyDescription(pdo[0]);
                tvHplcFrequencyCurrent.setText(currentFrequency);
            }
        } else if (afn == 0) {
            //设置频段
            if (fn == 0x01) {
                showHintDialog(getStringRes(R.string.success_set_frequency));
            } else if (fn == 0x02) {
                // The error code is read from the whole frame. Code 9 shows the node-busy string
                // instead of the generic denial text. The shown message is also saved to
                // SplFileCache with a prefix.
                int errCode = MessageParser2.getErrorCode(gdw3762.toBytes());
                String msg = MessageParser2.get3762DenyMsg(errCode);
                if (errCode == 9) {
                    msg = getStringRes(R.string.error_node_busy);
                }
                showHintDialog(msg);
                SplFileCache.saveTranscriberExceptionMsg("3762否认: " + msg);
            }
        }
    }

    /**
     * Codes 0 to 3 map to band labels. Every other code returns an empty string, which clears the
     * current-band text. Codes 5 and 9 also show a toast, so a reply byte of 5 gives an empty
     * label plus the unsupported-band toast.
     */
    private String getFrequencyDescription(byte frequency) {
        String description = "";
        if (frequency == 0) {
            description = getStringRes(R.string.tv_hplc_frequency_band0);
        } else if (frequency == 1) {
            description = getStringRes(R.string.tv_hplc_frequency_band1);
        } else if (frequency == 2) {
            description = getStringRes(R.string.tv_hplc_frequency_band2);
        } else if (frequency == 3) {
            description = getStringRes(R.string.tv_hplc_frequency_band3);
        }
        if (frequency == 5) {
            ToastUtils.showShort(R.string.unsupport_frequency);
        }
        if (frequency == 9) {
            ToastUtils.showShort(R.string.error_node_busy);
        }
        return description;
    }
}
