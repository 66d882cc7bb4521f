/*
 * Decodes a proxy-change confirmation that lists sub-stations as two-byte TEI entries, with packet
 * total and sequence numbers in its header. The constructor reads a 20-byte header with a running
 * index and keeps the remainder as raw entry bytes. It then cuts those bytes into SiteTEI objects,
 * as many as the sub-station count says. toCsvString renders the header fields, csvItemList adds
 * the sub-station list as a second item, and toString wraps that list.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.site.SiteTEI;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 代理变更数据帧
 *
 */
public class MMeChangeProxyCnf extends NetworkManageMessage {
    /**
     * 代理变更请求结果
     * <pre>
     *     0: 代理变更成功
     *     1: 保留
     * </pre>
     */
    private byte result;
    /**
     * 代理变更请求确认分包总数
     */
    private byte subpackageTotal;
    /**
     * 代理变更请求确认分包序号
     */
    private byte subpackageSerial;
    /**
     * 保留
     */
    private byte reserve;
    /**
     * 站点 TEI
     */
    private int siteTEI;
    /**
     * 保留位
     */
    private int reserve0;

    /**
     * 代理 TEI
     */
    private int proxyTEI;
    /**
     * 保留位
     */
    private int reserve1;
    /**
     * 端到端序列号
     */
    private byte[] end2EndSerial;
    /**
     * 路径序号
     */
    private byte[] pathSerial;
    /**
     * 子站数
     */
    private byte[] subSiteCount;
    /**
     * 保留位
     */
    private byte[] reserve2;
    /**
     * 子站点信息条目
     */
    private byte[] subSiteItem;

    /**
     * 子站点信息列表
     */
    private List<SiteTEI> subSiteList;

    public MMeChangeProxyCnf(byte[] frame) {
        super(frame);
        if (FrameUtil.isEmpty(frame)) {
            return;
        }
        // The header is four single bytes, two 2-byte TEI words, two 4-byte serials and two 2-byte
        // words, 20 bytes in total, and this check guarantees that length before any read.
        if (frame.length < 20) {
            return;
        }
        int index = 0;
        result = frame[index++];
        subpackageTotal = frame[index++];
        subpackageSerial = frame[index++];
        reserve = frame[index++];
        // Same packing as the other TEI words: the low byte plus the second byte's low nibble. The
        // second byte is read without advancing, so the next line takes the high nibble of that
        // same byte.
        siteTEI = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        reserve0 = (frame[index++] >> 4) & 0X0F;
        proxyTEI = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        reserve1 = (frame[index++] >> 4) & 0X0F;
        end2EndSerial = Arrays.copyOfRange(frame, index, index + 4);
        index+=4;
        pathSerial = Arrays.copyOfRange(frame, index, index + 4);
        index+=4;
        subSiteCount = Arrays.copyOfRange(frame, index, index + 2);
        index+=2;
        reserve2 = Arrays.copyOfRange(frame, index, index + 2);
        index+=2;
        // Everything after the header is kept. The count read below, not this array's length,
        // decides how many entries are built.
        subSiteItem = Arrays.copyOfRange(frame, index, frame.length);
        // The list is created only after the length checks, so a short frame leaves it null rather
        // than empty.
        subSiteList = new ArrayList<>();
        // This local shadows the byte[] field of the same name; subSiteSize() still reads the
        // field, and the local only holds the decoded count.
        int subSiteCount = subSiteSize();
        if (subSiteCount <= 0) {
            return;
        }
        // 每个子站点条目占 2 字节
        for (int i = 0; i < subSiteCount && (i + 1) * 2 <= subSiteItem.length; i++) {
            // Entry i occupies bytes 2i to 2i+1 of subSiteItem, so a count of 3 reads bytes 0–1,
            // 2–3 and 4–5. The loop stops at the last complete entry present in subSiteItem.
            byte[] subSiteTEI = Arrays.copyOfRange(subSiteItem, i * 2, (i + 1) * 2);
            // This local hides the int field siteTEI for the rest of the loop body.
            SiteTEI siteTEI = new SiteTEI(subSiteTEI);
            subSiteList.add(siteTEI);
        }
    }

    private int subSiteSize() {
        if (subSiteCount == null) {
            return 0;
        }
        return ConvertUtil.byte2ToInt(subSiteCount[0], subSiteCount[1]);
    }


    @Override
    public List<String> csvItemList() {
        List<String> commandList = new ArrayList<>();
        commandList.add(toCsvString());
        // With no entries the item still appears, carrying only the label, so the list always has
        // two items.
        if(FrameUtil.isEmpty(subSiteList)){
            commandList.add("子站点条目");
        }else{
            commandList.add("子站点条目: " + Arrays.toString(subSiteList.toArray()));
        }

        return commandList;
    }


    @Override
    public String toCsvString() {
        // 端到端序列号
        int end2EndSerialValue = 0;
        // Both serials default to 0 when FrameUtil.isEmpty reports the array empty. The reserved
        // byte and nibbles are decoded in the constructor but left out of this line.
        if (!FrameUtil.isEmpty(end2EndSerial)) {
            end2EndSerialValue = ConvertUtil.bytes2Int(end2EndSerial, 0, end2EndSerial.length, false);
        }
        // 路径序号
        int pathSerialValue = 0;
        if (!FrameUtil.isEmpty(pathSerial)) {
            pathSerialValue = ConvertUtil.bytes2Int(pathSerial, 0, pathSerial.length, false);
        }
        // 代理变更请求确认 结果（1B） 总分包数（1B） 分包序号（1B） 保留（1B） 站点 TEI（12bit）
        // 保留（4bit） 代理 TEI（12bit） 保留（4bit） 端到端序列号（4B） 路径序号（4B） 子站数（2B） 保留（2B）
        return "代理变更请求确认" + " " +
                resultStr(result) + "（结果） " +
                "" + (subpackageTotal & 0XFF) + "（总分包数） " +
                "" + (subpackageSerial & 0XFF) + "（分包序号） " +
                "" + siteTEI + "（站点TEI） " +
                "" + proxyTEI + "（代理TEI） " +
                "" + end2EndSerialValue + "（端到端序列号） " +
                "" + pathSerialValue + "（路径序号） " +
                "" + subSiteSize() + "（子站点数） " +
                "";
    }

    @Override
    public String toString() {
        return "MMeChangeProxyCnf{" + Arrays.toString(csvItemList().toArray()) + "}";
    }

    private String resultStr(byte resultByte) {
        // Only 0 is reported as success; every other byte value gets the reserved label.
        if (resultByte == 0) {
            return "代理变更成功";
        }
        return "保留";
    }
}
