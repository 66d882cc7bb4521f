/*
 * Labels the TEI and reserved bits decoded by SiteTEI as belonging to a directly connected STA.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model.site;

/**
 * 直连站点
 */
public class DirectSite extends SiteTEI {
    public DirectSite(byte[] bytes) {
        super(bytes);
    }

    @Override
    public String toString() {
        return TEI + "（直连STA的TEI） " + reserve + "（保留-直连站点） ";
    }
}
