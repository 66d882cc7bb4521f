/*
 * Shows and edits a terminal's uplink communication parameters: RTS delay, send delay, response
 * timeout, resend count and heartbeat period. The get button builds a read frame, puts two 0xFE
 * bytes in front of it and sends the result through ClientManager. fillUplinkParameter copies a
 * decoded TerminalUplinkParameter into the fields. compareUplinkParameter marks the fields that
 * differ between two parameter sets, and goneErrorHint clears those marks. The set button's action
 * is supplied by the host through setSetUplinkParameterListener.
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
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkParameter;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * 集中器拨号参数页面
 */
public class UplinkParameterView extends LinearLayout {
    private final static String TAG = "UplinkParameterView";

    // RTS延时时间
    private EditTextSPL mUplinkParamRtsDelay;
    // 收发延时
    private EditTextSPL mUplinkParamSendDelay;
    // 响应等待超时
    private EditTextSPL mUplinkParamWaitTimeout;
    // 发送重发
    private EditTextSPL mUplinkParamRedialCount;
    // 心跳周期
    private EditTextSPL mUplinkParamHeartbeat;
    // 设置选项
    private TextView mUplinkParamSet;

    public UplinkParameterView(Context context) {
        this(context, null);
    }

    public UplinkParameterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors funnel into this one, so initView runs exactly once.
     */
    public UplinkParameterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // attachToRoot is true, so the fields below are found among this layout's own children.
        View view =  LayoutInflater.from(getContext()).inflate(R.layout.layout_uplink_parameter, this, true);


        mUplinkParamRtsDelay = view.findViewById(R.id.et_uplink_parameter_rts_delay);
        mUplinkParamSendDelay = view.findViewById(R.id.et_uplink_parameter_launch_send_delay);
        mUplinkParamWaitTimeout = view.findViewById(R.id.et_uplink_parameter_wait_timeout);
        mUplinkParamRedialCount = view.findViewById(R.id.et_uplink_parameter_redial_count);
        mUplinkParamHeartbeat = view.findViewById(R.id.et_uplink_parameter_heartbeat);

        mUplinkParamRtsDelay.setDescription(R.string.terminal_rts_delay);
        mUplinkParamSendDelay.setDescription(R.string.terminal_launch_send_delay);
        mUplinkParamWaitTimeout.setDescription(R.string.terminal_wait_response_timeout);
        mUplinkParamRedialCount.setDescription(R.string.terminal_resend_count);
        mUplinkParamHeartbeat.setDescription(R.string.terminal_heartbeat_period);


