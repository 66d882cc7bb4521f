/*
 * Debug screen that asks the CCO module for its multi-network information as a 3762 AFN 0x10 Fn
 * 111 request and shows the reply. A click on the get button builds and wraps the request, sends
 * it through ClientManager, starts a 15 second timeout and shows progress. Depending on the
 * transport, the reply arrives in parse3761 or parse698. Each unwraps the embedded 3762 frame and
 * passes it to parse3762, which either reports a denial or decodes AFN10F111 and fills the views
 * in updateUi. mHandler's pending timeout message is the only state the paths share, and the reply
 * paths clear it with removeCallbacksAndMessages.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.frame.parse.Parser3762Utils;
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
import com.cyreria.operation.protocol.gdw3762.GDWDataUnit3762;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10F111;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.adapter.MultiNetworkAdapter;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.SpanUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多网络信息
 */
public class MultiNetworkActivity extends BasicCommunicationActivity implements View.OnClickListener {

    private static final String TAG = "MultiNetworkActivity";

    private TextView mMultiNetTotal, mNetIdMine, mMainNodeAddressMine;
    private RecyclerView mMultiNetView;
    /**
     * Delay in milliseconds, so 15000 means 15 seconds, before the timeout dialog appears if no
     * reply cancels it.
     */
    private static final long TIMEOUT_DELAY = 15000L;

    /**
     * Any message that reaches this callback means the reply never came. It hides progress and
     * shows the timeout hint, ignoring the message's what value. A reply path that leaves the
     * message queued would show this dialog after a result.
     */
    private Handler mHandler = new Handler(msg -> {
        dismissProgress();
        showHintDialog(String.format(getStringRes(R.string.timeout_reason), getStringRes(R.string.request)));
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_network_info);
        initView();
    }

