/*
 * Decodes one 4-byte bind-CSMA time slot record from a beacon: three bytes of slot length, and a
 * fourth byte split into a 2-bit phase and a 6-bit reserve. It renders the record as a CSV
 * fragment or as a debug string. TimeSlotAssignmentItem builds one per 4-byte chunk of its
 * bind-CSMA block.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon.information;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class BCSMATimeSlotInformation {
    private byte[] bcsmaTimeSlotLength;
    /**
     * -1 marks input that was too short, and slotPhase then reports the unknown-phase label.
     */
    private int bcsmaTimeSlotPhase = -1;
    private int reserve;

    public BCSMATimeSlotInformation(byte[] data) {
        if (FrameUtil.isEmpty(data) || data.length<4) {
            bcsmaTimeSlotLength = new byte[3];
        } else {
            bcsmaTimeSlotLength = Arrays.copyOfRange(data, 0, 3);
            // The low two bits give the phase and the upper six the reserve, so 0x06 yields phase
            // 2 (B) and reserve 1.
            bcsmaTimeSlotPhase = data[3] & 3;
            reserve = (data[3] >> 2) & 63;
        }
    }
    public String slotPhase() {
        if(bcsmaTimeSlotPhase==0){
            return "(全相)";
        }
        if(bcsmaTimeSlotPhase==1){
            return "(A相)";
        }
        if(bcsmaTimeSlotPhase==2){
            return "(B相)";
        }
        if(bcsmaTimeSlotPhase==3){
            return "(C相)";
        }
        return "(未知相)";
    }

    public String toCsvString(){
        int slotLength = ConvertUtil.bytes2Int(bcsmaTimeSlotLength, 0, bcsmaTimeSlotLength.length, false);
        return slotLength + "(长度1ms) " + bcsmaTimeSlotPhase + slotPhase();
    }

    @Override
    public String toString() {
        return "BCSMATimeSlotInformation{" +
                "bcsmaTimeSlotLength=" + ConvertUtil.bytes2HexString(bcsmaTimeSlotLength) +
                ", bcsmaTimeSlotPhase=" + bcsmaTimeSlotPhase +
                ", reserve=" + reserve +
                '}';
    }
}
