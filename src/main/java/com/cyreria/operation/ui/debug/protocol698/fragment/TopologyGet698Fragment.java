/*
 * Reads a concentrator's network topology over DL/T 698 and compares the reported node addresses
 * with the cached measurement-point list, showing online, offline and out-of-record meters.
 * Tapping the start button clears the previous results and starts a one-second elapsed-time ticker
 * on mHandler. It then sends a GET frame with a 15 s timeout; error and deny callbacks each resend
 * at most twice before a hint dialog ends the query. Node batches given to refreshShowData
 * accumulate in mOnlineAddressList and mTopologyStructure. On completion two background tasks run
 * one after the other: the first finds cached points nobody reported, and its onSuccess starts the
 * second, which finds reported addresses missing from the cache. The shared isQueryCancel flag
 * gates the ticker, retries, payload parsing and the progress dialog.
 */
package com.cyreria.operation.ui.debug.protocol698.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.CacheDataUtil;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Frame698Util;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.appClass.TopologyInformation;
import com.cyreria.operation.protocol.dlt698.appClass.TopologyInformationList;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.adapter.DnbInfoAdapter;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.DateUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Labels show the online count, the offline count, the cached point total, the online rate and the
 * elapsed query time; two recyclers list offline points and reported addresses that are not in the
 * cache.
 */
public class TopologyGet698Fragment extends BasicFragment implements View.OnClickListener {
    private static final String TAG = "698TopologyGet";

    private TextView mOnlineCountText;
    private TextView mOfflineCountText;
    private TextView mDurationText;
    private TextView mTotalCountText;
    private TextView mOnlineRateText;
    private Button mTopologyGetButton;
    private RecyclerView mOfflineRecycler;

    private RelativeLayout mOutRecordLayout;
    private TextView mOutRecordSizeText;
    private RecyclerView mOutRecordRecycler;

    private DnbInfoAdapter mOfflineAdapter;

    private DnbInfoAdapter mOutRecordAdapter;
    private List<RotationPoint> mOutRecordList;

    /**
     * Set when a query starts; the ticker shows the time elapsed from this value.
     */
    private long mQueryStartTime = 0;
    /**
     * Set by stopTopologyGet and cleared by startTopologyGet; while true the ticker stops
     * rescheduling, progress is not shown, and retry and parse callbacks return early.
     */
    private boolean isQueryCancel = false;

    /**
     * Both retry counters start at 0 and are reset by stopTopologyGet; values 0 and 1 trigger a
     * resend, and 2 gives up.
     */
    private int mErrorRetryCount = 0;
    private int mDenyRetryCount = 0;

    private ProgressDialog mProgressDialog;

    /**
     * Filled by refreshShowData with each reported node's address string, then handed to
     * getOfflineNodes as the online addresses.
     */
    private ArrayList<String> mOnlineAddressList;
    /**
     * Offline points from the last comparison; the save button writes this list along with the
     * topology.
     */
    private ArrayList<RotationPoint> mOfflineNodeList;

    /**
     * NodeInformation of every reported node in reply order; posted on EventBus, saved, and its
     * size drives the node count and the online count.
     */
    private ArrayList<NodeInformation> mTopologyStructure;

    //缓存采集点数据
    private List<RotationPoint> mPointList;

