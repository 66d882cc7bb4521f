/*
 * Decodes a proxy-change request made of seven packed 12-bit TEI words: the station, five new
 * proxies and the old proxy, each followed by a 4-bit reserved nibble. After them come type and
 * reason bytes, a 4-byte end-to-end serial, a phase byte and three reserved bytes. The constructor
 * fills the fields in that fixed order with one running index. toCsvString turns them into a
 * single labelled line, mapping type, reason and the three 2-bit phase codes to text through small
 * lookups. csvItemList holds only that line, and toString wraps the list.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 代理变更请求数据帧。
 *
 */
public class MMeChangeProxyReq extends NetworkManageMessage {
    /**
     * 站点 TEI
     */
    private int siteTEI;
    /**
     * 保留位
     */
    private int reserve;
    /**
     * 新代理 TEI0
     */
    private int newProxyTEI0;
    /**
     * 保留位
     */
    private int reserve0;
    /**
     * 新代理 TEI1
     */
    private int newProxyTEI1;
    /**
     * 保留位
     */
    private int reserve1;
    /**
     * 新代理 TEI2
     */
    private int newProxyTEI2;
    /**
     * 保留位
     */
    private int reserve2;
    /**
     * 新代理 TEI3
     */
    private int newProxyTEI3;
    /**
     * 保留位
     */
    private int reserve3;
    /**
     * 新代理 TEI4
     */
    private int newProxyTEI4;
    /**
     * 保留位
     */
    private int reserve4;
    /**
     * 旧代理 TEI
     */
    private int oldProxyTEI;
    /**
     * 保留位
     */
    private int reserve5;
    /**
     * 代理类型
     * <pre>
     *      0： 站点动态选择的代理
     *      1： 保留
     * </pre>
     */
    private byte proxyType;
    /**
     * 代理变更原因
     * <pre>
     *     0： 未知
     *     1： 周期代理变更
     *     2： 保留
     * </pre>
     */
    private byte reason;
    /**
     * 端到端序列号
     */
    private byte[] end2EndSerial;
    /**
     * 站点相线
     */
    private byte sitePhase;
    /**
     * 保留
     */
    private int reserve6;
    /**
     * 保留
     */
    private byte[] reserve7;

    public MMeChangeProxyReq(byte[] frame) {
        super(frame);
        if (FrameUtil.isEmpty(frame)) {
            return;
        }
        // Seven 2-byte TEI words, two single bytes, four serial bytes, the phase byte and three
        // reserved bytes add up to exactly 24, so every read below stays inside the frame.
        if (frame.length < 24) {
            return;
        }
        int index = 0;
        // Each TEI line reads the low byte with index++ and the next byte's low nibble without
        // advancing. The following reserve line reads that same byte's high nibble and then
        // advances, so each pair of lines consumes two bytes, and reordering them shifts every
        // later field. Example: bytes 0x0A, 0x31 give TEI 0x10A = 266 and reserve 3.
        siteTEI = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        reserve = (frame[index++] >> 4) & 0X0F;
        newProxyTEI0 = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        reserve0 = (frame[index++] >> 4) & 0X0F;
        newProxyTEI1 = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        reserve1 = (frame[index++] >> 4) & 0X0F;
        newProxyTEI2 = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        reserve2 = (frame[index++] >> 4) & 0X0F;
        newProxyTEI3 = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        reserve3 = (frame[index++] >> 4) & 0X0F;
        newProxyTEI4 = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        reserve4 = (frame[index++] >> 4) & 0X0F;
        oldProxyTEI = ((frame[index++] & 0XFF) | (frame[index] & 0X0F) << 8) & 0XFFF;
        reserve5 = (frame[index++] >> 4) & 0X0F;
        proxyType = frame[index++];
        reason = frame[index++];
        end2EndSerial = Arrays.copyOfRange(frame, index, index + 4);
        index+=4;

        // The whole phase byte is stored, and its top two bits are also split out into reserve6;
        // toCsvString decodes the lower six bits itself.
        sitePhase = frame[index];
        reserve6 = (frame[index++] >> 6) & 0X03;
        // The index is not advanced after this copy because it is the last field.
        reserve7 = Arrays.copyOfRange(frame, index, index + 3);
    }



    @Override
    public List<String> csvItemList() {
        List<String> commandList = new ArrayList<>();
        commandList.add(toCsvString());
        return commandList;
    }


    @Override
    public String toCsvString() {
        // 端到端序列号
        int end2EndSerialValue = 0;
        if (!FrameUtil.isEmpty(end2EndSerial)) {
            end2EndSerialValue = ConvertUtil.bytes2Int(end2EndSerial, 0, end2EndSerial.length, false);
        }
        // 相线
        int phaseA;
        int phaseB;
        int phaseC;
        // Bits 0–1, 2–3 and 4–5 hold the three phase codes, and the 0x03 mask removes any sign
        // extension. Example: 0x39 gives 1, 2 and 3, printed as "1(A相) 2(B相) 3(C相) ".
        phaseA = sitePhase & 0X03;
        phaseB = (sitePhase >> 2) & 0X03;
        phaseC = (sitePhase >> 4) & 0X03;
        String phaseText = "" + phaseA + phaseStr(phaseA) +
                phaseB + phaseStr(phaseB) +
                phaseC + phaseStr(phaseC) +
                "";

        // 站点 TEI（12bit） 保留（4bit） 新代理 TEI0（12bit） 保留（4bit） 新代理 TEI1（12bit） 保留（4bit）
        // 新代理 TEI2（12bit） 保留（4bit） 新代理 TEI3（12bit） 保留（4bit） 新代理 TEI4（12bit） 保留（4bit）
        // 旧代理 TEI（12bit） 保留（4bit） 代理类型（1B） 代理变更原因（1B） 端到端序列号（4B） 站点相线（1B） 保留（3B）
        return "代理变更请求" + " " +
                "" + siteTEI + "（站点TEI） " +
                "" + newProxyTEI0 + "（新代理TEI0） " +
                "" + newProxyTEI1 + "（新代理TEI1） " +
                "" + newProxyTEI2 + "（新代理TEI2） " +
                "" + newProxyTEI3 + "（新代理TEI3） " +
                "" + newProxyTEI4 + "（新代理TEI4） " +
                "" + oldProxyTEI + "（旧代理TEI） " +
                "" + proxyTypeStr(proxyType) + "（代理类型） " +
                "" + reasonStr(reason) + "（原因） " +
                "" + end2EndSerialValue + "（端到端序列号） " +
                "站点相线 " + phaseText +
                "";
    }

    @Override
    public String toString() {
        return "MMeChangeProxyReq{" + Arrays.toString(csvItemList().toArray()) + "}";
    }

    /**
     * Codes 1, 2 and 3 map to the A, B and C labels. 0 is the only other value a 2-bit field can
     * take, and it gets the N label.
     */
    private String phaseStr(int phase){
        if(1 == phase){
            return "(A相) ";
        }
        if(2 == phase){
            return "(B相) ";
        }
        if(3 == phase){
            return "(C相) ";
        }
        return "(N相) ";
    }
    /**
     * The byte argument widens with its sign, so any value other than 0, including 0x80–0xFF seen
     * as negatives, gets the reserved label.
     */
    private String proxyTypeStr(int type) {
        if (type == 0) {
            return "站点动态选择的代理";
        }
        return "保留";
    }
    /**
     * 0 and 1 have their own labels; every other value falls through to the reserved label.
     */
    private String reasonStr(int reason) {
        if (reason == 0) {
            return "未知";
        }
        if(1 == reason){
            return "周期代理变更";
        }
        return "保留";
    }
}
