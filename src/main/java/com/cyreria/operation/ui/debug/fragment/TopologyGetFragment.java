/*
 * Drives the topology query screen: a button press resets state, starts a once-per-second duration
 * timer and sends a paged topology request, either a 3762 frame wrapped by CommandGetter or, when
 * isBJ is set, a 3761 level-1 F221 request. Replies arrive through parse3762 or
 * parseTopologyPayload, which add each page's nodes to mTopologyStructure and request the next
 * page until the reported node total is covered. The finished list is posted on EventBus, cached
 * as JSON, and compared on background tasks with the cached measurement points to fill the offline
 * list and the list of online nodes missing from the archive. A second button asks for the
 * in-network count, and the retry, deny and hint-dialog paths all end through stopTopologyGet.
 */
package com.cyreria.operation.ui.debug.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.CacheDataUtil;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.constants.DebugConstant;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3761Util;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.parse.MessageParser;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.Parser3762Utils;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.dlt698.generalDataType.COMDCB;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.gdw3761.ControlField;
import com.cyreria.operation.protocol.gdw3761.GDW3761AUX;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.SequenceField;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameFunction;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferDIR;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.GDWDataUnit3762;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn2Up3762;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.adapter.DnbInfoAdapter;
import com.cyreria.operation.utils.DateUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.ThrowableUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 拓扑获取
 * <p>
 */
public class TopologyGetFragment extends BasicFragment implements View.OnClickListener {

    // 测量点总数
    private TextView mTotalCountText;
    // 在线数量
    private TextView mOnlineCountText;
    // 离线数量
    private TextView mOfflineCountText;
    // 在线率
    private TextView mOnlineRateText;
    // 耗时
    private TextView mDurationText;
    // 拓扑获取按钮
    private Button mTopologyGetButton;
    // 离线节点
    private RecyclerView mOfflineRecycler;
    private static final String TAG = "TopologyGet";
    /**
     * Zero-based index of the page being requested; the start index sent for it is mQueryCount *
     * mPageSize + 1.
     */
    private int mQueryCount = 0;

    /**
     * Cached measurement points loaded once in initData; every offline and out-of-archive
     * comparison runs against this list, which may be empty when none were fetched.
     */
    private List<RotationPoint> mPointList;

    /**
     * Each adapter wraps the very list instance mOfflineNodeList or mOutRecordList, so those lists
     * are changed in place with clear and addAll and never reassigned.
     */
    private DnbInfoAdapter mOfflineAdapter, mOutRecordAdapter;

    private ProgressDialog mProgressDialog;

    private long mQueryStartTime = 0;
    /**
     * Set by stopTopologyGet; while true, replies, retries, progress updates and the timer stop
     * acting until startTopologyGet clears it again.
     */
    private boolean isQueryCancel = false;

    // 拓扑每页数据大小
    private int mPageSize;
    // 拓扑错误重试的次数
    private int mErrorRetryCount = 0;
    // 拓扑否认重试的次数
    private int mDenyRetryCount = 0;
    // 保存拓扑结构
    private ArrayList<NodeInformation> mTopologyStructure;
    private ArrayList<RotationPoint> mOfflineNodeList;

    /**
     * True from sending the in-network count request until its reply is parsed or stopTopologyGet
     * runs; while true, getTopologyInformation refuses to send topology pages.
     */
    private boolean getNetworkCount;

    // 是否北京现场
    private boolean isBJ;

