/*
 * Shows a list of task-data items and, when one is tapped, builds a GDW 376.1 request frame for
 * it, sends it, and shows the decoded reply. A tap goes from the adapter's click listener to one
 * of three frame builders. Each builder masks a fresh PFC to four bits and hands the frame to
 * sendSplCommand, which wraps it in an SPLCommand with a 10-second timeout task and shows a
 * progress hint. Replies come back through parse3761, which filters and decodes them, and a
 * timeout surfaces through Query0BTimeoutTask. initView must run before initData, because initData
 * uses the list view that initView assigns.
 */
package com.cyreria.operation.ui.debug.protocol3761.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.cyreria.operation.R;
import com.cyreria.operation.frame.get.Frame3761Util;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.protocol.gdw3761.ControlField;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.GDW3761AUX;
import com.cyreria.operation.protocol.gdw3761.GDW3761DataUnit;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.SequenceField;
import com.cyreria.operation.protocol.gdw3761.afn0b.AFN0BF29;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameFunction;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferDIR;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.debug.protocol3761.Basic3761Activity;
import com.cyreria.operation.ui.debug.protocol3761.adapter.TaskDataAdapter;
import com.cyreria.operation.ui.debug.protocol3761.model.TaskDataModel;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务数据请求上报
 */
public class RequestTaskDataActivity extends Basic3761Activity {

    private static final String TAG = "RequestTaskDataActivity";

