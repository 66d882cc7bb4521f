/*
 * Shows and edits a terminal's virtual private network user name and password. The get button
 * builds a read frame and sends it unchanged through ClientManager. fillVirtualNetwork puts the
 * received strings into the two fields. Both fillVirtualNetwork and compareVirtualNet treat one
 * fixed run of '0' characters as blank, so a value received in that form matches an empty field.
 * The set button's action comes from the host through setVirtualNetSetListener.
 */
package com.cyreria.operation.ui.debug.protocol3761.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.protocol.gdw3761.courts.VirtualPrivateNetwork;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;

/**
 * 集中器虚拟网络页面
 */
public class VirtualNetworkView extends LinearLayout {
    private final static String TAG = "VirtualNetworkView";

    // 虚拟网络用户名
    private EditTextSPL mVirtualNetUsername;
    // 虚拟网络密码
    private EditTextSPL mVirtualNetPassword;
    // 设置选项
    private TextView mVirtualNetSet;

    public VirtualNetworkView(Context context) {
        this(context, null);
    }

    public VirtualNetworkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors funnel into this one, so initView runs exactly once.
     */
    public VirtualNetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // attachToRoot is true, so the two fields and the button container are found among this
        // view's children.
        View view =  LayoutInflater.from(getContext()).inflate(R.layout.layout_concentrator_virtual_network, this, true);


        mVirtualNetUsername = view.findViewById(R.id.et_virtual_net_username);
        mVirtualNetPassword = view.findViewById(R.id.et_virtual_net_pwd);

        mVirtualNetUsername.setDescription(R.string.terminal_virtual_net_username);
        mVirtualNetPassword.setDescription(R.string.terminal_virtual_net_password);

        // The buttons are looked up inside their own container because the ids are shared with the
        // other views.
        final View buttons = view.findViewById(R.id.virtual_net_buttons);
        mVirtualNetSet = buttons.findViewById(R.id.tv_concentrator_set);
        TextView virtualNetGet = buttons.findViewById(R.id.tv_concentrator_get);

        virtualNetGet.setOnClickListener((view1) -> getVirtualNetwork());
    }

    /**
     * 获得虚拟网络内容
     */
    public void getVirtualNetwork() {
        // Builds the read frame for the current courts id with fixed remaining arguments and sends
        // it as built, with no prefix.
        final byte[] bytes = FramingGet.getVirtualNet(SPLApplication.spl().courtsId(), 0, 0, 1, 0);
        LogUtils.iTag(TAG, "virtualNet: " + ConvertUtil.bytes2HexString(bytes, 0, bytes.length, true));
        ClientManager.getManager().sendMsg(bytes);
    }

    public void fillVirtualNetwork(VirtualPrivateNetwork privateNetwork) {
        // A null result is ignored and both fields keep what they held.
        if (privateNetwork == null) {
            return;
        }

        final String username = privateNetwork.getUsername();
        final String password = privateNetwork.getPassword();

        // Null or empty becomes "", the fixed zero run becomes "" through getStringExtract0, and
        // anything else is shown exactly as received.
        mVirtualNetUsername.setEditContent(TextUtils.isEmpty(username) ? "" : getStringExtract0(username));
        mVirtualNetPassword.setEditContent(TextUtils.isEmpty(password) ? "" : getStringExtract0(password));
    }

    /**
     * Returns "" only for an exact match with the zero run; any other string, even one longer or
     * shorter, comes back unchanged.
     */
    private String getStringExtract0(String str) {
        final String emptyV = "000000000000000000000000000000000000000000000000000000000000000000000000";
        return str.equals(emptyV) ? "" : str;
    }

    /**
     * 比较原始虚拟网络privateNetOld与用户设置的privateNetNew是否相同
     * @param privateNetOld
     * @param privateNetNew
     * @return
     */
    public boolean compareVirtualNet(VirtualPrivateNetwork privateNetOld, VirtualPrivateNetwork privateNetNew) {
        // The old username and password must be non-null, since equals is called on them. The old
        // values are normalised the same way as in fillVirtualNetwork, but the new ones are
        // compared as given. Example: an old username equal to the zero run against a new ""
        // counts as a match and sets no hint.
        boolean result = true;
        String username = privateNetOld.getUsername();
        String password = privateNetOld.getPassword();

        final String emptyV = "000000000000000000000000000000000000000000000000000000000000000000000000";
        if (emptyV.equals(username)) {
            username = "";
        }
        if (emptyV.equals(password)) {
            password = "";
        }

        // Each mismatch gets its hint from ErrorUtil.getStringDiffHint, with the old value first
        // and the new value second.
        if (!username.equals(privateNetNew.getUsername())) {
            result = false;
            setVirtualNetUsernameError(ErrorUtil.getStringDiffHint(username, privateNetNew.getUsername()));
        }
        if (!password.equals(privateNetNew.getPassword())) {
            result = false;
            setVirtualNetPasswordError(ErrorUtil.getStringDiffHint(password, privateNetNew.getPassword()));
        }

        return result;
    }

    /**
     * 设置设置的监听器
     * @param setListener
     */
    public void setVirtualNetSetListener(OnClickListener setListener) {
        mVirtualNetSet.setOnClickListener(setListener);
    }

    /**
     * 获得虚拟网络登录用户名
     * @return
     */
    public String getVirtualNetUsername() {
        return mVirtualNetUsername.getEditString();
    }

    /**
     * 设置虚拟网络登录用户名错误展示信息
     * @param error
     */
    public void setVirtualNetUsernameError(String error) {
        mVirtualNetUsername.setErrorHint(error);
    }

    /**
     * 获得虚拟网络密码
     * @return
     */
    public String getVirtualNetPassword() {
        return mVirtualNetPassword.getEditString();
    }

    /**
     * 设置虚拟网络密码错误展示内容
     * @param error
     */
    public void setVirtualNetPasswordError(String error) {
        mVirtualNetPassword.setErrorHint(error);
    }

    /**
     * 隐藏所有错误展示
     */
    public void goneError() {
        // Clears the hints on both fields; compareVirtualNet never clears them itself.
        mVirtualNetUsername.goneErrorHint();
        mVirtualNetPassword.goneErrorHint();
    }
}
