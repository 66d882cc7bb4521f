/*
 * Decodes a zero-cross NTB collection indication of at least 8 bytes. Bytes 0–1 hold a 12-bit TEI
 * and a 4-bit reserve; byte 2 selects the site mode, byte 3 the collection period and byte 4 the
 * count, and bytes 5–7 are reserved. The mode and period codes are turned into labels for the
 * single CSV cell.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeZeroCrossNTBCollectInd extends NetworkManageMessage {
    /**
     * 12b
     */
    private int TEI;
    /**
     * 4b
     */
    private int reserve;
    /**
     * 采集站点
     */
    private byte collectSite;
    /**
     * 采集周期
     */
    private byte collectPeriod;
    /**
     * 采集数量
     */
    private byte collectSize;
    /**
     * 保留位 3B
     */
    private byte[] reserve0;

    public MMeZeroCrossNTBCollectInd(byte[] data) {
        super(data);

        if (FrameUtil.isEmpty(data) || data.length < 8) {
            return;
        }
        // The low nibble of byte 1 is placed above byte 0. For example, 0x34 and 0xA1 give TEI
        // 0x134 = 308 and a reserve of 10.
        this.TEI = (((data[1] & 0x0F) << 8) | (data[0] & 0xFF)) & 0x0FFF;
        this.reserve = ((data[1] >> 4) & 0x0F);
        this.collectSite = data[2];
        this.collectPeriod = data[3];
        this.collectSize = data[4];
        this.reserve0 = Arrays.copyOfRange(data, 5, 8);
    }

    /**
     * The byte is compared after masking, so only an unsigned 0 or 1 has a label; every other
     * value prints as reserved.
     */
    private String collectSiteStr() {
        if (0 == (this.collectSite & 0xFF)) {
            return "指定单站点采集";
        } else if (1 == (this.collectSite & 0xFF)) {
            return "指定全网站点采集";
        }
        return "保留";
    }

    /**
     * Code 0 means half a power-line cycle and code 1 means one full cycle; other codes print as
     * reserved.
     */
    private String collectPeriodStr() {
        if (0 == (this.collectPeriod & 0xFF)) {
            return "二分之一电力线周期";
        } else if (1 == (this.collectPeriod & 0xFF)) {
            return "一个电力线周期";
        }
        return "保留";
    }

    @Override
    public List<String> csvItemList() {
        List<String> list = new ArrayList<>();
        list.add(toCsvString());
        return list;
    }

    @Override
    public String toCsvString() {
        // The count is masked, so it prints from 0 to 255. The three reserved bytes are not
        // printed.
        return "过零NTB采集指示 " +
                TEI +
                "（TEI） " +
                reserve +
                "（保留） " +
                this.collectSiteStr() +
                "（采集站点） " +
                this.collectPeriodStr() +
                "（采集周期） " +
                (this.collectSize & 0xFF) +
                "（采集数量）";
    }
}
