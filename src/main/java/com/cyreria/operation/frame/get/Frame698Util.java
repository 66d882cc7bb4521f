/*
 * Packs the 698 control byte from its bit fields.
 */
package com.cyreria.operation.frame.get;

/**
 * GDW698组帧辅助工具类
 */
public class Frame698Util {

    private Frame698Util() {}

    /**
     * 获取控制域
     *
     * @param DIR 传输方向 0、1
     * @param PRM 帧启动 0、1
     * @param sEVENTFLAG 上报标志
     * @param cFUN 功能码
     * @return 控制域
     */
    public static byte getControlField(int DIR, int PRM, int sEVENTFLAG, int cFUN) {
        // DIR lands in bit 7, PRM in bit 6, sEVENTFLAG in bit 5 and cFUN in the low bits, so
        // 0,1,0,3 gives 0x43; nothing is masked, so flags must stay 0 or 1 and cFUN below 32.
        return (byte) ((DIR << 7) | (PRM << 6) | (sEVENTFLAG << 5) | cFUN);
    }


}
