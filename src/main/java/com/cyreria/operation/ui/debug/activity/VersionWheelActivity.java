/*
 * Queries the module version of measurement points one at a time, running over either every cached
 * point or only the checked ones, then shows, groups and saves the vendor and version results. A
 * button click starts a run through lookVersion. It wraps a per-address request inside an outer
 * frame and passes it, with a timeout task, to the queue base class. Replies arrive in parse3761,
 * which writes the parsed version onto the matching point and then either finishes the run or
 * calls nextPoint to query the next address. The flags isStart/isStartSelected and the two indexes
 * form one shared cursor, which the click handler, the reply parser, the timeout task and
 * getNextPoint all read and advance.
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
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.model.VersionStatisticsBean;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.ModuleInformation;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.debug.adapter.PromoteAdapter;
import com.cyreria.operation.ui.debug.adapter.PromoteVersionStatisticsAdapter;
import com.cyreria.operation.ui.debug.utils.SortUtil;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * type: 版本轮抄
 * */
public class VersionWheelActivity extends BasicQueueActivity implements View.OnClickListener{
    private static final String TAG = "VersionSingleLocal";
    private static final String DEFAULT_VENDOR = "\u672a\u77e5";
    private static final String DEFAULT_VERSION = "-";

    /**
     * Timeout in milliseconds given to every query command, so each point waits up to 15 seconds
     * for a reply before its timeout task runs.
     */
    private static final int sTimeout = 15 * 1000;

    private PromoteAdapter mRotationPointAdapter;
    private List<RotationPoint> mPointList;
    private List<RotationPoint> mPointSelectedList;

    /**
     * Run flags: isStart walks mPointList and isStartSelected walks mPointSelectedList.
     * judgeCompleted, getNextPoint and getCurrentAddress check isStart first, so it wins if both
     * are set.
     */
    private boolean isStart, isStartSelected;
    /**
     * Index of the point in mPointList whose reply is currently awaited. It only moves forward,
     * through getNextPoint.
     */
    private int mQueryIndex = 0;
    private int mQuerySelectIndex = 0;

