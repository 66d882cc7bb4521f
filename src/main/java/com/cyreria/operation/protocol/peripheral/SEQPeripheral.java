/*
 * Hands out frame sequence numbers cycling through 0..255. After 255 is returned the counter
 * restarts, so the next call yields 0.
 */
package com.cyreria.operation.protocol.peripheral;

import java.util.concurrent.atomic.AtomicInteger;

public class SEQPeripheral {
    private static AtomicInteger SEQ = new AtomicInteger(0);

    public static int seq() {
        int seq;
        //循环0~255
        do {
            seq = SEQ.get();
        } while (!SEQ.compareAndSet(seq, seq == 255 ? 0 : seq + 1));
        return seq;
    }
}
