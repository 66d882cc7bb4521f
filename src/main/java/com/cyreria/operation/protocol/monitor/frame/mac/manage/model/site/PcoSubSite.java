/*
 * Reuses SiteTEI's two-byte decoding and only relabels its TEI and reserved bits as a sub-site's.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage.model.site;

/**
 * 子站点
 */
public class PcoSubSite extends SiteTEI {
    public PcoSubSite(byte[] bytes) {
        super(bytes);
    }

    @Override
    public String toString() {
        return TEI + "（子站点TEI） " + reserve + "（保留） ";
    }


}
