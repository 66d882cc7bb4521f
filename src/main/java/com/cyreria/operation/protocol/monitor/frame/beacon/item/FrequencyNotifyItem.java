/*
 * Parses a 5-byte frequency-switch notice: byte 0 is the target band, and bytes 1..4 hold the
 * remaining switch time, which toCsvString labels in milliseconds.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon.item;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class FrequencyNotifyItem {
    private byte frequencyTarget;
    private byte[] frequencySwitchRemaining;

    public FrequencyNotifyItem(byte[] data){
        // Shorter input leaves the remaining-time array null, so frequencySwitchRemaining() and
        // toCsvString need at least 5 bytes.
        if(FrameUtil.isEmpty(data) || data.length<5){
            return;
        }
        frequencyTarget = data[0];
        frequencySwitchRemaining = Arrays.copyOfRange(data, 1, 5);
    }

    public byte targetFrequency(){
        return frequencyTarget;
    }
    public byte[] getFrequencySwitchRemaining(){
        return frequencySwitchRemaining;
    }

    public int frequencySwitchRemaining(){
        return ConvertUtil.bytes2Int(frequencySwitchRemaining,0,4,false);
    }

    public String toCsvString(){
        // The target prints as a signed byte here, while toString masks it with 255 to show
        // 0..255.
        return " 目标频段:"+(frequencyTarget) + " 频段切换剩余时间:" + frequencySwitchRemaining() + "（1毫秒）";
    }

    @Override
    public String toString() {
        return "FrequencyNotifyItem{" +
                "frequencyTarget=" + (frequencyTarget & 255) +
                ", frequencySwitchRemaining=" + ConvertUtil.bytes2HexString(frequencySwitchRemaining) +
                '}';
    }

    /**
     * Maps the given byte, not the field, to a band label: 0 and 1 name bands, and anything else
     * is reserved.
     */
    public String frequencyStr(byte frequencyTarget){
        if (frequencyTarget == 0) {
            return "频段0";
        } else if (frequencyTarget == 1){
            return "频段1";
        }
        return "保留频段";
    }
}
