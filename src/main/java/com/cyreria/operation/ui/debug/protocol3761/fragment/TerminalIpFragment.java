/*
 * Drives a debug screen for reading and editing a terminal's network settings: IP, subnet mask,
 * gateway, monitor port and an optional proxy server with a type and optional username and
 * password. The query button builds a parameter-query frame and sends it through ClientManager.
 * fillTerminalAddress writes a received TerminalINetAddress back into the fields.
 * setTerminalAddress checks the fields, builds a TerminalINetAddress holding a ProxyServerSPL,
 * frames it with FramingSet and sends it. One checkbox listener keeps mProxyType and
 * mProxyVerifyType in step with the boxes, and both build methods read those two fields. All view
 * fields stay null until onCreateView has run initView, so no other method may be called before
 * that.
 */
package com.cyreria.operation.ui.debug.protocol3761.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.set.FramingSet;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.courts.ProxyServerSPL;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalINetAddress;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

/**
 * Implements OnCheckedChangeListener so that a single callback, onCheckedChanged, serves all six
 * checkboxes and tells them apart by view id.
 */
public class TerminalIpFragment extends BasicFragment implements
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "TerminalIpFragment";

    private EditTextSPL mTerminalAddressIp;

    private EditTextSPL mTerminalAddressSubnet;

    private EditTextSPL mTerminalAddressGateway;

    private TextView mTerminalAddressSet;

    private CheckBox terminalAddressUseProxy;

    private LinearLayout mTerminalAddressProxyLayout;

    private CheckBox mTerminalAddressProxyHttp;

    private CheckBox mTerminalAddressProxySocks4;

    private CheckBox mTerminalAddressProxySocks5;

    private EditTextSPL mTerminalAddressProxyServerIp;

    private EditTextSPL mTerminalAddressProxyServerPort;

    private CheckBox mTerminalAddressProxyServerConnectNone;

    private CheckBox mTerminalAddressProxyServerConnectUser;

    private LinearLayout mTerminalAddressUserLayout;

    private EditTextSPL mTerminalAddressProxyUsername;

    private EditTextSPL mTerminalAddressProxyPassword;

    private EditTextSPL mTerminalMonitorPort;

    /**
     * 0 means no proxy and 1, 2, 3 mean HTTP, SOCKS4, SOCKS5, as written in onCheckedChanged and
     * matched in fillTerminalAddress. It starts at 0, so the proxy fields are ignored until a type
     * box is checked.
     */
    private int mProxyType;

    /**
     * 0 means no authentication and 1 means username and password. The setChecked(true) at the end
     * of initView sets it to 1 before the user touches anything.
     */
    private int mProxyVerifyType;

    /**
     * Text from the most recent compareTerminalAddress call. It is null until the first
     * comparison.
     */
    private String mCompareDiffDescription;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.layout_concentrator_address, container,
                false);
        // Must run before the view is returned, so that every widget field is bound before any
        // public method can touch it.
        initView(view);
        return view;
    }

    /**
     * Empty override of a BasicFragment hook. This fragment keeps no retry state of its own.
     */
    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void denyRetryStop() {

    }

    /**
     * Binds every widget, gives the text fields their labels and registers listeners. Listeners
     * are registered before the final setChecked(true) so that this call goes through
     * onCheckedChanged and sets the starting auth state.
     */
    private void initView(View view) {
        mTerminalAddressIp = view.findViewById(R.id.et_terminal_address_ip);
        mTerminalAddressSubnet = view.findViewById(R.id.et_terminal_address_subnet);
        mTerminalAddressGateway = view.findViewById(R.id.et_terminal_address_gateway);
        terminalAddressUseProxy = view.findViewById(R.id.cb_terminal_address_use_proxy);
        mTerminalAddressProxyLayout = view.findViewById(R.id.ll_terminal_address_proxy_layout);
        mTerminalAddressProxyHttp = view.findViewById(R.id.cb_terminal_address_proxy_http);
        mTerminalAddressProxySocks4 = view.findViewById(R.id.cb_terminal_address_proxy_socks4);
        mTerminalAddressProxySocks5 = view.findViewById(R.id.cb_terminal_address_proxy_socks5);
        mTerminalAddressProxyServerIp = view.findViewById(R.id.et_terminal_address_proxy_server_ip);
        mTerminalAddressProxyServerPort = view.findViewById(R.id.et_terminal_address_proxy_server_port);
        mTerminalAddressProxyServerConnectNone = view.findViewById(R.id.cb_terminal_address_proxy_connect_none);
        mTerminalAddressProxyServerConnectUser = view.findViewById(R.id.cb_terminal_address_proxy_connect_user);
        mTerminalAddressUserLayout = view.findViewById(R.id.ll_terminal_address_user_layout);
        mTerminalAddressProxyUsername = view.findViewById(R.id.et_terminal_address_proxy_username);
        mTerminalAddressProxyPassword = view.findViewById(R.id.et_terminal_address_proxy_pwd);
        mTerminalMonitorPort = view.findViewById(R.id.et_terminal_address_monitor_port);

        // These labels are read back through getDescription() in compareTerminalAddress and become
        // the field names in the difference text.
        mTerminalAddressIp.setDescription(R.string.terminal_ip);
        mTerminalAddressSubnet.setDescription(R.string.terminal_subnet);
        mTerminalAddressGateway.setDescription(R.string.terminal_gateway);
        mTerminalAddressProxyServerIp.setDescription(R.string.terminal_proxy_server_ip);
        mTerminalAddressProxyServerPort.setDescription(R.string.terminal_proxy_server_port);
        mTerminalAddressProxyUsername.setDescription(R.string.terminal_proxy_username);
        mTerminalAddressProxyPassword.setDescription(R.string.terminal_proxy_password);
        mTerminalMonitorPort.setDescription(R.string.terminal_monitor_port);

        // The get and set buttons sit inside an included layout, so they are looked up under
        // buttonView. Only "get" is wired here. The owner wires "set" through
        // setTerminalAddressSetListener.
        View buttonView = view.findViewById(R.id.terminal_address_buttons);
        mTerminalAddressSet = buttonView.findViewById(R.id.tv_concentrator_set);
        TextView get = buttonView.findViewById(R.id.tv_concentrator_get);
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTerminalAddress();
            }
        });

        // The same listener serves all boxes. Its switch on the view id decides what each change
        // means.
        terminalAddressUseProxy.setOnCheckedChangeListener(this);
        mTerminalAddressProxyHttp.setOnCheckedChangeListener(this);
        mTerminalAddressProxySocks4.setOnCheckedChangeListener(this);
        mTerminalAddressProxySocks5.setOnCheckedChangeListener(this);
        mTerminalAddressProxyServerConnectUser.setOnCheckedChangeListener(this);
        mTerminalAddressProxyServerConnectNone.setOnCheckedChangeListener(this);
        // Runs the listener with the user box checked: mProxyVerifyType becomes 1, the user layout
        // shows, and the "none" box is unchecked.
        mTerminalAddressProxyServerConnectUser.setChecked(true);
    }


    /**
     * 查询集中器地址
     **/
    public void getTerminalAddress() {
        // A new PFC value is taken for each request and passed into the frame.
        int pfc = PFC.getPFC();

        // Builds a frame with no data unit for the parameter-query AFN, addressed to
        // mApplication.courtsId(). The numeric arguments go to FramingGet unchanged.
        byte[] frame = FramingGet.getNoDataFrame(mApplication.courtsId(), FrameAFN.PARAM_QUERY.afn(),
                7, 0, 0, 1, 0, pfc);

        // Logs the whole frame as hex before it is sent.
        LogUtils.iTag(TAG, "terminalAddress: " + ConvertUtil.bytes2HexString(frame, 0, frame.length, true));

        // The request is only sent. Nothing here waits for or handles the reply.
        ClientManager.getManager().sendMsg(frame);
    }

    /**
     * Builds the same object as setTerminalAddress, but it does not require IP, subnet, gateway or
     * port, does not clear error hints and sends nothing. It returns null, after a toast, only
     * when a proxy is selected and its fields are empty.
     */
    public TerminalINetAddress getTerminalINetAddress() {
        String ip = getAddressIp();
        String subnet = getAddressSubnet();
        String gateway = getGateway();
        String port = getMonitorPort();

        TerminalINetAddress terminalINetAddress = new TerminalINetAddress();
        terminalINetAddress.setIp(ip);
        terminalINetAddress.setSubnetMask(subnet);
        terminalINetAddress.setGateway(gateway);
        terminalINetAddress.setPort(port);

        ProxyServerSPL proxyServerSPL = new ProxyServerSPL();
        proxyServerSPL.setmProxyType(mProxyType);

        // With type 0 the ProxyServerSPL carries only its type. The proxy fields are not read at
        // all.
        if (mProxyType != 0) {
            String proxyIp = getProxyServerIp();
            String proxyPort = getProxyServerPort();

            // Address and port are stored before the empty check. If the check fails the object is
            // dropped, because null is returned.
            proxyServerSPL.setmProxyAddress(proxyIp);
            proxyServerSPL.setmProxyPort(proxyPort);
            proxyServerSPL.setmConnectType(mProxyVerifyType);
            if (TextUtils.isEmpty(proxyIp) || TextUtils.isEmpty(proxyPort)) {
                ToastUtils.showShort(R.string.input_parameter);
                return null;
            }

            // Credentials are read and required only for verify type 1. With type 0 the username
            // and password on the proxy object are left unset.
            if (mProxyVerifyType == 1) {
                String proxyUsername = getProxyUsername();
                String proxyPassword = getProxyPassword();
                if (TextUtils.isEmpty(proxyUsername) || TextUtils.isEmpty(proxyPassword)) {
                    ToastUtils.showShort(R.string.input_parameter);
                    return null;
                }

                proxyServerSPL.setmUsername(proxyUsername);
                proxyServerSPL.setmPassword(proxyPassword);
            }
        }
        terminalINetAddress.setProxyServer(proxyServerSPL);
        return terminalINetAddress;
    }

    /**
     * 设置集中器地址
     **/
    public TerminalINetAddress setTerminalAddress(int which) {
        // Clears all error hints first, so hints left by an earlier comparison do not stay on
        // screen after a new set.
        goneError();
        String ip = getAddressIp();
        String subnet = getAddressSubnet();
        String gateway = getGateway();
        String port = getMonitorPort();

        // All four base fields are required. For example, with only the gateway empty the method
        // shows a toast, returns null and never builds or sends a frame.
        if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(subnet)||
                TextUtils.isEmpty(gateway) || TextUtils.isEmpty(port)){
            ToastUtils.showShort(R.string.input_parameter);
            return null;
        }

        TerminalINetAddress terminalINetAddress = new TerminalINetAddress();
        terminalINetAddress.setIp(ip);
        terminalINetAddress.setSubnetMask(subnet);
        terminalINetAddress.setGateway(gateway);
        terminalINetAddress.setPort(port);

        // Proxy validation here matches getTerminalINetAddress. A selected proxy needs IP and
        // port, and user auth also needs username and password.
        ProxyServerSPL proxyServerSPL = new ProxyServerSPL();
        proxyServerSPL.setmProxyType(mProxyType);

        if (mProxyType != 0) {
            String proxyIp = getProxyServerIp();
            String proxyPort = getProxyServerPort();

            proxyServerSPL.setmProxyAddress(proxyIp);
            proxyServerSPL.setmProxyPort(proxyPort);
            proxyServerSPL.setmConnectType(mProxyVerifyType);
            if (TextUtils.isEmpty(proxyIp) || TextUtils.isEmpty(proxyPort)) {
                ToastUtils.showShort(R.string.input_parameter);
                return null;
            }

            if (mProxyVerifyType == 1) {
                String proxyUsername = getProxyUsername();
                String proxyPassword = getProxyPassword();
                if (TextUtils.isEmpty(proxyUsername) || TextUtils.isEmpty(proxyPassword)) {
                    ToastUtils.showShort(R.string.input_parameter);
                    return null;
                }

                proxyServerSPL.setmUsername(proxyUsername);
                proxyServerSPL.setmPassword(proxyPassword);
            }
        }
        terminalINetAddress.setProxyServer(proxyServerSPL);

        byte[] frame;
        // which and the other numeric arguments go to FramingSet unchanged along with the built
        // address. The resulting frame goes out through the shared ClientManager.
        frame = FramingSet.setConcentratorAddress(mApplication.courtsId(),
                terminalINetAddress, 0, 0, 0, 1, which, true);

        ClientManager.getManager().sendMsg(frame);
        // Returns exactly the values that were sent. A null return always means no frame was sent.
        return terminalINetAddress;
    }

    /**
     * 将地址填入界面
     */
    public void fillTerminalAddress(TerminalINetAddress terminal) {
        // A null argument leaves every field as it was.
        if (terminal == null){
            return;
        }

        mTerminalAddressIp.setEditContent(terminal.getIp());
        mTerminalAddressSubnet.setEditContent(terminal.getSubnetMask());
        mTerminalAddressGateway.setEditContent(terminal.getGateway());

        // If the proxy is null, all proxy widgets keep their current state, but the monitor port
        // below is still written.
        ProxyServerSPL proxy = terminal.getProxyServer();
        // The use-proxy checkbox and the proxy layout's visibility are not touched here. Only the
        // type, auth and text fields change.
        if (proxy != null){
            int proxyType = proxy.getmProxyType();
            // Each setChecked(true) also fires onCheckedChanged, which sets mProxyType to the same
            // number and unchecks the other two boxes. The explicit false calls state the same
            // result directly.
            if (1 == proxyType) {
                mTerminalAddressProxyHttp.setChecked(true);
                mTerminalAddressProxySocks4.setChecked(false);
                mTerminalAddressProxySocks5.setChecked(false);
            } else if (2 == proxyType) {
                mTerminalAddressProxyHttp.setChecked(false);
                mTerminalAddressProxySocks4.setChecked(true);
                mTerminalAddressProxySocks5.setChecked(false);
            } else if (3 == proxyType) {
                mTerminalAddressProxyHttp.setChecked(false);
                mTerminalAddressProxySocks4.setChecked(false);
                mTerminalAddressProxySocks5.setChecked(true);
            } else {
                // Any other type value, such as 0, unchecks all three boxes. Unchecking a type box
                // never writes mProxyType, so that field keeps its earlier value.
                mTerminalAddressProxyHttp.setChecked(false);
                mTerminalAddressProxySocks4.setChecked(false);
                mTerminalAddressProxySocks5.setChecked(false);
            }

            mTerminalAddressProxyServerIp.setEditContent(proxy.getmProxyAddress());
            mTerminalAddressProxyServerPort.setEditContent(proxy.getmProxyPort());

            // Checking the user box goes through the listener and switchProxyAuthUser. Setting the
            // visibility here as well shows the layout even when the box was already checked and
            // no callback fires.
            if (1 == proxy.getmConnectType()) {  // 需要验证
                mTerminalAddressProxyServerConnectUser.setChecked(true);
                mTerminalAddressProxyServerConnectNone.setChecked(false);

                mTerminalAddressUserLayout.setVisibility(View.VISIBLE);
                mTerminalAddressProxyUsername.setEditContent(proxy.getmUsername());
                mTerminalAddressProxyPassword.setEditContent(proxy.getmPassword());
            } else {
                mTerminalAddressProxyServerConnectUser.setChecked(false);
                mTerminalAddressProxyServerConnectNone.setChecked(true);

                mTerminalAddressUserLayout.setVisibility(View.GONE);
            }
        }

        // Written last and unconditionally, whether or not a proxy was present.
        mTerminalMonitorPort.setEditContent(terminal.getPort());
    }

    /*
     * 比对两个地址, 记录差异描述
     * */
    public boolean compareTerminalAddress(TerminalINetAddress addressData,
                                          TerminalINetAddress address, boolean hint) {
        // Compares addressData against address field by field with String.equals. Each mismatch
        // clears equal, optionally shows a hint on that field, and appends one formatted entry to
        // the difference text. Both arguments, their proxy servers and every compared string taken
        // from addressData must be non-null, because equals is called on them. A null on the
        // address side just counts as a difference, since equals(null) is false.
        String terminalIp = addressData.getIp();
        String terminalSubnet = addressData.getSubnetMask();
        String terminalGateway = addressData.getGateway();
        String terminalPort = addressData.getPort();

        StringBuilder description = new StringBuilder();
        boolean equal = true;
        // Each entry formats this resource with three arguments: the field label, the value from
        // addressData, then the value from address.
        String desStr = getStringRes(R.string.des_compare_diff_str);

        if (!terminalIp.equals(address.getIp())) {
            equal = false;
            if (hint) {
                setAddressIpError(ErrorUtil.getStringDiffHint(terminalIp, address.getIp()));
            }
            description.append(String.format(desStr, mTerminalAddressIp.getDescription().toString(),
                    terminalIp, address.getIp()));
        }

        if (!terminalSubnet.equals(address.getSubnetMask())) {
            equal = false;
            if (hint) {
                setAddressSubnetError(ErrorUtil.getStringDiffHint(terminalSubnet, address.getSubnetMask()));
            }
            description.append(String.format(desStr, mTerminalAddressSubnet.getDescription().toString(),
                    terminalSubnet, address.getSubnetMask()));
        }

        if (!terminalGateway.equals(address.getGateway())) {
            equal = false;
            if (hint) {
                setGatewayError(ErrorUtil.getStringDiffHint(terminalGateway, address.getGateway()));
            }
            description.append(String.format(desStr, mTerminalAddressGateway.getDescription().toString(),
                    terminalGateway, address.getGateway()));
        }

        if (!terminalPort.equals(address.getPort())) {
            equal = false;
            if (hint) {
                setMonitorPortError(ErrorUtil.getStringDiffHint(terminalPort, address.getPort()));
            }
            description.append(String.format(desStr, mTerminalMonitorPort.getDescription().toString(),
                    terminalPort, address.getPort()));
        }

        // Proxy values on the addressData side are read once here and compared against address's
        // proxy below.
        ProxyServerSPL proxyData = addressData.getProxyServer();
        int dataType = proxyData.getmProxyType();
        String dataIp = proxyData.getmProxyAddress();
        String dataPort = proxyData.getmProxyPort();
        int dataAuth = proxyData.getmConnectType();
        String dataUsername = proxyData.getmUsername();
        String dataPasword = proxyData.getmPassword();

        ProxyServerSPL proxy = address.getProxyServer();
        if (dataType != proxy.getmProxyType()) {
            // 方式未定
            LogUtils.wTag(TAG, "方式未定, 暂不处理");
        }

        // The proxy address is compared whatever the proxy type, so two "no proxy" settings still
        // differ if their address strings differ.
        if (!dataIp.equals(proxy.getmProxyAddress())) {
            equal = false;
            if (hint) {
                setProxyServerIpError(ErrorUtil.getStringDiffHint(dataIp, proxy.getmProxyAddress()));
            }
            description.append(String.format(desStr, mTerminalAddressProxyServerIp.getDescription().toString(),
                    dataIp, proxy.getmProxyAddress()));
        }

        if (!dataPort.equals(proxy.getmProxyPort())) {
            equal = false;
            if (hint) {
                setProxyServerPortError(ErrorUtil.getStringDiffHint(dataPort, proxy.getmProxyPort()));
            }
            description.append(String.format(desStr, mTerminalAddressProxyServerPort.getDescription().toString(),
                    dataPort, proxy.getmProxyPort()));
        }

        if (dataAuth != proxy.getmConnectType()) {
            // 方式未定
            LogUtils.wTag(TAG, "方式未定, 暂不处理");
        }

        // Username and password are compared even when the connect type is none, so any stored
        // credential strings must also match.
        if (!dataUsername.equals(proxy.getmUsername())) {
            equal = false;
            if (hint) {
                setProxyUsernameError(ErrorUtil.getStringDiffHint(dataUsername, proxy.getmUsername()));
            }
            description.append(String.format(desStr, mTerminalAddressProxyUsername.getDescription().toString(),
                    dataUsername, proxy.getmUsername()));
        }

        if (!dataPasword.equals(proxy.getmPassword())) {
            equal = false;
            if (hint) {
                setProxyPasswordError(ErrorUtil.getStringDiffHint(dataPasword, proxy.getmPassword()));
            }
            description.append(String.format(desStr, mTerminalAddressProxyPassword.getDescription().toString(),
                    dataPasword, proxy.getmPassword()));
        }

        // Replaced on every call, so getCompareDiffDescription reflects only the latest
        // comparison. It is an empty string when everything matched.
        mCompareDiffDescription = description.toString();
        return equal;
    }

    public String getCompareDiffDescription() {
        // Turns the null state before any comparison into an empty string, so callers never get
        // null.
        return TextUtils.isEmpty(mCompareDiffDescription) ? "" : mCompareDiffDescription;
    }

    /**
     * Handling of the set button's click is left to the owner of this fragment, and
     * setTerminalAddress is public so that handler can call it.
     */
    public void setTerminalAddressSetListener(View.OnClickListener listener) {
        mTerminalAddressSet.setOnClickListener(listener);
    }

    /**
     * Build and compare code reads the field text only through these getters.
     */
    public String getAddressIp() {
        return mTerminalAddressIp.getEditString();
    }

    /**
     * Each setter shows the given hint on its own field. goneError removes the hints again.
     */
    public void setAddressIpError(String string) {
        mTerminalAddressIp.setErrorHint(string);
    }

    public String getAddressSubnet() {
        return mTerminalAddressSubnet.getEditString();
    }

    public void setAddressSubnetError(String string) {
        mTerminalAddressSubnet.setErrorHint(string);
    }

    public String getGateway() {
        return mTerminalAddressGateway.getEditString();
    }

    public void setGatewayError(String string) {
        mTerminalAddressGateway.setErrorHint(string);
    }

    public String getMonitorPort() {
        return mTerminalMonitorPort.getEditString();
    }

    public void setMonitorPortError(String string) {
        mTerminalMonitorPort.setErrorHint(string);
    }

    public String getProxyServerIp() {
        return mTerminalAddressProxyServerIp.getEditString();
    }

    public void setProxyServerIpError(String string) {
        mTerminalAddressProxyServerIp.setErrorHint(string);
    }

    public String getProxyServerPort() {
        return mTerminalAddressProxyServerPort.getEditString();
    }

    public void setProxyServerPortError(String string) {
        mTerminalAddressProxyServerPort.setErrorHint(string);
    }

    public String getProxyUsername() {
        return mTerminalAddressProxyUsername.getEditString();
    }

    public void setProxyUsernameError(String string) {
        mTerminalAddressProxyUsername.setErrorHint(string);
    }

    public String getProxyPassword() {
        return mTerminalAddressProxyPassword.getEditString();
    }

    public void setProxyPasswordError(String string) {
        mTerminalAddressProxyPassword.setErrorHint(string);
    }

    /**
     * Clears the hints on all eight text fields, including those that compareTerminalAddress can
     * mark.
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
     * Shows or hides the whole proxy block. It is called from the use-proxy checkbox handler.
     */
    public void setProxyLayoutVisibility(int visibility) {
        mTerminalAddressProxyLayout.setVisibility(visibility);
    }

    /**
     * Each uncheckEx method clears the other two type boxes, so the three behave like a radio
     * group. The resulting unchecked callbacks only log.
     */
    public void uncheckExHttpProxy() {
        mTerminalAddressProxySocks4.setChecked(false);
        mTerminalAddressProxySocks5.setChecked(false);
    }

    public void uncheckExSocks4Proxy() {
        mTerminalAddressProxyHttp.setChecked(false);
        mTerminalAddressProxySocks5.setChecked(false);
    }

    public void uncheckExSocks5Proxy() {
        mTerminalAddressProxyHttp.setChecked(false);
        mTerminalAddressProxySocks4.setChecked(false);
    }

    /**
     * Keeps the "none" and "user" boxes opposite. Checking "none" hides the credentials and
     * unchecks "user". That unchecked callback calls setChecked(true) on "none", which is already
     * checked, so no further callback fires and the loop stops.
     */
    public void switchProxyAuthNone(boolean isChecked) {
        mTerminalAddressUserLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        mTerminalAddressProxyServerConnectUser.setChecked(!isChecked);
    }

    /**
     * Mirror of switchProxyAuthNone: checking "user" shows the credential fields and unchecks
     * "none". Unchecking "user" hides them and checks "none".
     */
    public void switchProxyAuthUser(boolean isChecked) {
        mTerminalAddressUserLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        mTerminalAddressProxyServerConnectNone.setChecked(!isChecked);
    }

    // compound button checked change listener
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatch by view id. Every branch logs the resulting proxy or verify type after the
        // change.
        switch (buttonView.getId()) {
            case R.id.cb_terminal_address_use_proxy:  // 是否使用代理
                // Both checking and unchecking reset mProxyType to 0. After checking it stays 0
                // until a type box is picked. Unchecking also hides the proxy block.
                mProxyType = 0;
                setProxyLayoutVisibility(isChecked ? View.VISIBLE : View.GONE);
                LogUtils.iTag(TAG, "proxy type: " + mProxyType);
                break;

            case R.id.cb_terminal_address_proxy_http: // http代理
                if (isChecked) {
                    // The numbers 1, 2 and 3 here must match those tested in fillTerminalAddress.
                    mProxyType = 1;
                    uncheckExHttpProxy();
                }
                LogUtils.iTag(TAG, "proxy type: " + mProxyType);
                break;

            case R.id.cb_terminal_address_proxy_socks4: // socks4代理
                if (isChecked) {
                    mProxyType = 2;
                    uncheckExSocks4Proxy();
                }
                LogUtils.iTag(TAG, "proxy type: " + mProxyType);
                break;

            case R.id.cb_terminal_address_proxy_socks5: // socks5代理
                if (isChecked) {
                    mProxyType = 3;
                    uncheckExSocks5Proxy();
                }
                LogUtils.iTag(TAG, "proxy type: " + mProxyType);
                break;

            case R.id.cb_terminal_address_proxy_connect_none: // 无需验证
                // Only a checked box writes mProxyVerifyType. The unchecked callback from the
                // switch methods leaves the value set by the other box.
                if (isChecked) mProxyVerifyType = 0;
                switchProxyAuthNone(isChecked);
                LogUtils.iTag(TAG, "proxy verify type: " + mProxyVerifyType);
                break;

            case R.id.cb_terminal_address_proxy_connect_user:
                if (isChecked) mProxyVerifyType = 1;
                switchProxyAuthUser(isChecked);
                LogUtils.iTag(TAG, "proxy verify type: " + mProxyVerifyType);
                break;
        }
    }
}
