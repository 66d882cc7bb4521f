/*
 * Reads chip information for every node from the concentrator in pages of six, using the GDW376.2
 * paging request AFN 0x10 F112. Each request is wrapped for DL/T 698 or GDW376.1 transport,
 * depending on the connection. Replies come back through parse698 or parse3761 and are unwrapped
 * into parse3762. That method cancels the page's timeout task, appends the chips and asks for the
 * next page. The first reply's node total fixes how many pages are needed, and isLastPage ends the
 * run. The fields mQueryCount, mStartIndex, mNodeTotal, mQueryChipTotal and inQuery are shared by
 * the request, reply and timeout paths.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cyreria.operation.R;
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
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10F112;
import com.cyreria.operation.protocol.gdw3762.afn10.ChipInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.debug.MessageBuilder;
import com.cyreria.operation.ui.debug.adapter.ChipInformationAdapter;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ChipInformationActivity extends BasicQueueActivity
    implements View.OnClickListener, OnItemClickListener {

  private static final String TAG = "ChipInformationActivity";
  /**
   * Timeout per request, in milliseconds, handed to each SPLCommand.
   */
  private static final int TIMEOUT = 15 * 1000;
  /**
   * Chips asked for per page; it also sets start indexes and the page count.
   */
  private static final int CHIP_PAGE_SIZE = 6;
  private TextView mTotalText, mGetText;
  private ChipInformationAdapter mChipSimpleAdapter;
  private List<ChipInformation> mChipList;
  /**
   * 标记一次获取过程，全部获取完毕或者取消获取都会设置为false.
   */
  private boolean inQuery;
  /**
   * mQueryCount is the zero-based page index, mStartIndex the one-based first node of the page,
   * mNodeTotal the node count reported by the device, and mQueryChipTotal the number of pages.
   */
  private int mQueryCount, mNodeTotal, mQueryChipTotal, mStartIndex;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_information_chip);
    initView();
    initData();
  }

  private void initView() {
    TitleFragment titleFragment = titleFragment(R.id.include_chip_information_header);
    titleFragment.setTitleText(R.string.debug_hplc_chip);

    RecyclerView mRecyclerView = findViewById(R.id.rv_chip_information);
    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    mChipList = new ArrayList<>();
    mChipSimpleAdapter = new ChipInformationAdapter(mChipList);
    mRecyclerView.setAdapter(mChipSimpleAdapter);

    mTotalText = findViewById(R.id.tv_chip_information_total);
    mTotalText.setText(R.string.total_node);
    mGetText = findViewById(R.id.tv_chip_information_get);
    TextView saveText = findViewById(R.id.tv_chip_information_save);

    mGetText.setOnClickListener(this);
    saveText.setOnClickListener(this);

    mChipSimpleAdapter.setOnItemClickListener(this);
  }

  private void initData() {
    messageRetryCount(2);
    mProgressDialog.setCanceledOnTouchOutside(false);
  }

  @Override public void onClick(View v) {
    if (R.id.tv_chip_information_get == v.getId()) {
      if (!ButtonUtils.isFastDoubleClick(v.getId())) {
        if (!ClientManager.getManager().isConnected()) {
          ToastUtils.showShort(R.string.connect_state_ununited);
          return;
        }
        // The get button stays unclickable until chipInformationStop runs, so only one run is in
        // flight at a time. Paging starts at node 1 with an empty list.
        mGetText.setClickable(false);
        inQuery = true;
        mQueryCount = 0;
        mStartIndex = 1;
        if (!mChipList.isEmpty()) {
          mChipList.clear();
          mChipSimpleAdapter.notifyDataSetChanged();
        }
        chipInformationGet(mStartIndex, CHIP_PAGE_SIZE);
      }
    } else if (R.id.tv_chip_information_save == v.getId()) {
      // Saves whatever has been collected so far under mCcoId, even while a run is still in
      // progress.
      boolean save = SplFileCache.saveChipInformation(mCcoId, mChipList);
      ToastUtils.showShort(getStringRes(save ? R.string.success_save : R.string.fail_save));
    }
  }

  private void chipInformationGet(int startIndex, int chipNumber) {
    // Returns silently once a run has been stopped, so late replies or timeouts cannot start a new
    // page.
    if (!inQuery) return;
    // Two serials are taken. innerSerial goes into the 376.2 information field and is used to
    // match the reply in parse3762. serial numbers the outer frame, and its low four bits plus its
    // string form key the command.
    int innerSerial = PacketSerial.getSerialNumber();
    byte[] information = Frame3762Util.getInformationField(innerSerial);
    // AFN 0x10, F112
    byte[] datas = Framing3762Get.getPagingDataMsg(information, (byte) 0x10, 112,
        startIndex, chipNumber);

    int serial = PacketSerial.getSerialNumber();
    byte[] frame;
    if (ClientManager.getManager().isProtocol698()) {
      OAD oad = new OAD((short) 0xF209, (byte) 0x00, (byte) 0x00);
      COMDCB comdcb = new COMDCB(new byte[] { 0x06, 0x02, 0x08, 0x01, 0x00 });
      frame = CommandGetter.wrap3762Command(datas, mCcoId, serial, oad, comdcb, true);
    } else {
      frame = CommandGetter.wrap3762Command(datas, mCcoId, serial, null, null, true);
    }

    String flag = String.valueOf(serial);
    ChipGetTimeoutTask timeoutTask = new ChipGetTimeoutTask(flag, frame);
    // serial & 0x000F keeps the low four bits, which is the value parse3761 reads from the SEQ
    // field to find this command.
    SPLCommand message = new SPLCommand(serial & 0x000F, innerSerial, flag, frame);
    message.setTask(timeoutTask);
    message.setTimeout(TIMEOUT);
    sendThenScheduleTimeoutTaskFixedCount(message);
    // The progress text shows a one-based page number, so page index 0 is shown as 1.
    showProgress(String.format(getStringRes(R.string.request_page_data_n), mQueryCount + 1));
  }

  private void chipInformationNextPage() {
    mQueryCount++;
    // For example, with mQueryCount becoming 2 the start index is 2 * 6 + 1 = 13.
    mStartIndex = mQueryCount * CHIP_PAGE_SIZE + 1;
    int remainderChipNumber = mNodeTotal % CHIP_PAGE_SIZE;
    int chipNumber = CHIP_PAGE_SIZE;
    // Only the last page asks for the remainder. With 14 nodes there are 3 pages, and page index 2
    // requests 14 % 6 = 2 chips instead of 6.
    if (remainderChipNumber != 0 && isLastPage()) {
      chipNumber = remainderChipNumber;
    }
    chipInformationGet(mStartIndex, chipNumber);
  }

  /**
   * Clears the run state and cancels every queued timeout task, so no further page or retry fires
   * after this.
   */
  private void chipInformationStop(boolean toast) {
    inQuery = false;
    mQueryCount = 0;
    mStartIndex = 1;
    cancelAllTask();
    mGetText.setClickable(true);
    if (toast) {
      ToastUtils.showShort(R.string.done_get);
    }
  }

  @Override protected void denyRetryStop() {
    chipInformationStop(false);
  }

  @Override protected void errorRetryStop() {
    chipInformationStop(false);
  }

  /**
   * 是否需要继续查询（或者是收包完成）
   *
   * @return true: 不需要继续查询
   */
  private boolean isLastPage() {
    // Compares the zero-based page index with the page count minus one. It is only meaningful
    // after calculateTotalQueryCount has run on the first reply.
    return mQueryCount == (mQueryChipTotal - 1);
  }

  /**
   * Rounds up: 14 nodes give 14 / 6 + 1 = 3 pages, and 12 nodes give exactly 2.
   */
  private void calculateTotalQueryCount(int totalNode) {
    if (totalNode % CHIP_PAGE_SIZE == 0) {
      mQueryChipTotal = totalNode / CHIP_PAGE_SIZE;
    } else {
      mQueryChipTotal = totalNode / CHIP_PAGE_SIZE + 1;
    }
  }

  @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    // Ignores clicks whose position is beyond the current list, since the list can be cleared by a
    // new run.
    if (FrameUtil.isEmpty(mChipList) || mChipList.size() <= position) return;
    ChipInformation information = mChipList.get(position);
    CharSequence messages = MessageBuilder.buildChipInformation(information);
    DialogUtil.showHintDialog(mContext, getStringRes(R.string.debug_hplc_chip),
        messages, (dialog, which) -> {
          dismissProgress();
          dialog.dismiss();
        });
  }

  @Override protected void parse698(final FrameDlt698 frameDlt698) {
    if (null == frameDlt698) return;

    FieldDlt698 field_698 = new FieldDlt698(frameDlt698);
    LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field_698.apdu));
    ParseResponse698 response = new ParseResponse698(field_698);
    ArrayList<Parse698> classes = response.results;
    if (FrameUtil.isEmpty(classes)) {
      // With no parsed APDU classes, the third APDU byte is taken as the serial to cancel its task
      // and retry the frame.
      int innerSerial = field_698.apdu[2] & 0xFF;
      errorFrameRetry(cancelTaskWithSerialThenRemove(innerSerial));
      LogUtils.eTag(TAG, "parse 698 NULL response!");
      return;
    }
    for (Parse698 clazz : classes) {
      if (clazz instanceof ParseTransResult) {
        ParseTransResult parseTransResult = (ParseTransResult) clazz;
        int dar = parseTransResult.dar;
        // A non-zero DAR shows its description and retries the frame, then moves on to the
        // remaining classes.
        if (0 != dar) {
          dismissProgress();
          String message = MessageParser698.getDarErrorDescription(dar);
          showHintDialog(message);
          int innerSerial = field_698.apdu[2] & 0xFF;
          errorFrameRetry(cancelTaskWithSerialThenRemove(innerSerial));
          continue;
        }

        // A successful transparent-transfer result carries a raw 376.2 frame, which is parsed
        // through the same path as a 376.1 forward.
        if (null != parseTransResult.appClass) {
          TransResult result = (TransResult) parseTransResult.appClass;
          if (!FrameUtil.isEmpty(result.transResult)) {
            GDW3762 gdw3762 = new GDW3762(result.transResult);
            parse3762(gdw3762, ProtocolEnum.PROTOCOL_698);
          }
        }
      }
    }
  }

  @Override protected void parse3761(String msg, GDW3761 frame) {
    if (null == frame) return;
    byte AFN = frame.getAFN();
    int Fn = frame.getDATA().getFn();
    int serial = frame.getSEQ() & 0x0f;
    byte[] data = frame.getDATA().getDATA();

    if (0x00 == AFN) {
      // AFN 0x00 counts as a denial for the command whose serial matches the low four SEQ bits.
      // Any other AFN resets the denial counter.
      denyRetry(cancelTaskWithSerialThenRemove(serial));
    } else {
      denyRetryCount(0);
      if (0x10 == AFN && 0x01 == Fn) {
        // The forwarded body needs at least 10 bytes, because the check below reads bytes 1 to 5.
        if (FrameUtil.isEmpty(data) || data.length < 10) {
          errorFrameRetry(cancelTaskWithSerialThenRemove(serial));
          String errLog = String.format(L, "错误帧, afn: %d, fn: %d, payload err.", AFN, Fn);
          LogUtils.eTag(TAG, errLog);
          return;
        }
        // Two 2-byte lengths are read from the body, and the frame is retried unless they are
        // equal.
        int payload = ConvertUtil.byte2ToInt(data[1], data[2]);
        int frame3762 = ConvertUtil.byte2ToInt(data[4], data[5]);
        LogUtils.iTag(TAG, String.format(L, "payload: %d, 3762: %d.", payload, frame3762));
        if (payload != frame3762) {
          errorFrameRetry(cancelTaskWithSerialThenRemove(serial));
          return;
        }
        byte[] transmitData = Frame3762Util.extractTransmitData(data);
        if (FrameUtil.isEmpty(transmitData)) {
          errorFrameRetry(cancelTaskWithSerialThenRemove(serial));
        } else {
          GDW3762 gdw3762 = new GDW3762(transmitData);
          parse3762(gdw3762, ProtocolEnum.PROTOCOL_3761);
        }
      } else {
        LogUtils.eTag(TAG, "非转发消息, " + "afn: " + AFN + ", fn: " + Fn);
      }
    }
  }

  @Override protected void parse3762(GDW3762 frame, ProtocolEnum protocol) {
    if (null == frame) return;
    byte AFN = frame.getAFN();
    int fn = frame.getDATAS().getFn();
    int serial = frame.getSerialNumber();
    byte[] data = frame.getDATAS().getDATA();

    // The task is removed before the data is checked, so any reply with this inner serial stops
    // its timeout. An empty data field then retries the same command.
    SPLCommand message = cancelTaskWithSerialInnerThenRemove(serial);

    if (FrameUtil.isEmpty(data)) {
      errorFrameRetry(message);
      return;
    }

    // Fn 0x70 is 112, matching the F112 paging request sent by chipInformationGet.
    if (0x10 == AFN && 0x70 == fn) {
      AFN10F112 f112 = MessageParser2.parseAFN10F112(frame);
      // A reply that cannot be parsed is logged to the file cache and skipped. The run moves on to
      // the next page rather than retrying it, or ends on the first or last page.
      if (null == f112) {
        SplFileCache.saveTranscriberExceptionMsg(
            TAG + " NULL: " + ConvertUtil.bytes2HexString(data, 0, data.length, true));
        if (mQueryCount == 0 || isLastPage()) {
          dismissProgress();
          chipInformationStop(true);
        } else {
          chipInformationNextPage();
        }
        return;
      }
      mNodeTotal = f112.getNodeTotal();
      String format = String.format(getStringRes(R.string.total_node_d), mNodeTotal);
      mTotalText.setText(format);

      // A total of zero ends the run at once, with a hint instead of the completion toast.
      if (mNodeTotal == 0) {
        chipInformationStop(false);
        showHintDialog(getStringRes(R.string.end_task_get_node_null));
        return;
      }

      // 计算需要发送的帧数，在首次查询的时候控制即可.
      if (mQueryCount == 0) {
        calculateTotalQueryCount(mNodeTotal);
      }

      int size = 0;
      int responseNode = f112.getResponseNodeCount();

      // A page with no responding nodes adds nothing; it ends the run on the last page and
      // otherwise advances.
      if (responseNode == 0) {
        // 本页应答节点为 0，立即发送下一帧
        if (isLastPage()) {
          dismissProgress();
          chipInformationStop(true);
        } else {
          chipInformationNextPage();
        }
        return;
      }

      List<ChipInformation> chipInformationList = f112.getChipInformationList();
      if (!FrameUtil.isEmpty(chipInformationList)) {
        size = chipInformationList.size();
      }
      // The page is accepted only when the declared responder count equals the number of parsed
      // chips. Otherwise the difference is shown and the same frame is retried.
      if (!FrameUtil.isEmpty(chipInformationList) && responseNode == size) {
        errorRetryCount(0);

        mChipList.addAll(chipInformationList);
        mChipSimpleAdapter.notifyDataSetChanged();

        if (isLastPage()) {
          dismissProgress();
          chipInformationStop(true);
        } else {
          chipInformationNextPage();
        }
      } else {
        String msg =
            String.format(getStringRes(R.string.count_resp_and_return), responseNode, size);
        ToastUtils.showShort(msg);
        errorFrameRetry(message);
      }
    }
  }

  @Override protected void parsePeripheral(byte[] bytes) {

  }

  /**
   * A timeout task bound to one request's flag and frame. It resends the frame on the first two
   * timeouts and gives up the page on the third.
   */
  private class ChipGetTimeoutTask extends ThreadUtils.Task {
    private String mFlag;
    private byte[] mCommand;
    private int mRetryCount;

    ChipGetTimeoutTask(String flag, byte[] command) {
      mFlag = flag;
      mCommand = command;
      mRetryCount = 0;
    }

    /**
     * Cycles mRetryCount 0→1→2→0. Results 1 and 2 mean resend, and the wrap to 0 means give up.
     */
    @Override public Object doInBackground() {
      if (mRetryCount == 2) {
        mRetryCount = 0;
      } else {
        mRetryCount++;
      }
      return mRetryCount;
    }

    @Override public void onSuccess(Object result) {
      int retry = (int) result;
      // Giving up on the first or last page ends the run; on any other page it skips to the next
      // page.
      // Either way this task is removed by its flag.
      if (retry <= 0) {
        LogUtils.iTag(TAG, String.format(L, "countIndex: %d, total: %d.",
            mQueryCount, mQueryChipTotal));
        if (mQueryCount == 0 || mQueryCount == (mQueryChipTotal - 1)) {
          ToastUtils.showShort(String.format(getStringRes(R.string.request_page_n_timeout), mQueryCount + 1));
          dismissProgress();
          chipInformationStop(true);
        } else {
          ToastUtils.showShort(String.format(getStringRes(R.string.request_page_n_timeout_to_next), mQueryCount + 1));
          chipInformationNextPage();
        }
        cancelTaskWithKeyThenRemove(mFlag);
      } else {
        if (!FrameUtil.isEmpty(mCommand)) {
          // Shows the attempt number as mRetryCount + 1, so the two resends read as attempts 2 and
          // 3.
          String msg = String.format(getStringRes(R.string.retry_get_timeout), mRetryCount + 1);
          showProgress(msg);
          ClientManager.getManager().sendMsg(mCommand);
        }
      }
    }

    @Override public void onCancel() {
      LogUtils.iTag(TAG, "序列号为[ " + mFlag + " ]的消息取消超时任务.");
    }

    @Override public void onFail(Throwable t) {
      t.printStackTrace();
    }
  }
}
