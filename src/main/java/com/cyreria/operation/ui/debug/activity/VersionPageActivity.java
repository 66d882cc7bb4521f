/*
 * Pages through the module version and vendor of every measure point known to one concentrator and
 * shows them in a sortable list. A query sends one AFN 10 F104 request per page, wrapped for
 * either a DL/T 698 or a GDW 376.1 link, and arms a timeout task keyed by the frame serial.
 * Replies come back through parse3761 or parse698, which unwrap the inner 376.2 frame and pass it
 * to parse3762. parse3762 merges the versions into mRotationPointList and then either requests the
 * next page or stops. The page fields mQueryCountIndex, mQueryTotal and mWatchStartIndex are
 * shared by the click handler, the reply parsers and the timeout task, and stopQuery resets them.
 */
package com.cyreria.operation.ui.debug.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.CacheDataUtil;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.constants.DebugConstant;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.frame.parse.Parser3762Utils;
import com.cyreria.operation.model.VersionStatisticsBean;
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
import com.cyreria.operation.protocol.gdw3762.ModuleInformation;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn104Up3762;
import com.cyreria.operation.protocol.gdw3762.afn10.SubNodeInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.debug.adapter.PromoteAdapter;
import com.cyreria.operation.ui.debug.adapter.PromoteVersionStatisticsAdapter;
import com.cyreria.operation.ui.debug.utils.SortUtil;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Activity that queries the module versions of the measure points page by page.</p>
 */
public class VersionPageActivity extends BasicQueueActivity implements View.OnClickListener {
    private static final String TAG = "VersionQueryActivity";
    /**
     * Per-request timeout handed to every SPLCommand built in lookVersion.
     */
    private static final int sTimeout = 15000;

    /**
     * Placeholder for an unknown version or vendor; statistics treats points with this version as
     * their own "unknown" group.
     */
    private static final String DEFAULT_VERSION = "-";

    /**
     * Backing list of the adapter, so it is only ever changed in place and then notified;
     * replacing the reference would detach the RecyclerView.
     */
    private List<RotationPoint> mRotationPointList;

    private PromoteAdapter mRotationPointAdapter;

    private Button mVersionWatchButton;

    /**
     * Zero-based index of the page being requested; the reply and timeout paths compare it with
     * mQueryTotal - 1 to detect the last page.
     */
    private int mQueryCountIndex;

    /**
     * Number of pages, computed from the first page's reply, or from the first reply that arrives
     * if that page was skipped; it stays 0 until a reply arrives.
     */
    private int mQueryTotal;
    private int mPageSize;
    /**
     * True while a paged query runs; lookVersion shows its progress text only when this is set.
     */
    private boolean inQuery;
    /**
     * Point offset of the current page, always mQueryCountIndex * mPageSize.
     */
    private int mWatchStartIndex;


    /**
     * Orders points by version string in descending lexicographic order, so "V2.1" comes before
     * "V1.9" and "9" before "10". "-" (0x2D) is lower than any digit or letter, so placeholder
     * versions sink below real ones. Empty versions sort after all others, and null points sort
     * last.
     */
    public class Order implements Comparator<RotationPoint> {
        @Override
        public int compare(RotationPoint pointA, RotationPoint pointB) {
            if (pointB == null || pointA == null) return pointA == pointB ? 0 : (pointA == null ? 1 : -1);
            String versionA = TextUtils.isEmpty(pointA.getVersion()) ? "" : pointA.getVersion();
            String versionB = TextUtils.isEmpty(pointB.getVersion()) ? "" : pointB.getVersion();
            return versionB.compareTo(versionA);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_wheel);

        // initView must run first because it creates the list and adapter that initData fills.
        initView();
        initData();

        requestStoragePermission();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.debug_hplc_version_page);
        TextView tvPro = findViewById(R.id.pro_tq);
        // mCcoId is the concentrator address inherited from the base activity and is also used to
        // wrap every frame.
        tvPro.setText(getStringRes(R.string.prefix_courts) + mCcoId);