    /**
     * Message 0x01 refreshes the elapsed-time label; other message codes return false, leaving
     * them to default handling.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    mDurationText.setText(DateUtils.getDatePoor(mQueryStartTime));
                    // Re-posts itself every 1000 ms until cancelled; stopTopologyGet also removes
                    // pending messages so the ticker halts at once.
                    if (!isQueryCancel) {
                        mHandler.sendEmptyMessageDelayed(0x01, 1000);
                    }
                    return true;
                default:
                    return false;
            }
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData attaches adapters to the recyclers
        // that initView looks up.
        View view = inflater.inflate(R.layout.fragment_topology_get, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void initView(View view) {
        mOnlineCountText = view.findViewById(R.id.tvOnlineNo);
        mOfflineCountText = view.findViewById(R.id.tvOfflineNo);
        mDurationText = view.findViewById(R.id.tvTqmss);
        mTotalCountText = view.findViewById(R.id.tvSum);
        mOnlineRateText = view.findViewById(R.id.tvClds);

        mTopologyGetButton = view.findViewById(R.id.butGet);
        TextView courtsIdText = view.findViewById(R.id.tvTqh);
        courtsIdText.setText(mApplication.courtsId());

        mOfflineRecycler = view.findViewById(R.id.myRecyclerView);
        mOfflineRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mOfflineRecycler.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));

        Button storageButton = view.findViewById(R.id.btn_topology_result_save);
        Button upLineButton = view.findViewById(R.id.btn_topology_get_online);

        mTopologyGetButton.setOnClickListener(this);
        storageButton.setOnClickListener(this);

        upLineButton.setVisibility(View.GONE);
        upLineButton.setOnClickListener(this);

        mOutRecordLayout = view.findViewById(R.id.rl_topology_get_out_record_layout);
        mOutRecordSizeText = view.findViewById(R.id.tv_topology_record_out_count);
        mOutRecordRecycler = view.findViewById(R.id.rv_topology_get_record_out);
        mOutRecordRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mOutRecordRecycler.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
    }

    private void initData() {
        // One dialog is created here and reused for every phase: querying, retrying, offline and
        // out-of-record processing.
        mProgressDialog = DialogUtil.createProgressDialog(mContext);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mOnlineAddressList = new ArrayList<>();
        mOfflineNodeList = new ArrayList<>();
        mTopologyStructure = new ArrayList<>();
        // Starts with no data; OfflineHandleTask swaps in mOfflineNodeList via setNewInstance,
        // whereas the out-record adapter wraps mOutRecordList and is updated in place.
        mOfflineAdapter = new DnbInfoAdapter(null);
        mOfflineRecycler.setAdapter(mOfflineAdapter);

        // Cached points are loaded once per view; when empty only a toast appears, the total label
        // stays unset, and getOfflineNodes later refuses to compare.
        mPointList = CacheDataUtil.getPointDetailList();
        if (FrameUtil.isEmpty(mPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
        } else {
            mTotalCountText.setText(String.format(" %s", mPointList.size()));
        }

        mOutRecordList = new ArrayList<>();
        mOutRecordAdapter = new DnbInfoAdapter(mOutRecordList);
        mOutRecordRecycler.setAdapter(mOutRecordAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.butGet) { // 开始查询
            // Without a connection nothing is reset or sent; only a toast appears.
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.connect_state_ununited);
                return;
            }
            startTopologyGet();
        } else if (id == R.id.btn_topology_result_save) {
            // Saves whatever the current topology and offline lists hold under the concentrator
            // id, which may be empty if no query has finished.
            if (SplFileCache.saveResultTopology(mApplication.courtsId(), mTopologyStructure, mOfflineNodeList)) {
                ToastUtils.showShort(R.string.success_save);
            } else {
                ToastUtils.showShort(R.string.fail_save);
            }
        }
    }

    /**
     * 发送获取拓扑信息的请求帧
     */
    private void getTopologyInformation() {
        // A fresh PIID is drawn for every frame, including resends, and its decimal string becomes
        // the command tag.
        byte piId = (byte) PiId.getPiId();
        OAD oad = new OAD((short) 0xF209, (byte) 0x07, (byte) 0x00);
        byte[] courtsAddress = FrameUtil.convertId2Array(mApplication.courtsId());
        // The target is a single-address TSA built from the concentrator id shown in the header.
        TSA tsa = new TSA(TSA.AddrType.single, (byte) 0, courtsAddress);
        byte control = Frame698Util.getControlField(0, 1, 0, 3);

        byte[] command = FramingGet698.getObjectParameter(oad, tsa, control, piId, 0);

        String tag = String.valueOf(piId);
        TimeoutTask timeoutTask = new TimeoutTask(tag, command);

        SPLCommand frame = new SPLCommand(piId, -1, tag, command);
        frame.setTask(timeoutTask);
        // The 15 s timeout and the attached TimeoutTask go to the base-class send, which schedules
        // the timeout handling.
        frame.setTimeout(15 * 1000);
        sendThenScheduleTimeoutTaskFixedCount(frame);
    }

