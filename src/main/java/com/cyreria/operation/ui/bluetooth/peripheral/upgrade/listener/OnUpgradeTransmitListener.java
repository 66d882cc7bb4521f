/*
 * Callbacks for the lifecycle of an upgrade transmission: start, progress, completion, stop,
 * failure, timeout, and each received byte.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.listener;

public interface OnUpgradeTransmitListener {
    void onStartTransmit();
    /**
     * The total pack count comes first and the count of packs already sent second.
     */
    void onTransmitProgress(int totalPack, int transmitPack);
    void onTransmitComplete();
    void onStopTransmit();
    void onTransmitFailed(String msg);
    void onTransmitTimeout();
    void onReceiveData(byte dat);
}