    private void initView() {
        titleFragment(R.id.fragment_multi_network).setTitleText(R.string.debug_hplc_multi_net);

        TextView mGet = findViewById(R.id.tv_multi_net_get);
        mMultiNetTotal = findViewById(R.id.tv_multi_net_neighbor_total);
        mNetIdMine = findViewById(R.id.tv_multi_net_id_mine);
        mMainNodeAddressMine = findViewById(R.id.tv_multi_net_main_node_address_mine);
        mMultiNetView = findViewById(R.id.lv_multi_net_data);
        // The layout manager and divider are set once here; updateUi attaches a fresh adapter to
        // this view on every successful reply.
        mMultiNetView.setLayoutManager(new LinearLayoutManager(mContext));
        mMultiNetView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        mGet.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (R.id.tv_multi_net_get == view.getId()) {
            // Without a connection only a toast is shown, so no frame is sent and no timeout is
            // armed.
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.connect_state_ununited);
                return;
            }
            getMultiNetwork();
        }
    }

    private void getMultiNetwork() {
        // Builds the 3762 frame with AFN 0x10 and Fn 111, whose information field takes a value
        // from PacketSerial. The serial number passed to the wrapper is read separately on the
        // next line.
        byte[] content = Framing3762Get.getDataFreeUnitMsg(Frame3762Util.getInformationField(PacketSerial.getSerialNumber()), (byte) 0x10, 111);
        int serializeNumber = PacketSerial.getSerialNumber();
        byte[] result;
        // A 698 connection wraps the 3762 frame with the port OAD and a COMDCB built from a fixed
        // byte array. Other connections pass null for both.
        if (ClientManager.getManager().isProtocol698()) {
            OAD oad = new OAD((short) 0xF209, (byte) 0, (byte) 0);
            COMDCB comdcb = new COMDCB(new byte[]{0x06, 0x02, 0x08, 0x01, 0x00});
            result = CommandGetter.wrap3762Command(content, mCcoId, serializeNumber, oad, comdcb, true);
        } else {
            result = CommandGetter.wrap3762Command(content, mCcoId, serializeNumber, null, null, true);
        }
        // If wrapping yields nothing, the method returns before sending, so neither the timeout
        // nor the progress dialog is started.
        if (FrameUtil.isEmpty(result)) {
            return;
        }
        ClientManager.getManager().sendMsg(result);
        // The timeout is armed only after the frame has been handed to sendMsg.
        mHandler.sendEmptyMessageDelayed(1, TIMEOUT_DELAY);
        showProgress(getStringRes(R.string.getting));
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        if (gdw3761 == null) {
            return;
        }
        byte afn = gdw3761.getAFN();
        int fn = gdw3761.getDATA().getFn();
        // AFN 0x00 with Fn 2 is handled as a denial from the concentrator side. The timeout is
        // cancelled, and the hint tells the user to check the CCO module.
        if (afn == 0X00 && fn == 2) {
            dismissProgress();
            mHandler.removeCallbacksAndMessages(null);
            showHintDialog(getStringRes(R.string.courts_deny_frame) + ", " + getStringRes(R.string.check_module_cco));
            return;
        }
        // AFN 0x10 Fn 1 carries the forwarded reply. At least 10 bytes are required before indices
        // 1, 2, 4 and 5 are read.
        if (afn == 0x10 && fn == 1) {
            byte[] dataUnits = gdw3761.getDATA().getDATA();
            if (FrameUtil.isEmpty(dataUnits) || dataUnits.length < 10) {
                dismissProgress();
                mHandler.removeCallbacksAndMessages(null);
                showHintDialog(getStringRes(R.string.courts_error_frame));
                return;
            }
            // 比较命令下发的payload
            int payloadTransmit = ConvertUtil.byte2ToInt(dataUnits[1], dataUnits[2]);
            // If the value in bytes 1 to 2 differs from the value in bytes 4 to 5, the reply is
            // not used. The timeout is cleared and the request is sent again, which arms a new
            // timeout.
            int payloadOriginal = ConvertUtil.byte2ToInt(dataUnits[4], dataUnits[5]);
            LogUtils.iTag(TAG, String.format(L, "payload: %d, 3762: %d.", payloadTransmit, payloadOriginal));
            if (payloadTransmit != payloadOriginal) {
                mHandler.removeCallbacksAndMessages(null);
                getMultiNetwork();
                return;
            }
            // Extracts the embedded 3762 frame from the forwarding data units. An empty result
            // ends the request as a failure.
            byte[] afnData = Frame3762Util.extractTransmitData(dataUnits);
            if (FrameUtil.isEmpty(afnData)) {
                dismissProgress();
                mHandler.removeCallbacksAndMessages(null);
                showHintDialog(getStringRes(R.string.fail_get));
                return;
            }
            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(afnData, 0, afnData.length, true));
            GDW3762 gdw3762 = new GDW3762(afnData);
            // Tagged PROTOCOL_3761 so parse3762 knows which transport delivered the frame.
            parse3762(gdw3762, ProtocolEnum.PROTOCOL_3761);
        } else {
            dismissProgress();
            LogUtils.eTag(TAG, "非转发消息, afn: " + afn + ", fn: " + fn);
        }
    }

    @Override
    protected void parse698(FrameDlt698 frameDlt698) {
        if (frameDlt698 == null) {
            return;
        }
        // Extracts the APDU from the 698 frame. ParseResponse698 splits it into a list of parsed
        // results.
        FieldDlt698 fieldDlt698 = new FieldDlt698(frameDlt698);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(fieldDlt698.apdu));
        ParseResponse698 response = new ParseResponse698(fieldDlt698);
        ArrayList<Parse698> parse698s = response.results;

        // An empty result list ends the request, clears the timeout and shows a toast naming 698.
        if (FrameUtil.isEmpty(parse698s)) {
            dismissProgress();
            mHandler.removeCallbacksAndMessages(null);
            ToastUtils.showShort(String.format(getStringRes(R.string.empty_msg_payload_s), "698"));
            return;
        }
        for (Parse698 parse698 : parse698s) {
            // Only transparent-forward results are examined. A nonzero dar shows its error
            // description and the loop continues with the next result.
            if (parse698 instanceof ParseTransResult) {
                ParseTransResult result = (ParseTransResult) parse698;
                if (result.dar != 0) {
                    dismissProgress();
                    mHandler.removeCallbacksAndMessages(null);
                    showHintDialog(MessageParser698.getDarErrorDescription(result.dar));
                    continue;
                }
                if (result.appClass == null) {
                    continue;
                }
                // The appClass of a forward result is cast to TransResult. Its transResult bytes
                // are the 3762 reply frame.
                TransResult transResult = (TransResult) result.appClass;
                if (!FrameUtil.isEmpty(transResult.transResult)) {
                    GDW3762 gdw3762 = new GDW3762(transResult.transResult);
                    parse3762(gdw3762, ProtocolEnum.PROTOCOL_698);
                }
            }
        }
    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocol) {
        // A null frame means the embedded reply could not be built, so it is reported as a failed
        // get.
        if (gdw3762 == null) {
            dismissProgress();
            mHandler.removeCallbacksAndMessages(null);
            showHintDialog(getStringRes(R.string.fail_get));
            return;
        }
        byte afn = gdw3762.getAFN();
        // AFN 0x00 is a denial. The first data byte is the code that getDenyDescription turns into
        // text, and with no data bytes an undefined-error hint is shown instead.
        if (afn == 0X00) {
            dismissProgress();
            GDWDataUnit3762 dataUnit = gdw3762.getDATAS();
            if (dataUnit == null) {
                mHandler.removeCallbacksAndMessages(null);
                showHintDialog(getStringRes(R.string.courts_deny_frame) + "!");
                return;
            }
            byte[] dataUnits = dataUnit.getDATA();
            if (FrameUtil.isEmpty(dataUnits)) {
                mHandler.removeCallbacksAndMessages(null);
                showHintDialog(getStringRes(R.string.courts_deny_frame) + ", " + getStringRes(R.string.error_undefined));
                return;
            }
            mHandler.removeCallbacksAndMessages(null);
            showHintDialog(Parser3762Utils.getDenyDescription(dataUnits[0]));
            return;
        }
        int fn = gdw3762.getDATAS().getFn();
        // This is the expected reply. The timeout is cleared before decoding, so a decode failure
        // shows the failure hint rather than the timeout dialog.
        if (afn == 0x10 && fn == 111) {
            mHandler.removeCallbacksAndMessages(null);
            AFN10F111 multiNetwork = MessageParser2.parseAFN10F111(gdw3762);
            if (multiNetwork == null) {
                dismissProgress();
                showHintDialog(getStringRes(R.string.fail_get));
                return;
            }
            updateUi(multiNetwork);
        }
    }

    /**
     * Fills the total neighbor count, this network's id and its main node address. Each is a
     * label, a space and the value, styled with colorPrimary through SpanUtils.
     */
    private void updateUi(AFN10F111 multiNetwork) {
        dismissProgress();
        int neighborNodeTotal = multiNetwork.getMultiNodeTotal();
        String total = getStringRes(R.string.net_multi_total);
        mMultiNetTotal.setText(new SpanUtils().append(total).append(" " + neighborNodeTotal).setForegroundColor(getColorRes(R.color.colorPrimary)).create());

        int netIdMain = multiNetwork.getNetIdMine();
        String netIdMainStr = getStringRes(R.string.net_multi_id_mine);
        mNetIdMine.setText(new SpanUtils().append(netIdMainStr).append(" " + netIdMain).setForegroundColor(getColorRes(R.color.colorPrimary)).create());

        String mainNodeAddressMain = multiNetwork.getMainNodeIdMainStr();
        String mainNodeAddressMainStr = getStringRes(R.string.net_multi_main_node_address_mine);
        mMainNodeAddressMine.setText(new SpanUtils().append(mainNodeAddressMainStr).append(" " + mainNodeAddressMain).setForegroundColor(getColorRes(R.color.colorPrimary)).create());

        // The neighbor list is logged and then shown through a new adapter, which replaces any
        // list from an earlier request.
        List<Integer> neighborNodeList = multiNetwork.getNeighborNodeList();
        LogUtils.iTag(TAG, Arrays.toString(neighborNodeList.toArray()));
        MultiNetworkAdapter adapter = new MultiNetworkAdapter(neighborNodeList);
        mMultiNetView.setAdapter(adapter);
    }

    /**
     * Peripheral data is not used by this screen, so the override does nothing.
     */
    @Override
    protected void parsePeripheral(byte[] peripheral) {

    }
}
