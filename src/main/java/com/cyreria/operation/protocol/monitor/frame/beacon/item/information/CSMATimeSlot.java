/*
 * Decodes a 4-byte CSMA slot entry: three bytes of slot length and a phase in the low two bits of
 * the last byte. timeSlotLength and timeSlotPhase convert these to an int and a phase label for
 * toString.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon.item.information;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * @描述 CSMA时隙信息
 */
public class CSMATimeSlot {
    /**
     * CSMA时隙长度
     */
    private byte[] CSMATimeSlotLength;
    /**
     * CSMA时隙相位
     */
    private int CSMATimeSlotPhase;

    public CSMATimeSlot(byte[] bytes){
        // An array of any length other than 4 leaves an empty length and phase -1, which falls
        // through to the unknown-phase label.
        if(FrameUtil.isEmpty(bytes)||bytes.length!=4){
            CSMATimeSlotLength = new byte[0];
            CSMATimeSlotPhase = -1;
            return;
        }
        this.CSMATimeSlotLength = Arrays.copyOfRange(bytes,0,3);
        // The upper six bits of the fourth byte are dropped, so 0x07 gives phase 3, the C phase.
        this.CSMATimeSlotPhase = bytes[3]&0x03;
    }

    public int timeSlotLength(){
        return ConvertUtil.byte32Int(CSMATimeSlotLength);
    }

    public String timeSlotPhase(){

        if(CSMATimeSlotPhase == 0){
            return "全相线";
        }
        if(CSMATimeSlotPhase == 1){
            return "A相线";
        }
        if(CSMATimeSlotPhase == 2){
            return "B相线";
        }
        if(CSMATimeSlotPhase == 3){
            return "C相线";
        }
        return "未知相线";
    }

    @Override
    public String toString() {
        return "CSMATimeSlot{" +
                "CSMATimeSlotLength=" + timeSlotLength() +
                ", CSMATimeSlotPhase=" + timeSlotPhase() +
                '}';
    }
}
