/*
 * Lets the user choose the 698 or 3761 protocol, enter an address and port, and connect the shared
 * wireless 485 client. Once connected, the client is registered with ClientManager and a
 * terminal-address request is sent. The reply arrives in onData, which parses it with the protocol
 * that ClientManager now holds. The resulting id is stored as the courts id and the debug page is
 * opened. A protocol must be chosen before submitting, because it is passed to both the client and
 * ClientManager.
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
import com.cyreria.operation.connect.listener.OnConnectListener;
import com.cyreria.operation.connect.listener.OnDataListener;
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

    /** 无线 485 连接 */
    private Wireless485Client mWirelessClient;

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

        initView();
    }

    private void initView() {
        // 标题
        TitleFragment title = titleFragment(R.id.fragment_connect_485_title);
        title.setTitleText(R.string.connect_method_wireless_485);

        // 状态
        mConnectState = findViewById(R.id.tv_485_connect_state);

        // 协议
        initProtocolLayout();

        // 网络
        mIpEdit = findViewById(R.id.et_485_connect_address);
        mPortEdit = findViewById(R.id.et_485_connect_port);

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
     * the other and records its protocol. Submit checks the protocol first, then that both trimmed
     * fields are non-empty, showing a toast and stopping at the first check that fails.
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
            if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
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
     * Sets address, port, protocol and the connect listener on the singleton client before calling
     * connect(); the data listener is attached in onConnect, once the reader thread exists.
     */
    private void connect485(String ip, String port) {
        mWirelessClient = Wireless485Client.getInstance();
        mWirelessClient.setParameter(ip, port);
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
                ClientManager.getManager().connectSuccess(
                        ConnectEnum.CONNECT_485_WIRELESS, mWirelessClient, mProtocolEnum, true);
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
