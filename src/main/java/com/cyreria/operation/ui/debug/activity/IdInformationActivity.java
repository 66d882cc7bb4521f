/*
 * Reads a carrier module's ID (3762 AFN 0x03 Fn 12) and pages through its station node IDs (AFN
 * 0x10 Fn 7), five nodes per request, then shows them in a list that can be saved together with
 * the CCO data. Each request is wrapped by CommandGetter, with a 698 OAD and port block when the
 * client speaks 698 and without them otherwise. The request is sent with an IdGetTimeoutTask that
 * resends on timeout and finally ends or skips the request. Replies come in through parse3761 or
 * parse698, which unwrap the embedded 3762 frame and pass it to parse3762. parse3762 cancels the
 * pending task and either fills the CCO views or appends a page of IDs and requests the next one.
 * The flags inQuery and inCcoQuery keep the two kinds of query from running at once, and
 * mQueryCount, mQueryTotal and mStartIndex carry the paging position between replies.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.frame.parse.Parser3762Utils;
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
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.gdw3762.afn03.AFN03F12;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10F7;
import com.cyreria.operation.protocol.gdw3762.afn10.IdInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.debug.adapter.IdInformationAdapter;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class IdInformationActivity extends BasicQueueActivity implements View.OnClickListener {

    private final static String TAG = "IdInformationActivity1";

    /**
     * Per-request timeout in milliseconds (15 s), set on every SPLCommand this activity sends.
     */
    private final static int TIMEOUT = 15 * 1000;

    private TextView     mCcoIdText;
    private TextView     mCcoVendorText;
    private TextView     mStaIdGetText;
    /**
     * Backing list of mIdAdapter, changed in place and followed by notifyDataSetChanged; the same
     * list is passed to SplFileCache when saving.
     */
    private List<IdInformation> mIdList;
    private IdInformationAdapter mIdAdapter;
    /**
     * Last parsed CCO reply; null until a read succeeds, and saved as is even when null.
     */
    private AFN03F12 mAFN03F12;

    /**
     * Node total from the latest AFN10F7 reply, refreshed on every page; it sizes the final page
     * in staIdInformationNextPage.
     */
    private int mIdInformationTotal;

    private final static int ID_PAGE_SIZE = 5;

    /**
     * Number of pages; 0 means not yet known, and it is computed only from the first page's reply.
     */
    private int  mQueryTotal;
    /**
     * Zero-based index of the page being requested; the UI shows it as mQueryCount + 1.
     */
    private int  mQueryCount;
    /**
     * One-based index of the first node of the current page, so page 0 starts at node 1.
     */
    private int  mStartIndex;
    /**
     * True while STA paging runs; it blocks the CCO button and enables the page progress text.
     */
    private boolean inQuery;
    /**
     * True while a CCO read is pending; it blocks the STA button and selects the CCO wording in
     * timeout messages.
     */
    private boolean inCcoQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_id);
        initView();
        initVar();
    }

    private void initView() {
        this.titleFragment(R.id.fragment_id_information).setTitleText(R.string.module_id_information);

        mCcoIdText     = findViewById(R.id.tv_id_information_cco);
        mCcoVendorText = findViewById(R.id.tv_id_information_cco_vendor);
        TextView ccoIdGetTv   = findViewById(R.id.tv_id_information_cco_get);
        RecyclerView recyclerView = findViewById(R.id.rv_id_information);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mIdList = new ArrayList<>();
        mIdAdapter = new IdInformationAdapter(mIdList);
        recyclerView.setAdapter(mIdAdapter);

        mStaIdGetText = findViewById(R.id.tv_id_information_get);
        TextView saveText = findViewById(R.id.tv_id_information_save);

        ccoIdGetTv.setOnClickListener(this);
        mStaIdGetText.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    private void initVar() {
        messageRetryCount(2);
        mQueryTotal = 0;
        mQueryCount = 0;
        mStartIndex = 1;
        inQuery = false;
        inCcoQuery = false;
    }

    @Override
    public void onClick(View v) {
        // Ignores a repeated tap on the same view in quick succession, so a second request is not
        // queued.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        if (v.getId() == R.id.tv_id_information_cco_get) {
            // A CCO read is refused while STA paging is active, because both share the timeout
            // task and progress dialog.
            if (inQuery) {
                ToastUtils.showShort(R.string.try_later_getting_sta_id);
                return;
            }
            boolean connected = ClientManager.getManager().isConnected();
            if (!connected) {
                ToastUtils.showShort(R.string.connect_state_ununited);
                return;
            }
            // 读取CCO-ID信息
            idGetCco();
        } else if (v.getId() == R.id.tv_id_information_get) {
            if (inCcoQuery) {
                ToastUtils.showShort(R.string.try_later_getting_cco_id);
                return;
            }
            boolean connected = ClientManager.getManager().isConnected();
            if (!connected) {
                ToastUtils.showShort(R.string.connect_state_ununited);
                return;
            }
            // The button stays disabled until staIdInformationStop makes it clickable again.
            mStaIdGetText.setClickable(false);
            // Each new paging run starts from an empty list, so results from an earlier run are
            // never mixed in.
            if (mIdList != null &&  ! mIdList.isEmpty()) {
                mIdList.clear();
                mIdAdapter.notifyDataSetChanged();
            }
            // 读取STA-ID信息
            inQuery = true;
            mQueryCount = 0;
            // Paging always restarts at node 1 with page index 0; mQueryTotal is already 0 from
            // initVar or the last stop, so the first reply recomputes it.
            mStartIndex = 1;
            staIdInformationGet( mStartIndex,  ID_PAGE_SIZE);
        } else if (v.getId() == R.id.tv_id_information_save) {
            // Saves whatever is currently held, including a null mAFN03F12 or a partly filled
            // list; the toast reports only the boolean result.
            boolean saved = SplFileCache.saveIdInformation(mCcoId, mAFN03F12, mIdList);
            ToastUtils.showShort(saved ? R.string.success_save : R.string.fail_save);
        }
    }

    // 读取CCO-ID信息
    private void idGetCco() {
        // Two serial numbers are drawn: commandSerial goes into the 3762 information field, and
        // shortSerial identifies the outer wrapped frame.
        int commandSerial = PacketSerial.getSerialNumber();
        byte[] information = Frame3762Util.getInformationField(commandSerial);
        // Data unit for AFN 0x03, Fn 12 (0x0C), which parse3762 matches on the reply.
        byte[] dataUnit = Framing3762Get.getDataFreeUnitMsg(information, (byte) 0x03, 12);
        int shortSerial = PacketSerial.getSerialNumber();
        byte[] message;
        // Over 698, the 3762 request is carried with OAD 0xF209 and a fixed port control block;
        // otherwise it is wrapped without them.
        if (ClientManager.getManager().isProtocol698()) {
            message = CommandGetter.wrap3762Command(dataUnit, mCcoId, shortSerial,
                    new OAD((short) 0xF209, (byte) 0x00, (byte) 0x00), new COMDCB(new byte[]{0x06, 0x02, 0x08, 0x01, 0x00}), true);
        } else {
            message = CommandGetter.wrap3762Command(dataUnit, mCcoId, shortSerial, null, null, true);
        }
        String serialString = String.valueOf(shortSerial);
        IdGetTimeoutTask task = new IdGetTimeoutTask(serialString, message);
        // The command stores the low nibble of shortSerial, matching parse3761's SEQ & 0x0F, and
        // the full serial as a string key for task lookup.
        SPLCommand command = new SPLCommand(shortSerial & 0x0F, commandSerial, serialString, message);
        command.setTimeout(TIMEOUT);
        command.setTask(task);
        sendThenScheduleTimeoutTaskFixedCount(command);
        // Set after sending, so a reply processed before this line would have its flag cleared and
        // then set again.
        inCcoQuery = true;
        mProgressDialog.setCanceledOnTouchOutside(false);
        showProgress(getStringRes(R.string.getting_cco_id));
    }

    /**
     * Timeout handler shared by CCO and STA requests; what it does on expiry depends on the
     * inCcoQuery and paging state at the time it fires.
     */
    private class IdGetTimeoutTask extends ThreadUtils.Task {

        private String mFlag;
        private byte[] mCommand;
        private int mRetryCount;

        IdGetTimeoutTask(String flag, byte[] command) {
            mFlag = flag;
            mCommand = command;
            mRetryCount = 0;
        }

        @Override
        public Object doInBackground() {
            // Counter trace: the first firing returns 1 and the second returns 2, and both resend.
            // The third resets to 0 and returns 0, which onSuccess treats as a final timeout.
            if (mRetryCount == 2) {
                mRetryCount = 0;
                return mRetryCount;
            }
            mRetryCount++;
            return mRetryCount;
        }

        @Override
        public void onSuccess(Object result) {
            // A positive count means resend the same bytes and update the progress text; 0 means
            // give up on this request.
            int retryCount = (int) result;
            if (retryCount > 0) {
                if ( ! FrameUtil.isEmpty(mCommand)) {
                    String retryReason;
                    String progressText;
                    // The retry text shows the one-based page number and the attempt count, for
                    // example page 2 and attempt 1 when mQueryCount is 1.
                    progressText = String.format(L, getStringRes(R.string.retry_get_timeout), mQueryCount + 1, mRetryCount);
                    if (inCcoQuery) {
                        retryReason = String.format(getStringRes(R.string.retry_d_reason_timeout_s), getStringRes(R.string.get_cco_id), mRetryCount);
                    } else {
                        retryReason = progressText;
                    }
                    showProgress(retryReason);
                    ClientManager.getManager().sendMsg(mCommand);
                }
            } else {
                LogUtils.iTag(TAG, String.format(L, "countIndex: %d, total: %d.", mQueryCount, mQueryTotal));
                // Final timeout: a CCO read simply ends. A timed-out first or last page stops
                // paging. A middle page is skipped; with mQueryTotal 4 and mQueryCount 1, page
                // index 2 is requested next.
                if (inCcoQuery) {
                    dismissProgress();
                    ToastUtils.showShort(String.format(getStringRes(R.string.timeout_reason), getStringRes(R.string.get_cco_id)));
                    // A CCO-ID timeout ends that request only; STA paging is not started.
                    inCcoQuery = false;
                } else if (mQueryCount == 0 || isLastPage()) {
                    ToastUtils.showShort(String.format(getStringRes(R.string.request_page_n_timeout), mQueryCount + 1));
                    staIdInformationStop(true);
                } else {
                    ToastUtils.showShort(String.format(getStringRes(R.string.request_page_n_timeout_to_next), mQueryCount + 1));
                    staIdInformationNextPage();
                }
                // Removes this task by its serial key so it does not fire again after the outcome
                // above.
                cancelTaskWithKeyThenRemove(mFlag);
            }
        }

        @Override
        public void onCancel() {
            LogUtils.iTag(TAG, "" + mFlag + " ]的消息取消超时任务.");
        }

        @Override
        public void onFail(Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // 读取STA-ID信息
    private void staIdInformationGet(int startIndex, int idCount) {
        int commandSerial = PacketSerial.getSerialNumber();
        byte[] information = Frame3762Util.getInformationField(commandSerial);
        // Paged query AFN 0x10, Fn 7, asking for idCount nodes starting at startIndex.
        byte[] dataUnit = Framing3762Get.getPagingDataMsg(information, (byte) 0x10, 7, startIndex,  idCount);
        int afterSerial = PacketSerial.getSerialNumber();
        byte[] wrapped;
        if (ClientManager.getManager().isProtocol698()) {
            wrapped = CommandGetter.wrap3762Command(dataUnit, mCcoId, afterSerial,
                    new OAD((short) 0xF209, (byte) 0x00, (byte) 0x00), new COMDCB(new byte[]{0x06, 0x02, 0x08, 0x01, 0x00}), true);
        } else {
            wrapped = CommandGetter.wrap3762Command(dataUnit, mCcoId, afterSerial, null, null, true);
        }
        String serialString = String.valueOf(afterSerial);
        IdGetTimeoutTask task = new IdGetTimeoutTask(serialString, wrapped);
        SPLCommand command = new SPLCommand(afterSerial & 0x0F, commandSerial, serialString, wrapped);
        command.setTimeout(TIMEOUT);
        command.setTask(task);
        sendThenScheduleTimeoutTaskFixedCount(command);
        // The request is sent either way; the page progress text is shown only while paging is
        // active.
        if ( ! inQuery) {
            return;
        }
        String progressText = String.format(L, getStringRes(R.string.request_page_data_n), mQueryCount + 1);
        showProgress(progressText);
    }

    // 请求下一页id信息
    private void staIdInformationNextPage() {
        // Worked example with 12 nodes (mQueryTotal 3, remainder 2): the first call makes
        // mQueryCount 1 and start 6 with count 5. The next makes mQueryCount 2 and start 11, and
        // since that is the last page, count 2. When the total is a multiple of 5, every page asks
        // for 5.
        mQueryCount++;
        mStartIndex = mQueryCount * ID_PAGE_SIZE + 1;
        int remainder = mIdInformationTotal % ID_PAGE_SIZE;
        int idCount;
        if (remainder == 0) {
            idCount = ID_PAGE_SIZE;
        } else {
            if (isLastPage()) {
                idCount = remainder;
            } else {
                idCount = ID_PAGE_SIZE;
            }
        }
        staIdInformationGet(mStartIndex, idCount);
    }

    // 读取STA-ID任务结束
    private void staIdInformationStop(boolean toast) {
        inQuery = false;
        mQueryCount = 0;
        mQueryTotal = 0;
        mStartIndex = 1;
        cancelAllTask();
        dismissProgress();
        mStaIdGetText.setClickable(true);

        if (toast) {
            ToastUtils.showShort(R.string.done_get);
        }
    }

    /**
     * Ceiling division, for example 12 nodes gives 3 pages and 10 nodes gives 2.
     */
    private void calculateTotalQueryCount(int nodeTotal) {
        if (nodeTotal % ID_PAGE_SIZE == 0) {
            mQueryTotal = nodeTotal / ID_PAGE_SIZE;
        } else {
            mQueryTotal = nodeTotal / ID_PAGE_SIZE + 1;
        }
    }

    /**
     * While mQueryTotal is still 0 this is false for any non-negative mQueryCount, so no page
     * counts as last before the total is known.
     */
    private boolean isLastPage() {
        return mQueryCount == (mQueryTotal - 1);
    }

    @Override
    protected void parsePeripheral(byte[] origin) {

    }

    /**
     * Called when deny-frame retries run out; clears both query states without the completion
     * toast.
     */
    @Override
    protected void denyRetryStop() {
        inCcoQuery = false;
        staIdInformationStop(false);
    }

    /**
     * Same cleanup as denyRetryStop, used when error-frame retries run out.
     */
    @Override
    protected void errorRetryStop() {
        inCcoQuery = false;
        staIdInformationStop(false);
    }

    @Override
    protected void parse3761(String msg, GDW3761 response) {
        if (response == null) {
            return;
        }
        byte afn = response.getAFN();
        int fn = response.getDATA().getFn();
        // Only the low four bits of SEQ are used, matching the nibble stored in each SPLCommand.
        int seq = response.getSEQ() & 0x0F;
        byte[] origin = response.getDATA().getDATA();
        LogUtils.iTag(TAG, "seq: " + response.getSEQ() + ", serial, " + seq);
        // AFN 0 is a deny reply at the 3761 level; the pending command is removed and handed to
        // the deny-retry logic.
        if (afn == 0) {
            SPLCommand splCommand = cancelTaskWithSerialThenRemove(seq);
            denyRetry(splCommand);
            return;
        }
        // Any non-deny reply resets the deny counter, so only consecutive denies count toward
        // stopping.
        denyRetryCount(0);
        if ((afn == 0x10) && (fn == 1)) {
            String serialString = String.valueOf(seq);
            // A forwarding reply shorter than 10 bytes cannot hold the length fields read below
            // and is retried as an error frame.
            if ( FrameUtil.isEmpty(origin) || (origin.length < 10)) {
                SPLCommand command = cancelTaskWithKeyThenRemove(serialString);
                errorFrameRetry(command);
                LogUtils.eTag(TAG, "" + afn + "" + fn + ", payload err.");
                return;
            }
            // The length at bytes 1–2 must equal the length at bytes 4–5, or the frame is treated
            // as corrupt and retried.
            int payloadLength = ConvertUtil.byte2ToInt(origin[1], origin[2]);
            int _3762Length = ConvertUtil.byte2ToInt(origin[4], origin[5]);
            LogUtils.iTag(TAG, String.format(L, "payload: %d, 3762: %d.", payloadLength, _3762Length));
            if (payloadLength != _3762Length) {
                SPLCommand command = cancelTaskWithKeyThenRemove(serialString);
                errorFrameRetry(command);
                return;
            }
            byte[] gdw3762 = Frame3762Util.extractTransmitData(origin);
            if ( FrameUtil.isEmpty(gdw3762)) {
                SPLCommand command = cancelTaskWithKeyThenRemove(serialString);
                errorFrameRetry(command);
                return;
            }
            GDW3762 response3762 = new GDW3762(gdw3762);
            parse3762(response3762, ProtocolEnum.PROTOCOL_3761);
        } else {
            LogUtils.eTag(TAG, "" + afn + "" + fn);
        }
    }

    @Override
    protected void parse698(FrameDlt698 frame) {
        if (frame == null) {
            return;
        }
        FieldDlt698 field = new FieldDlt698(frame);
        // Logs the raw APDU in hex before parsing.
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field.apdu));
        ArrayList<Parse698> parseList = new ParseResponse698(field).results;
        if ( FrameUtil.isEmpty(parseList)) {
            // With no parsed result, the byte at APDU index 2 is used as the serial to find and
            // retry the pending command.
            SPLCommand command = cancelTaskWithSerialThenRemove(field.apdu[2] & 0xFF);
            errorFrameRetry(command);
            LogUtils.eTag(TAG, "parse 698 NULL response!");
            return;
        }
        for (Parse698 parse : parseList) {
            if (parse instanceof ParseTransResult) {
                ParseTransResult transResult = (ParseTransResult) parse;
                // A non-zero DAR shows its description and retries the request, then continues
                // with any further results in the list.
                if (transResult.dar != 0) {
                    dismissProgress();
                    ToastUtils.showShort(MessageParser698.getDarErrorDescription(transResult.dar));
                    SPLCommand command = cancelTaskWithSerialThenRemove(field.apdu[2] & 0xFF);
                    errorFrameRetry(command);
                    continue;
                }
                if (transResult.appClass != null) {
                    TransResult appClass = (TransResult) transResult.appClass;
                    // Only a non-empty forwarded payload is parsed as a 3762 frame; an empty one
                    // is dropped without a retry.
                    if ( ! FrameUtil.isEmpty(appClass.transResult)) {
                        parse3762(new GDW3762(appClass.transResult), ProtocolEnum.PROTOCOL_698);
                    }
                }
            }
        }
    }

    @Override
    protected void parse3762(GDW3762 response, ProtocolEnum protocol) {
        if (response == null) {
            return;
        }
        byte afn = response.getAFN();
        int fn = response.getDATAS().getFn();
        int serial = response.getSerialNumber();
        byte[] origin = response.getDATAS().getDATA();

        // Any 3762 AFN 0 ends both queries; only Fn 2 shows a deny reason, taken from the first
        // data byte when there is one.
        if (afn == 0x00) {
            if (fn == 0x02) {
                GDWDataUnit3762 data = response.getDATAS();
                if (data == null) {
                    showHintDialog(getStringRes(R.string.courts_deny_frame));
                } else {
                    byte[] message = data.getDATA();
                    if ( ! FrameUtil.isEmpty(message)) {
                        showHintDialog(Parser3762Utils.getDenyDescription(message[0]));
                    } else {
                        showHintDialog(getStringRes(R.string.courts_deny_frame) + ", " + getStringRes(R.string.error_undefined));
                    }
                }
            }
            inCcoQuery = false;
            denyRetryStop();
            return;
        }

        // The pending task is cancelled before validation, so the command can be passed to
        // errorFrameRetry on the failure paths below.
        SPLCommand command = cancelTaskWithSerialInnerThenRemove(serial);

        if ( FrameUtil.isEmpty(origin)) {
            errorFrameRetry(command);
            ToastUtils.showShort(R.string.retry_empty_id);
            return;
        }

        // CCO reply: on success the counters are reset and the views filled; a reply without a
        // module ID shows the parser's exception description instead.
        if ((0x03 == afn) && (0x0C == fn)) {
            mAFN03F12 = MessageParser2.parseAFN03F12(response);
            // A reply that cannot be parsed ends the CCO query without a retry.
            if (mAFN03F12 == null) {
                ToastUtils.showShort(R.string.fail_get_cco_id);
                inCcoQuery = false;
                return;
            }
            inCcoQuery = false;
            errorRetryCount(0);
            dismissProgress();
            if (mAFN03F12.hasModuleId()) {
                mCcoIdText.setText(mAFN03F12.getModuleIdString());
                mCcoVendorText.setText(mAFN03F12.getModuleVendorCode());
                ToastUtils.showShort(R.string.success_get_cco_id);
            } else {
                ToastUtils.showShort(mAFN03F12.exceptionDescription());
            }
        } else if ((0x10 == afn) && (0x07 == fn)) {
            // STA page reply: an unparsable page is skipped like a timeout, either ending paging
            // or moving on to the next page.
            AFN10F7 afn10f7 = MessageParser2.parseAFN10F7(response);
            if (afn10f7 == null) {
                ToastUtils.showShort(R.string.next_page_empty_id);
                if (mQueryCount == 0 || isLastPage()) {
                    staIdInformationStop(true);
                } else {
                    staIdInformationNextPage();
                }
                return;
            }
            mIdInformationTotal = afn10f7.getNodeTotal();
            // A zero node total means there is nothing to page, so paging stops quietly and a hint
            // dialog is shown.
            if (mIdInformationTotal == 0) {
                staIdInformationStop(false);
                showHintDialog(getStringRes(R.string.end_task_get_node_null));
                return;
            }
            // The page count is fixed from the first page only; later changes in the reported
            // total affect just the final page size.
            if ((mQueryCount == 0) && (mQueryTotal == 0)) {
                calculateTotalQueryCount(mIdInformationTotal);
            }
            int nodeCount = afn10f7.getResponseCount();
            // A page that reports no nodes is not retried; paging either stops or moves on to the
            // next page.
            if (nodeCount == 0) {
                if (isLastPage()) {
                    staIdInformationStop(true);
                } else {
                    staIdInformationNextPage();
                }
                return;
            }
            List<IdInformation> idList = afn10f7.getIdList();
            // The reported count must match the list size before the page is appended; otherwise
            // the same page is sent again through errorFrameRetry.
            if ( ! FrameUtil.isEmpty(idList) && (nodeCount == idList.size())) {
                errorRetryCount(0);
                mIdList.addAll(idList);
                mIdAdapter.notifyDataSetChanged();
                if (isLastPage()) {
                    dismissProgress();
                    staIdInformationStop(true);
                } else {
                    staIdInformationNextPage();
                }
            } else {
                errorFrameRetry(command);
            }
        }
    }
}