        mVersionWatchButton = findViewById(R.id.btn_promote_look_over);
        // The selected state of this button is the running flag that onClick tests to choose
        // between start and stop.
        mVersionWatchButton.setSelected(false);
        Button mLookSelectedButton = findViewById(R.id.btn_promote_look_selected);
        mLookSelectedButton.setVisibility(View.GONE);
        Button mVersionStatisticsButton = findViewById(R.id.btn_promote_version_statistics);
        Button mVersionSaveButton = findViewById(R.id.btn_version_look_result_save);
        mVersionSaveButton.setVisibility(View.VISIBLE);
        mVersionWatchButton.setOnClickListener(this);
        mLookSelectedButton.setOnClickListener(this);
        mVersionStatisticsButton.setOnClickListener(this);
        mVersionSaveButton.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.pro_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mRotationPointList = new ArrayList<>();
        mRotationPointAdapter = new PromoteAdapter(mRotationPointList);
        recyclerView.setAdapter(mRotationPointAdapter);
    }

    private void initData() {
        // Page size must be set before any query, because it sets both the request length and the
        // offset arithmetic.
        mPageSize = DebugConstant.pageSize();
        messageRetryCount(2);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The point list comes only from the cache, so this screen needs the measure points to
        // have been read beforehand.
        getCacheSubNodes();
    }

    private void getCacheSubNodes() {
        List<RotationPoint> list = CacheDataUtil.getPointDetailList();
        // With nothing cached the user is asked to fetch the measure points first, and the list
        // stays empty.
        if (FrameUtil.isEmpty(list)) {
            showHintDialog(getStringRes(R.string.first_get_measure_point));
            return;
        }

        mRotationPointList.clear();
        mRotationPointList.addAll(list);
        // The list was just filled with a non-empty result, so this test always passes here.
        if (!FrameUtil.isEmpty(mRotationPointList)) sortPointListByOnline();
        dismissProgress();
    }

    /**
     * Appends one placeholder row per sub-node address, with an empty point number and "-" for
     * both vendor and version until a reply fills them in.
     */
    private void extractDataAndUpdateShow(List<SubNodeInformation> newMacs) {
        for (SubNodeInformation newMac : newMacs) {
            RotationPoint point = new RotationPoint();
            point.setPointNo("");
            point.setPointAddr(newMac.getAddress());
            point.setManufacturersInfo(DEFAULT_VERSION);
            point.setVersion(DEFAULT_VERSION);
            mRotationPointList.add(point);
        }
        mRotationPointAdapter.notifyDataSetChanged();
    }

    /**
     * Marks points whose address appears in the cached topology JSON as online, then reorders the
     * list by that state. A missing or empty topology leaves both order and flags unchanged.
     */
    private void sortPointListByOnline() {
        String topologyKey = FilePathUtil.getTopologyKey(mCcoId);
        String topology = PreferencesCache.getTopology(topologyKey);
        if (TextUtils.isEmpty(topology)) return;
        List<NodeInformation> nodeList = JsonUtil.fromJsonType(topology, new TypeToken<List<NodeInformation>>() {
        });
        if (FrameUtil.isEmpty(nodeList)) return;

        String nodeAddress;
        for (RotationPoint point : mRotationPointList) {
            String pointAddress = point.getPointAddr();
            for (NodeInformation node : nodeList) {
                nodeAddress = node.getAddress();
                // Matching is exact string equality of addresses; the inner loop stops at the
                // first hit.
                if (nodeAddress.equals(pointAddress)) {
                    point.setOnline(true);
                    LogUtils.iTag(TAG, String.format("nodeAddress: %s, pointAddress: %s", nodeAddress, pointAddress));
                    break;
                }
            }
        }
        SortUtil.sortPointReadingByOnlineState(mRotationPointList);
        mRotationPointAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_promote_look_over:
                // A selected button means a query is running, so the same button stops it.
                if (mVersionWatchButton.isSelected()) {
                    stopQuery(false);
                } else {
                    if (!ClientManager.getManager().isConnected()) {
                        ToastUtils.showShort(R.string.connect_state_ununited);
                        return;
                    }
                    // A fresh start always begins at page 0 rather than resuming.
                    mQueryCountIndex = 0;
                    startQuery();
                }
                break;
            case R.id.btn_promote_version_statistics:
                try {
                    versionStatistics();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_version_look_result_save:
                // The same per-version summary shown in the statistics dialog is saved together
                // with the full point list.
                List<VersionStatisticsBean> beanList = statistics();
                if (SplFileCache.saveResultWatchVersion(mCcoId, mRotationPointList, beanList)) {
                    ToastUtils.showShort(R.string.success_save);
                } else {
                    ToastUtils.showShort(R.string.fail_save);
                }
                break;

            default:
                break;
        }
    }

    private void startQuery() {
        inQuery = true;
        mVersionWatchButton.setText(R.string.stop_look);
        mVersionWatchButton.setSelected(true);
        // For example, with a page size of 20, page index 2 starts at point 40.
        mWatchStartIndex = mQueryCountIndex * mPageSize;
        lookVersion(mWatchStartIndex);
    }

    /**
     * Advances one page and sends it; both the reply path and the timeout path call this once a
     * page is finished.
     */
    private void nextPage() {
        mQueryCountIndex++;
        mWatchStartIndex = mQueryCountIndex * mPageSize;
        lookVersion(mWatchStartIndex);
    }

    private void lookVersion(int offset) {
        // Two serials are drawn: protocolSerial numbers the inner 376.2 request and frameSerial
        // numbers the outer frame; the timeout task and the cancellation in the parsers are keyed
        // by these.
        int protocolSerial = PacketSerial.getSerialNumber();
        byte[] command = Framing3762Get.getFactoryAndVersion(offset, mPageSize, protocolSerial);
        int frameSerial = PacketSerial.getSerialNumber();

        byte[] pFrame;
        // A 698 link needs the 376.2 command wrapped with an OAD and a COMDCB parameter block; the
        // 376.1 path passes null for both.
        if (ClientManager.getManager().isProtocol698()) {
            OAD oad = new OAD((short) -3575, (byte) 0x00, (byte) 0x00);
            byte[] methodParam = new byte[]{0x06, 0x02, 0x08, 0x01, 0x00};
            COMDCB comdcb = new COMDCB(methodParam);
            pFrame = CommandGetter.wrap3762Command(command, mCcoId, frameSerial, oad, comdcb, true);
        } else {
            pFrame = CommandGetter.wrap3762Command(command, mCcoId, frameSerial, null, null, true);
        }

        // The string form of frameSerial is the key the timeout task later uses to cancel and
        // remove itself.
        String key = String.valueOf(frameSerial);
        VersionGetTimeoutTask timeoutTask = new VersionGetTimeoutTask(key, pFrame);
        SPLCommand cmd = new SPLCommand(frameSerial, protocolSerial, key, pFrame);
        cmd.setTask(timeoutTask);
        cmd.setTimeout(sTimeout);
        sendThenScheduleTimeoutTaskFixedCount(cmd);
        // A send from outside a running query shows no progress dialog.
        if (!inQuery) return;
        showProgress(String.format(getStringRes(R.string.request_page_data_n), mQueryCountIndex + 1));
    }

    /**
     * Only result == true shows the completion toast; every abort path passes false.
     */
    private void stopQuery(boolean result) {
        dismissProgress();

        inQuery = false;
        mQueryCountIndex = 0;
        // Cancels pending timeout tasks so that none of them can resend or advance a page after
        // the stop.
        cancelAllTask();

        mVersionWatchButton.setText(R.string.look_version);
        mVersionWatchButton.setSelected(false);
        if (result) ToastUtils.showShort(R.string.done_get);
    }

    private void versionStatistics() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_version_statistics, null);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_version_statistics);
        Button enterButton = dialogView.findViewById(R.id.btn_promote_version_statistics_enter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        List<VersionStatisticsBean> beanList = statistics();
        PromoteVersionStatisticsAdapter adapter = new PromoteVersionStatisticsAdapter(beanList);
        recyclerView.setAdapter(adapter);
        alertDialog.setView(dialogView);
        AlertDialog dialog = alertDialog.show();
        enterButton.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Builds one summary row per distinct version and gives an empty list when there are no
     * points. The vendor of a group is taken from its first point, so points that share a version
     * but differ in vendor are counted under one vendor.
     */
    private List<VersionStatisticsBean> statistics() {
        Map<String, List<RotationPoint>> map = countsOfListElement(mRotationPointList);
        final List<VersionStatisticsBean> beanList = new ArrayList<>();
        if (map == null) return beanList;
        for (Map.Entry<String, List<RotationPoint>> entry : map.entrySet()) {
            // The placeholder group is always labelled with the unknown-vendor text, whatever its
            // points hold.
            if (entry.getKey().equals(DEFAULT_VERSION)) {
                VersionStatisticsBean bean = new VersionStatisticsBean();
                bean.setManufacturersInfo(getStringRes(R.string.unknown));
                bean.setVersion(entry.getKey());
                bean.setCount(String.valueOf(entry.getValue().size()));
                beanList.add(bean);
            } else {
                VersionStatisticsBean bean = new VersionStatisticsBean();
                String vendorName = entry.getValue().get(0).getManufacturersInfo();
                if (TextUtils.isEmpty(vendorName)) {
                    vendorName = getStringRes(R.string.unknown);
                }
                bean.setManufacturersInfo(vendorName);
                bean.setVersion(entry.getKey());
                bean.setCount(String.valueOf(entry.getValue().size()));
                beanList.add(bean);
            }
        }
        return beanList;
    }

    /**
     * Groups points by exact version string and returns null for an empty list. Points with a null
     * or empty version become no key, so they are left out of every group. For example, versions
     * ["A","-","A",""] give {A:2 points, "-":1 point}.
     */
    public Map<String, List<RotationPoint>> countsOfListElement(List<RotationPoint> list) {
        if (FrameUtil.isEmpty(list)) return null;

        Map<String, List<RotationPoint>> map = new HashMap<>();
        for (RotationPoint point : list) {
            String version = point.getVersion();
            if (TextUtils.isEmpty(version)) continue;

            if (!map.containsKey(version)) {
                map.put(version, new ArrayList<>());
            }
        }

        // This second pass scans every key for every point, so it costs points times distinct
        // versions.
        for (RotationPoint element : list) {
            for (Map.Entry<String, List<RotationPoint>> entry : map.entrySet()) {
                if (entry.getKey().equals(element.getVersion())) {
                    entry.getValue().add(element);
                }
            }
        }
        return map;
    }


    /**
     * Copies the vendor code and software version of each reply module onto the point with the
     * same address. Modules with no matching point are ignored, and the list is sorted again after
     * every page.
     */
    private void updateListData(List<ModuleInformation> informationList) {
        String moduleAddress;
        String vendorCode;
        String version;
        for (ModuleInformation information : informationList) {
            for (RotationPoint point : mRotationPointList) {
                moduleAddress = information.getModuleAddress();
                if (moduleAddress.equals(point.getPointAddr())) {
                    vendorCode = information.getVendorCode();
                    version = information.getSoftwareVersion();
                    point.setManufacturersInfo(vendorCode);
                    point.setVersion(version);
                    break;
                }
            }
        }
        sortListUpdate();
    }

    private void sortListUpdate() {
        // Sorting in place keeps the adapter bound to the same list.
        Collections.sort(mRotationPointList, new Order());
        mRotationPointAdapter.notifyDataSetChanged();
    }

    @Override
    protected void parsePeripheral(byte[] buffer) {

    }

    /**
     * A denial or an exhausted retry budget from the base class ends the whole query without the
     * success toast.
     */
    @Override
    protected void denyRetryStop() {
        stopQuery(false);
    }

    @Override
    protected void errorRetryStop() {
        stopQuery(false);
    }

    /**
     * Leaving the screen stops the query and cancels its timeout tasks.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopQuery(false);
    }


    /**
     * Stops the query before finishing so that no pending task fires after the screen closes.
     */
    public void onReturn(View view) {
        stopQuery(false);
        finish();
    }

    /**
     * Fires when a page request gets no reply in time. Each run advances mRetryCount through 1, 2
     * and then back to 0, and onSuccess resends the stored frame on 1 and 2. On 0 it gives up on
     * the page, so each page gets at most two resends.
     */
    private class VersionGetTimeoutTask extends ThreadUtils.Task {
        private String mFlag;
        private byte[] mCommand;
        private int mRetryCount;

        VersionGetTimeoutTask(String flag, byte[] command) {
            mFlag = flag;
            mCommand = command;
            mRetryCount = 0;
        }

        /**
         * The counter is reset to 0 on the third run, so a later reuse of the same task starts a
         * new cycle.
         */
        @Override
        public Object doInBackground() {
            if (mRetryCount == 2) {
                mRetryCount = 0;
            } else {
                mRetryCount++;
            }
            return mRetryCount;
        }

        @Override
        public void onSuccess(Object result) {
            int retry = (int) result;
            // A result of 0 means the resends are spent: the page is skipped, or the query ends if
            // it was the first or last page.
            if (retry <= 0) {
                dismissProgress();
                LogUtils.iTag(TAG, String.format(L, "countIndex: %d, total: %d.", mQueryCountIndex, mQueryTotal));
                // Before any reply mQueryTotal is still 0, so this test matches and the query ends
                // rather than paging on forever.
                if (mQueryCountIndex == 0 || mQueryCountIndex >= mQueryTotal - 1) {
                    ToastUtils.showShort(R.string.end_task_last_page_timeout);
                    stopQuery(true);
                    sortListUpdate();
                } else {
                    ToastUtils.showShort(String.format(getStringRes(R.string.request_page_n_timeout_to_next), mQueryCountIndex + 1));
                    nextPage();
                }
                // The task removes itself by its frame key after moving on, so it is not rerun for
                // the skipped page.
                cancelTaskWithKeyThenRemove(mFlag);
            } else {
                // A resend reuses the exact bytes that were first sent, serial numbers included,
                // so a late reply still matches the pending command.
                if (!FrameUtil.isEmpty(mCommand)) {
                    ClientManager.getManager().sendMsg(mCommand);
                    ToastUtils.showShort(String.format(getStringRes(R.string.retry_d_request_d_timeout), mQueryCountIndex + 1, mRetryCount + 1));
                }
            }
        }

        @Override
        public void onCancel() {
            LogUtils.iTag(TAG, "序列号为[ " + mFlag + " ]的消息取消超时任务.");
        }

        @Override
        public void onFail(Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Accepts only AFN 10H F1 relay replies from a 376.1 link, checks the two length fields of the
     * relayed block and passes the inner 376.2 frame to parse3762.
     */
    @Override
    protected void parse3761(String msg, GDW3761 gdw) {
        if (null == gdw) return;

        byte AFN = gdw.getAFN();
        int Fn = gdw.getDATA().getFn();
        byte[] payload = gdw.getDATA().getDATA();
        // Only the low four bits of SEQ are kept before they are used to find the pending command.
        int SEQ = gdw.getSEQ() & 0x0F;

        if (AFN != 0x10 || Fn != 1) {
            LogUtils.eTag(TAG, "非转发消息, afn: " + AFN + ", fn: " + Fn);
            return;
        }

        // Ten bytes is the shortest payload this method accepts, because it reads length fields at
        // offsets 1-2 and 4-5 before extracting the relayed data.
        if (FrameUtil.isEmpty(payload) || payload.length < 10) {
            errorFrameRetry(cancelTaskWithSerialThenRemove(SEQ));
            LogUtils.eTag(TAG, "错误帧, afn: " + AFN + ", fn: " + Fn + ", payload err.");
            return;
        }

        // The two length fields must agree; for example, if bytes 1-2 give 40 and bytes 4-5 give
        // 38, the frame is treated as an error and retried.
        int len1 = ConvertUtil.byte2ToInt(payload[1], payload[2]);
        int len2 = ConvertUtil.byte2ToInt(payload[4], payload[5]);
        LogUtils.iTag(TAG, String.format(L, "payload: %d, 3762: %d.", len1, len2));
        if (len1 != len2) {
            errorFrameRetry(cancelTaskWithSerialThenRemove(SEQ));
            return;
        }

        byte[] inner3762 = Frame3762Util.extractTransmitData(payload);
        if (FrameUtil.isEmpty(inner3762)) {
            errorFrameRetry(cancelTaskWithSerialThenRemove(SEQ));
            return;
        }
        GDW3762 gdw3762 = new GDW3762(inner3762);
        parse3762(gdw3762, ProtocolEnum.PROTOCOL_3761);
    }

    /**
     * Takes the pending-command serial from APDU byte 2 and forwards every successful
     * transparent-relay result, whose data is a 376.2 frame, to parse3762.
     */
    @Override
    protected void parse698(FrameDlt698 frameDlt698) {
        if (null == frameDlt698) {
            return;
        }

        FieldDlt698 fieldDlt698 = new FieldDlt698(frameDlt698);
        int serialNumber = fieldDlt698.apdu[2] & 0xff;
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(fieldDlt698.apdu));
        ParseResponse698 projection = new ParseResponse698(fieldDlt698);
        ArrayList<Parse698> results = projection.results;
        if (FrameUtil.isEmpty(results)) {
            errorFrameRetry(cancelTaskWithSerialThenRemove(serialNumber));
            LogUtils.eTag(TAG, "parse 698 NULL response!");
            return;
        }

        for (Parse698 parse698 : results) {
            // Result types other than transparent relay results are skipped.
            if (!(parse698 instanceof ParseTransResult)) {
                continue;
            }

            ParseTransResult transResult = (ParseTransResult) parse698;
            // A non-zero DAR is shown as a toast and retried, and the loop goes on to the
            // remaining results.
            if (transResult.dar != 0) {
                ToastUtils.showShort(MessageParser698.getDarErrorDescription(transResult.dar));
                errorFrameRetry(cancelTaskWithSerialThenRemove(serialNumber));
                continue;
            }

            if (transResult.appClass != null) {
                TransResult appClass = (TransResult) transResult.appClass;
                if (!FrameUtil.isEmpty(appClass.transResult)) {
                    // appClass.transResult 是3762格式
                    GDW3762 gdw3762 = new GDW3762(appClass.transResult);
                    parse3762(gdw3762, ProtocolEnum.PROTOCOL_698);
                }
            }
        }
    }

    /**
     * Handles the unwrapped 376.2 reply. AFN 00 means a confirm or deny and always ends the query.
     * AFN 10H F104 carries one page of module information, which is merged into the list before
     * the next page is chosen.
     */
    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum parseProtocol) {
        if (gdw3762 == null) {
            return;
        }

        byte AFN = gdw3762.getAFN();
        int Fn = gdw3762.getDATAS().getFn();
        int SEQ = gdw3762.getSerialNumber();
        byte[] payload = gdw3762.getDATAS().getDATA();
        // stopQuery runs first, so any AFN 00 frame ends the paging, whatever its Fn.
        if (AFN == 0x00) {
            stopQuery(false);
            // Only F2 carries an error byte; other AFN 00 frames just stop the query through
            // denyRetryStop.
            if (Fn != 2) {
                denyRetryStop();
                return;
            }

            GDWDataUnit3762 dataUnit = gdw3762.getDATAS();
            if (dataUnit == null) {
                showHintDialog(getStringRes(R.string.courts_deny_frame));
                return;
            }

            byte[] dataBoday = dataUnit.getDATA();
            if (FrameUtil.isEmpty(dataBoday)) {
                showHintDialog(getStringRes(R.string.courts_deny_frame) + ", " + getStringRes(R.string.error_undefined));
                return;
            }

            // The first data byte is the deny reason code; its text comes from Parser3762Utils.
            byte ERR = dataBoday[0];
            showHintDialog(Parser3762Utils.getDenyDescription(ERR));
            denyRetryStop();
            return;
        }

        // The pending command is looked up and removed by the inner serial before the payload is
        // checked, so an empty payload can still be retried through errorFrameRetry.
        SPLCommand cmd = cancelTaskWithSerialInnerThenRemove(SEQ);
        if (FrameUtil.isEmpty(payload)) {
            errorFrameRetry(cmd);
            ToastUtils.showShort("inner payload content is empty!");
            return;
        }

        // 16 is AFN 10H; other AFN and Fn pairs fall through without a retry or a page change.
        if (16 == AFN && 104 == Fn) {
            AFN10Fn104Up3762 result = MessageParser2.parseAFN10Fn104(gdw3762.toBytes());
            if (null == result) {
                ToastUtils.showShort("parse result NULL!");
                if (mQueryCountIndex == mQueryTotal - 1) {
                    stopQuery(true);
                } else {
                    nextPage();
                }
                return;
            }
            List<ModuleInformation> versionList = result.getModuleList();
            // A reply whose declared count differs from the number of parsed modules is treated as
            // corrupt and retried.
            if (result.getResponseCount() != versionList.size()) {
                errorFrameRetry(cmd);
                return;
            }
            // A good page resets the base class's error retry counter.
            errorRetryCount(0);
            int nodeTotal = result.getNodeTotal();
            // Page count is the ceiling of nodeTotal / mPageSize; for example 45 nodes with a page
            // size of 20 gives 45 % 20 = 5, so 2 + 1 = 3 pages.
            if (mQueryCountIndex == 0 || mQueryTotal == 0) {
                mQueryTotal = nodeTotal % mPageSize == 0 ? (nodeTotal / mPageSize) : (nodeTotal / mPageSize + 1);
            }
            LogUtils.iTag(TAG, result.toString());
            updateListData(versionList);

            // The last page ends the query with the success toast; any other page asks for the
            // next one.
            if (mQueryCountIndex >= mQueryTotal - 1) {
                dismissProgress();
                stopQuery(true);
            } else {
                nextPage();
            }
        }
    }

}
