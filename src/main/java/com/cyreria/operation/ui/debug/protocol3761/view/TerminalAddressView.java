/*
 * Shows a form for a terminal's network address (IP, subnet mask, gateway, monitor port) and its
 * proxy settings (type, server address and port, auth mode, username and password). It can send a
 * parameter query frame, fill the form from a TerminalINetAddress, and compare two such objects,
 * putting a diff hint under each field that differs. getTerminalAddress only sends the frame and
 * reads no reply, so the form is filled only when a caller passes a TerminalINetAddress to
 * fillTerminalAddress. The view does not decide how the checkboxes react to clicks: the host
 * attaches one shared check listener and calls the toggle helpers at the bottom of this class.
 */
package com.cyreria.operation.ui.debug.protocol3761.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.courts.ProxyServerSPL;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalINetAddress;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;

public class TerminalAddressView extends LinearLayout {
    /**
     * Log tag, used only for the hex dump of the query frame.
     */
    private static final String TAG = "TerminalAddressView";
    private EditTextSPL mTerminalAddressIp;
    private EditTextSPL mTerminalAddressSubnet;
    private EditTextSPL mTerminalAddressGateway;
    private EditTextSPL mTerminalAddressProxyServerIp;
    private EditTextSPL mTerminalAddressProxyServerPort;
    private EditTextSPL mTerminalAddressProxyUsername;
    private EditTextSPL mTerminalAddressProxyPassword;
    private EditTextSPL mTerminalMonitorPort;
    /**
     * The Set button has no handler of its own; the host must supply it through
     * setTerminalAddressSetListener.
     */
    private TextView mTerminalAddressSet;

    /**
     * Nothing in this class reads this checkbox or changes it; the host sees it through the shared
     * check listener and shows or hides the proxy block with setProxyLayoutVisibility.
     */
    private CheckBox terminalAddressUseProxy;
    private LinearLayout mTerminalAddressProxyLayout;
    private CheckBox mTerminalAddressProxyHttp; //http代理
    private CheckBox mTerminalAddressProxySocks4; //socks4代理
    private CheckBox mTerminalAddressProxySocks5; //socks5代理
    private CheckBox mTerminalAddressProxyServerConnectNone; //无
    private CheckBox mTerminalAddressProxyServerConnectUser; //需要验证
    /**
     * Holds the username and password fields; it is visible only while the "needs auth" option is
     * selected.
     */
    private LinearLayout mTerminalAddressUserLayout;

    public TerminalAddressView(Context context) {
        this(context, null);
    }

    public TerminalAddressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TerminalAddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout is inflated into this view and rootView is this view
        // itself; every lookup below depends on this having run first.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_concentrator_address, this, true);
        mTerminalAddressIp = rootView.findViewById(R.id.et_terminal_address_ip);
        mTerminalAddressSubnet = rootView.findViewById(R.id.et_terminal_address_subnet);
        mTerminalAddressGateway = rootView.findViewById(R.id.et_terminal_address_gateway);

        terminalAddressUseProxy = rootView.findViewById(R.id.cb_terminal_address_use_proxy);
        mTerminalAddressProxyLayout = rootView.findViewById(R.id.ll_terminal_address_proxy_layout);
        mTerminalAddressProxyHttp = rootView.findViewById(R.id.cb_terminal_address_proxy_http);
        mTerminalAddressProxySocks4 = rootView.findViewById(R.id.cb_terminal_address_proxy_socks4);
        mTerminalAddressProxySocks5 = rootView.findViewById(R.id.cb_terminal_address_proxy_socks5);
        mTerminalAddressProxyServerIp = rootView.findViewById(R.id.et_terminal_address_proxy_server_ip);
        mTerminalAddressProxyServerPort = rootView.findViewById(R.id.et_terminal_address_proxy_server_port);
        mTerminalAddressProxyServerConnectNone = rootView.findViewById(R.id.cb_terminal_address_proxy_connect_none);
        mTerminalAddressProxyServerConnectUser = rootView.findViewById(R.id.cb_terminal_address_proxy_connect_user);
        mTerminalAddressUserLayout = rootView.findViewById(R.id.ll_terminal_address_user_layout);
        mTerminalAddressProxyUsername = rootView.findViewById(R.id.et_terminal_address_proxy_username);
        mTerminalAddressProxyPassword = rootView.findViewById(R.id.et_terminal_address_proxy_pwd);
        mTerminalMonitorPort = rootView.findViewById(R.id.et_terminal_address_monitor_port);

