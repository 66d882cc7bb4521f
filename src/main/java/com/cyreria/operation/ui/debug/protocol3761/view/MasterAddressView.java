/*
 * A compound view that inflates the master-station address layout, five EditTextSPL fields for the
 * used and alternate IP and port plus the APN, and a pair of Set/Get buttons. Get builds a query
 * frame with FramingGet and sends it through ClientManager; the reply only reaches this view when
 * a caller passes a decoded MasterINetAddress to fillMasterAddress. The Set listener is supplied
 * from outside, and the getters expose what is currently typed. compareMasterAddress marks each
 * field whose sent value differs from the read-back one, and goneError clears those marks.
 */
package com.cyreria.operation.ui.debug.protocol3761.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.protocol.gdw3761.courts.MasterINetAddress;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;

/**
 * 主站IP通道和APN
 */
public class MasterAddressView extends LinearLayout {
    private static final String TAG = "MasterAddressView";
    private EditTextSPL mMasterAddressUsedIp;           /*当前主备IP*/
    private EditTextSPL mMasterAddressUsedPort;         /*当前主备端口*/
    private EditTextSPL mMasterAddressAlternateIp;      /*备用主备IP*/
    private EditTextSPL mMasterAddressAlternatePort;     /*备用主备端口*/
    private EditTextSPL mMasterAddressAPN;              /*接入点*/
    private TextView mMasterAddressSet;                 /*设置按钮*/

    public MasterAddressView(Context context){
        this(context, null);
    }

    public MasterAddressView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so the layout is inflated exactly once per instance
     * however the view is created.
     */
    public MasterAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the layout is added to this LinearLayout and the returned
        // rootView is this view itself, so the lookups below search its own children.
        View rootView = inflater.inflate(R.layout.layout_concentrator_master_address, this, true);

        mMasterAddressUsedIp = rootView.findViewById(R.id.et_master_address_used_ip);
        mMasterAddressUsedPort = rootView.findViewById(R.id.et_master_address_used_port);
        mMasterAddressAlternateIp = rootView.findViewById(R.id.et_master_address_alternate_ip);
        mMasterAddressAlternatePort = rootView.findViewById(R.id.et_master_address_alternate_port);
        mMasterAddressAPN = rootView.findViewById(R.id.et_master_address_apn);

        mMasterAddressUsedIp.setDescription(R.string.master_used_ip);
        mMasterAddressUsedPort.setDescription(R.string.master_used_port);
        mMasterAddressAlternateIp.setDescription(R.string.master_alternate_ip);
        mMasterAddressAlternatePort.setDescription(R.string.master_alternate_port);
        mMasterAddressAPN.setDescription(R.string.master_apn);

