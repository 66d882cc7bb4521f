/*
 * Connection listener variant whose success callback carries the connected device address.
 */
package com.cyreria.operation.connect.listener;

public interface OnConnectBluetoothCppListener extends IConnectListener {

    void onConnect(String address);
}
