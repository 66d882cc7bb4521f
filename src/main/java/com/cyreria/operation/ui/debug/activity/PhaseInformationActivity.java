/*
 * Reads HPLC node phase information from the connected concentrator, page by page, using AFN 10H
 * F31 requests of up to 10 nodes each. A click on the get button starts at node 1, and
 * phaseInformationGet wraps the 376.2 request in a 698 transparent-forward frame or a 376.1 frame.
 * The request is sent with a PhaseGetTimeoutTask. Replies come back through parse698 or parse3761,
 * are unwrapped to parse3762, and are appended to the shared list before the next page is
 * requested. The query fields (inQuery, mQueryCount, mStartIndex, mNodeTotal, mQueryTotal) are
 * shared by the click handler, the parsers and the timeout task, and phaseInformationStop resets
 * them.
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
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10F31;
import com.cyreria.operation.protocol.gdw3762.afn10.PhaseInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.debug.adapter.PhaseInformationSimpleAdapter;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/** 相位信息页面 */
public class PhaseInformationActivity extends BasicQueueActivity implements View.OnClickListener {

    private static final String TAG = "PhaseInformation";

    /**
     * Per-request timeout in milliseconds, given to every SPLCommand built for a page request.
     */
    private static final int TIMEOUT = 15000;

    private TextView mTotalText;

    /**
     * The same list instance is held by the adapter, so addAll followed by notifyDataSetChanged is
     * enough to refresh the view; the save button writes this list as it stands, even after a
     * partial query.
     */
    private List<PhaseInformation> mPhaseList;
    private PhaseInformationSimpleAdapter mPhaseSimpleAdapter;

    /**
     * Made unclickable while a query runs and made clickable again only in phaseInformationStop.
     */
    private TextView mGetTrigger;

