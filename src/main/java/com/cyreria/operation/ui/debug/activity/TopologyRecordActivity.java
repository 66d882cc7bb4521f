/*
 * Runs a repeating topology-collection loop against the concentrator selected by mCcoId, with a
 * start/stop button. Each round pages through the routing topology with 376.2 AFN10 queries. These
 * are wrapped either as a 698 transparent-forward request or as a 376.1 forward. Replies arrive
 * through parse698 or parse3761 and are all funnelled into parse3762, which collects the nodes
 * page by page. When a round is complete, it builds a TopologyRecord, shows it in the list and
 * hands it to a background task that works out offline meters, child lists and storage. It then
 * immediately starts the next round, until stopped or until a denial frame arrives.
 */
package com.cyreria.operation.ui.debug.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.CacheDataUtil;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.constants.DebugConstant;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.frame.parse.Parser3762Utils;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.apdu.Parse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseResponse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseTransResult;
import com.cyreria.operation.protocol.dlt698.appClass.TransResult;
import com.cyreria.operation.protocol.dlt698.generalDataType.COMDCB;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.GDWDataUnit3762;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn2Up3762;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.adapter.TopologyRecordAdapter;
import com.cyreria.operation.ui.debug.model.TopologyRecord;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.SpanUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 拓扑过程数据记录
 */
public class TopologyRecordActivity extends BasicCommunicationActivity implements View.OnClickListener {
    private static final String TAG = "TopologyRecordActivity";

    /**
     * Nodes gathered in the current round; cleared by initVar once a round has been copied into a
     * record.
     */
    private List<NodeInformation> mTopologyList;            // 拓扑路由表
    /**
     * Number of completed rounds since the screen opened; initData is its only reset.
     */
    private int mTopologyQueryCount;                        // 拓扑连续查询计数
    private int mPageSize;                                  // 拓扑分页查询大小
    /**
     * Zero-based page index within the current round; the next request starts at node
     * mQueryCountInTask * mPageSize + 1.
     */
    private int mQueryCountInTask;                          // 单次任务内分页查询计数
    /**
     * Gate checked by getTopologyInformation and parse3762, so replies that arrive after a stop
     * are dropped and no further request is sent.
     */
    private boolean inQuery;                                // 是否正在查询中
    /**
     * Set only once per start, so every record of a session carries the same start time rather
     * than the start of its own round.
     */
    private long mRecordStartTime;                          // 查询任务开始时间
    /**
     * Measurement points from the cache; the offline task compares their addresses against the
     * collected node addresses.
     */
    private List<RotationPoint> mPointList;                 // 测量点信息
    private List<TopologyRecord> mRecordList;               // 拓扑结果列表
    private TopologyRecordAdapter mTopologyAdapter;         // 拓扑列表适配器

