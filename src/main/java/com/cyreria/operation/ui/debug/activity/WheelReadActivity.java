/*
 * Runs meter reads for one concentrator. It loads the concentrator's measuring points from the
 * file cache, marks and sorts them by the stored online state, and lists them with count, timer
 * and success-rate fields. Each read is framed by sendReadMsg as a forwarding request and queued
 * with a 20-second ReadTimeoutTask; the answer arrives through parse3761 or that task, and both
 * paths end in updatePointDataRcv. mReadType and mReadCurrent are the shared state: a wheel read
 * walks mPointList from index 0, sending each next point only after the previous result, while
 * tapping an item runs one read. Results and counts can be saved to the file cache.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.cyreria.operation.frame.get.Frame3761Util;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.parse.MessageParser645;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.MeterReadingInformation;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt645.DataMarker;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.ControlField;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.GDW3761AUX;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.SequenceField;
import com.cyreria.operation.protocol.gdw3761.afn10.AFN10F93761;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameFunction;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferDIR;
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

public class WheelReadActivity extends BasicQueueActivity implements View.OnClickListener {
    /**
     * TYPE_READ_AIDL works as the idle state. stopWheel and the end of a single-point read both
     * set mReadType back to it, and then neither inPointRead nor inWheelRead is true.
     */
    private static final int TYPE_READ_AIDL = 10;
    private static final int TYPE_READ_ROTATION = 1;
    private static final int TYPE_READ_POINT = 0;
    private static final String TAG = "WheelReadActivity";

    // 读表状态, 异步读表, AIDL读表
    private int mReadType = TYPE_READ_AIDL;
    private TextView mPointSizeText, mTimerText, mReadFailText, mReadSucText, mSucRateText, mStartText;
    /**
     * Points in display order. Their positions are the indices held by mReadCurrent and passed to
     * updatePointData.
     */
    private List<RotationPoint> mPointList;
    /**
     * Cached once in initData and stays 0 when the cache has no points. completedOrNext and
     * updatePointData bound their indices by it.
     */
    private int mPointSize;
    /**
     * mReadCurrent is the index of the point being read, for both wheel and single reads. The two
     * counters add up wheel results only. They are cleared when a wheel starts but kept on stop,
     * so the title and a later save still show the last run.
     */
    private int mReadCurrent = 0, mReadFailCount = 0, mReadSuccessCount = 0;
    private ConcurrentPointAdapter mRotationPointAdapter;
    private CountUpUtils mCountUpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_read);

        // initView must run before initData, which fills the adapter and the count view that
        // initView creates.
        initView();
        initData();
        requestStoragePermission();
    }

    private void initView() {
        // 相同布局不同数据
        findViewById(R.id.rl_rotation_point_645_wrapper).setVisibility(View.GONE);

        TextView powerNoText = findViewById(R.id.tvPowerNo);
        powerNoText.setText(mCcoId);
        // 测量点数量
        mPointSizeText = findViewById(R.id.tvPointNum);
        // 轮抄计时
        mTimerText = findViewById(R.id.tvSumTime);
        // 抄读失败数量
        mReadFailText = findViewById(R.id.tvFNum);
        // 抄读成功数量
        mReadSucText = findViewById(R.id.tvSNum);
        // 抄读成功率
        mSucRateText = findViewById(R.id.tvSR);
        mStartText = findViewById(R.id.tvStart);
        // 保存抄读结果
        TextView mRotationResultSave = findViewById(R.id.tv_local_rotation_result_save);

        // 轮抄结果列表
        RecyclerView recyclerView = findViewById(R.id.myRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // Starts without data; initData supplies mPointList once points are loaded.
        mRotationPointAdapter = new ConcurrentPointAdapter(null);
        recyclerView.setAdapter(mRotationPointAdapter);

        mStartText.setOnClickListener(this);
        mRotationResultSave.setOnClickListener(this);
        findViewById(R.id.tvTitle).setOnClickListener(this);

        mRotationPointAdapter.addChildClickViewIds(R.id.tv_item_meter_read_point);
        mRotationPointAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // A tap is refused during a wheel read, so a single read cannot take over mReadCurrent
            // while the wheel waits for its answer.
            if (inWheelRead()) {
                ToastUtils.showShort(R.string.try_later_reading_wheel);
                return;
            }
            // 全局变量为当前选中表地址在表地址列表中的position
            if (view.getId() == R.id.tv_item_meter_read_point) {
                // TYPE_READ_POINT makes the start button refuse (inPointRead) until the answer or
                // timeout reaches updatePointDataRcv, which returns the type to idle.
                mReadType = TYPE_READ_POINT;
                mReadCurrent = position;
                sendReadMsg(mPointList.get(position));
                ToastUtils.showShort(R.string.point_reading);
            }
        });
    }


    private void initData() {
        mCountUpUtils = new CountUpUtils();
        mPointList = new ArrayList<>();

        // 获取电表信息
        List<RotationPoint> rotationDataList = ModelConvertUtils.ammeter2RotationPoint(SplFileCache.getConcentratorDetails(mCcoId));

        // With no cached points this returns early, leaving mPointSize 0 and the list empty;
        // startWheel then refuses to run.
        if (FrameUtil.isEmpty(rotationDataList)) {
            showHintDialog(getStringRes(R.string.first_get_measure_point));
            return;
        }

        mPointList.addAll(rotationDataList);
        mPointSize = mPointList.size();
        mRotationPointAdapter.setNewInstance(mPointList);
        mPointSizeText.setText(String.valueOf(mPointSize));

        // 获取本地保存在线状态
        sortByOnlineState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ButtonUtils.isFastDoubleClick(id)) return;

        if (R.id.tvStart == id) {
            // 开始或停止轮抄.
            // 单个表抄读请使用新增方法实现, 应单独启用一个入口
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.connect_state_ununited);
            } else if (inPointRead()) {
                ToastUtils.showShort(R.string.try_later_existing_read_task);
            } else {
                // The button label holds the start/stop state. startWheel and stopWheel change it,
                // and comparing it with the two string resources picks the action.
                String stateText = mStartText.getText().toString().trim();
                if (getStringRes(R.string.wheel_read_start).equals(stateText)) {
                    startWheel();
                } else if (getStringRes(R.string.wheel_read_end).equals(stateText)) {
                    stopWheel(false);
                }
            }
        } else if (R.id.tv_local_rotation_result_save == id) {
            // Saves the whole list with its current values, together with the counts of the last
            // wheel read, since stopping does not clear them.
            MeterReadingInformation readingInformation = new MeterReadingInformation(mPointSize, mReadFailCount, mReadSuccessCount);

            boolean saved = SplFileCache.saveResultRotationReadings(mCcoId, mPointList, readingInformation);

            if (saved) {
                ToastUtils.showShort(R.string.success_save);
            } else {
                ToastUtils.showShort(R.string.fail_save);
            }
        }
    }


    /**
     * 发送表地址抄读, 根据TASK流水线避开命令间的冲突
     *
     * @param point 需要抄读的测量点类
     */
    private void sendReadMsg(RotationPoint point) {
        // The low four bits of this value become the SPLCommand serial, and parse3761 masks the
        // reply's SEQ with 0x0F to find the command; a PFC of 0x23, for example, is registered as
        // serial 3.
        int pfc = PFC.getPFC();
        int portNumber = point.getPortNumber();
        byte readMeterProtocolType3761 = ModelConvertUtils.getReadMeterProtocolType3761(point.getProtocolType());

        String pointAddr = point.getPointAddr();

        byte[] address = ConvertUtil.hexString2BytesReverse(pointAddr);

        int function = FrameFunction.DATA_REQ_LEVEL_1.code();
        ControlField controlField = new ControlField(0, 0, function);
        SequenceField sequenceField = new SequenceField(0, 1, SequenceField.SequenceType.SINGLE, pfc);
        GDW3761AUX aux = Frame3761Util.getAux(TransferDIR.MASTER_DOWN.dir(), true, 0, pfc);

        // 数据单元: 端口, 地址, 协议类型, 超时参数
        byte[] dataUnit = new byte[13];
        // The 13-byte data unit is laid out as: byte 0 the port, byte 1 zero, bytes 2 to 7 six
        // address bytes, byte 8 the 3761 protocol code, and bytes 9 to 12 the four bytes of
        // DataMarker.Parameter.TIME_O. With an empty address, bytes 2 to 7 stay zero.
        dataUnit[0] = (byte) portNumber;
        dataUnit[1] = 0;
        if (!FrameUtil.isEmpty(address)) {
            System.arraycopy(address, 0, dataUnit, 2, 6);
        }
        dataUnit[8] = readMeterProtocolType3761;
        System.arraycopy(DataMarker.Parameter.TIME_O, 0, dataUnit, 9, 4);

        // parse3761 handles only replies with AFN 16 and Fn 0x09, so this request and that handler
        // must stay on the same pair.
        byte[] commandFrame = FramingGet.p0GetWithDataUnitFrame(mApplication.courtsId(), FrameAFN.DATA_TRANSMIT.afn(), 0x09,
                controlField, sequenceField, dataUnit, aux);

        // 指令加入发送队列 加一个定时任务20S后通知返回超时 方法updatePointDataRcv
        ReadTimeoutTask task = new ReadTimeoutTask(pointAddr, pointAddr, commandFrame);

        SPLCommand commandRotationRead = new SPLCommand(pfc & 0x0f, commandFrame);
        // The flag and the timeout task both carry the point address. A data reply is matched
        // through cancelTaskWithKeyThenRemove by the address it returns, and a timeout reports
        // that address to updatePointDataRcv.
        commandRotationRead.setFlag(pointAddr);
        commandRotationRead.setTask(task);
        // 20 s 抄读超时
        commandRotationRead.setTimeout(20 * 1000L);
        sendThenScheduleTimeoutTask(commandRotationRead);

        // The dialog stays up until updatePointDataRcv dismisses it after a single read, or
        // stopWheel does after a wheel read.
        showProgress(String.format(getStringRes(R.string.s_reading), pointAddr));
        LogUtils.iTag(TAG, String.format(L, "正在抄读地址: %s, 端口: %d, 协议类型: %d.", pointAddr, portNumber, readMeterProtocolType3761));
    }

    /**
     * 是否处在单个抄读中
     *
     * @return ture, else false.
     */
    private boolean inPointRead() {
        return mReadType == TYPE_READ_POINT;
    }

    /**
     * 是否处在轮抄中
     *
     * @return ture, else false.
     */
    private boolean inWheelRead() {
        return TYPE_READ_ROTATION == mReadType;
    }

    // 初始化标识和数据量
    private void initVar(boolean init) {
        // mReadCurrent is always reset to 0, but the counters only when init is true. startWheel
        // therefore starts from zero, while stopWheel keeps the last totals on screen.
        mReadCurrent = 0;
        if (init) {
            mReadFailCount = 0;
            mReadSuccessCount = 0;
        }
        updateTitleData();
    }

    /**
     * 开始轮抄
     */
    private void startWheel() {
        if (FrameUtil.isEmpty(mPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
        } else {
            // The type is set before the first send so that the reply is routed to the wheel
            // branch of updatePointDataRcv.
            mReadType = TYPE_READ_ROTATION;
            initVar(true);
            mStartText.setText("结束轮抄");
            long millis = System.currentTimeMillis();
            mCountUpUtils.start(mTimerText, millis);
            // 开始轮抄, 发送第一条目命令, 时间同步不做
            sendReadMsg(mPointList.get(mReadCurrent));
        }
    }

    /**
     * 点击 or 结束
     *
     * @param isEnd 是否结束
     */
    private void stopWheel(boolean isEnd) {
        // Called from the stop button, after the last point, and on return, back and destroy. Each
        // of these paths therefore resets the index, the read type, the progress dialog and the
        // button label.
        cancelAllTask();

        // 更新标识
        mCountUpUtils.stop(mTimerText.getText().toString().trim());
        initVar(false);
        mReadType = TYPE_READ_AIDL;
        // 标识有一个前台读表等待的dialog
        dismissProgress();
        mStartText.setText(R.string.wheel_read_start);

        // isEnd is true only from completedOrNext, so the done toast appears only after every
        // point has answered or timed out.
        if (isEnd) {
            ToastUtils.showShort(R.string.done_meter_read);
        }
    }

    /**
     * 更新指定位置实体类
     *
     * @param pos   记录
     * @param value 需要设置的值.
     */
    private void updatePointData(int pos, String value) {
        // Indices come from mReadCurrent or getReceiveIndexByAddress. With no points, mPointSize
        // is 0 and every call returns here.
        if (pos >= mPointSize) return;
        // A later answer overwrites an earlier value for the same point, such as a timeout text
        // replaced by a late reply, and the replacement is logged as a warning.
        if (!TextUtils.isEmpty(mPointList.get(pos).getActivePoweer())) {
            LogUtils.wTag(TAG, String.format("存在替换, %s表%s替换%s", mPointList.get(pos).getPointAddr(), value, mPointList.get(pos).getActivePoweer()));
        }
        mPointList.get(pos).setActivePoweer(value);
        mRotationPointAdapter.notifyDataSetChanged();
    }

    private void updateTitleData() {
        mPointSizeText.setText(String.valueOf(mPointSize));
        mReadFailText.setText(String.valueOf(mReadFailCount));
        mReadSucText.setText(String.valueOf(mReadSuccessCount));

        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // The rate divides successes by all points, not by points read so far. For example, 7
        // successes out of 9 points give 77.777…, shown as "77.78%".
        mSucRateText.setText(numberFormat.format((float) mReadSuccessCount / (float) mPointSize * 100).concat("%"));
    }

    @Override
    protected void parse698(FrameDlt698 frame698) {
    }

    @Override
    protected void parse3761(String msg, GDW3761 frame3761) {
        if (frame3761 == null) return;

        // The low four bits of SEQ pick the queued command, the same masking sendReadMsg uses for
        // the serial.
        int pfc = frame3761.getSEQ() & 0x0F;

        if (frame3761.isDenyFrame()) {
            // A deny frame is matched by serial, not by address. If no command is waiting under
            // that serial, the frame is ignored.
            SPLCommand splCommand = cancelTaskWithSerialThenRemove(pfc);
            if (splCommand == null) {
                return;
            }

            // 拒绝否认帧
            String deny = getStringRes(R.string.deny);
            // The command's flag key stands in for the address, so the denial is stored for that
            // point as a failed read.
            updatePointDataRcv(splCommand.flagKey(), deny, false);
        } else {
            byte afn = frame3761.getAFN();
            int Fn = frame3761.getDATA().getFn();

            Log.e(TAG, String.format("AFN: %s, Fn: %d", ConvertUtil.byte2HexString(afn), Fn));

            // Only AFN 16, Fn 9 replies are handled; any other 3761 frame is logged and dropped.
            if (afn == 16 && Fn == 0x09) {
                byte[] afnValue = frame3761.getDATA().getDATA();
                AFN10F93761 afn10F9 = new AFN10F93761(afnValue);
                // 返回的表地址
                String addressCommand = afn10F9.addressStr();
                // 收到即判断任务存在, 存在即移除
                cancelTaskWithKeyThenRemove(addressCommand);

                // 只处理的抄读业务
                if (!afn10F9.isTransmitRcvData()) {
                    // A transfer error counts as a failed read, and its text is stored for the
                    // point as well as shown.
                    String transmitError = afn10F9.transmitError();
                    ToastUtils.showShort(transmitError);
                    updatePointDataRcv(addressCommand, transmitError, false);
                } else {
                    byte[] transmitDataFlag = afn10F9.transmitDataFlag();
                    byte[] transmitDataRcv = afn10F9.transmitDataRcv();
                    // The returned data identifier and payload are turned into display text; only
                    // this branch counts as a successful read.
                    String message645 = MessageParser645.parse645Data(transmitDataFlag, transmitDataRcv);
                    LogUtils.iTag(TAG, "transmitR: " + message645);
                    updatePointDataRcv(addressCommand, message645, true);
                }
            }
        }
    }

    /**
     * 处理收到地址的抄读结果
     *
     * @param receivedAddress 地址
     * @param message645      上一层读取好的645数据
     */
    private void updatePointDataRcv(String receivedAddress, String message645, boolean successRead) {
        // 有可能收到其他深抄表命令的返回
        if (receivedAddress.equals(mPointList.get(mReadCurrent).getPointAddr())) {
            // The answer for the current point is the common case. Otherwise the reply may belong
            // to another read, so the point is looked up by address.
            updatePointData(mReadCurrent, message645);
        } else {
            // 搜索所有筛选
            int index = getReceiveIndexByAddress(receivedAddress);
            updatePointData(index, message645);
        }

        // In a wheel read every result, success or failure, moves the wheel on; a single read just
        // returns to idle.
        if (inWheelRead()) {
            // 轮抄的ui改变
            // 成功 or 失败, 次数累计
            if (successRead) {
                mReadSuccessCount += 1;
            } else {
                mReadFailCount += 1;
            }
            updateTitleData();
            // 判断是否抄完, 否则-> 继续
            completedOrNext();
        } else {
            // 点抄弹窗, 标识停止中...
            mReadType = TYPE_READ_AIDL;
            dismissProgress();
        }
    }

    /**
     * 是否完成, 完成即成功, 否则继续
     */
    private void completedOrNext() {
        // 结束则停止
        if (mReadCurrent >= mPointSize - 1) {
            // 提示任务结束
            stopWheel(true);
        } else {
            // 继续下一个测量点
            mReadCurrent++;
            // The last index is mPointSize - 1. With 3 points, results at indices 0 and 1 send the
            // next point, and the result at index 2 stops the wheel with isEnd true. The type
            // check keeps a stopped wheel from sending again.
            if (inWheelRead()) {
                sendReadMsg(mPointList.get(mReadCurrent));
            }
        }
    }

    /**
     * 通过返回地址获取本地的顺序位置
     *
     * @param address 地址
     * @return 顺序位置
     */
    private int getReceiveIndexByAddress(String address) {
        // Empty and unknown addresses both return mReadCurrent, so their result is written to the
        // point being read; a duplicated address resolves to its first position.
        if (TextUtils.isEmpty(address)) return mReadCurrent;

        for (int i = 0; i < mPointSize; i++) {
            if (address.equals(mPointList.get(i).getPointAddr())) {
                return i;
            }
        }
        return mReadCurrent;
    }

    /**
     * 对本地表号按在线状态进行排序
     */
    private void sortByOnlineState() {
        // Topology is stored in preferences under this concentrator's key as a JSON list of
        // NodeInformation. Missing or empty data leaves flags and order unchanged.
        String topology = PreferencesCache.getTopology(FilePathUtil.getTopologyKey(mCcoId));
        if (TextUtils.isEmpty(topology)) {
            // 不存在拓扑信息
            return;
        }

        List<NodeInformation> onLineList = JsonUtil.fromJsonType(topology, new TypeToken<List<NodeInformation>>() {
        });
        if (FrameUtil.isEmpty(onLineList)) return;

        // A point is flagged online on its first node with an equal address; points without a
        // match keep their current flag.
        for (RotationPoint node : mPointList) {
            String addressPoint = node.getPointAddr();

            for (NodeInformation onLineNode : onLineList) {
                String onlineAddress = onLineNode.getAddress();
                if (onlineAddress.equals(addressPoint)) {
                    LogUtils.iTag(TAG, String.format("online: %s, point: %s", onlineAddress, addressPoint));
                    node.setOnline(true);
                    break; // 每一个点可能重复, 遍历直到第一个
                }
            }
        }

        // 按在线状态排序
        SortUtil.sortPointReadingByOnlineState(mPointList);
        // The sort works on mPointList itself, so the adapter is refreshed afterwards.
        mRotationPointAdapter.notifyDataSetChanged();
    }

    @Override
    protected void denyRetryStop() {
    }

    @Override
    protected void errorRetryStop() {
    }

    @Override
    protected void parse3762(GDW3762 g3762, ProtocolEnum protocolEnum) {

    }

    @Override
    protected void parsePeripheral(byte[] frame) {
    }


    /**
     * Stops any wheel read before closing the screen.
     */
    public void onReturn(View v) {
        stopWheel(false);
        finish();
    }

    @Override
    public void onBackPressed() {
        stopWheel(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        stopWheel(false);
        super.onDestroy();
    }

    /**
     * 将指定项移动到表列表的正确位置.
     * 不推荐使用除 0 以外的参数
     *
     * @param position 表的本地存储位置
     */
    private void adjustPointsSequence(int position) {
        // Moves the point at position to the front and keeps the rest in order, so [A, B, C] with
        // position 2 becomes [C, A, B]. Position 0 is already at the front, so it only needs a
        // refresh.
        if (position == 0) {
            mRotationPointAdapter.notifyDataSetChanged();
            return;
        }

        List<RotationPoint> list = new ArrayList<>();

        // position must be a valid index into mPointList.
        RotationPoint remove = mPointList.remove(position);
        if (remove != null && list.add(remove) && list.addAll(mPointList)) {
            mPointList.clear();
            if (mPointList.addAll(list)) {
                mRotationPointAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Timeout action for one read. doInBackground returns at once so the result reaches onSuccess,
     * which stores the timeout text as a failed read for taskAddress; in a wheel read that counts
     * a failure and sends the next point.
     */
    private class ReadTimeoutTask extends ThreadUtils.Task {
        String taskFlag;
        String taskAddress;
        byte[] taskCommand;

        ReadTimeoutTask(String _flag, String _address, byte[] _command) {
            this.taskFlag = _flag;
            this.taskAddress = _address;
            this.taskCommand = _command;
        }

        @Override
        public Object doInBackground() {
            return true;
        }

        @Override
        public void onSuccess(Object result) {
            LogUtils.wTag(TAG, taskAddress + " read timeout!");
            updatePointDataRcv(taskAddress, getStringRes(R.string.timeout), false);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(Throwable t) {
        }
    }
}
