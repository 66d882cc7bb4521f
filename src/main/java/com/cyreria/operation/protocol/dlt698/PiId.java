/*
 * Hands out request numbers 0 through 0x3F in turn from a static counter, wrapping back to 0 after
 * 0x3F.
 */
package com.cyreria.operation.protocol.dlt698;

public class PiId {
    private static int piId = 0x00;

    public static int getPiId () {
        int current = piId;
        if(current == 0x3F) {
            piId = 0x00;
            return current;
        }
        piId = current + 1;
        return current;
    }

    private PiId() {}
}
