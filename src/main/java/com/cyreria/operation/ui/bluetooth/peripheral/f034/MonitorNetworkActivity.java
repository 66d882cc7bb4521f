/*
 * Puts the peripheral into network-listening mode and lists the reports it sends while that mode
 * is active. The start button sends a NETWORK_LISTENING frame with AFN 0x01 and one mode byte;
 * stopping sends AFN 0x03. Each request gets a 10-second TimeoutTask keyed by its AFN.
 * parsePeripheral dispatches on the reply's AFN: 0x01 sets isMonitorStart, 0x03 clears it, and
 * 0x04 carries a report that is checked and appended as text to the RecyclerView. While
 * isMonitorStart is true, both the system back button and the title back button ask whether to
 * stop listening instead of closing the screen.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f034;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f034.F034F104;
import com.cyreria.operation.protocol.peripheral.f034.F034F104CountReport;
import com.cyreria.operation.protocol.peripheral.f034.F034F104DataReport;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.debug.adapter.MonitorAdapter;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MonitorNetworkActivity extends BasicPeripheralActivity implements View.OnClickListener {

    private static final String TAG = "MonitorNetworkActivity";

    // 监听中
    private boolean isMonitorStart;

    private RecyclerView mRecycler;
    /**
     * The adapter shares this list, so every add must be followed by a notify call for the row to
     * appear.
     */
    private List<String> mReportItemList;
    private MonitorAdapter mMonitorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_network);
        initView();
        initData();
    }

    private void initData() {
        // initView must run first, because it assigns mRecycler and this line dereferences it.
        isMonitorStart = false;
        mReportItemList = new ArrayList<>();
        mMonitorAdapter = new MonitorAdapter(mReportItemList);
        mRecycler.setAdapter(mMonitorAdapter);
    }

    private void initView() {
        TitleFragment titleFragment = (TitleFragment) findFragmentById(R.id.fragment_network_monitor);
        titleFragment.setTitleText(R.string.listen_network);
        // Behaves the same way as onBackPressed, so both ways back are blocked while listening is
        // active.
        titleFragment.setPreviousListener(v -> {
            if (isMonitorStart) {
                inMonitorHint();
            } else {
                finish();
            }
        });
        mRecycler = findViewById(R.id.rv_network_monitor_data);
        mRecycler.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        TextView monitorStart = findViewById(R.id.tv_network_monitor_start);
        TextView monitorStop = findViewById(R.id.tv_network_monitor_stop);
        monitorStart.setOnClickListener(this);
        monitorStop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 防止多次点击
        if (ButtonUtils.isFastDoubleClick(id)) {
            // Unlike the detection screen, a rejected fast click here shows a toast instead of
            // being ignored silently.
            ToastUtils.showShort(R.string.click_too_often);
            return;
        }
        if (R.id.tv_network_monitor_start == id) {
            // 0x02 is the single data byte sent as the report mode; no other mode is chosen from
            // this screen.
            startMonitor((byte) 0x02);
        } else if (R.id.tv_network_monitor_stop == id) {
            stopMonitor();
        }
    }

    /**
     * 进入监听
     *
     * @param mode 信息上报模式
     */
    private void startMonitor(byte mode) {
        // Any exception thrown while building or sending the start frame becomes a hint dialog
        // instead of crashing the screen.
        try {
            ControlFieldPeripheral control = new ControlFieldPeripheral();
            byte SEQ = (byte) SEQPeripheral.seq();
            byte[] fn = new byte[]{Function0.NETWORK_LISTENING.code(), 0x01};
            byte[] data = new byte[]{mode};
            GDWPeripheral peripheral = new GDWPeripheral(mDevice.functionConfig(),
                    mDevice.idBytes(),
                    control.field(),
                    fn,
                    data,
                    SEQ);
            byte[] origin = peripheral.toBytes();
            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(origin));
            // The AFN 0x01 is passed both as the message AFN and as the key of the timeout task,
            // so the reply can cancel the task.
            sendPeripheralMsg(SEQ, (byte) 0x01,
                    origin, new TimeoutTask((byte) 0x01, SEQ), 10_000);
        } catch (Exception e) {
            showHintDialog(getStringRes(R.string.abnormal_into_listener));
        }
    }

    /**
     * 退出监听
     */
    private void stopMonitor() {
        byte SEQ = (byte) SEQPeripheral.seq();
        byte[] fn = new byte[]{Function0.NETWORK_LISTENING.code(), 0x03};
        // The stop frame uses the shorter constructor, without the device config, id or control
        // field, and has an empty payload.
        GDWPeripheral peripheral = new GDWPeripheral(fn, new byte[0], SEQ);
        byte[] origin = peripheral.toBytes();
        Log.d(TAG, peripheral.errorMsg());
        // Unlike startMonitor, this send has no try/catch around it.
        sendPeripheralMsg(SEQ, (byte) 0x03, origin, new TimeoutTask((byte) 0x03, SEQ), 10_000);
    }

    @Override
    protected void parsePeripheral(byte[] origin) {
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(origin);
        // An unparseable reply only shows a dialog; no timeout task is cancelled and
        // isMonitorStart does not change.
        if (peripheral == null) {
            showHintDialog(getStringRes(R.string.empty_rcv_msg));
            return;
        }
        byte[] fn = peripheral.fn();
        byte AFN = fn[1];
        LogUtils.iTag(TAG, origin.length + " - " + AFN);
        cancelTaskWithKeyThenRemove(Byte.toString(AFN));
        if (peripheral.isResponseNormal()) {
            if (0x01 == AFN) {
                isMonitorStart = true;
                ToastUtils.showShort(R.string.success_listen_into);
            } else if (0x02 == AFN) {
                ToastUtils.showShort(R.string.success_listen_parameter_set);
            } else if (0x03 == AFN) {
                isMonitorStart = false;
                ToastUtils.showShort(R.string.success_listen_exit);
            } else if (0x04 == AFN) {
                byte[] reportInfo = peripheral.data();
                // Frames shorter than 5 bytes are rejected before F034F104 is built from them.
                if (FrameUtil.isEmpty(reportInfo) || reportInfo.length < 5) {
                    ToastUtils.showShort(R.string.error_report_frame);
                    return;
                }
                // 解析信息上报帧
                F034F104 f034F104 = new F034F104(reportInfo);
                byte reportType = f034F104.reportType();
                int reportDataLen = f034F104.reportLength();
                byte[] reportData = f034F104.reportData();
                // The declared length must equal the real payload size; for example, a
                // reportLength of 7 with 6 bytes of data is rejected.
                if (FrameUtil.isEmpty(reportData) || reportDataLen != reportData.length) {
                    ToastUtils.showShort(R.string.error_report_frame);
                    return;
                }
                // Type 0 is a count report and type 1 is a data report; any other type is ignored
                // without a message.
                if (reportType == 0) {
                    parseCountReport(reportData);
                } else if (0x01 == reportType) {
                    parseDataReport(reportData);
                }
            }
        } else {
            // After an error reply isMonitorStart keeps its previous value, so a failed stop
            // leaves back navigation blocked.
            showHintDialog(peripheral.errorMsg());
        }
    }

    /**
     * 解析计数上报帧
     *
     * @param data 上报数据
     */
    private void parseCountReport(byte[] data) {
        // The mask reads the first byte as unsigned, so 0x80 means 128 entries and not -128.
        int size = data[0] & 0xFF;
        // Each entry takes 3 bytes plus 2 fixed bytes; with size 4, at least 2 + 12 = 14 bytes are
        // required.
        if (data.length < 2 + size * 3) {
            ToastUtils.showShort(R.string.error_report_frame);
            return;
        }
        F034F104CountReport report = new F034F104CountReport(data);
        mReportItemList.add(report.toShowString());
        mMonitorAdapter.notifyDataSetChanged();
    }

    /**
     * 解析数据上报帧
     *
     * @param data 上报数据
     */
    private void parseDataReport(byte[] data) {
        // A data report needs at least 7 bytes before F034F104DataReport reads it.
        if (data.length < 2 + 5) {
            ToastUtils.showShort(R.string.error_report_frame);
            return;
        }
        F034F104DataReport report = new F034F104DataReport(data);
        // Each valid report adds one line, and the whole list is refreshed instead of only the new
        // row.
        mReportItemList.add(report.toShowString());
        mMonitorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (isMonitorStart) {
            inMonitorHint();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 退出监听提示
     */
    private void inMonitorHint() {
        // Confirming only sends the stop frame; the screen stays open, and a second back press
        // closes it once the 0x03 reply has cleared isMonitorStart.
        DialogUtil.showActionDialog(mContext,
                getStringRes(R.string.listen_network),
                getStringRes(R.string.ask_exit_listen_network),
                getStringRes(R.string.confirm),
                (dialog, which) -> stopMonitor(),
                getStringRes(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * timeout task
     */
    private class TimeoutTask extends PeripheralTimeoutTask {

        TimeoutTask(byte AFN, byte SEQ) {
            super(AFN, SEQ);
        }

        @Override
        public void onTimeout() {
            // The key holds the AFN given to the constructor; only 0x01 and 0x03 show a dialog,
            // and any other key times out with no message.
            if (this.key == 0x01) { // 进入监听超时
                DialogUtil.showHintDialog(mContext,
                        getStringRes(R.string.timeout_listen_into),
                        (dialog, which) -> dialog.dismiss());
            } else if (this.key == 0x03) { // 退出监听超时
                DialogUtil.showHintDialog(mContext, getStringRes(R.string.timeout_listen_exit),
                        (dialog, which) -> dialog.dismiss());
            }
        }
    }
}
