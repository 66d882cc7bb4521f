/*
 * Contract for types that turn a peripheral error code into message text.
 */
package com.cyreria.operation.protocol.peripheral.error;

public interface ERROR {
    String errorMsg();
}
