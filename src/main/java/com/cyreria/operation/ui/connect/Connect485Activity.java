/*
 * Lets the user choose the 698 or 3761 protocol, enter an address and port, and connect the shared
 * wireless 485 client. Once connected, the client is registered with ClientManager and a
 * terminal-address request is sent. The reply arrives in onData, which parses it with the protocol
 * that ClientManager now holds. The resulting id is stored as the courts id and the debug page is
 * opened. A protocol must be chosen before submitting, because it is passed to both the client and
 * ClientManager. Started with the extra "velvotor" (RS485, IRDA or LaserIRDA) it connects the
 * handheld's own channel instead, on a handheld that supports it, and hands on to the handheld
 * debug screens ("terminal": COURTS, the default, or METER); started with "ethernet" it listens on
 * the port for a concentrator to connect.
 */
package com.cyreria.operation.ui.connect;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.IClient;
import com.cyreria.operation.connect.TerminalEnum;
import com.cyreria.operation.connect.ethernet.EthernetClient;
import com.cyreria.operation.connect.listener.OnConnectListener;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.velvotor.VelvotorClient;
import com.cyreria.operation.connect.velvotor.VelvotorEnum;
import com.cyreria.operation.connect.wireless485.Wireless485Client;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.Tool;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicActivity;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

/**
 * 485 连接页
 */
public class Connect485Activity extends BasicActivity implements View.OnClickListener, OnDataListener {

    private static final String TAG = "Connect485Activity";

    /** 无线 485 连接, 或启动参数选的手持机 485 / 红外、以太网连接 */
    private IClient mWirelessClient;
    private ConnectEnum mConnectEnum = ConnectEnum.CONNECT_485_WIRELESS;
    /** 手持机通道, 无则不是手持机连接 */
    private VelvotorEnum mVelvotor;

    /** 容器 */
    private TextView mConnectState;
    private EditText mIpEdit;
    private EditText mPortEdit;

    /** 协议 */
    private CheckedTextView mProtocolName698;
    private CheckedTextView mProtocolName3761;

