/*
 * Splits a captured frame into a 16-byte frame-control header and the payload after it, then reads
 * header fields at fixed byte and bit positions. The delimiter type in the low three bits of byte
 * 0 chooses which changeable-field class reads bytes 4 to 12 and which payload parser applies.
 * showControlProperty, csvFrameType and csvControlStr each branch on that type to build labelled
 * text for display or CSV export. When the header bytes are missing, the accessors return -1, an
 * empty array or zeros.
 */
package com.cyreria.operation.protocol.monitor;

import com.cyreria.operation.protocol.monitor.changeable.BeaconChangeableField;
import com.cyreria.operation.protocol.monitor.changeable.IChangeable;
import com.cyreria.operation.protocol.monitor.changeable.InternetCoordinateChangeableField;
import com.cyreria.operation.protocol.monitor.changeable.SOFChangeableField;
import com.cyreria.operation.protocol.monitor.changeable.SelectiveACKChangeableField;
import com.cyreria.operation.protocol.monitor.frame.beacon.BeaconFrameLoad;
import com.cyreria.operation.protocol.monitor.frame.beacon.BeaconPhysicalBlock;
import com.cyreria.operation.protocol.monitor.frame.mac.MacFrame;
import com.cyreria.operation.protocol.monitor.frame.mac.MacFrameHead;
import com.cyreria.operation.protocol.monitor.frame.sof.SOFPhysicalBlock;
import com.cyreria.operation.protocol.monitor.utils.ChangeableFieldUtils;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class MPDU {
  /**
   * Holds either the first 16 bytes of the input or an empty array, since the constructor never
   * stores any other length.
   */
  private byte[] control;
  private byte[] payload;
  /**
   * Set only when a full header was present; it stays null for short input.
   */
  private IChangeable changeableField;

  /**
   * Input shorter than 16 bytes is treated as having no header and no payload, and the changeable
   * field is not parsed. Exactly 16 bytes gives a header with an empty payload, and anything
   * longer puts bytes 16 onward into the payload. Both arrays are copies, so later changes to the
   * input array do not reach this object.
   */
  public MPDU(byte[] mpdu) {
    if (FrameUtil.isEmpty(mpdu) || mpdu.length < 16) {
      this.control = new byte[0];
      this.payload = new byte[0];
    } else if (mpdu.length == 16) {
      this.control = Arrays.copyOfRange(mpdu, 0, 16);
      this.payload = new byte[0];
      parseChangeable();
    } else {
      this.control = Arrays.copyOfRange(mpdu, 0, 16);
      this.payload = Arrays.copyOfRange(mpdu, 16, mpdu.length);
      parseChangeable();
    }
  }

  /**
   * Passes the delimiter type along with the nine changeable bytes at indexes 4 to 12, so the
   * utility can pick the matching field class.
   */
  private void parseChangeable() {
    this.changeableField = ChangeableFieldUtils
        .parseBeaconChangeableField(delimiterType(), Arrays.copyOfRange(this.control, 4, 13));
  }

  public byte[] getPayload() {
    return payload;
  }

  /**
   * The low three bits of byte 0 give 0 to 7, but only 0 to 3 are named by the methods here. -1
   * means there is no header.
   */
  public int delimiterType() {
    if (FrameUtil.isEmpty(this.control)) {
      return -1;
    } else {
      return this.control[0] & 0x07;
    }
  }

  /**
   * Types 4 to 7 and the -1 no-header value all fall through to the reserved-delimiter label.
   */
  public String delimiterStr() {
    String ans = "保留定界符";
    if (delimiterType() == 0) {
      ans = "信标帧";
    } else if (1 == delimiterType()) {
      ans = "SOF帧";
    } else if (2 == delimiterType()) {
      ans = "选择确认帧";
    } else if (3 == delimiterType()) {
      ans = "网间协调帧";
    }
    return ans;
  }

  /**
   * The upper five bits of byte 0; masking with 0x1f after the shift removes sign extension from a
   * negative byte. Example: byte 0x49 gives delimiter type 1 and network type 9.
   */
  public int networkType() {
    if (FrameUtil.isEmpty(this.control)) {
      return -1;
    } else {
      return (this.control[0] >> 3) & 0x1f;
    }
  }

  /**
   * 网络标识
   *
   * @return 网络标识
   */
  public int networkFlag() {
    // Since control is either empty or 16 bytes long, the length check only matters together with
    // the empty case.
    if (FrameUtil.isEmpty(this.control) || this.control.length < 4) {
      return -1;
    } else {
      // The three network-identifier bytes sit between the type byte and the changeable field, at
      // indexes 1, 2 and 3.
      return ConvertUtil.byte32Int(Arrays.copyOfRange(this.control, 1, 4));
    }
  }

  /**
   * 帧可变字段
   *
   * @return byte[9], 长度小于13, 返回byte[0]
   */
  public byte[] changeableField() {
    if (FrameUtil.isEmpty(this.control) || this.control.length < 13) {
      return new byte[0];
    } else {
      // Returns a new copy on each call, so callers can change it without touching the header.
      return Arrays.copyOfRange(this.control, 4, 13);
    }
  }

  /**
   * 标准版本号
   *
   * @return 标准版本号, -1为出错
   */
  public int normVersion() {
    if (FrameUtil.isEmpty(this.control) || this.control.length < 13) {
      return -1;
    } else {
      // Takes the high nibble of byte 12, which is also the last byte of the changeable range.
      // Shifting and then masking keeps the result in 0 to 15 even for a negative byte.
      return (this.control[12] >> 4) & 0x0f;
    }
  }

  /**
   * 帧控制校验序列
   *
   * @return byte[3], 长度小于16, 返回{0, 0, 0}
   */
  public byte[] controlCheckSequence() {
    if (FrameUtil.isEmpty(this.control) || this.control.length < 16) {
      return new byte[]{0, 0, 0};
    } else {
      // The last three header bytes, indexes 13 to 15, which follow the changeable field.
      return Arrays.copyOfRange(this.control, 13, 16);
    }
  }

  /**
   * 展示数据
   */
  public String showControlProperty() {
    // Reads the changeable field parsed in the constructor, which is absent without a header of at
    // least 16 bytes. The delimiter label appears twice: once in the summary line and once heading
    // the field detail.
    return delimiterStr() +
        ", 网络标识：" +
        networkFlag() +
        ", 标准版本号：" +
        normVersion() +
        "\n" +
        delimiterStr() +
        "：" +
        (changeableField == null ? "" : changeableField.changeableStr());
  }

  /**
   * Builds a one-line summary that depends on the delimiter type, with each value followed by its
   * Chinese label in parentheses. Beacon frames give beacon type, period count, source TEI and
   * network ID, and SOF frames give source, target and retransmit flag, then MAC header fields.
   * ACK frames give source and target, and inter-network frames give network ID, duration, start
   * offset and neighbour bytes. Other types, including -1, return the reserved label.
   */
  public String csvFrameType() {
    String ans = "保留定界符";
    if (delimiterType() == 0) {
      StringBuilder stringBuilder = new StringBuilder(String.valueOf(delimiterType()));
      stringBuilder.append("信标帧(信标帧)");
      // The beacon payload is parsed only when one exists, and its details are added only when a
      // frame load is found. The header's source TEI and network ID are added either way.
      if (!FrameUtil.isEmpty(this.payload)) {
        BeaconPhysicalBlock beaconPhysicalBlock = new BeaconPhysicalBlock(this.payload);
        BeaconFrameLoad beaconFrameLoad = beaconPhysicalBlock.frameLoad();
        if (beaconFrameLoad != null) {
          String serial =
              ConvertUtil.bytes2HexString(beaconFrameLoad.getBeaconPeriodicCounting());
          stringBuilder.append(beaconFrameLoad.beaconTypeStr());
          stringBuilder.append(serial);
          stringBuilder.append("(信标周期计数) ");
        }
      }
      // Parses the changeable bytes again from a fresh copy, separate from the field built in the
      // constructor.
      BeaconChangeableField beaconChangeableField =
          new BeaconChangeableField(changeableField());
      stringBuilder.append(beaconChangeableField.getSourceTEI());
      stringBuilder.append("(源TEI)");
      stringBuilder.append(networkFlag());
      stringBuilder.append("(网络标识)");
      ans = stringBuilder.toString();
    } else if (1 == delimiterType()) {
      StringBuilder stringBuilder = new StringBuilder(String.valueOf(delimiterType()));
      SOFChangeableField sofChangeableField = new SOFChangeableField(changeableField());
      stringBuilder.append("(SOF帧) 业-");
      stringBuilder.append(sofChangeableField.getSourceTEI());
      stringBuilder.append("(源)");
      stringBuilder.append(sofChangeableField.getTargetTEI());
      stringBuilder.append("(目的)");
      stringBuilder.append(sofChangeableField.getRetransmissionFlagBit());
      stringBuilder.append("(重传标志)");
      // If the payload gives no MAC frame or no MAC head, the method returns early with only the
      // header fields instead of failing.
      SOFPhysicalBlock sofPhysicalBlock = new SOFPhysicalBlock(this.payload);
      MacFrame macFrame = sofPhysicalBlock.macFrame();
      if (macFrame == null) {
        return stringBuilder.toString();
      }
      MacFrameHead head = macFrame.frameHead();
      if (head == null) {
        return stringBuilder.toString();
      }
      stringBuilder.append(head.getSourceTEIOrigin());
      stringBuilder.append("(源原)");
      stringBuilder.append(head.getTargetTEIOrigin());
      stringBuilder.append("(源目的)");
      stringBuilder.append(head.getMsduSerial());
      stringBuilder.append("(Seq)");
      stringBuilder.append(head.getSendType());
      stringBuilder.append(head.sendTypeStr());
      ans = stringBuilder.toString();
    } else if (2 == delimiterType()) {
      // An int plus a string here makes one string such as 2(ACK 帧), so the constructor gets
      // starting text, not a capacity.
      StringBuilder stringBuilder = new StringBuilder(delimiterType() + "(ACK 帧)");
      SelectiveACKChangeableField sackField = new SelectiveACKChangeableField(changeableField());
      stringBuilder.append(sackField.getSourceTEI());
      stringBuilder.append("(原)");
      stringBuilder.append(sackField.getTargetTEI());
      stringBuilder.append("(目的TEI)");
      ans = stringBuilder.toString();
    } else if (3 == delimiterType()) {
      StringBuilder stringBuilder = new StringBuilder(delimiterType() + "(NET 帧)");
      stringBuilder.append(networkFlag());
      stringBuilder.append("(网络标识)");
      InternetCoordinateChangeableField netCoordinateChangeableField =
          new InternetCoordinateChangeableField(changeableField());
      stringBuilder.append(netCoordinateChangeableField.getDuration());
      stringBuilder.append("(持续时间)");
      stringBuilder.append(netCoordinateChangeableField.getBandwidthStartOffset());
      stringBuilder.append("(开始偏移)");
      stringBuilder.append(ConvertUtil.bytes2HexString(netCoordinateChangeableField.getNeighborField()));
      stringBuilder.append("(邻居网络)");
      ans = stringBuilder.toString();
    }
    return ans;
  }

  /**
   * Frames other than SOF report zero blocks; for SOF frames the count comes from the changeable
   * field.
   */
  public int sofPhysicalBlockCount() {
    if (this.delimiterType() != 1) {
      return 0;
    }
    SOFChangeableField sofChangeableField =
        new SOFChangeableField(this.changeableField());
    return sofChangeableField.getPhysicalBlockNumber();
  }

  /**
   * @return 帧头
   */
  public String csvControlStr() {
    // Lists every header field for the frame's delimiter type as value-label pairs. The type and
    // the nine changeable bytes are read once at the start, and types outside 0 to 3 return the
    // reserved-frame label.
    String ans = "保留帧";
    int delimiterType = this.delimiterType();
    byte[] changeableField = this.changeableField();
    if (delimiterType == 0) {
      BeaconChangeableField beaconChangeableField = new BeaconChangeableField(changeableField);
      String controlSequence = ConvertUtil.bytes2HexString(this.controlCheckSequence());
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(beaconChangeableField.getSourceTEI());
      stringBuilder.append("(源TEI) ");
      stringBuilder.append(delimiterType);
      stringBuilder.append("(定界符类型) ");
      stringBuilder.append(this.networkType());
      stringBuilder.append("(网络类型) ");
      stringBuilder.append(this.networkFlag());
      stringBuilder.append("(网络标识) ");
      stringBuilder.append(beaconChangeableField.beaconTimeStamp());
      stringBuilder.append("(信标时间戳) ");
      stringBuilder.append(beaconChangeableField.hierarchicalCopyModeBasic());
      stringBuilder.append("(分集拷贝基本模式) ");
      stringBuilder.append(beaconChangeableField.symbolCount());
      stringBuilder.append("(符号数) ");
      stringBuilder.append(beaconChangeableField.phaseStr());
      stringBuilder.append(beaconChangeableField.reserveStr());
      stringBuilder.append(this.normVersion());
      stringBuilder.append("(标准版本号) ");
      stringBuilder.append(controlSequence);
      stringBuilder.append("(帧控制校验)");
      ans = stringBuilder.toString();
    } else if (1 == delimiterType) {
      SOFChangeableField sofChangeableField = new SOFChangeableField(changeableField);
      String controlSequence = ConvertUtil.bytes2HexString(this.controlCheckSequence());
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(sofChangeableField.getSourceTEI());
      stringBuilder.append("(源TEI) ");
      stringBuilder.append(sofChangeableField.getTargetTEI());
      stringBuilder.append("(目的TEI) ");
      stringBuilder.append(delimiterType);
      stringBuilder.append("(定界符类型) ");
      stringBuilder.append(this.networkType());
      stringBuilder.append("(网络类型) ");
      stringBuilder.append(this.networkFlag());
      stringBuilder.append("(网络标识) ");
      // Masking with 0xff prints only the low eight bits, as an unsigned value from 0 to 255.
      stringBuilder.append(sofChangeableField.getLinkFlagSymbol() & 0xff);
      stringBuilder.append("(链路标识符) ");
      stringBuilder.append(sofChangeableField.getFrameLength());
      stringBuilder.append("(帧长) ");
      stringBuilder.append(sofChangeableField.getPhysicalBlockNumber());
      stringBuilder.append("(物理块个数) ");
      stringBuilder.append(sofChangeableField.getSymbolCount());
      stringBuilder.append("(符号数) ");
      stringBuilder.append(sofChangeableField.getBroadcastFlagBit());
      stringBuilder.append("(广播标志位) ");
      stringBuilder.append(sofChangeableField.getRetransmissionFlagBit());
      stringBuilder.append("(重传标志位)");
      stringBuilder.append(sofChangeableField.getEncryptFlagBit());
      stringBuilder.append("(加密标志位) ");
      stringBuilder.append(sofChangeableField.getHierarchicalCopyModeBasic());
      stringBuilder.append("(分集拷贝基本模式) ");
      stringBuilder.append(sofChangeableField.getHierarchicalCopyModeExtend());
      stringBuilder.append("(分集拷贝扩展模式) ");
      stringBuilder.append(this.normVersion());
      stringBuilder.append("(标准版本号) ");
      stringBuilder.append(controlSequence);
      stringBuilder.append("(帧控制校验)");
      // Added only when a payload exists. Payload byte 0 is the physical block header: the low six
      // bits are its sequence number, bit 6 is the frame-start flag and bit 7 the frame-end flag.
      // Example: 0xC3 prints 3, 1 and 1.
      if (!FrameUtil.isEmpty(this.payload) && this.payload.length >= 1) {
        byte physicalBlockSequence = this.payload[0];
        stringBuilder.append(physicalBlockSequence & 0x3f);
        stringBuilder.append("(物理块头序列号) ");
        stringBuilder.append((physicalBlockSequence >> 6) & 1);
        stringBuilder.append("(帧起始标志) ");
        stringBuilder.append((physicalBlockSequence >> 7) & 1);
        stringBuilder.append("(帧结束标志)");
      }
      ans = stringBuilder.toString();
    } else if (2 == delimiterType) {
      String controlSequence = ConvertUtil.bytes2HexString(this.controlCheckSequence());
      SelectiveACKChangeableField sackField = new SelectiveACKChangeableField(changeableField);
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(sackField.getSourceTEI());
      stringBuilder.append("(源TEI) ");
      stringBuilder.append(sackField.getTargetTEI());
      stringBuilder.append("(目的TEI) ");
      stringBuilder.append(delimiterType);
      stringBuilder.append("(定界符类型) ");
      stringBuilder.append(this.networkType());
      stringBuilder.append("(网络类型) ");
      stringBuilder.append(this.networkFlag());
      stringBuilder.append("(网络标识) ");
      stringBuilder.append(sackField.getRcvResult());
      stringBuilder.append("(接收结果) ");
      stringBuilder.append(sackField.getRcvState());
      stringBuilder.append("(接收状态) ");
      stringBuilder.append(sackField.getRcvPhysicalNumber());
      stringBuilder.append("(接收物理块个数) ");
      stringBuilder.append(sackField.getReserve());
      stringBuilder.append("(保留) ");
      // The casts to int make these two values print as decimal numbers.
      stringBuilder.append((int) sackField.getChannelQuality());
      stringBuilder.append("(信道质量) ");
      stringBuilder.append((int) sackField.getSiteLoad());
      stringBuilder.append("(站点负载) ");
      stringBuilder.append(sackField.getExtendFrameType());
      stringBuilder.append("(扩展帧类型) ");
      stringBuilder.append(this.normVersion());
      stringBuilder.append("(标准版本号) ");
      stringBuilder.append(controlSequence);
      stringBuilder.append("(帧控制校验)");
      ans = stringBuilder.toString();
    } else if (3 == delimiterType) {
      String controlSequence = ConvertUtil.bytes2HexString(this.controlCheckSequence());
      InternetCoordinateChangeableField netCoordinateChangeableField =
          new InternetCoordinateChangeableField(changeableField);
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(this.networkFlag());
      stringBuilder.append("(网络标识) ");
      stringBuilder.append(delimiterType);
      stringBuilder.append("(定界符类型) ");
      stringBuilder.append(this.networkType());
      stringBuilder.append("(网络类型) ");
      // In this branch, duration, start offset and the neighbour bytes in hex are joined with no
      // labels or separators between them.
      stringBuilder.append(netCoordinateChangeableField.getDuration());
      stringBuilder.append(netCoordinateChangeableField.getBandwidthStartOffset());
      stringBuilder.append(ConvertUtil.bytes2HexString // 邻居网络
          (netCoordinateChangeableField.getNeighborField()));
      stringBuilder.append(this.normVersion());
      stringBuilder.append("(标准版本号) ");
      stringBuilder.append(controlSequence);
      stringBuilder.append("(帧控制校验)");
      ans = stringBuilder.toString();
    }
    return ans;
  }
}
