/*
 * A debug screen that sends HPLC control and query frames to the concentrator and shows every
 * frame sent and received in one scrolling text log. Each button handler gets fresh serial numbers
 * from PacketSerial, builds an inner 376.2 message with Framing3762Get, wraps it for mCcoId with
 * CommandGetter, sends it through ClientManager and echoes it with appendRcvMsg. Replies come back
 * through the parse callbacks of the base activity. A 376.1 forward reply is unwrapped and passed
 * to parse3762. Every output, sent or received, goes through appendRcvMsg, which keeps the
 * on-screen log bounded.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.utils.ReceivePrintUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

public class ReportDebugActivity extends BasicCommunicationActivity implements View.OnClickListener {

  private static final String TAG = "ReportDebugActivity";

  /**
   * Turns raw frames into styled CharSequences for the log. It is created in initData, so the send
   * and parse methods assume onCreate has already run.
   */
  private ReceivePrintUtil mPrintUtil;
  private TextView mRcvField;

  /**
   * These two fields hold the online and offline lock times typed by the user; they are read only
   * when the lock time button is pressed.
   */
  private EditText mOnlineLockTime;
  private EditText mOfflineLockTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_report_debug);

    initView();
    initData();
  }

  private void initView() {
    titleFragment(R.id.fragment_report_debug).setTitleText(R.string.debug_hplc_report);
    TextView sizeOfSubNode = findViewById(R.id.tv_report_debug_size_sub_node);
    TextView sizeOfNetworking = findViewById(R.id.tv_report_debug_size_network);
    TextView allowNodeReport = findViewById(R.id.tv_report_debug_report_allow);
    TextView refuseNodeReport = findViewById(R.id.tv_report_debug_report_refuse);
    TextView lockTime = findViewById(R.id.tv_report_debug_sta_lock_time);
    sizeOfSubNode.setOnClickListener(this);
    sizeOfNetworking.setOnClickListener(this);
    allowNodeReport.setOnClickListener(this);
    refuseNodeReport.setOnClickListener(this);
    lockTime.setOnClickListener(this);

    mOnlineLockTime = findViewById(R.id.et_report_online_lock_time);
    mOfflineLockTime = findViewById(R.id.et_report_offline_lock_time);

    mRcvField = findViewById(R.id.tv_report_debug_rcv);
    // The movement method lets the log scroll inside its own TextView, since appendRcvMsg keeps
    // adding text to it.
    mRcvField.setMovementMethod(ScrollingMovementMethod.getInstance());
  }

  private void initData() {
    mPrintUtil = ReceivePrintUtil.withSpan();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Each view id matches at most one branch, so separate if statements still run only one action
    // per click.
    if (R.id.tv_report_debug_size_sub_node == id) {
      getSubNodeSize();
    } else if (R.id.tv_report_debug_size_network == id) {
      getNetworkingSize();
    }
    if (R.id.tv_report_debug_report_allow == id) {
      allowNodeReport(true);
    }
    if (R.id.tv_report_debug_report_refuse == id) {
      allowNodeReport(false);
    }
    if (R.id.tv_report_debug_sta_lock_time == id) {
      String onlineLockTime = mOnlineLockTime.getText().toString().trim();
      String offlineLockTime = mOfflineLockTime.getText().toString().trim();
      // Both fields must be non-empty and all digits before anything is sent. For example, "30"
      // and "60" pass, while "30" and "" shows the empty-field toast and "3a" shows the mismatch
      // toast.
      if (TextUtils.isEmpty(onlineLockTime) || TextUtils.isEmpty(offlineLockTime)) {
        ToastUtils.showShort(R.string.empty_lock_time_network_in_and_off);
      } else if (!(TextUtils.isDigitsOnly(onlineLockTime) && TextUtils
          .isDigitsOnly(offlineLockTime))) {
        ToastUtils.showShort(R.string.unmatched_lock_time_network_in_and_off);
      } else {
        try {
          staLockTimeSet(Integer.parseInt(onlineLockTime), Integer.parseInt(offlineLockTime));
        } catch (NumberFormatException e) {
          ToastUtils.showShort(R.string.unmatched_lock_time_network_in_and_off);
        }
      }
    }
  }

  /**
   * Sends the lock time setting frame built by getAFN05HF30 with the two validated values, then
   * logs the outgoing bytes.
   */
  private void staLockTimeSet(int onLine, int offLine) {
    // Two serial numbers are taken: the first goes into the inner 376.2 message and the second
    // into the outer wrapper, so each send uses up two serials.
    int serialNumber = PacketSerial.getSerialNumber();
    byte[] setLockTimeMsg = Framing3762Get.getAFN05HF30(serialNumber, onLine, offLine);
    serialNumber = PacketSerial.getSerialNumber();
    byte[] command = CommandGetter.getSubNodeSize(mCcoId, setLockTimeMsg, serialNumber);
    ClientManager.getManager().sendMsg(command);
    appendRcvMsg(mPrintUtil.getSendSpan(command));
  }

  /**
   * Builds the same frame with getAFN05HF2 for both cases; isAllow only selects whether node
   * reporting is turned on or off.
   */
  private void allowNodeReport(boolean isAllow) {
    int serialNumber = PacketSerial.getSerialNumber();
    byte[] allowNodeReportMsg = Framing3762Get.getAFN05HF2(serialNumber, isAllow);
    serialNumber = PacketSerial.getSerialNumber();
    byte[] command = CommandGetter.getSubNodeSize(mCcoId, allowNodeReportMsg, serialNumber);
    ClientManager.getManager().sendMsg(command);
    appendRcvMsg(mPrintUtil.getSendSpan(command));
  }

  private void getSubNodeSize() {
    int serialNumber = PacketSerial.getSerialNumber();
    byte[] requestMsg = Framing3762Get.getAFN10HF1(serialNumber);
    serialNumber = PacketSerial.getSerialNumber();
    byte[] command = CommandGetter.getSubNodeSize(mCcoId, requestMsg, serialNumber);
    ClientManager.getManager().sendMsg(command);
    appendRcvMsg(mPrintUtil.getSendSpan(command));
  }

  private void getNetworkingSize() {
    int serialNumber = PacketSerial.getSerialNumber();
    byte[] informationField = Frame3762Util.getInformationField(serialNumber);
    // The inner message has only the information field, the AFN byte and the Fn value. No data
    // unit body is attached, unlike the set commands above.
    byte[] dataFreeUnitMsg = Framing3762Get.getDataFreeUnitMsg(informationField, (byte) 0x10, 9);
    serialNumber = PacketSerial.getSerialNumber();
    byte[] command = CommandGetter.getSubNodeSize(mCcoId, dataFreeUnitMsg, serialNumber);
    ClientManager.getManager().sendMsg(command);
    appendRcvMsg(mPrintUtil.getSendSpan(command));
  }

  /**
   * Answers a frame from the concentrator with a confirm message built for afn 5, following the
   * same wrap-send-log order as the user commands.
   */
  private void reportConfirm() {
    byte[] informationField = Frame3762Util.getInformationField(PacketSerial.getSerialNumber());
    int afn = 5;
    byte[] reportConfirm = Framing3762Get.getConfirmMsg(informationField, afn);
    int serialNumber = PacketSerial.getSerialNumber();
    byte[] command = CommandGetter.getSubNodeSize(mCcoId, reportConfirm, serialNumber);
    ClientManager.getManager().sendMsg(command);
    appendRcvMsg(mPrintUtil.getSendSpan(command));
  }

  @Override
  protected void parse3762(GDW3762 dataBack, ProtocolEnum protocolType) {
    if (dataBack == null) {
      return;
    }

    // The raw bytes are logged only for direct 376.2 or transcriber traffic. When the call comes
    // from parse3761, the whole outer 376.1 frame has already been logged, so the inner frame is
    // not printed twice.
    if (ProtocolEnum.PROTOCOL_3762 == protocolType
        || ProtocolEnum.PROTOCOL_TRANSCRIBER == protocolType) {
      appendRcvMsg(mPrintUtil.getRcvSpan(dataBack.toBytes()));
    }

    // A frame with AFN 6 is confirmed at once, and the confirm's send line appears in the log
    // before the decoded form of the frame that caused it.
    if (6 == dataBack.getAFN()) {
      reportConfirm();
    }

    appendRcvMsg(mPrintUtil.get3762Span(dataBack));
  }

  @Override
  protected void parse698(FrameDlt698 dataBack) {
    // 698 frames are not handled here; the user only gets a toast.
    ToastUtils.showShort("unsupport protocol 698!");
  }

  @Override
  protected void parsePeripheral(byte[] data) {

  }

  @Override
  protected void parse3761(String msg, GDW3761 dataBack) {
    if (dataBack == null) {
      return;
    }
    // The hex string msg is the outer frame as received; it is logged as raw bytes before any
    // unwrapping.
    appendRcvMsg(mPrintUtil.getRcvSpan(ConvertUtil.hexString2Bytes(msg.replace(" ", ""))));
    byte afn = dataBack.getAFN();
    int fn = dataBack.getDATA().getFn();
    // 是否为转发 afn: 0x10 fn: 1
    if (afn == 0x10 && fn == 1) {
      byte[] recData = dataBack.getDATA().getDATA();
      if (recData == null || recData.length < 6) {
        return;
      }
      // The data unit carries two lengths: bytes 1 and 2 hold the payload length and bytes 4 and 5
      // hold the length of the embedded 376.2 frame. The data needs at least six bytes for these
      // reads.
      int payloadLen = ConvertUtil.byte2ToInt(recData[1], recData[2]);
      int frameLen = ConvertUtil.byte2ToInt(recData[4], recData[5]);

      LogUtils
          .iTag(TAG, String.format(L, "payload: %d, 3762: %d.", payloadLen, frameLen));
      // If the two lengths differ, the forwarded frame is treated as incomplete and dropped after
      // logging, with no decode and no confirm.
      if (payloadLen != frameLen) {
        return;
      }
      byte[] transmitData = Frame3762Util.extractTransmitData(recData);
      GDW3762 data3762 = new GDW3762(transmitData);
      // Passing PROTOCOL_3761 marks the frame as forwarded, so parse3762 skips the raw receive
      // print but still decodes it and confirms AFN 6 frames.
      parse3762(data3762, ProtocolEnum.PROTOCOL_3761);
    } else {
      LogUtils.eTag(TAG, "非转发消息, afn: " + afn + ", fn: " + fn);
    }
  }

  private void appendRcvMsg(CharSequence msg) {

    String rcvMsg = mRcvField.getText().toString();
    // Once the log passes 4096 characters, its whole text is saved to SplFileCache under mCcoId
    // and the view is cleared before the new message is appended. This keeps the TextView bounded
    // while earlier output stays in the file cache.
    if (!TextUtils.isEmpty(rcvMsg) && rcvMsg.length() > 1024 * 4) {
      SplFileCache.saveReportMsg(mCcoId, rcvMsg);
      mRcvField.setText("");
    }
    mRcvField.append(msg);
  }

}
