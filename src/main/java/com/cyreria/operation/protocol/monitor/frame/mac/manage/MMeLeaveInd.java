/*
 * Parses a leave-indication message body. A 16-byte header holds a 2-byte reason code, a 2-byte
 * site count, a 2-byte delay time and 10 reserved bytes. The header is followed by 6-byte site MAC
 * addresses. The header count decides whether the MAC tail is kept. toCsvString decodes the reason
 * and lists MACs by that count, while csvItemList lists them by the actual tail length.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeLeaveInd extends NetworkManageMessage {

    private byte[] reason;

    private byte[] siteTotal;

    private byte[] delayTime;

    private byte[] reserve;

    /**
     * All bytes after the 16-byte header. They are kept only when the header count is nonzero and
     * the body holds at least count times 6 of them; extra trailing bytes are kept too.
     */
    private byte[] siteMacs;

    public MMeLeaveInd(byte[] body) {
        super(body);
        // Bodies shorter than 16 bytes leave every field null.
        if (!FrameUtil.isEmpty(body) && body.length >= 16) {
            this.reason = Arrays.copyOfRange(body, 0, 2);
            this.siteTotal = Arrays.copyOfRange(body, 2, 4);
            this.delayTime = Arrays.copyOfRange(body, 4, 6);
            this.reserve = Arrays.copyOfRange(body, 6, 16);
            int siteTotalCount = siteTotalCount();
            // With a count of 2 the body must be at least 28 bytes. A 30-byte body still keeps all
            // 14 tail bytes.
            if (siteTotalCount != 0 && body.length >= 16 + siteTotalCount * 6) {
                this.siteMacs = Arrays.copyOfRange(body, 16, body.length);
            } else {
                this.siteMacs = new byte[0];
            }
        }
    }

    /**
     * Reason codes 0, 1 and 2 have labels. Any other code, or an unparsed reason, is reported as
     * reserved.
     */
    private String reasonStr() {
        if (FrameUtil.isEmpty(this.reason)) {
            return "保留";
        }
        int reasonInt = ConvertUtil.byte2ToInt(this.reason[0], this.reason[1]);
        if (reasonInt == 0) {
            return "CCO通知站点立即离线";
        } else if (1 == reasonInt) {
            return "CCO判断网络拓扑的层级超过上限。";
        } else if (2 == reasonInt) {
            return "CCO判断站点不在最新的白名单中";
        } else {
            return "保留";
        }
    }

    private int siteTotalCount() {
        return FrameUtil.isEmpty(this.siteTotal) ? 0 : ConvertUtil.byte2ToInt(this.siteTotal[0], this.siteTotal[1]);
    }

    private String macsString() {
        int total = siteTotalCount();
        // Returns empty text when the tail is shorter than the header count requires, so every
        // 6-byte slice below lies inside the stored bytes.
        if (total > 0 && (FrameUtil.isEmpty(this.siteMacs) || this.siteMacs.length < total * 6)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < total; index++) {
            byte[] mac = Arrays.copyOfRange(this.siteMacs, index * 6, (index + 1) * 6);
            builder.append(ConvertUtil.bytes2HexString(mac));
            builder.append("MAC[");
            builder.append(index);
            builder.append("]");
        }
        return builder.toString();
    }

    @Override
    public List<String> csvItemList() {
        List<String> resultList = new ArrayList<>();
        resultList.add(toCsvString());
        if (FrameUtil.isEmpty(this.siteMacs)) {
            resultList.add("站点MAC地址 ");
        } else if (this.siteMacs.length % 6 != 0) {
            resultList.add("站点MAC地址 " + ConvertUtil.bytes2HexString(this.siteMacs));
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("站点MAC地址 ");
            // The MAC count here comes from the tail length, not the header count, so extra
            // trailing MACs also appear in this list.
            int total = this.siteMacs.length / 6;
            for (int index = 0; index < total; index++) {
                byte[] mac = Arrays.copyOfRange(this.siteMacs, index * 6, (index + 1) * 6);
                builder.append(ConvertUtil.bytes2HexString(mac));
                builder.append("MAC");
                builder.append(index);
            }
            resultList.add(builder.toString());
        }
        return resultList;
    }

    @Override
    public String toCsvString() {
        int delayTime;
        if (FrameUtil.isEmpty(this.delayTime)) {
            delayTime = 0;
        } else {
            delayTime = ConvertUtil.byte2ToInt(this.delayTime[0], this.delayTime[1]);
        }
        StringBuilder builder = new StringBuilder();
        builder.append("离线指示 ");
        builder.append(reasonStr());
        builder.append("（原因） ");
        builder.append(siteTotalCount());
        builder.append("（站点总数） ");
        builder.append(delayTime);
        builder.append("（延迟时间） ");
        builder.append(macsString());
        builder.append("（站点MAC地址）");
        return builder.toString();
    }
}
