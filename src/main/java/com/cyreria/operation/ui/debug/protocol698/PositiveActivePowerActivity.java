/*
 * Reads forward active energy from each DL/T 698 meter listed for the connected concentrator,
 * either one point at a time or all points in turn, and shows each point's result in a list. The
 * start button's text doubles as the run state: it begins a run that sends one wrapped read, waits
 * for either the reply or its timeout task, and then moves on to the next index. Replies arrive
 * through parse698, which unwraps the proxied meter frame in parseProxy698. The success, failure
 * and index counters are shared by the button handlers, the reply parser and the timeout task.
 */
package com.cyreria.operation.ui.debug.protocol698;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.CacheDataUtil;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.MeterReadingInformation;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.apdu.Parse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseOAD;
import com.cyreria.operation.protocol.dlt698.apdu.ParseResponse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseTransResult;
import com.cyreria.operation.protocol.dlt698.appClass.TransResult;
import com.cyreria.operation.protocol.dlt698.generalDataType.COMDCB;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OI;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.debug.adapter.ConcurrentPointAdapter;
import com.cyreria.operation.ui.debug.model.MeterReadEnum;
import com.cyreria.operation.ui.debug.utils.ModelConvertUtils;
import com.cyreria.operation.ui.debug.utils.SortUtil;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.CountUpUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PositiveActivePowerActivity extends BasicQueueActivity implements View.OnClickListener, OnItemChildClickListener {

    /**
     * Log tag shared by every LogUtils call in this activity.
     */
    private static final String TAG = "PositiveActivePower";
    private TextView mTimeConsumingText;
    private TextView mPointTotalText;
    private TextView mFailedCountText;
    private TextView mSuccessCountText;
    private TextView mSuccessRateText;
    private RecyclerView mContentRecycler;
    private TextView mReadingStartText;
    /**
     * Shows mRotationPointList; rows are redrawn whenever a point's reading text changes.
     */
    private ConcurrentPointAdapter mRotationPointAdapter;
    private List<RotationPoint> mRotationPointList;
    /**
     * Read mode: AIDL when idle, ROTATIONAL during a run, and POINT after a single row is tapped.
     */
    private MeterReadEnum meterReadEnum;
    private boolean isReadingStart;
    private boolean isReadingComplete;
    /**
     * Index of the next point a run will send to; a manual row read also sets it to the tapped
     * row.
     */
    private int mReadingIndex;
    private int mReadingSuccessCount;
    private int mReadingFailedCount;
    private CountUpUtils mCountUpUtils;
    /**
     * Per-read timeout in milliseconds, 5000 by default; initData raises it to 10000 when
     * ClientManager reports isSo().
     */
    private long READ_TIMEOUT_DEFAULT = 5 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_read_concurrent);

        initView();
        initData();

        requestStoragePermission();
    }

    /**
     * Initial view components
     */
    private void initView() {
        // Leaving through the title's back control cancels queued tasks and stops any run before
        // finishing, so no timeout task fires after the screen closes.
        TitleFragment title = titleFragment(R.id.fragment_meter_read_concurrent);
        title.setTitleText(R.string.debug_hplc_concurrent_read);
        title.setPreviousListener(view -> {
            cancelAllTask();
            stopRotationRead();
            finish();
        });

        TextView ccoIdText = findViewById(R.id.tv_concurrent_read_courts);
        mTimeConsumingText = findViewById(R.id.tv_concurrent_read_consuming);
        mPointTotalText = findViewById(R.id.tv_concurrent_read_total_point);
        mFailedCountText = findViewById(R.id.tv_concurrent_read_total_failed);
        mSuccessCountText = findViewById(R.id.tv_concurrent_read_total_success);
        mSuccessRateText = findViewById(R.id.tv_concurrent_read_success_percent);
        mReadingStartText = findViewById(R.id.tv_concurrent_read_start);
        TextView resultSaveText = findViewById(R.id.tv_concurrent_read_result_save);
        mReadingStartText.setOnClickListener(this);
        resultSaveText.setOnClickListener(this);

        // Recycler
        mContentRecycler = findViewById(R.id.rv_concurrent_read_content);
        mContentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mContentRecycler.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // Created with no data; initData fills it once the cached points are loaded.
        mRotationPointAdapter = new ConcurrentPointAdapter(null);
        mContentRecycler.setAdapter(mRotationPointAdapter);
        mRotationPointAdapter.addChildClickViewIds(R.id.tv_item_meter_read_point);
        mRotationPointAdapter.setOnItemChildClickListener(this);

        // Shows the concentrator id, or the "not connected" string when mCcoId is empty.
        ccoIdText.setText(TextUtils.isEmpty(mCcoId) ? getStringRes(R.string.connect_state_ununited) : mCcoId);
    }

    /**
     * Initial data
     */
    private void initData() {
        // 计时工具类
        mCountUpUtils = new CountUpUtils();
        // Starts idle, with the run marked complete, so isReadingStart() is false and row taps are
        // allowed.
        initializeVar(false, true, MeterReadEnum.AIDL, getStringRes(R.string.meter_read_start));

        mRotationPointList = new ArrayList<>();
        List<RotationPoint> pointDetailList = CacheDataUtil.getPointDetailList();
        // Without cached points the adapter is never filled and the topology and timeout steps
        // below are skipped.
        if (FrameUtil.isEmpty(pointDetailList)) {
            ToastUtils.showShort("没有测量点信息");
            return;
        } else {
            mRotationPointList.addAll(pointDetailList);
        }
        // The list handed over is the same one that updateMetersData and sortMeterByOnline change
        // before they call notifyDataSetChanged.
        mRotationPointAdapter.setNewInstance(mRotationPointList);
        mPointTotalText.setText(String.valueOf(mRotationPointList.size()));

        // 获取当前集中器下的节点
        List<NodeInformation> topologyList = CacheDataUtil.getTopologyList(mCcoId);
        // An empty topology stops here, so points keep their default online state and the longer
        // timeout below is never applied.
        if (FrameUtil.isEmpty(topologyList)) {
            showHintDialog(getStringRes(R.string.hint_topology_empty));
            return;
        }
        // 初始化测量点并按照在线状态排序
        sortMeterByOnline(topologyList);

        // Only reached when both the point list and the topology list are non-empty.
        if (ClientManager.getManager().isSo()) READ_TIMEOUT_DEFAULT = 10 * 1000;
    }

    /**
     * Resets the read index and sets the mode flags and the button label together, so the label
     * text that onClick compares against always matches the state.
     */
    private void initializeVar(boolean isReadingStart, boolean isReadingComplete, MeterReadEnum meterReadEnum, String text) {
        mReadingIndex = 0;
        this.isReadingStart = isReadingStart;
        this.isReadingComplete = isReadingComplete;
        this.meterReadEnum = meterReadEnum;
        mReadingStartText.setText(text);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_concurrent_read_start) {
            // Ignores a repeated tap that comes too soon, so one press cannot start and then stop
            // a run.
            if (ButtonUtils.isFastDoubleClick(R.id.tv_concurrent_read_start)) return;
            // The button label decides the action: the start text begins a run, the end text stops
            // it.
            String rTag = mReadingStartText.getText().toString().trim();
            if (getStringRes(R.string.meter_read_start).equals(rTag)) {
                startRotationRead();
            } else if (getStringRes(R.string.meter_read_end).equals(rTag)) {
                stopRotationRead();
                ToastUtils.showShort(R.string.meter_read_end);
            }
        } else if (view.getId() == R.id.tv_concurrent_read_result_save) {
            // Saves the current list with its total, failed and success counts under the
            // concentrator id.
            MeterReadingInformation ri = new MeterReadingInformation(mRotationPointList.size(), mReadingFailedCount,
                    mReadingSuccessCount);
            boolean saveResult = SplFileCache.saveResultRotationReadings(mCcoId, mRotationPointList, ri);
            if (saveResult) {
                ToastUtils.showShort(R.string.success_save);
            } else {
                ToastUtils.showShort(R.string.fail_save);
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Single-point reads are refused while a run is active, because the row read would share
        // mReadingIndex and the run's timeout handling.
        if (isReadingStart()) {
            ToastUtils.showShort(R.string.first_meter_read_end);
            return;
        }
        if (view.getId() == R.id.tv_item_meter_read_point) {
            meterReadEnum = MeterReadEnum.POINT;
            mReadingIndex = position;
            sendReadMsg(mRotationPointList.get(mReadingIndex));
            ToastUtils.showShort(R.string.point_reading);
        }
    }

    /**
     * True only while a run is active: ROTATIONAL mode, started and not yet complete.
     */
    private boolean isReadingStart() {
        return MeterReadEnum.ROTATIONAL == meterReadEnum && isReadingStart && !isReadingComplete;
    }

    /**
     * 运行抄表
     */
    private void startRotationRead() {
        if (FrameUtil.isEmpty(mRotationPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
            return;
        }
        // Counters are cleared before the first send, so a new run's totals do not carry over from
        // the last one.
        mReadingFailedCount = 0;
        mReadingSuccessCount = 0;
        initializeVar(true, false, MeterReadEnum.ROTATIONAL, getStringRes(R.string.meter_read_end));
        updateTitleData();

        long start = System.currentTimeMillis();
        // The elapsed-time display starts before the first frame is handed off.
        mCountUpUtils.start(mTimeConsumingText, start);

        // 开始抄表
        readWithIndexThenAdditional();
    }

    /**
     * 轮抄递归
     */
    private synchronized void readWithIndexThenAdditional() {
        // A call past the last point sends nothing; it ends the run only once isReadCompleted
        // holds, otherwise the end is detected in the reply and timeout handlers.
        if (mReadingIndex >= mRotationPointList.size()) {
            if (isReadingStart() && isReadCompleted()) {
                stopRotationRead();
                ToastUtils.showShort(R.string.done_meter_read);
            }
            return;
        }
        RotationPoint rotationPoint = mRotationPointList.get(mReadingIndex);
        byte protocolType = ModelConvertUtils.getReadMeterProtocolType(rotationPoint.getProtocolType());
        // Only 698 meters get a frame. Any other point is marked, counted as failed, and the
        // method recurses to the next index, so each call sends at most one frame. A run of k
        // non-698 points in a row recurses k levels.
        if (3 == protocolType) {         // 只抄读698电表
            sendReadMsg(rotationPoint);
            mReadingIndex += 1;
        } else {
            updateMetersData(rotationPoint.getPointAddr(), getStringRes(R.string.not_meter_698));
            mReadingFailedCount += 1;
            mReadingIndex += 1;
            readWithIndexThenAdditional();
        }
    }

    /**
     * 发送抄表报文
     */
    private void sendReadMsg(RotationPoint ro) {
        // 初始化命令
        String mtrAddr = ro.getPointAddr();
        byte[] mtrAddrArray = FrameUtil.convertId2Array(mtrAddr);
        byte protocolType = ModelConvertUtils.getReadMeterProtocolType(ro.getProtocolType());
        // Two separate piIds: this one is placed in the inner meter frame and used as the command
        // id, and the next one goes on the wrapping 3762 command.
        int piId = PiId.getPiId();

        // 电表698协议
        int piIdTrans = PiId.getPiId();
        byte[] api = FramingGet698.getElectricReadMsg((byte) piId, mtrAddr, mtrAddrArray);

        OAD oadTrans = new OAD((short) 0xF209, (byte) 0x00, (byte) 0x00);
        COMDCB port = new COMDCB(new byte[]{(byte) 0x06, 0x02, 0x08, 0x01, 0x00});
        // Puts the 698 meter request inside a concentrator command addressed to mCcoId, using the
        // fixed port object and port parameters built above.
        byte[] fullFrameData = CommandGetter.wrap3762Command(api, mCcoId, piIdTrans, oadTrans, port, true);

        // 任务设置抄表超时及抄表下一只表
        MeterReadTimeoutTask task = new MeterReadTimeoutTask(mtrAddr);
        SPLCommand command = new SPLCommand(piId, -1, mtrAddr, fullFrameData);
        command.setTask(task);
        command.setTimeout(READ_TIMEOUT_DEFAULT);
        sendThenScheduleTimeoutTask(command);

        LogUtils.iTag(TAG, String.format(L, "抄读: %s, 协议类型: %d.", mtrAddr, protocolType));
        // The row shows "reading" until the parsed value, an error or a timeout replaces it.
        updateMetersData(mtrAddr, getStringRes(R.string.in_reading));
    }

    private void stopRotationRead() {
        // Freezes the timer at the elapsed text currently shown.
        mCountUpUtils.stop(mTimeConsumingText.getText().toString().trim());
        dismissProgress();
        // Returns to idle with the start label, so the next button tap begins a new run.
        initializeVar(false, true, MeterReadEnum.AIDL, getStringRes(R.string.meter_read_start));
        updateTitleData();
        // temp log
        String s = String.format(Locale.CHINA, "STOP -> 任务缓存: %d, 失败: %d, 成功: %d.", cacheSize(), mReadingFailedCount,
                mReadingSuccessCount);
        SplFileCache.saveTranscriberExceptionMsg(s);
    }

    /**
     * 根据地址更新测量点数据
     *
     * @param address 电表地址
     * @param data    更新的数据
     */
    private void updateMetersData(String address, String data) {
        // An empty address cannot match a row, so only a toast is shown.
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort("ADDRESS NULL.");
            return;
        }
        // Posted to the UI thread, so the row changes after the current handler returns. Only
        // the first point whose address matches is updated, so with duplicate addresses only the
        // earliest row changes.
        mContentRecycler.post(() -> {
            for (RotationPoint rp : mRotationPointList) {
                if (address.equals(rp.getPointAddr())) {
                    rp.setActivePoweer(data);
                    break;
                }
            }
            mRotationPointAdapter.notifyDataSetChanged();
        });
    }

    private void updateTitleData() {
        // Posted for the same reason as updateMetersData. The rate is success over total points
        // times 100, with at most two decimals; for example 7 of 9 formats as 77.78%.
        mFailedCountText.post(() -> {
            mFailedCountText.setText(String.valueOf(mReadingFailedCount));
            mSuccessCountText.setText(String.valueOf(mReadingSuccessCount));
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(2);
            mSuccessRateText.setText(format.format((float) mReadingSuccessCount / mRotationPointList.size() * 100).concat(
                    "%"));
        });
    }

    /**
     * Complete when every point has been sent (index equals size) and the success and failure
     * counts together cover all points. For example, with 5 points, index 5, 3 successes and 2
     * failures is complete, but index 5 with 4 results is not.
     */
    private boolean isReadCompleted() {
        return mReadingIndex == mRotationPointList.size() &&
                mReadingSuccessCount + mReadingFailedCount >= mRotationPointList.size();
    }

    @Override
    protected void parsePeripheral(byte[] msg) {
    }

    @Override
    protected void parse3761(String msg, GDW3761 frame) {
    }

    @Override
    protected void parse3762(GDW3762 frame, ProtocolEnum protocolEnum) {
    }

    /**
     * Handles the concentrator's reply: each transparent-transfer result that carries bytes is
     * parsed as an inner 698 frame from the meter and passed to parseProxy698.
     */
    @Override
    protected void parse698(FrameDlt698 frame) {
        if (frame == null) return;
        FieldDlt698 field = new FieldDlt698(frame);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field.apdu));
        ArrayList<Parse698> results = new ParseResponse698(field).results;
        if (FrameUtil.isEmpty(results)) {
            LogUtils.eTag(TAG, "parse 698 NULL response!");
            return;
        }
        for (Parse698 r : results) {
            if (r instanceof ParseTransResult) {
                ParseTransResult ptr = (ParseTransResult) r;
                // A non-zero dar means the transfer itself failed; only the progress dialog is
                // dismissed, and the pending timeout task still ends the read.
                if (ptr.dar != 0) {
                    dismissProgress();
                    continue;
                }
                if (ptr.appClass != null) {
                    TransResult tr = (TransResult) ptr.appClass;
                    if (FrameUtil.isEmpty(tr.transResult)) continue;
                    parseProxy698(new FrameDlt698(tr.transResult));
                }
            }
        }
    }

    /**
     * Takes the meter's own 698 frame. Any error cancels that meter's pending timeout and
     * immediately advances the run, or finishes it once isReadCompleted holds. Parse exceptions
     * are caught and shown as a toast.
     */
    private void parseProxy698(FrameDlt698 f) {
        if (f == null) return;
        try {
            // 获取电表698返回的数据
            FieldDlt698 tranField = new FieldDlt698(f);
            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(tranField.apdu));
            ToastUtils.showShort(ConvertUtil.bytes2HexString(tranField.apdu));
            // 缓存key，用于缓存任务Command: 电表地址 (服务器地址去掉标志字节, 字节倒序)
            String key = ConvertUtil.bytes2HexString(FrameUtil.convertId2Array(ConvertUtil.bytes2HexString(
                    Arrays.copyOfRange(tranField.serverAddr, 1, tranField.serverAddr.length))));
            LogUtils.iTag(TAG, key);
            ToastUtils.showShort(key);

            // 跳过APDU前3个字节后解析OAD及结果
            ParseOAD parse = new ParseOAD(Arrays.copyOfRange(tranField.apdu, 3, tranField.apdu.length));
            if (parse.dar != 0) {
                // A reply whose point has already timed out was counted then, and is dropped.
                if (cancelTaskWithKeyThenRemove(key) == null) return;
                ToastUtils.showShort(MessageParser698.getDarErrorDescription(parse.dar));
                mReadingFailedCount += 1;
                updateMetersData(key, MessageParser698.getDarErrorDescription(parse.dar));
                updateTitleData();
                // 完成抄表的收尾工作
                if (isReadCompleted()) {
                    stopRotationRead();
                    ToastUtils.showShort(R.string.done_meter_read);
                } else if (isReadingStart()) {
                    // 往下个任务推进
                    readWithIndexThenAdditional();
                }
                return;
            }
            // 是否为当前电量的OAD(0010)
            if (!new OI((short) 0x0010).equal(parse.oad.obj)) return;
            // 电能属性2
            if (0x02 != parse.oad.attr) return;

            // 解析正向有功电能数据
            String kVal = MessageParser698.parse00100201(f.frame);
            // 任务列表中移除任务
            if (cancelTaskWithKeyThenRemove(key) == null) return;
            mReadingSuccessCount += 1;
            updateMetersData(key, kVal);
            updateTitleData();

            ToastUtils.showShort(key + ": " + kVal);
            // 完成抄表的收尾工作
            if (isReadCompleted()) {
                stopRotationRead();
                ToastUtils.showShort(R.string.done_meter_read);
            } else if (isReadingStart()) {
                // 往下个任务推进
                readWithIndexThenAdditional();
            }
        } catch (Exception e) {
            ToastUtils.showShort("698" + getStringRes(R.string.abnormal_parse_protocol));
            e.printStackTrace();
        }
    }

    /**
     * 按照测量点在线状态排序
     *
     * @param topologyList List<NodeInformation>
     */
    private void sortMeterByOnline(List<NodeInformation> topologyList) {
        // Marks a point online when some topology node has the same address. Points are only ever
        // set online here, never offline, and each point scans the whole topology, so the cost is
        // points times nodes.
        for (RotationPoint pointLocal : mRotationPointList) {
            String pointAddress = pointLocal.getPointAddr();
            for (NodeInformation nodeRemote : topologyList) {
                String nodeAddress = nodeRemote.getAddress();
                if (!nodeAddress.equals(pointAddress)) continue;
                LogUtils.iTag(TAG, String.format("nodeAddress: %s, pointAddress: %s", nodeAddress, pointAddress));
                pointLocal.setOnline(true);
                break;
            }
        }

        // Sorting changes the order of mRotationPointList in place, which is also the order a run
        // reads points in.
        SortUtil.sortPointReadingByOnlineState(mRotationPointList);
        mRotationPointAdapter.notifyDataSetChanged();
    }

    /**
     * 抄读超时任务类
     */
    private class MeterReadTimeoutTask extends ThreadUtils.Task<Integer> {
        private String mReadAddress;

        MeterReadTimeoutTask(String address) {
            mReadAddress = address;
        }

        String getAddress() {
            return mReadAddress;
        }

        @Override
        public Integer doInBackground() {
            return 0;
        }

        @Override
        public void onSuccess(Integer integer) {
            // Runs on the main thread, as replies do, and only while no reply has removed this
            // point's command. The row is always marked as timed out, but the failure count only
            // rises during a run, not after a single manual read.
            updateMetersData(mReadAddress, getStringRes(R.string.timeout));
            // 轮抄继续，手动抄不用
            if (isReadingStart()) {
                mReadingFailedCount += 1;
                updateTitleData();
            }
            // It then either ends the run or sends to the next point. The task is then removed by
            // its address key, so a reply that comes later is not counted.
            if (isReadCompleted()) {
                stopRotationRead();
                ToastUtils.showShort(R.string.done_meter_read);
            } else if (isReadingStart()) {
                // 往下个任务推进
                readWithIndexThenAdditional();
            }
            cancelTaskWithKeyThenRemove(mReadAddress);
        }

        @Override
        public void onCancel() {
            LogUtils.eTag(TAG, String.format("%s任务被取消.", mReadAddress));
        }

        @Override
        public void onFail(Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void denyRetryStop() {

    }
}
