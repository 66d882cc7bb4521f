/*
 * Decodes a beacon variable field of at least 9 bytes into a 4-byte timestamp, a 12-bit source
 * TEI, a 4-bit mode, a 9-bit symbol count, a 2-bit phase and 9 reserve bits. Each value that spans
 * two bytes takes its low-order bits from the earlier byte. Null or empty input leaves a zeroed
 * timestamp, sets the fields to -1 and leaves reserve at 0. The phase and reserve values are also
 * rendered as labelled text.
 */
package com.cyreria.operation.protocol.monitor.changeable;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * 类描述：信标帧可变字段
 **/
public class BeaconChangeableField implements IChangeable {
    private byte[] beaconTimeStamp;
    private int sourceTEI;
    private int hierarchicalCopyModeBasic;
    private int symbolCount;
    private int phase;
    private int reserve;

    public BeaconChangeableField() {
        this(null);
    }

    public BeaconChangeableField(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            beaconTimeStamp = new byte[4];
            sourceTEI = -1;
            hierarchicalCopyModeBasic = -1;
            symbolCount = -1;
            phase = -1;
            return;
        }
        beaconTimeStamp = Arrays.copyOfRange(data, 0, 4);
        // Uses all of data[4] as bits 0-7 and the low nibble of data[5] as bits 8-11. For example,
        // 0x34 and 0xA2 give 0x234 = 564.
        sourceTEI = 0xFFF & ((data[5] & 0xf) << 8 | (data[4] & 0xFF));
        // Takes the high nibble of data[5]. The 0xf mask removes sign-extension bits, so 0xA2
        // yields 10.
        hierarchicalCopyModeBasic = (data[5] >> 4) & 0xf;
        // The literal 01 is octal for 1. Bit 0 of data[7] becomes bit 8 above data[6], so
        // data[6]=0xFF and data[7]=0x01 give 511.
        symbolCount = 0x1FF & ((data[7] & 01) << 8 | (data[6] & 0xFF));
        // Takes bits 1-2 of data[7], giving a value from 0 to 3.
        phase = (data[7] >> 1) & 0x03;
        // Bits 3-7 of data[7] form the low 5 bits and the low nibble of data[8] forms bits 5-8.
        reserve = 0x1FF & ((data[8] & 0xf) << 5 | ((data[7] & 0xFF) >> 3));
    }

    public int beaconTimeStamp() {
        return ConvertUtil.bytes2Int(beaconTimeStamp, 0, beaconTimeStamp.length, false);
    }

    public int getSourceTEI() {
        return sourceTEI;
    }

    public int hierarchicalCopyModeBasic() {
        return hierarchicalCopyModeBasic;
    }

    public int symbolCount() {
        return symbolCount;
    }

    /**
     * Only values 0 to 3 get a named phase. Any other value, such as -1 from empty input, gets the
     * abnormal label.
     */
    public String phaseStr() {
        if (0 == phase) {
            return "0(未知相) ";
        } else if (1 == phase) {
            return "1(A相) ";
        } else if (2 == phase) {
            return "2(B相) ";
        } else if (3 == phase) {
            return "3(C相) ";
        } else {
            return phase + "(异常相) ";
        }
    }

    public String reserveStr() {
        return reserve + "(保留) ";
    }

    @Override
    public String changeableStr() {
        // The reserve value is not included in this text.
        return "BeaconChangeableField{" +
                "beaconTimeStamp=" + Arrays.toString(beaconTimeStamp) +
                ", sourceTEI=" + sourceTEI +
                ", hierarchicalCopyModeBasic=" + hierarchicalCopyModeBasic +
                ", symbolCount=" + symbolCount +
                ", phase=" + phase +
                '}';
    }
}
