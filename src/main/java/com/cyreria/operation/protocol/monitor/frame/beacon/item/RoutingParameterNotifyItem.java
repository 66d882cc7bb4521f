/*
 * Splits an 8-byte routing parameter notice into four 2-byte fields: routing period, remaining
 * routing assessment time, and the proxy and discovery site list periods. Each pair becomes an int
 * through ConvertUtil.byte2ToInt. Getters expose the raw arrays, the unprefixed methods return the
 * decoded values, and toCsvString labels all four in seconds.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon.item;

import android.util.Log;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class RoutingParameterNotifyItem {
    private byte[] routerPeriod;
    private byte[] routerAssessRemaining;
    private byte[] proxySiteDiscoverListPeriod;
    private byte[] discoverSiteDiscoverListPeriod;

    public RoutingParameterNotifyItem(byte[] data){
        // Logs the raw input as hex before any length check, so short or empty frames are still
        // recorded.
        Log.i("RPNI",ConvertUtil.bytes2HexString(data));
        // Fewer than 8 bytes leaves all four arrays null; the int methods, toCsvString and
        // toString index them and so need a full 8-byte input.
        if(FrameUtil.isEmpty(data) || data.length< 8){
            return;
        }
        routerPeriod = Arrays.copyOfRange(data, 0, 2);
        routerAssessRemaining = Arrays.copyOfRange(data, 2, 4);
        proxySiteDiscoverListPeriod = Arrays.copyOfRange(data, 4, 6);
        discoverSiteDiscoverListPeriod = Arrays.copyOfRange(data, 6, 8);
    }

    public byte[] getRouterPeriod() {
        return routerPeriod;
    }

    /**
     * Combines the first two input bytes; the other three int methods do the same for bytes 2..3,
     * 4..5 and 6..7.
     */
    public int routerPeriod() {
        return ConvertUtil.byte2ToInt(routerPeriod[0],routerPeriod[1]);
    }

    public byte[] getRouterAssessRemaining() {
        return routerAssessRemaining;
    }

    public int routerAssessRemaining() {
        return ConvertUtil.byte2ToInt(routerAssessRemaining[0],routerAssessRemaining[1]);
    }

    public byte[] getProxySiteDiscoverListPeriod() {
        return proxySiteDiscoverListPeriod;
    }

    public int proxySiteDiscoverPeriod() {
        return ConvertUtil.byte2ToInt(proxySiteDiscoverListPeriod[0],proxySiteDiscoverListPeriod[1]);
    }

    public byte[] getDiscoverSiteDiscoverListPeriod() {
        return discoverSiteDiscoverListPeriod;
    }

    public int discoverSiteDiscoverPeriod() {
        return ConvertUtil.byte2ToInt(discoverSiteDiscoverListPeriod[0],discoverSiteDiscoverListPeriod[1]);
    }

    public String toCsvString(){
        return " 路由周期:" + routerPeriod() + "(S) 路由评估剩余时间:" + routerAssessRemaining() + "(S) 代理发现列表周期:" + proxySiteDiscoverPeriod() + "(S) 站点发现列表周期:" + discoverSiteDiscoverPeriod() + "(S) ";
    }

    @Override
    public String toString() {
        return "RoutingParameterNotifyItem{" +
                "routerPeriod=" + ConvertUtil.bytes2HexString(routerPeriod) + " - " + routerPeriod() +
                ", routerAssessRemaining=" + ConvertUtil.bytes2HexString(routerAssessRemaining) + " - " + routerAssessRemaining() +
                ", proxySiteDiscoverListPeriod=" + ConvertUtil.bytes2HexString(proxySiteDiscoverListPeriod) + " - "+proxySiteDiscoverPeriod() +
                ", discoverSiteDiscoverListPeriod=" + ConvertUtil.bytes2HexString(discoverSiteDiscoverListPeriod) + " - "+discoverSiteDiscoverPeriod() +
                '}';
    }

}
