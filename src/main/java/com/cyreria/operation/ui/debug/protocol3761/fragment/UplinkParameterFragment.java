/*
 * Shows a terminal's uplink timing parameters as five editable numeric fields and exchanges them
 * with the device over the shared ClientManager connection. The get button builds a read frame,
 * puts two 0xFE preamble bytes in front and sends it. Replies come back through
 * fillUplinkParameter. Writing goes through setUplinkParameter, which checks the fields, sends a
 * set frame and returns the values it sent. compareUplinkParameter then checks those values
 * against another parameter set, marks fields that differ and stores a text summary in
 * mCompareDiffDescription for getCompareDiffDescription to read.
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
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkParameter;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.StringUtil;

import java.nio.ByteBuffer;

public class UplinkParameterFragment extends BasicFragment implements View.OnClickListener {

    private static final String TAG = "UplinkParameterFragment";

    private EditTextSPL mUplinkParamRtsDelay;

    private EditTextSPL mUplinkParamSendDelay;

    private EditTextSPL mUplinkParamWaitTimeout;

    private EditTextSPL mUplinkParamRedialCount;

    private EditTextSPL mUplinkParamHeartbeat;

    private TextView mUplinkParamSet;

    /**
     * Filled on every compareUplinkParameter call: one formatted line per differing field, or an
     * empty string when all match. It is null until the first compare, which is why
     * getCompareDiffDescription maps empty or null to "".
     */
    private String mCompareDiffDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_uplink_parameter, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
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

        // set and get buttons
        View buttons = view.findViewById(R.id.include_uplink_parameter_buttons);
        mUplinkParamSet = buttons.findViewById(R.id.tv_concentrator_set);
        TextView get = buttons.findViewById(R.id.tv_concentrator_get);
        // Both buttons start with this fragment as listener, but onClick acts only on the get
        // button. The set button does something only after setSetUplinkParameterListener replaces
        // its listener.
        mUplinkParamSet.setOnClickListener(this);
        get.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_concentrator_get:
                getUplinkParameter();
                break;
        }
    }

    /**
     * Reads the five fields with no emptiness check, so a blank or non-numeric field becomes 0
     * through getIntFromString. The RTS delay is also defaulted to "0" first, which leaves it at 0
     * either way.
     */
    public TerminalUplinkParameter getTerminalUplinkParameter() {
        String delayRtsTimeStr = mUplinkParamRtsDelay.getEditString();
        if (TextUtils.isEmpty(delayRtsTimeStr)) {
            delayRtsTimeStr = "0";
        }
        String delaySendTimeStr = mUplinkParamSendDelay.getEditString();
        String responseOverTimeStr = mUplinkParamWaitTimeout.getEditString();
        String responseRetryCountStr = mUplinkParamRedialCount.getEditString();
        String heartbeatPeriodStr = mUplinkParamHeartbeat.getEditString();
        // to int
        int delayRtsTime = getIntFromString(delayRtsTimeStr);
        int delaySendTime = getIntFromString(delaySendTimeStr);
        int responseOverTime = getIntFromString(responseOverTimeStr);
        int responseRetry = getIntFromString(responseRetryCountStr);
        int heartbeatPeriod = getIntFromString(heartbeatPeriodStr);

        // The fifth constructor argument is always 0 here, the same as in the private
        // setUplinkParameter, so objects from both paths compare alike.
        return new TerminalUplinkParameter(delayRtsTime, delaySendTime, responseOverTime,
                responseRetry, 0, heartbeatPeriod);
    }

    /**
     * Clears old error hints, then sends only if send delay, wait timeout, redial count and
     * heartbeat are all non-empty. RTS delay is left out of the check because an empty value
     * becomes "0". For example, an empty heartbeat returns null and sends nothing. Text that is
     * non-empty but not a valid int also returns null and sends nothing.
     */
    public TerminalUplinkParameter setUplinkParameter(int address) {
        goneErrorHint();
        String delayRtsTimeStr = mUplinkParamRtsDelay.getEditString();
        if (TextUtils.isEmpty(delayRtsTimeStr)) {
            delayRtsTimeStr = "0";
        }
        String delaySendTimeStr = mUplinkParamSendDelay.getEditString();
        String responseOverTimeStr = mUplinkParamWaitTimeout.getEditString();
        String responseRetryCountStr = mUplinkParamRedialCount.getEditString();
        String heartbeatPeriodStr = mUplinkParamHeartbeat.getEditString();

        if (noneVerify(delaySendTimeStr, responseOverTimeStr, responseRetryCountStr
                , heartbeatPeriodStr) && StringUtil.isInt(delayRtsTimeStr)
                && StringUtil.isInt(delaySendTimeStr) && StringUtil.isInt(responseOverTimeStr)
                && StringUtil.isInt(responseRetryCountStr) && StringUtil.isInt(heartbeatPeriodStr)) {
            // to int
            int delayRtsTime = getIntFromString(delayRtsTimeStr);
            int delaySendTime = getIntFromString(delaySendTimeStr);
            int responseOverTime = getIntFromString(responseOverTimeStr);
            int responseRetry = getIntFromString(responseRetryCountStr);
            int heartbeatPeriod = getIntFromString(heartbeatPeriodStr);

            return setUplinkParameter(delayRtsTime, delaySendTime, responseOverTime,
                    responseRetry, heartbeatPeriod, address);
        }
        return null;
    }

    /**
     * Builds the set frame from the parsed values and writes it to the connection. It returns a
     * TerminalUplinkParameter holding exactly what was framed, in the shape compareUplinkParameter
     * accepts. The fixed 0x00 and 0x01 arguments and the address are passed through to FramingSet
     * unchanged.
     */
    private TerminalUplinkParameter setUplinkParameter(int delayRts, int delaySend,
                                                       int responseTimeout, int redialCount
            , int heartbeat, int address) {
        byte[] setBb = FramingSet.setConcentratorUplinkParameter(mApplication.courtsId(),
                delayRts, delaySend, responseTimeout, redialCount, 0x00, heartbeat
                , 0x00, 0x00, 0x00, 0x01, address, true);
        ClientManager.getManager().sendMsg(setBb);

        return new TerminalUplinkParameter(delayRts, delaySend, responseTimeout, redialCount, 0, heartbeat);
    }

    public void getUplinkParameter() {
        int A3 = 0x00;
        byte[] login = FramingGet.getTerminalUplinkParameter(mApplication.courtsId(), 0, A3, 0x01, 0x00);
        // Sized for two preamble bytes plus the frame; for example, a 20-byte frame gives a
        // 22-byte buffer with the 0xFE bytes first.
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(login.length + 2);
        byte[] preambles = new byte[]{(byte) 0xFE, (byte) 0xFE};
        buffer.put(preambles);
        buffer.put(login);

        byte[] result = buffer.array();
        // The full outgoing bytes, preamble included, are logged as hex before sending.
        LogUtils.iTag(TAG, "uplinkMode: " + ConvertUtil.bytes2HexString(result, 0, result.length, true));
        ClientManager.getManager().sendMsg(result);
    }

    // 非空校验
    private boolean noneVerify(String delaySend, String response, String redialCount, String countStr) {

        // True only when all four strings are non-null and non-empty; TextUtils.isEmpty treats
        // null as empty.
        return !(TextUtils.isEmpty(delaySend) || TextUtils.isEmpty(response) || TextUtils.isEmpty(redialCount)
                || TextUtils.isEmpty(countStr));
    }

    /**
     * Writes each received value into its field as decimal text. A null input only logs, so the
     * fields keep whatever they held.
     */
    public void fillUplinkParameter(TerminalUplinkParameter p) {
        if (p == null) {
            LogUtils.eTag(TAG, "uplink p NULL!");
            return;
        }
        mUplinkParamRtsDelay.setEditContent(String.valueOf(p.getDelayTime()));
        mUplinkParamSendDelay.setEditContent(String.valueOf(p.getSendDelayTime()));
        mUplinkParamRedialCount.setEditContent(String.valueOf(p.getResponseRetryCount()));
        mUplinkParamWaitTimeout.setEditContent(String.valueOf(p.getResponseTimeOut()));
        mUplinkParamHeartbeat.setEditContent(String.valueOf(p.getHeartbeatPeriod()));
    }

    // 数据校验
    // showError 是否展示错误
    public boolean compareUplinkParameter(TerminalUplinkParameter frame,
                                          TerminalUplinkParameter remote, boolean showError) {
        // Only send delay, redial count, wait timeout and heartbeat are compared; the RTS delay is
        // never checked. Both arguments must be non-null, because their getters are called
        // directly.
        int sendDelay = frame.getSendDelayTime();
        int resendCount = frame.getResponseRetryCount();
        int timeout = frame.getResponseTimeOut();
        int heartbeat = frame.getHeartbeatPeriod();

        String compareFormat = mContext.getString(R.string.des_compare_diff_int);
        boolean isSame = true;
        StringBuilder builder = new StringBuilder();
        // Each mismatch sets isSame to false, shows a hint on that field only when showError is
        // set, and appends one line built from the field's trimmed label, the frame value and the
        // remote value. For example, send delay 5 against remote 10 adds one line and returns
        // false. A match leaves the field's hint as it was, so callers clear hints beforehand.
        if (sendDelay != remote.getSendDelayTime()) {
            // error hint
            if (showError) {
                setSendDelayErrorHint(ErrorUtil.getIntDiffHint(sendDelay, remote.getSendDelayTime()));
            }
            isSame = false;
            builder.append(String.format(compareFormat, mUplinkParamSendDelay.getDescription().toString().trim(),
                    sendDelay, remote.getSendDelayTime()));
        }

        if (resendCount != remote.getResponseRetryCount()) {
            if (showError) {
                setRedialErrorHint(ErrorUtil.getIntDiffHint(resendCount, remote.getResponseRetryCount()));
            }
            isSame = false;
            builder.append(String.format(compareFormat, mUplinkParamRedialCount.getDescription().toString().trim(),
                    resendCount, remote.getResponseRetryCount()));
        }

        if (timeout != remote.getResponseTimeOut()) {
            if (showError) {
                setTimeoutErrorHint(ErrorUtil.getIntDiffHint(timeout, remote.getResponseTimeOut()));
            }
            isSame = false;
            builder.append(String.format(compareFormat, mUplinkParamWaitTimeout.getDescription().toString().trim(),
                    timeout, remote.getResponseTimeOut()));
        }

        if (heartbeat != remote.getHeartbeatPeriod()) {
            if (showError) {
                setHeartbeatErrorHint(ErrorUtil.getIntDiffHint(heartbeat, remote.getHeartbeatPeriod()));
            }
            isSame = false;
            builder.append(String.format(compareFormat, mUplinkParamHeartbeat.getDescription().toString().trim(),
                    heartbeat, remote.getHeartbeatPeriod()));
        }

        // Overwritten on every call, so a later matching compare clears an earlier summary.
        mCompareDiffDescription = builder.toString();

        return isSame;
    }

    public String getCompareDiffDescription() {
        return TextUtils.isEmpty(mCompareDiffDescription) ? "" : mCompareDiffDescription;
    }

    /**
     * Replaces the listener set in initView, so set clicks go to the caller instead of this
     * fragment.
     */
    public void setSetUplinkParameterListener(View.OnClickListener l) {
        mUplinkParamSet.setOnClickListener(l);
    }

    public void setSendDelayErrorHint(String errorHint) {
        mUplinkParamSendDelay.setErrorHint(errorHint);
    }

    public void setRedialErrorHint(String errorHint) {
        mUplinkParamRedialCount.setErrorHint(errorHint);
    }

    public void setTimeoutErrorHint(String errorHint) {
        mUplinkParamWaitTimeout.setErrorHint(errorHint);
    }

    public void setHeartbeatErrorHint(String errorHint) {
        mUplinkParamHeartbeat.setErrorHint(errorHint);
    }

    /**
     * Clears all five fields, the RTS delay included, even though compareUplinkParameter never
     * sets a hint on that field.
     */
    public void goneErrorHint() {
        mUplinkParamSendDelay.goneErrorHint();
        mUplinkParamWaitTimeout.goneErrorHint();
        mUplinkParamRedialCount.goneErrorHint();
        mUplinkParamHeartbeat.goneErrorHint();
        mUplinkParamRtsDelay.goneErrorHint();
    }

    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void denyRetryStop() {

    }

    /**
     * Empty or null gives 0, and so does any text Integer.parseInt rejects, such as "12a" or
     * "2147483648", which overflows int. The stack trace is printed instead of the error being
     * passed on.
     */
    private int getIntFromString(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