        // The buttons sit in an included container that reuses the shared ids, so they are looked
        // up inside it.
        final View buttons = view.findViewById(R.id.include_uplink_parameter_buttons);
        mUplinkParamSet = buttons.findViewById(R.id.tv_concentrator_set);
        TextView uplinkParamGet = buttons.findViewById(R.id.tv_concentrator_get);
        uplinkParamGet.setOnClickListener((view1) -> getUplinkParameter());
    }

    /**
     * 获得上行通信参数
     */
    public void getUplinkParameter() {
        final byte[] bytes = FramingGet.getTerminalUplinkParameter(SPLApplication.spl().courtsId(), 0, 0, 1, 0);
        // Asks ByteBufferUtil for room for the frame plus the two prefix bytes.
        final ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(bytes.length + 2);
        // The prefix is written before the frame, so a 20-byte frame goes out as 22 bytes that
        // begin with FE FE.
        byteBuffer.put(new byte[]{(byte)0xFE, (byte)0xFE});
        byteBuffer.put(bytes);
        // array() is read after both puts, so it holds the prefix followed by the frame.
        final byte[] array = byteBuffer.array();
        LogUtils.iTag(TAG, "uplinkMode: " + ConvertUtil.bytes2HexString(array, 0, array.length, true));
        ClientManager.getManager().sendMsg(array);
    }

    public void fillUplinkParameter(TerminalUplinkParameter parameter) {
        // A null parameter set is logged as an error and ignored, and the fields keep their
        // content.
        if (parameter == null) {
            LogUtils.eTag(TAG, "uplink p NULL!");
            return;
        }

        // Each value is shown in decimal; the RTS delay is filled here even though
        // compareUplinkParameter does not check it.
        mUplinkParamRtsDelay.setEditContent(String.valueOf(parameter.getDelayTime()));
        mUplinkParamSendDelay.setEditContent(String.valueOf(parameter.getSendDelayTime()));
        mUplinkParamRedialCount.setEditContent(String.valueOf(parameter.getResponseRetryCount()));
        mUplinkParamWaitTimeout.setEditContent(String.valueOf(parameter.getResponseTimeOut()));
        mUplinkParamHeartbeat.setEditContent(String.valueOf(parameter.getHeartbeatPeriod()));

    }

    /**
     * Both arguments must be non-null. The result is true only when send delay, resend count,
     * response timeout and heartbeat all match. Each mismatch gets its own hint, and matching
     * fields are not cleared, so call goneErrorHint first. Example: heartbeat 60 against 120
     * returns false with the hint from getIntDiffHint(60, 120).
     */
    public boolean compareUplinkParameter(final TerminalUplinkParameter old, TerminalUplinkParameter new1) {
        boolean result = true;
        final int sendDelay = old.getSendDelayTime();
        final int redial = old.getResponseRetryCount();
        final int waitTimeout = old.getResponseTimeOut();
        final int heartbeat = old.getHeartbeatPeriod();

        if (sendDelay != new1.getSendDelayTime()) {
            result = false;
            setSendDelayErrorHint(ErrorUtil.getIntDiffHint(sendDelay, new1.getSendDelayTime()));
        }
        if (redial != new1.getResponseRetryCount()) {
            result = false;
            setRedialErrorHint(ErrorUtil.getIntDiffHint(redial, new1.getResponseRetryCount()));
        }
        if (waitTimeout != new1.getResponseTimeOut()) {
            result = false;
            setTimeoutErrorHint(ErrorUtil.getIntDiffHint(waitTimeout, new1.getResponseTimeOut()));
        }
        if (heartbeat != new1.getHeartbeatPeriod()) {
            result = false;
            setHeartbeatErrorHint(ErrorUtil.getIntDiffHint(heartbeat, new1.getHeartbeatPeriod()));
        }
        return result;
    }

    /**
     * 获得Rts延时
     * @return
     */
    public String getRtsDelayString() {
        return mUplinkParamRtsDelay.getEditString();
    }

    /**
     * 获得收发延时内容
     * @return
     */
    public String getSendDelayString() {
        return mUplinkParamSendDelay.getEditString();
    }

    /**
     * 获得发送重发次数
     * @return
     */
    public String getRedialCountString() {
        return mUplinkParamRedialCount.getEditString();
    }

    /**
     * 获得响应等待超时内容
     * @return
     */
    public String getTimeoutString() {
        return mUplinkParamWaitTimeout.getEditString();
    }

    /**
     * 获得心跳周期内容
     * @return
     */
    public String getHeartbeatString() {
        return mUplinkParamHeartbeat.getEditString();
    }

    /**
     * 设置属性设置监听器
     * @param listener
     */
    public void setSetUplinkParameterListener(OnClickListener listener) {
        mUplinkParamSet.setOnClickListener(listener);
    }

    /**
     * 设置收发延时错误展示
     * @param error
     */
    public void setSendDelayErrorHint(String error) {
        mUplinkParamSendDelay.setErrorHint(error);
    }

    /**
     * 设置重发次数错误展示
     * @param error
     */
    public void setRedialErrorHint(String error) {
        mUplinkParamRedialCount.setErrorHint(error);
    }

    /**
     * 设置响应等待超时错误展示
     * @param error
     */
    public void setTimeoutErrorHint(String error) {
        mUplinkParamWaitTimeout.setErrorHint(error);
    }

    /**
     * 设置心跳周期错误展示
     * @param error
     */
    public void setHeartbeatErrorHint(String error) {
        mUplinkParamHeartbeat.setErrorHint(error);
    }

    /**
     * 隐藏所有错误展示
     */
    public void goneErrorHint() {
        // Clears the hints on all five fields, including the RTS delay.
        mUplinkParamSendDelay.goneErrorHint();
        mUplinkParamWaitTimeout.goneErrorHint();
        mUplinkParamRedialCount.goneErrorHint();
        mUplinkParamHeartbeat.goneErrorHint();
        mUplinkParamRtsDelay.goneErrorHint();
    }
}