    /**
     * Section shown only when at least one online node's address matches no measurement point.
     */
    private RelativeLayout mOutRecordLayout;
    private TextView mOutRecordSizeText;
    private RecyclerView mOutRecordRecycler;
    private List<RotationPoint> mOutRecordList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topology_get, container, false);

        // initView must run first, because initData attaches adapters to the recycler views that
        // initView looks up.
        initView(view);

        initData();

        return view;
    }

    private void initView(View view) {
        mOnlineCountText = view.findViewById(R.id.tvOnlineNo);
        mOfflineCountText = view.findViewById(R.id.tvOfflineNo);
        mDurationText = view.findViewById(R.id.tvTqmss);
        mTotalCountText = view.findViewById(R.id.tvSum);
        mOnlineRateText = view.findViewById(R.id.tvClds);
        mTopologyGetButton = view.findViewById(R.id.butGet);
        TextView courtsIdText = view.findViewById(R.id.tvTqh);
        // The same court id addresses every command this screen sends.
        courtsIdText.setText(mApplication.courtsId());

        mOfflineRecycler = view.findViewById(R.id.myRecyclerView);
        mOfflineRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mOfflineRecycler.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        Button topologyResultSave = view.findViewById(R.id.btn_topology_result_save);
        Button topologyGetOnline = view.findViewById(R.id.btn_topology_get_online);

        mTopologyGetButton.setOnClickListener(this);
        topologyResultSave.setOnClickListener(this);
        topologyGetOnline.setOnClickListener(this);

        mOutRecordLayout = view.findViewById(R.id.rl_topology_get_out_record_layout);
        mOutRecordSizeText = view.findViewById(R.id.tv_topology_record_out_count);
        mOutRecordRecycler = view.findViewById(R.id.rv_topology_get_record_out);
        mOutRecordRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mOutRecordRecycler.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    private void initData() {
        mPageSize = DebugConstant.pageSize();

        mProgressDialog = DialogUtil.createProgressDialog(mContext);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mOfflineNodeList = new ArrayList<>();
        mTopologyStructure = new ArrayList<>();

        mOfflineAdapter = new DnbInfoAdapter(mOfflineNodeList);
        mOfflineRecycler.setAdapter(mOfflineAdapter);

        // Without cached points the total stays blank and a toast asks for them; topology can
        // still be fetched, but getOfflineNodes then stops before computing offline nodes.
        mPointList = CacheDataUtil.getPointDetailList();
        if (FrameUtil.isEmpty(mPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
        } else {
            String countText = String.format(" %s", mPointList.size());
            mTotalCountText.setText(countText);
        }

        getNetworkCount = false;

        mOutRecordList = new ArrayList<>();
        mOutRecordAdapter = new DnbInfoAdapter(mOutRecordList);
        mOutRecordRecycler.setAdapter(mOutRecordAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The topology query is refused unless ClientManager reports a connection.
        if (R.id.butGet == id) { // 拓扑获取
            if (!ClientManager.getManager().isConnected()) {
                ToastUtils.showShort(R.string.connect_state_ununited);
                return;
            }
            startTopologyGet();
        } else if (R.id.btn_topology_result_save == id) {
            // Saves whatever topology and offline lists are held now, which are empty before a
            // query has finished or right after a new query cleared them.
            if (SplFileCache.saveResultTopology(mApplication.courtsId(), mTopologyStructure, mOfflineNodeList)) {
                ToastUtils.showShort(R.string.success_save);
            } else {
                ToastUtils.showShort(R.string.fail_save);
            }
        } else if (R.id.btn_topology_get_online == id) {
            // Unlike the topology button, this path makes no connection check before sending.
            getNetworkingCount();
        }
    }

    /**
     * Switches getTopologyInformation between the 3762 topology frame and the 3761 F221 request,
     * and changes the hint shown when error retries run out.
     */
    public void setIsBJ(boolean isBJ) {
        this.isBJ = isBJ;
    }

    /**
     * 开始拓扑获取
     */
    private void startTopologyGet() {
        // 禁用拓扑获取按钮
        disableTriggerButton();
        // Reset before sending so that replies, page numbering and lists start fresh; the two
        // retry counters are reset only in stopTopologyGet.
        isQueryCancel = false;
        mQueryCount = 0;
        mOfflineNodeList.clear();
        mTopologyStructure.clear();
        mOutRecordList.clear();

        mQueryStartTime = System.currentTimeMillis();
        // 开始计时
        mHandler.sendEmptyMessage(1);
        // 清空已存储的拓扑结构
        EventBus.getDefault().post(new ArrayList<NodeInformation>());
        // The request is sent first and shows its per-page text; the following call then replaces
        // that text with the general topology message.
        getTopologyInformation();
        showProgressInQuery(getStringRes(R.string.getting_topology));
    }

    /**
     * 获取在网数量, 北京现场不支持
     */
    private void getNetworkingCount() {
        if (isBJ) {
            ToastUtils.showShort(R.string.unsupport_network_size_get_bj);
            return;
        }
        // Marked before sending so that a topology request started meanwhile is refused.
        getNetworkCount = true;
        // The inner frame carries AFN 0x10 with Fn 9, the same pair parse3762 matches for the
        // count reply.
        byte[] gdw3762Data = Framing3762Get.getDataFreeUnitMsg(
                Frame3762Util.getInformationField(PacketSerial.getSerialNumber()),
                (byte) 0x10,
                9);
        int serialNumber = PacketSerial.getSerialNumber();
        byte[] command;
        // For 698 connections the 3762 frame is wrapped with an OAD and a port control block;
        // otherwise both are passed as null.
        if (ClientManager.getManager().isProtocol698()) {
            OAD oad = new OAD((short) -3575, (byte) 0x00, (byte) 0x00);
            COMDCB comdcb = new COMDCB(new byte[]{0x06, 0x02, 0x08, 0x01, 0x00});
            command = CommandGetter.wrap3762Command(gdw3762Data, mApplication.courtsId(), serialNumber, oad, comdcb, true);
        } else {
            command = CommandGetter.wrap3762Command(gdw3762Data, mApplication.courtsId(), serialNumber, null, null, true);
        }
        // If wrapping yields no bytes, nothing is sent and no dialog appears, and getNetworkCount
        // stays true until stopTopologyGet runs.
        if (FrameUtil.isEmpty(command)) {
            return;
        }
        ClientManager.getManager().sendMsg(command);
        DialogUtil.showProgressDialog(mProgressDialog, getStringRes(R.string.getting_online_count));
    }

    // 停止拓扑获取
    public void stopTopologyGet(boolean showSuccess) {
        // Ends the run from any path: clears paging and retry counters and the count flag, closes
        // the dialog, re-enables the button and stops the timer.
        isQueryCancel = true;
        mQueryCount = 0;
        mErrorRetryCount = 0;
        mDenyRetryCount = 0;
        getNetworkCount = false;
        if (showSuccess) {
            ToastUtils.showShort(R.string.success_get);
        }
        DialogUtil.dismissProgressDialog(mProgressDialog);
        enableTriggerButton();
        // 停止计时
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showProgressInQuery(final String message) {
        // Skipped after cancellation so that a late reply cannot reopen the dialog stopTopologyGet
        // dismissed.
        if (isQueryCancel) return;
        DialogUtil.showProgressDialog(mProgressDialog, message);
    }

    private void disableTriggerButton() {
        // Guards against calls before initView has found the button.
        if (null == mTopologyGetButton) return;
        mTopologyGetButton.setEnabled(false);
        mTopologyGetButton.setBackgroundResource(R.drawable.shape_disable_8);
    }

    private void enableTriggerButton() {
        if (null == mTopologyGetButton) return;
        mTopologyGetButton.setEnabled(true);
        mTopologyGetButton.setBackgroundResource(R.drawable.primary_corner);
    }

    /**
     * 拓扑错误重试
     */
    public void errorRetry() {
        if (isQueryCancel) {
            mErrorRetryCount = 0;
            return;
        }
        // The counter holds resends already made: calls seeing 0 and 1 resend and increment, and
        // the call seeing 2 gives up with a hint whose button runs stopTopologyGet.
        if (mErrorRetryCount == 2) {
            DialogUtil.dismissProgressDialog(mProgressDialog);
            if (isBJ) {
                showHintDialog(getStringRes(R.string.check_courts_support_bj_extends_protocol));
            } else {
                showHintDialog(getStringRes(R.string.check_courts));
            }
            return;
        }
        // mQueryCount is not advanced, so the same page is requested again.
        getTopologyInformation();
        showProgressInQuery(getStringRes(R.string.courts_error_get_topology_again));
        mErrorRetryCount++;
    }

    /**
     * 拒绝拓扑重试
     */
    public void denyRetry() {
        if (isQueryCancel) {
            mDenyRetryCount = 0;
            return;
        }
        if (mDenyRetryCount == 2) {
            DialogUtil.dismissProgressDialog(mProgressDialog);
            // The message reports three attempts in all, the first send plus the two resends.
            showHintDialog(String.format(getStringRes(R.string.end_task_frame_deny_n), 3, ""));
            return;
        }
        getTopologyInformation();
        showProgressInQuery(getStringRes(R.string.courts_deny_get_topology_again));
        mDenyRetryCount++;
    }

    @Override
    protected void denyRetryStop() {

    }

    @Override
    protected void errorRetryStop() {

    }

    /**
     * 组装拓扑获取的数据
     */
    private void getTopologyInformation() {
        if (isQueryCancel) return;

        // While an in-network count is pending, a topology page is not sent; the hint's button
        // runs stopTopologyGet, which clears the flag.
        if (getNetworkCount) {
            showHintDialog(getStringRes(R.string.refuse_in_network_count));
            return;
        }

        byte[] command;
        if (!isBJ) {
            // 获取站点拓扑
            int serialNumber = PacketSerial.getSerialNumber();
            byte[] gdw3762Data = Framing3762Get.getTopologyInformation(
                    mQueryCount * mPageSize + 1, // 起始序号等于页的页码乘以每页的数据大小再加1
                    mPageSize,
                    serialNumber);
            // The wrapping command takes its serial from a second call, apart from the serial put
            // inside the 3762 frame.
            int serialNumber1 = PacketSerial.getSerialNumber();
            if (ClientManager.getManager().isProtocol698()) {
                byte[] comdcbBytes = new byte[]{0x06, 0x02, 0x08, 0x01, 0x00};
                OAD oad = new OAD((short) -3575, (byte) 0x00, (byte) 0x00);
                COMDCB comdcb = new COMDCB(comdcbBytes);
                command = CommandGetter.wrap3762Command(gdw3762Data, mApplication.courtsId(), serialNumber1, oad, comdcb, true);
            } else {
                command = CommandGetter.wrap3762Command(gdw3762Data, mApplication.courtsId(), serialNumber1, null, null, true);
            }
        } else {
            // 一类数据请求 F221: 起始序号(2字节) + 每页数量
            int serialNumber = PFC.getPFC();
            // Same start index rule as the 3762 branch.
            int nStartIndex = mQueryCount * mPageSize + 1;
            ControlField controlField = new ControlField(0, 0, FrameFunction.DATA_REQ_LEVEL_1.code());
            SequenceField sequenceField = new SequenceField(
                    0, 1, SequenceField.SequenceType.SINGLE, serialNumber);
            GDW3761AUX aux = Frame3761Util.getAux(TransferDIR.MASTER_DOWN.dir(), true, 0, serialNumber);
            byte[] dataUnit = new byte[3];
            // Start index is sent low byte first in two bytes, so only its low 16 bits go out; for
            // example 257 becomes 0x01, 0x01, and the page size is cast to a single byte.
            dataUnit[0] = (byte) (nStartIndex & 0xFF);
            dataUnit[1] = (byte) ((nStartIndex & 0xFF00) >> 8);
            dataUnit[2] = (byte) mPageSize;
            command = FramingGet.p0GetWithDataUnitFrame(mApplication.courtsId(),
                    FrameAFN.DATA_REQUEST_LEVEL_1.afn(),
                    221,
                    controlField, sequenceField, dataUnit, aux);
        }
        if (FrameUtil.isEmpty(command)) return;
        ClientManager.getManager().sendMsg(command);
        // The shown page number is mQueryCount + 1, so the first page reads as 1.
        String hintText = String.format(getStringRes(R.string.request_page_data_n), mQueryCount + 1);
        showProgressInQuery(hintText);
    }

    /**
     * 解析3762的数据
     *
     * @param data - 3762数据
     */
    public void parse3762(byte[] data) {
        if (FrameUtil.isEmpty(data)) return;
        byte AFN = MessageParser2.getAFN(data);
        int Fn = MessageParser2.getFn(data);
        LogUtils.iTag(TAG, AFN + "" + Fn);

        switch (AFN) {
            // AFN 0x00 with Fn 2 is handled as a deny reply; any other Fn under this AFN is
            // ignored.
            case (byte) 0x00: {
                if (Fn == 2) {
                    GDWDataUnit3762 unit3762 = new GDW3762(data).getDATAS();

                    if (unit3762 == null) {
                        showHintDialog(getStringRes(R.string.courts_deny_frame));
                        break;
                    }

                    byte[] DATA = unit3762.getDATA();
                    if (FrameUtil.isEmpty(DATA)) {
                        showHintDialog(getStringRes(R.string.courts_deny_frame) + ", " + getStringRes(R.string.error_undefined));
                        break;
                    }

                    // Only the first byte of the data unit selects the deny description shown.
                    String DENY_DESC = Parser3762Utils.getDenyDescription(DATA[0]);
                    showHintDialog(DENY_DESC);
                }
                break;
            }
            case (byte) 0x10: {
                // 0x15 is Fn 21, the topology page reply; it is dropped once the query has been
                // cancelled.
                if (0x15 == Fn) {
                    if (isQueryCancel) return;
                    AFN10Fn2Up3762 afn10Fn2Up3762 = MessageParser2.parseAFN10Fn21(data);

                    // An unparsable page is counted as done: the index advances and the next page
                    // is requested, so that page's nodes are absent from the result.
                    if (afn10Fn2Up3762 == null) {
                        String errorText = String.format(getStringRes(R.string.fail_get_d_time), mQueryCount);
                        ToastUtils.showShort(errorText);
                        mQueryCount++;
                        getTopologyInformation();
                        break;
                    }

                    LogUtils.iTag(TAG, afn10Fn2Up3762.toString());

                    List<NodeInformation> list = afn10Fn2Up3762.getNodeList();
                    if (!FrameUtil.isEmpty(list)) {
                        mTopologyStructure.addAll(list);
                    }

                    // Paging ends once the pages covered reach the reported total; with page size
                    // 20 and total 45, indexes 0 and 1 continue (20, 40 < 45) and index 2 stops
                    // (60 >= 45).
                    if ((mQueryCount + 1) * mPageSize < afn10Fn2Up3762.getNodeTotal()) {
                        mQueryCount++;
                        getTopologyInformation();
                    } else {
                        stopTopologyGet(true);
                        // A copy is handed to the background tasks so a later run clearing
                        // mTopologyStructure does not change the list they iterate.
                        getOfflineNodes(new ArrayList<>(mTopologyStructure));
                        // The live list is posted, not a copy, so subscribers see later changes to
                        // it.
                        EventBus.getDefault().post(mTopologyStructure);
                        //获取到的拓扑结构转成json 存入缓存
                        PreferencesCache.saveTopology(FilePathUtil.getTopologyKey(mApplication.courtsId()), JsonUtil.obj2String(mTopologyStructure));
                    }
                } else if (Fn == 9) {
                    // 在网数量
                    DialogUtil.dismissProgressDialog(mProgressDialog);
                    // The count is read from bytes 13 and 14, so replies shorter than 15 bytes are
                    // rejected.
                    if (FrameUtil.isEmpty(data) || data.length < 15) {
                        String errorHint = getStringRes(R.string.get_online_count)
                                + getStringRes(R.string.fail_protocol_length);
                        showHintDialog(errorHint);
                        break;
                    }
                    getNetworkCount = false;
                    // The shown value is one less than the parsed number and is drawn in red,
                    // while OfflineHandleTask draws its count in black.
                    int online = ConvertUtil.byte2ToInt(data[13], data[14]);
                    mOnlineCountText.setTextColor(Color.RED);
                    mOnlineCountText.setText(String.valueOf(online - 1));
                }
                break;
            }
        }
    }

    /**
     * 解析在线节点拓扑结构
     *
     * @param data - 拓扑数据
     */
    public void parseTopologyPayload(byte[] data) {
        // Handles the 3761 F221 reply with the same paging and finishing steps as the 3762 branch
        // of parse3762.
        if (isQueryCancel) return;
        AFN10Fn2Up3762 afn10Fn2Up3762 = MessageParser.parseBJAFN0CF221(data);

        // As in parse3762, a page that fails to parse is skipped and the next one is requested.
        if (afn10Fn2Up3762 == null) {
            String errorText = String.format(getStringRes(R.string.fail_get_d_time), mQueryCount);
            ToastUtils.showShort(errorText);
            mQueryCount++;
            getTopologyInformation();
            return;
        }

        LogUtils.iTag(TAG, afn10Fn2Up3762.toString());

        List<NodeInformation> list = afn10Fn2Up3762.getNodeList();
        if (!FrameUtil.isEmpty(list)) {
            mTopologyStructure.addAll(list);
        }
        if ((mQueryCount + 1) * mPageSize < afn10Fn2Up3762.getNodeTotal()) {
            mQueryCount++;
            getTopologyInformation();
        } else {
            stopTopologyGet(true);
            getOfflineNodes(new ArrayList<>(mTopologyStructure));
            EventBus.getDefault().post(mTopologyStructure);
            //获取到的拓扑结构转成json 存入缓存
            PreferencesCache.saveTopology(FilePathUtil.getTopologyKey(mApplication.courtsId()), JsonUtil.obj2String(mTopologyStructure));
        }
    }

    /**
     * 获取离线节点数据
     *
     * @param nodeInformationList - 在线节点列表
     */
    private void getOfflineNodes(List<NodeInformation> nodeInformationList) {
        LogUtils.eTag(TAG, nodeInformationList.size() + "");
        // An empty topology shows a hint whose button resets the query state.
        if (FrameUtil.isEmpty(nodeInformationList)) {
            showHintDialog(getStringRes(R.string.empty_online_meter));
            DialogUtil.dismissProgressDialog(mProgressDialog);
            return;
        }
        if (FrameUtil.isEmpty(mPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
            DialogUtil.dismissProgressDialog(mProgressDialog);
            return;
        }
        // stopTopologyGet has just re-enabled the button; it stays disabled until the background
        // tasks finish.
        disableTriggerButton();
        DialogUtil.showProgressDialog(mProgressDialog, getStringRes(R.string.handling_offline_date));
        ThreadUtils.executeByCached(new OfflineHandleTask(nodeInformationList));
    }

    /**
     * Returns the live list, which the next startTopologyGet clears.
     */
    public List<NodeInformation> getNodeList() {
        return mTopologyStructure;
    }

    /**
     * Pressing the dialog's button always runs stopTopologyGet(false), so any hint ends the
     * current run.
     */
    private void showHintDialog(String errorText) {
        DialogUtil.showHintDialog(mContext, errorText, (dialog, which) -> {
            stopTopologyGet(false);
            dialog.dismiss();
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                mDurationText.setText(DateUtils.getDatePoor(mQueryStartTime));
                if (!isQueryCancel) {
                    // Reschedules itself each second only while the query runs.
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
                return true;
            } else {
                return false;
            }
        }
    });

    /**
     * Marks as offline every measurement point whose address no topology node carries.
     */
    private class OfflineHandleTask extends ThreadUtils.Task<List<RotationPoint>> {

        private List<NodeInformation> mOnlineNodes;

        OfflineHandleTask(List<NodeInformation> mOnlineNodes) {
            this.mOnlineNodes = mOnlineNodes;
        }

        @Override
        public List<RotationPoint> doInBackground() {
            List<RotationPoint> offlineRotationPointList = new ArrayList<>(); // 存放离线的节点
            for (RotationPoint rotationPoint : mPointList) {
                boolean isOffline = true;
                for (NodeInformation nodeInformation : mOnlineNodes) {
                    // Addresses are compared with equals, so they must match exactly; the inner
                    // loop stops at the first match.
                    if (nodeInformation.getAddress().equals(rotationPoint.getPointAddr())) {
                        isOffline = false;
                        break;
                    }
                }
                if (isOffline) {
                    offlineRotationPointList.add(rotationPoint);
                }
            }
            return offlineRotationPointList;
        }

        @Override
        public void onSuccess(List<RotationPoint> offlineRotationPointList) {
            // 在线数量 = 拓扑节点数 - 1
            int onlineCount = mTopologyStructure.size() - 1;
            mOnlineCountText.setTextColor(Color.BLACK);
            mOnlineCountText.setText(String.format(Locale.CHINESE, " %s", onlineCount));

            int offlineCount = offlineRotationPointList.size();
            // 离线数量
            String offlineText = String.format(getStringRes(R.string.prefix_offline_count_d), offlineCount);
            mOfflineCountText.setText(offlineText);

            mOfflineNodeList.clear();
            mOfflineNodeList.addAll(offlineRotationPointList);
            mOfflineAdapter.notifyDataSetChanged();
            // 在线率 = 在线数量 / 测量点总数
            String onlineRateText = String.format(Locale.CHINESE, "%.2f",
                    (onlineCount * 1.0 / mPointList.size() * 100)).concat("%");
            mOnlineRateText.setText(onlineRateText);
            enableTriggerButton();
            DialogUtil.dismissProgressDialog(mProgressDialog);
            // The out-of-archive check starts only after this task succeeds and reuses the same
            // node snapshot.
            ThreadUtils.executeByCached(new OutRecordHandleTask(mOnlineNodes));
        }

        @Override
        public void onFail(Throwable t) {
            // A null throwable is only recorded through SplFileCache, and no dialog is shown.
            if (t == null) {
                SplFileCache.saveTranscriberExceptionMsg("offline onFail, null t.");
                return;
            }
            String defaultSeparator;
            // Falls back to "/" when the separator property is missing or empty.
            if (TextUtils.isEmpty(defaultSeparator = System.getProperty("file.separator"))) {
                defaultSeparator = "/";
            }
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format =
                    new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
            String filePath = null;
            String splCrashLog = FilePathUtil.getSplCrashDir();
            // A blank crash directory sets splCrashLog to null, so the path below falls back to a
            // crash folder under the external cache dir when storage is mounted, else under the
            // internal cache dir.
            if (isSpace(splCrashLog)) {
                splCrashLog = filePath;
            } else if (!splCrashLog.endsWith(defaultSeparator)) {
                splCrashLog = splCrashLog + defaultSeparator;
            }
            String internalThrowDirPath = Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState()) && SPLApplication
                    .ctx().getExternalCacheDir()
                    != null ? SPLApplication.ctx().getExternalCacheDir()
                    + defaultSeparator + "crash" + defaultSeparator
                    : SPLApplication.ctx().getCacheDir()
                    + defaultSeparator + "crash" + defaultSeparator;
            String now = format.format(new Date(System.currentTimeMillis()));
            String head = "************* Log Head ****************\nTime Of Crash      : "
                    + now + "\nDevice Manufacturer: " + Build.MANUFACTURER
                    + "\nDevice Model       : " + Build.MODEL + "\nAndroid Version    : "
                    + Build.VERSION.RELEASE + "\nAndroid SDK        : " + Build.VERSION.SDK_INT
                    + "\n************* Log Head ****************\n\n";
            String excMsg = head +
                    ThrowableUtils.getFullStackTrace(t);
            // Each failure writes its own file named by the formatted time plus ".txt".
            String path = (splCrashLog != null ? splCrashLog : internalThrowDirPath) + now + ".txt";
            if (!createOrExistsFile(path)) {
                Log.e("CrashUtils", "create " + path + " failed!");
            } else {
                input2File(excMsg, path);
            }
            // The hint's button runs stopTopologyGet, which re-enables the query button.
            showHintDialog(t.getMessage());
            t.printStackTrace();
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * True for null, empty or all-whitespace strings.
     */
    private boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the text to the file on a new single-thread executor, and the caller blocks until
     * the write ends.
     */
    private static void input2File(final String input, final String filePath) {
        Future<Boolean> submit = Executors.newSingleThreadExecutor().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BufferedWriter bw = null;
                try {
                    bw = new BufferedWriter(new FileWriter(filePath, true));
                    bw.write(input);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        try {
            // Only a true result returns early; a false result, an interruption or a thrown error
            // each lead to the failure log below.
            if (submit.get()) return;
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        Log.e("CrashUtils", "write crash info to " + filePath + " failed!");
    }

    private static boolean createOrExistsFile(final String filePath) {
        File file = new File(filePath);
        // An existing path counts only when it is a regular file; a directory with that name
        // yields false.
        if (file.exists()) return file.isFile();
        // Parent directories are created first; a missing parent yields false.
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean createOrExistsDir(final File file) {
        // Null yields false; an existing path must be a directory, otherwise all missing
        // directories are created.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * Collects online nodes whose address matches no measurement point and shows them as points
     * outside the archive.
     */
    private class OutRecordHandleTask extends ThreadUtils.Task<ArrayList<RotationPoint>> {

        private List<NodeInformation> mOnlineAddress;

        OutRecordHandleTask(List<NodeInformation> onlineAddresses) {
            mOnlineAddress = onlineAddresses;
        }

        @Override
        public ArrayList<RotationPoint> doInBackground() {
            ArrayList<RotationPoint> outRecordPoints = new ArrayList<>(); // 存放不在测量点档案中的在线节点
            for (NodeInformation nodeInformation : mOnlineAddress) {
                boolean isPointNotFound = true;
                for (RotationPoint rotationPoint : mPointList) {
                    if (nodeInformation.getAddress().equals(rotationPoint.getPointAddr())) {
                        isPointNotFound = false;
                        break;
                    }
                    // TimeUtil.sleep(1) runs after every non-matching comparison, so the wait
                    // grows with nodes times points.
                    TimeUtil.sleep(1);
                }
                if (isPointNotFound) {
                    // Only the address is set on these points.
                    RotationPoint rotationPoint = new RotationPoint();
                    rotationPoint.setPointAddr(nodeInformation.getAddress());
                    outRecordPoints.add(rotationPoint);
                }
            }
            return outRecordPoints;
        }

        @Override
        public void onSuccess(ArrayList<RotationPoint> result) {
            LogUtils.iTag(TAG, "out record - " + result.size());
            // The offline task did the same before starting this one; repeating it keeps the
            // button usable when this task finishes.
            enableTriggerButton();
            DialogUtil.dismissProgressDialog(mProgressDialog);
            // With no such nodes the section is hidden and its list keeps earlier contents.
            if (FrameUtil.isEmpty(result)) {
                mOutRecordLayout.setVisibility(View.GONE);
                return;
            }
            mOutRecordLayout.setVisibility(View.VISIBLE);
            String outCountText = String.format(getStringRes(R.string.prefix_out_record_count_d), result.size());
            mOutRecordSizeText.setText(outCountText);
            mOutRecordList.clear();
            mOutRecordList.addAll(result);
            mOutRecordAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFail(Throwable t) {
            // Failures are only printed; the button and dialog were already handled by the offline
            // task's onSuccess.
            t.printStackTrace();
        }

        @Override
        public void onCancel() {

        }
    }
}
