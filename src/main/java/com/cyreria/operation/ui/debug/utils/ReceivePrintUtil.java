/*
 * Turns raw bytes and parsed GDW3762 frames into coloured SpannableStringBuilder text for a debug
 * log. Sent bytes are shown in red, and received bytes in green with a timestamp. A decoded frame
 * becomes a block of labelled lines: header, control code with the information field, direction,
 * sequence number, AFN and Fn, an optional address field, and the data hex. A readable breakdown
 * follows for a few AFN/Fn pairs, and AFN 06 reports are handed to getReportSpan, which appends
 * into the same SpanUtils. The class has no fields, and every method builds a new SpanUtils.
 */
package com.cyreria.operation.ui.debug.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.utils.MatchUtil;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.Parser3762Utils;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.GDWDataUnit3762;
import com.cyreria.operation.protocol.gdw3762.afn06.AFN06F1ReportNodeInformation;
import com.cyreria.operation.protocol.gdw3762.afn06.AFN06F2ReportReadData;
import com.cyreria.operation.protocol.gdw3762.afn06.AFN06F3RouterWorkChange;
import com.cyreria.operation.protocol.gdw3762.afn06.AFN06F4ReportNodeDeviceType;
import com.cyreria.operation.protocol.gdw3762.afn06.AFN06F5ReportNodeAction;
import com.cyreria.operation.protocol.gdw3762.afn06.ReportMountNode;
import com.cyreria.operation.protocol.gdw3762.afn06.ReportNodeDeviceType;
import com.cyreria.operation.protocol.gdw3762.afn06.ReportNodeInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.SubNodeAmount;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.SpanUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;

public class ReceivePrintUtil {

    /**
     * Each prefix begins with a newline, so consecutive send and receive entries appended to one
     * log land on separate lines.
     */
    private static final String PREFIX_SEND = "\n发送 => ";
    private static final String PREFIX_RCV = "\n接收 <= ";

    private static final String TITLE_HEAD = "☆☆☆-";
    private static final String TITLE_TAIL = "-☆☆☆";
    private static final String TITLE_ARROW = "=>";
    private static final String DIVIDER = "============================================";
    private static final String LINE_SPACE_6 = "      ";
    private static final String LINE_SPACE_10 = "          ";

    /**
     * Each call creates a new instance; there is no state to carry between calls.
     */
    public static ReceivePrintUtil withSpan() {
        return new ReceivePrintUtil();
    }

    private ReceivePrintUtil() {
    }


    public SpannableStringBuilder getSendSpan(byte[] bytes) {
        // A null array throws here, because its length is read before any conversion.
        String hex = ConvertUtil.bytes2HexString(bytes, 0, bytes.length, true);
        return new SpanUtils()
                .append(PREFIX_SEND + hex)
                .setForegroundColor(Color.RED)
                .create();
    }

    public SpannableStringBuilder getRcvSpan(byte[] bytes) {
        String hex = ConvertUtil.bytes2HexString(bytes, 0, bytes.length, true);
        // The timestamp is taken when the span is built, not when the bytes arrived, so a delayed
        // call shows the later time.
        String time = TimeUtil.getNowWithSeconds();
        return new SpanUtils()
                .append(PREFIX_RCV + time + "    " + hex)
                .setForegroundColor(Color.GREEN)
                .create();
    }