        // The buttons are looked up through the included layout's view, which keeps the shared
        // tv_concentrator_set and tv_concentrator_get ids scoped to this include.
        View includeBtns = rootView.findViewById(R.id.include_master_address_buttons);
        mMasterAddressSet = includeBtns.findViewById(R.id.tv_concentrator_set);
        // Only Get is wired here; Set has no listener until setMasterAddressSetListener is called,
        // and clicking it before then does nothing.
        TextView mMasterAddressGet = includeBtns.findViewById(R.id.tv_concentrator_get);
        mMasterAddressGet.setOnClickListener(v -> getMasterAddress());
    }

    /**
     * 设置set按钮监听
     */
    public void setMasterAddressSetListener(OnClickListener l){
        // Must be called after construction; each call replaces the previous listener on the Set
        // button.
        mMasterAddressSet.setOnClickListener(l);
    }

    /**
     * 获取集中器中主站的IP地址和端口
     */
    public void getMasterAddress(){
        // The user value comes from the application's courts id, while dir, prm, con and tpv are
        // fixed literals passed to FramingGet as they stand.
        String user = SPLApplication.spl().courtsId();
        int dir = 0;
        int prm = 0;
        int con = 1;
        int tpv = 0;

        byte[] masterAddress = FramingGet.getTerminalMasterAddress(user, dir, prm, con, tpv);
        // The whole frame, from offset 0 to its length, is logged as hex before sending so the
        // exact bytes can be checked in the log.
        LogUtils.iTag(TAG, "masterAddress: " + ConvertUtil.bytes2HexString(masterAddress, 0, masterAddress.length, true));
        // Sending does not wait for a reply; the method returns as soon as the frame is handed to
        // ClientManager.
        ClientManager.getManager().sendMsg(masterAddress);
    }

    /**
     * 填写集中器中主站的IP | 端口 | APN 数据
     * @param address 集中器主站地址
     */
    public void fillMasterAddress(MasterINetAddress address){
        // A null address leaves every field with its previous content.
        if (address == null){
            return;
        }
        mMasterAddressUsedIp.setEditContent(address.getUsedIp());
        mMasterAddressUsedPort.setEditContent(address.getUsedPort());
        mMasterAddressAlternateIp.setEditContent(address.getAlternateIp());
        mMasterAddressAlternatePort.setEditContent(address.getAlternatePort());
        mMasterAddressAPN.setEditContent(address.getAPN());
    }

    /**
     * 比较集中器中主站的IP | 端口 | APN 数据
     * <p>不同的项显示错误提示</p>
     * @param input 输入地址
     * @param output 返回地址
     *
     * @return true - 具备相同属性, false - 不具备相同属性
     */
    public boolean compareMasterAddress(MasterINetAddress input, MasterINetAddress output){
        // All five fields are checked even after a mismatch, so every differing field gets a hint
        // in one call; for example, if only the alternate port differs, same becomes false and
        // only that field shows a hint. Matching fields get no call, so a hint left from an
        // earlier comparison stays until goneError is called.
        boolean same = true;
        // equals is called on the input values, so they must be non-null; a null output value
        // simply counts as different.
        String inIp = input.getUsedIp();
        String inPort = input.getUsedPort();
        String inAltIp = input.getAlternateIp();
        String inAltPort = input.getAlternatePort();
        String inApn = input.getAPN();

        if(!inIp.equals(output.getUsedIp())){
            same = false;
            // The hint text is built by ErrorUtil.getStringDiffHint from the sent value and the
            // returned value, in that order.
            setUsedIpError(ErrorUtil.getStringDiffHint(inIp, output.getUsedIp()));
        }
        if (!inPort.equals(output.getUsedPort())) {
            same = false;
            setUsedPortError(ErrorUtil.getStringDiffHint(inPort, output.getUsedPort()));
        }
        if (!inAltIp.equals(output.getAlternateIp())) {
            same = false;
            setAlternateIpError(ErrorUtil.getStringDiffHint(inAltIp, output.getAlternateIp()));
        }
        if (!inAltPort.equals(output.getAlternatePort())) {
            same = false;
            setAlternatePortError(ErrorUtil.getStringDiffHint(inAltPort, output.getAlternatePort()));
        }
        if (!inApn.equals(output.getAPN())) {
            same = false;
            setApnError(ErrorUtil.getStringDiffHint(inApn, output.getAPN()));
        }

        return same;
    }

    /**
     * 获取当前主IP
     */
    public String getUsedIp(){
        // Returns the typed text, which can differ from what the concentrator last returned until
        // Get and fillMasterAddress refresh it.
        return mMasterAddressUsedIp.getEditString();
    }

    /**
     * 获取当前主端口
     */
    public String getUsedPort(){
        return mMasterAddressUsedPort.getEditString();
    }

    /**
     * 获取备用主IP
     */
    public String getAlternateIp(){
        return mMasterAddressAlternateIp.getEditString();
    }

    /**
     * 获取备用主端口
     */
    public String getAlternatePort(){
        return mMasterAddressAlternatePort.getEditString();
    }

    /**
     * 获取APN
     */
    public String getApn(){
        return mMasterAddressAPN.getEditString();
    }

    /**
     * Shows the text as an error hint on the field; compareMasterAddress calls this and the four
     * setters below for each mismatch.
     */
    public void setUsedIpError(String error){
        mMasterAddressUsedIp.setErrorHint(error);
    }

    public void setUsedPortError(String error){
        mMasterAddressUsedPort.setErrorHint(error);
    }

    public void setAlternateIpError(String error){
        mMasterAddressAlternateIp.setErrorHint(error);
    }

    public void setAlternatePortError(String error){
        mMasterAddressAlternatePort.setErrorHint(error);
    }

    public void setApnError(String error){
        mMasterAddressAPN.setErrorHint(error);
    }

    /**
     * Clears the hints on all five fields; call it before a new comparison so hints on fields that
     * now match disappear.
     */
    public void goneError(){
        mMasterAddressUsedIp.goneErrorHint();
        mMasterAddressUsedPort.goneErrorHint();
        mMasterAddressAlternateIp.goneErrorHint();
        mMasterAddressAlternatePort.goneErrorHint();
        mMasterAddressAPN.goneErrorHint();
    }
}
