/*
 * Collects a list of measure points through an addition dialog and sends the whole list to the
 * concentrator as one GDW 376.1 parameter-setting frame. Points are keyed by address in
 * mMeasureMap. mMeasureList is rebuilt from that map for the adapter after each addition. On
 * commit, the frame's low four PFC bits act as the serial number for both the command and its
 * timeout task. A CONFIRM_DENIED reply whose sequence carries the same low nibble cancels that
 * task, and the reply's fn decides whether success or failure is shown.
 */
package com.cyreria.operation.ui.debug.protocol3761;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.frame.get.Frame3761Util;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.ControlField;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.GDW3761DataUnit;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameFunction;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferDIR;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.debug.model.MeasurePointSimple;
import com.cyreria.operation.ui.debug.protocol3761.adapter.MeasurePointSimpleAdapter;
import com.cyreria.operation.ui.debug.protocol3761.fragment.MeasureAdditionFragment;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调试 - 规约3761 - 电表配置
 *
 */
public class MeasurePointSetActivity extends BasicQueueActivity {

    private static final String TAG = "MeasurePointSetActivity";

    @BindView(R.id.rv_point_set_content)
    RecyclerView mMeasureContent;

    /**
     * Backing list of the adapter, rebuilt from mMeasureMap's values after every accepted
     * addition, so its order follows HashMap iteration rather than the order points were entered.
     */
    private List<MeasurePointSimple> mMeasureList;

    /**
     * Keyed by meter address; it is the single source for which points exist and is what rejects a
     * second point with the same address.
     */
    private Map<String, MeasurePointSimple> mMeasureMap;

    private MeasurePointSimpleAdapter mMeasureAdapter;

    private MeasureAdditionFragment mAdditionFragment;

