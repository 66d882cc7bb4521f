/*
 * Hands out frame serial numbers from one static atomic counter, so every caller draws from the
 * same sequence.
 */
package com.cyreria.operation.protocol.gdw3762;

import java.util.concurrent.atomic.AtomicInteger;

public class PacketSerial {
    private static AtomicInteger serialNumber = new AtomicInteger(0);

    public static int getSerialNumberIncrement() {
        return serialNumber.getAndIncrement();
    }

    /**
     * Returns 0 to 15 in turn and resets after 15; getSerialNumberIncrement() never resets.
     */
    public static int getSerialNumber() {
        // 0-15 循环
        int i;
        do {
            i = serialNumber.get();
        } while (!serialNumber.compareAndSet(i, i == 0x0F ? 0 : i + 1));
        return i;
    }
}
