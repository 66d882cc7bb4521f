/*
 * Runs a paged topology query against the concentrator over the shared client connection, then
 * compares the returned nodes with the locally cached meter archive. The query button starts it
 * and sends one F221 request per page. Each reply passed to parseTopologyPayload appends nodes and
 * then either requests the next page or ends the query, while errorRetry and denyRetry resend the
 * current page a limited number of times. When all pages are in, two background tasks run one
 * after the other: the first finds archive points that did not come online, the second finds
 * online nodes missing from the archive. The shared flag isQueryCancel, once set, turns late
 * replies, retries and progress updates into no-ops.
 */
package com.cyreria.operation.ui.debug.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.cyreria.operation.constants.DebugConstant;
import com.cyreria.operation.frame.get.Frame3761Util;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.parse.MessageParser;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.gdw3761.ControlField;
import com.cyreria.operation.protocol.gdw3761.GDW3761AUX;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.SequenceField;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameFunction;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferDIR;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn2Up3762;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.adapter.DnbInfoAdapter;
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
 * 北京版本 拓扑查询
 */
public class BJTopologyGetFragment extends BasicFragment implements View.OnClickListener {
    private static final String TAG = "BJTopologyGet";

    private TextView mOnlineCountText, mOfflineCountText, mDurationText, mTotalCountText, mOnlineRateText;
    private Button mTopologyGetButton;

    /**
     * Zero-based index of the page being requested; it sets the start sequence number of each
     * request and decides when paging stops.
     */
    private int mQueryCount = 0;
    /**
     * Number of nodes asked for per request; it is sent as a single byte, so only its low eight
     * bits reach the frame.
     */
    private int mPageSize;

    /**
     * Wall-clock start of the current query, read every second by the handler to show the elapsed
     * time.
     */
    private long mQueryStartTime = 0;

    // 是否手动停止查询(true 手动停止)
    private boolean isQueryCancel = false;

    // 数据解析错误 重试次数
    private int mErrorRetryCount = 0;

    // 否认 重试次数
    private int mDenyRetryCount = 0;

    private RecyclerView mOfflineRecycler;
    private DnbInfoAdapter mOfflineAdapter;

    private ProgressDialog mProgressDialog;

    /**
     * Archive points found offline by the last completed query; cleared at each start and saved
     * together with mTopologyStructure.
     */
    private ArrayList<RotationPoint> mOfflineNodeList;
    /**
     * All nodes gathered over every page of the current query; the same list object is handed to
     * both background tasks, posted on the event bus and cached as JSON, so clearing it while the
     * tasks run would change what they iterate.
     */
    private ArrayList<NodeInformation> mTopologyStructure;

    // 本地表档案
    private List<RotationPoint> mPointList;

    private RelativeLayout mOutRecordLayout;
    private TextView mOutRecordSizeText;
    private RecyclerView mOutRecordRecycler;
    private DnbInfoAdapter mOutRecordAdapter;
    /**
     * Online nodes absent from the local archive, filled by OutRecordHandleTask and shown only
     * when non-empty.
     */
    private List<RotationPoint> mOutRecordList;

    // 查询计时，每秒刷新耗时
    private Handler mHandler = new Handler(msg -> {
        // Message 1 refreshes the elapsed time and posts itself again one second later until the
        // flag is set; stopTopologyGet also removes any pending message so the timer halts at
        // once.
        switch (msg.what) {
            case 1:
                mDurationText.setText(DateUtils.getDatePoor(mQueryStartTime));
                if(!isQueryCancel) {
                    this.mHandler.sendEmptyMessageDelayed(1, 1000);
                }
                return true;
            default:
                return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.fragment_topology_get, container, false);

        // initView must run first because initData attaches adapters to the recyclers it looks up.
        initView(mContentView);
        initData();

        return mContentView;
    }

    private void initView(View v) {
        mOnlineCountText = v.findViewById(R.id.tvOnlineNo);
        mOfflineCountText = v.findViewById(R.id.tvOfflineNo);
        mDurationText = v.findViewById(R.id.tvTqmss);
        mTotalCountText = v.findViewById(R.id.tvSum);
        mOnlineRateText = v.findViewById(R.id.tvClds);
        mTopologyGetButton = v.findViewById(R.id.butGet);

        TextView mCourtsIdText = v.findViewById(R.id.tvTqh);
        // Shows the concentrator id that every request frame and the saved result are keyed by.
        mCourtsIdText.setText(mApplication.courtsId());

        mOfflineRecycler = v.findViewById(R.id.myRecyclerView);
        mOfflineRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mOfflineRecycler.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));

