/*
 * Reads the sub-node (meter) list from a concentrator over the ClientManager connection, in pages
 * of ten, and shows it in a list. A start button sends an AFN 0x10 Fn1 count request.
 * CommandGetter wraps it either with a 698 OAD/COMDCB pair or with nulls. The total in the reply
 * fixes the page range, and each page reply (Fn2, or Fn150 for the ZJ button) appends rows and
 * requests the next page until the list reaches the total or the last page has been answered.
 * Replies arrive in parse3761 or parse698, which unwrap the embedded 3762 frame for parse3762, or
 * in parse3762 directly. Each request carries a GetNodeTimeoutTask that resends the same bytes,
 * and stopQuery is the common exit that clears state, re-enables the button and optionally saves
 * the list as JSON.
 */
package com.cyreria.operation.ui.debug.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.MessageParser698;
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
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn150SubNodeZJ;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn2SubNode;
import com.cyreria.operation.protocol.gdw3762.afn10.SubNodeAmount;
import com.cyreria.operation.protocol.gdw3762.afn10.SubNodeInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.debug.adapter.SubNodeAdapter;
import com.cyreria.operation.ui.debug.protocol3761.model.ResultSave;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 召测子节点（电表）的信息
 */
public class SubNodeGetActivity extends BasicQueueActivity implements View.OnClickListener {
    private static final String TAG = "GetSubNodeNew";

    /**
     * First node number of the current page and first node number of the last page; both are
     * 1-based, set by calculateQueryCounts, and pages advance in steps of ten.
     */
    private int mEndNumber, mStartNumber;
    /**
     * 内部序号和外部序号，分别表示3762层和外层封装报文的序号
     */
    private int mInnerSerial, mOuterSerial;
    /**
     * Node total reported by the Fn1 reply and the number of ten-node pages needed to cover it;
     * stopQuery resets both to 0.
     */
    private int mMeterTotal, mQueryCountTotal;

    /**
     * Timeout and timeout retry count
     */
    private int mDelayTimeout = 15 * 1000, mMessageRetryCount = 2;

    private Button mTriggerButton, mZJTriggerButton;
    private RecyclerView myListView;

    private TextView mNodeCount, mPhaseColumn;