    private void startTopologyGet() {
        // Order matters: the cancel flag is cleared before showProgressInQuery, which would
        // otherwise skip the dialog after an earlier stop, and the lists are cleared before new
        // replies arrive.
        disableTriggerButton();
        isQueryCancel = false;

        mOfflineNodeList.clear();
        mOnlineAddressList.clear();
        mTopologyStructure.clear();

        mOutRecordList.clear();

        mQueryStartTime = System.currentTimeMillis();
        mHandler.sendEmptyMessage(0x01);

        // Posting an empty list tells EventBus subscribers to drop the previous topology before
        // new nodes arrive.
        EventBus.getDefault().post(new ArrayList<NodeInformation>());

        getTopologyInformation();
        showProgressInQuery(getStringRes(R.string.getting_topology));
    }

    /**
     * Resetting both counters gives the next query its full retries; the toast reports the number
     * of collected nodes, 0 when none.
     */
    public void stopTopologyGet(boolean showDialog) {
        isQueryCancel = true;
        mErrorRetryCount = 0;
        mDenyRetryCount = 0;

        if (showDialog) {
            int nodeCount = 0;
            if (!FrameUtil.isEmpty(mTopologyStructure)) {
                nodeCount = mTopologyStructure.size();
            }
            String tintText = String.format(getStringRes(R.string.done_get_topology_count_d), nodeCount);
            ToastUtils.showShort(tintText);
        }

        DialogUtil.dismissProgressDialog(mProgressDialog);
        enableTriggerButton();
        // Removing every message ends the elapsed-time ticker even if a tick is already queued.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showProgressInQuery(String message) {
        // After a stop, a late callback cannot reopen the dialog.
        if (isQueryCancel) { return; }
        DialogUtil.showProgressDialog(mProgressDialog, message);
    }

    private void disableTriggerButton() {
        if (mTopologyGetButton == null) { return; }
        mTopologyGetButton.setEnabled(false);
        mTopologyGetButton.setBackgroundResource(R.drawable.shape_disable_8);
    }

    private void enableTriggerButton() {
        if (mTopologyGetButton == null) { return; }
        mTopologyGetButton.setEnabled(true);
        mTopologyGetButton.setBackgroundResource(R.drawable.primary_corner);
    }

    @Override
    protected void errorRetryStop() { }

    @Override
    protected void denyRetryStop() { }

    /**
     * Trace: count 0 resends and becomes 1, 1 resends and becomes 2, then at 2 the dialog closes
     * and a hint appears whose button stops the query; the original send plus two resends make
     * three attempts.
     */
    public void errorRetry() {
        if (isQueryCancel) {
            mErrorRetryCount = 0;
            return;
        }

        if (mErrorRetryCount == 2) {
            DialogUtil.dismissProgressDialog(mProgressDialog);
            showHintDialog(getStringRes(R.string.check_courts));
        } else {
            getTopologyInformation();
            showProgressInQuery(getStringRes(R.string.courts_error_get_topology_again));
            mErrorRetryCount++;
        }
    }

    /**
     * Same three-attempt scheme as errorRetry, counted separately, so error and deny failures do
     * not share a budget.
     */
    public void denyRetry() {
        if (isQueryCancel) {
            mDenyRetryCount = 0;
            return;
        }

        if (mDenyRetryCount == 2) {
            DialogUtil.dismissProgressDialog(mProgressDialog);
            // The format receives 3 and an empty string for its placeholders.
            showHintDialog(String.format(getStringRes(R.string.end_task_frame_deny_n),3, ""));
        } else {
            getTopologyInformation();
            showProgressInQuery(getStringRes(R.string.courts_deny_get_topology_again));
            mDenyRetryCount++;
        }
    }

    /**
     * Appends without clearing, so several reply batches build up one list; a copy of the whole
     * accumulated list is posted on EventBus after each batch (the structure view clears the list it
     * was last given), and each node costs a 1 ms sleep on the calling
     * thread.
     */
    public void refreshShowData(TopologyInformationList information) {
        Log.i(TAG, information.toString());

        for (TopologyInformation node : information.getNodeList()) {
            NodeInformation nodeInformation = node.getNodeInformation();

            mOnlineAddressList.add(node.nodeAddressStr());
            mTopologyStructure.add(nodeInformation);

            TimeUtil.sleep(1L);
        }

        EventBus.getDefault().post(new ArrayList<>(mTopologyStructure));
    }

