/*
 * Gives the transfer direction bit: 0 for master to terminal, 1 for terminal to master, read
 * through dir().
 */
package com.cyreria.operation.protocol.gdw3761.enumerate;

public enum TransferDIR {
    // 传输方向：下（主->从）
    MASTER_DOWN(0x00),
    // 传输方向：上（从->主）
    TERMINAL_UP(0x01),;

    int DIR;

    TransferDIR(int dir) {
        DIR = dir;
    }

    public int dir() {
        return DIR;
    }
}
