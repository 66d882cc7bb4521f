/*
 * Wraps a ConnectResponse built from the whole APDU; dar and length keep their defaults.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.appClass.ConnectResponse;

public class ParseConnectResponse extends Parse698 {
    public ConnectResponse connectResponse;

    public ParseConnectResponse(byte[] dat) {
        connectResponse = new ConnectResponse(dat);
    }
}
