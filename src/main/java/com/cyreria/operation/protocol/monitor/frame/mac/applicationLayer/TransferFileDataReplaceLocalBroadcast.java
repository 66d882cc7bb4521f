/*
 * Holds no state of its own; construction and both CSV methods defer to ApplicationLayerMessage,
 * so its rows and strings are the parent's for the same input.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import java.util.List;

public class TransferFileDataReplaceLocalBroadcast extends ApplicationLayerMessage {
    public TransferFileDataReplaceLocalBroadcast(byte[] businessMsg) {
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
