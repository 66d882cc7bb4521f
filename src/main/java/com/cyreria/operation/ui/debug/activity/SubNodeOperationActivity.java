/*
 * Reads one sub-node (meter) through the concentrator and shows the framed request and the parsed
 * reply. The user types an address, or part of one to pick a full one from a popup of cached
 * points, then picks an AFN/Fn choice and, for reading and forwarding, a data item. Pressing send
 * builds an inner frame from those choices, wraps it according to the current connection mode and
 * protocol, and sends it. Replies arrive through the base class's parse3761 or parse3762 callbacks
 * and both end in parseReceiveMsg(byte[]), which fills the receive area. The string labels, not
 * separate ids, are what the send and parse paths compare to pick a frame type.
 */
package com.cyreria.operation.ui.debug.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.CacheDataUtil;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.get.FramingGetTranscriber;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.MessageParser645;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt645.DataFlag645Getter;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.ModuleInformation;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.widget.StringListPopupWindow;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.StringUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 子节点读表界面
 * */
public class SubNodeOperationActivity extends BasicCommunicationActivity
        implements View.OnClickListener {

    private static final String TAG = "SubNodeMonitorActivity";

    /**
     * Cached point list from CacheDataUtil, used only to suggest addresses; when empty, no
     * suggestion popup appears.
     */
    private List<RotationPoint> mMeterList;
    /**
     * Address actually sent; it is set only when an entry is picked from the suggestion popup, so
     * typing alone leaves it empty or at the previous pick and send refuses while it is empty.
     */
    private String mMeterAddress;

    private EditText mNodeAddressEdit;
    private TextView mAFNxFxText;
    /**
     * Selected AFN/Fn label; onClick compares it with string resources to choose which inner frame
     * to build, so it must match one of those resources exactly.
     */
    private String mAFNxFx;
    private TextView mDataFlagText;
    private String mShowDataFlag;
    /**
     * Data-item bytes placed in the reading and forwarding frames, kept in step with mShowDataFlag
     * by the data-item popup.
     */
    private byte[] mRealDataFlag;
    private LinearLayout mTransmitLayout;
    private TextView mCommandContent;

    private RelativeLayout mReceiveLayout;
    private TextView mReceiveMsg;
    private View mDataLayout;
    private TextView mDataAFNxFx;
    private TextView mDataFlag;
    private TextView mDataOrigin;
    private TextView mDataParse;

    /**
     * AFN byte sent with the frame: 0xF1, 0x13 or 0x03, set together with mAFNxFx.
     */
    private byte mAFN;
    /**
     * Fn passed to the reading frame; it is only assigned in setDefaultData, so it stays 1.
     */
    private int mFn;

    private static final String TRANSCRIBER_ID = "BE01BEBEBEBE";

    /**
     * Builds the view first, then initData, because initData attaches its watcher to the address
     * field found by initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_node_monitor);
        initView();
        initData();
        requestStoragePermission();
    }

    private void initView() {
        titleFragment(R.id.fragment_subnode_monitor).setTitleText(R.string.debug_hplc_subnode_read);
        mNodeAddressEdit = findViewById(R.id.et_monitor_node_address);
        mAFNxFxText = findViewById(R.id.tv_monitor_node_afnxfx);
        ImageView mAFNxFxArrow = findViewById(R.id.iv_monitor_node_afnxfx);
        mTransmitLayout = findViewById(R.id.ll_monitor_data_unit_layout);
        mDataFlagText = findViewById(R.id.tv_monitor_node_transmit_content);
        ImageView mDataFlagArrow = findViewById(R.id.iv_monitor_node_transmit_data_unit);
        mCommandContent = findViewById(R.id.tv_monitor_command_complex);
        TextView mSend = findViewById(R.id.tv_monitor_command_send);

        mReceiveLayout = findViewById(R.id.rl_monitor_node_receive_layout);
        mReceiveMsg = findViewById(R.id.tv_monitor_node_receive_msg);
        mDataLayout = findViewById(R.id.layout_monitor_node_data);
        mDataAFNxFx = mDataLayout.findViewById(R.id.tv_node_data_afnxfx);
        mDataFlag = mDataLayout.findViewById(R.id.tv_node_data_flag);
        mDataOrigin = mDataLayout.findViewById(R.id.tv_node_data_data);
        mDataParse = mDataLayout.findViewById(R.id.tv_node_data_parse);

        // Runs before the listeners are attached so the first send already has a valid AFN, Fn and
        // data item.
        setDefaultData();

        mAFNxFxArrow.setOnClickListener(this);
        mDataFlagArrow.setOnClickListener(this);
        mSend.setOnClickListener(this);
    }

    private void initData() {
        mMeterList = CacheDataUtil.getPointDetailList();

        mNodeAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing.
            }

            // Offers matching addresses once at least three characters are typed; with fewer,
            // nothing is searched.
            @Override
            public void afterTextChanged(Editable s) {
                if (FrameUtil.isEmpty(mMeterList)) {
                    return;
                }
                String input = s.toString();
                if (input.length() < 3) {
                    return;
                }
                String[] list = keywordGet(input);
                if (FrameUtil.isEmpty(list)) {
                    return;
                }
                StringListPopupWindow popupWindow = new StringListPopupWindow(
                        mContext, list
                        , address -> {
                    // Stores the pick before setText, because setText fires this watcher again
                    // with the chosen text.
                    mMeterAddress = address;
                    mNodeAddressEdit.setText(mMeterAddress);
                });
                // A picked address is 12 characters, so the re-entry caused by setText builds a
                // popup but does not show it; a 12-character typed entry is also not offered
                // suggestions.
                if (input.length() != 12) {
                    popupWindow.showAsDropDown(mNodeAddressEdit);
                }
            }
        });
    }

    /**
     * Default choice is AFN F1 Fn 1 reading the forward active total, and the label, AFN, Fn and
     * data-item bytes are set together so they agree.
     */
    private void setDefaultData() {
        mAFNxFx = getStringRes(R.string.afnxfx_afnF1f1);
        mAFNxFxText.setText(mAFNxFx);
        mAFN = (byte) 0xF1;
        mFn = 1;
        mShowDataFlag = getStringRes(R.string.data_unit_forward_electric_total);
        mDataFlagText.setText(mShowDataFlag);
        mRealDataFlag = DataFlag645Getter.getForwardElectricTotal();
    }

    /**
     * Substring match over cached addresses, e.g. keyword "012" matches "000000012345"; returns
     * null for no list or empty keyword and an empty array when nothing matches, both of which
     * stop the popup.
     */
    private String[] keywordGet(String keyword) {
        if (FrameUtil.isEmpty(mMeterList) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (RotationPoint rotationPoint : mMeterList) {
            String address = rotationPoint.getPointAddr();
            if (address.contains(keyword)) {
                list.add(address);
            }
        }
        String[] addresses = new String[list.size()];
        list.toArray(addresses);
        return addresses;
    }

    @Override
    public void onClick(View v) {
        // The send button builds and sends a frame; the two arrow buttons open choice popups.
        final int id = v.getId();
        if (R.id.tv_monitor_command_send == id) {
            // Not connected or no address: a toast and nothing is built.
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.connect_state_ununited);
                return;
            }
            mMeterAddress = mNodeAddressEdit.getText().toString();
            if (TextUtils.isEmpty(mMeterAddress)) {
                ToastUtils.showShort(R.string.input_address_subnode);
                return;
            }

            LogUtils.iTag(TAG, "AFN: " + mAFN + ", afnxfx: " + mAFNxFx);

            // Clears the previous reply before sending so an old result is not shown against the
            // new request.
            this.restoreShowField();
            byte[] send;
            // Two serial numbers are drawn: serialMessage for the outer wrapper and serialFragment
            // for the inner frame, so each layer gets its own number.
            final int serialMessage = PacketSerial.getSerialNumber();
            final int serialFragment = PacketSerial.getSerialNumber();

            // 集中抄表。
            send = Framing3762Get.getConcurrentMeterReading(mCcoId
                    , mMeterAddress, (byte) 2
                    , mRealDataFlag, mAFN, mFn, serialFragment);

            if (getStringRes(R.string.afnxfx_afn13f1).equals(mAFNxFx)) {
                // 数据转发。
                LogUtils.iTag(TAG, "13F1, AFN: " + mAFN + ", afnxfx: " + mAFNxFx);
                send = Framing3762Get.getDataTransmit(mCcoId
                        , mMeterAddress, 2, mRealDataFlag
                        , mAFN, serialFragment);

            } else if (getStringRes(R.string.afnxfx_afn03f1).equals(mAFNxFx)) {
                // 读取子节点 版本。
                LogUtils.iTag(TAG, "03F1, AFN: " + mAFN + ", afnxfx: " + mAFNxFx);
                // The version request takes no data item or AFN, only concentrator and node
                // addresses.
                send = Framing3762Get.getFactoryVersionSingle(mCcoId, mMeterAddress, serialFragment);
            }

            // The inner frame is wrapped for the current link; for example a USB direct link using
            // 3761 wraps it again, while a 3762 non-USB link sends it unchanged.
            byte[] command = commandGetBySerialMode(mCcoId, send, serialMessage);
            String commandShow = ConvertUtil.bytes2HexString(command);
            // Shows the exact bytes sent, in hex, before they go out.
            mCommandContent.setText(commandShow);
            ClientManager.getManager().sendMsg(command);

        } else {
            Resources resources = getResources();
            if (R.id.iv_monitor_node_afnxfx == id) {
                // AFNxFx
                final String[] afnxfxArray = resources.getStringArray(R.array.afnxfx);
                StringListPopupWindow popupWindow = new StringListPopupWindow(mContext, afnxfxArray
                        , afnxfx -> {
                    mAFNxFx = afnxfx;
                    // Each label sets its AFN; forwarding and reading show the data-item row,
                    // while any other label, the version read, uses AFN 0x03 and hides it because
                    // it needs no data item.
                    if (getStringRes(R.string.afnxfx_afn13f1).equals(mAFNxFx)) {
                        mAFN = 0x13;
                        mTransmitLayout.setVisibility(View.VISIBLE);
                    } else if (getStringRes(R.string.afnxfx_afnF1f1).equals(mAFNxFx)) {
                        mAFN = (byte) 0xF1;
                        mTransmitLayout.setVisibility(View.VISIBLE);
                    } else {
                        mAFN = 0x03;
                        mTransmitLayout.setVisibility(View.GONE);
                    }
                    mAFNxFxText.setText(mAFNxFx);
                });
                popupWindow.showAsDropDown(mAFNxFxText);

            } else if (R.id.iv_monitor_node_transmit_data_unit == id) {
                // DataFlag
                final String[] dataFlagArray = resources.getStringArray(R.array.dataFlag645);
                StringListPopupWindow popupWindow = new StringListPopupWindow(mContext, dataFlagArray
                        , dataFlag -> {
                    mShowDataFlag = dataFlag;
                    // Maps the chosen label to its data-item bytes; a label matching none of these
                    // keeps the previous bytes while the shown text changes.
                    if (getStringRes(R.string.data_unit_forward_electric_total).equals(mShowDataFlag)) {
                        mRealDataFlag = DataFlag645Getter.getForwardElectricTotal();
                    } else if (getStringRes(R.string.data_unit_voltage_a).equals(mShowDataFlag)) {
                        mRealDataFlag = DataFlag645Getter.getVoltageA();
                    } else if (getStringRes(R.string.data_unit_current_a).equals(mShowDataFlag)) {
                        mRealDataFlag = DataFlag645Getter.getCurrentA();
                    } else if (getStringRes(R.string.data_unit_instantaneous_power_total).equals(mShowDataFlag)) {
                        mRealDataFlag = DataFlag645Getter.getInstantaneousPowerTotal();
                    }
                    mDataFlagText.setText(mShowDataFlag);
                });
                popupWindow.showAsDropDown(mDataFlagText);
            }
        }
    }

    /**
     * Empties and hides the receive area; parse callbacks make it visible again.
     */
    private void restoreShowField() {
        mReceiveMsg.setText("");
        mReceiveLayout.setVisibility(View.INVISIBLE);
        mDataLayout.setVisibility(View.INVISIBLE);
        mDataAFNxFx.setText("");
        mDataFlag.setText("");
        mDataOrigin.setText("");
        mDataParse.setText("");
    }

    @Override
    protected void parsePeripheral(byte[] msg) {

    }

    /**
     * Handles replies carried in a 3761 frame: forwarding replies are unwrapped and parsed, denial
     * replies are shown directly.
     */
    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        if (gdw3761 == null) {
            return;
        }
        final byte afnByte = gdw3761.getAFN();
        final String afn = ConvertUtil.byte2HexString(afnByte);
        int fn = gdw3761.getDATA().getFn();
        byte[] data = gdw3761.getDATA().getDATA();
        LogUtils.iTag(TAG, String.format(L, "并发抄表, AFN: %d, Fn: %d.", afnByte, fn));
        // Forwarding reply, AFN 13 Fn 1: two length fields from the data unit, bytes 1-2 and 4-5,
        // must agree before the inner frame is extracted.
        if (FrameAFN.DATA_TRANSMIT.afn() == afnByte && fn == 1) {
            // AFN13F1
            int l1 = ConvertUtil.byte2ToInt(data[1], data[2]);
            int l2 = ConvertUtil.byte2ToInt(data[4], data[5]);
            LogUtils.iTag(TAG, String.format(L, "payload: %d, 3762: %d.", l1, l2));
            // For example lengths 0x0020 and 0x0020 pass, while 0x0020 and 0x001E drop the reply
            // with nothing shown.
            if (l1 != l2) {
                // 长度不一致，不处理。
                return;
            }
            this.parseReceiveMsg(Frame3762Util.extractTransmitData(data));

        } else if (FrameAFN.CONFIRM_DENIED.afn() == afnByte) {
            // AFN00
            mReceiveLayout.setVisibility(View.VISIBLE);
            mDataLayout.setVisibility(View.VISIBLE);
            mReceiveMsg.setText(gdw3761.toString());
            mDataAFNxFx.setText(String.format(getStringRes(R.string.node_data_afnxfx), afn, fn));
            mDataFlag.setText(R.string.try_later_deny_frame);
        }
    }

    /**
     * 698 replies are not parsed here; a hint dialog is shown instead.
     */
    @Override
    protected void parse698(FrameDlt698 message) {
        showHintDialog("unsupport protocol 698!");
    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {
        if (gdw3762 == null) {
            return;
        }
        this.parseReceiveMsg(gdw3762);
    }

    /**
     * Shows the raw reply and its AFN/Fn, then fills the data item, data and parsed value
     * according to which request the reply answers.
     */
    private void parseReceiveMsg(byte[] data) {
        final String afnxfxString = getStringRes(R.string.node_data_afnxfx);
        final String flagString = getStringRes(R.string.node_data_flag);
        final String dataString = getStringRes(R.string.data_origin_s);
        final String parseString = getStringRes(R.string.result_parse_s);

        mReceiveLayout.setVisibility(View.VISIBLE);
        mDataLayout.setVisibility(View.VISIBLE);
        mReceiveMsg.setText(ConvertUtil.bytes2HexString(data));

        byte afn = MessageParser2.getAFN(data);
        final String afnText = ConvertUtil.byte2HexString(afn);
        int fn = MessageParser2.getFn(data);
        mDataAFNxFx.setText(String.format(afnxfxString, afnText, fn));

        // Reading and forwarding replies both carry a 645 frame, which is extracted and parsed the
        // same way.
        if ((afn == (byte) 0xF1 && fn == 1)
                || (afn == 0x13 && fn == 1)) {
            // F1F1 / 13F1
            byte[] afnData = MessageParser2.get645BytesWithAFNxFx(data, afn, fn);
            // No 645 bytes found: only the exception text is shown, and the data-item and data
            // lines stay empty.
            if (FrameUtil.isEmpty(afnData)) {
                mDataParse.setText(R.string.data_exception);
                return;
            }
            byte[] meterData = MessageParser645.parse645PayloadData(afnData);
            // 数据长度不小于4时才含有DATAFLAG。
            if (!FrameUtil.isEmpty(meterData) && meterData.length >= 4) {
                // The first four payload bytes are the data item and any bytes after them are its
                // value; a payload of exactly four bytes shows the item with no data line.
                byte[] dataFlagByte = Arrays.copyOfRange(meterData, 0, 4);
                String dataFlag = convertDataFlag(dataFlagByte);
                mDataFlag.setText(String.format(flagString, dataFlag));
                // 是否有数据域。
                if (meterData.length > 4) {
                    byte[] data2 = Arrays.copyOfRange(meterData, 4, meterData.length);
                    mDataOrigin.setText(String.format(dataString, ConvertUtil.bytes2HexString(data2)));
                }
            }
            // The point goes where the asked data item has it: energy XXXXXX.XX, voltage XXX.X,
            // current XXX.XXX, power XX.XXXX.
            String showValue = MessageParser645.parseDataUnit11(afnData).replace(".", "");
            int decimals = Arrays.equals(mRealDataFlag, DataFlag645Getter.getVoltageA()) ? 1
                    : Arrays.equals(mRealDataFlag, DataFlag645Getter.getCurrentA()) ? 3
                    : Arrays.equals(mRealDataFlag, DataFlag645Getter.getInstantaneousPowerTotal()) ? 4 : 2;
            if (showValue.length() > decimals) {
                showValue = StringUtil.insertStringInSpecifiedPos(showValue, ".", showValue.length() - decimals);
            }
            // 默认把首位的 ‘0’ 去掉。
            if (showValue.startsWith("0")) {
                showValue = showValue.substring(1);
            }
            mDataParse.setText(String.format(parseString, showValue));

        } else if (afn == 0x03 && fn == 1) {
            // 03F1
            String source = MessageParser2.getResponseSourceAddress(data);
            String target = MessageParser2.getResponseTargetAddress(data);
            ModuleInformation information = MessageParser2.parseAFN03Fn1(data);
            LogUtils.iTag(TAG, String.format("source:%s, target:%s,\ninformation: %s"
                    , source, target, information == null ? "NULL!" : information.toString()));
            if (information != null) {
                String version = information.getVendorCode() + ": "
                        + information.getSoftwareVersion();
                mDataParse.setText(String.format(parseString, version));
            } else {
                mDataParse.setText(R.string.abnormal_version);
            }

        } else if (afn == 0) {
            // AFN00
            mDataFlag.setText(String.format(flagString, getStringRes(R.string.try_later_deny_frame)));
        }
    }

    /**
     * Subtracts 0x33 from each byte and renders hex, e.g. 0x33 0x34 0x35 0x36 gives "00010203";
     * bytes below 0x33 wrap, so 0x00 becomes 0xCD.
     */
    private String convertDataFlag(byte[] data) {
        byte[] dataFlag = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            dataFlag[i] = (byte) ((int) data[i] - 0x33);
        }
        return ConvertUtil.bytes2HexString(dataFlag);
    }

    private void parseReceiveMsg(GDW3762 msg) {
        parseReceiveMsg(msg.toBytes());
    }

    /**
     * Chooses the outer framing from connection type, USB sub-mode and protocol; the result is
     * what onClick shows and sends.
     */
    protected byte[] commandGetBySerialMode(String ccoAddress, byte[] data, int serialInt) {
        if (ConnectEnum.CONNECT_USB_SERIAL == ClientManager.getManager().connectEnum(true)) {
            // USB 转接。
            if (ClientManager.getManager().isUsbSerialDirect()) {
                // 3761。
                if (ProtocolEnum.PROTOCOL_3761 == ClientManager.getManager().protocol()) {
                    return FramingGet.getWrapper3762(data, ccoAddress, 0, 0, 1, 0, serialInt, true);
                } else {
                    // 698。
                    ToastUtils.showShort("unsupport protocol 698");
                    return new byte[0];
                }

            } else if (ClientManager.getManager().isUsbSerialCCO()) {
                return data;

            } else {
                // 转发器转发。
                return FramingGetTranscriber.getWrapper3762(TRANSCRIBER_ID, ccoAddress, data, serialInt);
            }

        } else {
            // 非 USB 串口连接。
            if (ProtocolEnum.PROTOCOL_3762 == ClientManager.getManager().protocol()) {
                return data;
            }
            return FramingGet.getWrapper3762(data, ccoAddress, 0, 0, 1, 0, serialInt, true);
        }
    }
}
