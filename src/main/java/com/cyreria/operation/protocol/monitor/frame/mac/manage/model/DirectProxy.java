/*
 * Decodes one direct proxy PCO entry: a 12-bit TEI and 4 reserved bits in bytes 0-1, a two-byte
 * sub-site count in bytes 2-3, then one 2-byte PcoSubSite per sub-site. RouterTableInformation
 * passes in a slice sized from the same count, and toString prints the header followed by the
 * parsed sub-sites.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.site.PcoSubSite;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 直连代理PCO信息
 */
public class DirectProxy {

    /**
     * 直连代理PCO的TEI
     */
    private int pcoDirectTEI;
    /**
     * 保留
     */
    private int reserve;
    /**
     * 子站点数
     */
    private byte[] subSiteCount;
    /**
     * 子站点信息
     */
    private List<PcoSubSite> subSiteList;

    public DirectProxy(byte[] msduData) {
        // subSiteList is never left null, even for input too short to parse, so toString can
        // always list it.
        if (FrameUtil.isEmpty(msduData) || msduData.length < 4) {
            this.subSiteList = new ArrayList<>();
            return;
        }

        int low;
        int high;
        low = msduData[0] & 0xff;
        high = msduData[1] & 0x0f;
        this.pcoDirectTEI = ((high << 8) | low) & 0xfff;

        this.reserve = (msduData[1] >> 4) & 0xf;
        this.subSiteCount = Arrays.copyOfRange(msduData, 2, 4);

        int subSiteCount = subSiteCountInt(this.subSiteCount);
        // All sub-sites must fit; for example, 3 sub-sites need at least 4 + 3 * 2 = 10 bytes.
        // Otherwise the list stays empty while the TEI and count are kept.
        if (msduData.length < subSiteCount * 2 + 4) {
            this.subSiteList = new ArrayList<>();
            return;
        }
        this.subSiteList = new ArrayList<>(subSiteCount);

        for (int i = 0; i < subSiteCount; i++) {
            byte[] pcoSubSite = Arrays.copyOfRange(msduData, 4 + 2 * i, 4 + 2 * (i + 1));
            subSiteList.add(new PcoSubSite(pcoSubSite));
        }
    }

    /**
     * Returns 0 for a missing or short count field; otherwise returns the two bytes combined by
     * ConvertUtil.byte2ToInt.
     */
    public int subSiteCountInt(byte[] subSiteCount) {
        return FrameUtil.isEmpty(subSiteCount) || subSiteCount.length < 2 ? 0 : ConvertUtil.byte2ToInt(subSiteCount[0], subSiteCount[1]);
    }

    @Override
    public String toString() {
        return pcoDirectTEI + "（直连代理PCO的TEI） " + reserve + "（保留） " + subSiteCountInt(this.subSiteCount) + "（子站点数） " + Arrays.toString(this.subSiteList.toArray());
    }
}
