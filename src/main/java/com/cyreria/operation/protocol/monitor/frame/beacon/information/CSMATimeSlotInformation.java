/*
 * Decodes one 4-byte CSMA time slot record the same way as the bind-CSMA variant: bytes 0..2 hold
 * the slot length, and byte 3 packs a 2-bit phase under a 6-bit reserve. TimeSlotAssignmentItem
 * slices its CSMA block into 4-byte chunks and appends each record's CSV text.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon.information;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class CSMATimeSlotInformation {
    private byte[] timeSlotLength;
    private int timeSlotPhase = -1;
    private int reserve;

    public CSMATimeSlotInformation(byte[] data) {
        // Input shorter than 4 bytes keeps a zeroed 3-byte length and phase -1, so toCsvString
        // still prints length 0 and the unknown-phase label.
        if (FrameUtil.isEmpty(data) || data.length<4) {
            timeSlotLength = new byte[3];
        } else {
            timeSlotLength = Arrays.copyOfRange(data, 0, 3);
            timeSlotPhase = data[3] & 3;
            reserve = (data[3] >> 2) & 63;
        }
    }

    public String slotPhase() {
        if(timeSlotPhase==0){
            return "(全相)";
        }
        if(timeSlotPhase==1){
            return "(A相)";
        }
        if(timeSlotPhase==2){
            return "(B相)";
        }
        if(timeSlotPhase==3){
            return "(C相)";
        }
        return "(未知相)";
    }

    public String toCsvString(){
        int slotLength = ConvertUtil.bytes2Int(timeSlotLength, 0, timeSlotLength.length, false);
        return slotLength + "(长度1ms) " + timeSlotPhase + slotPhase();
    }

    @Override
    public String toString() {
        return "CSMATimeSlotInformation{" +
                "timeSlotLength=" + ConvertUtil.bytes2HexString(timeSlotLength) +
                ", timeSlotPhase=" + timeSlotPhase +
                ", reserve=" + reserve +
                '}';
    }
}
