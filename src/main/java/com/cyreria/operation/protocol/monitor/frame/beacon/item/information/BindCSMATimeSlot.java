/*
 * Decodes a 4-byte binding CSMA slot entry. The first three bytes are kept as the slot length and
 * the low two bits of the fourth byte give the phase. timeSlotLength and timeSlotPhase turn these
 * into an int and a phase label, and toString prints both.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon.item.information;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * @描述 绑定CSMA时隙信息(专用CSMA)
 */
public class BindCSMATimeSlot {
    /**
     * 绑定CSMA时隙长度
     */
    private byte[] bindCSMATimeSlotLength;
    /**
     * 绑定CSMA时隙相位
     */
    private int bindCSMATimeSlotPhase;


    public BindCSMATimeSlot(byte[] bytes){
        // Any array not exactly 4 bytes long leaves an empty length and phase -1, which
        // timeSlotPhase reports as unknown.
        if(FrameUtil.isEmpty(bytes)||bytes.length!=4){
            bindCSMATimeSlotLength = new byte[0];
            bindCSMATimeSlotPhase = -1;
            return;
        }
        this.bindCSMATimeSlotLength = Arrays.copyOfRange(bytes,0,3);
        // Only bits 0–1 count, so a fourth byte of 0x06 gives 0x06 & 0x03 = 2, the B phase.
        this.bindCSMATimeSlotPhase = bytes[3]&0x03;
    }

    public int timeSlotLength(){
        return ConvertUtil.byte32Int(bindCSMATimeSlotLength);
    }

    public String timeSlotPhase(){

        if(bindCSMATimeSlotPhase == 0){
            return "全相线";
        }
        if(bindCSMATimeSlotPhase == 1){
            return "A相线";
        }
        if(bindCSMATimeSlotPhase == 2){
            return "B相线";
        }
        if(bindCSMATimeSlotPhase == 3){
            return "C相线";
        }
        return "未知相线";
    }

    @Override
    public String toString() {
        return "BindCSMATimeSlot{" +
                "bindCSMATimeSlotLength=" + timeSlotLength() +
                ", bindCSMATimeSlotPhase=" + timeSlotPhase() +
                '}';
    }
}
