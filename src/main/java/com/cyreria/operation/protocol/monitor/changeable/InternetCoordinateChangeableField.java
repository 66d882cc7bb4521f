/*
 * Decodes a coordination variable field into a 2-byte duration, a 2-byte bandwidth start offset
 * and a 3-byte neighbor field, which is converted into a received neighbor network count. Null or
 * empty input sets the numbers to -1 and leaves neighborField null.
 */
package com.cyreria.operation.protocol.monitor.changeable;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class InternetCoordinateChangeableField implements IChangeable {
    private int duration;
    private int bandwidthStartOffset;
    private int receivedNeighborNetworkNumber;
    private byte[] neighborField;

    public InternetCoordinateChangeableField(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            duration = -1;
            bandwidthStartOffset = -1;
            receivedNeighborNetworkNumber = -1;
            return;
        }
        duration = ConvertUtil.byte2ToInt(data[0] , data[1]);
        bandwidthStartOffset = ConvertUtil.byte2ToInt(data[2], data[3]);
        // Copies exactly three bytes, indexes 4 to 6. The raw bytes are kept, and they are also
        // turned into a number on the next line.
        neighborField = Arrays.copyOfRange(data, 4, 7);
        receivedNeighborNetworkNumber = ConvertUtil.byte32Int(neighborField);
    }

    public InternetCoordinateChangeableField() {
        this(null);
    }

    public int getDuration() {
        return duration;
    }

    public int getBandwidthStartOffset() {
        return bandwidthStartOffset;
    }

    public byte[] getNeighborField() {
        return neighborField;
    }

    public int getReceivedNeighborNetworkNumber() {
        return receivedNeighborNetworkNumber;
    }

    /**
     * The raw neighborField bytes are not included in this text.
     */
    @Override
    public String changeableStr() {
        return "InternetCoordinateChangeableField{" +
                "duration=" + duration +
                ", bandwidthStartOffset=" + bandwidthStartOffset +
                ", receivedNeighborNetworkNumber=" + receivedNeighborNetworkNumber +
                '}';
    }
}