    /**
     * Local data source
     */
    private List<SubNodeInformation> mSubNodeList = new ArrayList<>();
    /**
     * get control status
     */
    private boolean isStartGet = false, isZJGet;
    private SubNodeAdapter mSubNodeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sub_node);

        // Timeout settings are read from the launching intent before the views are wired; without
        // an intent the field defaults (15000 ms, two retries) stay in place.
        resolveIntent();
        initView();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Missing extras fall back to the same values as the field initialisers.
        mDelayTimeout = intent.getIntExtra("read_parameter_timeout", 15 * 1000);
        mMessageRetryCount = intent.getIntExtra("read_parameter_redial_count", 2);
        // Passes the retry count to the base class as well; GetNodeTimeoutTask separately compares
        // its own counter against mMessageRetryCount.
        messageRetryCount(mMessageRetryCount);
    }

    private void initView() {
        // Starts in standard (non-ZJ) mode, so the adapter is created in that mode until a query
        // switches it.
        this.isZJGet = false;
        titleFragment(R.id.fragment_subnode_get).setTitleText(R.string.get_subnode_info);
        ((TextView) findViewById(R.id.tvtq)).setText(getStringRes(R.string.prefix_courts) + mCcoId);

        myListView = findViewById(R.id.myListView);
        myListView.setLayoutManager(new LinearLayoutManager(mContext));
        myListView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // The adapter is given this same list instance, so updateUi only has to add to
        // mSubNodeList and notify; assigning a new list elsewhere would leave the adapter showing
        // the old one.
        mSubNodeList = new ArrayList<>();
        mSubNodeAdapter = new SubNodeAdapter(mSubNodeList, this.isZJGet);
        myListView.setAdapter(mSubNodeAdapter);

        mNodeCount = findViewById(R.id.tvzs);
        mNodeCount.setVisibility(View.VISIBLE);
        String strCount = getStringRes(R.string.count_sub_node) + "0";
        mNodeCount.setText(strCount);

        Button mSaveButton = findViewById(R.id.btn_meter_save);
        mTriggerButton = findViewById(R.id.btnStartRead);
        mZJTriggerButton = findViewById(R.id.btnStartReadZJ);
        mSaveButton.setOnClickListener(this);
        mTriggerButton.setOnClickListener(this);
        mZJTriggerButton.setOnClickListener(this);
        // Keeps the progress dialog open on outside touches while a query is running.
        mProgressDialog.setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.tv_item_measure_point_serial)).setText(R.string.node_address);
        this.mPhaseColumn = findViewById(R.id.tv_item_measure_point_number);
        this.mPhaseColumn.setText(R.string.meter_phase);
        ((TextView) findViewById(R.id.tv_cld_column_three_title)).setText(R.string.protocol_type);
    }

    @Override
    public void onClick(View v) {
        // Ignores a repeat tap on the same view within the debounce window, so one click cannot
        // start two queries that share the serial and count fields.
        if (ButtonUtils.isFastDoubleClick(v.getId())) return;
        if (R.id.btnStartRead == v.getId()) {
            this.isZJGet = false;
            this.mPhaseColumn.setVisibility(View.VISIBLE);
            // The mode flag is set before the query starts because the button handling, the page
            // request type and the adapter all read it; the phase column is shown only in standard
            // mode.
            judgeStateData();
        } else if (R.id.btnStartReadZJ == v.getId()) {
            this.isZJGet = true;
            this.mPhaseColumn.setVisibility(View.GONE);
            judgeStateData();
        } else if (v.getId() == R.id.btn_meter_save) {
            saveNodeFile();
        }
    }

    private void judgeStateData() {
        // Nothing is sent without a live connection; the user only gets a toast.
        if (!ClientManager.getManager().isConnected()) {
            ToastUtils.showShort(R.string.connect_state_ununited);
            return;
        }

        startSubNodeGet();
    }

    /**
     * 开始查询子节点的信息
     */
    private void startSubNodeGet() {
        // Clears rows from a previous run, so the finish check, which compares the list size with
        // the new total, starts from zero.
        if (!FrameUtil.isEmpty(mSubNodeList)) {
            mSubNodeList.clear();
            mSubNodeAdapter.notifyDataSetChanged();
        }

        // isStartGet gates the request for the next page in parse3762; stopQuery sets it back to
        // false.
        mMeterTotal = 0;
        isStartGet = true;
        getSubNodeCount();

        // Set button state
        disableTriggerButton();
        // Show Dialog
        showProgress(getStringRes(R.string.getting_subnode_info));
    }

    /**
     * 在开始查询终端信息之前，要先获取查询终端所有的子节点数量；然后根据子节点的数目，分次进行多次查询
     */
    private void getSubNodeCount() {
        // Two serials are drawn. The inner one goes into the 3762 frame and is matched in
        // parse3762. The outer one numbers the wrapping frame and is matched in parse3761 through
        // its low four bits.
        mInnerSerial = PacketSerial.getSerialNumber();
        byte[] data = Framing3762Get.getAFN10HF1(mInnerSerial);
        mOuterSerial = PacketSerial.getSerialNumber();
        byte[] bytes;
        // Under the 698 protocol the 3762 frame is wrapped with an OAD and a COMDCB port setting;
        // otherwise both are passed as null.
        if (ClientManager.getManager().isProtocol698()) {
            OAD oad = new OAD((short) 0xF209, (byte) 0, (byte) 0);
            COMDCB comdcb = new COMDCB(new byte[]{0x06, 0x02, 0x08, 0x01, 0x00});
            bytes = CommandGetter.wrap3762Command(data, mCcoId, mOuterSerial, oad, comdcb, true);
        } else {
            bytes = CommandGetter.wrap3762Command(data, mCcoId, mOuterSerial, null, null, true);
        }

        // Nothing is sent or scheduled when wrapping yields no bytes.
        if (FrameUtil.isEmpty(bytes)) {
            return;
        }

        // The count command is keyed by the low four bits of the outer serial, matching the SEQ &
        // 0xf lookup in parse3761; for example, an outer serial of 0x1B gives the key 11.
        String flag = String.valueOf(mOuterSerial & 0xf);
        GetNodeTimeoutTask timeoutTask = new GetNodeTimeoutTask(flag, bytes);
        SPLCommand command = new SPLCommand(mOuterSerial & 0xf, mInnerSerial, flag, bytes);

        command.setTask(timeoutTask);
        command.setTimeout(mDelayTimeout);

        // The task and the timeout are attached first, so the command is complete when it is
        // handed to sendThenScheduleTimeoutTaskFixedCount.
        sendThenScheduleTimeoutTaskFixedCount(command);
    }

    /**
     * 获取子节点的信息
     *
     * @param meterNum 本页起始节点序号
     * @param meterTotal 本页查询的节点数量
     */
    private void getSubNodeInformation(int meterNum, int meterTotal) {
        // Each page takes a fresh inner serial, which overwrites the previous one; parse3762 finds
        // the command for the reply through that serial.
        mInnerSerial = PacketSerial.getSerialNumber();
        byte[] data = Frame3762Util.getInformationField(mInnerSerial);
        // ZJ mode asks for Fn150 and standard mode for Fn2 under AFN 0x10, each with the page
        // start and size; parse3762 has a matching branch for each reply.
        if (this.isZJGet) {
            data = Framing3762Get.getPagingDataMsg(data, (byte) 0x10, 150, meterNum, meterTotal);
        } else {
            data = Framing3762Get.getPagingDataMsg(data, (byte) 0x10, 2, meterNum, meterTotal);
        }

        mOuterSerial = PacketSerial.getSerialNumber();
        byte[] bytes;
        if (ClientManager.getManager().isProtocol698()) {
            OAD oad = new OAD((short) 0xF209, (byte) 0, (byte) 0);
            COMDCB comdcb = new COMDCB(new byte[]{0x06, 0x02, 0x08, 0x01, 0x00});
            bytes = CommandGetter.wrap3762Command(data, mCcoId, mOuterSerial, oad, comdcb, true);
        } else {
            bytes = CommandGetter.wrap3762Command(data, mCcoId, mOuterSerial, null, null, true);
        }

        if (FrameUtil.isEmpty(bytes)) {
            return;
        }
        // Unlike the count request, the page command uses the full outer serial as both its key
        // and its serial.
        String flag = String.valueOf(mOuterSerial);
        GetNodeTimeoutTask timeoutTask = new GetNodeTimeoutTask(flag, bytes);
        SPLCommand command = new SPLCommand(mOuterSerial, mInnerSerial, flag, bytes);

        command.setTimeout(mDelayTimeout);
        command.setTask(timeoutTask);

        sendThenScheduleTimeoutTaskFixedCount(command);
    }

    /**
     * 进入下一页的信息查询
     */
    private void nodeInformationNextPage() {
        // Advances the page start by ten: from 1 it goes to 11, then 21, which is why mEndNumber
        // is built on steps of ten.
        mStartNumber = mStartNumber + 10;

        int meterTotal = calculatePageSize();
        getSubNodeInformation(mStartNumber, meterTotal);
    }

    /**
     * 计算当前分页之后的页面量，最后一页可能是不满10的数量
     */
    private int calculatePageSize() {
        int meterTotal;
        // Only the last page can be short, and only when the total is not a multiple of ten. A
        // total of 23 gives mEndNumber 21, so pages start at 1, 11 and 21 with sizes 10, 10 and 3.
        // A total of 20 gives mEndNumber 11, and that last page still asks for 10.
        if (mStartNumber >= mEndNumber && mMeterTotal % 10 != 0) {
            meterTotal = mMeterTotal % 10;
        } else {
            meterTotal = 10;
        }
        return meterTotal;
    }

    /**
     * 停止子节点查询时的相关工作，包括停止查询，停止查询之后是否要保存已经查到的子节点信息
     * @param isSave 是否保存已查到的子节点信息
     */
    private void stopQuery(boolean isSave) {
        // Pending tasks and the deny and error retry counters are cleared before the query state
        // is reset.
        cancelAllTask();
        denyRetryCount(0);
        errorRetryCount(0);

        isStartGet = false;
        mMeterTotal = 0;
        mQueryCountTotal = 0;
        // Reset button state
        enableTriggerButton();
        dismissProgress();

        // Only a completed run saves: the finish checks in parse3762 pass true, while a failed
        // count, retry exhaustion and the timeout dialog pass false.
        if (isSave) {
            saveSubNode2DetailString();
            ToastUtils.showShort(R.string.done_get);

            LogUtils.eTag(TAG, "cacheSize: " + cacheSize());
        }
    }

    private void enableTriggerButton() {
        // Re-enables the button for the current mode, the one that disableTriggerButton turned off
        // when the query started.
        if (this.isZJGet) {
            this.mZJTriggerButton.setEnabled(true);
            this.mZJTriggerButton.setBackground(getResources().getDrawable(R.drawable.primary_corner));
            return;
        }
        this.mTriggerButton.setEnabled(true);
        this.mTriggerButton.setBackground(getResources().getDrawable(R.drawable.primary_corner));
    }

    private void disableTriggerButton() {
        if (this.isZJGet) {
            this.mZJTriggerButton.setEnabled(false);
            this.mZJTriggerButton.setBackground(getResources().getDrawable(R.drawable.primary_corner));
            return;
        }
        this.mTriggerButton.setEnabled(false);
        this.mTriggerButton.setBackground(getResources().getDrawable(R.drawable.primary_corner));
    }

    /**
     * 3761层响应信息的报文处理
     *
     * @param msg 3761层报文的完整hex字符串
     * @param bean 3761层报文解析后的実体类
     */
    @Override
    protected void parse3761(String msg, GDW3761 bean) {
        if (bean == null) {
            return;
        }

        byte afn = bean.getAFN();
        int fn = bean.getDATA().getFn();
        // Count replies come back through this layer; the low four bits of SEQ pick the command,
        // matching the key built in getSubNodeCount.
        int serial = (bean.getSEQ() & 0xf);
        byte[] data = bean.getDATA().getDATA();
        // For AFN 0x00 at this layer the command is removed and handed to the base denyRetry
        // logic.
        if (afn == 0x00) {
            SPLCommand command = cancelTaskWithSerialThenRemove(serial);

            denyRetry(command);
            return;
        }

        // Any other reply resets the deny counter, so only consecutive AFN 0x00 replies
        // accumulate.
        denyRetryCount(0);
        if (afn == 0x10 && fn == 1) {
            // Payloads under ten bytes are rejected as error frames before the length fields at
            // bytes 1-2 and 4-5 are read.
            if (FrameUtil.isEmpty(data) || data.length < 10) {
                SPLCommand command = cancelTaskWithSerialThenRemove(serial);

                errorFrameRetry(command);

                LogUtils.eTag(TAG, "" + afn + fn + ", payload err.");

                return;
            }

            // The two lengths, logged as payload and 3762, must agree or the frame is retried.
            int headNumber = ConvertUtil.byte2ToInt(data[1], data[2]);
            int dataNumber = ConvertUtil.byte2ToInt(data[4], data[5]);
            LogUtils.iTag(TAG, String.format(Locale.CHINESE, "payload: %d, 3762: %d.", headNumber, dataNumber));
            // 两处长度不一致时视为错误帧
            if (headNumber != dataNumber) {
                SPLCommand command = cancelTaskWithSerialThenRemove(serial);

                errorFrameRetry(command);

                return;
            }

            // The embedded 3762 frame is extracted and handled as if it had arrived directly,
            // tagged with the 3761 protocol.
            byte[] bytes3762 = Frame3762Util.extractTransmitData(data);
            if (FrameUtil.isEmpty(bytes3762)) {
                SPLCommand command = cancelTaskWithSerialThenRemove(serial);

                errorFrameRetry(command);

                return;
            }

            parse3762(new GDW3762(bytes3762), ProtocolEnum.PROTOCOL_3761);
        } else {
            LogUtils.wTag(TAG, String.format(Locale.CHINESE, "", afn, fn));
        }
    }

    /**
     * 3762层响应信息的报文处理
     *
     * @param gdw 3762层报文解析后的実体类
     */
    @Override
    protected void parse3762(GDW3762 gdw, ProtocolEnum protocolEnum) {
        if (gdw == null) {
            return;
        }

        byte afn = gdw.getAFN();
        int fn = gdw.getDATAS().getFn();
        int serialNumber = gdw.getSerialNumber();
        byte[] data = gdw.getDATAS().getDATA();

        // The command is removed by inner serial before any check, so the retry calls below all
        // receive a command that is already off the queue.
        SPLCommand command = cancelTaskWithSerialInnerThenRemove(serialNumber);

        // An empty data field is retried as an error frame whatever the AFN.
        if (FrameUtil.isEmpty(data)) {
            errorFrameRetry(command);
            return;
        }

        // Fn1 carries the node total; if it fails to parse, the run ends without saving and a
        // toast is shown.
        if (afn == 0x10 && fn == 1) {
            SubNodeAmount amount = MessageParser2.parseAFN10Fn1(gdw.toBytes());
            if (amount == null) {
                // Reset button state
                enableTriggerButton();
                stopQuery(false);
                // Show toast
                ToastUtils.showShort(R.string.fail_get_node_count);

                return;
            }

            LogUtils.iTag(TAG, amount.toString());

            errorRetryCount(0);
            // Sets the page range from the total, then requests the first page starting at node 1.
            calculateQueryCounts(amount);

            getSubNodeInformation(mStartNumber, calculatePageSize());
        } else if (afn == 0x10 && fn == 2) {
            showProgress(getStringRes(R.string.getting_subnode_info));

            AFN10Fn2SubNode fn2SubNode = MessageParser2.parseAFN10Fn2(gdw);
            if (fn2SubNode == null) {
                // Raw data is written to the exception file before the retry.
                SplFileCache.saveTranscriberExceptionMsg("GetSubNodeNew NULL: " + ConvertUtil.bytes2HexString(data, 0, data.length, true));

                errorFrameRetry(command);

                return;
            }
            int responseCount = fn2SubNode.getResponseCount();
            List<SubNodeInformation>  subNodeList = fn2SubNode.getSubNodeList();
            int realRecvCount = FrameUtil.isEmpty(subNodeList) ? 0 : subNodeList.size();
            // The count declared in the reply must equal the number of entries parsed; for
            // example, a declared 10 with 9 parsed shows both numbers in a toast and retries the
            // page.
            if (responseCount != realRecvCount) {
                ToastUtils.showShort(String.format(getStringRes(R.string.count_resp_and_return), responseCount, realRecvCount));

                errorFrameRetry(command);

                return;
            }

            errorRetryCount(0);

            if (!FrameUtil.isEmpty(subNodeList)) {
                updateUi(subNodeList);
            }

            // Finished when the rows gathered equal the total or the page just answered was the
            // last one. With a total of 0, calculateQueryCounts gives mEndNumber -9 and the first
            // page asks for 10; an empty reply then ends the run here because 0 equals the total.
            boolean isFinished = mSubNodeList.size() == mMeterTotal ||
                    mStartNumber == mEndNumber;
            if (isFinished) {
                stopQuery(true);
                return;
            }
            // A run already stopped, for example from the timeout dialog, requests no further
            // pages.
            if (!this.isStartGet) {
                return;
            }

            nodeInformationNextPage();
        } else if (afn == 0x10 && fn == 150) {
            // The ZJ reply goes through the same checks and paging as Fn2, but a count mismatch is
            // only written to the exception file, without a toast.
            AFN10Fn150SubNodeZJ subNodeZJ = MessageParser2.parseAFN10Fn150(gdw);
            if(subNodeZJ == null) {
                errorFrameRetry(command);
                return;
            }
            int responseCount = subNodeZJ.getResponseCount();
            List<SubNodeInformation>  subNodeList = subNodeZJ.getSubNodeList();
            int realRecvCount = FrameUtil.isEmpty(subNodeList) ? 0 : subNodeList.size();
            if (responseCount != realRecvCount) {
                SplFileCache.saveTranscriberExceptionMsg("" + ConvertUtil.bytes2HexString(data, 0, data.length, true));

                errorFrameRetry(command);

                return;
            }

            errorRetryCount(0);

            if (!FrameUtil.isEmpty(subNodeList) && realRecvCount > 0) {
                updateUi(subNodeList);
            }

            boolean isFinished = mSubNodeList.size() == mMeterTotal ||
                    mStartNumber == mEndNumber;
            if (isFinished) {
                stopQuery(true);
                return;
            }
            if (!this.isStartGet) {
                return;
            }

            nodeInformationNextPage();
        } else if (afn == 0x00) {
            // A 3762 AFN 0x00 reply is handled as an answer to the current page with no rows: the
            // same finish check runs, and otherwise the next page is requested.
            boolean isFinished =
                    mSubNodeList.size() == mMeterTotal ||
                            mStartNumber == mEndNumber;
            if (isFinished) {
                stopQuery(true);
                return;
            }

            if (!this.isStartGet) {
                return;
            }

            nodeInformationNextPage();
        }
    }

    /**
     * 698层响应信息的报文处理
     *
     * @param dlt698 698层报文解析后的実体类
     */
    @Override
    protected void parse698(FrameDlt698 dlt698) {
        if (dlt698 == null) {
            return;
        }

        FieldDlt698 fieldDlt698 = new FieldDlt698(dlt698);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(fieldDlt698.apdu));

        ParseResponse698 p698 = new ParseResponse698(fieldDlt698);

        ArrayList<Parse698> results = p698.results;
        if (FrameUtil.isEmpty(results)) {
            // With no parsed results, the command is looked up by apdu byte 2 and retried as an
            // error frame.
            SPLCommand command = cancelTaskWithSerialThenRemove(fieldDlt698.apdu[2] & 0xFF);
            LogUtils.eTag(TAG, "parse 698 NULL response!");

            errorFrameRetry(command);
            return;
        }

        for (Parse698 next : results) {
            if (next instanceof ParseTransResult) {
                ParseTransResult t = (ParseTransResult) next;
                // A non-zero DAR shows its description in a dialog and retries the command, then
                // carries on with the remaining results.
                if (t.dar != 0) {
                    dismissProgress();
                    showHintDialog(MessageParser698.getDarErrorDescription(t.dar));

                    SPLCommand command = cancelTaskWithSerialThenRemove(fieldDlt698.apdu[2] & 0xFF);

                    errorFrameRetry(command);
                    continue;
                }

                // A successful transfer result carries the 3762 reply bytes, which are parsed
                // under the 698 tag; nothing is cancelled here when the result is empty.
                if (t.appClass != null) {
                    TransResult trans = (TransResult) t.appClass;

                    if (!FrameUtil.isEmpty(trans.transResult)) {
                        parse3762(new GDW3762(trans.transResult), ProtocolEnum.PROTOCOL_698);
                    }
                }
            }
        }
    }

    /**
     * 将数据展示在列表上
     *
     */
    private void updateUi(List<SubNodeInformation> list) {
        // Appends rather than replaces, so rows build up page by page; the adapter is told the
        // mode on every update because it was created in standard mode.
        mSubNodeList.addAll(list);
        this.mSubNodeAdapter.setZj(this.isZJGet);
        this.mSubNodeAdapter.notifyDataSetChanged();
        this.myListView.smoothScrollToPosition(myListView.getBottom());

        if (!FrameUtil.isEmpty(mSubNodeList)) {
            if (mNodeCount.getVisibility() != View.VISIBLE) {
                mNodeCount.setVisibility(View.VISIBLE);
            }

            // The counter text shows the running total of rows received so far, not the reported
            // node total.
            String strCount = getStringRes(R.string.count_sub_node) + mSubNodeList.size();
            mNodeCount.setText(strCount);
        }
    }

    /**
     * 将查询到的子节点信息，缓存到本地文件中
     */
    private void saveSubNode2DetailString() {
        // Stores the whole list as JSON under the concentrator id; the meter-mode preference is
        // set to false only if that save succeeds.
        String subNodeJsons = JsonUtil.obj2String(mSubNodeList);

        boolean isSuc = SplFileCache.saveConcentratorDetailsString(mCcoId, subNodeJsons);
        if (isSuc) {
            PreferencesCache.saveMeterMode(false);
        }

        LogUtils.iTag(TAG, "" + isSuc);
    }

    /**
     * 将节点/表信息保存（另存）成文件
     *
     */
    private void saveNodeFile() {
        String subNodeJsons = JsonUtil.obj2String(mSubNodeList);

        // Saves a separate file and shows its path in a dialog, or shows the error as a toast;
        // this can run at any time, even with an empty list.
        ResultSave resultSave = SplFileCache.saveTranscriberNodeList(mCcoId, subNodeJsons);
        if (resultSave.isSuc()) {
            showHintDialog(String.format(getStringRes(R.string.success_save_show_path), resultSave.path()));
        } else {
            ToastUtils.showShort(resultSave.errMsg());
        }
    }

    /**
     * 根据子节点总数，按每页10条计算查询页数和最后一页的起始序号
     *
     * @param amount 子节点数量
     */
    private void calculateQueryCounts(SubNodeAmount amount) {
        mStartNumber = 1;

        mMeterTotal = amount.getTotal();
        // The page count rounds up: a total of 23 gives 23 / 10 = 2, plus 1 for the remainder, so
        // 3 pages.
        mQueryCountTotal = mMeterTotal / 10;
        if (mMeterTotal % 10 != 0) {
            mQueryCountTotal++;
        }

        // Start number of the last page: 3 pages give 1 + 2 * 10 = 21.
        mEndNumber = 1 + ((mQueryCountTotal - 1) * 10);
    }

    @Override
    protected void parsePeripheral(byte[] msg) { }

    @Override
    protected void denyRetryStop() {
        // Running out of deny or error-frame retries ends the query without saving.
        stopQuery(false);
    }

    @Override
    protected void errorRetryStop() {
        stopQuery(false);
    }

    /**
     * 超时没有响应的监控任务
     */
    private class GetNodeTimeoutTask extends ThreadUtils.Task {
        /**
         * Key used to remove this task from the base queue when retries run out, and the exact
         * bytes resent on each timeout.
         */
        private String mFlag;
        private byte[] mCommand;
        /**
         * Timeouts seen so far for this one command; it starts at 0 and goes back to 0 when the
         * limit is reached.
         */
        private int mTimeoutRetryCount;

        GetNodeTimeoutTask(String flag, byte[] command) {
            mFlag = flag;
            mCommand = command;
            mTimeoutRetryCount = 0;
        }

        /**
         * Counts one more timeout and returns the new count, or returns 0 once the count already
         * equals mMessageRetryCount; with the default of 2, successive timeouts yield 1, 2, then
         * 0.
         */
        @Override
        public Object doInBackground() {
            /*
             * 如果超时补发次数已经达到规定值，就不再进行超时补发
             */
            if (mTimeoutRetryCount == mMessageRetryCount) {
                mTimeoutRetryCount = 0;
                return mTimeoutRetryCount;
            }
            //超时补发
            mTimeoutRetryCount++;
            return mTimeoutRetryCount;
        }

        @Override
        public void onSuccess(Object object) {
            // A positive count means resend; 0 means the retry limit was hit.
            int timeoutRetryCount = (int) object;
            /*
             * timeoutRetryCount不大于0，表示超时补发的次数已经达到规定值
             */
            if (timeoutRetryCount <= 0) {
                // On giving up, the dialog names the module to check according to the transcriber
                // mode, and the query stops only when the user dismisses the dialog.
                dismissProgress();

                String err;
                if (isSerialModeTranscriber()) {
                    err = getStringRes(R.string.check_module_ckq);
                } else {
                    err = getStringRes(R.string.check_module_cco);
                }

                String strHint = String.format(getStringRes(R.string.end_task_s_reason_s_hint),
                        getStringRes(R.string.timeout_get),
                        err);
                DialogUtil.showHintDialog(mContext, strHint, (dialog, action) -> {
                    stopQuery(false);
                    dialog.dismiss();
                });

                // Removes this task from the base queue by its flag.
                cancelTaskWithKeyThenRemove(mFlag);
                return;
            }

            if (!FrameUtil.isEmpty(mCommand)) {
                String strRetry = getStringRes(R.string.retry_get_timeout);
                ToastUtils.showShort(String.format(Locale.CHINESE, strRetry, timeoutRetryCount));

                // Resends the identical bytes, so the reply carries the original serials and still
                // matches the existing command.
                ClientManager.getManager().sendMsg(mCommand);
            }
        }

        @Override
        public void onFail(Throwable t) {
            t.printStackTrace();
        }

        @Override
        public void onCancel() { }

        @Override
        public String toString() {
            return "GetNodeTimeoutTask{" +
                    "mFlag='" + mFlag + '\'' +
                    ", mTimeoutRetryCount=" + mTimeoutRetryCount +
                    '}';
        }
    }
}
