/*
 * Lets a user read and write one device object of wireless communication parameters as 698
 * protocol frames. Each pair or triple of checkboxes acts as an exclusive choice, and
 * onCheckedChanged records the chosen mode in one of four byte fields. The set path reads the text
 * fields, checks them in noneVerify, and packs them with the four bytes into a CommParaSet inside
 * a SetRequest698. The get path asks for the same object with a GetRequest698. refreshShowData
 * writes a received CommPara back into the widgets, and its setChecked calls also update the mode
 * bytes through onCheckedChanged.
 */
package com.cyreria.operation.ui.debug.protocol698.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Frame698Util;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.apdu.GetRequest698;
import com.cyreria.operation.protocol.dlt698.apdu.SetRequest698;
import com.cyreria.operation.protocol.dlt698.appClass.CommPara;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.dlt698.generalDataType.set.CommParaSet;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

//698公共无线配置参数参数
public class WirelessPublicModeParameterFragment extends BasicFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    private static final String TAG = "WirelessPublicParameter";
    
    private CheckBox mWorkModeMix;              //混合
    private CheckBox mWorkModeClient;           //客户机
    private CheckBox mWorkModeServer;           //服务器
    private CheckBox mOnlineAlways;             //永久在线
    private CheckBox mOnlineBeActivate;         //被激活在线
    private CheckBox mConnectTcp;               //TCP
    private CheckBox mConnectUdp;               //UDP
    private CheckBox mLinkAppActiveStandby;     //激活备用（主从模式）
    private CheckBox mLinkAppMultiConnect;      //多连接
    private TextView mMonitorPortText;          //监听端口号
    private EditTextSPL mApn;                    //APN
    private EditTextSPL mAccount;                //用户名
    private EditTextSPL mPassword;               //密码
    private EditTextSPL mProxyAddress;           //代理服务器IP/域名地址
    private EditTextSPL mProxyPort;              //代理端口
    private EditTextSPL mTimeout;                //超时时间
    private EditTextSPL mRedial;                 //重拨次数
    private EditTextSPL mHeartbeat;              //心跳周期
    
    /**
     * These four bytes, not the checkbox states, are what setWirelessPublicConfig sends, so they
     * must follow every change to the boxes.
     */
    private byte mWorkByte;                      //工作模式0:混合模式 1:客户机模式 2:服务器模式
    private byte mOnlineByte;                    //在线模式 0:永久在线 1:按需在线
    private byte mConnectByte;                   //连接方式 0:TCP 1:UDP
    private byte mConnectAppByte;              //连接应用方式 0:主从模式 1:多连接模式
    
    /**
     * Overwritten by every get or set, so it only holds the fields of the most recent request.
     */
    private FieldDlt698 mField698Request;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_wireless_public_config_698, container, false);
        initView(root);
        return root;
    }
    
    private void initView(View view) {
        mWorkModeMix = view.findViewById(R.id.cb_wireless_work_mix);
        mWorkModeClient = view.findViewById(R.id.cb_wireless_work_client);
        mWorkModeServer = view.findViewById(R.id.cb_wireless_work_server);
        // Until a box is checked by the user or by refreshShowData, a set request sends these
        // starting values: client work mode, and 0 for the other three modes.
        mWorkByte = 1;
        mOnlineAlways = view.findViewById(R.id.cb_wireless_online_always);
        mOnlineBeActivate = view.findViewById(R.id.cb_wireless_online_activate);
        mOnlineByte = 0;
        mConnectTcp = view.findViewById(R.id.cb_wireless_connect_tcp);
        mConnectUdp = view.findViewById(R.id.cb_wireless_connect_udp);
        mConnectByte = 0;
        
        mLinkAppActiveStandby = view.findViewById(R.id.cb_wireless_connect_apply_active_standby);
        mLinkAppMultiConnect = view.findViewById(R.id.cb_wireless_connect_apply_multi_connect);
        mConnectAppByte = 0;
        mMonitorPortText = view.findViewById(R.id.tv_wireless_monitor_ports);
        mApn = view.findViewById(R.id.et_wireless_apn);
        mAccount = view.findViewById(R.id.et_wireless_account);
        mPassword = view.findViewById(R.id.et_wireless_password);
        mProxyAddress = view.findViewById(R.id.et_wireless_proxy_address);
        mProxyPort = view.findViewById(R.id.et_wireless_proxy_port);
        mTimeout = view.findViewById(R.id.et_wireless_timeout);
        mRedial = view.findViewById(R.id.et_wireless_redial_count);
        mHeartbeat = view.findViewById(R.id.et_wireless_heartbeat);
        
        mApn.setDescription(R.string.master_apn);
        mApn.setInputType(InputType.TYPE_CLASS_TEXT);
        mAccount.setDescription(getStringRes(R.string.terminal_proxy_username));
        mAccount.setInputType(InputType.TYPE_CLASS_TEXT);
        mPassword.setDescription(getStringRes(R.string.terminal_proxy_password));
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        mProxyAddress.setDescription(getStringRes(R.string.terminal_proxy_server_ip));
        mProxyAddress.setInputType(InputType.TYPE_CLASS_TEXT);
        mProxyPort.setDescription(getStringRes(R.string.terminal_proxy_server_port));
        mTimeout.setDescription(getStringRes(R.string.timeout_time));
        mRedial.setDescription(R.string.terminal_resend_count);
        mHeartbeat.setDescription(R.string.terminal_heartbeat_period);
        
        // The set and get buttons live in an included layout, so they are looked up inside it and
        // not in the root view.
        View includeLayout = view.findViewById(R.id.include_wireless_buttons);
        TextView setView = includeLayout.findViewById(R.id.tv_concentrator_set);
        TextView getView = includeLayout.findViewById(R.id.tv_concentrator_get);
        setView.setOnClickListener(this);
        getView.setOnClickListener(this);
        
        // Wiring every box to one listener lets onCheckedChanged keep the boxes within each group
        // exclusive and the bytes in step.
        mWorkModeMix.setOnCheckedChangeListener(this);
        mWorkModeClient.setOnCheckedChangeListener(this);
        mWorkModeServer.setOnCheckedChangeListener(this);
        mOnlineAlways.setOnCheckedChangeListener(this);
        mOnlineBeActivate.setOnCheckedChangeListener(this);
        mConnectTcp.setOnCheckedChangeListener(this);
        mConnectUdp.setOnCheckedChangeListener(this);
        mLinkAppMultiConnect.setOnCheckedChangeListener(this);
        mLinkAppActiveStandby.setOnCheckedChangeListener(this);
        
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // only a newly checked box selects its mode; unchecking the others must not re-enter
        if (!isChecked) {
            return;
        }
        // For example, checking the client box sets mWorkByte to 1 and unchecks mix and server,
        // and those two callbacks arrive with isChecked false and return. Unchecking a box by hand
        // leaves its byte at the last value, so a set still sends that mode.
        int id = buttonView.getId();
        if (R.id.cb_wireless_work_mix == id) {
            mWorkByte = 0;
            mWorkModeClient.setChecked(false);
            mWorkModeServer.setChecked(false);
        } else if (R.id.cb_wireless_work_client == id) {
            mWorkByte = 1;
            mWorkModeMix.setChecked(false);
            mWorkModeServer.setChecked(false);
        } else if (R.id.cb_wireless_work_server == id) {
            mWorkByte = 2;
            mWorkModeMix.setChecked(false);
            mWorkModeClient.setChecked(false);
        } else if (R.id.cb_wireless_online_always == id) {
            mOnlineByte = 0;
            mOnlineBeActivate.setChecked(false);
        } else if (R.id.cb_wireless_online_activate == id) {
            mOnlineByte = 1;
            mOnlineAlways.setChecked(false);
        } else if (R.id.cb_wireless_connect_tcp == id) {
            mConnectByte = 0;
            mConnectUdp.setChecked(false);
        } else if (R.id.cb_wireless_connect_udp == id) {
            mConnectByte = 1;
            mConnectTcp.setChecked(false);
        } else if (R.id.cb_wireless_connect_apply_active_standby == id) {
            mConnectAppByte = 0;
            mLinkAppMultiConnect.setChecked(false);
        } else if (R.id.cb_wireless_connect_apply_multi_connect == id) {
            mConnectAppByte = 1;
            mLinkAppActiveStandby.setChecked(false);
        }
    }
    
    /**
     * Dispatches by view id to either the read or the write request.
     */
    @Override
    public void onClick(View v) {
        if (R.id.tv_concentrator_get == v.getId()) {
            getWirelessPublicConfig();
        } else if (R.id.tv_concentrator_set == v.getId()) {
            setWirelessPublicConfig();
        }
    }
    
    @Override
    protected void errorRetryStop() {
    
    }
    
    @Override
    protected void denyRetryStop() {
    
    }
    
    /**
     * Returns true only when all eight fields are non-empty and timeout, resend and heartbeat are
     * plain digits. For example, "30" passes and "-5" or "3.0" fails with a toast. The proxy port
     * and text fields are only checked for emptiness.
     */
    private boolean noneVerify(String sApn, String sAccount, String sPassword, String sProxyAddress, String sProxyPort,
                               String sTimeout, String sResend, String sHeartbeat) {
        
        if (TextUtils.isEmpty(sApn) || TextUtils.isEmpty(sAccount) || TextUtils.isEmpty(sPassword) ||
            TextUtils.isEmpty(sProxyAddress) || TextUtils.isEmpty(sProxyPort) || TextUtils.isEmpty(sTimeout) ||
            TextUtils.isEmpty(sResend) || TextUtils.isEmpty(sHeartbeat)) {
            ToastUtils.showShort(R.string.empty_parameter);
            return false;
        }
        if (!TextUtils.isDigitsOnly(sTimeout) || !TextUtils.isDigitsOnly(sResend) || !TextUtils.isDigitsOnly(sHeartbeat)) {
            ToastUtils.showShort(R.string.unmatched_wireless_public_mode);
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns null and sends nothing when validation fails. Otherwise it returns the CommParaSet
     * that was sent.
     */
    public CommParaSet setWirelessPublicConfig() {
        String sApn = mApn.getEditString();
        String sAccount = mAccount.getEditString();
        String sPassword = mPassword.getEditString();
        String sProxyAddress = mProxyAddress.getEditString();
        String sProxyPort = mProxyPort.getEditString();
        String sTimeout = mTimeout.getEditString();
        String sResend = mRedial.getEditString();
        String sHeartbeat = mHeartbeat.getEditString();
        if (!noneVerify(sApn, sAccount, sPassword, sProxyAddress, sProxyPort, sTimeout, sResend, sHeartbeat)) {
            return null;
        }
        // Timeout and resend are parsed as int, heartbeat as short, matching the parameter types
        // of the overload below.
        try {
            return setWirelessPublicConfig(sApn, sAccount, sPassword, sProxyAddress, sProxyPort,
                    Integer.parseInt(sTimeout), Integer.parseInt(sResend), Short.parseShort(sHeartbeat));
        } catch (NumberFormatException e) {
            ToastUtils.showShort(R.string.unmatched_wireless_public_mode);
            return null;
        }
    }
    
    /**
     * Builds and sends the set frame, combining the passed values with the four mode bytes held in
     * the fields at the time of the call.
     */
    public CommParaSet setWirelessPublicConfig(String sApn, String sAccount, String sPassword, String sProxyAddress,
                                               String sProxyPort, int ITimeout, int IResend, short sHeartbeat) {
        // The same object identifier is used by getWirelessPublicConfig, so a read returns what
        // this write sets.
        OAD oad = new OAD((short) 0x4500, (byte) 2, (byte) 0);
        byte REQUESTID = (byte) PiId.getPiId();
        CommParaSet commParaSet = new CommParaSet(mWorkByte, mOnlineByte, mConnectByte, mConnectAppByte,
                sApn, sAccount, sPassword, sProxyAddress, sProxyPort, ITimeout, IResend, sHeartbeat);
        
        SetRequest698 setRequest698 = new SetRequest698(REQUESTID, oad, commParaSet);
        // The target address comes from the application's stored id and is wrapped as a
        // single-address TSA, the same way the get request builds it.
        byte[] addressArrays = FrameUtil.convertId2Array(mApplication.courtsId());
        TSA tsa = new TSA(TSA.AddrType.single, (byte) 0, addressArrays);
        // The control byte here is a fixed value, while the get request builds its control byte
        // through Frame698Util.
        mField698Request = new FieldDlt698((byte) 0x43, tsa.sa, (byte) 0x00, setRequest698.apdu);
        byte[] frames = FramingGet698.getObjectParameter(mField698Request);
        // Sending is one-way: this method does not wait for or read the device's reply.
        ClientManager.getManager().sendMsg(frames);
        
        return commParaSet;
    }
    
    /**
     * Sends a read request only. The widgets change only when refreshShowData is later called with
     * a parsed CommPara.
     */
    public void getWirelessPublicConfig() {
        OAD oad = new OAD((short) 0x4500, (byte) 2, (byte) 0);
        byte[] addressArrays = FrameUtil.convertId2Array(mApplication.courtsId());
        TSA tsa = new TSA(TSA.AddrType.single, (byte) 0, addressArrays);
        byte controlField = Frame698Util.getControlField(0, 1, 0, 3);
        byte REQUESTID = (byte) PiId.getPiId();
        // The trailing 0 is passed to GetRequest698 with the request id and object identifier.
        GetRequest698 getRequest698 = new GetRequest698(REQUESTID, oad, 0);
        mField698Request = new FieldDlt698(controlField, tsa.sa, (byte) 0x00, getRequest698.apdu);
        byte[] frames = FramingGet698.getObjectParameter(mField698Request);
        ClientManager.getManager().sendMsg(frames);
    }
    
    
    /**
     * Does nothing on null. A mode value outside the handled numbers leaves that group's boxes and
     * byte unchanged.
     */
    public void refreshShowData(CommPara showData) {
        if (showData == null) return;
        
        LogUtils.iTag(TAG, showData.toString());
        
        // Each setChecked(true) fires onCheckedChanged, so after this block mWorkByte and the
        // other mode bytes match the device's reply.
        if (showData.workMode == 0) {
            mWorkModeMix.setChecked(true);
            mWorkModeClient.setChecked(false);
            mWorkModeServer.setChecked(false);
        } else if (showData.workMode == 1) {
            mWorkModeMix.setChecked(false);
            mWorkModeClient.setChecked(true);
            mWorkModeServer.setChecked(false);
        } else if (showData.workMode == 2) {
            mWorkModeMix.setChecked(false);
            mWorkModeClient.setChecked(false);
            mWorkModeServer.setChecked(true);
        }
        if (showData.onlineMode == 0) {
            mOnlineAlways.setChecked(true);
            mOnlineBeActivate.setChecked(false);
        } else if (showData.onlineMode == 1) {
            mOnlineAlways.setChecked(false);
            mOnlineBeActivate.setChecked(true);
        }
        
        if (showData.linkMode == 0) {
            mConnectTcp.setChecked(true);
            mConnectUdp.setChecked(false);
        } else if (showData.linkMode == 1) {
            mConnectTcp.setChecked(false);
            mConnectUdp.setChecked(true);
        }
        if (showData.linkAppMode == 0) {
            mLinkAppActiveStandby.setChecked(true);
            mLinkAppMultiConnect.setChecked(false);
        } else if (showData.linkAppMode == 1) {
            mLinkAppActiveStandby.setChecked(false);
            mLinkAppMultiConnect.setChecked(true);
        }
        
        // Ports are joined with a comma and line break. For example, {9000, 9001} shows as
        // "9000,\n9001". A null or empty array leaves the previous text in place.
        if (showData.port != null && showData.port.length > 0) {
            StringBuilder portBuilder = new StringBuilder();
            for (int i = 0; i < showData.port.length; i++) {
                portBuilder.append(showData.port[i] == 0 ? "0" : showData.port[i]);
                if (i != showData.port.length - 1) {
                    portBuilder.append(",\n");
                }
            }
            mMonitorPortText.setText(portBuilder.toString());
        }
        
        // A text field is only overwritten when the reply holds bytes for it, so an empty value
        // keeps what the user last entered.
        if (!FrameUtil.isEmpty(showData.apn))
            mApn.setEditContent(new String(ConvertUtil.bytes2Chars(showData.apn)));
        if (!FrameUtil.isEmpty(showData.username))
            mAccount.setEditContent(new String(ConvertUtil.bytes2Chars(showData.username)));
        if (!FrameUtil.isEmpty(showData.pwd))
            mPassword.setEditContent(new String(ConvertUtil.bytes2Chars(showData.pwd)));
        if (!FrameUtil.isEmpty(showData.agent) && showData.agent.length == 4) {
            mProxyAddress.setEditContent((showData.agent[0] & 0xFF) + "." + (showData.agent[1] & 0xFF) + "." +
                    (showData.agent[2] & 0xFF) + "." + (showData.agent[3] & 0xFF));
        }
        // Unlike the text fields, the numeric fields below are always overwritten, even when the
        // value is 0.
        mProxyPort.setEditContent(String.valueOf(showData.agentPort & 0xFFFF));
        // Timeout and redial count share one value: the bits above the low two hold the timeout,
        // and the low two bits hold the redial count. For example, 31 gives a timeout of 7 (31 >>
        // 2) and a redial count of 3 (31 & 0x03).
        mTimeout.setEditContent(String.valueOf((showData.expireAndRepeats >> 2) & 0xFF));
        mRedial.setEditContent(String.valueOf(showData.expireAndRepeats & 0x03));
        mHeartbeat.setEditContent(String.valueOf(showData.heartInterval & 0xFFFF));
        
    }
}
