/*
 * Encodes one sub-node to add as its reversed address bytes followed by a one-byte communication
 * type, and maps that type to a display label.
 */
package com.cyreria.operation.ui.debug.model;

import android.text.TextUtils;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;

import java.nio.ByteBuffer;

public class SubnodeAdditionSimple {

    private String address;
    private byte communicationType;


    public SubnodeAdditionSimple(String address, byte communicationType) {
        this.address = address;
        this.communicationType = communicationType;
    }

    /**
     * Returns a zero-length array when the address is blank or decodes to nothing, so an empty
     * result means no record.
     */
    public byte[] toBytes() {
        if (TextUtils.isEmpty(address)) {
            return new byte[0];
        }
        byte[] byteaddress = ConvertUtil.hexString2BytesReverse(address);
        if (FrameUtil.isEmpty(byteaddress)) {
            return new byte[0];
        }

        // Sized from the decoded address, so any address length works; a six-byte address gives a
        // seven-byte result ending in the type byte.
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(1 + byteaddress.length);
        byteBuffer.put(byteaddress).put(communicationType);

        return byteBuffer.array();
    }

    public String getAddress() {
        return address;
    }

    /**
     * Type codes 0 to 3 map to the transparent, 645-97, 645-07 and 698.45 label resources; any
     * other value gets the undefined label.
     */
    public String getCommunicationString() {
        String communication;
        switch (communicationType) {
            case 1:
                communication = ResourceUtil.getString(R.string.protocol_645_97) ;
                break;
            case 2:
                communication = ResourceUtil.getString(R.string.protocol_645_07) ;
                break;
            case 3:
                communication = ResourceUtil.getString(R.string.protocol_698_45) ;
                break;
            case 0:
                communication = ResourceUtil.getString(R.string.protocol_transparent) ;
                break;
            default:
                communication = ResourceUtil.getString(R.string.protocol_undefined) ;
                break;
        }
        return communication;
    }
}