        Button mResultSaveButton = v.findViewById(R.id.btn_topology_result_save);
        Button mOnlineResultGetButton = v.findViewById(R.id.btn_topology_get_online);

        mTopologyGetButton.setOnClickListener(this);
        mResultSaveButton.setOnClickListener(this);

        mOnlineResultGetButton.setVisibility(View.GONE);
        mOnlineResultGetButton.setOnClickListener(this);

        // 出缓存的用户表档案
        mOutRecordLayout = v.findViewById(R.id.rl_topology_get_out_record_layout);
        mOutRecordSizeText = v.findViewById(R.id.tv_topology_record_out_count);
        mOutRecordRecycler = v.findViewById(R.id.rv_topology_get_record_out);
        mOutRecordRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mOutRecordRecycler.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));
    }

    private void initData() {
        mPageSize = DebugConstant.pageSize();

        mProgressDialog = DialogUtil.createProgressDialog(mContext);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mOfflineNodeList = new ArrayList<>();
        mTopologyStructure = new ArrayList<>();

        // Starts with no data; the offline list is set later by OfflineHandleTask.onSuccess
        // through setNewInstance.
        mOfflineAdapter = new DnbInfoAdapter(null);
        mOfflineRecycler.setAdapter(mOfflineAdapter);

        // 测量点
        mPointList = CacheDataUtil.getPointDetailList();
        // Without a cached archive the user is told to read measurement points first; the query
        // can still run, but getOfflineNodes stops before comparing.
        if (FrameUtil.isEmpty(mPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
        } else {
            // 有档案缓存 显示档案数量
            mTotalCountText.setText(String.format(" %s", mPointList.size()));
        }

        mOutRecordList = new ArrayList<>();
        // This adapter holds mOutRecordList itself, so later updates clear and refill that list
        // and call notifyDataSetChanged instead of replacing it.
        mOutRecordAdapter = new DnbInfoAdapter(mOutRecordList);
        mOutRecordRecycler.setAdapter(mOutRecordAdapter);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.butGet == vId) {
            // A query is only started while the client connection is up, since every page request
            // is sent through it.
            if(!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.connect_state_ununited);
                return;
            }
            startTopologyGet();

        } else if(R.id.btn_topology_result_save == vId) {
            // Saves whatever the last query left in both lists; right after a new start they are
            // empty until results arrive.
            boolean success = SplFileCache
                    .saveResultTopology(mApplication.courtsId(), mTopologyStructure, mOfflineNodeList);
            if(success) {
                ToastUtils.showShort(R.string.success_save);
            } else {
                ToastUtils.showShort(R.string.fail_save);
            }
        }
    }

    /**
     * 开始  拓扑查询
     */
    private void startTopologyGet() {
        // The button stays disabled until the query ends, so a second click cannot start another
        // query paging into the same lists.
        disableTriggerButton();

        // Resets paging state; the retry counters are not reset here because stopTopologyGet
        // already zeroes them.
        isQueryCancel = false;
        mQueryCount = 0;
        mOfflineNodeList.clear();
        mTopologyStructure.clear();

        mOutRecordList.clear();

        mQueryStartTime = System.currentTimeMillis();

        mHandler.sendEmptyMessage(1);

        // 发布空列表
        EventBus.getDefault().post(new ArrayList<>());

        // The first request sets a page message in the dialog, which showProgressInQuery then
        // replaces with the general message.
        getTopologyInformation();
        showProgressInQuery(getStringRes(R.string.getting_topology));
    }

    /**
     * 停止 拓扑查询
     */
    public void stopTopologyGet(boolean isSuccess) {
        // Setting the flag first makes every later reply, retry or progress call return early; a
        // successful finish also comes here, so the flag marks a finished query as well as a
        // cancelled one.
        isQueryCancel = true;
        mQueryCount = 0;

        mErrorRetryCount = 0;
        mDenyRetryCount = 0;
        if(isSuccess) {
            ToastUtils.showShort(R.string.success_get);
        }

        DialogUtil.dismissProgressDialog(mProgressDialog);
        enableTriggerButton();

        // 停止  计时任务
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 查询过程中
     * @param msg 信息
     */
    private void showProgressInQuery(final String msg) {
        // No dialog is shown once the query has ended, so a late retry or reply cannot reopen it.
        if(isQueryCancel) {
            return;
        }
        DialogUtil.showProgressDialog(mProgressDialog, msg);
    }

    /**
     * 禁用 拓扑查询 按钮
     */
    private void disableTriggerButton() {
        // Returns quietly if the view was never created.
        if(mTopologyGetButton == null) {
            return;
        }
        mTopologyGetButton.setEnabled(false);
        mTopologyGetButton.setBackgroundResource(R.drawable.shape_disable_8);
    }

    /**
     * 允许 拓扑查询 按钮
     */
    private void enableTriggerButton() {
        if(mTopologyGetButton == null) {
            return;
        }
        mTopologyGetButton.setEnabled(true);
        mTopologyGetButton.setBackgroundResource(R.drawable.primary_corner);
    }

    @Override
    protected void errorRetryStop() {
    }

    @Override
    protected void denyRetryStop() {
    }

    /**
     * 数据解析错误 重试  (重试次数 2 次)
     */
    public void errorRetry() {
        // A retry after the query ended is ignored and only resets the counter.
        if(isQueryCancel) {
            mErrorRetryCount = 0;
            return;
        }

        // The limit is checked before resending, so resends happen with the count at 0 and 1; the
        // third call shows the hint dialog, whose button stops the query.
        if(mErrorRetryCount == 2) {
            DialogUtil.dismissProgressDialog(mProgressDialog);
            showHintDialog(getStringRes(R.string.check_courts));
            return;
        }
        // The same page is requested again because mQueryCount is not advanced here.
        getTopologyInformation();
        showProgressInQuery(getStringRes(R.string.courts_error_get_topology_again));
        mErrorRetryCount ++;
    }

    public void denyRetry() {
        if(isQueryCancel) {
            mDenyRetryCount = 0;
            return;
        }

        // Same two-resend limit as errorRetry but counted separately, so parse errors and denials
        // do not use up each other's retries.
        if(mDenyRetryCount == 2) {
            DialogUtil.dismissProgressDialog(mProgressDialog);
            showHintDialog(String.format(getStringRes(R.string.end_task_frame_deny_n), 3, ""));
            return;
        }
        getTopologyInformation();
        showProgressInQuery(getStringRes(R.string.courts_deny_get_topology_again));
        mDenyRetryCount ++;
    }

    /**
     * 构建查询 拓扑信息 帧
     */
    private void getTopologyInformation() {
        if(isQueryCancel) {
            return;
        }
        // One PFC value feeds both the sequence field and the auxiliary field of the frame.
        int code = PFC.getPFC();
        // The start sequence number is 1-based: with a page size of 10, page 0 starts at 1 and
        // page 2 at 21.
        int pn = mQueryCount * mPageSize + 1;
        // P0
        int function = FrameFunction.DATA_REQ_LEVEL_1.code();
        ControlField cf = new ControlField(0, 0, function);
        SequenceField sf = new SequenceField(0, 1, SequenceField.SequenceType.SINGLE, code);
        GDW3761AUX aux = Frame3761Util.getAux(TransferDIR.MASTER_DOWN.dir(), true, 0, code);

        // F221
        int id = 221;

        // dataUnit  3字节  PN 2 + 查询节点数量 1
        byte[] dataUnit = new byte[3];
        // The start number is written low byte first, so 21 becomes 0x15 then 0x00; values above
        // 65535 lose their high bits.
        dataUnit[0] = (byte) pn;    //起始序号low
        dataUnit[1] = (byte) (pn >> 8);    //起始序号high
        dataUnit[2] = (byte) mPageSize;//pageSize

        byte[] getTopology = FramingGet.p0GetWithDataUnitFrame(mApplication.courtsId(),
                FrameAFN.DATA_REQUEST_LEVEL_1.afn(), id, cf, sf, dataUnit, aux);

        // Sending does not wait for an answer; paging only continues when parseTopologyPayload is
        // called with the reply.
        ClientManager.getManager().sendMsg(getTopology);

        // Page numbers shown to the user are 1-based.
        showProgressInQuery(String.format(getStringRes(R.string.request_page_data_n), mQueryCount + 1));
    }

    /**
     * 拓扑信息 接收解析
     * @param userData 用户数据
     */
    public void parseTopologyPayload(byte[] userData) {
        // Replies that arrive after the query ended are dropped.
        if(isQueryCancel) {
            return;
        }

        // A null result means the payload could not be parsed; that page is skipped by advancing
        // mQueryCount and requesting the next one, so its nodes are absent from the result.
        AFN10Fn2Up3762 p0 = MessageParser.parseBJAFN0CF221(userData);
        if(p0 == null) {
            ToastUtils.showShort(String.format(getStringRes(R.string.fail_get_d_time), mQueryCount));
            mQueryCount ++;
            getTopologyInformation();
            return;
        }

        LogUtils.iTag(TAG, p0.toString());

        List<NodeInformation> nodeInformations = p0.getNodeList();
        if(!FrameUtil.isEmpty(nodeInformations)) {
            mTopologyStructure.addAll(nodeInformations);
        }

        // Paging continues while the pages received so far cover fewer nodes than the reported total:
        // with 10 a total of 25 requests pages 0, 1 and 2 and the third reply ends the query, while a
        // total of 20 ends after the second reply.
        if((mQueryCount + 1) * mPageSize < p0.getNodeTotal()) {
            mQueryCount ++;
            getTopologyInformation();
        } else {
            // Stopping first dismisses the dialog and enables the button; when both lists have
            // data, getOfflineNodes then disables the button again and shows its own progress
            // until the background tasks finish.
            stopTopologyGet(true);
            getOfflineNodes(mTopologyStructure);

            // The event and the cache write run right after the offline task is scheduled, using
            // the full node list of this query.
            EventBus.getDefault().post(mTopologyStructure);
            //按照 集中器档案 主键为 前缀，缓存 结构 节点
            PreferencesCache
                .saveTopology(FilePathUtil.getTopologyKey(mApplication.courtsId()), JsonUtil.obj2String(mTopologyStructure));
        }
    }

    /**
     * Checks both lists before comparing; either empty case dismisses the progress dialog, and
     * only the empty-node case shows the hint whose button calls stopTopologyGet(false).
     */
    private void getOfflineNodes(List<NodeInformation> addresses) {
        LogUtils.eTag(TAG, "上线数: " + addresses.size());
        if(FrameUtil.isEmpty(addresses)) {
            showHintDialog(getStringRes(R.string.empty_online_meter));
            DialogUtil.dismissProgressDialog(mProgressDialog);
            return;
        }

        // 所有测量点信息
        if(FrameUtil.isEmpty(mPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
            DialogUtil.dismissProgressDialog(mProgressDialog);
            return;
        }

        disableTriggerButton();
        DialogUtil.showProgressDialog(mProgressDialog, getStringRes(R.string.handling_offline_date));
        // The comparison runs on a single background thread after a 100 ms delay; its onSuccess
        // starts the second task the same way, so the two run in order.
        ThreadUtils.executeBySingleWithDelay(new OfflineHandleTask(addresses), 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the live list rather than a copy; it is cleared at the next query start.
     */
    public List<NodeInformation> getNodeList() {
        return mTopologyStructure;
    }

    private void showHintDialog(String msg) {
        // Closing the hint always ends the query without the success toast.
        DialogUtil.showHintDialog(mContext, msg, (dialog, which) -> {
            stopTopologyGet(false);
            dialog.dismiss();
        });
    }

    /**
     * 上线表地址，与表档案 比较，计算离线表地址
     */
    private class OfflineHandleTask extends ThreadUtils.Task<ArrayList<RotationPoint>> {
        /**
         * When started from parseTopologyPayload this is the same list object as
         * mTopologyStructure.
         */
        private List<NodeInformation> mOnlineAddress;

        OfflineHandleTask(List<NodeInformation> onlineAddress) {
            mOnlineAddress = onlineAddress;
        }

        @Override
        public ArrayList<RotationPoint> doInBackground() {
            // Starts from a copy of the whole archive and removes each point that came online, so
            // what remains is offline: archive A, B, C with online A, C leaves B.
            ArrayList<RotationPoint> offlineNodes = new ArrayList<>(mPointList);

            for(NodeInformation onlineNode : mOnlineAddress) {
                Iterator<RotationPoint> it = offlineNodes.iterator();
                while(it.hasNext()) {
                    RotationPoint offlineNode = it.next();
                    // Only the first matching point is removed per node, so a duplicated archive
                    // address keeps one copy in the offline result; the 1 ms sleep runs for every
                    // non-matching comparison, so run time grows with nodes times points.
                    if(onlineNode.getAddress().equals(offlineNode.getPointAddr())) {
                        it.remove();
                        break;
                    }
                    TimeUtil.sleep(1);
                }
            }

            return offlineNodes;
        }

        @Override
        public void onSuccess(ArrayList<RotationPoint> result) {

            // The online count is the node list size minus one; with 46 nodes and 50 archive
            // points it shows 45 and a rate of 90.00%.
            int online = BJTopologyGetFragment.this.mTopologyStructure.size() - 1;
            mOnlineCountText.setTextColor(Color.BLACK);
            mOnlineCountText.setText(String.format(Locale.CHINESE, " %s", online));

            int offline = result.size();
            String offlineCounts = String.format(getStringRes(R.string.prefix_offline_count_d), offline);
            mOfflineCountText.setText(offlineCounts);

            mOfflineNodeList.clear();
            mOfflineNodeList.addAll(result);

            mOfflineAdapter.setNewInstance(mOfflineNodeList);
            // 计算上线率
            int size = mPointList.size();
            // Rate is online over archive size times 100 with two decimals; getOfflineNodes
            // already checked mPointList is non-empty, so the divisor is not zero.
            String rate = String.format(Locale.CHINESE, "%.2f", (online / (double) size) * 100).concat("%");
            mOnlineRateText.setText(rate);

            // 出缓存的用户表档案
            DialogUtil.showProgressDialog(mProgressDialog, getStringRes(R.string.handling_record_data));
            // The second task gets the same online list and, when done, dismisses the dialog and
            // re-enables the button.
            ThreadUtils.executeBySingleWithDelay(new OutRecordHandleTask(mOnlineAddress), 100, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 计算 本地档案中 不存在的点
     */
    private class OutRecordHandleTask extends ThreadUtils.Task<ArrayList<RotationPoint>> {

        private List<NodeInformation> mOnlineAddress;

        OutRecordHandleTask(List<NodeInformation> onlineAddress) {
            mOnlineAddress = onlineAddress;
        }

        @Override
        public ArrayList<RotationPoint> doInBackground() {
            // Collects online nodes whose address matches no archive point, wrapping each in a new
            // RotationPoint that carries only the address; archive A, B with online A, D gives D.
            ArrayList<RotationPoint> onlineNodes = new ArrayList<>();

            for(NodeInformation onlineNode : mOnlineAddress) {
                boolean isOffline = true;
                for(RotationPoint offlineNode : mPointList) {
                    if(onlineNode.getAddress().equals(offlineNode.getPointAddr())) {
                        isOffline = false;
                        break;
                    }
                    // As in the offline task, each non-matching comparison waits 1 ms.
                    TimeUtil.sleep(1);
                }
                if(isOffline) {
                    RotationPoint o = new RotationPoint();
                    o.setPointAddr(onlineNode.getAddress());
                    onlineNodes.add(o);
                }
            }

            return onlineNodes;
        }

        @Override
        public void onSuccess(ArrayList<RotationPoint> result) {
            LogUtils.iTag(TAG, "out record - " + result.size());
            // This is the last step of a query, so the button and dialog are released here.
            enableTriggerButton();
            DialogUtil.dismissProgressDialog(mProgressDialog);

            // An empty result hides the whole section instead of showing a zero count.
            if(FrameUtil.isEmpty(result)) {
                mOutRecordLayout.setVisibility(View.GONE);
            } else {
                mOutRecordLayout.setVisibility(View.VISIBLE);

                String format = String.format(getStringRes(R.string.prefix_out_record_count_d), result.size());
                mOutRecordSizeText.setText(format);

                mOutRecordList.clear();
                mOutRecordList.addAll(result);
                mOutRecordAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(Throwable t) {
            t.printStackTrace();
        }
    }
}
