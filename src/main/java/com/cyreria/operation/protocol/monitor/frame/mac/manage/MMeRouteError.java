/*
 * Decodes a route error message. Byte 0 is the version, bytes 1–4 are the request serial, byte 5
 * is reserved, byte 6 is the unreachable site count, and any bytes after that are the site data.
 * Input shorter than 7 bytes leaves every field at its default. csvItemList adds a second cell
 * listing the sites, built from the count and the site data together.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeRouteError extends NetworkManageMessage {

    private int version;
    private byte[] routerRequestSerial;
    private int reserve;
    private int unreachableSiteCount;
    private byte[] unreachableSiteData;

    public MMeRouteError(byte[] data) {
        super(data);

        if (FrameUtil.isEmpty(data) || data.length < 7) {
            return;
        }
        // The byte is not masked, so versions of 0x80 and above come out negative.
        this.version = data[0];
        // 路由请求序列号长度为 4B
        this.routerRequestSerial = Arrays.copyOfRange(data, 1, 5);
        this.reserve = (data[5] & 0xFF);
        this.unreachableSiteCount = (data[6] & 0xFF);
        // With a zero count the site data stays null. Otherwise every byte from offset 7 to the
        // end is copied, whatever the count.
        if (unreachableSiteCount > 0) {
            this.unreachableSiteData = Arrays.copyOfRange(data, 7, data.length);
        }
    }

    @Override
    public List<String> csvItemList() {
        List<String> list = new ArrayList<>();
        list.add(toCsvString());
        // 不可达站点列表
        if (unreachableSiteCount > 0) {
            StringBuilder stringBuilder = new StringBuilder("不可达站点列表 ");
            for (int i = 0; i < unreachableSiteCount && (i + 1) * 2 <= unreachableSiteData.length; i++) {
                // Each entry is a hex pair followed by "TEI" and its index, with no separator, for
                // example "0102TEI00304TEI1".
                stringBuilder.append(
                        ConvertUtil.bytes2HexString(
                                Arrays.copyOfRange(unreachableSiteData, i * 2, (i + 1) * 2)
                        )
                ).append("TEI").append(i);
            }
            list.add(stringBuilder.toString());
        }

        return list;
    }

    @Override
    public String toCsvString() {
        return "路由错误 " +
                version +
                "（路由修复版本） " +
                (routerRequestSerial == null ? 0 : ConvertUtil.bytes2Int(routerRequestSerial, 0, 4, false)) +
                "（路由请求序列号） " +
                unreachableSiteCount +
                "（不可达站点数量） ";
    }

    @Override
    public String toString() {
        return "MMeRouteError{" + "version=" + version + ", routerRequestSerial=" +
                ConvertUtil.bytes2HexString(routerRequestSerial) + ", reserve=" +
                reserve + ", unreachableSiteCount=" + unreachableSiteCount +
                ", unreachableSiteData=" +
                ConvertUtil.bytes2HexString(unreachableSiteData) + "}";
    }
}
