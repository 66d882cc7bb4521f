/*
 * Represents one frame: start marker, two length words, a second start marker, control byte,
 * address, AFN, SEQ, data unit, checksum and end marker. fromData parses received bytes into these
 * fields. For sending, the four-argument constructor sets the markers and header bytes, setDATA
 * stores the data unit and computes the length words, and toBytes writes everything out and fills
 * in the checksum. setDATA must run before toBytes.
 */
package com.cyreria.operation.protocol.gdw3761;

import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.CalculateUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class GDW3761 implements Serializable {

    private byte mStartChar;
    private byte[] mFrameLength = new byte[2];
    private byte[] mLengthRepeat = new byte[2];
    private byte mContentStartChar;

    private byte mControlField;

    private byte[] mAddressField;

    /**
     * application-layer function code
     * <p>
     * 应用层功能码
     */
    private byte AFN;

    /**
     * sequence number
     * frame sequence number-PSEQ and sequence flag-TPV
     * <p>
     * 序号seq; 帧序号-PSEQ和序列标志-TPV
     */
    private byte SEQ;

    private GDW3761DataUnit DATA;
    private byte mChecksum;
    private byte mEndChar;

    public GDW3761(byte controlField, byte[] addressField, byte afn, byte seq) {
        mStartChar = mContentStartChar = (byte) 0x68;
        mEndChar = (byte) 0x16;
        this.mControlField = controlField;
        this.mAddressField = addressField;
        this.AFN = afn;
        this.SEQ = seq;
    }

    public GDW3761(byte[] data) {
        fromData(data);
    }

    public void fromData(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            return;
        }

        int index = 0;
        mStartChar = data[index++];
        if (data.length < 6) {
            return;
        }

        mFrameLength[0] = data[index++];
        mFrameLength[1] = data[index++];

        mLengthRepeat[0] = data[index++];
        mLengthRepeat[1] = data[index++];
        mContentStartChar = data[index++];

        // The length word is little-endian with its low two bits dropped, so bytes 0x32 0x00 give
        // 50 >> 2 = 12. If the array is shorter than that plus 6, parsing stops with only the
        // header read and DATA left null.
        int frameLength = ((((mFrameLength[1] & 0xff) << 8) | (mFrameLength[0] & 0xff)) >> (2)) & 0xffff;

        if (data.length < frameLength + 6) {
            return;
        }

        mControlField = data[index++];
        mAddressField = Arrays.copyOfRange(data, index, index + 5);
        index += 5;
        AFN = data[index++];
        SEQ = data[index++];

        // The data unit is everything between SEQ and the last two bytes, measured from the
        // array's end rather than from the decoded length.
        byte[] unit = Arrays.copyOfRange(data, index, data.length - 2);
        DATA = new GDW3761DataUnit(unit);

        mChecksum = data[data.length - 2];
        mEndChar = data[data.length - 1];
    }

    public byte[] toBytes() {
        // The 16 extra bytes are 6 header bytes, control, 5 address bytes, AFN, SEQ, checksum and
        // end. DATA must be set, and its toBytes must return the same length on both calls.
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(DATA.toBytes().length + 16);
        byteBuffer.put(mStartChar);
        byteBuffer.put(mFrameLength);
        byteBuffer.put(mLengthRepeat);
        byteBuffer.put(mContentStartChar);

        byteBuffer.put(mControlField);
        byteBuffer.put(mAddressField);

        byteBuffer.put(AFN);
        byteBuffer.put(SEQ);
        byteBuffer.put(DATA.toBytes());

        byte[] frameData = byteBuffer.array();
        // The checksum is computed over the backing array from index 6, the control byte, onward.
        mChecksum = CalculateUtil.calculateAnd(Arrays.copyOfRange(frameData, 6, frameData.length));
        byteBuffer.put(mChecksum);
        byteBuffer.put(mEndChar);
        return byteBuffer.array();
    }

    public boolean isDenyFrame() {
        int fn = DATA.getFn();
        return AFN == 0 && (fn == 2 || fn == 3);
    }

    public boolean isAuthError() {
        int fn = DATA.getFn();
        return AFN == 0 && fn == 4;
    }

    public byte[] authError() {
        return DATA.getDATA();
    }

    public byte getAFN() {
        return AFN;
    }

    public void setAFN(byte AFN) {
        this.AFN = AFN;
    }

    public byte getSEQ() {
        return SEQ;
    }

    public void setSEQ(byte SEQ) {
        this.SEQ = SEQ;
    }

    public GDW3761DataUnit getDATA() {
        return DATA;
    }

    /**
     * 设置数据单元
     */
    public void setDATA(GDW3761DataUnit DATA) {
        this.DATA = DATA;
        // The 8 counts control, address, AFN and SEQ. The value is shifted left 2 with its low
        // bits set to 2, so a 4-byte unit gives 12, then 50 = 0x32 0x00, which fromData decodes
        // back to 12.
        int length = DATA != null ? DATA.toBytes().length + 8 : 8;
        int frameLength = (length << 2) + 2;
        mFrameLength[0] = (byte) frameLength;
        mFrameLength[1] = (byte) (frameLength >> 8);

        // Both fields now share one array, so a later change to either shows in both.
        mLengthRepeat = mFrameLength;
    }

    public byte checkSum() {
        return mChecksum;
    }
}
