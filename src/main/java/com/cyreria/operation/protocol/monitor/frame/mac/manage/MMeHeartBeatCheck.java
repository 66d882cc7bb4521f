/*
 * Parses a heartbeat-check message body and renders it as text. The constructor needs at least 8
 * header bytes: two 12-bit TEIs, each packed with a 4-bit reserve nibble, then the maximum
 * discovered-site count and the bitmap size. Anything after byte 8 is the discovered-site bitmap.
 * toCsvString formats the header, csvItemList adds the bitmap as bits on a second line, and
 * toString wraps both lines.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeHeartBeatCheck extends NetworkManageMessage {

    /**
     * 原始源TEI
     */
    private int originSourceTEI;

    /**
     * 保留
     */
    private int reserve;

    /**
     * 发现站点数最大的站点TEI
     */
    private int discoverSiteMaximumTEI;

    /**
     * 保留
     */
    private int reserve0;

    /**
     * 最大的发现站点数
     */
    private byte[] maximumDiscoverSites;

    /**
     * 位图大小
     */
    private byte[] bitmapSize;

    /**
     * Holds every byte after the 8-byte header when the bitmap size is positive, and an empty
     * array otherwise. The constructor never leaves it null.
     */
    private byte[] discoverSiteBitmap;

    public MMeHeartBeatCheck(byte[] body) {
        super(body);
        if (FrameUtil.isEmpty(body) || body.length < 8) {
            this.discoverSiteBitmap = new byte[0];
            return;
        }
        // body[0] is the low byte and the low nibble of body[1] gives the high 4 bits, as in the
        // other TEI fields. The high nibble of body[1] is the reserve.
        this.originSourceTEI = ((body[1] & 0x0F) << 8 | (body[0] & 0xFF)) & 0x0FFF;
        this.reserve = body[1] >> 4 & 0x000F;
        this.discoverSiteMaximumTEI = ((body[3] & 0x0F) << 8 | (body[2] & 0xFF)) & 0x0FFF;
        this.reserve0 = body[3] >> 4 & 0x000F;
        this.maximumDiscoverSites = Arrays.copyOfRange(body, 4, 4 + 2);
        this.bitmapSize = Arrays.copyOfRange(body, 6, 6 + 2);
        // When the size field is positive, the whole tail from offset 8 is kept whatever its
        // length. The stored bitmap length can therefore differ from the size field.
        if (bitmapSizeInt() > 0) {
            this.discoverSiteBitmap = Arrays.copyOfRange(body, 8, body.length);
        } else {
            this.discoverSiteBitmap = new byte[0];
        }
    }

    /**
     * Returns 0 before parsing. Otherwise the field is the 2-byte copy from offset 6, so both
     * indexes exist.
     */
    private int bitmapSizeInt() {
        return !FrameUtil.isEmpty(this.bitmapSize) ? ConvertUtil.byte2ToInt(this.bitmapSize[0], this.bitmapSize[1]) : 0;
    }

    @Override
    public List<String> csvItemList() {
        List<String> resultList = new ArrayList<>();
        resultList.add(toCsvString());
        resultList.add(FrameUtil.isEmpty(this.discoverSiteBitmap) ? "" : ConvertUtil.bytes2Bits(this.discoverSiteBitmap));
        return resultList;
    }

    @Override
    public String toCsvString() {
        int stationSize;
        if (FrameUtil.isEmpty(this.maximumDiscoverSites)) {
            stationSize = 0;
        } else {
            stationSize = ConvertUtil.byte2ToInt(this.maximumDiscoverSites[0], this.maximumDiscoverSites[1]);
        }
        StringBuilder builder = new StringBuilder();
        builder.append("心跳检测 ");
        builder.append(this.originSourceTEI);
        builder.append("（原始源TEI） ");
        builder.append(this.reserve);
        builder.append("（保留） ");
        builder.append(this.discoverSiteMaximumTEI);
        builder.append("（发现站点数最大的站点TEI） ");
        builder.append(this.reserve0);
        builder.append("（保留） ");
        builder.append(stationSize);
        builder.append("（最大的发现站点数） ");
        builder.append(bitmapSizeInt());
        builder.append("（位图大小） ");
        return builder.toString();
    }

    @Override
    public String toString() {
        return "MMeHeartBeatCheck{" + Arrays.toString(this.csvItemList().toArray()) + "}";
    }
}
