/*
 * Fragment that reads and writes a terminal's uplink settings: link type, work mode, client online
 * mode, redial interval, redial count, idle-disconnect time and an online-time value. Checkbox
 * listeners make each group act like radio buttons and record the chosen code in three int fields,
 * while the numbers live in EditTextSPL fields. getUplinkMode sends a read frame, and the caller
 * passes the parsed reply to fillUplinkMode, whose setChecked calls fire the listeners so the
 * fields follow the loaded values. setUplinkMode builds and sends a write frame and returns the
 * object it sent. compareUplinkMode checks that object against a read-back, marks differing inputs
 * and keeps a text summary for getCompareDiffDescription.
 */
package com.cyreria.operation.ui.debug.protocol3761.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.set.FramingSet;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkMode;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.StringUtil;
import com.cyreria.operation.utils.ToastUtils;

public class TerminalUplinkModeFragment extends BasicFragment
    implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG                       = "TerminalUplinkMode";

    /**
     * Link type code: 0 when TCP is checked, 1 when UDP is checked; stays 0 until a box is
     * checked.
     */
    private int                 mUplinkConnectType;
    /**
     * Work mode code written by the listener: 0 mix, 1 client, 2 server; defaults to 0.
     */
    private int                 mUplinkWorkMode;
    /**
     * Online mode code written by the listener: 1 always, 2 activate, 3 timed. It stays 0, which
     * no checkbox maps to, until one of the three boxes is checked, and 0 is then what gets sent.
     */
    private int                 mUplinkOnlineMode;

    private CheckBox            mTerminalModeConnectTcp;
    private CheckBox            mTerminalModeConnectUdp;

    private CheckBox            mTerminalModeWorkMix;
    private CheckBox            mTerminalModeWorkClient;
    private CheckBox            mTerminalModeWorkServer;

    private CheckBox            mTerminalModeOnlineAlways;
    private CheckBox            mTerminalModeOnlineActivate;
    private CheckBox            mTerminalModeOnlineTimeCheck;

    private EditTextSPL         mTerminalModeRedialInterval;
    private EditTextSPL         mTerminalModeRedialCount;
    private EditTextSPL         mTerminalModeDisconnectTime;
    private EditTextSPL         mTerminalModeOnlineTimeEdit;

    private TextView            mUplinkModeSet;

    /**
     * Summary text from the latest compareUplinkMode call; null until the first compare, then
     * replaced on every call.
     */
    private String              mCompareDiffDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_concentrator_uplink_mode, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTerminalModeConnectTcp = view.findViewById(R.id.cb_uplink_mode_connect_tcp);
        mTerminalModeConnectUdp = view.findViewById(R.id.cb_uplink_mode_connect_udp);
        mTerminalModeWorkMix = view.findViewById(R.id.cb_uplink_mode_work_mix);
        mTerminalModeWorkClient = view.findViewById(R.id.cb_uplink_mode_work_client);
        mTerminalModeWorkServer = view.findViewById(R.id.cb_uplink_mode_work_server);
        mTerminalModeOnlineAlways = view
            .findViewById(R.id.cb_uplink_mode_online_always);
        mTerminalModeOnlineActivate = view
            .findViewById(R.id.cb_uplink_mode_online_activate);
        mTerminalModeOnlineTimeCheck = view
            .findViewById(R.id.cb_uplink_mode_online_time);
        mTerminalModeRedialInterval = view
            .findViewById(R.id.et_uplink_mode_redial_interval);
        mTerminalModeRedialCount = view.findViewById(R.id.et_uplink_mode_redial_count);
        mTerminalModeDisconnectTime = view
            .findViewById(R.id.et_uplink_mode_disconnect_time);
        mTerminalModeOnlineTimeEdit = view
            .findViewById(R.id.et_uplink_mode_online_time);

        // The online-time input is hidden and prefilled with "0", yet fillUplinkMode still writes
        // into it and compareUplinkMode still checks it. The value read from the terminal is
        // therefore sent back and verified even though the user cannot edit it.
        mTerminalModeOnlineTimeEdit.setEditContent("0");
        mTerminalModeOnlineTimeEdit.setVisibility(View.GONE);


        // These labels are also read back through getDescription as field names in the compare
        // summary, so each input needs one set here.
        mTerminalModeRedialInterval.setDescription(R.string.terminal_redial_interval);
        mTerminalModeRedialCount.setDescription(R.string.terminal_redial_count);
        mTerminalModeDisconnectTime.setDescription(R.string.terminal_idle_disconnect_time);
        mTerminalModeOnlineTimeEdit.setDescription(R.string.terminal_online_time_flag);

        // Get and set come from a shared button row. Only get is wired here. The set button has
        // its action attached through setUplinkModeSetListener, which works only after
        // onCreateView, because mUplinkModeSet is null before then.
        View llButtons = view.findViewById(R.id.uplink_mode_buttons);
        mUplinkModeSet = llButtons.findViewById(R.id.tv_concentrator_set);
        TextView uplinkModeGet = llButtons.findViewById(R.id.tv_concentrator_get);

        uplinkModeGet.setOnClickListener(v -> getUplinkMode());

        // Every checkbox shares onCheckedChanged. Programmatic setChecked calls in fillUplinkMode
        // and the uncheck helpers also reach it, and that is how the mode fields stay in step with
        // loaded values.
        mTerminalModeConnectTcp.setOnCheckedChangeListener(this);
        mTerminalModeConnectUdp.setOnCheckedChangeListener(this);
        mTerminalModeWorkMix.setOnCheckedChangeListener(this);
        mTerminalModeWorkClient.setOnCheckedChangeListener(this);
        mTerminalModeWorkServer.setOnCheckedChangeListener(this);
        mTerminalModeOnlineAlways.setOnCheckedChangeListener(this);
        mTerminalModeOnlineActivate.setOnCheckedChangeListener(this);
        mTerminalModeOnlineTimeCheck.setOnCheckedChangeListener(this);

    }

    /**
     * Sends a read request built from the application's courtsId and fixed frame arguments. The
     * hex string is only logged. The reply is not handled here but is handed to fillUplinkMode by
     * the caller.
     */
    public void getUplinkMode() {
        byte[] msgToSend = FramingGet.getTerminalUplinkMode(mApplication.courtsId(), 0, 0, 1, 0);
        String sendMsg = ConvertUtil.bytes2HexString(msgToSend, 0, msgToSend.length, true);
        LogUtils.iTag(TAG, "uplinkMode get: " + sendMsg);

        ClientManager.getManager().sendMsg(msgToSend);
    }

    /**
     * Builds the same object as setUplinkMode but neither sends it nor clears error hints. It
     * returns null after a toast when any of the three visible numeric fields is empty. Online
     * time never blocks, because getOnlineTime substitutes "0", and non-numeric text becomes 0
     * through getIntFromString.
     */
    public TerminalUplinkMode getTerminalUplinkMode() {
        String redialInterval = getRedialInterval();
        String redialCount = getRedialCount();
        String idleDisconnect = getIdleDisconnect();
        String onlineTime = getOnlineTime();

        if (TextUtils.isEmpty(redialInterval) || TextUtils.isEmpty(redialCount)
                || TextUtils.isEmpty(idleDisconnect)) {
            ToastUtils.showShort(R.string.input_parameter);
            return null;
        }
        TerminalUplinkMode terminalUplinkMode = new TerminalUplinkMode();
        terminalUplinkMode.setLinkType(mUplinkConnectType);
        terminalUplinkMode.setWorkMode(mUplinkWorkMode);
        terminalUplinkMode.setClientOnlineMode(mUplinkOnlineMode);
        terminalUplinkMode.setRedialInterval(getIntFromString(redialInterval));
        terminalUplinkMode.setRedialCount(getIntFromString(redialCount));
        terminalUplinkMode.setIdleOffline(getIntFromString(idleDisconnect));
        terminalUplinkMode.setTimeFrame(getIntFromString(onlineTime));

        return terminalUplinkMode;
    }

    /**
     * Clears old error hints first, so marks from an earlier compare do not outlast a new write.
     * It then validates, builds the settings object and sends the write frame with the given
     * password. A null return means nothing was sent. Otherwise the returned object is the one to
     * pass as modeSetting to compareUplinkMode once the terminal's values are read back.
     */
    public TerminalUplinkMode setUplinkMode(int password) {
        goneError();

        String redialInterval = getRedialInterval();
        String redialCount = getRedialCount();
        String idleDisconnect = getIdleDisconnect();
        String onlineTime = getOnlineTime();

        if (TextUtils.isEmpty(redialInterval) || TextUtils.isEmpty(redialCount)
                || TextUtils.isEmpty(idleDisconnect) || !StringUtil.isInt(redialInterval)
                || !StringUtil.isInt(redialCount) || !StringUtil.isInt(idleDisconnect)) {
            ToastUtils.showShort(R.string.input_parameter);
            return null;
        }

        TerminalUplinkMode terminalUplinkMode = new TerminalUplinkMode();
        terminalUplinkMode.setLinkType(mUplinkConnectType);
        terminalUplinkMode.setWorkMode(mUplinkWorkMode);
        terminalUplinkMode.setClientOnlineMode(mUplinkOnlineMode);
        terminalUplinkMode.setRedialInterval(getIntFromString(redialInterval));
        terminalUplinkMode.setRedialCount(getIntFromString(redialCount));
        terminalUplinkMode.setIdleOffline(getIntFromString(idleDisconnect));
        terminalUplinkMode.setTimeFrame(getIntFromString(onlineTime));
        LogUtils.iTag(TAG, terminalUplinkMode.toString());

        byte[] bytesToSend = FramingSet.setConcentratorUplinkMode(mApplication.courtsId(),
            terminalUplinkMode, 0, 0, 0, 1, password, true);
        ClientManager.getManager().sendMsg(bytesToSend);
        return terminalUplinkMode;
    }

    /**
     * No-op override of the BasicFragment hook; errorRetryStop below is empty in the same way.
     */
    @Override
    protected void denyRetryStop() {
        // nothing
    }

    @Override
    protected void errorRetryStop() {
        // nothing
    }

    /**
     * A null argument is ignored. Any nonzero link type checks UDP, so for example 5 shows as UDP.
     * Work modes outside 0 to 2 and online modes outside 1 to 3 leave those boxes as they were.
     * For workMode 1, checking the client box fires onCheckedChanged, which sets mUplinkWorkMode
     * to 1 and unchecks mix and server.
     */
    public void fillUplinkMode(TerminalUplinkMode terminalUplinkMode) {
        if (terminalUplinkMode == null) {
            return;
        }

        int uplinkType = terminalUplinkMode.getLinkType();
        if (uplinkType == 0) {
            mTerminalModeConnectTcp.setChecked(true);
            mTerminalModeConnectUdp.setChecked(false);
        } else {
            mTerminalModeConnectTcp.setChecked(false);
            mTerminalModeConnectUdp.setChecked(true);
        }

        int workMode = terminalUplinkMode.getWorkMode();
        if (workMode == 0) {
            mTerminalModeWorkMix.setChecked(true);
            mTerminalModeWorkClient.setChecked(false);
            mTerminalModeWorkServer.setChecked(false);
        } else if (1 == workMode) {
            mTerminalModeWorkMix.setChecked(false);
            mTerminalModeWorkClient.setChecked(true);
            mTerminalModeWorkServer.setChecked(false);
        } else if (2 == workMode) {
            mTerminalModeWorkMix.setChecked(false);
            mTerminalModeWorkClient.setChecked(false);
            mTerminalModeWorkServer.setChecked(true);
        }

        int onlineMode = terminalUplinkMode.getClientOnlineMode();
        if (1 == onlineMode) {
            mTerminalModeOnlineAlways.setChecked(true);
            mTerminalModeOnlineActivate.setChecked(false);
            mTerminalModeOnlineTimeCheck.setChecked(false);
        } else if (2 == onlineMode) {
            mTerminalModeOnlineAlways.setChecked(false);
            mTerminalModeOnlineActivate.setChecked(true);
            mTerminalModeOnlineTimeCheck.setChecked(false);
        } else if (3 == onlineMode) {
            mTerminalModeOnlineAlways.setChecked(false);
            mTerminalModeOnlineActivate.setChecked(false);
            mTerminalModeOnlineTimeCheck.setChecked(true);
        }

        mTerminalModeRedialInterval
            .setEditContent(String.valueOf(terminalUplinkMode.getRedialInterval()));
        mTerminalModeRedialCount.setEditContent(String.valueOf(terminalUplinkMode.getRedialCount()));
        mTerminalModeDisconnectTime
            .setEditContent(String.valueOf(terminalUplinkMode.getIdleOffline()));

        int onlineTime = terminalUplinkMode.getTimeFrame();
        // The value is logged in binary for inspection but stored in the hidden field as a decimal
        // string, the form getIntFromString parses back.
        LogUtils.iTag(TAG, Integer.toBinaryString(onlineTime));
        mTerminalModeOnlineTimeEdit.setEditContent(Integer.toString(onlineTime));
    }

    /**
     * Must be called after onCreateView, since mUplinkModeSet is assigned in initView.
     */
    public void setUplinkModeSetListener(View.OnClickListener listener) {
        mUplinkModeSet.setOnClickListener(listener);
    }

    /**
     * Both arguments must be non-null. Differences in link type, work mode and online mode are
     * only logged as warnings and never change the result. Each of the four numeric values that
     * differs makes the result false and adds one formatted line to the summary. When isSetError
     * is true, it also puts a hint on that input. For example, a sent redial count of 3 against a
     * read-back of 5 returns false and appends the redial-count label with 3 and 5.
     */
    public boolean compareUplinkMode(TerminalUplinkMode modeSetting, TerminalUplinkMode modeCompare,
                                     boolean isSetError) {
        boolean noDifferent = true;

        int uplinkModeLinkSet = modeSetting.getLinkType();
        int uplinkModeWorkSet = modeSetting.getWorkMode();
        int uplinkModeOnlineSet = modeSetting.getClientOnlineMode();

        int uplinkModeLinkCompare = modeCompare.getLinkType();
        int uplinkModeWorkCompare = modeCompare.getWorkMode();
        int uplinkModeOnlineCompare = modeCompare.getClientOnlineMode();

        if (uplinkModeLinkSet != uplinkModeLinkCompare) {
            LogUtils.wTag(TAG, "linkType, 方式未定, 暂不处理");
        }
        if (uplinkModeWorkSet != uplinkModeWorkCompare) {
            LogUtils.wTag(TAG, "workMode, 方式未定, 暂不处理");
        }
        if (uplinkModeOnlineSet != uplinkModeOnlineCompare) {
            LogUtils.wTag(TAG, "onlineMode, 方式未定, 暂不处理");
        }

        int uplinkModeRedialIntervalSet = modeSetting.getRedialInterval();
        int uplinkModeRedialCountSet = modeSetting.getRedialCount();
        int uplinkModeIdleOfflineSet = modeSetting.getIdleOffline();
        int uplinkModeOnlineTimeSet = modeSetting.getTimeFrame();

        StringBuilder builder = new StringBuilder();
        // The format string receives, in order, the field label, the sent value and the compared
        // value for every mismatch below.
        String desIntCompare = getStringRes(R.string.des_compare_diff_int);

        int uplinkModeRedialIntervalCompare = modeCompare.getRedialInterval();
        int uplinkModeRedialCountCompare = modeCompare.getRedialCount();
        int uplinkModeIdleOfflineCompare = modeCompare.getIdleOffline();
        int uplinkModeOnlineTimeCompare = modeCompare.getTimeFrame();

        if (uplinkModeRedialIntervalSet != uplinkModeRedialIntervalCompare) {
            noDifferent = false;
            if (isSetError) {
                setRedialIntervalError(ErrorUtil.getIntDiffHint(uplinkModeRedialIntervalSet,
                    uplinkModeRedialIntervalCompare));
            }
            builder.append(String.format(desIntCompare,
                mTerminalModeRedialInterval.getDescription().toString(),
                uplinkModeRedialIntervalSet, uplinkModeRedialIntervalCompare));
        }

        if (uplinkModeRedialCountSet != uplinkModeRedialCountCompare) {
            noDifferent = false;
            if (isSetError) {
                setRedialCountError(ErrorUtil.getIntDiffHint(uplinkModeRedialCountSet,
                    uplinkModeRedialCountCompare));
            }
            builder.append(String.format(desIntCompare,
                mTerminalModeRedialCount.getDescription().toString(), uplinkModeRedialCountSet,
                uplinkModeRedialCountCompare));
        }

        if (uplinkModeIdleOfflineSet != uplinkModeIdleOfflineCompare) {
            noDifferent = false;
            if (isSetError) {
                setIdleDisconnectError(ErrorUtil.getIntDiffHint(uplinkModeIdleOfflineSet,
                    uplinkModeIdleOfflineCompare));
            }
            builder.append(String.format(desIntCompare,
                mTerminalModeDisconnectTime.getDescription().toString(), uplinkModeIdleOfflineSet,
                uplinkModeIdleOfflineCompare));
        }

        if (uplinkModeOnlineTimeSet != uplinkModeOnlineTimeCompare) {
            noDifferent = false;
            if (isSetError) {
                setOnlineTimeError(ErrorUtil.getIntDiffHint(uplinkModeOnlineTimeSet,
                    uplinkModeOnlineTimeCompare));
            }
            builder.append(String.format(desIntCompare,
                mTerminalModeOnlineTimeEdit.getDescription().toString(), uplinkModeOnlineTimeSet,
                uplinkModeOnlineTimeCompare));
        }

        // Stored even when empty, so a clean compare clears the summary left by an earlier one.
        mCompareDiffDescription = builder.toString();

        return noDifferent;
    }

    /**
     * Returns "" both before any compare and after a compare that found no difference, never null.
     */
    public String getCompareDiffDescription() {
        if (TextUtils.isEmpty(mCompareDiffDescription)) {
            return "";
        }
        return mCompareDiffDescription;
    }

    public String getRedialInterval() {
        return mTerminalModeRedialInterval.getEditString();
    }

    public void setRedialIntervalError(String message) {
        mTerminalModeRedialInterval.setErrorHint(message);
    }

    public String getRedialCount() {
        return mTerminalModeRedialCount.getEditString();
    }

    public void setRedialCountError(String message) {
        mTerminalModeRedialCount.setErrorHint(message);
    }

    public String getIdleDisconnect() {
        return mTerminalModeDisconnectTime.getEditString();
    }

    public void setIdleDisconnectError(String message) {
        mTerminalModeDisconnectTime.setErrorHint(message);
    }

    /**
     * An empty hidden field is read as "0", which is why online time is left out of the
     * required-input checks.
     */
    public String getOnlineTime() {
        String onlineTime = mTerminalModeOnlineTimeEdit.getEditString();
        if (TextUtils.isEmpty(onlineTime)) {
            onlineTime = "0";
        }
        return onlineTime;
    }

    public void setOnlineTimeError(String message) {
        mTerminalModeOnlineTimeEdit.setErrorHint(message);
    }

    /**
     * Hides the hint on all four inputs, including the hidden online-time input, which
     * compareUplinkMode can also mark.
     */
    public void goneError() {
        mTerminalModeRedialInterval.goneErrorHint();
        mTerminalModeRedialCount.goneErrorHint();
        mTerminalModeDisconnectTime.goneErrorHint();
        mTerminalModeOnlineTimeEdit.goneErrorHint();
    }

    /**
     * Keeps TCP and UDP mutually exclusive: a change to one sets the other to the opposite state.
     * Recursion ends quickly. Checking TCP unchecks UDP, UDP's listener then calls
     * switchConnectTcp(false), and that sets TCP checked again, which is no change and fires
     * nothing.
     */
    public void switchConnectUdp(boolean isCheckTCP) {
        mTerminalModeConnectUdp.setChecked(!isCheckTCP);
    }

    public void switchConnectTcp(boolean isCheckUDP) {
        mTerminalModeConnectTcp.setChecked(!isCheckUDP);
    }

    /**
     * Empty text gives 0. Text that Integer.parseInt rejects, including values beyond int range,
     * also gives 0 after printing the stack trace. Negative numbers pass through unchanged, for
     * example "-2" gives -2.
     */
    private int getIntFromString(String str) {
        int integer;
        if (TextUtils.isEmpty(str)) {
            integer = 0;
        } else {
            try {
                integer = Integer.parseInt(str);
            } catch (Exception e) {
                integer = 0;
                e.printStackTrace();
            }
        }
        return integer;
    }

    /**
     * 混合模式取消客户端、服务器模式
     */
    public void uncheckWorkModeExMix() {
        // Unchecking fires onCheckedChanged with false, which leaves mUplinkWorkMode at the value
        // just chosen. The other uncheck helpers below rely on the same behaviour.
        mTerminalModeWorkClient.setChecked(false);
        mTerminalModeWorkServer.setChecked(false);
    }

    /**
     * 客户端模式取消混合、服务器模式
     */
    public void uncheckWorkModeExClient() {
        mTerminalModeWorkMix.setChecked(false);
        mTerminalModeWorkServer.setChecked(false);
    }

    /**
     * 服务器模式取消混合、客户端模式
     */
    public void uncheckWorkModeExServer() {
        mTerminalModeWorkMix.setChecked(false);
        mTerminalModeWorkClient.setChecked(false);
    }

    /**
     * 一直在线取消被激活、终端定时发送
     */
    public void uncheckOnlineExAlways() {
        mTerminalModeOnlineActivate.setChecked(false);
        mTerminalModeOnlineTimeCheck.setChecked(false);
    }

    /**
     * 被激活取消一直在线、终端定时发送
     */
    public void uncheckOnlineExActivate() {
        mTerminalModeOnlineAlways.setChecked(false);
        mTerminalModeOnlineTimeCheck.setChecked(false);
    }

    /**
     * 终端定时发送取消一直在线、被激活
     */
    public void uncheckOnlineExTime() {
        mTerminalModeOnlineAlways.setChecked(false);
        mTerminalModeOnlineActivate.setChecked(false);
    }

    /**
     * Work and online boxes act only when checked. Unchecking the selected box by hand leaves its
     * field at the last code, so the field can hold a mode whose box is now clear. The connect
     * boxes always forward the new state so that the opposite box flips.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_uplink_mode_connect_tcp:
                if (isChecked) {
                    mUplinkConnectType = 0;
                }
                // Runs even when TCP is being unchecked. Unchecking TCP therefore checks UDP, and
                // that sets mUplinkConnectType to 1 through the UDP case.
                switchConnectUdp(isChecked);
                break;
            case R.id.cb_uplink_mode_connect_udp:
                if (isChecked) {
                    mUplinkConnectType = 1;
                }
                switchConnectTcp(isChecked);
                break;
            case R.id.cb_uplink_mode_work_mix:
                if (isChecked) {
                    mUplinkWorkMode = 0;
                    uncheckWorkModeExMix();
                }
                break;
            case R.id.cb_uplink_mode_work_client:
                if (isChecked) {
                    mUplinkWorkMode = 1;
                    uncheckWorkModeExClient();
                }
                break;
            case R.id.cb_uplink_mode_work_server:
                if (isChecked) {
                    mUplinkWorkMode = 2;
                    uncheckWorkModeExServer();
                }
                break;
            case R.id.cb_uplink_mode_online_always:
                if (isChecked) {
                    mUplinkOnlineMode = 1;
                    uncheckOnlineExAlways();
                }
                break;
            case R.id.cb_uplink_mode_online_activate:
                if (isChecked) {
                    mUplinkOnlineMode = 2;
                    uncheckOnlineExActivate();
                }
                break;
            case R.id.cb_uplink_mode_online_time:
                if (isChecked) {
                    mUplinkOnlineMode = 3;
                    uncheckOnlineExTime();
                }
                break;
            default:
                break;
        }

    }
}
