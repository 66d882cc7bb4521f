/*
 * Creates heap ByteBuffers of a given capacity. The order switches to little-endian only when the
 * platform's native order is big-endian, and otherwise ByteBuffer's default big-endian order is
 * kept.
 */
package com.cyreria.operation.protocol.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ByteBuffer工具类
 */
public class ByteBufferUtil {

    public static ByteBuffer getByteBuffer(int length) {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        if(ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN){
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        return buffer;
    }

    private ByteBufferUtil() {
    }
}
