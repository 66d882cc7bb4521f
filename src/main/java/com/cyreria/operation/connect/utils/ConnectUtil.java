/*
 * Shared helper for connection clients: closes sockets and streams on teardown without letting a
 * null reference or a failing close interrupt the rest of the cleanup.
 */
package com.cyreria.operation.connect.utils;

import java.io.Closeable;
import java.io.IOException;

public class ConnectUtil {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private ConnectUtil() {
    }
}