    public SpannableStringBuilder get3762Span(GDW3762 gdw3762) {
        byte controlField = gdw3762.getControlField();
        int dir = gdw3762.getDIR();
        gdw3762.getPRM();
        gdw3762.getCommunicationMode();
        byte[] informationField = gdw3762.getInformationField();
        int serialNumber = gdw3762.getSerialNumber();
        gdw3762.getRouterFlag();
        // Only a module operate flag of exactly 1 adds the address-field line further down.
        boolean operateFlag = gdw3762.getModuleOpetateFlag() == 1;
        byte afn = gdw3762.getAFN();
        // getDATAS() is dereferenced here, so a frame without a data unit throws before any text
        // is built.
        int fn = gdw3762.getDATAS().getFn();

        SpanUtils util = new SpanUtils();
        // The header line is the divider followed by the AFN class name and the Fn sub-class name
        // between star markers, with a colour set for each segment.
        util.appendLine(DIVIDER)
                .setForegroundColor(Color.BLACK)
                .append(TITLE_HEAD)
                .setForegroundColor(ResourceUtil.getColor(R.color.purple))
                .append(Parser3762Utils.getClassName(afn))
                .setForegroundColor(ResourceUtil.getColor(R.color.purple))
                .append(TITLE_ARROW)
                .setForegroundColor(ResourceUtil.getColor(R.color.purple))
                .append(Parser3762Utils.getSubClassName(afn, fn))
                .setForegroundColor(ResourceUtil.getColor(R.color.blue))
                .append(TITLE_TAIL)
                .setForegroundColor(ResourceUtil.getColor(R.color.purple));

        // The control byte and the whole information field are joined with " . " so both appear on
        // one line for comparison with the raw frame.
        String controlStr = ConvertUtil.byte2HexString(controlField);
        String infoStr = ConvertUtil.bytes2HexString(informationField, 0, informationField.length, true);
        String controlWithInfo = controlStr + " . " + infoStr;
        util.appendLine().append("控制码.信息域=> ").append(controlWithInfo);
        String dirStr = Parser3762Utils.getDirDescription(dir);
        util.appendLine().append(dirStr)
                .append(LINE_SPACE_10).append("报文序列号=> ")
                .append(String.valueOf(serialNumber)).setForegroundColor(Color.BLACK);
        // The AFN is printed in hex with an H suffix and the Fn in decimal after F, so Fn 9 shows
        // as F9.
        String afnStr = "AFN=> " + ConvertUtil.byte2HexString(afn) + "H";
        util.appendLine().append(afnStr)
                .setForegroundColor(Color.BLUE)
                .append(LINE_SPACE_6)
                .append("FN=> F" + fn + ": ")
                .setForegroundColor(Color.BLUE)
                .append(Parser3762Utils.getSubClassName(afn, fn))
                .setForegroundColor(ResourceUtil.getColor(R.color.blue));
        if (operateFlag) {
            byte[] ad = gdw3762.getAddressField();
            String adStr = ConvertUtil.bytes2HexString(ad, 0, ad.length, true);
            util.appendLine().append("地址域=> ").append(adStr);
        }

        byte[] dataField = gdw3762.getDATAS().getDATA();
        util.appendLine().append("DATA=> ");

        // With no data bytes the block ends after the empty DATA label, and no decoding is
        // attempted.
        if (FrameUtil.isEmpty(dataField)) {
            return util.appendLine().create();
        }
        String dataStr = ConvertUtil.bytes2HexString(dataField, 0, dataField.length, true);
        util.append(dataStr);
        util.appendLine();

        // Breakdowns exist only for AFN 00 Fn 1 and 2, AFN 06 through getReportSpan, and AFN 10 Fn
        // 1 and 9; every other pair stops after the raw data line.
        if (afn == 0x00) {
            if (0x01 == fn) {
                GDWDataUnit3762 gdwData = gdw3762.getDATAS();
                if (gdwData == null) return util.appendLine().create();
                byte[] dataBytes = gdwData.getDATA();
                if (FrameUtil.isEmpty(dataBytes)) return util.appendLine().create();
                byte stateByte = dataBytes[0];
                // Only bit 0 of the first data byte is checked, so 0x01 or 0x03 reads as processed
                // and 0x00 or 0x02 as not processed.
                String state = ((stateByte & 0x01) == 1) ? "已处理" : "未处理";
                util.append("命令状态=> ").append(state).setForegroundColor(Color.BLACK);
                // The wait time needs bytes 2 and 3, so data shorter than 4 bytes shows the status
                // alone; byte 1 is never displayed.
                if (dataBytes.length < 4) return util.appendLine().create();
                String time = String.valueOf(ConvertUtil.byte2ToInt(dataBytes[2], dataBytes[3]));
                util.append(LINE_SPACE_6).append("等待时间=> ").append(time).setForegroundColor(Color.BLACK);
            } else if (0x02 == fn) {
                GDWDataUnit3762 gdwData = gdw3762.getDATAS();
                if (gdwData == null) return util.appendLine().create();
                byte[] dataBytes = gdwData.getDATA();
                if (FrameUtil.isEmpty(dataBytes)) return util.appendLine().create();
                byte stateCode = dataBytes[0];
                // The first data byte is an error code whose text comes from Parser3762Utils, and
                // it is shown in red.
                String stateDesc = Parser3762Utils.getDenyDescription(stateCode);
                util.append("错误状态字=> ").append(stateDesc).setForegroundColor(Color.RED);
            }
        } else if (0x06 == afn) {
            // getReportSpan appends into this same builder and returns it, so the AFN 06 block is
            // closed here with one more line instead of at the shared end.
            return getReportSpan(fn, gdw3762, util).appendLine().create();
        } else if (0x10 == afn) {
            if (0x01 == fn) {
                // The AFN 10 decoding works on the whole re-serialised frame rather than the data
                // unit, so offsets count from the frame start.
                byte[] dataBytes = gdw3762.toBytes();
                SubNodeAmount model = MessageParser2.parseAFN10Fn1(dataBytes);
                if (model == null) {
                    util.append("获取节点数量=> 失败").setForegroundColor(Color.RED);
                } else {
                    util.append("从节点总数量=> ").append(String.valueOf(model.getTotal())).setForegroundColor(Color.BLUE)
                            .appendLine().append("路由支持最大从节点数量=> ")
                            .append(String.valueOf(model.getRouterSupportNodeCount())).setForegroundColor(Color.BLUE);
                }
            } else if (0x09 == fn) {
                byte[] dataBytes = gdw3762.toBytes();
                // The network size is read from bytes 13 and 14 of the full frame, so any frame
                // shorter than 15 bytes is reported as a failure.
                if (FrameUtil.isEmpty(dataBytes) || dataBytes.length < 15) {
                    util.append("获取网络规模数量=> 失败").setForegroundColor(Color.RED);
                } else {
                    byte size1 = dataBytes[13];
                    byte size2 = dataBytes[14];
                    int sizeNum = ConvertUtil.byte2ToInt(size1, size2);
                    util.append("网络规模数量=> ").append(String.valueOf(sizeNum)).setForegroundColor(Color.BLUE);
                }
            }
        }
        return util.appendLine().create();
    }

