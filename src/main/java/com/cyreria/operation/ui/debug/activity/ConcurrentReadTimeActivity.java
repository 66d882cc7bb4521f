/*
 * Runs a batch time-reading pass over the cached measurement points through the concentrator,
 * keeping several requests in flight and counting successes, failures and timeouts. Starting a
 * pass sends getConcurrentSize() requests at once. After that, each reply, denial, parse failure
 * or timeout finishes one point and, while the pass is active, sends the next, until readCompleted
 * ends the pass. Replies arrive through parse3761 or parse698, and both hand the inner frame to
 * parse3762, which parses a 645 or 698 time into the point's row. All these paths share the index
 * and counter fields, and UI changes are posted to views so they run on the UI thread.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.CacheDataUtil;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.MessageParser645;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.MeterReadingInformation;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt645.DataMarker;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.apdu.Parse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseOAD;
import com.cyreria.operation.protocol.dlt698.apdu.ParseResponse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseTransResult;
import com.cyreria.operation.protocol.dlt698.appClass.TransResult;
import com.cyreria.operation.protocol.dlt698.generalDataType.COMDCB;
import com.cyreria.operation.protocol.dlt698.generalDataType.DateTimeS;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicConcurrentActivity;
import com.cyreria.operation.ui.debug.adapter.ReadTimeAdapter;
import com.cyreria.operation.ui.debug.model.MeterReadEnum;
import com.cyreria.operation.ui.debug.utils.ModelConvertUtils;
import com.cyreria.operation.ui.debug.utils.SortUtil;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.CountUpUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Uses the inherited mCcoId, command cache, sender polling and task cancellation helpers, none of
 * which are declared in this class.
 */
public class ConcurrentReadTimeActivity extends BasicConcurrentActivity {

    private static final String TAG = "ConcurrentReadTime";
    /**
     * Timeout in milliseconds (60,000) set on each queued SPLCommand, together with the
     * MeterReadTimeoutTask that marks the point as timed out.
     */
    private static final int READ_TIMEOUT_DEFAULT = 60 * 1000;

    @BindView(R.id.tv_concurrent_read_courts)
    TextView mCourtsText;
    @BindView(R.id.tv_concurrent_read_total_point)
    TextView mPointTotalText;
    @BindView(R.id.tv_concurrent_read_total_success)
    TextView mSuccessCountText;
    @BindView(R.id.tv_concurrent_read_total_failed)
    TextView mFailedCountText;
    @BindView(R.id.tv_concurrent_read_success_percent)
    TextView mSuccessRateText;
    @BindView(R.id.rl_concurrent_read_645_wrapper)
    RelativeLayout m645Layout;
    @BindView(R.id.iv_concurrent_read_645_only)
    ImageView m645Trigger;
    @BindView(R.id.tv_concurrent_read_645_only)
    TextView m645Desc;
    @BindView(R.id.tv_concurrent_read_consuming)
    TextView mTimeConsumingText;
    @BindView(R.id.tv_concurrent_read_start)
    TextView mReadingStartText;
    @BindView(R.id.rv_concurrent_read_content)
    RecyclerView mContentRecycler;

    private ReadTimeAdapter mReadTimeAdapter;
    private CountUpUtils mCountUpUtils;

    /**
     * Set by readWith645; when true, sendReadMsg replaces each point's protocol code with 2.
     */
    private boolean is645ReadOnly;

