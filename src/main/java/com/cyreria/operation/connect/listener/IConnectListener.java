/*
 * Base callbacks shared by every connection listener: progress hint text and connection errors.
 */
package com.cyreria.operation.connect.listener;

/**
 * @className IConnectListener
 */
public interface IConnectListener {

    void onConnectHint(String hint);

    void onConnectError(Exception e);
}
