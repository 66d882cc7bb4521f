/*
 * Reads the calendar time of each cached measurement point's meter and shows it in a list, either
 * for one tapped point or as a rotation over all points. A rotation pre-queues as many read frames
 * as the MsgQueueSender's concurrent size allows, each carrying a 60-second timeout task. Every
 * reply, denial or timeout then counts a success or failure and queues the next point until all
 * points are accounted for. Replies arrive through onData and are unwrapped according to the
 * connection's protocol (698, 3761, transcriber or 3762) down to a 3762 frame, which
 * parseConcurrentMsg handles. The counters, mReadingIndex and the mode fields are shared between
 * these callbacks and the UI, and initializeVar resets them on creation and on pause.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.cyreria.operation.connect.listener.OnDataListener;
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
import com.cyreria.operation.ui.basic.BasicDebugActivity;
import com.cyreria.operation.ui.debug.MsgQueueSender;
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
 * 电表时间抄读.
 */
@Deprecated
public class MeterTimeActivity extends BasicDebugActivity implements View.OnClickListener, OnItemChildClickListener, OnDataListener {

    private static final String TAG = "MeterTimeActivity";

    private TextView mReadingStartText;

    private RecyclerView mContentRecycler;

    private ReadTimeAdapter mReadTimeAdapter;

    /**
     * Points shown in the list, filled once from the cache in initData and sorted in place;
     * updateUI and the reading index both refer to positions and addresses in this list.
     */
    private List<RotationPoint> mRotationPointList;

    /**
     * Current mode: POINT after a tapped single read, ROTATIONAL while a rotation runs, AIDL when
     * idle. Only ROTATIONAL together with isReadingComplete false makes sends go through the
     * queue.
     */
    private MeterReadEnum meterReadEnum;

    /**
     * Next position of mRotationPointList to send during a rotation; in point mode it holds the
     * tapped position instead.
     */
    private int mReadingIndex;

    private TextView mFailedCountText;

    private TextView mSuccessCountText;

    private TextView mPointTotalText;

    private TextView mSuccessRateText;

    private TextView mTimeConsumingText;

    private CountUpUtils mCountUpUtils;

    /**
     * Failure and success tallies of the current rotation. They survive stopRotationRead so the
     * result can still be saved, and only startRotationRead and initializeVar zero them.
     */
    private int mReadingFailedCount;

    private int mReadingSuccessCount;

    /**
     * Holds pending read commands with their timeout tasks and maps reply serials and addresses
     * back to them.
     */
    private MsgQueueSender mMsgQueueSender;

    /**
     * When true, sendReadMsg sends every point with protocol type 2, whatever the point's own type
     * is.
     */
    private boolean is645ReadOnly;

    private TextView m645OnlyDesc;
    private ImageView m645OnlyTrigger;

    /**
     * 轮询抄表任务是否完成.
     */
    private boolean isReadingComplete = true;

