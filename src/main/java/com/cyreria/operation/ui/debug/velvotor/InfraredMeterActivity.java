/*
 * Debug screen that queries an electricity meter through the infrared/laser client. onCreate opens
 * and configures the channel. Each button then builds a 645 or 698 request frame according to
 * mProtocol, sends it, and at once reads the reply in rcvIrda, which shows the raw hex and parsed
 * fields. A meter address learned from a 698 address reply is kept in mMeterAddress and replaces
 * the default mMeterId in later reads. onData renders frames from the OnDataListener callback the
 * same way.
 */
package com.cyreria.operation.ui.debug.velvotor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.velvotor.driver.IrdaLaserClient;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.constants.ProtocolConstant;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.get.FramingGet645;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.frame.parse.MessageParser645;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.apdu.GetRequest698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseOAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OI;
import com.cyreria.operation.protocol.dlt698.generalDataType.RN;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicActivity;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.Arrays;

/**
 * 红外电能表调试页面
 */
public class InfraredMeterActivity extends BasicActivity implements View.OnClickListener, OnDataListener {

    private static final String TAG = "InfraredMeterActivity";

    /**
     * Singleton handle fetched in initInfrared and used for every send and receive; the title
     * bar's back arrow or onDestroy releases it with deInitSo, and it is null once released.
     */
    private IrdaLaserClient mLaserIrda;

    /**
     * Used as the target ID until a 698 address reply fills mMeterAddress.
     */
    private String mMeterId = "AAAAAAAAAAAA"; // 电能表表号
    /**
     * Set only in parse698 from an address reply; once non-empty it overrides mMeterId for meter
     * reads.
     */
    private String mMeterAddress; // 获取到的电能表表地址
    private TextView mAddressText;
    private TextView mDataUnitText;
    private TextView mResultText;

    /**
     * Assigned only in initData, to PROTOCOL_698; the 645 branches in onClick, rcvIrda and onData
     * run only when this field holds PROTOCOL_645.
     */
    private ProtocolEnum mProtocol; // 启动的规约

    /**
     * Holds the reply fields; made visible once a reply arrives, and hidden by onData when it gets
     * empty input.
     */
    private LinearLayout mDataLayout;

    private TextView mReceiveMsgText;

