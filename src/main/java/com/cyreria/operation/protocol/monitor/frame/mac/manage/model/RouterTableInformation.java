/*
 * Decodes a routing table message: an 8-byte header of four two-byte fields, then the direct sites
 * at 2 bytes each, then variable-length direct proxies. A running index carries the offset from
 * the site loop into the proxy loop. Each proxy's length is read from its own sub-site count
 * before its slice goes to DirectProxy. Parsing stops at the first proxy that does not fit and
 * keeps those already read.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model;

import com.cyreria.operation.protocol.monitor.frame.mac.IFrame;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.site.DirectSite;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 路由表信息
 */
public class RouterTableInformation implements IFrame {

    /**
     * 直连站点数
     */
    private byte[] directSiteCount;
    /**
     * 直连代理数
     */
    private byte[] directProxyCount;
    /**
     * 路由表大小
     */
    private byte[] routerTableSize;
    /**
     * 保留
     */
    private byte[] reserve;
    /**
     * 直连站点
     */
    private List<DirectSite> siteList;
    /**
     * 直连代理
     */
    private List<DirectProxy> proxyList;

    public RouterTableInformation(byte[] msduData) {
        // Below 8 bytes no field or list is set.
        if (FrameUtil.isEmpty(msduData) || msduData.length < 8) {
            return;
        }
        this.directSiteCount = Arrays.copyOfRange(msduData, 0, 2);
        this.directProxyCount = Arrays.copyOfRange(msduData, 2, 4);
        this.routerTableSize = Arrays.copyOfRange(msduData, 4, 6);
        this.reserve = Arrays.copyOfRange(msduData, 6, 8);

        int siteCount = siteCountInt();
        // All sites must fit; for example, 3 sites need 8 + 6 = 14 bytes. Otherwise both lists
        // stay empty and no proxy is read.
        if (msduData.length < siteCount * 2 + 8) {
            this.siteList = new ArrayList<>();
            this.proxyList = new ArrayList<>();
            return;
        }
        this.siteList = new ArrayList<>(siteCount);
        // After the loop the index points just past the last site; with no sites it stays at 8,
        // where the proxies begin.
        int index = 8;
        for (int i = 0; i < siteCount; i++) {
            index = 8 + i * 2;
            byte[] site = Arrays.copyOfRange(msduData, index, 8 + i * 2 + 2);
            siteList.add(new DirectSite(site));
            if (i == siteCount - 1) {
                index = 8 + i * 2 + 2;
            }
        }

        int proxyCount = pcoProxyCountInt();
        // This is only a lower bound of 2 bytes per proxy; each proxy's true size is checked
        // inside the loop.
        if (msduData.length < proxyCount * 2 + index) {
            this.proxyList = new ArrayList<>();
            return;
        }
        this.proxyList = new ArrayList<>(proxyCount);
        for (int i = 0; i < proxyCount; i++) {
            // Each proxy needs its 4-byte header so the sub-site count can be read at index + 2
            // and index + 3.
            if (msduData.length < index + 4) {
                return;
            }
            // A proxy's size is 4 header bytes plus 2 per sub-site, matching DirectProxy's layout;
            // for example, 3 sub-sites give 10 bytes.
            int proxyLength = ConvertUtil.byte2ToInt(msduData[index + 2], msduData[index + 3]) * 2 + 4;
            // A proxy that runs past the data ends parsing, and earlier proxies stay in proxyList.
            if (msduData.length < proxyLength + index) {
                return;
            }
            byte[] proxy = Arrays.copyOfRange(msduData, index, proxyLength + index);
            proxyList.add(new DirectProxy(proxy));
            index += proxyLength;
        }
    }

    /**
     * These converters read the header fields, so they need a header parsed from at least 8 bytes.
     */
    public int siteCountInt() {
        return ConvertUtil.byte2ToInt(this.directSiteCount[0], this.directSiteCount[1]);
    }

    public int pcoProxyCountInt() {
        return ConvertUtil.byte2ToInt(this.directProxyCount[0], this.directProxyCount[1]);
    }

    public int routerTableSizeInt() {
        return ConvertUtil.byte2ToInt(this.routerTableSize[0], this.routerTableSize[1]);
    }

    public int reserveInt() {
        return ConvertUtil.byte2ToInt(this.reserve[0], this.reserve[1]);
    }

    @Override
    public List<String> csvItemList() {
        // No extra CSV items are produced; all content is in toCsvString.
        return new ArrayList<>();
    }

    @Override
    public String toCsvString() {
        return siteCountInt() + "（直连站点数） " + pcoProxyCountInt() + "（直连代理数） "
                + routerTableSizeInt() + "（路由表大小） " + reserveInt() + "（保留） "
                + Arrays.toString(siteList.toArray()) + Arrays.toString(proxyList.toArray());
    }
}
