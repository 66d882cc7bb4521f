/*
 * Holds an encoded APDU byte array for subclasses; getType returns byte 0, the service type.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.FieldDlt698;

public class Apdu {
    public byte[] apdu;

    public Apdu() {
    }

    public Apdu(FieldDlt698 dat) {
        apdu = dat.apdu;
    }

    public byte getType() {
        return apdu[0];
    }

}