    /**
     * Filled from CacheDataUtil in initData and handed to the adapter as its data, so changes made
     * to these objects appear in the rows after notifyItemChanged.
     */
    private List<RotationPoint> mRotationPointList;
    /**
     * Position of the next point to send; it only grows during a pass, so each point is requested
     * once per pass.
     */
    private int mReadingIndex;
    private int mReadingFailedCount;
    private int mReadingSuccessCount;
    /**
     * True while idle; together with meterReadEnum == ROTATIONAL it forms concurrentReading().
     */
    private boolean isReadingComplete = true;
    /**
     * AIDL when idle, ROTATIONAL during a pass, and POINT after a single read started by tapping a
     * row.
     */
    private MeterReadEnum meterReadEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_read_concurrent);
        // Binding must come before initView and initData because both use the bound views, and
        // initData also needs the adapter that initView creates.
        ButterKnife.bind(this);
        initView();
        initData();
        requestStoragePermission();
    }

    @OnClick(R.id.tv_concurrent_read_start)
    void startOrStop() {
        String read = mReadingStartText.getText().toString().trim();

        if (getStringRes(R.string.meter_read_start).equals(read)) {
            concurrentReadStart();
        } else if (getStringRes(R.string.meter_read_end).equals(read)) {
            cancelAllTask();
            concurrentReadStop(false);
            ToastUtils.showShort(getStringRes(R.string.meter_read_end));
        }
    }

    @OnClick(R.id.tv_concurrent_read_save)
    void saveReadResult() {
        MeterReadingInformation readingInformation = new MeterReadingInformation(
                mRotationPointList.size(), mReadingFailedCount, mReadingSuccessCount);
        boolean success = SplFileCache.saveResultRotationReadings(
                mCcoId, mRotationPointList, readingInformation);
        if (success) {
            ToastUtils.showShort(R.string.success_save);
        } else {
            ToastUtils.showShort(R.string.fail_save);
        }
    }

    /**
     * Refuses to start with no points, because addReadingTask and readCompleted both index into
     * the list.
     */
    private void concurrentReadStart() {

        if (FrameUtil.isEmpty(mRotationPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
            return;
        }

        mReadingIndex = 0;
        mReadingFailedCount = 0;
        mReadingSuccessCount = 0;
        // The state must become ROTATIONAL before the first send; otherwise sendReadMsg would
        // bypass the command cache, send directly and attach no timeout task.
        isReadingComplete = false;
        meterReadEnum = MeterReadEnum.ROTATIONAL;

        mReadingStartText.setText(R.string.meter_read_end);
        updateTitleData();

        // Fills the pipeline with requests 100 ms apart. addReadingTask returns early once the
        // list runs out, so 3 points with a concurrent size of 5 send only 3 requests.
        for (int i = 0; i < getConcurrentSize(); i++) {
            addReadingTask();
            TimeUtil.sleep(100);
        }

        long startTime = System.currentTimeMillis();
        mCountUpUtils.start(mTimeConsumingText, startTime);

        startSenderPolling();
    }

    /**
     * Called from reply, failure and timeout paths; synchronization keeps the bounds check, the
     * send and the increment together, so two callers never send the same point.
     */
    private synchronized void addReadingTask() {

        if (mReadingIndex >= mRotationPointList.size()) {
            return;
        }

        RotationPoint pointDetail = mRotationPointList.get(mReadingIndex);
        sendReadMsg(pointDetail);

        mReadingIndex++;
    }

    private void sendReadMsg(RotationPoint pointDetail) {

        // Two serials are taken. read3762Serial goes into the inner AFN F1 F1 frame. The low 4
        // bits of read645Sequence key the cached command, and they match the SEQ & 0x0f and
        // apdu[2] & 0x0F values that parse3761 and parse698 pass to outFailedUpdate2Next. For
        // example, sequence 0x23 gives key 3.
        int read645Sequence = PacketSerial.getSerialNumber();
        int read3762Serial = PacketSerial.getSerialNumber();
        String readAddress = pointDetail.getPointAddr();
        byte protocol = ModelConvertUtils.getReadMeterProtocolType(pointDetail.getProtocolType());

        if (is645ReadOnly) {
            protocol = 2;
        }

        byte[] bytes645 = Framing3762Get.getAFNF1F1Msg(
                mCcoId, readAddress, protocol, read3762Serial, DataMarker.Parameter.TIME);

        byte[] readMsg;

        // A 698 connection wraps the frame with an OAD and COMDCB; other connections pass null for
        // both.
        if (ClientManager.getManager().isProtocol698()) {
            OAD oad = new OAD((short) 0xf209, (byte) 0, (byte) 0);
            COMDCB ocmdcb = new COMDCB(new byte[]{6, 2, 8, 1, 0});
            readMsg = CommandGetter.wrap3762Command(
                    bytes645, mCcoId, read645Sequence, oad, ocmdcb, true);
        } else {
            readMsg = CommandGetter.wrap3762Command(
                    bytes645, mCcoId, read645Sequence, null, null, true);
        }

        // Used only as a label in the hex log: code 3 is logged as 698, and every other code,
        // including the forced 2, as 645.
        String prefix = protocol == 3 ? "698: " : "645: ";

        saveExceptionMessage(prefix, readMsg);

        // During a pass the frame is queued with an address-keyed timeout task for the sender
        // polling to deliver. A single POINT read is sent at once with no timeout, so if no reply
        // comes its row keeps its old text.
        if (concurrentReading()) {
            // 超时
            MeterReadTimeoutTask timeoutTask = new MeterReadTimeoutTask(readAddress);
            SPLCommand command = new SPLCommand(
                    read645Sequence & 0x0f, read3762Serial, readAddress, readMsg);
            command.setTask(timeoutTask);
            command.setTimeout(READ_TIMEOUT_DEFAULT);
            addCommandCache(command);
        } else {
            ClientManager.getManager().sendMsg(readMsg);
        }
        LogUtils.iTag(TAG, String.format(L, "抄读: %s, 协议类型: %d.", readAddress, protocol));
    }

    /**
     * Resets the index and mode but keeps the counts, so the title and saveReadResult still show
     * the totals of the last pass. Because the mode returns to AIDL, later replies still update
     * rows but no longer send further points.
     */
    private void concurrentReadStop(final boolean showToast) {
        mCountUpUtils.stop(mTimeConsumingText.getText().toString().trim());
        stopSenderPolling();
        dismissProgress();
        mReadingIndex = 0;
        isReadingComplete = true;
        meterReadEnum = MeterReadEnum.AIDL;
        mReadingStartText.setText(R.string.meter_read_start);
        updateTitleData();
        if (showToast) {
            ToastUtils.showShort(R.string.done_meter_read);
        }

        SplFileCache.saveTranscriberExceptionMsg(
                String.format(Locale.CHINA, "STOP -> 任务缓存: %d, 失败: %d, 成功: %d.",
                        senderCacheSize(), mReadingFailedCount, mReadingSuccessCount));
    }

    /**
     * 标记记录正在进行了轮抄.
     *
     * @return true : 进行了轮抄抄表.
     */
    private boolean concurrentReading() {
        return MeterReadEnum.ROTATIONAL == meterReadEnum && !isReadingComplete;
    }

    private boolean readCompleted() {
        // True only when every point has been sent and every one has an outcome. With 10 points,
        // index 10 and 7 + 3 outcomes is complete; index 10 with 9 outcomes still waits for one
        // reply or timeout.
        return mReadingIndex > (mRotationPointList.size() - 1) &&
                mReadingSuccessCount + mReadingFailedCount >= mRotationPointList.size();
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        byte afn = gdw3761.getAFN();
        int fn = gdw3761.getDATA().getFn();
        byte[] business = gdw3761.getDATA().getDATA();
        // The low nibble matches the key of the cached command, so failures can be traced back to
        // a point's address.
        int serial = gdw3761.getSEQ() & 0x0f;
        LogUtils.iTag(TAG, String.format(L, "并发抄表, AFN: %d, Fn: %d.", afn, fn));

        // A denial frame fails whichever point is waiting under this serial and moves the pass on.
        if (afn == 0) {
            LogUtils.wTag(TAG, "3761否认帧");
            outFailedUpdate2Next(serial, getStringRes(R.string.deny_3761));
            return;
        }

        // Fewer than 10 bytes is rejected before the two length fields at indices 1–2 and 4–5 are
        // read.
        if (FrameUtil.isEmpty(business) || business.length < 10) {
            outFailedUpdate2Next(serial, getStringRes(R.string.error_response_frame));
            LogUtils.eTag(TAG, "错误帧, afn: " + afn + ", fn: " + fn + ", payload err.");
            return;
        }

        if (FrameAFN.DATA_TRANSMIT.afn() == afn && fn == 1) {
            int payloadLength = ConvertUtil.byte2ToInt(business[1], business[2]);
            int length3762 = ConvertUtil.byte2ToInt(business[4], business[5]);
            LogUtils.iTag(TAG, String.format(
                    L, "payload: %d, 3762: %d.", payloadLength, length3762));

            // The two length fields must agree before the embedded 3762 frame is extracted; a
            // mismatch counts as a failure for this serial.
            if (payloadLength != length3762) {
                outFailedUpdate2Next(serial, getStringRes(R.string.fail));
                return;
            }

            byte[] localBytes = Frame3762Util.extractTransmitData(business);
            if (FrameUtil.isEmpty(localBytes)) {
                outFailedUpdate2Next(serial, getStringRes(R.string.empty_data));
                return;
            }

            // Frames with any other AFN or Fn that pass the length check are ignored without a log
            // entry.
            GDW3762 gdw3762 = new GDW3762(localBytes);
            parse3762(gdw3762, ProtocolEnum.PROTOCOL_3761);

        }

    }

    @Override
    protected void parse698(FrameDlt698 frameDlt698) {
        if (frameDlt698 == null) {
            return;
        }
        FieldDlt698 fieldDlt698 = new FieldDlt698(frameDlt698);
        // Stays -1 when the APDU is too short to carry a serial.
        int serial = -1;
        if (fieldDlt698.apdu.length > 2) {
            serial = fieldDlt698.apdu[2] & 0x0F;
        }
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(fieldDlt698.apdu));
        try {
            ParseResponse698 response698 = new ParseResponse698(fieldDlt698);
            ArrayList<Parse698> results = response698.results;

            if (FrameUtil.isEmpty(results)) {
                LogUtils.eTag(TAG, "parse 698 NULL response!");
                final String fault = "698" + getStringRes(R.string.empty_data);
                outFailedUpdate2Next(serial, fault);
                return;
            }

            for (Parse698 parse : results) {

                if (parse instanceof ParseTransResult) {
                    ParseTransResult result = (ParseTransResult) parse;

                    // A nonzero DAR fails the point under this serial and goes on to any remaining
                    // results.
                    if (result.dar != 0) {
                        final String fault = MessageParser698.getDarErrorDescription(result.dar);
                        ToastUtils.showShort(fault);
                        outFailedUpdate2Next(serial, getStringRes(R.string.error));
                        continue;
                    }

                    if (result.appClass != null) {
                        TransResult transResult = (TransResult) result.appClass;
                        if (FrameUtil.isEmpty(transResult.transResult)) {
                            continue;
                        }

                        // The transparent-transfer payload is itself a 3762 frame, so it takes the
                        // same path as 3761 traffic.
                        GDW3762 gdw3762 = new GDW3762(transResult.transResult);
                        parse3762(gdw3762, ProtocolEnum.PROTOCOL_698);
                    }
                }
            }

        } catch (Exception e) {
            final String abnormal = "698" + getStringRes(R.string.abnormal_parse_protocol);
            ToastUtils.showShort(abnormal);
            e.printStackTrace();
        }
    }

    @Override
    protected void parse3762(final GDW3762 gdw3762, ProtocolEnum protocol) {

        byte afn = gdw3762.getAFN();
        int fn = gdw3762.getDATAS().getFn();
        byte[] entirety = gdw3762.toBytes();
        int sequence = gdw3762.getSerialNumber();
        String sourceAddress = MessageParser2.getResponseSourceAddress(entirety);
        String targetAddress = MessageParser2.getResponseTargetAddress(entirety);

        LogUtils.iTag(TAG, String.format(
                L, "src: %s, tgt: %s, 3762S: %d.", sourceAddress, targetAddress, sequence));
        LogUtils.wTag(TAG, gdw3762.toString());

        // AFN 0 Fn 2 is a denial carrying an error code. Code 9 shows the busy dialog and stops
        // any pass. Code 109 calls waitCco(true). Code 110 is only logged. Code 111 drops the task
        // for the source address and, during a pass, counts a failure and moves the pass on. Other
        // codes are only shown and logged.
        if (afn == 0 && fn == 2) {
            int confirmDeny = MessageParser2.getErrorCode(entirety);
            final String denyMsg = MessageParser2.get3762ConcurrentErrorMsg(confirmDeny);
            SplFileCache.saveTranscriberExceptionMsg("并发抄表3762否认: " + denyMsg);
            ToastUtils.showShort(denyMsg);

            if (confirmDeny == 9) {
                // 集中器忙
                showCcoBusyHint();
                if (concurrentReading()) {
                    concurrentReadStop(false);
                    cancelAllTask();
                }
            } else if (confirmDeny == 109) {
                waitCco(true);
            } else if (confirmDeny == 110) {
                LogUtils.iTag(TAG, "集中器下发报文中的电表协议报文条数超过允许的最大值, 不做处理.");
            } else if (confirmDeny == 111) {
                cancelTaskWithKeyThenRemove(sourceAddress);
                if (concurrentReading()) {
                    mReadingFailedCount++;
                    updateTitleData();
                    updateContentItemUi(sourceAddress, denyMsg);
                    if (readCompleted()) {
                        concurrentReadStop(true);
                    } else {
                        addReadingTask();
                    }
                }
            }
            return;
        }

        // AFN = F1  DT = F1H F1H
        if ((byte) 0xf1 == afn && 0x0001 == fn) {
            // A real reply clears the wait, and cancelling the timeout task by source address
            // stops the same point from also being counted as timed out.
            waitCco(false);
            cancelTaskWithKeyThenRemove(sourceAddress);

            byte[] bytes645 = MessageParser2.get645Bytes(entirety);
            if (FrameUtil.isEmpty(bytes645)) {
                // 时间解析失败.
                mReadingFailedCount++;
                updateContentItemUi(sourceAddress, getStringRes(R.string.empty_data));
            } else {
                mReadingSuccessCount++;
                int protocolType = MessageParser2.getAfnF1f1ProtocolType(entirety);
                // Protocol code 3 marks an embedded 698 frame parsed as DateTimeS; every other
                // code is parsed as a 645 date and time.
                if (protocolType == 3) {
                    ToastUtils.showShort(R.string.protocol_698_45);
                    saveExceptionMessage("698: ", bytes645);
                    parse698DataTimeS(sourceAddress, new FrameDlt698(bytes645));
                } else {
                    String dateTime = MessageParser645.parseDateTime(bytes645);
                    updateContentItemUi(sourceAddress, dateTime);
                }
            }

            // Only an active pass goes on: it stops when complete or otherwise sends one new
            // request to replace the one that just finished.
            if (concurrentReading()) {
                if (readCompleted()) {
                    concurrentReadStop(true);
                } else {
                    addReadingTask();
                }
                updateTitleData();
            }

        } else {
            // Any other AFN or Fn is only written to the exception log.
            SplFileCache.saveTranscriberExceptionMsg(
                    "非并发抄表消息: afn" + afn + "H, fn" + fn);
        }
    }

    /**
     * A reply already counted as a success turns out to fail: the point counts as failed
     * instead, and its row shows the text.
     */
    private void successTurnsFailed(String address, String text) {
        mReadingSuccessCount--;
        mReadingFailedCount++;
        updateContentItemUi(address, text);
    }

    /**
     * 解析698 DateTimeS时间格式.
     *
     * @param address     地址.
     * @param frameDlt698 698帧.
     */
    private void parse698DataTimeS(final String address, FrameDlt698 frameDlt698) {
        if (frameDlt698 == null) {
            return;
        }
        FieldDlt698 fieldDlt698 = new FieldDlt698(frameDlt698);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(fieldDlt698.apdu));
        try {
            ParseResponse698 response698 = new ParseResponse698(fieldDlt698);
            ArrayList<Parse698> results = response698.results;

            if (FrameUtil.isEmpty(results)) {
                LogUtils.eTag(TAG, "parse 698 NULL response!");
                final String fault = "698" + getStringRes(R.string.fail);
                successTurnsFailed(address, fault);
                return;
            }

            for (Parse698 parse : results) {
                if (parse instanceof ParseOAD) {
                    ParseOAD parseOAD = (ParseOAD) parse;
                    if (parseOAD.dar != 0) {
                        final String fault = MessageParser698.getDarErrorDescription(parseOAD.dar);
                        ToastUtils.showShort(fault);
                        successTurnsFailed(address, getStringRes(R.string.error));
                        continue;
                    }

                    if (parseOAD.appClass != null) {
                        DateTimeS dateTimeS = (DateTimeS) parseOAD.appClass;
                        String dateString = dateTimeS.toDateString();
                        updateContentItemUi(address, dateString);
                    } else {
                        successTurnsFailed(address, getStringRes(R.string.error));
                    }
                }
            }
        } catch (Exception e) {
            final String abnormal = "698" + getStringRes(R.string.abnormal_parse_protocol);
            ToastUtils.showShort(abnormal);
            e.printStackTrace();
        }
    }

    private void showCcoBusyHint() {
        // parse3762 has already stopped the pass for code 9, so the check here prevents a second
        // stop when the dialog is confirmed.
        DialogUtil.showHintDialog(mContext, getStringRes(R.string.deny_concurrent_9),
                (dialog, which) -> {
                    if (concurrentReading()) {
                        concurrentReadStop(false);
                    }
                    dialog.dismiss();
                });
    }

    /**
     * Maps the serial to an address through the command cache. Only a found address counts a
     * failure, updates the row and cancels that task. An active pass moves on either way, so a
     * failure with an unknown serial still triggers the next send.
     */
    private void outFailedUpdate2Next(int serial, String fault) {
        String address = addressOuterGet(serial);

        if (!TextUtils.isEmpty(address)) {
            mReadingFailedCount++;
            updateTitleData();
            updateContentItemUi(address, fault);
            cancelTaskWithSerialThenRemove(serial);
        }

        if (concurrentReading()) {
            if (readCompleted()) {
                concurrentReadStop(true);
            } else {
                addReadingTask();
            }
        }
    }

    /**
     * 更新标题区域.
     */
    private void updateTitleData() {
        // Posted so that it runs on the UI thread, whichever thread the reply or timeout arrived
        // on.
        mFailedCountText.post(() -> {
            mFailedCountText.setText(String.valueOf(mReadingFailedCount));
            mSuccessCountText.setText(String.valueOf(mReadingSuccessCount));
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);
            // Success rate against the total number of points, with at most two decimals in the
            // default locale. For example, 7 of 9 gives 77.777…, shown as "77.78%".
            String percent = numberFormat.format(mRotationPointList.isEmpty() ? 0 : mReadingSuccessCount * 1.0f /
                    mRotationPointList.size() * 100) + "%";
            mSuccessRateText.setText(percent);
        });
    }

    /**
     * The value is stored on the first point whose address matches. The search runs inside the
     * posted block, so the list is read on the UI thread.
     */
    private void updateContentItemUi(final String address, final String activePower) {
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort("ADDRESS NULL.");
            return;
        }

        mContentRecycler.post(() -> {
            int index = 0;
            for (int i = 0; i < mRotationPointList.size(); i++) {
                RotationPoint point = mRotationPointList.get(i);
                if (address.equals(point.getPointAddr())) {
                    point.setActivePoweer(activePower);
                    index = i;
                    break;
                }
            }
            mReadTimeAdapter.notifyItemChanged(index);
        });
    }

    @Override
    protected void parsePeripheral(byte[] bytes) {

    }

    /**
     * doInBackground does no work and returns 0; the timeout handling happens in onSuccess, on the
     * callback of the task attached to a queued command.
     */
    private class MeterReadTimeoutTask extends ThreadUtils.Task<Integer> {

        private String mReadAddress;

        MeterReadTimeoutTask(String address) {
            this.mReadAddress = address;
        }

        String getAddress() {
            return mReadAddress;
        }

        @Override
        public Integer doInBackground() {
            return 0;
        }

        @Override
        public void onSuccess(Integer result) {
            // The row is always marked as timed out, but a failure is counted only during a pass.
            updateContentItemUi(mReadAddress, getStringRes(R.string.timeout));

            if (concurrentReading()) {
                mReadingFailedCount++;
                updateTitleData();
                if (readCompleted()) {
                    concurrentReadStop(true);
                } else {
                    addReadingTask();
                }
            }

            // Removes the cached command for this address after the next request has been
            // scheduled.
            removeConcurrentCommand(mReadAddress);
        }

        @Override
        public void onCancel() {
            // Cancellation happens when a reply arrives for this address or all tasks are
            // cancelled, so it is only logged.
            LogUtils.eTag(TAG, String.format("%s任务被取消.", mReadAddress));
        }

        @Override
        public void onFail(Throwable t) {
            t.printStackTrace();
        }
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_meter_read_concurrent);
        titleFragment.setTitleText(R.string.debug_hplc_concurrent_read);
        // Back cancels all queued tasks and stops any pass before finishing.
        titleFragment.setPreviousListener(v -> {
            cancelAllTask();
            concurrentReadStop(false);
            finish();
        });

        goneView(m645Layout);

        mContentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mContentRecycler.addItemDecoration(new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL));
        // Starts with no data; initData supplies the point list.
        mReadTimeAdapter = new ReadTimeAdapter(null);
        mContentRecycler.setAdapter(mReadTimeAdapter);

        // 测试单抄.
        mReadTimeAdapter.addChildClickViewIds(R.id.tv_item_meter_read_point);
        mReadTimeAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Single reads are blocked during a pass. Otherwise the mode becomes POINT, so
            // concurrentReading() is false, and sendReadMsg sends the frame directly.
            if (concurrentReading()) {
                ToastUtils.showShort(R.string.first_meter_read_end);
                return;
            }
            if (view.getId() == R.id.tv_item_meter_read_point) {
                meterReadEnum = MeterReadEnum.POINT;
                mReadingIndex = position;
                sendReadMsg(mRotationPointList.get(position));
                ToastUtils.showShort(R.string.point_reading);
            }
        });

    }

    private void initData() {

        // Shows the concentrator id, or the not-connected text when the id is empty.
        String courts = !TextUtils.isEmpty(mCcoId) ? mCcoId :
                getStringRes(R.string.connect_state_ununited);
        mCourtsText.setText(courts);
        mCountUpUtils = new CountUpUtils();

        initializeVar();
        // The points are copied into a new list, so sorting and edits change this screen's order
        // but not the order of the cached list.
        mRotationPointList = new ArrayList<>();
        List<RotationPoint> pointList = CacheDataUtil.getPointDetailList();
        // With no points the list stays empty, and concurrentReadStart will refuse to run.
        if (FrameUtil.isEmpty(pointList)) {
            ToastUtils.showShort(R.string.empty_measure_point_info);
            return;
        }

        mRotationPointList.addAll(pointList);
        mReadTimeAdapter.setNewInstance(mRotationPointList);
        String size = String.valueOf(mRotationPointList.size());
        mPointTotalText.setText(size);

        List<NodeInformation> topologyList = CacheDataUtil.getTopologyList(mCcoId);

        // Without a topology the points stay in their cached order and no online flags are set.
        if (FrameUtil.isEmpty(topologyList)) {
            String hint = getStringRes(R.string.hint_topology_empty);
            showHintDialog(hint);
            return;
        }

        sortMeterByOnline(topologyList);
    }

    /**
     * 根据在线状态排列.
     *
     * @param nodeList list
     */
    private void sortMeterByOnline(List<NodeInformation> nodeList) {
        // A point is marked online when its address equals the address of any topology node; the
        // list is then sorted by that flag and the whole adapter is refreshed.
        for (RotationPoint point : mRotationPointList) {
            String pointAddress = point.getPointAddr();
            for (NodeInformation node : nodeList) {
                String nodeAddress = node.getAddress();
                if (nodeAddress.equals(pointAddress)) {
                    LogUtils.iTag(TAG, String.format("nodeAddress: %s, pointAddress: %s",
                            nodeAddress, pointAddress));
                    point.setOnline(true);
                    break;
                }
            }
        }
        SortUtil.sortPointReadingByOnlineState(mRotationPointList);
        mReadTimeAdapter.notifyDataSetChanged();
    }

    /**
     * 变量初始化.
     */
    private void initializeVar() {
        is645ReadOnly = false;
        mReadingIndex = 0;
        mReadingFailedCount = 0;
        mReadingSuccessCount = 0;
        isReadingComplete = true;
        meterReadEnum = MeterReadEnum.AIDL;
        mReadingStartText.setText(R.string.meter_read_start);
    }

    private void saveExceptionMessage(String prefix, byte[] gdw) {
        // Writes the frame as hex, with its prefix, to the transcriber exception log.
        SplFileCache.saveTranscriberExceptionMsg(prefix + ConvertUtil.bytes2HexString(gdw));
    }

    @Override
    protected void onPause() {
        // Leaving the screen while idle resets counters and mode; a running pass keeps its state
        // so its polling, timer and timeout tasks stay consistent.
        dismissProgress();
        if (!concurrentReading()) {
            initializeVar();
        }
        updateTitleData();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A pass kept running across onPause is stopped when the screen goes away.
        if (concurrentReading()) {
            cancelAllTask();
            concurrentReadStop(false);
        }
        super.onDestroy();
    }

    /**
     * 切换仅抄读645.
     */
    @OnClick(R.id.iv_concurrent_read_645_only)
    void readWith645() {
        String hint = getStringRes(R.string.only_read_645);

        if (m645Trigger.isSelected()) {
            is645ReadOnly = false;
            m645Trigger.setSelected(false);
            m645Trigger.setImageResource(R.mipmap.toggle_button_off);
            m645Desc.setTextColor(getColorRes(R.color.gray));
            m645Desc.setText(hint);
        } else {
            is645ReadOnly = true;
            m645Trigger.setSelected(true);
            m645Trigger.setImageResource(R.mipmap.toggle_button_on);
            m645Desc.setTextColor(getColorRes(R.color.colorPrimary));
            m645Desc.setText(hint);
        }
        LogUtils.iTag(TAG, hint + ": " + is645ReadOnly);
    }
}
