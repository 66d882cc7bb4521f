/*
 * A checked IOException subtype that carries only a message and signals a missing, failed or
 * unparsable response.
 */
package com.cyreria.operation.model.exception;

import java.io.IOException;

public class ResponseException extends IOException {
    public ResponseException(String s) {
        super(s);
    }
}
