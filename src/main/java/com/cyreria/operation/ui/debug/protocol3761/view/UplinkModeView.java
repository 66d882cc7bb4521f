/*
 * Shows and edits a terminal's uplink mode: link type, work mode, online mode, redial interval,
 * redial count, idle disconnect time and an online time-frame value. The get button builds a read
 * frame and sends it through ClientManager. fillUplinkMode takes a decoded TerminalUplinkMode and
 * ticks the matching boxes and fills the fields. The host supplies the set-button and checkbox
 * listeners. It then uses the switch and uncheck helpers to keep one box per group,
 * compareUplinkMode to flag fields that differ, and goneError to clear those flags.
 */
package com.cyreria.operation.ui.debug.protocol3761.view;

import android.content.Context;
import android.text.TextUtils;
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
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkMode;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;

/**
 * 集中器拨号模式页面
 */
public class UplinkModeView extends LinearLayout {
    private final static String TAG = "UplinkModeView";

    // 链接方式
    private CheckBox mTerminalModeConnectTcp;
    private CheckBox mTerminalModeConnectUdp;
    // 工作方式
    private CheckBox mTerminalModeWorkMix;
    private CheckBox mTerminalModeWorkClient;
    private CheckBox mTerminalModeWorkServer;
    // 在线方式
    private CheckBox mTerminalModeOnlineAlways;
    private CheckBox mTerminalModeOnlineActivate;
    private CheckBox mTerminalModeOnlineTimeCheck;

    // 重拨间隔时间
    private EditTextSPL mTerminalModeRedialInterval;
    // 重拨次数
    private EditTextSPL mTerminalModeRedialCount;
    // 无通信闲置时间
    private EditTextSPL mTerminalModeDisconnectTime;
    // 在线时段允许标志
    private EditTextSPL mTerminalModeOnlineTimeEdit;
    // 设置选项
    private TextView mUplinkModeSet;

    public UplinkModeView(Context context) {
        this(context, null);
    }

    public UplinkModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors funnel into this one, so initView runs once however the view is
     * created.
     */
    public UplinkModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // the lookups below search them.
        View view =  LayoutInflater.from(getContext()).inflate(R.layout.layout_concentrator_uplink_mode, this, true);

        mTerminalModeConnectTcp = view.findViewById(R.id.cb_uplink_mode_connect_tcp);
        mTerminalModeConnectUdp = view.findViewById(R.id.cb_uplink_mode_connect_udp);
        mTerminalModeWorkMix = view.findViewById(R.id.cb_uplink_mode_work_mix);
        mTerminalModeWorkClient = view.findViewById(R.id.cb_uplink_mode_work_client);
        mTerminalModeWorkServer = view.findViewById(R.id.cb_uplink_mode_work_server);
        mTerminalModeOnlineAlways = view.findViewById(R.id.cb_uplink_mode_online_always);
        mTerminalModeOnlineActivate = view.findViewById(R.id.cb_uplink_mode_online_activate);
        mTerminalModeOnlineTimeCheck = view.findViewById(R.id.cb_uplink_mode_online_time);

        mTerminalModeRedialInterval = view.findViewById(R.id.et_uplink_mode_redial_interval);
        mTerminalModeRedialCount = view.findViewById(R.id.et_uplink_mode_redial_count);
        mTerminalModeDisconnectTime = view.findViewById(R.id.et_uplink_mode_disconnect_time);
        mTerminalModeOnlineTimeEdit = view.findViewById(R.id.et_uplink_mode_online_time);
        // The field is seeded with "0" and hidden, and this class never shows it again.
        // fillUplinkMode still writes the received time frame here and getOnlineTime reads it
        // back, so the value passes through the form unseen.
        mTerminalModeOnlineTimeEdit.setEditContent("0");
        mTerminalModeOnlineTimeEdit.setVisibility(GONE);

