/*
 * Shows a terminal's clock as three read-only text fields: date, weekday and time. The Get button
 * sends a clock request frame with two 0xfe bytes in front of it. The reply is not read here; a
 * caller passes the data bytes to fillTerminalClock, which parses them with MessageParser into
 * three strings, or shows a toast when the data is empty or cannot be parsed.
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
import com.cyreria.operation.frame.parse.MessageParser;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;

public class TerminalClockView extends LinearLayout {
    private EditTextSPL mEditDate;
    private EditTextSPL mEditWeek;
    private EditTextSPL mEditTime;

    public TerminalClockView(Context context) {
        this(context, null);
    }

    public TerminalClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TerminalClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_concentrator_clock, this, true);
        mEditDate = rootView.findViewById(R.id.et_clock_date);
        mEditDate.setDescription(R.string.date);

        mEditWeek = rootView.findViewById(R.id.et_clock_week);
        mEditWeek.setDescription(R.string.terminal_clock_week);

        mEditTime = rootView.findViewById(R.id.et_clock_time);
        mEditTime.setDescription(R.string.terminal_clock_time);

        // This button bar has the same Set and Get ids as the address view's; Set is hidden
        // because the clock is only read here.
        View buttonLayout = rootView.findViewById(R.id.virtual_net_buttons);
        TextView clockSet = buttonLayout.findViewById(R.id.tv_concentrator_set);
        TextView clockGet = buttonLayout.findViewById(R.id.tv_concentrator_get);
        clockSet.setVisibility(GONE);
        clockGet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getClock();
            }
        });

    }


    /**
     * The buffer is sized as the frame length plus 2, so the two prefix bytes followed by the
     * whole frame fill its backing array, and that array is what gets sent.
     */
    public void getClock() {
        byte[] clockFrame = FramingGet.getTerminalClock(SPLApplication.spl().courtsId(), 0, 0, 1, 0);
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(clockFrame.length + 2);
        buffer.put((byte) 0xfe);
        buffer.put((byte) 0xfe);
        buffer.put(clockFrame);
        ClientManager.getManager().sendMsg(buffer.array());
    }

    /**
     * Empty input gets a long toast and nothing is parsed. An empty parse result gets a short
     * toast, and the fields keep their old text. A non-empty result must have at least three
     * entries, which are used in the order date, weekday, time.
     */
    public void fillTerminalClock(byte[] dataArray) {
        if (FrameUtil.isEmpty(dataArray)) {
            ToastUtils.showLong("请求终端时钟返回空数据");
            return;
        }
        String info[] = MessageParser.parseTerminalClock(dataArray);
        if (FrameUtil.isEmpty(info)) {
            ToastUtils.showShort("请求终端时钟有误");
            return;
        }
        mEditDate.setEditContent(info[0]);
        mEditWeek.setEditContent(info[1]);
        mEditTime.setEditContent(info[2]);

    }

}
