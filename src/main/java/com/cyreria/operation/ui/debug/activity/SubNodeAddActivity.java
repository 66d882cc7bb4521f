/*
 * A screen where the user collects sub-node entries in a list and then sends them to the
 * concentrator as one add request. Entries come from SubNodeAdditionFragment and are stored in a
 * map keyed by address, which rejects duplicates. The list feeding the RecyclerView adapter is
 * rebuilt from that map. On commit, the list is packed into a 376.2 data unit, wrapped for mCcoId
 * and queued with a timeout task through BasicQueueActivity. parse3762 cancels that task when a
 * reply arrives and shows either the deny reason or success.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.debug.adapter.SubNodeSimpleAdapter;
import com.cyreria.operation.ui.debug.model.SubnodeAdditionSimple;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.ui.widget.SubNodeAdditionFragment;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubNodeAddActivity extends BasicQueueActivity {

  private static final String TAG = "SubNodeAddActivity";

  @BindView(R.id.rv_subnode_add_content) RecyclerView mSubnodeContent;

  /**
   * The map is the source of truth for uniqueness by address, and mSubNodeList is only a display
   * copy of its values. The list therefore follows HashMap iteration order, not the order in which
   * entries were added.
   */
  private Map<String, SubnodeAdditionSimple> mSubnodeMap;
  private List<SubnodeAdditionSimple> mSubNodeList;
  private SubNodeSimpleAdapter mSubNodeSimpleAdapter;

  private SubNodeAdditionFragment mAdditionFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sub_node_add);
    ButterKnife.bind(SubNodeAddActivity.this);

    initView();
    initData();
  }

  private void initData() {
    mSubnodeMap = new HashMap<>();
    mSubNodeList = new ArrayList<>();
    mSubNodeSimpleAdapter = new SubNodeSimpleAdapter(mSubNodeList);
    mSubnodeContent.setAdapter(mSubNodeSimpleAdapter);

    mAdditionFragment = new SubNodeAdditionFragment();
    mAdditionFragment.setOnSubnodeAddition((fragment, subnodeAddition) -> {
      // A second entry with an address already present is refused with a toast. The dialog stays
      // open so the user can correct the address.
      if (mSubnodeMap.containsKey(subnodeAddition.getAddress())) {
        ToastUtils.showShort(R.string.readd_meter_duplicate_address);
        return;
      }
      mSubnodeMap.put(subnodeAddition.getAddress(), subnodeAddition);
      // The list is cleared and refilled rather than appended so that it always mirrors the map
      // exactly before the adapter is told to redraw.
      mSubNodeList.clear();
      mSubNodeList.addAll(mSubnodeMap.values());
      mSubNodeSimpleAdapter.notifyDataSetChanged();
      fragment.dismiss();
    });
  }

  @OnClick(R.id.fab_subnode_addition) void addSubNode() {
    mAdditionFragment.show(getSupportFragmentManager(), TAG);
  }

  @OnClick(R.id.tv_subnode_add_commit) void commitSubNodeAddition() {
    // Nothing is framed or sent until at least one sub-node has been added.
    if (FrameUtil.isEmpty(mSubNodeList)) {
      showHintDialog(getStringRes(R.string.first_add_node));
      return;
    }
    // framingSerial numbers the inner 376.2 information field and the timeout task; queueSerial
    // numbers the outer wrapper, the log tag and the queue entry.
    int framingSerial = PacketSerial.getSerialNumber();
    int queueSerial = PacketSerial.getSerialNumber();
    byte[] informationField = framingAdditionMsg(mSubNodeList, framingSerial);
    byte[] wrap3762Msg = CommandGetter
        .wrap3762Command(informationField, mCcoId, queueSerial, null, null, true);
    String logTag = String.valueOf(queueSerial);
    AdditionTimeoutTask timeoutTask =
        new AdditionTimeoutTask((byte) 1, (byte) framingSerial);
    // Only the low four bits of queueSerial are used as the command's first argument, so a
    // queueSerial of 0x23 gives 3.
    SPLCommand splCommand = new SPLCommand(queueSerial & 0xf, framingSerial, logTag, wrap3762Msg);
    splCommand.setTask(timeoutTask);
    sendThenScheduleTimeoutTask(splCommand);
  }

  /**
   * The body is one count byte followed by each node's bytes, and it is framed with AFN byte 0x11
   * and Fn 1.
   */
  private byte[] framingAdditionMsg(List<SubnodeAdditionSimple> subnodeList, int framingSerial) {
    byte[] informationField = Frame3762Util.getInformationField(framingSerial);
    int addressAmount = subnodeList.size();
    int additionUnitLength = 7;
    // The size assumes 7 bytes per node from toBytes, plus 1 for the count. For example, 3 nodes
    // give a 22-byte buffer with 3 in its first byte.
    ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(addressAmount * additionUnitLength + 1);
    byteBuffer.put((byte) addressAmount);
    for (SubnodeAdditionSimple subnodeAdditionSimple : subnodeList) {
      byte[] addressUnit = subnodeAdditionSimple.toBytes();
      byteBuffer.put(addressUnit);
    }
    return Framing3762Get.getDataUnitMsg(informationField, byteBuffer.array(), (byte) 0x11, 1);
  }

  @Override
  protected void parse3762(GDW3762 dataBack, ProtocolEnum protocolType) {
    if (dataBack == null) {
      return;
    }
    byte afn = dataBack.getAFN();
    int fn = dataBack.getDATAS().getFn();
    int serialNumber = dataBack.getSerialNumber();
    byte[] data = dataBack.getDATAS().getDATA();

    // The pending timeout task is cancelled for any reply carrying this serial, before its AFN is
    // checked. A deny therefore also stops the try-later dialog.
    cancelTaskWithSerialInnerThenRemove(serialNumber);

    // 否认
    if (afn == 0 && 2 == fn) {
      // The first data byte carries the deny reason code, which is turned into text for both the
      // cached exception log and the dialog.
      String denyMsg = MessageParser2.get3762DenyMsg(data[0]);
      SplFileCache.saveTranscriberExceptionMsg("添加从节点失败 - 否认: " + denyMsg);
      showHintDialog(getStringRes(R.string.fail_add) + ": " + denyMsg);
      return;
    }
    // 确认
    if (afn == 0 && 1 == fn) {
      showHintDialog(getStringRes(R.string.success_add));
    }
  }

  private void initView() {
    titleFragment(R.id.fragment_subnode_add).setTitleText(R.string.add_subnode);
    mSubnodeContent.setLayoutManager(
        new LinearLayoutManager(mContext)
    );
    mSubnodeContent.addItemDecoration(
        new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
    );
  }

  @Override
  protected void parse3761(String msg, GDW3761 dataBack) {

  }

  @Override
  protected void parse698(FrameDlt698 dataBack) {

  }

  @Override
  protected void parsePeripheral(byte[] data) {

  }

  @Override
  protected void errorRetryStop() {

  }

  @Override
  protected void denyRetryStop() {

  }

  /**
   * Shows a try-later dialog when the base queue reports that no reply came in time for the frame
   * numbered by framingSerial.
   */
  private class AdditionTimeoutTask extends PeripheralTimeoutTask {

    AdditionTimeoutTask(byte afn, byte number) {
      super(afn, number);
    }

    @Override public void onTimeout() {
      showHintDialog(getStringRes(R.string.try_later_add_subnode));
    }

  }
}