    /**
     * Assigned in initView and given its adapter in initData, so it is null until onCreate has run
     * both.
     */
    private RecyclerView mTaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that the findViewById calls in initView find their views.
        setContentView(R.layout.activity_module_detection);
        ImmersionBar.with(this).statusBarColor(R.color.colorPrimaryDark).init();
        initView();
        initData();
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.include_module_detection);
        titleFragment.setTitleText(R.string.fault_discern_module_test);
        // Tapping the title opens QueryParameterActivity after a 2000 ms delay, scheduled through
        // mApplication.mainRunnableDelayed.
        titleFragment.setTitleListener(v -> mApplication.mainRunnableDelayed(() -> startActivity(new Intent(mContext,
                QueryParameterActivity.class)), 2000));
        mTaskView = findViewById(R.id.rv_module_detection_item);
        mTaskView.setLayoutManager(new LinearLayoutManager(mContext));
        mTaskView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // Hides the information block of the shared layout, leaving only the list visible.
        goneView(R.id.rl_module_detection_information);
    }

    private void initData() {
        // Each model pairs an Fn number with its label, and the click switch below dispatches on
        // that Fn.
        List<TaskDataModel> data = new ArrayList<>();
        data.add(new TaskDataModel(1, getString(R.string.task_data_timing_report_class_1)));
        data.add(new TaskDataModel(2, getString(R.string.task_data_timing_report_class_2)));
        data.add(new TaskDataModel(21, getString(R.string.task_data_request)));
        data.add(new TaskDataModel(22, getString(R.string.task_data_timing_task_execute_condition)));
        data.add(new TaskDataModel(23, getStringRes(R.string.task_current_execute)));
        data.add(new TaskDataModel(24, getString(R.string.task_data_broadcast_task_config)));
        data.add(new TaskDataModel(25, getString(R.string.task_data_broadcast_task_execute_condition)));
        data.add(new TaskDataModel(26, getString(R.string.task_data_subnode_reg_config)));
        data.add(new TaskDataModel(27, getString(R.string.task_data_subnode_reg_execute_condition)));
        data.add(new TaskDataModel(28, getString(R.string.task_data_subnode_report_action)));
        data.add(new TaskDataModel(29, getString(R.string.task_data_scheme_config_summary)));
        data.add(new TaskDataModel(30, getString(R.string.task_data_config_verify)));
        data.add(new TaskDataModel(31, getString(R.string.task_data_module_communication_channel)));
        TaskDataAdapter adapter = new TaskDataAdapter(data);
        mTaskView.setAdapter(adapter);
        adapter.setOnItemClickListener((ad, view, i) -> {
            TaskDataModel model = (TaskDataModel) ad.getItem(i);
            if (model == null) {
                return;
            }
            int fn = model.fn();
            // Only Fn 1, 2, 23 and 29 send a frame; taps on the other listed items fall to default
            // and do nothing.
            switch (fn) {
                case 1:
                    requestTaskData(1, 1);
                    break;
                case 2:
                    // F2 is requested at P1 with the current time, to the minute, as its data
                    // unit.
                    pnRequestTaskDataWithDataUnit(1, 2, currentDateBytes());
                    break;
                case 23:
                    // 任务当前执行状态
                    requestTaskData(1, 23);
                    break;
                case 29:
                    // 方案配置总表
                    byte[] bytes = new byte[]{
                        0b00000001,
                        0b00001010,
                        0
                    };
                    // F29 is requested at P0 with these three bytes as its data unit.
                    p0RequestTaskDataWithDataUnit(29, bytes);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 任务数据，无数据单元，Pn、Fn是单个数
     *
     * @param pn 信息点
     * @param fn 数据项
     */
    private void requestTaskData(int pn, int fn) {
        // Keeping only the low four bits gives a sequence number from 0 to 15, e.g. a PFC of 0x23
        // becomes 3. The same value goes into both the frame and the command.
        int pfc = PFC.getPFC() & 0x0F;
        // This path addresses the frame with mCcoId and passes the literal 11 as the AFN byte,
        // whereas the data-unit builders use mApplication.courtsId() and FrameAFN.TASK_REQUEST.
        sendSplCommand(pfc, fn, FramingGet.pnGetNoDataFrame(mCcoId, (byte) 11, pn, fn, pfc));
    }

    /**
     * 任务数据，有数据单元，Pn设置为p0，Fn是单个数
     *
     * @param fn    数据项
     * @param bytes fn对应的数据
     */
    private void p0RequestTaskDataWithDataUnit(int fn, byte[] bytes) {
        int pfc = PFC.getPFC() & 0x0F;
        // 控制域
        ControlField controlField = new ControlField(0, 0, FrameFunction.DATA_REQ_LEVEL_1.code());
        // 序列号
        SequenceField sequenceField = new SequenceField(0, 1, SequenceField.SequenceType.SINGLE, pfc);
        // 附加域
        GDW3761AUX aux = Frame3761Util.getAux(TransferDIR.MASTER_DOWN.dir(), false, 0, pfc);
        sendSplCommand(pfc, fn, FramingGet.p0GetWithDataUnitFrame(
            mApplication.courtsId(), FrameAFN.TASK_REQUEST.afn(), fn,
            controlField, sequenceField, bytes, aux));
    }

    /**
     * 任务数据，有数据单元，Pn、Fn是单个数
     *
     * @param pn    信息点
     * @param fn    数据项
     * @param bytes fn对应的数据
     */
    private void pnRequestTaskDataWithDataUnit(int pn, int fn, byte[] bytes) {
        // Same steps as p0RequestTaskDataWithDataUnit, except that the caller's pn is framed
        // instead of P0.
        int pfc = PFC.getPFC() & 0x0F;
        // 控制域
        ControlField controlField = new ControlField(0, 0, FrameFunction.DATA_REQ_LEVEL_1.code());
        // 序列号
        SequenceField sequenceField = new SequenceField(0, 1, SequenceField.SequenceType.SINGLE, pfc);
        // 附加域
        GDW3761AUX aux = Frame3761Util.getAux(TransferDIR.MASTER_DOWN.dir(), false, 0, pfc);
        sendSplCommand(pfc, fn, FramingGet.pnGetWithDataUnitFrame(
            mApplication.courtsId(), FrameAFN.TASK_REQUEST.afn(), pn, fn,
            controlField, sequenceField, bytes, aux));
    }

    /**
     * 当前时间（精确到分钟），字节逆序
     *
     * @return 当前日期
     */
    private byte[] currentDateBytes() {
        // The result depends on the clock at call time, so each F2 request carries the minute in
        // which it was sent.
        return ConvertUtil.hexString2BytesReverse(TimeUtil.getNowWithMinuteNoSymbol());
    }

    /**
     * 组装SplCommand
     *
     * @param pfc    pfc
     * @param fn     数据项
     * @param frames 报文
     */
    private void sendSplCommand(int pfc, int fn, byte[] frames) {
        // The pfc serves as the command id and, converted to a string, as its flag.
        SPLCommand command = new SPLCommand(pfc, frames);
        command.setFlag(String.valueOf(pfc));
        command.setTimeout(10 * 1000);
        // The timeout task keeps fn so that a timeout can report which item it belongs to.
        command.setTask(new Query0BTimeoutTask(fn));
        sendThenScheduleTimeoutTask(command);
        // The progress text is getHintMsg(fn, false): the item's label for Fn 1, 2, 23 and 29 and
        // the timeout text for every other Fn.
        showProgress(getHintMsg(fn, false));
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        // Checks run in a fixed order (no frame, deny frame, wrong AFN, empty data), and each one
        // ends the handling early with its own outcome.
        if (gdw3761 == null) {
            showHintDialog(getStringRes(com.cyreria.operation.R.string.rcv_error));
            return;
        }
        // 应答到达，取消该序号的超时任务
        cancelTaskWithSerialThenRemove(gdw3761.getSEQ() & 0x0F);
        if (gdw3761.isDenyFrame()) {
            showHintDialog(getStringRes(R.string.deny_3761));
            return;
        }
        int afn = gdw3761.getAFN();
        GDW3761DataUnit dataUnit = gdw3761.getDATA();
        int fn = dataUnit.getFn();
        byte[] data = dataUnit.getDATA();
        // Replies with any other AFN are only logged, and no dialog is shown.
        if (FrameAFN.TASK_REQUEST.afn() != afn) {
            Log.w(TAG, "afn - " + afn);
            return;
        }
        // An empty data unit shows the empty scheme-config message whatever the Fn.
        if (FrameUtil.isEmpty(data)) {
            showHintDialog(getStringRes(R.string.empty_task_scheme_config_summary));
            return;
        }
        // Only F29 is decoded; replies with other Fn values that carry data produce no output.
        switch (fn) {
            case 29:
                // 方案配置总表
                AFN0BF29 parse = new AFN0BF29(data);
                showHintDialog(parse.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Handed to each command as its timeout action. Only onSuccess does anything, showing the
     * item's hint with the timeout text appended. doInBackground returns null, so no result is
     * carried.
     */
    private class Query0BTimeoutTask extends ThreadUtils.Task<Integer> {

        private int fn;

        Query0BTimeoutTask(int fn) {
            this.fn = fn;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public Integer doInBackground() {
            return null;
        }

        @Override
        public void onSuccess(Integer result) {
            showHintDialog(getHintMsg(fn, true));
        }

        @Override
        public void onFail(Throwable t) {

        }
    }

    /**
     * Builds the prompt text: Fn 1, 2, 23 and 29 get their labels and every other Fn gets the
     * timeout string. When timeout is true, the timeout string is appended, so Fn 1 gives its
     * label plus the timeout text.
     */
    private String getHintMsg(int fn, boolean timeout) {
        String current;
        switch (fn) {
            case 1:
                current = getString(R.string.task_data_timing_report_class_1);
                break;
            case 2:
                current = getString(R.string.task_data_timing_report_class_2);
                break;
            case 23:
                current = getStringRes(R.string.task_current_execute);
                break;
            case 29:
                current = getString(R.string.task_data_scheme_config_summary);
                break;
            default:
                current = getStringRes(R.string.timeout);
                break;
        }
        if (timeout) {
            current += getStringRes(R.string.timeout);
        }
        return current;
    }
}
