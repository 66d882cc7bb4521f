/*
 * Lists a fixed set of task-parameter fn codes and sends a GDW 376.1 parameter query for the one
 * tapped, always for pn 0x0001. Codes 0x41 and 0x42 are framed with the pn in the address part and
 * no data. The others go through p0GetWithDataUnitFrame, with the pn carried as two data bytes.
 * Each query shares a low-nibble PFC across the command serial and flag. It also gets a 10-second
 * timeout task and a progress message built from the same fn-to-string mapping.
 */
package com.cyreria.operation.ui.debug.protocol3761.activity;

import android.os.Bundle;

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
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameFunction;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferDIR;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.debug.protocol3761.Basic3761Activity;
import com.cyreria.operation.ui.debug.protocol3761.adapter.TaskDataAdapter;
import com.cyreria.operation.ui.debug.protocol3761.model.TaskDataModel;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryParameterActivity extends Basic3761Activity {

    private RecyclerView mTaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the module-detection layout and hides its information block, leaving only the
        // list.
        setContentView(R.layout.activity_module_detection);
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark)
                .init();

        initView();
        initData();
    }

    private void initView() {
        titleFragment(R.id.include_module_detection).setTitleText(R.string.fault_discern_module_test);
        mTaskView = findViewById(R.id.rv_module_detection_item);
        mTaskView.setLayoutManager(new LinearLayoutManager(mContext));
        mTaskView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        goneView(R.id.rl_module_detection_information);
    }

    private void initData() {
        List<TaskDataModel> result = new ArrayList<>();
        result.add(new TaskDataModel(0x41, getStringRes(R.string.task_set_timing_report_class_1_data))); // F65
        result.add(new TaskDataModel(0x42, getStringRes(R.string.task_set_timing_report_class_2_data))); // F66
        result.add(new TaskDataModel(0xCD, getStringRes(R.string.task_config_condition_trigger)));       // F205
        result.add(new TaskDataModel(0xCE, getStringRes(R.string.task_config_timing)));                  // F206
        result.add(new TaskDataModel(0xD0, getStringRes(R.string.task_config_specific)));                // F208
        result.add(new TaskDataModel(0xD2, getStringRes(R.string.task_config_active_report)));           // F210

        TaskDataAdapter taskDataAdapter = new TaskDataAdapter(result);
        mTaskView.setAdapter(taskDataAdapter);
        taskDataAdapter.setOnItemClickListener((adapter, view, position) -> {
            TaskDataModel item = (TaskDataModel) adapter.getItem(position);

            if (null == item) {
                return;
            }
            // Fn 0xD0 stays in the list but only shows a not-supported hint and sends nothing.
            if (0xD0 == item.fn()) {
                showHintDialog("暂不支持");
                return;
            }

            queryTaskCorrelationData(item, 0x0001);
        });
    }

    private void queryTaskCorrelationData(TaskDataModel data, int pn) {
        // Only the low four bits are kept, e.g. PFC 0x2B becomes 0x0B, and this value is used for
        // the frame, the command serial and its flag alike.
        int pfc = PFC.getPFC() & 0x0F;

        byte[] result;
        int fn = data.fn();
        if (0x41 == fn || 0x42 == fn) {
            result = FramingGet.pnGetNoDataFrame(mCcoId, FrameAFN.PARAM_QUERY.afn(), pn, fn, pfc);
        } else {
            ControlField field = new ControlField(0, 0, FrameFunction.DATA_REQ_LEVEL_1.code());
            SequenceField sequence = new SequenceField(0, 1, SequenceField.SequenceType.SINGLE, pfc);
            GDW3761AUX aux = Frame3761Util.getAux(TransferDIR.MASTER_DOWN.dir(), false, 0, pfc);

            // The pn goes in low byte first: pn 0x0001 yields {0x01, 0x00}.
            byte[] dataList = new byte[]{(byte) pn, (byte) (pn >> 8)};
            result = FramingGet.p0GetWithDataUnitFrame(mCcoId, FrameAFN.PARAM_QUERY.afn(), fn, field, sequence, dataList, aux);
        }

        sendSplCommand(pfc, fn, result);
    }

    private void sendSplCommand(int pfc, int fn, byte[] msg) {
        SPLCommand splCommand = new SPLCommand(pfc, msg);
        // The flag is the same serial written as a decimal string, e.g. pfc 11 gives "11".
        splCommand.setFlag(String.valueOf(pfc));
        splCommand.setTimeout(10000L);
        splCommand.setTask(new Query09TimeoutTask(fn));
        sendThenScheduleTimeoutTask(splCommand);
        // The progress text is the plain item name, without the timeout suffix.
        showProgress(getHintMsg(fn, false));
    }

    /**
     * Scheduled as the command's timeout task; only onSuccess has a body, and it shows the item
     * name with the timeout suffix appended.
     */
    private class Query09TimeoutTask extends ThreadUtils.Task<Integer> {
        private int fn;

        Query09TimeoutTask(int fn) {
            this.fn = fn;
        }

        @Override
        public void onSuccess(Integer result) {
            showHintDialog(getHintMsg(fn, true));
        }

        @Override
        public Integer doInBackground() {
            return null;
        }
        @Override
        public void onCancel() {

        }

        @Override
        public void onFail(Throwable t) {

        }
    }

    /**
     * Maps an fn to its item name; an unlisted fn yields an empty string, so with cancelMsg set
     * only the timeout text appears.
     */
    private String getHintMsg(int fn, boolean cancelMsg) {
        String result = "";
        switch (fn) {
            case 0x41:
                result = getStringRes(R.string.task_set_timing_report_class_1_data);
                break;
            case 0x42:
                result = getStringRes(R.string.task_set_timing_report_class_2_data);
                break;
            case 0xCD:
                result = getStringRes(R.string.task_config_condition_trigger);
                break;
            case 0xCE:
                result = getStringRes(R.string.task_config_timing);
                break;
            case 0xD0:
                result = getStringRes(R.string.task_config_specific);
                break;
            case 0xD2:
                result = getStringRes(R.string.task_config_active_report);
                break;
            default:
                break;
        }

        if (cancelMsg) {
            result += getStringRes(R.string.timeout);
        }
        return result;
    }

    /**
     * A reply cancels the timeout task of its sequence number and shows the item name with the
     * data unit in hex; a deny frame shows the deny text.
     */
    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        if (gdw3761 == null) {
            showHintDialog(getStringRes(R.string.rcv_error));
            return;
        }
        cancelTaskWithSerialThenRemove(gdw3761.getSEQ() & 0x0F);
        if (gdw3761.isDenyFrame()) {
            showHintDialog(getStringRes(R.string.deny_3761));
            return;
        }
        GDW3761DataUnit unit = gdw3761.getDATA();
        showHintDialog(getHintMsg(unit.getFn(), false) + ": " + ConvertUtil.bytes2HexString(unit.getDATA()));
    }
}
