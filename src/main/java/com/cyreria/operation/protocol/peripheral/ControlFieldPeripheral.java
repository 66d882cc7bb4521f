/*
 * Holds the peripheral control flags and packs them into one control byte. The bits are dir D7,
 * master D6, error D5, cipher D4 and mac D3, with D2..D0 always 0.
 */
package com.cyreria.operation.protocol.peripheral;

public class ControlFieldPeripheral {
    // 传输方向 1 Bit
    private byte dir = 0;
    // 发起标志 1 Bit
    private byte master = 1;
    private byte error = 0;

    private byte cipher = 0;
    private byte mac = 0;


    public byte field() {
        // Each flag must be 0 or 1, or it spills into higher bits. With the defaults (master 1,
        // all others 0) the byte is 0x40.
        return (byte) (dir << 7 | master << 6 | error << 5 | cipher << 4 | mac << 3);
    }


    public void setDir(byte dir) {
        this.dir = dir;
    }

    public void setMaster(byte master) {
        this.master = master;
    }

    public void setError(byte error) {
        this.error = error;
    }

    public void setCipher(byte cipher) {
        this.cipher = cipher;
    }

    public void setMacFlag(byte mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "ControlFieldPeripheral{" +
                "dir=" + dir +
                ", master=" + master +
                ", error=" + error +
                ", cipher=" + cipher +
                ", mac=" + mac +
                '}';
    }
}
