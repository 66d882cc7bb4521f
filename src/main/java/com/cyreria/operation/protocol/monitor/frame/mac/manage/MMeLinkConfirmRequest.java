/*
 * Parses a link-confirm request body: a 1-byte version, a 4-byte route request serial, a reserve
 * byte and a site count, followed by the confirm-site data. toCsvString prints the header fields,
 * and csvItemList adds a line of 2-byte TEI entries read from that data.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeLinkConfirmRequest extends NetworkManageMessage {

    /**
     * 版本
     */
    private int version;

    /**
     * 路由请求序列号
     */
    private byte[] routerRequestSerial;

    /**
     * 保留
     */
    private int reserve;

    /**
     * 确认站点数量
     */
    private int confirmSiteCount;

    /**
     * 确认站点数据
     */
    private byte[] confirmSiteData;

    public MMeLinkConfirmRequest(byte[] body) {
        super(body);
        if (!FrameUtil.isEmpty(body) && body.length >= 7) {
            // Unlike the bytes after it, version is not masked with 0xFF, so it ranges from -128
            // to 127.
            this.version = body[0];
            this.routerRequestSerial = Arrays.copyOfRange(body, 1, 1 + 4);
            this.reserve = body[5] & 0x0FF;
            this.confirmSiteCount = body[6] & 0x0FF;
            // confirmSiteData stays null when the count is 0 or the body is shorter than 7 bytes.
            // Otherwise it holds the whole tail, whatever its length.
            if (this.confirmSiteCount > 0) {
                this.confirmSiteData = Arrays.copyOfRange(body, 7, body.length);
            }
        }
    }

    @Override
    public List<String> csvItemList() {
        List<String> resultList = new ArrayList<>();
        resultList.add(toCsvString());
        // The site list line appears only when confirmSiteCount exceeds 0. It prints
        // confirmSiteCount entries, capped by the number of whole 2-byte entries in the data;
        // a count of 10 with 6 data bytes prints 3.
        if (this.confirmSiteCount > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("确认站点列表 ");
            int count = this.confirmSiteCount;
            int available = FrameUtil.isEmpty(this.confirmSiteData) ? 0 : this.confirmSiteData.length / 2;
            count = Math.min(count, available);
            for (int n = 0; n < count; n++) {
                byte[] tei = Arrays.copyOfRange(this.confirmSiteData, n * 2, (n + 1) * 2);
                builder.append(ConvertUtil.bytes2HexString(tei));
                builder.append("TEI");
                builder.append(n);
            }
            resultList.add(builder.toString());
        }
        return resultList;
    }

    @Override
    public String toCsvString() {
        StringBuilder builder = new StringBuilder();
        builder.append("路由错误 ");
        builder.append(this.version);
        builder.append("（路由修复版本） ");
        builder.append(this.routerRequestSerial == null ? 0 : ConvertUtil.bytes2Int(this.routerRequestSerial, 0, 4, false));
        builder.append("（路由请求序列号） ");
        builder.append(this.confirmSiteCount);
        builder.append("（确认站点数量） ");
        return builder.toString();
    }

    /**
     * Prints the serial and the site data as hex instead of decoding them.
     */
    @Override
    public String toString() {
        return "MMeLinkConfirmRequest{" +
                "version=" + version +
                ", routerRequestSerial=" + ConvertUtil.bytes2HexString(routerRequestSerial) +
                ", reserve=" + reserve +
                ", confirmSiteCount=" + confirmSiteCount +
                ", confirmSiteData=" + ConvertUtil.bytes2HexString(confirmSiteData) +
                '}';
    }
}
