/*
 * Gives the start flag bit: 0 for a frame from the responding station, 1 from the initiating one.
 */
package com.cyreria.operation.protocol.gdw3761.enumerate;

public enum TransferPRM {
    // 报文方向：从动站
    DRIVEN(0x00),
    // 报文方向：启动站
    LAUNCH(0x01),;

    int PRM;

    TransferPRM(int prm) {
        PRM = prm;
    }

    public int prm() {
        return PRM;
    }
}
