/*
 * Models a frame's control byte as separate flag fields and packs them into one byte through an
 * eight-character binary string. DIR decides whether the third and fourth bits come from FCB and
 * FCV, or from ACD and a fixed 0. FUNCTION fills the low four bits.
 */
package com.cyreria.operation.protocol.gdw3761;

import com.cyreria.operation.protocol.util.ConvertUtil;

public class ControlField {
    private int DIR;
    private int PRM;
    /**
     * 帧计数有效位
     */
    private int FCV;
    /**
     * 一级数据
     */
    private int ACD;
    /**
     * 帧计数位
     */
    private int FCB;
    private int FUNCTION;

    public ControlField(int DIR, int PRM, int FCB, int FCV, int ACD, int FUNCTION) {
        this.DIR = DIR;
        this.PRM = PRM;
        this.FCB = FCB;
        this.FCV = FCV;
        this.ACD = ACD;
        this.FUNCTION = FUNCTION;
    }

    /**
     * 以DIR=0、PRM=1、ACD=0初始化控制域C
     */
    public ControlField(int FCB, int FCV, int FUNCTION) {
        this.DIR = 0;
        this.PRM = 1;
        this.ACD = 0;
        this.FCB = FCB;
        this.FCV = FCV;
        this.FUNCTION = FUNCTION;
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

    public int getFCB() {
        return FCB;
    }

    public void setFCB(int FCB) {
        this.FCB = FCB;
    }

    public int getFCV() {
        return FCV;
    }

    public void setFCV(int FCV) {
        this.FCV = FCV;
    }

    public int getACD() {
        return ACD;
    }

    public void setACD(int ACD) {
        this.ACD = ACD;
    }

    public int getFUNCTION() {
        return FUNCTION;
    }

    public void setFUNCTION(int FUNCTION) {
        this.FUNCTION = FUNCTION;
    }

    public byte controlByte() {
        // Example: the three-argument constructor with FCB 1, FCV 0 and FUNCTION 11 gives 0110
        // followed by the FUNCTION bits, i.e. 01101011 = 0x6B, provided int2Bit4 yields four
        // binary digits.
        return (byte) Integer.parseInt(binaryString(), 2);
    }

    public String binaryString() {
        // Each flag must be 0 or 1, since it is appended as decimal text. A 2 would put '2' in the
        // string, and parseInt with radix 2 would then throw NumberFormatException.
        StringBuilder stringBuilder = new StringBuilder(8);
        stringBuilder.append(DIR);
        stringBuilder.append(PRM);
        if (DIR == 1) {
            stringBuilder.append(ACD);
            stringBuilder.append(0);
        } else {
            stringBuilder.append(FCB);
            stringBuilder.append(FCV);
        }
        return stringBuilder.append(ConvertUtil.int2Bit4(FUNCTION)).toString();
    }

    @Override
    public String toString() {
        return "ControlField{" +
                "DIR=" + DIR +
                ", PRM=" + PRM +
                ", FCB=" + FCB +
                ", FCV=" + FCV +
                ", ACD=" + ACD +
                ", FUNCTION=" + FUNCTION +
                '}';
    }
}