        mTerminalModeRedialInterval.setDescription(R.string.terminal_redial_interval);
        mTerminalModeRedialCount.setDescription(R.string.terminal_redial_count);
        mTerminalModeDisconnectTime.setDescription(R.string.terminal_idle_disconnect_time);
        mTerminalModeOnlineTimeEdit.setDescription(R.string.terminal_online_time_flag);

        // The set and get buttons are found inside their own container because the same ids
        // tv_concentrator_set and tv_concentrator_get are also used by the other views.
        final View buttons = view.findViewById(R.id.uplink_mode_buttons);
        mUplinkModeSet = buttons.findViewById(R.id.tv_concentrator_set);
        TextView uplinkModeGet = buttons.findViewById(R.id.tv_concentrator_get);
        // The get button works at once. The set button has no listener until
        // setUplinkModeSetListener is called.
        uplinkModeGet.setOnClickListener((view1) -> getUplinkMode());
    }

    /**
     * 获得拨号模式
     */
    public void getUplinkMode() {
        // Builds the read frame for the current courts id, with the other arguments fixed. The
        // frame is logged as hex and sent exactly as built, with no prefix, unlike
        // UplinkParameterView.
        final byte[] bytes = FramingGet.getTerminalUplinkMode(SPLApplication.spl().courtsId(), 0, 0, 1, 0);
        LogUtils.iTag(TAG, "uplinkMode get: " + ConvertUtil.bytes2HexString(bytes, 0, bytes.length, true));
        // Only sends the request; nothing from the reply is returned here.
        ClientManager.getManager().sendMsg(bytes);
    }

    public void fillUplinkMode(TerminalUplinkMode mode) {
        // A null mode is ignored and every widget keeps its current state.
        if (mode == null) {
            return;
        }
        // 链接方式
        if (mode.getLinkType() == 0) {
            mTerminalModeConnectTcp.setChecked(true);
            mTerminalModeConnectUdp.setChecked(false);
        } else {
            mTerminalModeConnectTcp.setChecked(false);
            mTerminalModeConnectUdp.setChecked(true);
        }
        // 工作方式
        int workType = mode.getWorkMode();
        // Only 0, 1 and 2 are handled; a workType of 3 leaves all three boxes as they were.
        if (workType == 0) {
            mTerminalModeWorkMix.setChecked(true);
            mTerminalModeWorkClient.setChecked(false);
            mTerminalModeWorkServer.setChecked(false);
        } else if (1 == workType) {
            mTerminalModeWorkMix.setChecked(false);
            mTerminalModeWorkClient.setChecked(true);
            mTerminalModeWorkServer.setChecked(false);
        } else if (2 == workType) {
            mTerminalModeWorkMix.setChecked(false);
            mTerminalModeWorkClient.setChecked(false);
            mTerminalModeWorkServer.setChecked(true);
        }
        // 在线方式
        int onlineType = mode.getClientOnlineMode();
        // A value of 0 or above 3 leaves the online boxes untouched. Each setChecked that changes
        // a box also fires any listener set by setUplinkModeCheckListener.
        if (1 == onlineType) {
            mTerminalModeOnlineAlways.setChecked(true);
            mTerminalModeOnlineActivate.setChecked(false);
            mTerminalModeOnlineTimeCheck.setChecked(false);
        } else if (2 == onlineType) {
            mTerminalModeOnlineAlways.setChecked(false);
            mTerminalModeOnlineActivate.setChecked(true);
            mTerminalModeOnlineTimeCheck.setChecked(false);
        } else if (3 == onlineType) {
            mTerminalModeOnlineAlways.setChecked(false);
            mTerminalModeOnlineActivate.setChecked(false);
            mTerminalModeOnlineTimeCheck.setChecked(true);
        }
        // 重拨间隔时间
        mTerminalModeRedialInterval.setEditContent(String.valueOf(mode.getRedialInterval()));
        mTerminalModeRedialCount.setEditContent(String.valueOf(mode.getRedialCount()));
        mTerminalModeDisconnectTime.setEditContent(String.valueOf(mode.getIdleOffline()));

        // The value is logged in binary but stored in decimal: a timeFrame of 5 logs "101" and
        // puts "5" in the hidden field.
        final int timeFrame = mode.getTimeFrame();
        final String bStr = Integer.toBinaryString(timeFrame);
        LogUtils.iTag(TAG, bStr);
        mTerminalModeOnlineTimeEdit.setEditContent(Integer.toString(timeFrame));
    }

    /**
     * Set上行链路模式监听
     * @param setListener
     */
    public void setUplinkModeSetListener(OnClickListener setListener) {
        // The set button does nothing until a listener is given here.
        mUplinkModeSet.setOnClickListener(setListener);
    }

    /**
     * One listener is shared by all eight boxes, so it must use its CompoundButton argument to
     * tell which box changed. Programmatic setChecked calls from fillUplinkMode and the helpers
     * below also reach it whenever a box actually changes.
     */
    public void setUplinkModeCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        mTerminalModeConnectTcp.setOnCheckedChangeListener(listener);
        mTerminalModeConnectUdp.setOnCheckedChangeListener(listener);
        mTerminalModeWorkMix.setOnCheckedChangeListener(listener);
        mTerminalModeWorkClient.setOnCheckedChangeListener(listener);
        mTerminalModeWorkServer.setOnCheckedChangeListener(listener);
        mTerminalModeOnlineAlways.setOnCheckedChangeListener(listener);
        mTerminalModeOnlineActivate.setOnCheckedChangeListener(listener);
        mTerminalModeOnlineTimeCheck.setOnCheckedChangeListener(listener);
    }

    /**
     * 比较原始上行模式uplinkModeOld和用户修改后的上行模式uplinkModeNew
     * @param uplinkModeOld
     * @param uplinkModeNew
     * @return
     */
    public boolean compareUplinkMode(TerminalUplinkMode uplinkModeOld, TerminalUplinkMode uplinkModeNew) {
        // Both modes must be non-null. The result depends only on redial interval, redial count,
        // idle time and time frame, and it is true only when all four match. Hints are set but
        // never cleared here, so call goneError first or an earlier hint stays visible. Example:
        // an old redial count of 3 against a new 5 returns false and sets the hint from
        // getIntDiffHint(3, 5).
        boolean result = true;
        final int linkType = uplinkModeOld.getLinkType();
        final int workMode = uplinkModeOld.getWorkMode();
        final int onlineType = uplinkModeOld.getClientOnlineMode();

        final int linkTypeNew = uplinkModeNew.getLinkType();
        final int workModeNew = uplinkModeNew.getWorkMode();
        final int onlineTypeNew = uplinkModeNew.getClientOnlineMode();

        final int redialInterval = uplinkModeOld.getRedialInterval();
        final int redialCount = uplinkModeOld.getRedialCount();
        final int idleOffline = uplinkModeOld.getIdleOffline();
        final int timeFrame = uplinkModeOld.getTimeFrame();

        // The checks are independent, so every mismatching field gets its hint, not just the first
        // one.
        if (redialInterval != uplinkModeNew.getRedialInterval()) {
            result = false;
            setRedialIntervalError(ErrorUtil.getIntDiffHint(redialInterval, uplinkModeNew.getRedialInterval()));
        }
        if (redialCount != uplinkModeNew.getRedialCount()) {
            result = false;
            setRedialCountError(ErrorUtil.getIntDiffHint(redialCount, uplinkModeNew.getRedialCount()));
        }
        if (idleOffline != uplinkModeNew.getIdleOffline()) {
            result = false;
            setIdleDisconnectError(ErrorUtil.getIntDiffHint(idleOffline, uplinkModeNew.getIdleOffline()));
        }
        if (timeFrame != uplinkModeNew.getTimeFrame()) {
            result = false;
            setOnlineTimeError(ErrorUtil.getIntDiffHint(timeFrame, uplinkModeNew.getTimeFrame()));
        }

        return result;
    }

    /**
     * 获取重拨间隔
     * @return
     */
    public String getRedialInterval() {
        return mTerminalModeRedialInterval.getEditString();
    }

    /**
     * 设置重拨间隔错误展示
     * @param error
     */
    public void setRedialIntervalError(String error) {
        mTerminalModeRedialInterval.setErrorHint(error);
    }

    /**
     * 获取重拨次数
     * @return
     */
    public String getRedialCount() {
        return mTerminalModeRedialCount.getEditString();
    }

    /**
     * 设置重拨次数错误展示
     * @param error
     */
    public void setRedialCountError(String error) {
        mTerminalModeRedialCount.setErrorHint(error);
    }

    /**
     * 获得无通信闲置时间内容
     * @return
     */
    public String getIdleDisconnect() {
        return mTerminalModeDisconnectTime.getEditString();
    }

    /**
     * 设置无通信闲置时间错误展示
     * @param error
     */
    public void setIdleDisconnectError(String error) {
        mTerminalModeDisconnectTime.setErrorHint(error);
    }

    /**
     * 获取当前在线时段内容
     * @return
     */
    public String getOnlineTime() {
        // An empty field reads as "0", so a caller parsing the result always gets a number.
        String time = mTerminalModeOnlineTimeEdit.getEditString();
        if (TextUtils.isEmpty(time)) {
            return "0";
        }
        return time;
    }

    /**
     * 设置当前在线时段错误展示
     * @param error
     */
    public void setOnlineTimeError(String error) {
        mTerminalModeOnlineTimeEdit.setErrorHint(error);
    }

    /**
     * 隐藏所有错误展示
     */
    public void goneError() {
        // Clears the hints on the four numeric fields; the checkboxes carry no hints.
        mTerminalModeRedialInterval.goneErrorHint();
        mTerminalModeRedialCount.goneErrorHint();
        mTerminalModeDisconnectTime.goneErrorHint();
        mTerminalModeOnlineTimeEdit.goneErrorHint();
    }

    /**
     * 根据TCP选项，修改UDP选项状态
     * @param isChecked
     */
    public void switchConnectUdp(boolean isChecked) {
        // Keeps UDP opposite to TCP. CompoundButton notifies only on a real change, so a chain
        // such as TCP checked, then UDP unchecked, then switchConnectTcp(false) ends when TCP is
        // already true.
        mTerminalModeConnectUdp.setChecked(!isChecked);
    }

    /**
     * Mirror of switchConnectUdp, driven by the UDP box.
     */
    public void switchConnectTcp(boolean isChecked) {
        mTerminalModeConnectTcp.setChecked(!isChecked);
    }

    /**
     * 混合情况下，取消其它选择
     */
    public void uncheckWorkModeExMix() {
        // Leaves the mix box as it is and clears only the other two. Calling it after mix is
        // checked keeps a single work mode.
        mTerminalModeWorkClient.setChecked(false);
        mTerminalModeWorkServer.setChecked(false);
    }

    /**
     * 客户机情况下，取消其它选择
     */
    public void uncheckWorkModeExClient() {
        mTerminalModeWorkMix.setChecked(false);
        mTerminalModeWorkServer.setChecked(false);
    }

    /**
     * 服务器情况下，取消其它选择
     */
    public void uncheckWorkModeExServer() {
        mTerminalModeWorkMix.setChecked(false);
        mTerminalModeWorkClient.setChecked(false);
    }

    /**
     * 一直在线情况下，取消其它选择
     */
    public void uncheckOnlineExAlways() {
        // Same pattern for the online group: the other two boxes are cleared and always is left as
        // it is.
        mTerminalModeOnlineActivate.setChecked(false);
        mTerminalModeOnlineTimeCheck.setChecked(false);
    }

    /**
     * 测试激活情况下，取消其它选择
     */
    public void uncheckOnlineExActivate() {
        mTerminalModeOnlineAlways.setChecked(false);
        mTerminalModeOnlineTimeCheck.setChecked(false);
    }

    /**
     * 时段在线情况下，取消其它选择
     */
    public void uncheckOnlineExTime() {
        mTerminalModeOnlineAlways.setChecked(false);
        mTerminalModeOnlineActivate.setChecked(false);
    }
}
