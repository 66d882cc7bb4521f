/*
 * Builds the single control byte from a direction bit, a start flag and a communication type,
 * which must be set through the setters before controlByte() is called.
 */
package com.cyreria.operation.protocol.gdw3762;

public class ControlField3762 {
    /**
     * 传输方向位
     */
    private int DIR;
    /**
     * 启动标志位
     */
    private int PRM;
    /**
     * 通信方式
     */
    private int communicationType;

    /**
     * DIR goes to bit 7, PRM to bit 6 and the low five bits of the type to bits 0–4, with bit 5
     * left 0; for example DIR 1, PRM 0 and type 3 give 0x83. DIR and PRM are shifted without a
     * mask, so each must be 0 or 1.
     */
    public byte controlByte() {
        return (byte) (DIR << 7 | PRM << 6 | communicationType & 0x001F);
    }

    public int getDIR() {
        return DIR;
    }

    public void setDIR(int DIR) {
        this.DIR = DIR;
    }

    public int getPRM() {
        return PRM;
    }

    public void setPRM(int PRM) {
        this.PRM = PRM;
    }

    public int getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(int communicationType) {
        this.communicationType = communicationType;
    }

    @Override
    public String toString() {
        return "ControlField3762{" +
                "DIR=" + DIR +
                ", PRM=" + PRM +
                ", communicationType=" + communicationType +
                '}';
    }
}