    private RecyclerView mTopologyView;                     // 拓扑表
    private TextView mQueryCountText;                       // 拓扑读取显示
    private TextView mControlGetText;                       // 控制获取按钮
    private LinearLayout mProgressLayout;                   // 设置进度控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topology_record);
        initView();
        initData();
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_topology_record);
        titleFragment.setTitleText(R.string.debug_history_topology);
        // Stopping before finish clears inQuery, so a reply still in flight cannot trigger another
        // send.
        titleFragment.setPreviousListener(v -> {
            /* 防止双击后退触发多次 */
            if (ButtonUtils.isFastDoubleClick(v.getId())) return;

            stopTopologyRecordQuery();
            finish();
        });

        mQueryCountText = findViewById(R.id.tv_topology_record_get_count);
        mControlGetText = findViewById(R.id.tv_topology_record_get);
        mProgressLayout = findViewById(R.id.ll_topology_record_progress);
        mTopologyView = findViewById(R.id.lv_topology_record_data);
        mTopologyView.setLayoutManager(new LinearLayoutManager(mContext));
        mTopologyView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        mControlGetText.setOnClickListener(this);
    }

    private void initData() {
        // Page size used for the start address of each request and for the continuation test in
        // parse3762.
        mPageSize = DebugConstant.pageSize();
        mPointList = CacheDataUtil.getPointDetailList();
        mTopologyQueryCount = 0;
        mTopologyList = new ArrayList<>();
        mRecordList = new ArrayList<>();
        mTopologyAdapter = new TopologyRecordAdapter(mRecordList);
        mTopologyView.setAdapter(mTopologyAdapter);

        /* 拓扑查询计数初始化 */
        mQueryCountInTask = 0;

        // Tapping a record opens its structure view; the bounds check guards against a position
        // that is past the end of the list.
        mTopologyAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position >= mRecordList.size()) return;

            toTopologyStructureActivity(mRecordList.get(position));
        });
    }

    /**
     * Resets per-round state between rounds; mRecordList and mTopologyQueryCount are left intact
     * so records accumulate.
     */
    private void initVar() {
        /* 拓扑查询计数初始化 */
        mQueryCountInTask = 0;
        if (!FrameUtil.isEmpty(mTopologyList)) mTopologyList.clear();
    }

    @Override
    public void onClick(View v) {
        // The button's own text serves as the state: "start" begins a session and flips the label
        // to "stop", and vice versa.
        if (R.id.tv_topology_record_get == v.getId()) {
            String stateText = mControlGetText.getText().toString().trim();
            if (getStringRes(R.string.get_start).equals(stateText)) {                   // 启动
                startTopologyRecordQuery();
                mControlGetText.setText(R.string.get_stop);
            } else if (getStringRes(R.string.get_stop).equals(stateText)) {             // 停止
                stopTopologyRecordQuery();
                mControlGetText.setText(R.string.get_start);
            }
        }
    }

    /**
     * Clears the previous session's records and partial routes before the first request, then
     * records the session start time.
     */
    private void startTopologyRecordQuery() {
        inQuery = true;
        if (!FrameUtil.isEmpty(mRecordList)) mRecordList.clear();
        if (!FrameUtil.isEmpty(mTopologyList)) mTopologyList.clear();
        mQueryCountInTask = 0;
        mTopologyAdapter.notifyDataSetChanged();
        mProgressLayout.setVisibility(View.VISIBLE);

        mRecordStartTime = TimeUtil.getNowMills();
        getTopologyInformation();
    }

    private void getTopologyInformation() {
        if (!inQuery) return;

        /* 1. 装载3762帧数据 */
        int serialNum = PacketSerial.getSerialNumber();
        // Example: with page size 10, page index 2 gives start address 21.
        int startAddr = mQueryCountInTask * mPageSize + 1;
        // Both the 376.2 frame and the forward wrapper take a fresh serial number from
        // PacketSerial, so each layer is numbered separately.
        byte[] data = Framing3762Get.getTopologyInformation(startAddr, mPageSize, serialNum);

        /* 2. 封装转发指令 */
        int width3761Serial = PacketSerial.getSerialNumber();
        byte[] command;
        // On 698 links the 376.2 frame is carried by the transparent-forward object descriptor
        // plus a port control word; on 376.1 links both arguments are null and the wrapper builds
        // the plain forward.
        if (ClientManager.getManager().isProtocol698()) {
            /* 透明传输对象描述符 */
            OAD oad_3601 = new OAD((short) 0xF209, (byte) 0, (byte) 0);
            /* 控制字 */
            COMDCB comdcb = new COMDCB(new byte[]{
                    0x06,
                    0x02,
                    0x08,
                    0x01,
                    0x00,

            });
            command = CommandGetter.wrap3762Command(data, mCcoId, width3761Serial, oad_3601, comdcb, true);
        } else {
            command = CommandGetter.wrap3762Command(data, mCcoId, width3761Serial, null, null, true);
        }

        // An empty wrapper sends nothing, and the round then waits with no pending request.
        if (FrameUtil.isEmpty(command)) return;

        /* 3. 发送组帧指令 */
        ClientManager.getManager().sendMsg(command);

        // The logged upper bound is always start plus 10, whatever the page size.
        LogUtils.iTag(TAG, String.format(L, "正在获取第%d个~第%d个节点.", startAddr, startAddr+10));
    }

    /**
     * Only drops the flag and hides the progress row; no cancel frame is sent, so late replies are
     * discarded by the inQuery checks.
     */
    public void stopTopologyRecordQuery() {
        inQuery = false;
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void parsePeripheral(byte[] msg) { }

    @Override
    protected void parse698(FrameDlt698 frame698) {
        LogUtils.wTag(TAG, "698~");
        if (null == frame698) return;
        FieldDlt698 field698 = new FieldDlt698(frame698);
        /* 剥开698的APDU字段 */
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field698.apdu));
        ParseResponse698 response698 = new ParseResponse698(field698);
        ArrayList<Parse698> responseList = response698.results;
        if (FrameUtil.isEmpty(responseList)) {
            LogUtils.eTag(TAG, "parse 698 NULL response!");
            return;
        }
        for (Parse698 response : responseList) {
            if (response instanceof ParseTransResult) {
                ParseTransResult result = (ParseTransResult) response;
                if (result.dar != 0) {
                    ToastUtils.showShort(MessageParser698.getDarErrorDescription(result.dar));
                } else {
                    if (result.appClass != null) {
                        TransResult transResult = (TransResult) result.appClass;
                        if (!FrameUtil.isEmpty(transResult.transResult)) {
                            parse3762(new GDW3762(transResult.transResult), ProtocolEnum.PROTOCOL_698);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void parse3761(String msg, GDW3761 frame3761) {
        if (null == frame3761) return;

        byte afn = frame3761.getAFN();
        int fn = frame3761.getDATA().getFn();
        // Only the AFN 0x10 Fn1 forward reply is handled; any other 376.1 frame is merely logged.
        if (afn == 0x10 && fn == 1) {
            /* 1. 转发响应 */
            byte[] afn10_fn1Data = frame3761.getDATA().getDATA();
            // Compares two big-endian counts from the reply payload, at offsets 1–2 and 4–5; when
            // they differ, the same page is requested again, because mQueryCountInTask is left
            // unchanged.
            int responseMsgCount = ConvertUtil.byte2ToInt(afn10_fn1Data[1], afn10_fn1Data[2]);
            int write3762MsgCount = ConvertUtil.byte2ToInt(afn10_fn1Data[4], afn10_fn1Data[5]);
            LogUtils.iTag(TAG, String.format(L, "payload: %d, 3762: %d.", responseMsgCount, write3762MsgCount));
            if (responseMsgCount != write3762MsgCount) {
                getTopologyInformation();
                return;
            }
            byte[] dstSrcTransmitData = Frame3762Util.extractTransmitData(afn10_fn1Data);
            // With an empty forwarded payload the progress dialog is closed and no new request is
            // issued from here.
            if (FrameUtil.isEmpty(dstSrcTransmitData)) {
                LogUtils.eTag(TAG, "3762负载为空!!!");
                dismissProgress();
                return;
            }
            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(dstSrcTransmitData, 0, dstSrcTransmitData.length, true));
            parse3762(new GDW3762(dstSrcTransmitData), ProtocolEnum.PROTOCOL_3761);
        } else {
            LogUtils.eTag(TAG, "非转发消息, afn: " + afn + ", fn: " + fn);
        }
    }

    @Override
    protected void parse3762(GDW3762 frame3762, ProtocolEnum requestProtocol) {
        // Shared sink for 376.2 frames from both transports; nothing is processed once the query
        // has been stopped.
        if (!inQuery) return;
        if (null == frame3762) return;

        byte afn = frame3762.getAFN();
        int fn = frame3762.getDATAS().getFn();
        if (afn == 0x00) {              // 确认/否认消息
            // A denial (AFN 0x00 Fn2) ends the whole session, not just the round. It shows the
            // denial reason taken from the first data byte, or a generic text when the data unit
            // or its data is missing.
            if (fn == 2) {              // 否认消息, 立即返回
                /* 3. 查询结束, 刷新UI */
                stopTopologyRecordQuery();
                dismissProgress();

                GDWDataUnit3762 dataUnit = frame3762.getDATAS();
                if (null == dataUnit) {
                    showHintDialog(getStringRes(R.string.courts_deny_frame));
                    return;
                }

                byte[] data3762Denial = dataUnit.getDATA();
                if (FrameUtil.isEmpty(data3762Denial)) {
                    showHintDialog(getStringRes(R.string.courts_deny_frame) + ", " + getStringRes(R.string.error_undefined));
                    return;
                }

                showHintDialog(Parser3762Utils.getDenyDescription(data3762Denial[0]));
            }
        } else if (inQuery && afn == 0x10) {
            // A frame that cannot be parsed as the topology reply is treated as a lost page: the
            // index advances and the next page is requested.
            AFN10Fn2Up3762 afn10Fn2Up3762 = MessageParser2.parseAFN10Fn21(frame3762.toBytes());
            if (null == afn10Fn2Up3762) {
                mQueryCountInTask++;
                getTopologyInformation();
                return;
            }

            LogUtils.iTag(TAG, afn10Fn2Up3762.toString());

            /* 装载节点 */
            for (NodeInformation node : afn10Fn2Up3762.getNodeList()) {
                // Nodes whose level equals 0x100 are inserted at the head, so they take index 0,
                // which processNodeList logs as "CCO."; all other nodes keep their arrival order.
                if (node.getNodeLevel() == 0x100) {
                    mTopologyList.add(0, node);
                } else {
                    mTopologyList.add(node);
                }
            }

            /* 继续查询 */
            if ((mQueryCountInTask + 1) * mPageSize < afn10Fn2Up3762.getNodeTotal()){
                mQueryCountInTask++;
                getTopologyInformation();
            } else {
                /* 3. 查询结束, 刷新UI */
                mTopologyQueryCount++;
                mQueryCountText.setText(new SpanUtils()
                        .append(getStringRes(R.string.get_topology_count))
                        .append(String.valueOf(mTopologyQueryCount))
                        .setForegroundColor(getColorRes(R.color.colorPrimary))
                        .create());

                /* 4. 数据处理显示 */
                List<NodeInformation> tempList = new ArrayList<>(mTopologyList);
                /* 创建拓扑记录数据结构 */
                long endTime = TimeUtil.getNowMills();
                TopologyRecord topologyRecord = new TopologyRecord(tempList, endTime);
                topologyRecord.setConcentratorId(mCcoId);
                topologyRecord.setGetStartTime(mRecordStartTime);
                // The round end time is kept both as epoch millis in the constructor and as
                // formatted text.
                topologyRecord.setRoundEndTime(TimeUtil.getTimeWithSeconds(endTime));

                /* 显示与添加 */
                mRecordList.add(topologyRecord);
                mTopologyAdapter.notifyDataSetChanged();
                LogUtils.eTag(TAG, String.format(L, "第%d次获取完成, 本地获取节点%d个, 开始第%d次获取.", mTopologyQueryCount, tempList.size(), mTopologyQueryCount+1));

                /* 离线节点处理并存储 */
                getOfflineNodes(topologyRecord);

                /* 初始化本地参数 */
                initVar();

                /* 获取下次数据 */
                getTopologyInformation();
            }
        }
    }

    /**
     * 跳转到拓扑结构查看列表
     * @param topologyRecord 拓扑记录
     */
    private void toTopologyStructureActivity(TopologyRecord topologyRecord) {
        Intent intent = new Intent(mContext, TopologyStructureActivity.class);
        intent.putExtra("topology_record", topologyRecord);
        startActivity(intent);
    }

    /**
     * 离线节点获取与存储
     * @param topologyRecord 拓扑记录
     */
    private void getOfflineNodes(TopologyRecord topologyRecord) {
        /* 1. 空数据包返回 */
        List<NodeInformation> topologyList = topologyRecord.getTopologyList();
        LogUtils.eTag(TAG, "上线数: " + topologyList.size());
        if (FrameUtil.isEmpty(topologyList)) {
            showHintDialog(getStringRes(R.string.empty_online_meter));
            DialogUtil.dismissProgressDialog(mProgressDialog);
            return;
        }

        /* 2. 判断测量点列表是否为空 */
        if (FrameUtil.isEmpty(mPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
            DialogUtil.dismissProgressDialog(mProgressDialog);
            return;
        }
        DialogUtil.showProgressDialog(mProgressDialog, getStringRes(R.string.handling_offline_date));
        ThreadUtils.executeByCached(new OfflineHandleTask(topologyRecord));
    }

    /**
     * 构建各节点的子节点列表
     * @param topologyRecord 拓扑记录
     */
    private void processNodeList(TopologyRecord topologyRecord) {
        List<NodeInformation> topologyList = topologyRecord.getTopologyList();

        Map<Integer, List<Integer>> map = new ArrayMap<>();
        List<Integer> childIdList = new ArrayList<>();
        // Each step closes a run when the proxy id changes. Example: A(p0), B(p1), C(p1), D(p2)
        // yields p0→[A], p1→[B,C], p2→[D], where the last entry is emitted at the final index. A
        // list of one node leaves the map empty.
        for(int i=0;i<topologyList.size();i++) {
            if (i==0) {
                LogUtils.iTag(TAG, "CCO.");
            } else {
                if (topologyList.get(i).getProxyNodeId() == topologyList.get(i-1).getProxyNodeId()) {
                    childIdList.add(topologyList.get(i-1).getNodeId());
                    if (i == topologyList.size()-1) {
                        childIdList.add(topologyList.get(i).getNodeId());
                        // Stored as a copy, because childIdList keeps being reused and cleared for
                        // the following runs.
                        List<Integer> childIds = new ArrayList<Integer>(childIdList);
                        map.put(topologyList.get(i-1).getProxyNodeId(), childIds);
                    }
                } else {
                    childIdList.add(topologyList.get(i-1).getNodeId());
                    List<Integer> childIds = new ArrayList<Integer>(childIdList);
                    // ArrayMap.put replaces any earlier entry, so a proxy id whose nodes are not
                    // contiguous would keep only its last run; sorting prevents this.
                    map.put(topologyList.get(i-1).getProxyNodeId(), childIds);
                    childIdList.clear();
                    if(i == topologyList.size()-1) {
                        childIdList.add(topologyList.get(i).getNodeId());
                        List<Integer> lastChildIds = new ArrayList<Integer>(childIdList);
                        map.put(topologyList.get(i).getProxyNodeId(), lastChildIds);
                    }
                }
            }
        }
        LogUtils.eTag(TAG, "map " + map.toString());
        for(int i=0;i<topologyList.size();i++) {
            // Every node is checked against every key, so the cost grows with nodes times distinct
            // proxies, plus a linear search for each child.
            for(Map.Entry<Integer, List<Integer>> entry : map.entrySet()) {
                if (topologyList.get(i).getNodeId() == entry.getKey()) {
                    ArrayList<NodeInformation> childNodeList = new ArrayList<>();
                    for (int j = 0; j < entry.getValue().size(); j++) {
                        List<Integer> value = entry.getValue();
                        NodeInformation node = findNodeByTEI(new ArrayList<>(topologyList), value.get(j));
                        if (null != node) {
                            childNodeList.add(node);
                        }
                    }
                    // Replaces any child list the node already had; nodes that are no one's proxy
                    // are left untouched.
                    topologyList.get(i).setChildList(childNodeList);
                }
            }
        }
    }

    /**
     * Linear search returning the first node with a matching id, or null when none matches.
     */
    private NodeInformation findNodeByTEI(List<NodeInformation> topologyList, int TEI){
        for(int i=0;i<topologyList.size();i++){
            if(topologyList.get(i).getNodeId() == TEI){
                return topologyList.get(i);
            }
        }
        return null;
    }

    private void sortList(List<NodeInformation> topologyList) {
        /* 列表排序 */
        Collections.sort(topologyList, (o1, o2) -> Integer.compare(o1.getProxyNodeId() - o2.getProxyNodeId(), 0));
    }

    /* 离线数据处理和存储 */
    private class OfflineHandleTask extends ThreadUtils.Task<String> {
        private TopologyRecord mTopologyRecord;

        OfflineHandleTask(TopologyRecord topologyRecord) {
            mTopologyRecord = topologyRecord;
        }


        @Override
        public String doInBackground() {
            List<NodeInformation> serverNodeList = mTopologyRecord.getTopologyList();
            // The non-empty check repeats the one in getOfflineNodes, because the task reads the
            // record's list again on its own thread.
            if (FrameUtil.isEmpty(serverNodeList)) return getStringRes(R.string.none_online_node);
            /* 1. 获取离线节点列表 */
            List<RotationPoint> offlineList = new ArrayList<>();
            // A point counts as offline when no collected node has an equal address; this costs
            // points times nodes comparisons.
            for (RotationPoint point : mPointList) {
                boolean isOffline = true;
                for (NodeInformation node : serverNodeList) {
                    if (node.getAddress().equals(point.getPointAddr())) {
                        isOffline = false;
                        break;
                    }
                }
                if (isOffline) {
                    offlineList.add(point);
                }
            }
            mTopologyRecord.setNodeTotal(mPointList.size());
            mTopologyRecord.setOfflineList(offlineList);
            // One entry is excluded from the online count, the head node that is not a meter.
            // Example: 51 collected entries give 50 online.
            mTopologyRecord.setOnlineCount(serverNodeList.size()-1);

            /* 2. 对拓扑列表进行排序 */
            sortList(serverNodeList);

            /* 3. 添加层级 */
            int maxLevel = serverNodeList.get(0).getNodeRoleInt() + 1;
            mTopologyRecord.setMaxLevel(maxLevel);

            /* 4. 构建子节点列表 */
            processNodeList(mTopologyRecord);

            /* 5. 存储 */
            boolean isSaved = SplFileCache.saveTopologyRecordForWeb(mCcoId, mTopologyRecord);

            // The round number is read when the task finishes, so it may already reflect a later
            // round.
            String result = String.format(L, "第%d次获取拓扑结果是否存储成功? %s!", mTopologyQueryCount, (isSaved ? "成功." : "失败!"));
            LogUtils.eTag(TAG, result);
            return result;
        }

        @Override
        public void onSuccess(String result) {
            dismissProgress();
            ToastUtils.showShort(result);
        }

        @Override
        public void onCancel() { }

        @Override
        public void onFail(Throwable throwable) {
            // Failures are printed, the progress dialog opened in getOfflineNodes is closed and
            // the user is told that storing failed.
            throwable.printStackTrace();
            dismissProgress();
            ToastUtils.showShort(String.format(L, "第%d次获取拓扑结果是否存储成功? %s!", mTopologyQueryCount, "失败!"));
        }
    }
}
