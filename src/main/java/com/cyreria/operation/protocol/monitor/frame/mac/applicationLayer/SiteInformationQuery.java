/*
 * Passes its bytes to ApplicationLayerMessage and overrides both CSV methods only to return the
 * base results, so parsing and output match the parent.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import java.util.List;

public class SiteInformationQuery extends ApplicationLayerMessage {
    public SiteInformationQuery(byte[] businessMsg) {
        super(businessMsg);
    }

    @Override
    public List<String> csvItemList() {
        return super.csvItemList();
    }

    @Override
    public String toCsvString() {
        return super.toCsvString();
    }
}