    /* 是否处于查询状态 */
    private boolean inQuery;
    /* 总节点数 */
    private int mNodeTotal;
    /* 查询总次数 */
    private int mQueryTotal;
    /* 当前查询次数 */
    private int mQueryCount;
    /* 查询索引 */
    private int mStartIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_chip);

        initView();
        initData();
    }

    private void initView() {

		titleFragment(R.id.include_chip_information_header)
				.setTitleText(R.string.debug_hplc_phase);


        mTotalText = findViewById(R.id.tv_chip_information_total);
        mTotalText.setText(R.string.total_node);
        RecyclerView chipRec = findViewById(R.id.rv_chip_information);
        chipRec.setLayoutManager(new LinearLayoutManager(mContext));
        chipRec.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mPhaseList = new ArrayList<>();
        mPhaseSimpleAdapter = new PhaseInformationSimpleAdapter(mPhaseList);
        chipRec.setAdapter(mPhaseSimpleAdapter);

        mGetTrigger = findViewById(R.id.tv_chip_information_get);
        mGetTrigger.setText(R.string.get_module_phase);
        TextView mSave = findViewById(R.id.tv_chip_information_save);

        mGetTrigger.setOnClickListener(this);
        mSave.setOnClickListener(this);

        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void initData() {
        /* 收发次数 */
        messageRetryCount(2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_chip_information_get:
                // Without a connection nothing is sent, and the button stays clickable.
                if (!ClientManager.getManager().isConnected()) {
					ToastUtils.showShort(R.string.connect_state_ununited);
                    return;
                }
                /* 禁止点击 */
                mGetTrigger.setClickable(false);

                // inQuery must be true before phaseInformationGet, because that method returns
                // without sending when it is false; the first page always asks for 10 nodes
                // because the node total is not known until the first reply.
                inQuery = true;
                mPhaseList.clear();
                mPhaseSimpleAdapter.notifyDataSetChanged();
                mQueryCount = 0;
                mStartIndex = 1;
                phaseInformationGet(mStartIndex, 10);
                break;

            case R.id.tv_chip_information_save:

				ToastUtils.showShort(SplFileCache
						.savePhaseInformation(mCcoId, mPhaseList)
						? R.string.success_save
						: R.string.fail_save);

                break;
            default:
                break;
        }
    }

    /**
     * 点抄信息
     *
     * @param start 开始序号
     * @param pn 抄读节点数目
     */
    private void phaseInformationGet(int start, int pn) {
        /* AFN:10H -- F31 */
        int innerSerial = PacketSerial.getSerialNumber();
        // 0x10 / 0x1F select AFN 10H F31; innerSerial is the 376.2 serial, also stored in the
        // SPLCommand so parse3762 can cancel this request by the reply's serial number.
        byte[] msg3762 = Framing3762Get
                .getPagingDataMsg(Frame3762Util.getInformationField(innerSerial), (byte) 0x10, 0x1F, start, pn);
        int outerSerial = PacketSerial.getSerialNumber();
        // outerSerial is a second serial for the outer frame: its low four bits are the sequence key
        // used by the outer-frame parsers, and its decimal string is the key the timeout task uses
        // to remove itself.
        byte[] command;
        if (ClientManager.getManager().isProtocol698()) {
            /* 上级协议 698 */
            OAD oad = new OAD((short) 0xF209, (byte) 0, (byte) 0);
            // The 698 path forwards the 376.2 frame through OAD F209 with this fixed COMDCB block;
            // the 376.1 path below passes null for both.
            COMDCB comDcb = new COMDCB(new byte[]{0x06, 0x02, 0x08, 0x01, 0x00});
            command = CommandGetter.wrap3762Command(msg3762, mCcoId, outerSerial, oad, comDcb, true);
			// 超时重试任务, 以outerSerial为标记key
			ThreadUtils.Task task = new PhaseGetTimeoutTask(String.valueOf(outerSerial), command);
			// 放outerSerial taskName
			SPLCommand splCommand = new SPLCommand(outerSerial & 0x0F, innerSerial, String.valueOf(outerSerial), command);
			splCommand.setTask(task);
			// 15s
			splCommand.setTimeout(TIMEOUT);
            // The command is built before this check, but nothing is sent and no progress is shown
            // if the query was stopped in the meantime, for example by a retry stop.
            if (!inQuery) {
                return;
            }
			sendThenScheduleTimeoutTaskFixedCount(splCommand);
            // The shown page number is one-based, so the second page (mQueryCount 1) is shown as
            // 2.
            showProgress(String.format(getStringRes(R.string.request_page_data_n), mQueryCount + 1));
        } else {
            command = CommandGetter.wrap3762Command(msg3762, mCcoId, outerSerial, null, null, true);
			// 超时重试任务, 以outerSerial为标记key
			ThreadUtils.Task task = new PhaseGetTimeoutTask(String.valueOf(outerSerial), command);
			// 放outerSerial taskName
			SPLCommand splCommand = new SPLCommand(outerSerial & 0x0F, innerSerial, String.valueOf(outerSerial), command);
			splCommand.setTask(task);
			// 15s
			splCommand.setTimeout(TIMEOUT);
            if (!inQuery) {
                return;
            }
			sendThenScheduleTimeoutTaskFixedCount(splCommand);
            showProgress(String.format(getStringRes(R.string.request_page_data_n), mQueryCount + 1));
        }
    }

    /**
     * Advances to the next page. Example with 23 nodes (mQueryTotal 3): count 1 gives start 11 and
     * 10 nodes; count 2 gives start 21, is the last page, and asks for the 3 remaining nodes. With
     * 20 nodes the surplus is 0, so every page asks for 10.
     */
    private void phaseInformationNextPage() {
        mQueryCount++;
        mStartIndex = 1 + (mQueryCount * 10);

        int surplus = mNodeTotal % 10;
        /* 最后一页只取余下的节点 */
        int nodeCount = surplus == 0 ? 10 : (isLastPage() ? surplus : 10);

        phaseInformationGet(mStartIndex, nodeCount);
    }

    /**
     * Ends a query: cancels every pending timeout task and resets the page counters. finished only
     * decides whether the done toast appears; mNodeTotal and mQueryTotal are kept and are
     * recomputed on the next first-page reply.
     */
    private void phaseInformationStop(boolean finished) {
        dismissProgress();
        inQuery = false;
        mQueryCount = 0;
        mStartIndex = 1;
        cancelAllTask();
        /* 能点击 */
        mGetTrigger.setClickable(true);

        /* Finally show result */
        if (finished) {
			ToastUtils.showShort(R.string.done_get);
        }
    }

    /**
     * 否认帧止损
     */
    @Override
    protected void denyRetryStop() {
        // Called by the base class when deny-frame retries are exhausted; the query ends without
        // the done toast.
        phaseInformationStop(false);
    }

    /**
     * 错误帧止损
     */
    @Override
    protected void errorRetryStop() {
        phaseInformationStop(false);
    }

    private boolean isLastPage() {
        // mQueryCount is zero-based, so the last of three pages is count 2.
        return mQueryCount == mQueryTotal - 1;
    }

    private void calculateTotalQueryCount(int nodeCount) {
        // Ceiling division into pages of 10: 20 nodes give 2 pages, 23 give 3.
        if (nodeCount % 10 == 0) {
            mQueryTotal = nodeCount / 10;
        } else {
            mQueryTotal = (nodeCount / 10) + 1;
        }
    }

    /**
     * 解析透传帧
     *
     * @param gdw3761 3761对象
     */
    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
        // Handles 376.1 replies; the low four bits of SEQ match the outerSerial & 0x0F key stored with
        // the request.
        if (gdw3761 == null) {
            return;
        }
        byte afn = gdw3761.getAFN();
        int fn = gdw3761.getDATA().getFn();
        int sequence = gdw3761.getSEQ() & 0x0F;
        byte[] data = gdw3761.getDATA().getDATA();

        /* 处理否认帧 */
        if (afn == 0x00) {
            // A 376.1 deny cancels the matching request and hands it to the base class deny retry.
            denyRetry(cancelTaskWithSerialThenRemove(sequence));
            return;
        }

        // Any reply that is not a deny resets the deny retry counter.
        denyRetryCount(0);

        /* F1; 解析AFN10 */
        if (afn == 0x10 && fn == 0x01) {
            /* 检查长度 */
            if (FrameUtil.isEmpty(data) || data.length < 10) {
                errorFrameRetry(cancelTaskWithSerialThenRemove(sequence));
                LogUtils.eTag(TAG, ("错误帧, afn: " + afn)
						+ (", fn: " + fn)
						+ ", payload err.");
                return;
            }

            int plen = ConvertUtil.byte2ToInt(data[0x01], data[0x02]);
            int len = ConvertUtil.byte2ToInt(data[0x04], data[0x05]);

            LogUtils.iTag(TAG, String.format(L, "payload: %d, 3762: %d.", plen, len));
            // The 2-byte length at offsets 1–2 must equal the one at offsets 4–5; otherwise the
            // payload is treated as corrupt and the request is retried.
            if (plen != len) {
                errorFrameRetry(cancelTaskWithSerialThenRemove(sequence));
                return;
            }

            byte[] mu3762 = Frame3762Util.extractTransmitData(data);
            if (FrameUtil.isEmpty(mu3762)) {
                errorFrameRetry(cancelTaskWithSerialThenRemove(sequence));
                return;
            }

            // The extracted inner frame goes through the same parse3762 path as the 698 replies.
            parse3762(new GDW3762(mu3762), ProtocolEnum.PROTOCOL_3761);
        } else {
            LogUtils.eTag(TAG, "非转发消息, afn: " + (afn)
					+ (", fn: " + fn));
        }
    }

    /**
     * 解析698数据
     *
     * @param frameDlt698 698帧
     */
    @Override
    protected void parse698(FrameDlt698 frameDlt698) {
        if (frameDlt698 == null) {
            return;
        }

        // Handles 698 replies by decoding the APDU into a list of results and forwarding every
        // successful transparent result to parse3762.
        FieldDlt698 field698 = new FieldDlt698(frameDlt698);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field698.apdu));
        // 解析APDU
        ArrayList<Parse698> parse698s = new ParseResponse698(field698).results;

        if (FrameUtil.isEmpty(parse698s)) {
            // The APDU byte at offset 2 is used as the key to cancel the pending request when
            // nothing could be parsed.
            int serial = field698.apdu[2] & 0xFF;
			errorFrameRetry(cancelTaskWithSerialThenRemove(serial));
            LogUtils.eTag(TAG, "parse 698 NULL response!");
            return;
        }

        for (Parse698 parse698 : parse698s) {
            if (parse698 instanceof ParseTransResult) {
                ParseTransResult transResult = (ParseTransResult) parse698;
                // A non-zero DAR shows its description and retries the request, then moves on to
                // any further results in the same frame.
                if (transResult.dar != 0) {
                    dismissProgress();
                    showHintDialog(MessageParser698.getDarErrorDescription(transResult.dar));

                    int serial = field698.apdu[2] & 0xFF;
                    errorFrameRetry(cancelTaskWithSerialThenRemove(serial));
                    continue;
                }

				if (transResult.appClass != null) {
					TransResult result = (TransResult) transResult.appClass;
					if (!FrameUtil.isEmpty(result.transResult)) {
						parse3762(new GDW3762(result.transResult), ProtocolEnum.PROTOCOL_698);
					}
				}
            }
        }
    }

    /**
     * 处理GDW3762数据
     *
     * @param gdw3762 3762对象
     * @param protocolIn 上级协议
     */
    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolIn) {
        // Common handler for the inner 376.2 frame, whichever outer protocol carried it.
        if (gdw3762 == null) {
            return;
        }
        byte afn = gdw3762.getAFN();
        int fn = gdw3762.getDATAS().getFn();
		int sernum = gdw3762.getSerialNumber();
        byte[] data = gdw3762.getDATAS().getDATA();

        /* Deny Process. */
        if (0x00 == afn) {
            // Only a deny with F2 shows a reason, taken from the first data byte; every 376.2 deny
            // ends the whole query rather than retrying.
            if (fn == 0x02) {
				GDWDataUnit3762 unit3762 = gdw3762.getDATAS();
                if (null == unit3762) {
                    showHintDialog(getStringRes(R.string.courts_deny_frame));
					return;
                }
				byte[] unitData = unit3762.getDATA();
                if (FrameUtil.isEmpty(unitData)) {
                    showHintDialog(getStringRes(R.string.courts_deny_frame)
							+ ", "
							+ getStringRes(R.string.error_undefined));
                    return;
                }
				showHintDialog(Parser3762Utils.getDenyDescription(unitData[0]));
			}
			denyRetryStop();
			return;
        }

		// The request is cancelled by the 376.2 serial before the data is checked, so its timeout
		// task stops; later error retries resend this same command.
		SPLCommand task = cancelTaskWithSerialInnerThenRemove(sernum);

        if (FrameUtil.isEmpty(data)) {
            errorFrameRetry(task);
            return;
        }

        /* F31 */
        if (0x10 == afn && 0x1F == fn) {
            AFN10F31 afn10F31 = MessageParser2.parseAFN10F31(gdw3762);
            // An unparsable F31 reply is logged as hex to the cache, and that page is skipped
            // without a retry, or the query ends on the first or last page.
            if (afn10F31 == null) {
				/* 日志 */
				String exceptionMsg = "PhaseInformation NULL: "
						+ ConvertUtil.bytes2HexString(data, 0, data.length, true);
				SplFileCache.saveTranscriberExceptionMsg(exceptionMsg);

                if (mQueryCount == 0 || isLastPage()) {
                    phaseInformationStop(true);
                } else {
                    // 下一批次
                    phaseInformationNextPage();
                }
				return;
            }

            mNodeTotal = afn10F31.getPhaseTotal();
            mTotalText.setText(String.format(getStringRes(R.string.total_node_d), mNodeTotal));

            // A total of zero means there is nothing to page through, so the query ends at once.
            if (mNodeTotal == 0) {
				phaseInformationStop(false);
				showHintDialog(getStringRes(R.string.end_task_get_node_null));
				return;
            }

            /* Calculate total */
            if (mQueryCount == 0) {
                calculateTotalQueryCount(mNodeTotal);
            }

			/* 响应数量 */
			int responseCount = afn10F31.getResponseCount();

            // A page that answers zero nodes is skipped rather than retried.
            if (responseCount == 0) {
                if (isLastPage()) {
                    phaseInformationStop(true);
                } else {
                    // 下一批次
                    phaseInformationNextPage();
                }
                return;
            }

			/* 结果集 */
            List<PhaseInformation> phaseInformationList = afn10F31.getPhaseInformationList();
            int realCon = FrameUtil.isEmpty(phaseInformationList) ? 0 : phaseInformationList.size();

            /* 非空 && 一致  */
            if (FrameUtil.isEmpty(phaseInformationList) || responseCount != realCon) {
				ToastUtils.showShort(String.format(getStringRes(R.string.count_resp_and_return),
						responseCount, realCon));
				errorFrameRetry(task);
                return;
            }

            /* Reset retry count. */
			errorRetryCount(0);

            mPhaseList.addAll(phaseInformationList);
            mPhaseSimpleAdapter.notifyDataSetChanged();

            // After the last page the query stops as finished; otherwise the next page is
            // requested right away.
            if (isLastPage()) {
                dismissProgress();
                phaseInformationStop(true);
            } else {
                phaseInformationNextPage();
            }
        }
    }

    /**
     * @param bytes 外围设备发来报文
     */
    @Override
    protected void parsePeripheral(byte[] bytes) {

	}

    /**
     * 超时重试
     */
    private class PhaseGetTimeoutTask extends ThreadUtils.Task {
        /* 次数 */
        private int mRetryCount;
        /* 报文 */
        private byte[] mCommand;
        /* 标记key */
        private String mFlag;

        /**
         * 构造查询任务
         *
         * @param flag 标记key
         * @param command 命令
         */
        PhaseGetTimeoutTask(String flag, byte[] command) {
            // mFlag is the String.valueOf(outerSerial) key under which this task is registered with
            // the base class.
            this.mFlag = flag;
            this.mCommand = command;
            this.mRetryCount = 0;
        }

        /**
         * 累计重试次数, 达到2次后归零
         *
         * @return 当前重试次数
         */
        @Override
        public Object doInBackground() {
            // Across successive runs the result is 1, then 2, then 0 with the counter reset, so a
            // request is resent twice before its page is given up.
            if (mRetryCount == 2) {
                mRetryCount = 0;
                return mRetryCount;
            } else {
                return ++mRetryCount;
            }
        }

        /**
         * 成功回调
         *
         * @param result 当前重试次数
         */
        @Override
        public void onSuccess(Object result) {
            int retryCount = (int) result;
            // A result of 0 means the retries are used up: the task removes itself by key and
            // either ends the query (first or last page) or moves to the next page.
            if (retryCount <= 0) {
                LogUtils.iTag(TAG, String.format(L, "countIndex: %d, total: %d.",
                        mQueryCount, mQueryTotal));
                cancelTaskWithKeyThenRemove(mFlag);
                if (mQueryCount == 0 || isLastPage()) {
                    ToastUtils.showShort(String.format(getStringRes(R.string.request_page_n_timeout),
                            mQueryCount + 1));
                    dismissProgress();
                    phaseInformationStop(true);
                } else {
                    ToastUtils.showShort(String
                            .format(getStringRes(R.string.request_page_n_timeout_to_next),
									mQueryCount + 1));
                    phaseInformationNextPage();
                }
                return;
            }

            // A positive result resends the same command bytes directly through the client; the
            // toast's retry number is mRetryCount + 1.
            if (!FrameUtil.isEmpty(mCommand)) {
				ToastUtils.showShort(String.format(getStringRes(R.string.retry_d_request_d_timeout),
						mQueryCount, mRetryCount + 1));
                ClientManager.getManager().sendMsg(mCommand);
            }
        }

        /**
        * 失败回调
        *
        * @param throwable 异常
        */
        @Override
        public void onFail(Throwable throwable) {
            throwable.printStackTrace();
        }

        /** 任务取消回调 */
        @Override
        public void onCancel() {}
    }
}
