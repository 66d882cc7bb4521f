/*
 * Reads the concentrator's measurement point (meter) list page by page with GDW3761 frames, shows
 * it in a list and stores it, and can then query each listed point's basic parameters one at a
 * time. Starting a read splits points 1 to 2040 into pages and sends one AFN 0x0A F10 request per
 * page; parse3761 receives each reply, appends its points and triggers the next page. One Handler
 * carries both timeouts: message 0 resends the current page, and message 1 skips a point whose
 * parameter query got no answer. Both flows share mMeterDetailList and the counters, and each
 * reply or timeout clears all pending Handler work before the next request goes out. A run ends
 * when the last page is answered, when the chosen number of empty pages is reached, or after too
 * many timeouts or bad frames. A successful end saves the list to preferences and to a file.
 */
package com.cyreria.operation.ui.debug.protocol3761;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.parse.MessageParser;
import com.cyreria.operation.frame.parse.Parser3761Utils;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.afn0a.AFN0AF103761;
import com.cyreria.operation.protocol.gdw3761.afn0a.AFN0AF253761;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.adapter.MeasurePointAdapter;
import com.cyreria.operation.ui.debug.protocol3761.model.ResultSave;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 集中器测量点、电表列表获取
 * 调试工具》读取电表列表
 */

public class MeasurePointGetActivity extends BasicCommunicationActivity implements View.OnClickListener {

    private static final String TAG = "GetMeasurePointActivity";

    private RecyclerView myListView;
    private MeasurePointAdapter textAdapter;
    private TextView meterCount;
    private TextView mTriggerButton;

    /**
     * Points collected so far. The adapter wraps this same list, the JSON and file saves read it,
     * and the parameter query indexes into it with mParameterReadIndex.
     */
    private List<AmmeterPoint> mMeterDetailList = new ArrayList<>();
    /**
     * Handler message code for the page-request timeout; the parameter query timeout uses code 1.
     */
    private static final int MSG_PAGE_TIMEOUT = 0;
    /**
     * Stays -1 when the range fits one request. endPage and stopGet set it to 0, and any reply
     * that arrives while it is 0 or less ends the run.
     */
    private int mSendTimesTotal = -1;   //总共需要发送的次数
    /**
     * Counts the pages already sent. It starts at 1 because startPointGet sends the first page
     * itself, and nextPage uses it to work out the next page's bounds.
     */
    private int mTimesSent = 1;  //当前第几次发送
    /**
     * Bounds of the request sent last, kept so that timeouts and bad frames resend the same page.
     */
    private int mCurrentMsgStart;
    private int mCurrentMsgEnd;

    private int mGetStart;  //获取测量点的第一点位置
    private int mGetEnd;  //获取测量点的最后点位置
    private int mTimeoutRetryCount = 0; //超时次数
    private int mErrorFrameRetryCount = 0;  //错误帧次数
    private int mPageSize = 10;  //请求数据总数,，多少个测量点获取一次
    /**
     * Page timeout in milliseconds; resolveIntent replaces it with the intent extra or with 15000.
     */
    private int delayTime = 10000;  //重发的时间间隔
    private int mMsgRedialCount = 2;  //重发次数