    /**
     * 读表响应超时.
     */
    private static final int READ_TIMEOUT_DEFAULT = 60000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_read_concurrent);

        // initView must run before initData, because initData's initializeVar writes to
        // mReadingStartText and fills the adapter that initView builds.
        initView();

        initData();

        // Data callbacks are registered only when Bluetooth is connected; otherwise this activity
        // does not hook up onData.
        if (ClientManager.getManager().isConnectBluetooth()) {
            ClientManager.getManager().setDataListener(this);
        }
    }

    /**
     * True only while a rotation is running. sendReadMsg, timeout handling and the failure paths
     * use it to decide whether to queue the next point.
     */
    private boolean inRotationReading() {
        return MeterReadEnum.ROTATIONAL == meterReadEnum && !isReadingComplete;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A single-point read is refused during a rotation, since switching to POINT mode would
        // make later sends bypass the queue.
        if (inRotationReading()) {
            ToastUtils.showShort(R.string.first_meter_read_end);
            return;
        }
        if (view.getId() == R.id.tv_item_meter_read_point) {
            meterReadEnum = MeterReadEnum.POINT;
            mReadingIndex = position;

            // Outside a rotation, sendReadMsg sends this frame directly with no timeout task; the
            // reply is matched to its row by source address.
            sendReadMsg(mRotationPointList.get(position));

            ToastUtils.showShort(R.string.point_reading);
        }
    }

    /**
     * 轮询抄表: 测点抄表 -> 成功/超时 -> 再添加一条抄表报文至命令队列.
     */
    private void startRotationRead() {
        // Nothing can be read when initData found no cached points.
        if (FrameUtil.isEmpty(mRotationPointList)) {
            ToastUtils.showShort(R.string.first_get_measure_point);
            return;
        }

        // Counters and the index restart from zero. Mode and the complete flag must be set before
        // the first additionalReadingTask, so that sendReadMsg queues frames with timeout tasks
        // instead of sending them directly.
        mReadingIndex = 0;
        mReadingFailedCount = 0;
        mReadingSuccessCount = 0;
        isReadingComplete = false;
        meterReadEnum = MeterReadEnum.ROTATIONAL;
        mReadingStartText.setText(R.string.meter_read_end);
        updateTitleData();

        //通讯延时, 适当休眠
        for (int i = 0; i < mMsgQueueSender.getConcurrentSize(); i++) {
            // Pre-seeds the queue with up to getConcurrentSize() frames. For example, a size of 4
            // with 10 points queues points 0–3 and leaves mReadingIndex at 4; the rest follow one
            // per finished read.
            additionalReadingTask();
            TimeUtil.sleep(100);
        }
        // The elapsed-time display starts only after seeding, so the seeding sleeps are not
        // counted.
        long timeStamp = System.currentTimeMillis();
        mCountUpUtils.start(mTimeConsumingText, timeStamp);

        mMsgQueueSender.startPolling();
    }

    /**
     * 新增一个读表任务, 发送一条读日历时间的报文.
     */
    private synchronized void additionalReadingTask() {
        // Past the last point nothing more is queued; isReadTaskCompleted detects completion from
        // the counters, not this check.
        if (mReadingIndex >= mRotationPointList.size()) {
            return;
        }
        sendReadMsg(mRotationPointList.get(mReadingIndex));
        // Incremented only after sending, so each index is sent once. The method is synchronized
        // to keep the check, send and increment together if timeout and reply callbacks call it
        // from different threads.
        mReadingIndex++;
    }

    private void sendReadMsg(RotationPoint point) {
        // Two serials are drawn: one for the outer transcriber wrapper and one for the inner AFN
        // F1 F1 frame. Only the low four bits of the outer serial are kept in the command (0x1A
        // becomes 0x0A), matching the & 0xF applied to reply serials in parse698 and parse3761.
        int transcriberSerialNumber = PacketSerial.getSerialNumber();
        int afnSerialNumber = PacketSerial.getSerialNumber();
        String address = point.getPointAddr();

        // The point's stored type is mapped to the byte that the AFN F1 F1 frame carries.
        byte protocolType = ModelConvertUtils.getReadMeterProtocolType(point.getProtocolType());
        if (is645ReadOnly) {
            protocolType = 2;
        }

        byte[] msg;
        // The inner frame asks the point's address for DataMarker.Parameter.TIME.
        byte[] afnf1msg = Framing3762Get.getAFNF1F1Msg(mApplication.courtsId(), address, protocolType, afnSerialNumber, DataMarker.Parameter.TIME);
        // On a 698 connection the inner frame is wrapped with a fixed OAD and COMDCB; otherwise
        // both are null.
        if (ClientManager.getManager().isProtocol698()) {
            OAD oad = new OAD((short) -3575, (byte) 0, (byte) 0);
            COMDCB comdcb = new COMDCB(new byte[]{6, 2, 8, 1, 0});
            msg = CommandGetter.wrap3762Command(afnf1msg, mApplication.courtsId(), transcriberSerialNumber, oad, comdcb, true);
        } else {
            msg = CommandGetter.wrap3762Command(afnf1msg, mApplication.courtsId(), transcriberSerialNumber, null, null,true);
        }

        // Frames for protocol type 3 are also written hex-encoded to the transcriber exception
        // cache.
        if (protocolType == 3) {
            saveExceptionMessage("698: ", msg);
        }

        // During a rotation the frame is cached in MsgQueueSender as a command keyed by the low
        // serial nibble, the AFN serial and the address, with a timeout task. Outside a rotation
        // it is sent at once and no timeout is tracked.
        if (inRotationReading()) {
            //超时后标记失败并发送下一条.
            MeterReadTimeoutTask task = new MeterReadTimeoutTask(address);
            SPLCommand command = new SPLCommand(transcriberSerialNumber & 0xF, afnSerialNumber, address, msg);
            command.setTask(task);
            command.setTimeout(READ_TIMEOUT_DEFAULT);
            mMsgQueueSender.addCommandCache(command);
        } else {
            ClientManager.getManager().sendMsg(msg);
        }

        LogUtils.iTag(TAG, String.format(L, "抄读: %s, 协议类型: %d.", address, protocolType));
    }

    /**
     * Timeout action for one queued read. It only remembers the address and does no background
     * work; its onSuccess is where a timed-out point is marked and the rotation moves on.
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
            // The row shows the timeout text even outside a rotation, but the failure count
            // changes only while rotating.
            updateUI(mReadAddress, getStringRes(R.string.timeout));
            if (inRotationReading()) {
                mReadingFailedCount++;
                updateTitleData();
            }
            // Either ends the rotation once every point is counted, or queues the next point to
            // keep the concurrency level.
            if (isReadTaskCompleted()) {
                stopRotationRead(true);
            } else {
                additionalReadingTask();
            }
            // The expired command is removed from the cache by address, after the next one has
            // been queued.
            mMsgQueueSender.removeCommandCache(mReadAddress);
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

    private void stopRotationRead(boolean autoStop) {
        // Ends a rotation without cancelling cached tasks; manual stops call cancelAllTask
        // afterwards. Counters are kept so the totals stay on screen and can be saved. autoStop
        // only decides whether the completion toast is shown.
        mCountUpUtils.stop(mTimeConsumingText.getText().toString().trim());
        mMsgQueueSender.stopPolling();
        dismissProgress();

        mReadingIndex = 0;
        isReadingComplete = true;
        meterReadEnum = MeterReadEnum.AIDL;
        mReadingStartText.setText(R.string.meter_read_start);
        updateTitleData();

        if (autoStop) {
            ToastUtils.showShort(R.string.done_meter_read);
        }

        // Every stop writes a summary of the remaining cache size and the counters to the
        // exception cache.
        SplFileCache.saveTranscriberExceptionMsg(String.format(Locale.CHINA, "STOP -> 任务缓存: %d, 失败: %d, 成功: %d.", mMsgQueueSender.cacheSize(), mReadingFailedCount, mReadingSuccessCount));
    }

    @Override
    public void onData(ProtocolEnum protocol, byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return;
        }
        LogUtils.iTag("BASIC", protocol.name() + " -> " + bytes.length);
        // Dispatch follows the connection's current protocol from ClientManager; the protocol
        // argument is only logged.
        ProtocolEnum protocolEnum = ClientManager.getManager().protocol();
        if (ProtocolEnum.PROTOCOL_698 == protocolEnum) {
            FrameDlt698 frame698 = new FrameDlt698(bytes);
            parse698(frame698);
        } else if (ProtocolEnum.PROTOCOL_3761 == protocolEnum) {
            GDW3761 gdw3761 = new GDW3761(bytes);
            parse3761(gdw3761);
        } else if (ProtocolEnum.PROTOCOL_TRANSCRIBER == protocolEnum) {
            GDW3762 gdw3762 = new GDW3762(bytes);
            byte afn = gdw3762.getAFN();
            int fn = gdw3762.getDATAS().getFn();
            int serial = gdw3762.getSerialNumber();

            // An AFN 0 outer frame from the transcriber puts the sender into waiting-for-CCO mode
            // and is logged; no point is failed here.
            if (afn == 0) {
                mMsgQueueSender.waitCco(true);
                //否认帧, 等待CCO.
                saveExceptionMessage("Outer0 - 抄控器否认帧:\n", gdw3762);
                ToastUtils.showShort(getStringRes(R.string.deny) + "! WaitCCO!!!");
                return;
            }
            // Only frames that isTranscriberMsg accepts are unwrapped; their data field is
            // expected to hold an inner 3762 frame.
            if (isTranscriberMsg(afn, fn)) {
                byte[] payload = gdw3762.getDATAS().getDATA();
                GDW3762 payload3762 = Frame3762Util.extractTranscriberPayload3762(payload);
                // If the inner frame cannot be extracted, the point matched by the outer serial is
                // shown and counted as failed, its task is cancelled and the rotation moves on.
                if (payload3762 == null) {
                    outFailedUpdate2Next(serial, getStringRes(R.string.fail));

                    saveExceptionMessage("Inner: ", gdw3762);
                } else {
                    parseConcurrentMsg(payload3762);
                }
            }
        } else if (ProtocolEnum.PROTOCOL_3762 == protocolEnum) {
            // A plain 3762 connection delivers the frame directly.
            GDW3762 gdw3762 = new GDW3762(bytes);
            parseConcurrentMsg(gdw3762);
        }
    }

    @Override
    public void onRunningError(Exception e) {
        e.printStackTrace();

        // Any running error leaves this screen for the Bluetooth connect screen.
        toBluetoothConnectActivity(true, true);
    }

    /**
     * 下发读表的响应帧: 正常响应/否认响应, 都在这个响应体中.
     *
     * @param frameDlt698 698帧
     */
    private void parse698(FrameDlt698 frameDlt698) {
        if (frameDlt698 == null) {
            return;
        }

        FieldDlt698 responseDlt698 = new FieldDlt698(frameDlt698);
        // The serial is the low nibble of the third APDU byte. It stays -1 when the APDU is too
        // short and is passed on unchanged.
        int serial = -1;
        if (responseDlt698.apdu.length > 2) {
            serial = responseDlt698.apdu[2] & 0xF;
        }
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(responseDlt698.apdu));

        try {
            ParseResponse698 response = new ParseResponse698(responseDlt698);
            ArrayList<Parse698> results = response.results;
            // An empty result list counts as a failure for the point matched by serial.
            if (FrameUtil.isEmpty(results)) {
                LogUtils.eTag(TAG, "parse 698 NULL response!");
                outFailedUpdate2Next(serial, getStringRes(R.string.fail));
                return;
            }

            for (Parse698 result : results) {
                if (result instanceof ParseTransResult) {
                    ParseTransResult parseTransResult = (ParseTransResult) result;

                    // A non-zero DAR is shown as its description and fails the point; the
                    // remaining results are still examined.
                    if (parseTransResult.dar != 0) {
                        String error = MessageParser698.getDarErrorDescription(parseTransResult.dar);
                        ToastUtils.showShort(error);
                        outFailedUpdate2Next(serial, getStringRes(R.string.error));
                        continue;
                    }

                    // A successful transparent result carries the meter's reply wrapped in a 3762
                    // frame, which then takes the same path as on other connections.
                    if (parseTransResult.appClass != null) {
                        TransResult transResult = (TransResult) parseTransResult.appClass;
                        if (FrameUtil.isEmpty(transResult.transResult)) {
                            continue;
                        }

                        parseConcurrentMsg(new GDW3762(transResult.transResult));
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors only show a toast. No point is failed and no next read is queued, so
            // moving on is left to any timeout task.
            ToastUtils.showShort("698解析出现错误");
            e.printStackTrace();
        }
    }

    /**
     * A reply already counted as a success turns out to fail: the point counts as failed
     * instead, and its row shows the text.
     */
    private void successTurnsFailed(String address, String text) {
        mReadingSuccessCount--;
        mReadingFailedCount++;
        updateTitleData();
        updateUI(address, text);
    }

    /**
     * 电表时间的读取结果.
     *
     * @param address     测点地址
     * @param frameDlt698 698帧
     */
    private void parse698DataTimeS(String address, FrameDlt698 frameDlt698) {
        if (frameDlt698 == null) {
            return;
        }

        // Same APDU handling as parse698, but applied to the 698 meter reply extracted from an AFN
        // F1 F1 response. Here the expected result is a ParseOAD whose value is a DateTimeS.
        FieldDlt698 responseDlt698 = new FieldDlt698(frameDlt698);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(responseDlt698.apdu));

        try {
            ParseResponse698 response = new ParseResponse698(responseDlt698);
            ArrayList<Parse698> results = response.results;
            if (FrameUtil.isEmpty(results)) {
                LogUtils.eTag(TAG, "parse 698 NULL response!");
                successTurnsFailed(address, getStringRes(R.string.fail));
                return;
            }

            for (Parse698 result : results) {
                if (result instanceof ParseOAD) {
                    ParseOAD parseOAD = (ParseOAD) result;

                    if (parseOAD.dar != 0) {
                        String error = MessageParser698.getDarErrorDescription(parseOAD.dar);
                        ToastUtils.showShort(error);
                        successTurnsFailed(address, getStringRes(R.string.error));
                        continue;
                    }

                    if (parseOAD.appClass != null) {

                        DateTimeS dateTimeS = (DateTimeS) parseOAD.appClass;

                        // The formatted date goes into the row for the given address;
                        // parseConcurrentMsg has already counted this point as a success.
                        updateUI(address, dateTimeS.toDateString());
                    }
                }
            }
        } catch (Exception e) {
            ToastUtils.showShort("698解析出现错误");
            e.printStackTrace();
        }
    }

    private void parse3761(GDW3761 gdw3761) {
        byte afn = gdw3761.getAFN();
        int fn = gdw3761.getDATA().getFn();
        byte[] data = gdw3761.getDATA().getDATA();
        // The low nibble of SEQ is the serial used to find the pending point.
        int serial = gdw3761.getSEQ() & 0xF;

        LogUtils.iTag(TAG, String.format(L, "并发抄表, AFN: %d, Fn: %d.", afn, fn));
        // A 3761 denial fails the point matched by serial and moves on.
        if (afn == 0) {
            //否认帧的处理.
            LogUtils.wTag(TAG, "3761否认帧");

            outFailedUpdate2Next(serial, getStringRes(R.string.deny_3761));
            return;
        }

        // Only data-transmit Fn 1 replies carry a read result; other AFN/Fn combinations are
        // ignored.
        if (FrameAFN.DATA_TRANSMIT.afn() == afn && fn == 1) {
            // Two 2-byte length fields, read from data[1..2] and data[4..5], must agree. For
            // example, 30 and 30 pass, while 30 and 28 fail the point before extraction.
            int payloadLen = ConvertUtil.byte2ToInt(data[1], data[2]);
            int len3762 = ConvertUtil.byte2ToInt(data[4], data[5]);

            LogUtils.iTag(TAG, String.format(L, "payload: %d, 3762: %d.", payloadLen, len3762));
            if (payloadLen != len3762) {
                outFailedUpdate2Next(serial, getStringRes(R.string.fail));

                return;
            }
            // The forwarded bytes are reduced to the embedded 3762 frame; an empty result is
            // another failure.
            data = Frame3762Util.extractTransmitData(data);
            if (FrameUtil.isEmpty(data)) {
                outFailedUpdate2Next(serial, getStringRes(R.string.fail));
                return;
            }
            GDW3762 gdw3762 = new GDW3762(data);
            parseConcurrentMsg(gdw3762);
        }
    }

    private void outFailedUpdate2Next(int serial, String text) {
        // A serial that maps to no pending address counts nothing and updates no row, yet the
        // rotation still advances below.
        String address = mMsgQueueSender.addressGetWithSerial(serial);

        if (!TextUtils.isEmpty(address)) {
            mReadingFailedCount++;
            updateTitleData();

            updateUI(address, text);
            mMsgQueueSender.cancelTaskWithSerialThenRemove(serial);
        }

        // Completion is checked before queuing, so the rotation stops once failures plus successes
        // reach the point count.
        if (inRotationReading()) {
            if (isReadTaskCompleted()) {
                stopRotationRead(true);
                return;
            }
            additionalReadingTask();
        }
    }


    /**
     * Common handler for every unwrapped 3762 frame, either a denial (AFN 0, Fn 2) or a meter
     * reply (AFN F1, Fn 1). The point is identified by the frame's source address, not by serial.
     */
    private void parseConcurrentMsg(GDW3762 gdw3762) {
        byte afn = gdw3762.getAFN();
        int fn = gdw3762.getDATAS().getFn();
        byte[] msg = gdw3762.toBytes();
        int serial = gdw3762.getSerialNumber();
        String address = MessageParser2.getResponseSourceAddress(msg);
        String addressTarget = MessageParser2.getResponseTargetAddress(msg);
        LogUtils.iTag(TAG, String.format(L, "src: %s, tgt: %s, 3762S: %d.", address, addressTarget, serial));

        if (afn == 0 && fn == 2) {
            //否认帧.
            int code = MessageParser2.getErrorCode(msg);
            String error = MessageParser2.get3762ConcurrentErrorMsg(code);
            SplFileCache.saveTranscriberExceptionMsg("并发抄表3762否认: " + error);

            ToastUtils.showShort(error);

            // Code 9 shows the busy dialog and, during a rotation, stops it and cancels every
            // cached task.
            if (code == 9) {
                showCcoBusyHint();

                if (inRotationReading()) {
                    stopRotationRead(false);
                    mMsgQueueSender.cancelAllTask();
                }
            } else if (code == 0x6D) {
                //等待CCO.
                mMsgQueueSender.waitCco(true);
            } else if (code == 0x6E) {
                //不做处理, 任务超时后, 发送下一条.
                LogUtils.iTag(TAG, "集中器下发报文中的电表协议报文条数超过允许的最大值, 不做处理.");
            } else if (code == 0x6F) {
                // Code 0x6F drops the task for the source address, counts a failure during a
                // rotation and ends it or queues the next point.
                mMsgQueueSender.cancelTaskWithKeyThenRemove(address);
                if (inRotationReading()) {
                    mReadingFailedCount++;
                    updateTitleData();
                    if (isReadTaskCompleted()) {
                        stopRotationRead(true);
                        return;
                    }
                }
                additionalReadingTask();
            }

            // Nothing else runs after a denial; codes other than those above only toast and log.
            return;
        }

        // A reply clears the waiting-for-CCO state, then cancels and removes the cached task for
        // this address before anything is counted.
        if ((byte) 0xF1 == afn && 1 == fn) {
            mMsgQueueSender.waitCco(false);
            mMsgQueueSender.cancelTaskWithKeyThenRemove(address);
            byte[] msg645 = MessageParser2.get645Bytes(msg);
            // An empty meter payload is a failure; anything else counts as a success before its
            // content is parsed.
            if (FrameUtil.isEmpty(msg645)) {
                mReadingFailedCount++;
                updateUI(address, getStringRes(R.string.fail));
            } else {
                mReadingSuccessCount++;

                int protocolType = MessageParser2.getAfnF1f1ProtocolType(msg);

                // Protocol type 3 replies are decoded as 698 date-times; all others are decoded as
                // 645 date-times.
                if (protocolType == 3) {
                    ToastUtils.showShort(R.string.protocol_698_45);
                    saveExceptionMessage("698: ", msg645);
                    parse698DataTimeS(address, new FrameDlt698(msg645));
                } else {
                    String dataTime = MessageParser645.parseDateTime(msg645);
                    updateUI(address, dataTime);
                }
            }

            // The rotation advances just as in the timeout path: stop when every point is counted,
            // otherwise queue the next.
            if (inRotationReading()) {
                if (isReadTaskCompleted()) {
                    stopRotationRead(true);
                } else {
                    additionalReadingTask();
                }
                updateTitleData();
            }
        } else {
            // Frames that are neither a denial nor a reply are only logged.
            SplFileCache.saveTranscriberExceptionMsg("非并发抄表消息: afn" + afn + "H, fn" + fn);
        }
    }

    private boolean isReadTaskCompleted() {
        // Both conditions must hold: every index has been sent and every point has a result. With
        // 5 points, index 5 plus 3 successes and 2 failures gives true; index 5 with only 4
        // results still waits for the last reply or timeout.
        return mReadingIndex > mRotationPointList.size() - 1 && mReadingSuccessCount + mReadingFailedCount >= mRotationPointList.size();
    }

    private void updateTitleData() {
        // Posted to the view so the texts change on the UI thread; the counters are read when the
        // runnable runs, not when it was posted.
        mFailedCountText.post(() -> {
            mFailedCountText.setText(String.valueOf(mReadingFailedCount));
            mSuccessCountText.setText(String.valueOf(mReadingSuccessCount));

            // The rate is successes over all points, not over finished ones. For example, 2
            // successes of 3 points gives 66.666…, formatted with at most two decimals as 66.67%.
            float successRate = mRotationPointList.isEmpty() ? 0f : (float) mReadingSuccessCount / (float) mRotationPointList.size() * 100f;
            NumberFormat percentNumberFormat = NumberFormat.getInstance();
            percentNumberFormat.setMaximumFractionDigits(2);
            mSuccessRateText.setText(percentNumberFormat.format(successRate).concat("%"));
        });
    }

    private void showCcoBusyHint() {
        // Confirming the dialog stops a rotation that is still running; when code 9 has already
        // stopped it, the dialog just closes.
        DialogUtil.showHintDialog(mContext, getStringRes(R.string.deny_concurrent_9), (dialog, which) -> {
            if (inRotationReading()) {
                stopRotationRead(false);
            }
            dialog.dismiss();
        });
    }

    private void updateUI(String address, String dateTime) {
        // An empty address gets a toast instead of a row update.
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort("ADDRESS NULL.");
            return;
        }

        // Runs on the UI thread. The first point with the same address gets the text through
        // setActivePoweer; if none matches, updateIndex stays 0 and row 0 is refreshed unchanged.
        mContentRecycler.post(() -> {
            int updateIndex = 0;
            for (int i = 0; i < mRotationPointList.size(); i++) {
                RotationPoint rotationPoint = mRotationPointList.get(i);
                if (address.equals(rotationPoint.getPointAddr())) {
                    rotationPoint.setActivePoweer(dateTime);
                    updateIndex = i;
                    break;
                }
            }
            mReadTimeAdapter.notifyItemChanged(updateIndex);
        });
    }

    /**
     * Both overloads write the prefix followed by the frame in hex to the transcriber exception
     * cache.
     */
    private void saveExceptionMessage(String prefix, GDW3762 msg) {
        saveExceptionMessage(prefix, msg.toBytes());
    }

    private void saveExceptionMessage(String prefix, byte[] msg) {
        SplFileCache.saveTranscriberExceptionMsg(prefix + ConvertUtil.bytes2HexString(msg));
    }

    @Override
    public void onClick(View v) {
        // Toggles is645ReadOnly together with the matching icon and text colour; the label text is
        // the same in both states.
        if (v.getId() == R.id.iv_concurrent_read_645_only) {
            String text = getStringRes(R.string.only_read_645);
            if (m645OnlyTrigger.isSelected()) {
                is645ReadOnly = false;

                m645OnlyTrigger.setSelected(false);
                m645OnlyTrigger.setImageResource(R.mipmap.toggle_button_off);
                m645OnlyDesc.setTextColor(getColorRes(R.color.gray));
                m645OnlyDesc.setText(text);
            } else {
                is645ReadOnly = true;

                m645OnlyTrigger.setSelected(true);
                m645OnlyTrigger.setImageResource(R.mipmap.toggle_button_on);
                m645OnlyDesc.setTextColor(getColorRes(R.color.colorPrimary));
                m645OnlyDesc.setText(text);
            }
            LogUtils.iTag(TAG, text + ": " + is645ReadOnly);
        } else if (v.getId() == R.id.tv_concurrent_read_start) {
            // The start button's label is its state: the start text starts a rotation, and the end
            // text stops it and cancels every cached task.
            String operate = mReadingStartText.getText().toString().trim();
            if (getStringRes(R.string.meter_read_start).equals(operate)) {
                startRotationRead();
            } else if (getStringRes(R.string.meter_read_end).equals(operate)) {
                stopRotationRead(false);
                mMsgQueueSender.cancelAllTask();
                ToastUtils.showShort(R.string.meter_read_end);
            }
        } else if (v.getId() == R.id.tv_concurrent_read_result_save) {
            // Saves all points with the totals; the counters are those of the last rotation, since
            // stopping does not clear them.
            MeterReadingInformation information = new MeterReadingInformation(mRotationPointList.size(), mReadingFailedCount, mReadingSuccessCount);
            if (SplFileCache.saveResultRotationReadings(mApplication.courtsId(), mRotationPointList, information)) {
                ToastUtils.showShort(R.string.success_save);
            } else {
                ToastUtils.showShort(R.string.fail_save);
            }
        } else if (v.getId() == R.id.tv_concurrent_temporary_true) {
            // These two buttons only switch the sender's temporary flag.
            mMsgQueueSender.setTemporary(true);
        } else if (v.getId() == R.id.tv_concurrent_temporary_false) {
            mMsgQueueSender.setTemporary(false);
        }
    }

    private void initData() {
        mCountUpUtils = new CountUpUtils();
        // The sender is created in concurrent mode before any read can be queued.
        mMsgQueueSender = new MsgQueueSender();
        mMsgQueueSender.concurrent(true);
        initializeVar();

        mRotationPointList = new ArrayList<>();
        List<RotationPoint> points = CacheDataUtil.getPointDetailList();
        // Without cached points the list stays empty and the topology is not consulted.
        if (FrameUtil.isEmpty(points)) {
            ToastUtils.showShort(R.string.empty_measure_point_info);
            return;
        }
        mRotationPointList.addAll(points);
        mReadTimeAdapter.setNewInstance(mRotationPointList);
        mPointTotalText.setText(String.valueOf(mRotationPointList.size()));

        // Online state comes from the cached topology of the current courts id; missing topology
        // shows a hint and leaves the points unsorted.
        List<NodeInformation> nodeInformations = CacheDataUtil.getTopologyList(mApplication.courtsId());
        if (FrameUtil.isEmpty(nodeInformations)) {
            showHintDialog(getStringRes(R.string.hint_topology_empty));
            return;
        }
        sortMeterByOnline(nodeInformations);
    }

    private void sortMeterByOnline(List<NodeInformation> nodeInformations) {
        // A point is marked online when any topology node has the same address; this loop never
        // sets a point offline.
        for (RotationPoint point : mRotationPointList) {
            String pointAddress = point.getPointAddr();
            for (NodeInformation nodeInformation : nodeInformations) {
                String nodeAddress = nodeInformation.getAddress();

                if (nodeAddress.equals(pointAddress)) {
                    LogUtils.iTag(TAG, String.format("nodeAddress: %s, pointAddress: %s", nodeAddress, pointAddress));

                    point.setOnline(true);
                    break;
                }
            }
        }
        //在线测点排列
        SortUtil.sortPointReadingByOnlineState(mRotationPointList);
        // The adapter holds this same list object, so the in-place sort shows after a full
        // refresh.
        mReadTimeAdapter.notifyDataSetChanged();
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_meter_read_concurrent);
        titleFragment.setTitleText(R.string.debug_hplc_concurrent_read);
        // Back stops any rotation, cancels every cached task and closes the screen.
        titleFragment.setPreviousListener(v -> {
            stopRotationRead(false);
            mMsgQueueSender.cancelAllTask();
            finish();
        });

        RelativeLayout concurrentRl = findViewById(R.id.rl_concurrent_read_645_wrapper);
        m645OnlyDesc = findViewById(R.id.tv_concurrent_read_645_only);
        m645OnlyTrigger = findViewById(R.id.iv_concurrent_read_645_only);
        is645ReadOnly = false;
        m645OnlyTrigger.setSelected(false);
        // The 645-only wrapper is hidden, and the flag starts false to match the unselected
        // toggle.
        concurrentRl.setVisibility(View.GONE);

        TextView address = findViewById(R.id.tv_concurrent_read_courts);
        mTimeConsumingText = findViewById(R.id.tv_concurrent_read_consuming);
        mPointTotalText = findViewById(R.id.tv_concurrent_read_total_point);
        mFailedCountText = findViewById(R.id.tv_concurrent_read_total_failed);
        mSuccessCountText = findViewById(R.id.tv_concurrent_read_total_success);
        mSuccessRateText = findViewById(R.id.tv_concurrent_read_success_percent);
        mReadingStartText = findViewById(R.id.tv_concurrent_read_start);
        TextView saveText = findViewById(R.id.tv_concurrent_read_result_save);

        m645OnlyTrigger.setOnClickListener(this);
        mReadingStartText.setOnClickListener(this);
        saveText.setOnClickListener(this);

        mContentRecycler = findViewById(R.id.rv_concurrent_read_content);
        mContentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mContentRecycler.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // The adapter starts without data; initData supplies the point list.
        mReadTimeAdapter = new ReadTimeAdapter(null);
        mContentRecycler.setAdapter(mReadTimeAdapter);
        // Only the point cell of a row is clickable, and its clicks go to onItemChildClick.
        mReadTimeAdapter.addChildClickViewIds(R.id.tv_item_meter_read_point);
        mReadTimeAdapter.setOnItemChildClickListener(this);

        // Shows the courts id, or the not-connected text when it is empty.
        address.setText(TextUtils.isEmpty(mApplication.courtsId()) ? getStringRes(R.string.connect_state_ununited) : mApplication.courtsId());

        findViewById(R.id.tv_concurrent_temporary_true).setOnClickListener(this);
        findViewById(R.id.tv_concurrent_temporary_false).setOnClickListener(this);
        // The shared layout hides the temporary/regular task row that only this screen uses.
        ((View) findViewById(R.id.tv_concurrent_temporary_true).getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // Leaving the screen halts polling and resets the counters, index and mode, so a return
        // shows a fresh start state; cached tasks are not cancelled here.
        dismissProgress();
        mMsgQueueSender.stopPolling();
        initializeVar();
        updateTitleData();

        super.onPause();
    }

    private void initializeVar() {
        // Shared reset for creation and pause. Unlike stopRotationRead it also clears the
        // counters, and it needs mReadingStartText from initView.
        mReadingIndex = 0;
        mReadingFailedCount = 0;
        mReadingSuccessCount = 0;

        isReadingComplete = true;
        meterReadEnum = MeterReadEnum.AIDL;
        mReadingStartText.setText(R.string.meter_read_start);
    }
}