    private EditText mInputEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_meter);

        // Views are bound first because initInfrared may show a dialog and every click handler
        // writes into these views; the channel is opened last, still inside onCreate, so
        // mLaserIrda is set before any click.
        initView();
        initData();
        initInfrared();
    }

    private void initData() {
        mProtocol = ProtocolEnum.PROTOCOL_698;
    }

    private void initInfrared() {
        mLaserIrda = IrdaLaserClient.getInstance();
        // A non-zero return means the library could not be opened; configuration is then skipped.
        int returnCode = mLaserIrda.initSo();
        if (returnCode != 0) {
            showHintDialog(getStringRes(R.string.fail_open_irda));
            mLaserIrda = null;
            return;
        }

        // 波特率1200bps
        returnCode = mLaserIrda.config(1200, 8, 2, 1, 0);
        // Any non-zero result counts as failure, and the handle is released at once with deInitSo.
        if (returnCode != 0) {
            showHintDialog(getStringRes(R.string.fail_config_communication_param));
            mLaserIrda.deInitSo();
            mLaserIrda = null;
        }
    }

    private void initView() {
        TitleFragment fragment = titleFragment(R.id.fragment_debug_meter_title);
        fragment.setTitleText(R.string.electric_energy_meter);
        // The title bar's back arrow releases the infrared handle before finishing; other exits
        // release it in onDestroy.
        fragment.setPreviousListener(view -> {
            if (mLaserIrda != null) {
                mLaserIrda.deInitSo();
                mLaserIrda = null;
            }
            finish();
        });

        Button addressButton = findViewById(R.id.btn_debug_meter_address_get);
        Button readButton = findViewById(R.id.btn_debug_meter_read);
        addressButton.setOnClickListener(this);
        readButton.setOnClickListener(this);

        mDataLayout = findViewById(R.id.ll_debug_meter_bytes_layout);
        mReceiveMsgText = findViewById(R.id.tv_debug_meter_receive_msg);
        mAddressText = findViewById(R.id.tv_debug_meter_receive_address);
        mDataUnitText = findViewById(R.id.tv_debug_meter_receive_data);
        mResultText = findViewById(R.id.tv_debug_meter_receive_result);

        mInputEdit = findViewById(R.id.et_debug_meter_input);
        Button customSendButton = findViewById(R.id.btn_debug_meter_custom_send);
        customSendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (mLaserIrda == null) {
            ToastUtils.showShort(R.string.fail_open_irda);
            return;
        }
        // Each branch sends one request and reads its reply synchronously via rcvIrda on the UI
        // thread.
        if (viewId == R.id.btn_debug_meter_address_get) {
            // 获取表地址
            if (ProtocolEnum.PROTOCOL_645 == mProtocol) {
                // 645
                addressGet645();
            } else {
                // 698
                addressGet698();
            }

        } else if (viewId == R.id.btn_debug_meter_read) {
            // 查询
            String meterId = TextUtils.isEmpty(mMeterAddress) ? mMeterId : mMeterAddress;
            // The resolved ID is converted to a byte array for the frame's address field.
            byte[] terminalId = FrameUtil.convertId2Array(meterId);
            if (ProtocolEnum.PROTOCOL_645 == mProtocol) {
                // 645
                meterRead645(terminalId, Framing3762Get.getDataFlag()); // 读645表的数据标识
            } else {
                // 698
                meterRead698(terminalId);
            }
        } else if (viewId == R.id.btn_debug_meter_custom_send) {
            // 自定义报文发送
            String msgString = mInputEdit.getText().toString().trim();
            // The text is trimmed only at its ends and must be a hex string;
            // ConvertUtil.hexString2Bytes turns it into the raw bytes that are sent unchanged.
            sendInputCommand(msgString);
        }
    }

    private void sendInputCommand(String msgString){
        byte[] command = ConvertUtil.hexString2Bytes(msgString);
        // Sending is always followed at once by rcvIrda, so the reply is read on the same click.
        mLaserIrda.sendData(command);

        rcvIrda();
    }

    /**
     * 获取645的表地址
     */
    private void addressGet645(){
        byte[] command = FramingGet645.getAddress();
        mLaserIrda.sendData(command);

        rcvIrda();
    }

    /**
     * 获取698的表地址
     */
    private void addressGet698(){
        // Each request takes a fresh PiId value, narrowed to a byte for the frame.
        byte[] command = FramingGet698.getTerminalAddress((byte)PiId.getPiId());
        mLaserIrda.sendData(command);

        rcvIrda();
    }

    /**
     * 645 电表查询
     * @param terminalId 表地址
     * @param flag 要读取的标识
     */
    private void meterRead645(byte[] terminalId, byte[] flag){
        // The flag bytes go into the frame as the identifier to read; terminalId addresses the
        // meter.
        byte[] command = FramingGet645.getMeterRead(terminalId, (byte)0x11, flag);
        mLaserIrda.sendData(command);

        rcvIrda();
    }

    /**
     * 698 电表查询
     * @param terminalId 表地址
     */
    private void meterRead698(byte[] terminalId){
        String meterId = TextUtils.isEmpty(mMeterAddress) ? mMeterId : mMeterAddress;
        // The same resolved ID goes in twice: as a string, and as the bytes already converted in
        // onClick.
        byte[] command = FramingGet698.getElectricReadMsg((byte)PiId.getPiId(), meterId, terminalId);
        mLaserIrda.sendData(command);

        rcvIrda();
    }

    /**
     * 红外或激光收接收数据
     */
    private void rcvIrda(){
        // Reads at most 256 bytes per call; a longer reply is cut at 256.
        int numBytes = 256;
        byte[] rcvBuf = new byte[numBytes];
        int receiveLen = mLaserIrda.rcvData(rcvBuf, 0, numBytes);
        // Zero or negative length means nothing arrived; a toast is shown and the previous display
        // stays as it was.
        if (receiveLen <= 0) {
            ToastUtils.showShort(R.string.fail_rcv_data);
            return;
        }

        // Copying to the exact length keeps the unused tail of the buffer out of the hex display
        // and the parsers.
        byte[] resultBytes = new byte[receiveLen];
        System.arraycopy(rcvBuf, 0, resultBytes,0, receiveLen);
        Log.w(TAG, "InfraredMeterActivity: " + ConvertUtil.bytes2HexString(resultBytes));

        mDataLayout.setVisibility(View.VISIBLE);
        String origin = ConvertUtil.bytes2HexString(resultBytes);
        mReceiveMsgText.setText(String.format(getStringRes(R.string.rcv_msg_s), origin));

        if (ProtocolEnum.PROTOCOL_645 == mProtocol) {
            // A length above 6 guarantees indices 1 to 6 exist; those six bytes are shown in
            // reverse order as the address. For an 8-byte reply, bytes 1..6 are copied.
            if(resultBytes.length > 6){
                byte[] addressCode = Arrays.copyOfRange(resultBytes, 1, 7);
                String address = ConvertUtil.bytes2HexStringReverse(addressCode);
                mAddressText.setText(String.format(getStringRes(R.string.id_node_address), address));
            }

            String unitOrigin = MessageParser645.parseNodeId(resultBytes);
            mDataUnitText.setText(String.format(getStringRes(R.string.data_origin_s), unitOrigin));

            byte[] dataUnit = MessageParser645.parse645PayloadData(resultBytes);
            // The parsed result line is shown only when the payload is longer than 7 bytes;
            // otherwise it is hidden.
            if(dataUnit != null && dataUnit.length > 7){
                String dataResult = MessageParser645.parseDataUnit11(resultBytes);
                mResultText.setVisibility(View.VISIBLE);
                mResultText.setText(String.format(getStringRes(R.string.result_parse_s), dataResult));
            } else {
                mResultText.setVisibility(View.GONE);
            }
        } else if (ProtocolEnum.PROTOCOL_698 == mProtocol) {
            parse698(resultBytes);
        }
    }

    /**
     * 电压测试电能表
     */
    private void voltageGet() {
        // Builds a secured 698 get request for OAD 0x2001/02/00, addressed to a fixed address
        // string, and sends it through ClientManager, not the infrared client.
        byte piid = (byte) PiId.getPiId();
        OAD oad = new OAD((short) 0x2001, (byte) 0x02, (byte) 0x00);
        GetRequest698 request698 = new GetRequest698(piid, oad, 0);
        RN rn = new RN(ProtocolConstant.randomSecurity());
        String addressString = "000000000032";
        byte[] voltageReq =
                FramingGet698.getSecurityRequest(addressString, request698.apdu, rn);
        Log.i(TAG, ConvertUtil.bytes2HexString(voltageReq));
        ClientManager.getManager().sendMsg(voltageReq);
    }

    @Override
    public void onData(ProtocolEnum protocol, byte[] origin) {
        String prefix = FrameUtil.isEmpty(origin) ? "NULL" : ConvertUtil.bytes2HexString(origin);
        LogUtils.eTag(TAG, prefix);
        if (FrameUtil.isEmpty(origin)) {
            mDataLayout.setVisibility(View.INVISIBLE);
            ToastUtils.showShort(R.string.fail_rcv_data);
            return;
        }

        mDataLayout.setVisibility(View.VISIBLE);
        String originString = ConvertUtil.bytes2HexString(origin);
        mReceiveMsgText.setText(String.format(getStringRes(R.string.rcv_msg_s), originString));

        if (ProtocolEnum.PROTOCOL_645 == mProtocol) {
            if(origin.length > 6){
                byte[] addressCode = Arrays.copyOfRange(origin, 1, 7);
                String address = ConvertUtil.bytes2HexStringReverse(addressCode);
                mAddressText.setText(String.format(getStringRes(R.string.id_node_address), address));
            }

            String unitOrigin = MessageParser645.parseNodeId(origin);
            mDataUnitText.setText(String.format(getStringRes(R.string.data_origin_s), unitOrigin));

            byte[] dataUnit = MessageParser645.parse645PayloadData(origin);
            if(dataUnit != null && dataUnit.length > 7){
                String dataResult = MessageParser645.parseDataUnit11(origin);
                mResultText.setVisibility(View.VISIBLE);
                mResultText.setText(String.format(getStringRes(R.string.result_parse_s), dataResult));
            } else {
                mResultText.setVisibility(View.GONE);
            }
        } else if (ProtocolEnum.PROTOCOL_698 == mProtocol) {
            parse698(origin);
        }
    }

    private void parse698(byte[] origin){
        FrameDlt698 frame698 = new FrameDlt698(origin);
        FieldDlt698 field698 = new FieldDlt698(frame698);
        // The data line first shows the raw APDU hex; the failure branch below clears it again.
        mDataUnitText.setText(String.format(getStringRes(R.string.data_origin_s), ConvertUtil.bytes2HexString(frame698.getApdu())));

        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field698.apdu));
        // An APDU too short to hold the OAD and its result (under 9 bytes) or with a first byte of
        // 0x05 clears the address, data and result fields, shows a failure toast and stops parsing.
        if (field698.apdu.length < 9 || 0x05 == field698.apdu[0]) {
            mDataUnitText.setText("");
            mAddressText.setText("");
            mResultText.setText("");
            ToastUtils.showShort(R.string.fail_get);
            return;
        }

        // The OAD is parsed from the APDU starting at offset 3, and its object identifier decides
        // how the reply is read.
        ParseOAD parseOAD = new ParseOAD(Arrays.copyOfRange(field698.apdu, 3, field698.apdu.length));
        OI address = new OI((short)0x4001);
        OI data = new OI((short)0x0010);
        // An OAD of OI 0x4001 with attribute 2 is taken as the address reply; parse40010200
        // extracts it into mMeterAddress, so later reads target that meter.
        if (address.equal(parseOAD.oad.obj)) {
            if (0x02 == parseOAD.oad.attr) {
                ToastUtils.showShort(R.string.address_get);
                mMeterAddress = MessageParser698.parse40010200(field698.apdu);
                LogUtils.eTag(TAG, "698 address string: " + mMeterAddress);
                mAddressText.setText(String.format(getStringRes(R.string.id_node_address), mMeterAddress));
            }
        } else if (data.equal(parseOAD.oad.obj)) {
            if (0x02 == parseOAD.oad.attr) {
                // This parser receives the whole frame, not only the APDU.
                String result = MessageParser698.parse00100201(origin);
                mResultText.setText(String.format(getStringRes(R.string.result_parse_s), result));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the shared ClientManager connection; the infrared handle is released in
        // onDestroy.
        ClientManager.getManager().close();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mLaserIrda != null) {
            mLaserIrda.deInitSo();
            mLaserIrda = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRunningError(Exception e) {
        // The connection is closed and a toast shown, but the activity stays open.
        ClientManager.getManager().close();
        ToastUtils.showShort(R.string.connection_disconnect);
    }
}
