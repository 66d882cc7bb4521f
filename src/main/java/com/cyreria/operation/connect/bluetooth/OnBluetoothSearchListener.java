/*
 * Callbacks from BluetoothClient discovery, delivered on the main thread, with bonded and unbonded
 * devices reported separately.
 */
package com.cyreria.operation.connect.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface OnBluetoothSearchListener {

    void onSearchNewerDevice(BluetoothDevice device);

    void onSearchPairedDevice(BluetoothDevice pairedDevice);

    void onSearchCompleted();
}
