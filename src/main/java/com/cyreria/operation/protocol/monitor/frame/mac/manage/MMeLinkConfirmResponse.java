/*
 * Holds a link-confirm response: the constructor passes the body to NetworkManageMessage and reads
 * nothing itself. toCsvString returns the superclass text and csvItemList returns null, so callers
 * must check that list for null.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;

import java.util.List;

public class MMeLinkConfirmResponse extends NetworkManageMessage {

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
     * 优化标志
     */
    private int pathOptimizationFlag;

    /**
     * 质量
     */
    private int channelQuality;

    /**
     * 层级
     */
    private int level;

    public MMeLinkConfirmResponse(byte[] body) {
        super(body);
    }

    @Override
    public String toCsvString() {
        return super.toCsvString();
    }

    @Override
    public List<String> csvItemList() {
        return null;
    }
}