    /**
     * Frame counter taken on the latest commit and kept so parse3761 can match the reply's
     * sequence against it.
     */
    private int mPFC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_point_set);
        ButterKnife.bind(this);

        initView();
        initData();
    }

    private void initView() {
        titleFragment(R.id.fragment_point_set).setTitleText(R.string.debug_courts_write_meter);
        mMeasureContent.setLayoutManager(new LinearLayoutManager(mContext));
        mMeasureContent.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    private void initData() {
        mMeasureMap = new HashMap<>();
        mMeasureList = new ArrayList<>();
        mMeasureAdapter = new MeasurePointSimpleAdapter(mMeasureList);
        mMeasureContent.setAdapter(mMeasureAdapter);

        mAdditionFragment = new MeasureAdditionFragment();
        mAdditionFragment.setOnMeasurePointAddition((fragment, measureSimple) -> {
            // 此处判断如果为两个一样的地址
            String address = measureSimple.getAddress();
            // A duplicate is rejected without dismissing the fragment, so the user can correct the
            // address and submit again.
            if (mMeasureMap.containsKey(address)) {
                ToastUtils.showShort(R.string.readd_meter_duplicate_address);
                return;
            }

            mMeasureMap.put(address, measureSimple);
            mMeasureList.clear();
            mMeasureList.addAll(mMeasureMap.values());
            mMeasureAdapter.notifyDataSetChanged();
            fragment.dismiss();
        });
    }

    @OnClick(R.id.fab_point_set_addition)
    void addSubNode() {

        mAdditionFragment.show(getSupportFragmentManager(), TAG);
    }

    @OnClick(R.id.tv_point_set_commit)
    void measureAdditionCommit() {
        // With no points added nothing is framed or sent; only a hint dialog appears.
        if (FrameUtil.isEmpty(mMeasureList)) {
            showHintDialog(getStringRes(R.string.first_add_node));
            return;
        }

        // A fresh PFC is drawn for each commit, which overwrites the value a pending reply would
        // be matched against.
        mPFC = PFC.getPFC();
        ControlField controlField = new ControlField(0, 0, FrameFunction.DATA_REQ_LEVEL_1.code());

        byte[] data = framingAdditionMsg(mMeasureList);
        GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, 10);
        dataUnit.setDATA(data);
        dataUnit.setAUX(Frame3761Util.getAux(TransferDIR.MASTER_DOWN.dir(), true, 0, mPFC));

        GDW3761 gdw3761 = new GDW3761(controlField.controlByte(), Frame3761Util.getAddressField(mCcoId),
                FrameAFN.PARAM_SETTING.afn(), Frame3761Util.getSequenceField(0, 1, mPFC));
        gdw3761.setDATA(dataUnit);

        // Both the timeout task and the command use only the low nibble, e.g. PFC 0x35 gives
        // serial 5, which is also what parse3761 later compares.
        AdditionTimeoutTask addition = new AdditionTimeoutTask((byte) 0x01, (byte) (mPFC & 0x0F));
        SPLCommand splCommand = new SPLCommand(mPFC & 0x0F, gdw3761.toBytes());
        splCommand.setTask(addition);
        splCommand.setTimeout(10000L);
        sendThenScheduleTimeoutTask(splCommand);
    }

    /**
     * Builds the data-unit body as a two-byte point count followed by each point's serialized
     * bytes, sized on the rule that a point takes 27 bytes; for 3 points the buffer is 2 + 3 * 27
     * = 83 bytes.
     */
    private byte[] framingAdditionMsg(List<MeasurePointSimple> rtus) {
        int size = rtus.size();
        // 2 bytes of count, then 27 bytes per measure point
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(2 + size * 27);

        byteBuffer.put(ConvertUtil.int2byte2(size));
        for (MeasurePointSimple rtu : rtus) {
            // Each point must serialize to no more than its 27 reserved bytes or this put
            // overflows the buffer.
            byteBuffer.put(rtu.toBytes());
        }

        return byteBuffer.array();
    }

    /**
     * 测量点新增 - 超时任务
     */
    private class AdditionTimeoutTask extends PeripheralTimeoutTask {

        AdditionTimeoutTask(byte dataType, byte serialNumber) {
            super(dataType, serialNumber);
        }

        /**
         * Runs when no matching reply cancelled the task within the 10000 ms timeout set on the
         * command.
         */
        @Override
        public void onTimeout() {
            showHintDialog(getStringRes(R.string.try_later_add_subnode));
        }
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        // A null frame means the received message could not be used, so it is reported and
        // dropped.
        if (gdw3761 == null) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        byte afn = gdw3761.getAFN();
        int fn = gdw3761.getDATA().getFn();

        //noinspection Range
        if (FrameAFN.CONFIRM_DENIED.afn() == afn) {

            // Example: mPFC 0x35 and a SEQ of 0x65 both give 5, so the pending addition task is
            // cancelled and removed.
            int pfc = mPFC & 0xF;
            int sequence = gdw3761.getSEQ();
            int rfc = sequence & 0xF;

            LogUtils.iTag(TAG, String.format(L, "P: %d, R: %d", pfc, rfc));

            if (pfc == rfc) {
                cancelTaskWithSerialThenRemove(rfc);
            } else {
                LogUtils.eTag(TAG, "!!!! not== !!!!");
            }

            // The fn toast runs whether or not the sequence matched, so a late reply from an
            // earlier commit is still reported as success or failure.
            if (1 == fn) {
                ToastUtils.showShort(R.string.success_add);
            } else if (2 == fn) {
                ToastUtils.showShort(R.string.fail_add);
            } else {
                ToastUtils.showLong("hardly known fn: " + fn);
            }
        }

    }

    /**
     * Frames of other protocols and the retry-stop callbacks are not used by this screen, so these
     * overrides do nothing.
     */
    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {

    }

    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void denyRetryStop() {

    }

    @Override
    protected void parse698(FrameDlt698 frameDlt698) {

    }

    @Override
    protected void parsePeripheral(byte[] content) {

    }
}
