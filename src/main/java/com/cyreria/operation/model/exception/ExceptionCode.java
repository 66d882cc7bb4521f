/*
 * Maps each kind of response failure to a fixed integer code, which code() returns.
 */
package com.cyreria.operation.model.exception;

public enum ExceptionCode {
    RESPONSE_NULL(2019),
    RESPONSE_FAIL(2020),
    RESPONSE_PARSE(2021);

    private int exceptionCode;

    private ExceptionCode(int code) {
        this.exceptionCode = code;
    }
    public int code() {
        return exceptionCode;
    }
}