    private Button mVersionLookButton;
    private Button mVersionSelectedLookButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_wheel);

        init();
        // Sets the queue base class retry limits for this screen: 6 for messages, and 1 each for
        // deny and error replies.
        messageRetryCount(6);
        denyRetryCount(1);
        errorRetryCount(1);
        requestStoragePermission();
    }

    public void onReturn(View view) {
        // Clears the run flags and indexes before leaving, so a late reply is ignored by the guard
        // at the top of parse3761.
        stopVersionQuery();
        finish();
    }

    private void init() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.debug_hplc_version_single);

        TextView mTqAddrEdit = findViewById(R.id.pro_tq);
        mTqAddrEdit.setText(getStringRes(R.string.prefix_courts)+ mCcoId);

        mVersionLookButton = findViewById(R.id.btn_promote_look_over);
        mVersionSelectedLookButton = findViewById(R.id.btn_promote_look_selected);

        mVersionLookButton.setOnClickListener(this);
        mVersionSelectedLookButton.setOnClickListener(this);

        Button mVersionStatisticsButton = findViewById(R.id.btn_promote_version_statistics);
        Button mVersionSaveButton = findViewById(R.id.btn_version_look_result_save);

        mVersionStatisticsButton.setOnClickListener(this);
        mVersionSaveButton.setVisibility(View.VISIBLE);
        mVersionSaveButton.setOnClickListener(this);

        RecyclerView mRv = findViewById(R.id.pro_rv);
        mRv.setLayoutManager(new LinearLayoutManager(mContext));
        mRv.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        mPointList = new ArrayList<>();
        mPointSelectedList = new ArrayList<>();
        mRotationPointAdapter = new PromoteAdapter(mPointList);
        mRv.setAdapter(mRotationPointAdapter);

        // Tapping a row flips its checked state. The selected-only query later collects exactly
        // these checked points.
        mRotationPointAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mPointList.get(position).isChecked()) {
                mPointList.get(position).setChecked(false);
                mRotationPointAdapter.notifyDataSetChanged();
            } else {
                mPointList.get(position).setChecked(true);
                mRotationPointAdapter.notifyDataSetChanged();
            }
        });
        getPointListCache();
    }

    /**
     * Fills mPointList from the point cache. If the cache is empty, the screen stays empty and the
     * user is asked to fetch the point list first, so both query buttons then work on an empty
     * list.
     */
    private void getPointListCache() {
        showProgress(getStringRes(R.string.reading_measure_point_list));
        List<RotationPoint> list = CacheDataUtil.getPointDetailList();
        if (FrameUtil.isEmpty(list)){
            dismissProgress();
            ToastUtils.showShort(R.string.first_get_measure_point);
            return;
        }
        LogUtils.iTag(TAG, "\u6d4b\u91cf\u70b9\u7f13\u5b58\u6570\u91cf: " + list.size());
        // Clears and refills the same list instance, because the adapter holds a reference to
        // mPointList rather than to a copy.
        if (!FrameUtil.isEmpty(mPointList)) mPointList.clear();
        mPointList.addAll(list);
        mRotationPointAdapter.notifyDataSetChanged();
        if (!FrameUtil.isEmpty(mPointList)) sortPointListByOnline();
        dismissProgress();
    }

    @Override
    public void onClick(View view) {
        // Every button, including statistics and save, needs a live connection and does nothing
        // otherwise.
        if (!ClientManager.getManager().isConnected()) {
            ToastUtils.showShort(R.string.connect_state_ununited);
            return;
        }
        int id = view.getId();
        if (ButtonUtils.isFastDoubleClick(id)) return;
        switch (id) {
            case R.id.btn_promote_look_over:
                // Drops any pending timeout tasks before starting or stopping, so a timer from an
                // earlier run cannot advance the new cursor.
                cancelAllTask();
                try {
                    // The same button toggles the run. While a run is active it stops it and
                    // resets the state; otherwise it starts from index 0 with the first point of
                    // the full list.
                    if (isStart) {
                        stopVersionQuery();
                        clearDataState();
                    } else {
                        if (FrameUtil.isEmpty(mPointList)) {
                            ToastUtils.showShort(R.string.first_get_measure_point);
                            break;
                        }
                        isStart = true;
                        mQueryIndex = 0;
                        mVersionLookButton.setText(R.string.stop_look);
                        lookVersion(mPointList.get(mQueryIndex).getPointAddr());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_promote_look_selected:
                cancelAllTask();
                if (isStartSelected) {
                    stopVersionQuery();
                    clearDataState();
                } else {
                    // Copies the checked points in list order. The run only starts when at least
                    // one point is checked; otherwise the click changes nothing.
                    for (RotationPoint point : mPointList) {
                        if (point.isChecked()) {
                            mPointSelectedList.add(point);
                        }
                    }
                    if (!FrameUtil.isEmpty(mPointSelectedList)) {
                        isStartSelected = true;
                        mQuerySelectIndex = 0;
                        mVersionSelectedLookButton.setText(R.string.stop_look);
                        lookVersionFromSelected();
                    }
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
                // Saves the full point list together with the per-version counts that statistics()
                // computes from the current versions.
                List<VersionStatisticsBean> versionStatisticsBeans = statistics();

                if (SplFileCache.saveResultWatchVersion(mCcoId, mPointList, versionStatisticsBeans)) {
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
     * Resets the cursor and empties the selection, so the next selected-only run collects the
     * checked points afresh instead of appending to the old selection. It leaves the button labels
     * alone; stopVersionQuery restores those.
     */
    private void clearDataState() {
        if (!FrameUtil.isEmpty(mPointSelectedList)) mPointSelectedList.clear();

        isStart = false;
        isStartSelected = false;
        mQueryIndex = 0;
        mQuerySelectIndex = 0;
    }

    private void stopVersionQuery() {
        isStart = false;
        mQueryIndex = 0;

        isStartSelected = false;
        mQuerySelectIndex = 0;

        mVersionLookButton.setText(R.string.look_version);
        mVersionSelectedLookButton.setText(R.string.look_selected);
    }

    /**
     * Builds and queues one query. The inner request gets its own serial number (afsn) and the
     * outer frame another (sn). The command keeps sn & 0x0F, the value parse3761 reads back from
     * SEQ to find it, and afsn for lookup by inner serial. The address is passed as both the
     * task's flag and the command's key, which is what the address-based cancel and update calls
     * later use.
     */
    private void lookVersion(String address) {
        final int afsn = PacketSerial.getSerialNumber();
        final byte[] content = Framing3762Get.getFactoryVersionSingle(mCcoId, address, afsn);
        final int sn = PacketSerial.getSerialNumber();
        byte[] data = FramingGet.getWrapper3762(content, mCcoId, 0, 0, 1, 0, sn, true);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(data, 0, data.length, true));

        VersionWheelTimeoutTask task = new VersionWheelTimeoutTask(address, address, data);
        SPLCommand command = new SPLCommand(sn & 0x0F, afsn, address, data);
        command.setTask(task);
        command.setTimeout(sTimeout);
        sendThenScheduleTimeoutTaskFixedCount(command);
        showProgress(String.format(getStringRes(R.string.s_reading), address));
    }

    private void lookVersionFromSelected() {
        if (FrameUtil.isEmpty(mPointSelectedList)) {
            ToastUtils.showShort(R.string.first_selected_measure_point);
            return;
        }
        lookVersion(mPointSelectedList.get(mQuerySelectIndex).getPointAddr());
    }

    /**
     * Shows a dialog that lists one row per distinct version, with its vendor and the number of
     * points. The dialog is rebuilt from the current mPointList each time it opens.
     */
    private void versionStatistics() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_version_statistics, null);
        RecyclerView rv = view.findViewById(R.id.rv_version_statistics);
        Button close = view.findViewById(R.id.btn_promote_version_statistics_enter);

        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        List<VersionStatisticsBean> list = statistics();
        PromoteVersionStatisticsAdapter vsAdapter = new PromoteVersionStatisticsAdapter(list);
        rv.setAdapter(vsAdapter);

        builder.setView(view);
        AlertDialog dialog = builder.show();
        close.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Turns the version groups into display beans. The "-" group always gets DEFAULT_VENDOR. Any
     * other group takes the vendor of its first point, falling back to DEFAULT_VENDOR when that is
     * empty. For example, groups {"0302": [p1, p2], "-": [p3]} yield rows ("0302", vendor of p1,
     * "2") and (DEFAULT_VENDOR, "-", "1").
     */
    private List<VersionStatisticsBean> statistics(){
        Map<String, List<RotationPoint>> map = countsOfListElement(mPointList);
        List<VersionStatisticsBean> versionStatisticsBeanList = new ArrayList<>();
        // no points, nothing to count
        if (map == null) return versionStatisticsBeanList;

        for (Map.Entry<String, List<RotationPoint>> entry : map.entrySet()) {
            if (entry.getKey().equals(DEFAULT_VERSION)){
                VersionStatisticsBean bean = new VersionStatisticsBean();
                bean.setManufacturersInfo(DEFAULT_VENDOR);
                bean.setVersion(entry.getKey());
                bean.setCount(String.valueOf(entry.getValue().size()));
                versionStatisticsBeanList.add(bean);
            } else {
                VersionStatisticsBean bean = new VersionStatisticsBean();
                String vendor = entry.getValue().get(0).getManufacturersInfo();
                bean.setManufacturersInfo(TextUtils.isEmpty(vendor)?DEFAULT_VENDOR:vendor);
                bean.setVersion(entry.getKey());
                bean.setCount(String.valueOf(entry.getValue().size()));
                versionStatisticsBeanList.add(bean);
            }
        }
        return versionStatisticsBeanList;
    }

    /**
     * Groups points by exact version string. Points with an empty version are left out of every
     * group, and an empty list gives null instead of an empty map. The first pass creates the keys
     * and the second fills them, so a point joins only the group whose key equals its version.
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
        for (RotationPoint point : list) {
            for (Map.Entry<String, List<RotationPoint>> entry : map.entrySet()) {
                if (entry.getKey().equals(point.getVersion())) {
                    entry.getValue().add(point);
                }
            }
        }
        return map;
    }

    /**
     * Address of the point at the active cursor. It is used as the toast label when a deny reply
     * cannot be matched to a queued command.
     */
    public String getCurrentAddress() {
        if (isStart) {
            return mPointList.get(mQueryIndex).getPointAddr();
        } else {
            return mPointSelectedList.get(mQuerySelectIndex).getPointAddr();
        }
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        // Replies that arrive while no run is active are ignored, which keeps late frames from
        // moving a reset cursor.
        if (!isStart && !isStartSelected) return;

        byte afn = gdw3761.getAFN();
        int fn = gdw3761.getDATA().getFn();
        // Only the low 4 bits of SEQ are kept, matching the sn & 0x0F stored in the command by
        // lookVersion.
        int seq = gdw3761.getSEQ() & 0x0F;
        LogUtils.iTag(TAG, "outer: " + seq);
        if (FrameAFN.DATA_TRANSMIT.afn() == afn && fn == 1) {
            byte[] data = gdw3761.getDATA().getDATA();
            // Two 2-byte counts are read from offsets 1–2 and 4–5. If they differ, the frame is
            // treated as damaged: the command with this sequence is taken out of the queue and
            // handed to errorFrameRetry.
            final int payloadLength = ConvertUtil.byte2ToInt(data[1], data[2]);
            final int length3762 = ConvertUtil.byte2ToInt(data[4], data[5]);
            LogUtils.iTag(TAG, String.format(L,"payload: %d, 3762: %d.", payloadLength, length3762));
            if (payloadLength != length3762) {
                errorFrameRetry(cancelTaskWithSerialThenRemove(seq));
                return;
            }

            // An empty inner payload counts as a failed read for that command, and the run still
            // moves on, so a single bad point does not stall it.
            data = Frame3762Util.extractTransmitData(data);
            if (FrameUtil.isEmpty(data)) {
                SPLCommand splCommand = cancelTaskWithSerialThenRemove(seq);
                if (splCommand != null) {
                    updateDataWithDefault(splCommand.flagKey(), getStringRes(R.string.fail));
                }
                if (judgeCompleted()) handleCompleted();
                else nextPoint();
                return;
            }
            LogUtils.iTag(TAG, "msg: " + ConvertUtil.bytes2HexString(data, 0, data.length, true));

            byte afn3762 = MessageParser2.getAFN(data);
            final int fn3762 = MessageParser2.getFn(data);
            LogUtils.iTag(TAG, String.format(L,"3762afn: %d, fn: %d.", afn3762, fn3762));
            // AFN 03 F1 carries the module information. The result is stored under the reply's
            // source address, so it lands on the point with that address even if the cursor has
            // already moved.
            if (3 == afn3762 && 1 == fn3762) {
                String sourceAddress = MessageParser2.getResponseSourceAddress(data);
                String targetAddress = MessageParser2.getResponseTargetAddress(data);

                ModuleInformation information = MessageParser2.parseAFN03Fn1(data);
                LogUtils.iTag(TAG, String.format("source:%s, target:%s,\ninformation: %s"
                        , sourceAddress, targetAddress, null == information ? "NULL!" : information.toString()));
                // An unparsable information block is retried through the command found by the
                // reply's source address.
                if (information == null) {
                    errorFrameRetry(cancelTaskWithKeyThenRemove(sourceAddress));
                    return;
                }
                cancelTaskWithKeyThenRemove(sourceAddress);
                updateDataByAddress(sourceAddress, information);

                if (judgeCompleted()) handleCompleted();
                else nextPoint();
            } else if (afn3762 == 0) {
                // AFN 00 F2 is a deny reply. The command is looked up first by outer sequence,
                // then by the inner frame's serial number. Only a matched command marks its point
                // as failed; an unmatched one just shows a toast with the current cursor address.
                if (2 == fn3762) {
                    SPLCommand command = cancelTaskWithSerialThenRemove(seq);
                    if (command == null) {
                        GDW3762 gdw3762 = new GDW3762(data);
                        int serialNumber = gdw3762.getSerialNumber();
                        command = cancelTaskWithSerialInnerThenRemove(serialNumber);
                    }
                    String address3762 = getCurrentAddress();
                    if (null != command) {
                        address3762 = command.flagKey();
                    }

                    int errorBit = MessageParser2.getErrorCode(data);
                    String errorMsg = MessageParser2.get3762DenyMsg(errorBit);
                    if(errorBit >= 0) {
                        ToastUtils.showShort(String.format("%s, %s", address3762, errorMsg));
                    }
                    if (command != null) {
                        updateDataWithDefault(command.flagKey(), getStringRes(R.string.fail));
                    }
                }
                // Any AFN 00 reply ends the wait for the current point, whether or not it was F2.
                if (judgeCompleted()) handleCompleted();
                else nextPoint();
            }
        }
    }

    @Override
    protected void parse698(FrameDlt698 dlt698) { }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) { }

    @Override
    protected void parsePeripheral(byte[] data) { }

    /**
     * Records a placeholder result, such as the fail or timeout text as the version with
     * DEFAULT_VENDOR, through the same overwrite rule as a real reply.
     */
    private void updateDataWithDefault(String flag, String version){
        if (TextUtils.isEmpty(flag)) return;
        ModuleInformation information = new ModuleInformation();
        information.setVendorCode(DEFAULT_VENDOR);
        information.setSoftwareVersion(version);
        updateDataByAddress(flag, information);
    }

    /**
     * Updates only the first point with a matching address, and only if its version is still "-",
     * the timeout text or the fail text. A real version that is already stored is never replaced
     * by a later failure, timeout or second reply.
     */
    private void updateDataByAddress(String address, ModuleInformation information) {
        if (TextUtils.isEmpty(address) || information == null) return;
        for (RotationPoint point : mPointList) {
            String version = point.getVersion();
            if (address.equals(point.getPointAddr())) {
                if ((DEFAULT_VERSION).equals(version)
                        || getStringRes(R.string.timeout).equals(version)
                        || getStringRes(R.string.fail).equals(version)) {
                    point.setVersion(information.getSoftwareVersion());
                    point.setManufacturersInfo(information.getVendorCode());
                }
                break;
            }
        }
        mRotationPointAdapter.notifyDataSetChanged();
    }

    /**
     * The run is complete when the cursor sits on the last entry of the active list. For example,
     * with 3 points, index 2 returns true and index 1 returns false.
     */
    private boolean judgeCompleted() {
        boolean completed = false;
        if (isStart) completed = mQueryIndex == mPointList.size() - 1;
        else if (isStartSelected) completed = mQuerySelectIndex == mPointSelectedList.size() - 1;
        return completed;
    }

    /**
     * Ends a run: restores both button labels, sorts the list so that digit-only versions lead,
     * then resets the cursor and selection.
     */
    private void handleCompleted() {
        dismissProgress();
        ToastUtils.showShort(R.string.done_get);
        if (isStart || isStartSelected) {
            mVersionLookButton.setText(R.string.look_version);
            mVersionSelectedLookButton.setText(R.string.look_selected);
        }
        sortList();
        clearDataState();
    }

    /**
     * Runs when the base class stops retrying a deny reply. It moves on to the next point and
     * resets the error retry count to 1.
     */
    @Override
    protected void denyRetryStop() {
        nextPoint();
        errorRetryCount(1);
    }

    @Override
    protected void errorRetryStop() {
        nextPoint();
        errorRetryCount(1);
    }

    /**
     * Resets the error retry count for the new point, then queries the next address of the active
     * list after a 500 ms pause. The pause blocks the calling thread. When the cursor moves past
     * the end, nothing is sent.
     */
    private void nextPoint() {
        errorRetryCount(1);
        RotationPoint nextPoint = getNextPoint();
        if (nextPoint == null) return;
        TimeUtil.sleep(500L);
        lookVersion(nextPoint.getPointAddr());
    }

    /**
     * Advances the active index before reading it. A return of null means the list is exhausted or
     * no run is active.
     */
    private RotationPoint getNextPoint() {
        if (isStart) {
            mQueryIndex++;
            if (mQueryIndex >= mPointList.size()) return null;
            return mPointList.get(mQueryIndex);
        } else if (isStartSelected) {
            mQuerySelectIndex++;
            if (mQuerySelectIndex >= mPointSelectedList.size()) return null;
            return mPointSelectedList.get(mQuerySelectIndex);
        }
        return null;
    }

    private void sortList() {
        LogUtils.eTag(TAG, "SOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOORT");
        Collections.sort(mPointList, new Order());
        mRotationPointAdapter.notifyDataSetChanged();
    }

    /**
     * 纯数字版本降序并排在前面
     * */
    public class Order implements Comparator<RotationPoint> {
        @Override
        public int compare(RotationPoint o1, RotationPoint o2) {
            if (null == o2 || null == o1 || TextUtils.isEmpty(o1.getVersion()) || TextUtils.isEmpty(o2.getVersion())){
                return 0;
            } else if (TextUtils.isDigitsOnly(o1.getVersion()) && TextUtils.isDigitsOnly(o2.getVersion())) {
                return o2.getVersion().compareTo(o1.getVersion());
            } else if (!TextUtils.isDigitsOnly(o1.getVersion()) && TextUtils.isDigitsOnly(o2.getVersion())) {
                return 1;
            } else if (TextUtils.isDigitsOnly(o1.getVersion()) && !TextUtils.isDigitsOnly(o2.getVersion())) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Timeout handler for one queued query. The flag identifies the task for cancellation, the
     * address is the point to mark, and the command is the exact frame bytes for a resend.
     */
    private class VersionWheelTimeoutTask extends ThreadUtils.Task{
        private String mFlag;
        private String mAddress;
        private byte[] mCommand;
        private int mTimeoutRetryCount;

        VersionWheelTimeoutTask(String flag, String address, byte[] command) {
            mFlag = flag;
            mAddress = address;
            mCommand = command;
            mTimeoutRetryCount = 0;
        }

        @Override
        public Object doInBackground() {
            // Always yields 0. That value is the count that onSuccess reads.
            return 0;
        }

        @Override
        public void onSuccess(Object result) {
            // A non-positive count gives up on the point: it is marked with the timeout text, the
            // run finishes or advances, and this task's entry is then removed by its flag. A
            // positive count instead resends the stored frame and shows a retry toast.
            Integer count = (Integer) result;
            if (count <= 0) {
                updateDataWithDefault(mAddress, getStringRes(R.string.timeout));
                if (judgeCompleted()) handleCompleted();
                else nextPoint();
                cancelTaskWithKeyThenRemove(mFlag);
                return;
            }
            if (!FrameUtil.isEmpty(mCommand)) {
                String msg = String.format(getStringRes(R.string.retry_d_read_s_timeout), mAddress, mTimeoutRetryCount);
                ToastUtils.showShort(msg);
                ClientManager.getManager().sendMsg(mCommand);
            }
        }

        @Override
        public void onCancel() { }

        @Override
        public void onFail(Throwable t) { }
    }


    @Override
    public void onPause() {
        super.onPause();
        cancelAllTask();
    }

    /**
     * sort pointList by online state
     */
    private void sortPointListByOnline() {
        String json = PreferencesCache.getTopology(FilePathUtil.getTopologyKey(mCcoId));
        if (TextUtils.isEmpty(json)) return;
        List<NodeInformation> topologyList = JsonUtil.fromJsonType(json, new TypeToken<List<NodeInformation>>() {
        });
        if (FrameUtil.isEmpty(topologyList)) return;
        for (RotationPoint point : mPointList) {
            String meterAddress = point.getPointAddr();
            for (NodeInformation nodeInformation : topologyList) {
                String nodeAddress = nodeInformation.getAddress();
                if (nodeAddress.equals(meterAddress)) {
                    point.setOnline(true);
                    LogUtils.iTag(TAG, String.format("nodeAddress: %s, pointAddress: %s", nodeAddress, meterAddress));
                    break;
                }
            }
        }
        SortUtil.sortPointReadingByOnlineState(mPointList);
        mRotationPointAdapter.notifyDataSetChanged();
    }
}
