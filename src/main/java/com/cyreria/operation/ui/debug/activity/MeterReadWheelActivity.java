/*
 * Runs a round-robin reading of the active energy value for every metering point stored for the
 * concentrator mCcoId, and also single-point reads started from a list row. Points are loaded from
 * the file cache when the screen is created, marked online against a cached topology, and sorted.
 * A wheel sends one forwarded read frame per point, and each frame carries a 20-second timeout
 * task keyed by the point address. parse3761 decodes the replies, writes the value or a failure
 * text into the list, updates the counters and advances mReadCurrent until it passes the last row.
 * The field type selects wheel, single-point or idle handling, and mReadCurrent, failNum and
 * mReadingSuccessCount are shared by the parser, the timeout task and the title display.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.MeterReadingInformation;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.Tool;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.debug.adapter.ConcurrentPointAdapter;
import com.cyreria.operation.ui.debug.utils.ModelConvertUtils;
import com.cyreria.operation.ui.debug.utils.SortUtil;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.CountUpUtils;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Pending commands are held by BasicQueueActivity; every reply path removes its command by
 * sequence number or address so that the matching timeout task does not also fire for the same
 * point.
 */
public class MeterReadWheelActivity extends BasicQueueActivity implements View.OnClickListener {

    private static final String TAG = "PowerReadWheelActivity";
    private static final int TYPE_READ_POINT = 0;
    private static final int TYPE_READ_ROTATION = 1;
    /**
     * Idle state, used when neither a wheel nor a single-point read is running; it is the initial
     * value of type and is restored on stop, on completion and on destroy.
     */
    private static final int TYPE_READ_AIDL = 10;
    private TextView tvPointNum;
    private TextView tvPointSumNum;
    private TextView tvFNum;
    private TextView tvSNum;
    private TextView tvSR;
    private TextView tvStart;
    private TextView tvSumTime;
    private ConcurrentPointAdapter mRotationPointAdapter;
    private List<RotationPoint> mRotationPointList;
    private CountUpUtils mCountUpUtils;
    private int type = TYPE_READ_AIDL;
    private int mReadingSuccessCount;
    /**
     * Index into mRotationPointList of the point being read; a value past the last index means the
     * wheel has finished.
     */
    private int mReadCurrent = 0;
    /**
     * Counts wheel failures from bad status codes, AFN 0x00 replies and timeouts; it is cleared
     * only by initVar(true, ...).
     */
    private int failNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_read);
        initView();
        initData();
        requestStoragePermission();
    }

    private void initView() {
        findViewById(R.id.rl_rotation_point_645_wrapper).setVisibility(View.GONE);
        TextView tvPowerNo = findViewById(R.id.tvPowerNo);
        tvPowerNo.setText(mCcoId);

        tvPointNum = findViewById(R.id.tvPointNum);
        tvPointSumNum = findViewById(R.id.tvPointSumNum);
        tvSumTime = findViewById(R.id.tvSumTime);
        tvFNum = findViewById(R.id.tvFNum);
        tvSNum = findViewById(R.id.tvSNum);
        tvSR = findViewById(R.id.tvSR);
        tvStart = findViewById(R.id.tvStart);
        Button btnAll = findViewById(R.id.btnAll);
        TextView tvShow = findViewById(R.id.tvShow);
        TextView tvLocalRotationResultSave = findViewById(R.id.tv_local_rotation_result_save);

        RecyclerView myRecyclerView = findViewById(R.id.myRecyclerView);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        //添加分割线
        myRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // The adapter starts empty and receives mRotationPointList itself in getAllPoint, so
        // in-place edits to that list only need notifyDataSetChanged.
        mRotationPointAdapter = new ConcurrentPointAdapter(null);
        myRecyclerView.setAdapter(mRotationPointAdapter);

        tvStart.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        tvShow.setOnClickListener(this);
        tvLocalRotationResultSave.setOnClickListener(this);

        mRotationPointAdapter.addChildClickViewIds(R.id.tv_item_meter_read_point);
        // A row tap is refused while a wheel runs, because both modes share mReadCurrent and the
        // pending-command queue.
        mRotationPointAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (inWheelRead()) {
                ToastUtils.showShort(R.string.try_later_reading_wheel);
                return;
            }
            switch (view.getId()) {
                case R.id.tv_item_meter_read_point:
                    // type must be set before sending so that the reply is routed to the
                    // single-point branches of parse3761.
                    type = TYPE_READ_POINT;
                    mReadCurrent = position;
                    sendReadMsg(mRotationPointList.get(mReadCurrent));
                    ToastUtils.showShort(R.string.point_reading);
                    break;

                default:
            }
        });
    }

    private void initData() {
        mCountUpUtils = new CountUpUtils();
        mRotationPointList = new ArrayList<>();
        getAllPoint();
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps on the same view are dropped.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvStart:
                if (!ClientManager.getManager().isConnected()) {
                    ToastUtils.showShort(R.string.connect_state_ununited);
                    return;
                }
                if (inPointRead()) {
                    ToastUtils.showShort(R.string.try_later_existing_read_task);
                    return;
                }
                // The button label doubles as the state: the start label starts a wheel and the
                // end label stops it.
                String tvStartText = tvStart.getText().toString().trim();
                if (getStringRes(R.string.wheel_read_start).equals(tvStartText)) {
                    startWheel();
                } else if (getStringRes(R.string.wheel_read_end).equals(tvStartText)) {
                    stopWheel(false);
                }
                break;
            case R.id.tv_local_rotation_result_save:
                // Saves whatever is in the list and counters at that moment, so a save taken
                // during a wheel records partial results.
                MeterReadingInformation meterReadingInformation = new MeterReadingInformation(mRotationPointList.size(), failNum, mReadingSuccessCount);
                if (SplFileCache.saveResultRotationReadings(mCcoId, mRotationPointList, meterReadingInformation)) {
                    ToastUtils.showShort(R.string.success_save);
                } else {
                    ToastUtils.showShort(R.string.fail_save);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a 376.1 forwarding frame for the point's port, address and converted protocol type,
     * and queues it with a timeout task. The low four bits of the sequence number become the
     * command key, which parse3761 recovers from SEQ & 0x0F.
     */
    private void sendReadMsg(RotationPoint point) {
        int portNumber = point.getPortNumber();
        String pointAddress = point.getPointAddr();
        byte protocolType = ModelConvertUtils.getReadMeterProtocolType3761(point.getProtocolType());
        String dataFlag = "00010000";
        int pfc = PFC.getPFC();
        byte[] msg = FramingGet.transmitConcentratorMeterRead(mCcoId, pointAddress, portNumber, protocolType, dataFlag, pfc, 0, 0, 1, 0);
        PowerReadTimeoutTask task = new PowerReadTimeoutTask(pointAddress, pointAddress, msg);
        SPLCommand splCommand = new SPLCommand(pfc & 0x0F, msg);
        // The flag is the point address, so replies can also cancel this command by address.
        splCommand.setFlag(pointAddress);
        splCommand.setTask(task);
        // After 20000 ms the scheduled PowerReadTimeoutTask marks the point as timed out.
        splCommand.setTimeout(20000L);
        sendThenScheduleTimeoutTask(splCommand);
        showProgress(String.format(getStringRes(R.string.s_reading), pointAddress));
        LogUtils.iTag(TAG, String.format(L, "正在抄读地址: %s, 端口: %d, 协议类型: %d.", pointAddress, portNumber, protocolType));
    }

    /**
     * Increments before checking. With 3 points and mReadCurrent 2, it becomes 3, which is past
     * index 2, so the wheel stops with a completion toast.
     */
    private void readNextPoint() {
        mReadCurrent++;
        if (inWheelRead() && !isReadCompleted()) {
            sendReadMsg(mRotationPointList.get(mReadCurrent));
        } else {
            stopWheel(true);
        }
    }

    private boolean inPointRead() {
        return type == TYPE_READ_POINT;
    }

    private boolean inWheelRead() {
        return TYPE_READ_ROTATION == type;
    }

    /**
     * Always rewinds mReadCurrent to 0. stopWheel passes initCounts false, so the counters stay
     * visible and can still be saved.
     */
    private void initVar(boolean initCounts, boolean initTitle) {
        mReadCurrent = 0;
        if (initCounts) {
            failNum = 0;
            mReadingSuccessCount = 0;
        }

        if (initTitle) {
            updateTitleData();
        }
    }

    /**
     * Counters and title are reset before type changes to wheel mode, and the first point is sent
     * at index 0.
     */
    private void startWheel() {
        if (FrameUtil.isEmpty(mRotationPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
            return;
        }
        initVar(true, true);
        type = TYPE_READ_ROTATION;
        sendReadMsg(mRotationPointList.get(mReadCurrent));
        long startMillis = System.currentTimeMillis();
        mCountUpUtils.start(tvSumTime, startMillis);
        tvStart.setText(R.string.wheel_read_end);
    }

    /**
     * All pending commands are cancelled first so that no timeout fires after the stop.
     * isReadComplete only decides whether the end toast is shown.
     */
    private void stopWheel(boolean isReadComplete) {
        cancelAllTask();
        mCountUpUtils.stop(tvSumTime.getText().toString().trim());
        initVar(false, true);
        type = TYPE_READ_AIDL;
        dismissProgress();
        tvStart.setText(R.string.wheel_read_start);
        if (isReadComplete) {
            ToastUtils.showShort(R.string.wheel_read_end);
        }
    }

    /**
     * An index at or past the list size is ignored. An existing value is overwritten, and the
     * replacement is only logged.
     */
    private void updateMeterPower(int position, String result) {
        if (position >= mRotationPointList.size()) {
            return;
        }
        if (!TextUtils.isEmpty(mRotationPointList.get(position).getActivePoweer())) {
            LogUtils.wTag(TAG, String.format("存在替换, %s表%s替换%s", mRotationPointList.get(position).getPointAddr(), result, mRotationPointList.get(position).getActivePoweer()));
        }
        mRotationPointList.get(position).setActivePoweer(result);
        mRotationPointAdapter.notifyDataSetChanged();
    }

    private void updateTitleData() {
        tvPointNum.setText(String.valueOf(mRotationPointList.size()));
        tvFNum.setText(String.valueOf(failNum));
        tvSNum.setText(String.valueOf(mReadingSuccessCount));

        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        // Float division, so 2 successes out of 3 points shows 66.67%. An empty list shows 0%.
        tvSR.setText(format.format(mRotationPointList.isEmpty() ? 0f : (float) mReadingSuccessCount / mRotationPointList.size() * 100).concat("%"));
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        if (gdw3761 == null) {
            return;
        }
        byte afn = gdw3761.getAFN();
        int fn = gdw3761.getDATA().getFn();
        byte[] frameFields = gdw3761.getDATA().getDATA();
        // Same low-nibble key that sendReadMsg used when it queued the command.
        int pfc = gdw3761.getSEQ() & 0x0F;
        LogUtils.eTag(TAG, "AFN: " + afn + ", Fn: " + fn);
        // Replies with AFN 0x10 and Fn 9 carry the forwarded read result.
        if (afn == 0x10 && fn == 0x09) {
            // Two hex characters per byte, so character offsets are twice the byte offsets.
            String s = Tool.toHex(frameFields, 0, frameFields.length, false, false);
            LogUtils.eTag(TAG, String.format("轮抄接收消息: %s", s));
            // Fewer than 26 characters cannot hold the address and the status, so the command is
            // found by sequence number instead and recorded as failed.
            if (TextUtils.isEmpty(s) || s.length() < 26) {
                update2Next(cancelTaskWithSerialThenRemove(pfc), getStringRes(R.string.fail));
                LogUtils.eTag(TAG, "接收消息长度错误!!!");
                return;
            }
            // Characters 14-16 are the status byte, and characters 2-14 are the six address bytes
            // in reverse order.
            String statusCode = s.substring(14, 16);
            String receiveAddress = getReceiveAddress(s.substring(2, 14));
            // Cancels the pending command by address so its timeout will not also mark this point.
            SPLCommand task = cancelTaskWithKeyThenRemove(receiveAddress);
            if (task == null && inWheelRead()) {
                return;
            }
            String result;
            if (isReadSuccess(statusCode)) {
                // The value occupies characters 26-34, so at least 34 characters are needed.
                if (s.length() < 34) {
                    update2Next(task, getStringRes(R.string.fail));
                    LogUtils.eTag(TAG, "s.length() < 34 !!!!!!");
                    return;
                }
                // Reverses the four value bytes and puts the point before the last one. For
                // example, "45230100" at 26-34 gives "000123.45".
                result = s.substring(32, 34) + s.substring(30, 32) + s.substring(28, 30) + "." + s.substring(26, 28);
                LogUtils.eTag(TAG, "powerStr: " + result);
                // In a wheel the reply counts as a success and the next point is sent.
                if (TYPE_READ_ROTATION == type) {
                    mReadingSuccessCount++;
                    updateTitleData();
                    updateMeterPower(getReceiveIndexByAddress(receiveAddress), result);
                    completedOrNext();
                } else if (type == TYPE_READ_POINT) {
                    dismissProgress();
                    type = TYPE_READ_AIDL;
                    if (receiveAddress.equals(mRotationPointList.get(mReadCurrent).getPointAddr())) {
                        updateMeterPower(mReadCurrent, result);
                    } else {
                        updateMeterPower(getReceiveIndexByAddress(receiveAddress), result);
                    }
                }
            } else {
                // A failed wheel point gets the status text and is moved to the top. With
                // [A,B,C,D] and C failing at mReadCurrent 2, the list becomes [C,A,B,D], and index
                // 3 still reads D next.
                if (TYPE_READ_ROTATION == type) {
                    failNum++;
                    updateTitleData();
                    result = getFailedDescription(statusCode);
                    int index = getReceiveIndexByAddress(receiveAddress);
                    mRotationPointList.get(index).setActivePoweer(result);
                    adjustPointsSequence(index);
                    completedOrNext();
                } else if (type == TYPE_READ_POINT) {
                    dismissProgress();
                    type = TYPE_READ_AIDL;
                    result = getFailedDescription(statusCode);
                    ToastUtils.showShort(result);
                    if (receiveAddress.equals(mRotationPointList.get(mReadCurrent).getPointAddr())) {
                        updateMeterPower(mReadCurrent, result);
                    } else {
                        updateMeterPower(getReceiveIndexByAddress(receiveAddress), result);
                    }
                }
            }
        } else if (afn == 0x00) {
            SPLCommand splCommand = cancelTaskWithSerialThenRemove(pfc);
            update2Next(splCommand, getStringRes(R.string.deny));
        }
    }

    /**
     * A failed or denied reply. Does nothing when no pending command matches, which happens when
     * the timeout already handled it: nothing is counted, no row is updated and the wheel does not
     * advance. Otherwise a wheel counts it as failed first.
     */
    private void update2Next(SPLCommand splCommand, String result) {
        if (splCommand == null) {
            return;
        }
        if (TYPE_READ_ROTATION == type) {
            failNum++;
            updateTitleData();
        }
        String address = splCommand.flagKey();
        int index = getReceiveIndexByAddress(address);
        update2Next(index, result);
    }

    private void update2Next(int index, String result) {
        updateMeterPower(index, result);
        completedOrNext();
    }

    /**
     * Only a wheel advances. When a reply arrives for the last index, mReadCurrent is not yet past
     * the end, so readNextPoint runs and stops through stopWheel(true). This branch runs only if
     * mReadCurrent is already past the end.
     */
    private void completedOrNext() {
        if (inWheelRead()) {
            if (isReadCompleted()) {
                cancelAllTask();
                initVar(false, false);
                type = TYPE_READ_AIDL;
                mCountUpUtils.stop(tvSumTime.getText().toString().trim());
                dismissProgress();
                tvStart.setText(R.string.wheel_read_start);
                ToastUtils.showShort(R.string.done_meter_read);
            } else {
                readNextPoint();
            }
        } else if (inPointRead()) {
            type = TYPE_READ_AIDL;
            dismissProgress();
        }
    }

    /**
     * Reverses byte order, so "010203040506" becomes "060504030201", matching the stored point
     * address format.
     */
    private String getReceiveAddress(String address) {
        String reverseAddress = ConvertUtil.bytes2HexStringReverse(ConvertUtil.hexString2Bytes(address));
        LogUtils.iTag(TAG, "receive msg address: " + reverseAddress);
        return reverseAddress;
    }

    /**
     * Moves the failed point to the front and keeps the order of the others. The list is rebuilt
     * in place, so the adapter's reference stays valid.
     */
    private void adjustPointsSequence(int position) {
        if (position == 0) {
            // 失败项已在首位, 只刷新视图
            mRotationPointAdapter.notifyDataSetChanged();
            return;
        }
        List<RotationPoint> temPointList = new ArrayList<>();
        RotationPoint point = mRotationPointList.remove(position);
        if (point != null && temPointList.add(point) && temPointList.addAll(mRotationPointList)) {
            mRotationPointList.clear();
            if (mRotationPointList.addAll(temPointList)) {
                mRotationPointAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the first row with the address. An empty or unknown address falls back to
     * mReadCurrent, so callers never get -1.
     */
    private int getReceiveIndexByAddress(String receiveAddress) {
        if (TextUtils.isEmpty(receiveAddress)) {
            return mReadCurrent;
        }
        for (int i = 0; i < mRotationPointList.size(); i++) {
            if (receiveAddress.equals(mRotationPointList.get(i).getPointAddr())) {
                return i;
            }
        }
        return mReadCurrent;
    }

    /**
     * True once mReadCurrent reaches the size; an empty list is complete at 0.
     */
    private boolean isReadCompleted() {
        return mReadCurrent > mRotationPointList.size() - 1;
    }

    /**
     * Maps status codes 00-04 to texts and any other code to the generic failure text; 05 is
     * handled as success before this is called.
     */
    private String getFailedDescription(String code) {
        int index = -1;
        String suffix;
        switch (code) {
            case "00":
                index = 0;
                break;
            case "01":
                index = 1;
                break;
            case "02":
                index = 2;
                break;
            case "03":
                index = 3;
                break;
            case "04":
                index = 4;
                break;
            default:
                break;
        }
        switch (index) {
            case 0:
                suffix = getStringRes(R.string.inexecutable);
                break;
            case 1:
                suffix = getStringRes(R.string.rcv_timeout);
                break;
            case 2:
                suffix = getStringRes(R.string.rcv_error);
                break;
            case 3:
                suffix = getStringRes(R.string.rcv_confirm);
                break;
            case 4:
                suffix = getStringRes(R.string.rcv_deny);
                break;
            default:
                suffix = getStringRes(R.string.fail);
                break;
        }
        return suffix;
    }

    private boolean isReadSuccess(String code) {
        return "05".equals(code);
    }

    /**
     * Reads the cache on the calling thread. Nothing is added when the cache yields no points, and
     * then the wheel refuses to start.
     */
    private void getAllPoint() {
        showProgress("");
        List<RotationPoint> temList = ModelConvertUtils.ammeter2RotationPoint(SplFileCache.getConcentratorDetails(mCcoId));
        dismissProgress();

        if (!FrameUtil.isEmpty(temList)) {
            mRotationPointList.addAll(temList);
            mRotationPointAdapter.setNewInstance(mRotationPointList);
            tvPointNum.setText(String.valueOf(mRotationPointList.size()));
            tvPointSumNum.setText(String.valueOf(mRotationPointList.size()));
            sortPointListByOnline();
        }
    }

    /**
     * A point is marked online when its address equals a node address in the cached topology JSON.
     * With no topology saved, the load order is kept.
     */
    private void sortPointListByOnline() {
        String topologyKey = FilePathUtil.getTopologyKey(mCcoId);
        String topologyJsonStr = PreferencesCache.getTopology(topologyKey);
        if (TextUtils.isEmpty(topologyJsonStr)) {
            return;
        }
        List<NodeInformation> nodeInformationList = JsonUtil.fromJsonType(topologyJsonStr, new TypeToken<List<NodeInformation>>() {
        });
        if (FrameUtil.isEmpty(nodeInformationList)) {
            return;
        }
        for (RotationPoint rotationPoint : mRotationPointList) {
            String pointAddress = rotationPoint.getPointAddr();
            for (NodeInformation nodeInformation : nodeInformationList) {
                String nodeAddress = nodeInformation.getAddress();
                if (nodeAddress.equals(pointAddress)) {
                    LogUtils.iTag(TAG, String.format("nodeAddress: %s, pointAddress: %s", nodeAddress, pointAddress));
                    rotationPoint.setOnline(true);
                    break;
                }
            }
        }
        // Sorting reorders the shared list in place, so a notify is enough.
        SortUtil.sortPointReadingByOnlineState(mRotationPointList);
        mRotationPointAdapter.notifyDataSetChanged();
    }

    /**
     * Stops any wheel, clears the timer text and closes the screen.
     */
    public void onReturn(View view) {
        stopWheel(false);
        type = TYPE_READ_AIDL;
        mCountUpUtils.stop("");
        finish();
    }

    @Override
    protected void onDestroy() {
        cancelAllTask();
        dismissProgress();
        tvStart.setText(R.string.wheel_read_start);
        initVar(true, true);
        type = TYPE_READ_AIDL;
        mCountUpUtils.stop("");
        super.onDestroy();
    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {

    }

    @Override
    protected void errorRetryStop() {
    }

    @Override
    protected void parse698(FrameDlt698 message) {

    }

    @Override
    protected void denyRetryStop() {
    }

    @Override
    protected void parsePeripheral(byte[] msg) {

    }

    /**
     * 抄读定时任务
     */
    private class PowerReadTimeoutTask extends ThreadUtils.Task {

        /**
         * Key used to remove this task's command from the queue; it is the point address.
         */
        String taskFlag;
        String taskAddress;
        byte[] taskCommand;

        /**
         * @param taskFlag 标记 (唯一任务标志), 电表地址
         * @param taskAddress 电表地址
         * @param taskCommand 指令
         */
        PowerReadTimeoutTask(String taskFlag, String taskAddress, byte[] taskCommand) {
            this.taskFlag = taskFlag;
            this.taskAddress = taskAddress;
            this.taskCommand = taskCommand;
        }

        /**
         * No background work; the timeout reaction is in onSuccess.
         */
        @Override
        public Object doInBackground() {
            return true;
        }

        @Override
        public void onSuccess(Object result) {
            int index = getReceiveIndexByAddress(taskAddress);
            updateMeterPower(index, getStringRes(R.string.timeout));
            if (inWheelRead()) {
                if (isReadCompleted()) {
                    stopWheel(true);
                } else {
                    failNum++;
                    updateTitleData();
                    readNextPoint();
                    ToastUtils.showShort(R.string.timeout_next);
                }
            } else if (inPointRead()) {
                type = TYPE_READ_AIDL;
                dismissProgress();
            }
            // Removes its own command by flag so that a late reply finds nothing to cancel.
            cancelTaskWithKeyThenRemove(this.taskFlag);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(Throwable t) {
        }
    }

}