    /** 协议 */
    private ProtocolEnum mProtocolEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_485);

        String velvotor = getIntent().getStringExtra("velvotor");
        if (null != velvotor) {
            if (!supportSo()) {
                ToastUtils.showShort(R.string.unsupport_keymantek);
                finish();
                return;
            }
            mVelvotor = VelvotorEnum.valueOf(velvotor);
            mConnectEnum = VelvotorEnum.RS485 == mVelvotor
                    ? ConnectEnum.CONNECT_485_KEYMANTEK : ConnectEnum.CONNECT_INFRARED_KEYMANTEK;
        } else if (getIntent().getBooleanExtra("ethernet", false)) {
            mConnectEnum = ConnectEnum.CONNECT_ETHERNET;
        }
        initView();
    }

    private void initView() {
        // 标题
        TitleFragment title = titleFragment(R.id.fragment_connect_485_title);
        title.setTitleText(null != mVelvotor ? (VelvotorEnum.RS485 == mVelvotor
                ? R.string.connect_method_keymantek_485 : R.string.connect_method_keymantek_infrared)
                : ConnectEnum.CONNECT_ETHERNET == mConnectEnum
                ? R.string.connect_method_ethernet : R.string.connect_method_wireless_485);

        // 状态
        mConnectState = findViewById(R.id.tv_485_connect_state);

        // 协议
        initProtocolLayout();

        // 网络
        mIpEdit = findViewById(R.id.et_485_connect_address);
        mPortEdit = findViewById(R.id.et_485_connect_port);
        // 手持机通道不用地址和端口, 以太网只用本机端口
        if (ConnectEnum.CONNECT_485_WIRELESS != mConnectEnum) goneView(mIpEdit);
        if (null != mVelvotor) goneView(mPortEdit);

        TextView connectSubmit = findViewById(R.id.tv_485_connect_submit);
        connectSubmit.setOnClickListener(this);
    }

    private void initProtocolLayout() {
        View protocolWrapper = findViewById(R.id.include_485_protocol_wrapper);
        mProtocolName698 = protocolWrapper.findViewById(R.id.ctv_protocol_select_698);
        mProtocolName3761 = protocolWrapper.findViewById(R.id.ctv_protocol_select_3761);

        mProtocolName698.setOnClickListener(this);
        mProtocolName3761.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The two protocol options act as a radio pair: tapping one unchecks
     * the other and records its protocol. Submit checks the protocol first, then that the trimmed
     * fields it shows are non-empty, showing a toast and stopping at the first check that fails.
     */
    @Override
    public void onClick(View v) {
        if (R.id.tv_485_connect_submit == v.getId()) {
            if (null == mProtocolEnum) {
                ToastUtils.showShort(R.string.select_protocol_type);
                return;
            }
            String ip = mIpEdit.getText().toString().trim();
            String port = mPortEdit.getText().toString().trim();
            boolean ethernet = ConnectEnum.CONNECT_ETHERNET == mConnectEnum;
            if (null == mVelvotor && ((TextUtils.isEmpty(ip) && !ethernet) || TextUtils.isEmpty(port))) {
                ToastUtils.showShort(R.string.empty_address_port);
                return;
            }
            connect485(ip, port);

        } else if (R.id.ctv_protocol_select_698 == v.getId()) {
            mProtocolName3761.setChecked(false);
            mProtocolName698.setChecked(true);
            mProtocolEnum = ProtocolEnum.PROTOCOL_698;
        } else if (R.id.ctv_protocol_select_3761 == v.getId()) {
            mProtocolName698.setChecked(false);
            mProtocolName3761.setChecked(true);
            mProtocolEnum = ProtocolEnum.PROTOCOL_3761;
        }
    }

    /**
     * Sets address and port (the port alone for Ethernet, the channel and its serial parameters for
     * the handheld), protocol and the connect listener on the singleton client before calling
     * connect(); the data listener is attached in onConnect, once the reader thread exists.
     */
    private void connect485(String ip, String port) {
        if (null != mVelvotor) {
            // 485 通道 9600bps, 红外 1200bps
            VelvotorClient client = VelvotorClient.getInstance();
            client.typeVelvotor(mVelvotor);
            client.config(VelvotorEnum.RS485 == mVelvotor ? 9600 : 1200, 8, 2, 1, 0);
            mWirelessClient = client;
        } else if (ConnectEnum.CONNECT_ETHERNET == mConnectEnum) {
            EthernetClient client = EthernetClient.getInstance();
            client.setParameter(port);
            mWirelessClient = client;
        } else {
            Wireless485Client client = Wireless485Client.getInstance();
            client.setParameter(ip, port);
            mWirelessClient = client;
        }
        mWirelessClient.setProtocol(mProtocolEnum);

        mWirelessClient.setConnectListener(new OnConnectListener() {
            @Override
            public void onAcceptTimeout(String msg) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onConnect() {
                ToastUtils.showShort(R.string.success_connect);
                mConnectState.setTextColor(Color.GREEN);
                mConnectState.setText(R.string.connect_state_connected);

                // 管理连接
                ClientManager.getManager().connectSuccess(mConnectEnum, mWirelessClient, mProtocolEnum, true);
                ClientManager.getManager().setVelvotorEnum(mVelvotor);
                ClientManager.getManager().setTerminalEnum("METER".equals(getIntent().getStringExtra("terminal"))
                        ? TerminalEnum.METER : TerminalEnum.COURTS);
                mWirelessClient.setDataListener(Connect485Activity.this);

                // The address request goes out only after the client is registered with
                // ClientManager, because onData chooses its parser from ClientManager's protocol
                // rather than from its own protocol argument.
                concentratorIdGet();
            }

            @Override
            public void onConnectHint(String msg) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onConnectError(Exception e) {
                // Any connect failure resets the state label to disconnected in red and appends
                // the exception message to the toast.
                mConnectState.setTextColor(Color.RED);
                mConnectState.setText(R.string.connect_state_ununited);
                ToastUtils.showShort(getStringRes(R.string.abnormal_connection) + e.getMessage());
            }
        });

        mWirelessClient.connect();
    }

    /**
     * Only the 698 and 3761 cases are handled; data arriving under any other protocol is dropped
     * without a message.
     */
    @Override
    public void onData(ProtocolEnum protocol, byte[] data) {
        if (ClientManager.getManager().isProtocol698()) {
            FrameDlt698 frame = new FrameDlt698(data);
            FieldDlt698 field = new FieldDlt698(frame);

            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field.apdu));

            // 解析 4001 返回的相关信息
            String address = MessageParser698.parse40010200(field.apdu);
            LogUtils.eTag(TAG, "698 address string: " + address);
            // An empty address, or one shorter than eight characters, counts as a failed read:
            // nothing is stored and the page stays open.
            if (TextUtils.isEmpty(address) || address.length() < 8) {
                ToastUtils.showShort(R.string.abnormal_get_address);
                return;
            }

            mApplication.setCourtsId(address);
            ToastUtils.showShort(getStringRes(R.string.get_courts_address) + ": " + mApplication.courtsId());
            // 跳转
            toDebugActivity(address);

        } else if (ClientManager.getManager().isProtocol3761()) {
            GDW3761 frame3761 = new GDW3761(data);
            // Only a reply with AFN 10 and Fn 89 is used; every other 3761 frame is ignored
            // silently.
            if (frame3761.getAFN() == 10 && frame3761.getDATA().getFn() == 89) {
                byte[] id = frame3761.getDATA().getDATA();
                String s = Tool.toHex(id, 0, id.length, false, false);
                LogUtils.eTag(TAG, "id string: " + s);
                if (s.length() < 8) {
                    ToastUtils.showShort(R.string.abnormal_get_address);
                    return;
                }
                // Swaps the two bytes within each of the first two byte pairs of the hex string,
                // so "12345678" becomes "34127856". Characters after the eighth are dropped.
                s = s.substring(2, 4) + s.substring(0, 2) + s.substring(6, 8) + s.substring(4, 6);
                mApplication.setCourtsId(s);
                ToastUtils.showShort(getStringRes(R.string.get_courts_address) + ": " + mApplication.courtsId());
                // 跳转
                toDebugActivity(mApplication.courtsId());
            }
        }

    }

    /**
     * Runtime errors only show a toast; the connection state label is left as it was.
     */
    @Override
    public void onRunningError(Exception e) {
        ToastUtils.showShort(getStringRes(R.string.connection_disconnect) + " " + e.getMessage());
    }

    /**
     * Builds the terminal-address request and sends it over the 485 client; the reply comes back
     * through onData.
     */
    private void concentratorIdGet() {
        byte[] frame = CommandGetter.getTerminalAddress();
        LogUtils.eTag(TAG, ConvertUtil.bytes2HexString(frame, 0, frame.length, true));
        mWirelessClient.sendMsg(frame);
    }

}