    /**
     * Ignored once cancelled; on completion it stops with a count toast, starts the offline
     * comparison, posts the final list and stores it as JSON under the concentrator's topology
     * key.
     */
    public void parseTopologyPayload(byte[] payload) {
        if (isQueryCancel) { return; }
        if (queryCompleted()) {
            stopTopologyGet(true);
            getOfflineNodes(mOnlineAddressList);
            EventBus.getDefault().post(new ArrayList<>(mTopologyStructure));

            String json = JsonUtil.obj2String(mTopologyStructure);
            PreferencesCache.saveTopology(FilePathUtil.getTopologyKey(mApplication.courtsId()), json);
        }
    }

    private boolean queryCompleted() {
        if (isQueryCancel) {
            return false;
        }

        return true;
    }

    /**
     * Needs both a non-empty address list and a cached point list; otherwise a hint or toast is
     * shown and the dialog is closed.
     */
    private void getOfflineNodes(List<String> onlineNodes) {
        mHandler.sendEmptyMessage(0x02);
        LogUtils.eTag(TAG, "上线数: "+ onlineNodes.size());

        if (FrameUtil.isEmpty(onlineNodes)) {
            showHintDialog(getStringRes(R.string.empty_online_meter));
            DialogUtil.dismissProgressDialog(mProgressDialog);
            return;
        }

        if (FrameUtil.isEmpty(mPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
            DialogUtil.dismissProgressDialog(mProgressDialog);
            return;
        }

        // stopTopologyGet just re-enabled the button, so it is disabled again until
        // OutRecordHandleTask finishes.
        disableTriggerButton();
        DialogUtil.showProgressDialog(mProgressDialog, getStringRes(R.string.handling_offline_date));
        OfflineHandleTask task = new OfflineHandleTask(onlineNodes);
        // Runs after 100 ms on the single-thread executor, which keeps the two chained tasks in
        // order.
        ThreadUtils.executeBySingleWithDelay(task, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Works on a copy of mPointList and removes the first cached point matching each reported
     * address; the rest are offline. Example: cache A, B, C and reported B, D remove B, D matches
     * nothing, leaving A and C. Duplicate cached addresses lose only one entry per report.
     */
    private class OfflineHandleTask extends ThreadUtils.Task<ArrayList<RotationPoint>> {
        private List<String> mOnlineAddress;

        OfflineHandleTask(List<String> onlineAddress) {
            mOnlineAddress = onlineAddress;
        }

        @Override
        public ArrayList<RotationPoint> doInBackground() {
            ArrayList<RotationPoint> cacheList = new ArrayList<>(mPointList);
            for (String onlineAddress : mOnlineAddress) {
                Iterator<RotationPoint> cacheIter = cacheList.iterator();
                while (cacheIter.hasNext()) {
                    String cacheAddress = cacheIter.next().getPointAddr();
                    if (onlineAddress.equals(cacheAddress)) {
                        cacheIter.remove();
                        break;
                    }
                    // A 1 ms sleep for every mismatch makes the cost grow with addresses times
                    // points: 50 unmatched addresses against 100 points sleep at least 5 s.
                    TimeUtil.sleep(1L);
                }
            }

            return cacheList;
        }

        @Override
        public void onSuccess(ArrayList<RotationPoint> offlineNodes) {

            // The online count is the topology size minus one: 11 entries give 10.
            int onlineCount = mTopologyStructure.size()  - 1;
            mOnlineCountText.setTextColor(Color.BLACK);
            mOnlineCountText.setText(String.format(Locale.CHINESE, " %s", onlineCount));

            int offlineCount  = offlineNodes.size();
            String offlineCountStr = String.format(getStringRes(R.string.prefix_offline_count_d), offlineCount);
            mOfflineCountText.setText(offlineCountStr);

            mOfflineNodeList.clear();
            mOfflineNodeList.addAll(offlineNodes);
            mOfflineAdapter.setNewInstance(mOfflineNodeList);

            // The rate divides that count by the cached total: 10 of 40 gives 0.25, shown as
            // "25.00%"; getOfflineNodes already ensured the total is non-zero.
            double onlineRate = (double) onlineCount / mPointList.size();
            String rateValue = String.format(Locale.CHINESE, "%.2f", onlineRate * 100) + "%";
            mOnlineRateText.setText(rateValue);

            //计算档案外档案
            DialogUtil.showProgressDialog(mProgressDialog, getStringRes(R.string.handling_record_data));
            // Chained here so the out-of-record scan starts only after the offline results are
            // shown, using the same reported addresses.
            OutRecordHandleTask task = new OutRecordHandleTask(mOnlineAddress);
            ThreadUtils.executeBySingleWithDelay(task, 100, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onFail(Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * For each reported address, scans every cached point; an address with no equal point becomes
     * a new RotationPoint holding only that address. Example: cache A, B, C and reported B, D
     * yield D; a repeated reported address yields repeated entries.
     */
    private class OutRecordHandleTask extends ThreadUtils.Task<ArrayList<RotationPoint>> {

        private List<String> mOnlineAddress;

        OutRecordHandleTask(List<String> onlineAddress) {
            mOnlineAddress = onlineAddress;
        }

        @Override
        public ArrayList<RotationPoint> doInBackground() {
            ArrayList<RotationPoint> outRecordList = new ArrayList<>();

            for (String address : mOnlineAddress) {
                boolean isOutRecord = true;
                for (RotationPoint point : mPointList) {
                    if (address.equals(point.getPointAddr())) {
                        isOutRecord = false;
                        break;
                    }
                    TimeUtil.sleep(1L);
                }

                if (isOutRecord) {
                    RotationPoint record = new RotationPoint();
                    record.setPointAddr(address);
                    outRecordList.add(record);
                }
            }

            return outRecordList;
        }

        @Override
        public void onSuccess(ArrayList<RotationPoint> outRecordAddress) {
            LogUtils.iTag(TAG, "out record - " + outRecordAddress.size());

            // Last step of the pipeline, so the button is re-enabled and the dialog closed here
            // whatever the result.
            enableTriggerButton();
            DialogUtil.dismissProgressDialog(mProgressDialog);

            // An empty result hides the panel instead of showing a zero count.
            if (FrameUtil.isEmpty(outRecordAddress)) {
                mOutRecordLayout.setVisibility(View.GONE);
                return;
            }

            mOutRecordLayout.setVisibility(View.VISIBLE);
            String recordSize = String.format(getStringRes(R.string.prefix_out_record_count_d),
                    outRecordAddress.size());
            mOutRecordSizeText.setText(recordSize);

            // The list is changed in place because mOutRecordAdapter holds this very list.
            mOutRecordList.clear();
            mOutRecordList.addAll(outRecordAddress);
            mOutRecordAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFail(Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Built by getTopologyInformation with the PIID tag and the encoded frame, and attached to
     * that frame before sending.
     */
    private class TimeoutTask extends ThreadUtils.Task<Integer> {

        private String mFlag;
        private byte[] mCommand;
        private int mTimeoutRetryCount;

        TimeoutTask(String flag, byte[] command) {
            mFlag = flag;
            mCommand = command;
            mTimeoutRetryCount = 0;
        }

        @Override
        public Integer doInBackground() throws Throwable {
            return null;
        }

        @Override
        public void onSuccess(Integer result) {

        }

        @Override
        public void onCancel() {
            Log.i(TAG, "cancel");
        }

        @Override
        public void onFail(Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later appends and the clearing done by
     * startTopologyGet.
     */
    public List<NodeInformation> getNodeList() {
        return mTopologyStructure;
    }

    /**
     * 弹出提示弹框
     */
    private void showHintDialog(String tint) {
        // Pressing the button stops the query without a count toast, which closes progress,
        // re-enables the trigger button and ends any further retries.
        DialogUtil.showHintDialog(mContext, tint, (dialog, which) -> {
            stopTopologyGet(false);
            dialog.dismiss();
        });
    }
}