    private boolean isCancel;
    /**
     * Set from the start dialog; the run stops when mEmptyPageSize reaches exactly this value.
     */
    private int mEmptyPageStopFlag;   //无数据页数达到此值时，停止获取
    private int mEmptyPageSize;   //无数据总次数，当获取无数据的条数达到mEmptyPageStopFlag时，停止获取
    /**
     * True while the per-point parameter query runs. It routes deny and F25 replies to that flow
     * and blocks a second query.
     */
    private boolean isParameterRead;
    private int mParameterReadIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_measure_point);
        // Every request is addressed to mCcoId, so without a concentrator address the screen
        // closes at once.
        if (TextUtils.isEmpty(mCcoId)) {
            ToastUtils.showShort(R.string.first_get_courts_address);
            finish();
            return;
        }
        resolveIntent();
        initView();
        initData();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // The defaults here apply only when the intent lacks the extra; with no intent, the field
        // values of 10000 ms and 2 stay.
        delayTime = intent.getIntExtra("read_parameter_timeout", 15000);
        mMsgRedialCount = intent.getIntExtra("read_parameter_redial_count", 2);
    }

    private void initView() {
        titleFragment(R.id.fragment_measure_point_get).setTitleText(R.string.get_measure_point);
        TextView tvTQ = findViewById(R.id.tvtq);
        tvTQ.setText(getStringRes(R.string.prefix_courts) + mCcoId);
        meterCount = findViewById(R.id.tvzs);
        meterCount.setVisibility(View.VISIBLE);
        meterCount.setText(String.format(getStringRes(R.string.fmt_d_measure_point_count), 0));

        myListView = findViewById(R.id.myListView);
        myListView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds mMeterDetailList itself, so later additions only need
        // notifyDataSetChanged.
        textAdapter = new MeasurePointAdapter(mMeterDetailList);
        myListView.setAdapter(textAdapter);
        myListView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mTriggerButton = findViewById(R.id.btnStartRead);

        TextView tvSaveFile = findViewById(R.id.btn_meter_save);
        tvSaveFile.setOnClickListener(this);
        mTriggerButton.setOnClickListener(this);
        findViewById(R.id.tv_get_measure_parameter).setOnClickListener(this);

        // Tapping a row shows that point's wiring mode, decoded by Parser3761Utils.
        textAdapter.setOnItemClickListener((adapter, view, position) -> {
            AmmeterPoint ammeterPoint = mMeterDetailList.get(position);
            if (ammeterPoint != null) {
                showHintDialog(Parser3761Utils.measurePointWiringMode3761(ammeterPoint.getWiringMode()));
            }
        });
    }

    private void initData() {
        // Requests cover points 1 to 2040 in pages of mPageSize: 5 points per request on IrDA
        // links, 10 on others.
        mGetStart = 1;
        mGetEnd = 2040;

        if (ClientManager.getManager().isSoIrda()) {
            mPageSize = 5;
        }
        else {
            mPageSize = 10;
        }

        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        // The dialog asks for the empty-page stop count, with a default of 100. The value is
        // stored when the user confirms; the positive check may then reject it.
        if (v.getId() == R.id.btnStartRead) {
            new MaterialDialog.Builder(mContext)
                    .title(R.string.ask_stop_get_with_empty_page)
                    .input("100", "", false,
                            (dialog, input) -> mEmptyPageStopFlag = Integer.parseInt(input.toString().trim()))
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .positiveText(R.string.confirm)
                    .onPositive((dialog, which) -> {
                        // The input callback runs after this one, so the count is read here.
                        mEmptyPageStopFlag = Integer.parseInt(dialog.getInputEditText().getText().toString().trim());
                        // Rejects a count above the number of pages, which is 2040 / 10 = 204, or
                        // 2040 / 5 = 408 on IrDA.
                        if (mEmptyPageStopFlag > (mGetEnd / mPageSize)) {
                            ToastUtils.showShort(R.string.abnormal_input_count_greater_than);
                            return;
                        }
                        judgeStateData();
                        dialog.dismiss();
                    })
                    .build().show();
        } else if (v.getId() == R.id.btn_meter_save ) {
            // Saves whatever is in the list at that moment, including mid-run.
            String detailJson = JsonUtil.obj2String(mMeterDetailList);
            saveResultFile(detailJson);
        } else if (v.getId() == R.id.tv_get_measure_parameter) {
            if (isParameterRead) {
                ToastUtils.showShort("正在查询基本参数");
                return;
            }

            // The parameter query always restarts from the first point.
            mParameterReadIndex = 0;
            if (FrameUtil.isEmpty(mMeterDetailList)) {
                showHintDialog(getStringRes(R.string.first_get_measure_point));
                return;
            }
            // Only the first point is requested here. Each reply, deny or timeout then advances
            // mParameterReadIndex and requests the next point.
            readAmmeterPointParameter(mMeterDetailList.get(mParameterReadIndex));
            isParameterRead = true;
        }
    }

    /**
     * 查询基本参数
     */
    private void readAmmeterPointParameter(AmmeterPoint point) {
        // Builds a no-data request for the point number (Pn) with Fn 25, which parse3761
        // matches as fn 0x19. It then arms a 5000 ms timeout as Handler message 1.
        int pfc = PFC.getPFC();
        byte[] request = FramingGet.pnGetNoDataFrame(mCcoId, FrameAFN.PARAM_QUERY.afn(),
                point.getBelongToPointNo(), 25, pfc);
        ClientManager.getManager().sendMsg(request);
        mHandler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * 连接状态，模式判断
     */
    private void judgeStateData() {
        if (!isConnectCourts()) {
            ToastUtils.showShort(R.string.connect_state_ununited);
            return;
        }

        // Page size limits per link type: at most 5 points for IrDA and 34 for wireless 485.
        if (ClientManager.getManager().isSoIrda() && mPageSize > 5) {
            ToastUtils.showLong(R.string.maximum_5_irda_mode);
            return;
        }

        if (ClientManager.getManager().isConnectWireless485() && mPageSize > 34) {
            ToastUtils.showLong(R.string.maximum_34_wireless_mode);
            return;
        }

        if (ButtonUtils.isFastDoubleClick(R.id.btnStartRead)
                ) {
            return;
        }

        startPointGet();
    }

    private void startPointGet() {
        // Starting a page read abandons any running parameter query and clears the previous list.
        isParameterRead = false;
        mHandler.removeMessages(1);
        if (!FrameUtil.isEmpty(mMeterDetailList)) {
            mMeterDetailList.clear();
            textAdapter.notifyDataSetChanged();
        }
        mSendTimesTotal = -1;
        mTimesSent = 1;  //当前第几次发送
        mTimeoutRetryCount = 0;
        isCancel = false;
        mEmptyPageSize = 0;
        // Worked example with 1 to 2040 and a page size of 10: 2039 > 10, so the total is (2040 -
        // 1 - 1) / 10 = 203. The remainder of 8 adds one, giving 204, and the first request covers
        // points 1 to 10.
        if ((mGetEnd - mGetStart) > mPageSize) { //获取测量点的最后点位置-获取测量点的第一点位置>分页大小，分页发送
            mSendTimesTotal = (mGetEnd - mGetStart - 1) / mPageSize;
            if (((mGetEnd - mGetStart - 1) % mPageSize) != 0) {
                mSendTimesTotal++;
            }
            mCurrentMsgStart = mGetStart;
            mCurrentMsgEnd = mCurrentMsgStart + mPageSize - 1;
            sendPointMsg(mCurrentMsgStart, mCurrentMsgEnd);
        } else {
            // A range no larger than one page is sent as one request and mSendTimesTotal stays -1,
            // so its reply ends the run.
            mCurrentMsgStart = mGetStart;
            mCurrentMsgEnd = mGetEnd;
            sendPointMsg(mCurrentMsgStart, mCurrentMsgEnd);
        }
        LogUtils.iTag(TAG, "send total count: " + mSendTimesTotal);
        ToastUtils.showShort(String.format(getStringRes(R.string.fmt_d_get_start_total), mSendTimesTotal));
        showProgress(String.format(getStringRes(R.string.being_s), getStringRes(R.string.get_measure_point)));
        // The button stays disabled until stopGet.
        disableTriggerButton();
    }

    /**
     * 发送点获取的命令
     *
     * @param start 第一个测量点
     * @param end   最后一个测量点
     */
    private void sendPointMsg(int start, int end) {
        // Each send, including resends, re-arms the page timeout as message 0 after delayTime; the
        // reply handling removes it.
        showProgress(String.format(getStringRes(R.string.request_page_data_n), mTimesSent));
        int pfc = PFC.getPFC();
        byte[] request = FramingGet.getAFN0AF10(mCcoId, start, end, pfc, 0, 0, 1, 0);
        ClientManager.getManager().sendMsg(request);
        mHandler.sendEmptyMessageDelayed(MSG_PAGE_TIMEOUT, delayTime);
    }

    /**
     * 重发错误帧测量点，5次后结束任务
     */
    private void retryGetByErrorFrame() {
        // A good page sets the counter to 1, so after a good page four resends are made and the
        // fifth bad frame in a row ends the run. Before any good page, five resends are made.
        if (mErrorFrameRetryCount == 5) {
            dismissProgress();
            String content = getStringRes(R.string.end_task_frame_error_5);
            DialogUtil.showHintDialog(mContext, content, (dialog, w) -> {
                // The counter resets only when the dialog is confirmed.
                mErrorFrameRetryCount = 0;
                stopGet(false);
                dialog.dismiss();
            });

            return;
        }

        showProgress(String.format(getStringRes(R.string.retry_frame_error_courts_n), (mErrorFrameRetryCount + 1)));
        sendPointMsg(mCurrentMsgStart, mCurrentMsgEnd);
        mErrorFrameRetryCount++;
    }

    //结束获取，不管是正常结束，还是通讯失败结束
    private void stopGet(boolean isSuccess) {
        isCancel = true;
        // Zeroing the total makes any late page reply meet the stop check in parse3761.
        mSendTimesTotal = 0;   //总次数置为0
        mTimesSent = 0;  //当前第几次发送置为0
        dismissProgress();
        enableTriggerButton();
        LogUtils.eTag(TAG, "detailJson: " + JsonUtil.obj2String(mMeterDetailList));
        if (isSuccess) {
            // The empty-page message appears only when a stop count was set and at least one empty
            // page or deny was seen.
            if (mEmptyPageStopFlag > 0 && mEmptyPageSize > 0) {
                ToastUtils.showShort(String.format(getStringRes(R.string.fmt_d_page_empty_data_done), mEmptyPageSize));
            } else {
                ToastUtils.showShort(R.string.done_get);
            }
        }
    }

    private void enableTriggerButton() {
        mTriggerButton.setEnabled(true);
        mTriggerButton.setBackground(getResources().getDrawable(R.drawable.primary_corner));
    }

    private void disableTriggerButton() {
        // A disabled state with a grey background marks a run in progress.
        mTriggerButton.setEnabled(false);
        mTriggerButton.setBackground(getResources().getDrawable(R.drawable.shape_gray_corner));
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        if (gdw3761 == null) {
            return;
        }
        byte afn = gdw3761.getAFN();
        int fn = gdw3761.getDATA().getFn();
        LogUtils.eTag(TAG, String.format(Locale.getDefault(), "afn: %s, fn: %d, seq: %d",
                ConvertUtil.byte2HexString(afn), fn, gdw3761.getSEQ() & 0x0F));

        byte[] data;

        // A deny frame means either that the current point's parameter query was refused, or,
        // during a page read, that the requested page had no points; in the second case it counts
        // as an empty page.
        if (gdw3761.isDenyFrame()) {     //否认帧
            if (isParameterRead) {
                mHandler.removeCallbacksAndMessages(null);
                // Marks the point as denied and moves on after a 100 ms pause; the query ends
                // after the last point.
                mMeterDetailList.get(mParameterReadIndex).setWiringModeStr(getStringRes(R.string.deny));
                textAdapter.notifyDataSetChanged();
                mParameterReadIndex += 1;
                if (mParameterReadIndex != mMeterDetailList.size()) {
                    TimeUtil.sleep(100L);
                    readAmmeterPointParameter(mMeterDetailList.get(mParameterReadIndex));
                } else {
                    isParameterRead = false;
                    showHintDialog(getStringRes(R.string.done_get_basic_param));
                }
                return;
            }
            LogUtils.eTag(TAG, "DENY DENY DENY.");
            // Cancels the page timeout and everything else pending on mHandler, including a queued
            // nextPage send.
            mHandler.removeCallbacksAndMessages(null);
            mEmptyPageSize++;
            //当获取一定页数无数据时，停止获取
            if (mEmptyPageSize == mEmptyPageStopFlag || mSendTimesTotal <= 0) {
                stopGet(true);
                saveDetailCache();
                return;
            }

            if (isCancel) {
                return;
            }

            // mTimesSent equals the number of pages sent. When one page is left, endPage
            // requests the rest of the range up to mGetEnd.
            if (mTimesSent == mSendTimesTotal - 1) {   //发送最后一条
                endPage();
            } else {     //发送下一页
                nextPage();
            }

            return;
        }

        data = gdw3761.getDATA().getDATA();
        // AFN 0x0A Fn 10 carries one page of point configuration.
        if (afn == 0x0A && fn == 0x0A) {
            mHandler.removeCallbacksAndMessages(null);

            //测量点获取
            AFN0AF103761 afnEntity = MessageParser.parse3761AFN0AF10(data);
            // A null parse result is treated as a corrupt frame, and the same page is resent.
            boolean crcError = (afnEntity == null);
            if (crcError) {
                retryGetByErrorFrame();
                return;
            }

            final int count = afnEntity.getCount();
            List<AmmeterPoint> pointList = afnEntity.getPointList();
            // A non-zero count that does not match the decoded list is also treated as a corrupt
            // frame.
            if (count > 0 && (FrameUtil.isEmpty(pointList) || count != pointList.size())) {
                retryGetByErrorFrame();
                return;
            }

            LogUtils.iTag(TAG, "AMMETER_LIST: " + Arrays.toString(pointList.toArray()));

            mErrorFrameRetryCount = 1;
            if (count > 0) {
                mMeterDetailList.addAll(pointList);
                updateUi();
            }

            // A reply with zero points counts toward the empty-page stop, just as a deny does.
            if (count == 0 && FrameUtil.isEmpty(pointList)) {
                mEmptyPageSize++;
            }

            //当获取一定页数无数据时，停止获取
            if (mEmptyPageSize == mEmptyPageStopFlag || mSendTimesTotal <= 0) {
                stopGet(true);
                saveDetailCache();
                return;
            }

            if (isCancel) {
                return;
            }

            if (mTimesSent == mSendTimesTotal - 1) {   //发送最后一条
                endPage();
            } else {     //发送下一页
                nextPage();
            }
        }

        // AFN 0x0A Fn 25 (0x19) holds the basic parameters of the point at mParameterReadIndex.
        // Its wiring mode is stored both as the raw value and as short text.
        if (afn == 0x0A && fn == 0x19 && isParameterRead && mParameterReadIndex < mMeterDetailList.size()) {
            mHandler.removeCallbacksAndMessages(null);
            AFN0AF253761 afnEntity = new AFN0AF253761(data);
            String wiringModeStr = Parser3761Utils.simpleMeasurePointWiringMode3761(afnEntity.wiringMode());
            mMeterDetailList.get(mParameterReadIndex).setWiringMode(afnEntity.wiringMode());
            mMeterDetailList.get(mParameterReadIndex).setWiringModeStr(wiringModeStr);
            textAdapter.notifyDataSetChanged();
            // The index advances only while a parameter query runs. After the last point it resets
            // to 0.
            if (isParameterRead) {
                mParameterReadIndex += 1;
                if (mParameterReadIndex != mMeterDetailList.size()) {
                    TimeUtil.sleep(100L);
                    readAmmeterPointParameter(mMeterDetailList.get(mParameterReadIndex));
                } else {
                    isParameterRead = false;
                    showHintDialog(getStringRes(R.string.done_get_basic_param));
                    mParameterReadIndex = 0;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mEndPageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Only GDW3761 replies are used on this screen; the other protocol callbacks do nothing.
     */
    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {

    }

    @Override
    protected void parse698(final FrameDlt698 message) {

    }

    @Override
    protected void parsePeripheral(byte[] buffer) {

    }

    /**
     * Runs on the thread that created the activity. Each removeCallbacksAndMessages(null) drops
     * every pending timeout and posted page send, so only one request is awaited at a time.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Page timeout: resends the current page up to mMsgRedialCount times (2 by default, so
            // three sends in all), then ends the run once the user confirms. A good reply does not
            // reset the counter, so the limit covers the whole run.
            if (msg.what == MSG_PAGE_TIMEOUT) {
                mHandler.removeCallbacksAndMessages(null);
                LogUtils.eTag(TAG, "正在尝试重新发送 IN HANDLE.");
                if (mTimeoutRetryCount < mMsgRedialCount) {
                    sendPointMsg(mCurrentMsgStart, mCurrentMsgEnd);
                    mTimeoutRetryCount++;
                } else {
                    mTimeoutRetryCount = 0;
                    dismissProgress();
                    String content = String.format(getStringRes(R.string.end_task_s_reason_s_hint),
                            getStringRes(R.string.get_measure_point)
                                    + getStringRes(R.string.timeout), "");
                    DialogUtil.showHintDialog(mContext, content, (dialog, which) -> {
                        mTimeoutRetryCount = 0;
                        stopGet(false);
                        dialog.dismiss();
                    });
                }

                return true;
            }

            // Parameter query timeout: marks the current point as timed out and continues with the
            // next, so one silent meter does not stall the query.
            if (1 == msg.what) {
                mHandler.removeCallbacksAndMessages(null);
                if (mParameterReadIndex < mMeterDetailList.size()) {
                    AmmeterPoint ammeterPoint = mMeterDetailList.get(mParameterReadIndex);
                    if (ammeterPoint != null) {
                        ammeterPoint.setWiringModeStr(getStringRes(R.string.timeout_get));
                        textAdapter.notifyDataSetChanged();
                    }
                }
                mParameterReadIndex += 1;
                if (mParameterReadIndex != mMeterDetailList.size()) {
                    TimeUtil.sleep(100L);
                    readAmmeterPointParameter(mMeterDetailList.get(mParameterReadIndex));
                } else {
                    isParameterRead = false;
                    showHintDialog(getStringRes(R.string.done_get_basic_param));
                }
                return true;
            }
            return false;
        }
    });

    /**
     * Waits 1000 ms, then requests the page after the last one sent. With mGetStart 1, a page size
     * of 10 and mTimesSent 1, that is points 11 to 20, after which mTimesSent becomes 2.
     */
    private void nextPage() {
        if (ClientManager.getManager().isSoIrda()) {
            mHandler.postDelayed(() -> {
                mCurrentMsgStart = mGetStart + mPageSize * mTimesSent;
                mCurrentMsgEnd = mGetStart + mPageSize * (mTimesSent + 1) - 1;
                sendPointMsg(mCurrentMsgStart, mCurrentMsgEnd);
                mTimesSent++;
                SplFileCache.saveTranscriberExceptionMsg("nextPageIr");
            }, 1000);
        }
        else {
            mHandler.postDelayed(() -> {
                mCurrentMsgStart = mGetStart + mPageSize * mTimesSent;
                mCurrentMsgEnd = mGetStart + mPageSize * (mTimesSent + 1) - 1;
                sendPointMsg(mCurrentMsgStart, mCurrentMsgEnd);
                mTimesSent++;
                Log.i(TAG, "nextPageN");
            }, 1000);
        }
    }

    private final Handler mEndPageHandler = new Handler();

    /**
     * Requests the range from mGetStart + mPageSize * mTimesSent to mGetEnd and sets the total to
     * 0, so the reply to this request meets the stop check. On IrDA the request is delayed 1000 ms
     * on mEndPageHandler, which the clearing calls on mHandler do not cancel; onDestroy clears it.
     */
    private void endPage() {
        if (ClientManager.getManager().isSoIrda()) {
            mEndPageHandler.postDelayed(() -> {
                mCurrentMsgStart = mGetStart + mPageSize * mTimesSent;
                mCurrentMsgEnd = mGetEnd;
                sendPointMsg(mCurrentMsgStart, mCurrentMsgEnd);
                mSendTimesTotal = 0;
            }, 1000);
        }
        else {
            mCurrentMsgStart = mGetStart + mPageSize * mTimesSent;
            mCurrentMsgEnd = mGetEnd;
            sendPointMsg(mCurrentMsgStart, mCurrentMsgEnd);
            mSendTimesTotal = 0;
        }
    }

    /**
     * initView always creates the adapter, so the usual path refreshes the list, scrolls and
     * updates the point count.
     */
    private void updateUi() {
        if (textAdapter == null) {
            textAdapter = new MeasurePointAdapter(mMeterDetailList);
            myListView.setAdapter(textAdapter);
            if (!FrameUtil.isEmpty(mMeterDetailList)) {
                meterCount.setVisibility(View.VISIBLE);
                meterCount.setText(String.format(getStringRes(R.string.fmt_d_measure_point_count), mMeterDetailList.size()));
            }
        } else {
            textAdapter.notifyDataSetChanged();
            myListView.smoothScrollToPosition(mMeterDetailList.size() - 1);
            if (!FrameUtil.isEmpty(mMeterDetailList)) {
                meterCount.setVisibility(View.VISIBLE);
                meterCount.setText(String.format(getStringRes(R.string.fmt_d_measure_point_count), mMeterDetailList.size()));
            }
        }
    }

    /**
     * Runs on every successful stop: the list goes to preferences as JSON and to a
     * per-concentrator file through saveDetailsFile.
     */
    private void saveDetailCache() {
        String detailJson = JsonUtil.obj2String(mMeterDetailList);
        boolean prefs = PreferencesCache.saveMeasurePoint(detailJson);
        // The meter list the topology and rotation screens read (CacheDataUtil.getPointDetailList).
        SplFileCache.saveConcentratorDetailsString(mCcoId, detailJson);
        saveDetailsFile(detailJson);
        LogUtils.iTag(TAG, "PRFS: " + prefs);
    }

    /**
     * 存储测量点列表
     *
     * @param detailsJson 测量点列表JSON
     */
    private void saveResultFile(String detailsJson) {
        // Manual save from the save button; it shows the saved path or the error message the cache
        // returns.
        ResultSave resultSave = SplFileCache.saveConcentratorAmmeterString(mCcoId, detailsJson);
        if (resultSave.isSuc()) {
            String content = String.format(getStringRes(R.string.success_save_show_path), resultSave.path());
            showHintDialog(content);
        } else {
            ToastUtils.showShort(resultSave.errMsg());
        }
    }

    private void saveDetailsFile(String detailsJson) {
        // Writes mMeterDetailList for mCcoId; on success it stores true through
        // PreferencesCache.saveMeterMode.
        boolean isPointFile = SplFileCache.saveMeasurePointForExcel(mCcoId, mMeterDetailList);
        if (isPointFile) {
            PreferencesCache.saveMeterMode(true);
        }
        LogUtils.eTag(TAG, "存储详细测量点信息: " + isPointFile);
    }

}