        // These descriptions label the EditTextSPL fields; the proxy checkboxes get their labels
        // from the layout.
        mTerminalAddressIp.setDescription(R.string.terminal_ip);
        mTerminalAddressSubnet.setDescription(R.string.terminal_subnet);
        mTerminalAddressGateway.setDescription(R.string.terminal_gateway);
        mTerminalAddressProxyServerIp.setDescription(R.string.terminal_proxy_server_ip);
        mTerminalAddressProxyServerPort.setDescription(R.string.terminal_proxy_server_port);
        mTerminalAddressProxyUsername.setDescription(R.string.terminal_proxy_username);
        mTerminalAddressProxyPassword.setDescription(R.string.terminal_proxy_password);
        mTerminalMonitorPort.setDescription(R.string.terminal_monitor_port);

        // The Set and Get buttons sit in a nested button bar, so they are looked up inside it; the
        // same ids are used by other views' button bars.
        View buttonLayout = rootView.findViewById(R.id.terminal_address_buttons);
        mTerminalAddressSet = buttonLayout.findViewById(R.id.tv_concentrator_set);
        // The Get handler is fixed here, while the Set handler is left to the host.
        TextView mTerminalAddressGet = buttonLayout.findViewById(R.id.tv_concentrator_get);
        mTerminalAddressGet.setOnClickListener(view -> {
            getTerminalAddress();
        });


    }

    /**
     * Call this after construction; a later call replaces the earlier listener.
     */
    public void setTerminalAddressSetListener(OnClickListener listener) {
        mTerminalAddressSet.setOnClickListener(listener);
    }

    /**
     * One listener serves all six checkboxes, so it must tell them apart by the CompoundButton it
     * is given.
     */
    public void setTerminalParamCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        terminalAddressUseProxy.setOnCheckedChangeListener(listener);
        mTerminalAddressProxyHttp.setOnCheckedChangeListener(listener);
        mTerminalAddressProxySocks4.setOnCheckedChangeListener(listener);
        mTerminalAddressProxySocks5.setOnCheckedChangeListener(listener);
        mTerminalAddressProxyServerConnectUser.setOnCheckedChangeListener(listener);
        mTerminalAddressProxyServerConnectNone.setOnCheckedChangeListener(listener);

        // This runs after the listener is attached, so the listener fires only if the box started
        // unchecked, because CompoundButton notifies only when the state changes.
        mTerminalAddressProxyServerConnectUser.setChecked(true);
    }


    /**
     * Builds a query frame with no data unit for the current courts id, using the PARAM_QUERY AFN
     * and the fixed arguments below, then sends it. No reply is awaited here.
     */
    public void getTerminalAddress() {
        // The PFC value is read once and written into this frame.
        int pfc = PFC.getPFC();
        byte[] terminalAddressFrame = FramingGet.getNoDataFrame(SPLApplication.spl().courtsId(), FrameAFN.PARAM_QUERY.afn(),
                7, 0, 0, 1, 0, pfc);
        // Logs the whole frame as hex, from offset 0 to its full length.
        LogUtils.iTag(TAG, "terminalAddress: " + ConvertUtil.bytes2HexString(terminalAddressFrame, 0, terminalAddressFrame.length, true));
        ClientManager.getManager().sendMsg(terminalAddressFrame);
    }

    /**
     * A null address returns at once and the form is left unchanged.
     */
    public void fillTerminalAddress(TerminalINetAddress terminalAddress) {
        if (null == terminalAddress) {
            return;
        }

        // Writes the address fields; any proxy field that is not rewritten below keeps the text it
        // already had.
        mTerminalAddressIp.setEditContent(terminalAddress.getIp());
        mTerminalAddressSubnet.setEditContent(terminalAddress.getSubnetMask());
        mTerminalAddressGateway.setEditContent(terminalAddress.getGateway());

        // With no proxy object, none of the proxy checkboxes or proxy fields are touched, but the
        // monitor port on the last line is still filled.
        ProxyServerSPL proxyServerSPL = terminalAddress.getProxyServer();
        if (null != proxyServerSPL) {
            int proxyType = proxyServerSPL.getmProxyType();//代理类型
            // Makes the three type boxes act as one choice. For example, proxyType 3 checks only
            // socks5, and any value outside 1..3 (such as 0) clears all three. If the host
            // listener is attached, each state change below also reaches it.
            if (1 == proxyType) { //http
                mTerminalAddressProxyHttp.setChecked(true);
                mTerminalAddressProxySocks4.setChecked(false);
                mTerminalAddressProxySocks5.setChecked(false);
            } else if (2 == proxyType) { //socks4
                mTerminalAddressProxyHttp.setChecked(false);
                mTerminalAddressProxySocks4.setChecked(true);
                mTerminalAddressProxySocks5.setChecked(false);
            } else if (3 == proxyType) { //socks5
                mTerminalAddressProxyHttp.setChecked(false);
                mTerminalAddressProxySocks4.setChecked(false);
                mTerminalAddressProxySocks5.setChecked(true);
            } else { //无
                mTerminalAddressProxyHttp.setChecked(false);
                mTerminalAddressProxySocks4.setChecked(false);
                mTerminalAddressProxySocks5.setChecked(false);
            }
            mTerminalAddressProxyServerIp.setEditContent(proxyServerSPL.getmProxyAddress());
            mTerminalAddressProxyServerPort.setEditContent(proxyServerSPL.getmProxyPort());

            // 1 selects "needs auth", shows the user block and fills the credentials. Any other
            // value selects "none" and hides the block, and the old username and password text
            // stays in the hidden fields.
            int connetType = proxyServerSPL.getmConnectType();//连接类型
            if(1 == connetType){ //需要验证
                mTerminalAddressProxyServerConnectUser.setChecked(true);
                mTerminalAddressProxyServerConnectNone.setChecked(false);
                mTerminalAddressUserLayout.setVisibility(VISIBLE);
                mTerminalAddressProxyUsername.setEditContent(proxyServerSPL.getmUsername());
                mTerminalAddressProxyPassword.setEditContent(proxyServerSPL.getmPassword());
            }else{
                mTerminalAddressProxyServerConnectUser.setChecked(false);
                mTerminalAddressProxyServerConnectNone.setChecked(true);
                mTerminalAddressUserLayout.setVisibility(GONE);
            }
        }
        mTerminalMonitorPort.setEditContent(terminalAddress.getPort());

    }

    public boolean compareTerminalAddress(TerminalINetAddress local, TerminalINetAddress remote) {
        String localIp = local.getIp();
        String localSubnetMask = local.getSubnetMask();
        String localGateway = local.getGateway();
        String localPort = local.getPort();

        String remoteIp = remote.getIp();
        String remoteSubnetMask = remote.getSubnetMask();
        String remoteGateway = remote.getGateway();
        String remotePort = remote.getPort();

        // Starts true and only ever moves to false, so a single mismatch decides the result.
        boolean checkResult = true;
        if (!localIp.equals(remote.getIp())) {
            checkResult = false;
            setAddressIpError(ErrorUtil.getStringDiffHint(localIp, remoteIp));
        }
        if (!localSubnetMask.equals(remoteSubnetMask)) {
            checkResult = false;
            setAddressSubnetError(ErrorUtil.getStringDiffHint(localSubnetMask, remoteSubnetMask));
        }
        if (!localGateway.equals(remoteGateway)) {
            checkResult = false;
            setGatewayError(ErrorUtil.getStringDiffHint(localGateway, remoteGateway));
        }
        if (!localPort.equals(remotePort)) {
            checkResult = false;
            setMonitorPortError(ErrorUtil.getStringDiffHint(localPort, remotePort));
        }

        // Both proxy objects are read before any proxy comparison. If either side has no proxy
        // object, the proxy settings match only when both lack one, and no proxy hint is set.
        ProxyServerSPL localProxyServer = local.getProxyServer();
        if (null == localProxyServer || null == remote.getProxyServer()) {
            return checkResult && localProxyServer == remote.getProxyServer();
        }
        int localProxyType = localProxyServer.getmProxyType(); //代理服务器类型
        String localProxyServerIp = localProxyServer.getmProxyAddress();
        String localProxyServerPort = localProxyServer.getmProxyPort();
        int localConnectType = localProxyServer.getmConnectType();
        String localProxyUserName = localProxyServer.getmUsername();
        String localProxyPwd = localProxyServer.getmPassword();

        ProxyServerSPL remoteProxyServer = remote.getProxyServer();
        int remoteProxyType = remoteProxyServer.getmProxyType(); //代理服务器类型
        String remoteProxyServerIp = remoteProxyServer.getmProxyAddress();
        String remoteProxyServerPort = remoteProxyServer.getmProxyPort();
        int remoteConnectType = remoteProxyServer.getmConnectType();
        String remoteProxyUserName = remoteProxyServer.getmUsername();
        String remoteProxyPwd = remoteProxyServer.getmPassword();

        if (localProxyType != remoteProxyType) {
            checkResult = false;
        }
        if (localConnectType != remoteConnectType) {
            checkResult = false;
        }

        // Matching is exact and case-sensitive; for example, "8080" and " 8080" count as
        // different.
        if(!localProxyServerIp.equals(remoteProxyServerIp)){
            checkResult = false;
            setProxyServerIpError(ErrorUtil.getStringDiffHint(localProxyServerIp,remoteProxyServerIp));
        }
        if(!localProxyServerPort.equals(remoteProxyServerPort)){
            checkResult = false;
            setProxyServerPortError(ErrorUtil.getStringDiffHint(localProxyServerPort,remoteProxyServerPort));
        }
        if(!localProxyUserName.equals(remoteProxyUserName)){
            checkResult = false;
            setProxyUsernameError(ErrorUtil.getStringDiffHint(localProxyUserName,remoteProxyUserName));
        }
        if(!localProxyPwd.equals(remoteProxyPwd)){
            checkResult = false;
            setProxyPasswordError(ErrorUtil.getStringDiffHint(localProxyPwd,remoteProxyPwd));
        }
       return checkResult;
    }


    /**
     * Each getter returns the current text of its field, which may be what the user typed rather
     * than what was filled in.
     */
    public String getAddressIp() {
        return mTerminalAddressIp.getEditString();
    }

    /**
     * Each setter puts a hint under its field; compareTerminalAddress calls these with diff text.
     */
    public void setAddressIpError(String msg) {
        mTerminalAddressIp.setErrorHint(msg);
    }

    public String getAddressSubnet() {
        return mTerminalAddressSubnet.getEditString();
    }

    public void setAddressSubnetError(String msg) {
        mTerminalAddressSubnet.setErrorHint(msg);
    }

    public String getGateway() {
        return mTerminalAddressGateway.getEditString();
    }

    public void setGatewayError(String msg) {
        mTerminalAddressGateway.setErrorHint(msg);
    }

    public String getMonitorPort() {
        return mTerminalMonitorPort.getEditString();
    }

    public void setMonitorPortError(String msg) {
        mTerminalMonitorPort.setErrorHint(msg);
    }

    public String getProxyServerIp(){
       return mTerminalAddressProxyServerIp.getEditString();
    }

    public void setProxyServerIpError(String msg) {
        mTerminalAddressProxyServerIp.setErrorHint(msg);
    }

    public String getProxyServerPort(){
        return mTerminalAddressProxyServerPort.getEditString();
    }

    public void setProxyServerPortError(String msg) {
        mTerminalAddressProxyServerPort.setErrorHint(msg);
    }

    public String getProxyUsername(){
        return mTerminalAddressProxyUsername.getEditString();
    }

    public void setProxyUsernameError(String msg) {
        mTerminalAddressProxyUsername.setErrorHint(msg);
    }

    public String getProxyPassword(){
        return mTerminalAddressProxyPassword.getEditString();
    }

    public void setProxyPasswordError(String msg) {
        mTerminalAddressProxyPassword.setErrorHint(msg);
    }

    /**
     * Clears exactly the eight hints that compareTerminalAddress can set, so call it before
     * comparing again.
     */
    public void goneError() {
        mTerminalAddressIp.goneErrorHint();
        mTerminalAddressSubnet.goneErrorHint();
        mTerminalAddressGateway.goneErrorHint();
        mTerminalMonitorPort.goneErrorHint();
        mTerminalAddressProxyServerIp.goneErrorHint();
        mTerminalAddressProxyServerPort.goneErrorHint();
        mTerminalAddressProxyUsername.goneErrorHint();
        mTerminalAddressProxyPassword.goneErrorHint();
    }

    /**
     * Expects one of the View visibility constants (VISIBLE, INVISIBLE or GONE).
     */
    public void setProxyLayoutVisibility(int visibility){
        mTerminalAddressProxyLayout.setVisibility(visibility);
    }

    /**
     * Clears the other two type boxes and leaves http as it is; together with the next two helpers
     * this makes the type boxes act like radio buttons when the host calls the right helper on
     * each check.
     */
    public void uncheckExHttpProxy(){
        mTerminalAddressProxySocks4.setChecked(false);
        mTerminalAddressProxySocks5.setChecked(false);
    }

    public void uncheckExSocks4Proxy(){
        mTerminalAddressProxyHttp.setChecked(false);
        mTerminalAddressProxySocks5.setChecked(false);
    }

    public void uncheckExSocks5Proxy(){
        mTerminalAddressProxyHttp.setChecked(false);
        mTerminalAddressProxySocks4.setChecked(false);
    }

    /**
     * Keeps the two auth boxes opposite each other. When "none" is checked, the user block is
     * hidden and "needs auth" is unchecked. If the host sends that change to
     * switchProxyAuthUser(false), it sets "none" to true, which is already its state, so there is
     * no further notification and the loop stops.
     */
    public void switchProxyAuthNone(boolean isCheck){
        mTerminalAddressUserLayout.setVisibility(isCheck?GONE:VISIBLE);
        mTerminalAddressProxyServerConnectUser.setChecked(!isCheck);
    }

    /**
     * Mirror of switchProxyAuthNone: the user block is shown exactly when "needs auth" is checked.
     */
    public void switchProxyAuthUser(boolean isCheck){
        mTerminalAddressUserLayout.setVisibility(isCheck? VISIBLE: GONE);
        mTerminalAddressProxyServerConnectNone.setChecked(!isCheck);
    }
}
