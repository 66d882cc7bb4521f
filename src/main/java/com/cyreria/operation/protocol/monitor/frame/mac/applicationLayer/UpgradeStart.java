/*
 * Forwards its bytes to the parent constructor, and both CSV overrides simply return
 * ApplicationLayerMessage's results.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import java.util.List;

public class UpgradeStart extends ApplicationLayerMessage {
    public UpgradeStart(byte[] businessMsg) {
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
