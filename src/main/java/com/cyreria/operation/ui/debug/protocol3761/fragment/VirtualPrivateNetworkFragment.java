/*
 * Edits a terminal's virtual private network username and password and exchanges them with the
 * device over the shared ClientManager connection. The get button sends a read frame straight
 * away, and replies are shown through fillVirtualNetwork. A stored value made only of '0'
 * characters is shown as empty. setVirtualNetwork sends the current text in a set frame and
 * returns it, and compareVirtualNet checks one username and password pair against another. It
 * applies the same all-zero-to-empty rule to the first pair and keeps a text summary of the
 * differences for getCompareDiffDescription.
 */
package com.cyreria.operation.ui.debug.protocol3761.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.set.FramingSet;
import com.cyreria.operation.protocol.gdw3761.courts.VirtualPrivateNetwork;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;

//虚拟网配置
public class VirtualPrivateNetworkFragment extends BasicFragment {

    private static final String TAG = "VirtualPrivateNetwork";

    private EditTextSPL mVirtualNetUsername;
    private EditTextSPL mVirtualNetPassword;

    /**
     * Given no listener here; a set click does something only after setVirtualNetSetListener is
     * called.
     */
    private TextView mVirtualNetSet;

    /**
     * Rewritten by each compareVirtualNet call and null until the first one.
     */
    private String mCompareDiffDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_concentrator_virtual_network, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mVirtualNetUsername = view.findViewById(R.id.et_virtual_net_username);
        mVirtualNetPassword = view.findViewById(R.id.et_virtual_net_pwd);

        mVirtualNetUsername.setDescription(R.string.terminal_virtual_net_username);
        mVirtualNetPassword.setDescription(R.string.terminal_virtual_net_password);

        // set and get buttons
        View buttons = view.findViewById(R.id.virtual_net_buttons);
        mVirtualNetSet = buttons.findViewById(R.id.tv_concentrator_set);
        TextView virtualNetGet = buttons.findViewById(R.id.tv_concentrator_get);
        // Unlike the set button, the get button is wired inside the fragment and sends a read
        // request at once.
        virtualNetGet.setOnClickListener(l -> getVirtualNetwork());
    }

    public void getVirtualNetwork() {
        byte[] netFrame = FramingGet.getVirtualNet(mApplication.courtsId(), 0, 0, 0x01, 0x00);
        LogUtils.iTag(TAG, "virtualNet: " + ConvertUtil.bytes2HexString(netFrame, 0, netFrame.length, true));
        ClientManager.getManager().sendMsg(netFrame);
    }

    /**
     * Copies the raw field text, empty strings included, with no all-zero handling or validation.
     */
    public VirtualPrivateNetwork getVirtualPrivateNetwork() {
        String username = getVirtualNetUsername();
        String password = getVirtualNetPassword();

        VirtualPrivateNetwork network = new VirtualPrivateNetwork();
        network.setUsername(username);
        network.setPassword(password);

        return network;
    }

    /**
     * Clears both error hints, then sends whatever text is in the fields, even empty. A3 is passed
     * to the frame builder as given. The returned object holds exactly what was sent.
     */
    public VirtualPrivateNetwork setVirtualNetwork(int A3) {
        goneError();
        String username = getVirtualNetUsername();
        String password = getVirtualNetPassword();
        VirtualPrivateNetwork network = new VirtualPrivateNetwork();
        network.setUsername(username);
        network.setPassword(password);

        byte[] frame = FramingSet.setConcentratorVirtualPrivateNet(mApplication.courtsId(), network, 0, 0x00,
                0x00, 0x01, A3, true);
        ClientManager.getManager().sendMsg(frame);

        return network;
    }

    public void fillVirtualNetwork(VirtualPrivateNetwork frame) {
        if (frame == null) {
            return;
        }
        String username = frame.getUsername();
        String pwd = frame.getPassword();

        // Null or empty values show as empty, and so does the all-zero value, through
        // getStringExtract0.
        mVirtualNetUsername.setEditContent(TextUtils.isEmpty(username) ? "" : getStringExtract0(username));
        mVirtualNetPassword.setEditContent(TextUtils.isEmpty(pwd) ? "" : getStringExtract0(pwd));
    }

    // 全0的值在界面上不展示
    private String getStringExtract0(String src) {
        // 全0情况
        return src.equals("000000000000000000000000000000000000000000000000000000000000000000000000") ? "" : src;
    }

    public boolean compareVirtualNet(VirtualPrivateNetwork frame
            , VirtualPrivateNetwork remote, boolean showError) {
        // The frame username and password must be non-null, because equals is called on them. A
        // null from remote simply counts as different and is printed as "null" in the summary.
        String username = frame.getUsername();
        String pwd = frame.getPassword();

        boolean isSame = true;
        StringBuilder builder = new StringBuilder();

        String compareFormat = getStringRes(R.string.des_compare_diff_str);
        // The all-zero value is turned into "" before comparing, matching what fillVirtualNetwork
        // displays, so an all-zero stored value equals an empty remote value.
        username = "000000000000000000000000000000000000000000000000000000000000000000000000".equals(username) ?
                "" : username;
        pwd = "000000000000000000000000000000000000000000000000000000000000000000000000".equals(pwd) ?
                "" : pwd;

        // A mismatch marks the field only when showError is set, clears isSame and appends one
        // line built from the label, the local value and the remote value. Unlike the uplink
        // compare, the label is not trimmed.
        if (!username.equals(remote.getUsername())) {
            if (showError) {
                setVirtualNetUsernameError(ErrorUtil.getStringDiffHint(username, remote.getUsername()));
            }
            isSame = false;
            builder.append(String.format(compareFormat
                    , mVirtualNetUsername.getDescription().toString()
                    , username
                    , remote.getUsername()));
        }

        if (!pwd.equals(remote.getPassword())) {
            if (showError) {
                setVirtualNetPasswordError(ErrorUtil.getStringDiffHint(pwd, remote.getPassword()));
            }
            isSame = false;
            builder.append(String.format(compareFormat
                    , mVirtualNetPassword.getDescription().toString()
                    , pwd
                    , remote.getPassword()));
        }

        mCompareDiffDescription = builder.toString();

        return isSame;
    }

    /**
     * Returns "" both before any compare and after a compare where everything matched.
     */
    public String getCompareDiffDescription() {
        return TextUtils.isEmpty(mCompareDiffDescription) ? "" : mCompareDiffDescription;
    }


    public void setVirtualNetSetListener(View.OnClickListener l) {
        mVirtualNetSet.setOnClickListener(l);
    }

    public String getVirtualNetUsername() {
        return mVirtualNetUsername.getEditString();
    }

    public void setVirtualNetUsernameError(String errorHint) {
        mVirtualNetUsername.setErrorHint(errorHint);
    }

    public String getVirtualNetPassword() {
        return mVirtualNetPassword.getEditString();
    }

    public void setVirtualNetPasswordError(String errorHint) {
        mVirtualNetPassword.setErrorHint(errorHint);
    }

    public void goneError() {
        mVirtualNetUsername.goneErrorHint();
        mVirtualNetPassword.goneErrorHint();
    }

    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void denyRetryStop() {

    }
}