    /**
     * Decodes AFN 06 report Fns 1 to 5 into lines on the given builder and returns that same
     * builder; when a parser returns null, or for any other Fn, the builder comes back unchanged.
     */
    private SpanUtils getReportSpan(int fn, GDW3762 gdw3762, SpanUtils util) {
        if (0x01 == fn) {
            AFN06F1ReportNodeInformation model = MessageParser2.parseAFN06Fn1(gdw3762);
            if (model == null) {
                return util;
            }
            // The displayed count comes from the model rather than the list length, and it is
            // shown even when the list is empty.
            int size = model.getReportNodeSize();
            util.append("上报节点数量=> ").append(String.valueOf(size)).setForegroundColor(Color.BLUE);
            List<ReportNodeInformation> infoList = model.getReportNodeInformations();
            if (FrameUtil.isEmpty(infoList)) {
                return util;
            }
            for (ReportNodeInformation info : infoList) {
                util.appendLine().append("节点地址=> ").append(info.getNodeAddress()).setForegroundColor(Color.BLUE);
                util.appendLine().append("节点序号=> ").append(String.valueOf(info.getNodeSerial()))
                        .setForegroundColor(Color.BLUE)
                        .append(LINE_SPACE_6)
                        .append("协议类型=> ")
                        .append(info.getProtocolName())
                        .setForegroundColor(Color.BLUE);
            }
        } else if (0x02 == fn) {
            AFN06F2ReportReadData model = MessageParser2.parseAFN06F2(gdw3762);
            if (model == null) {
                return util;
            }
            // Fn 2 describes a single node: serial and protocol, then upstream duration, then the
            // packet content as given by the model.
            String nodeSerial = String.valueOf(model.getNodeSerial());
            util.append("节点序号=> ").append(nodeSerial).setForegroundColor(Color.BLUE)
                    .append(LINE_SPACE_6)
                    .append("协议类型=> ")
                    .append(model.getProtocolName())
                    .setForegroundColor(Color.BLUE);
            String upDuration = String.valueOf(model.getUpDuration());
            util.appendLine().append("当前报文本地通信上行时长=> ")
                    .append(upDuration).setForegroundColor(Color.BLUE);
            util.appendLine().append("报文内容=> ").append(model.getPacketContent()).setForegroundColor(Color.BLUE);

        } else if (0x03 == fn) {
            AFN06F3RouterWorkChange model = MessageParser2.parseAFN06F3(gdw3762);
            if (model == null) {
                return util;
            }
            util.append("路由工况变动=> ")
                    .append(Parser3762Utils.getAFN06F3ChangeTypeDescription(model.getWorkTaskChangeType()))
                    .setForegroundColor(Color.BLUE);
        } else if (0x04 == fn) {
            AFN06F4ReportNodeDeviceType model = MessageParser2.parseAFN06F4(gdw3762);
            if (model == null) {
                return util;
            }
            String size = String.valueOf(model.getReportSize());
            util.append("上报节点数量=> ").append(size).setForegroundColor(Color.BLUE);
            List<ReportNodeDeviceType> notes = model.getReportNodeDeviceList();
            if (FrameUtil.isEmpty(notes)) {
                return util;
            }
            for (ReportNodeDeviceType note : notes) {
                util.appendLine().append("节点地址=> ").append(note.getNodeAddress()).setForegroundColor(Color.BLUE);
                String serial = String.valueOf(note.getNodeSerial());
                util.appendLine().append("节点序号=> ").append(serial).setForegroundColor(Color.BLUE)
                        .append(LINE_SPACE_6)
                        .append("协议类型=> ")
                        .append(note.getProtocolName())
                        .setForegroundColor(Color.BLUE);
                // The device-type code is turned into text by Parser3762Utils; the mount count and
                // the count sent in this frame are printed separately.
                String deviceType = Parser3762Utils.getDeviceType(note.getDeviceType());
                util.appendLine().append("设备类型=> ").append(deviceType).setForegroundColor(Color.BLUE);
                String mountSize = String.valueOf(note.getMountNodeSize());
                util.appendLine().append("下接从节点数量=> ").append(mountSize).setForegroundColor(Color.BLUE);
                int reportSize = note.getCurrentReportMountCount();
                util.appendLine().append("本次传输的节点数量=> ").append(String.valueOf(reportSize)).setForegroundColor(Color.BLUE);
                // A current count of zero skips the mount list; any other count iterates the list
                // directly, so it is expected to be present then.
                if (reportSize == 0) {
                    continue;
                }
                List<ReportMountNode> mountNodes = note.getMountNodeList();
                for (ReportMountNode mountNode : mountNodes) {
                    util.appendLine().append("    ").append("下接节点地址=> ").append(mountNode.getNodeAddress())
                            .setForegroundColor(Color.BLUE);
                    util.appendLine().append("    ").append("下接节点协议类型=> ").append(mountNode.getProtocolName())
                            .setForegroundColor(Color.BLUE);
                }

            }
        } else if (0x05 == fn) {
            AFN06F5ReportNodeAction model = MessageParser2.parseAFN06F5(gdw3762);
            if (model == null) {
                return util;
            }
            util.appendLine().append("设备类型=> ")
                    .append(Parser3762Utils.getDeviceType(model.getDeviceType()))
                    .setForegroundColor(Color.BLUE)
                    .append("    ")
                    .append("协议类型=> ")
                    .append(model.getProtocolName())
                    .setForegroundColor(Color.BLUE);
            String len = String.valueOf(model.getPacketLength());
            util.appendLine().append("报文长度=> ").append(len).setForegroundColor(Color.BLUE);
            String conStr = model.getPacketStr();
            util.appendLine().append("报文内容=> ").append(conStr).setForegroundColor(Color.BLUE);
            byte[] content = model.getPacketContent();
            if (FrameUtil.isEmpty(content)) {
                return util;
            }
            // The embedded packet is classified in order: a 645 match, then a 698 match, and
            // otherwise a bare layout of device code, protocol, length and flag bytes.
            if (MatchUtil.match645(content)) {
                // Byte 10 is read only when byte 9 equals 0x01; a value of 0x01 there adds a
                // power-off line and 0x02 a power-restore line, and other values add nothing.
                int ctrlCode = content[9] & 0xFF;
                if (ctrlCode == 0x01) {
                    byte mark = content[10];
                    if (mark == 0x01) {
                        util.appendLine().append("事件类型=> ").append("停电上报").setForegroundColor(Color.RED);
                    } else if (mark == 0x02) {
                        util.appendLine().append("事件类型=> ").append("复电上报").setForegroundColor(Color.GREEN);
                    }
                }
            } else if (MatchUtil.match698(content)) {
                if (MatchUtil.match698(content)) {
                    // A 698 packet only raises a toast, and nothing is appended to the log.
                    ToastUtils.showShort("698事件上报");
                }
            } else {
                // The bare layout needs four header bytes, so shorter content ends the report
                // after the packet lines.
                if (content.length < 4) {
                    return util;
                }
                // Device code, protocol type, address length and event flag are read unsigned, so
                // a byte of 0xFF gives 255 rather than -1.
                int deviceCode = content[0] & 0xFF;
                int type = content[1] & 0xFF;
                int contentLen = content[2] & 0xFF;
                int mark = content[3] & 0xFF;
                util.appendLine().append("设备类型=> ").append(Parser3762Utils.getDeviceType(deviceCode))
                        .setForegroundColor(Color.RED);
                util.appendLine().append("协议类型=> ").append(Parser3762Utils.getProtocolType(type))
                        .setForegroundColor(Color.RED);
                if (mark == 0x01) {
                    util.appendLine().append("事件类型=> ").append("停电上报").setForegroundColor(Color.RED);
                } else if (mark == 0x02) {
                    util.appendLine().append("事件类型=> ").append("复电上报").setForegroundColor(Color.GREEN);
                }
                // A length below 6 cannot hold a whole address, so only the type and event lines
                // are shown.
                if (contentLen < 6) {
                    return util;
                }
                // 每个上报节点地址占 6 字节
                int size = contentLen / 6;
                // Addresses start right after the four header bytes; for example, a length byte of
                // 12 gives two addresses, taken from content[4..9] and content[10..15], each
                // printed as byte-reversed hex.
                byte[] metersBytes = Arrays.copyOfRange(content, 3 + 1, content.length);
                for (int index = 0; index < size; index++) {
                    byte[] meterBytes = Arrays.copyOfRange(metersBytes, index * 6, index * 6 + 6);
                    String address = ConvertUtil.bytes2HexStringReverse(meterBytes);
                    util.appendLine().append("上报节点" + (index + 1) + "=> ")
                            .append(address)
                            .setForegroundColor(Color.RED);
                }
            }
        }
        return util;
    }
}
