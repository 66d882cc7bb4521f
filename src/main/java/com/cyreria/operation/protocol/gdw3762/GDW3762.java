/*
 * Represents one frame as start byte, two-byte length, control byte, six-byte information field,
 * optional twelve-byte address field, AFN, data unit, checksum and end byte. fromReceive() splits
 * received bytes into these fields and hands the data part to GDWDataUnit3762; toBytes() writes
 * them back in the same order and computes the checksum. In both directions, bit 2 of the first
 * information byte decides whether the address field is present. Only the three-argument
 * constructor sets the start and end bytes, so a frame built with the empty constructor has zero
 * in both.
 */
package com.cyreria.operation.protocol.gdw3762;

import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.CalculateUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class GDW3762 implements Serializable {

    /**
     * 起始字符
     */
    private byte mStartChar;
    /**
     * 结束字符
     */
    private byte mEndChar;
    /**
     * 帧长度
     */
    private byte[] mFrameLength = new byte[2];
    /**
     * 控制字
     */
    private byte mControlField;
    /**
     * 地址域
     */
    private byte[] mAddressField;

    /**
     * 信息域
     */
    private byte[] informationField;
    /**
     * 应用功能码
     */
    private byte AFN;

    /**
     * 数据单元
     */
    private GDWDataUnit3762 dataUnit;

    /**
     * 校验码
     */
    private byte mChecksum;

    public GDW3762() {
    }

    /**
     * Sets start byte 0x68 and end byte 0x16; the length stays zero until setDATAS() or toBytes()
     * fills it.
     */
    public GDW3762(byte controlByte, byte[] informationField, byte AFN) {
        mStartChar = (byte) 0x68;
        mEndChar = 0x16;
        mControlField = controlByte;
        this.informationField = informationField;
        this.AFN = AFN;
    }

    /**
     * Parses at once; the argument holds raw frame bytes, not hex text.
     */
    public GDW3762(byte[] frameBytes) {
        fromReceive(frameBytes);

    }

    /**
     * Expects a whole frame: at least 13 bytes without an address field and 25 with one, or the
     * index or range calls throw. Every byte between AFN and the last two goes to the data unit.
     */
    public void fromReceive(byte[] frameBytes) {
        // 起始字符
        mStartChar = frameBytes[0];
        // 帧长度
        mFrameLength[0] = frameBytes[1];
        mFrameLength[1] = frameBytes[2];
        // 控制字
        mControlField = frameBytes[3];

        // 信息域
        informationField = Arrays.copyOfRange(frameBytes, 4, 10);
        // 通信模块标识为 0 时没有地址域
        boolean isRouter = (informationField[0] >> 2 & 0x01) == 0;
        if (isRouter) { // 路由器

            AFN = frameBytes[10];
            byte[] dataArray = Arrays.copyOfRange(frameBytes, 11, frameBytes.length - 2);
            dataUnit = new GDWDataUnit3762();
            dataUnit.fromReceive(dataArray);
            // 校验位
            mChecksum = frameBytes[frameBytes.length - 2];
            // 结束字符
            mEndChar = frameBytes[frameBytes.length - 1];
        } else {
            // 地址域
            mAddressField = Arrays.copyOfRange(frameBytes, 10, 22);
            AFN = frameBytes[22];
            byte[] dataArray = Arrays.copyOfRange(frameBytes, 23, frameBytes.length - 2);
            dataUnit = new GDWDataUnit3762();
            dataUnit.fromReceive(dataArray);
            // 校验位
            mChecksum = frameBytes[frameBytes.length - 2];
            // 结束字符
            mEndChar = frameBytes[frameBytes.length - 1];
        }

    }

    public byte getControlField() {
        return mControlField;
    }

    /**
     * 获取传输方向位
     *
     * @return DIR
     */
    public int getDIR() {

        // The shift sign-extends the byte, but the 0x01 mask keeps only the original bit 7; 0x83
        // gives 1.
        return mControlField >> 7 & 0x01;
    }

    /**
     * 获取启动标志位
     *
     * @return PRM
     */
    public int getPRM() {

        // Reads bit 6: 0x43 gives 1, 0x83 gives 0.
        return mControlField >> 6 & 0x01;
    }

    /**
     * 获取通信方式
     *
     * @return 通信方式
     */
    public int getCommunicationMode() {

        // Reads the low five bits; 0x83 gives 3.
        return mControlField & 0x1F;
    }

    /**
     * 获取地址域
     *
     * @return
     */
    public byte[] getAddressField() {
        return mAddressField;
    }

    public void setAddressField(byte[] addressField) {
        this.mAddressField = addressField;
    }

    /**
     * Returns null after a toast when the address flag is set but no address is stored, and needs
     * informationField to be non-null. The base size 13 counts start, two length bytes, control,
     * six information bytes, AFN, checksum and end. For example, a four-byte data unit with a
     * twelve-byte address gives 29, stored as 0x1D, 0x00, low byte first. The length is rewritten
     * only in the address case; otherwise it keeps what setDATAS() stored, so call setDATAS()
     * first for those frames.
     */
    public byte[] toBytes() {
        // 数据域的字节
        int size;
        byte[] dataBytes = null;
        if (dataUnit != null) {
            dataBytes = dataUnit.toBytes();
            size = 13 + dataBytes.length;
        } else {
            size = 13;
        }

        boolean isRouter = (informationField[0] >> 2 & 0x01) == 0;

        if (!isRouter) {
            // 帧长度
            if (FrameUtil.isEmpty(mAddressField)) {
                ToastUtils.showShort("请设置地址域");
                return null;
            }
            size = size + mAddressField.length;
            mFrameLength[0] = (byte) size;
            mFrameLength[1] = (byte) (size >> 8);
        }
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(size);
        // 起始字符
        byteBuffer.put(mStartChar);
        // 帧长度
        byteBuffer.put(mFrameLength);

        // 控制域
        byteBuffer.put(mControlField);

        // 信息域
        byteBuffer.put(informationField);

        if (!isRouter) {
            // 地址域
            byteBuffer.put(mAddressField);
        }
        // AFN
        byteBuffer.put(AFN);

        // 数据域
        if (dataUnit != null) {
            // The data unit is serialised a second time here, and its length must match the first
            // call that sized the buffer.
            byteBuffer.put(dataUnit.toBytes());
        }

        // 校验和 从控制域起的字节进行累加求和
        byte[] array = byteBuffer.array();

        // Index 3 is the control byte, so the start byte and both length bytes stay out of the
        // sum.
        mChecksum = CalculateUtil.calculateAnd(Arrays.copyOfRange(array, 3, array.length));

        byteBuffer.put(mChecksum);

        // 结束字符
        byteBuffer.put(mEndChar);

        return byteBuffer.array();
    }

    public byte getAFN() {
        return AFN;
    }

    public byte[] getInformationField() {
        return informationField;
    }

    public int getRouterFlag() {
        // Bit 0 of the first information byte.
        return informationField[0] & 0x01;
    }

    public int getModuleOpetateFlag() {
        // Bit 2, the same bit that toBytes() and fromReceive() test for the address field.
        return informationField[0] >> 2 & 0x01;
    }

    public int getSerialNumber() {
        if (!FrameUtil.isEmpty(informationField) && informationField.length >= 6) {
            // Byte 5 is read unsigned, so 0xFF gives 255; -1 means the information field is
            // missing or shorter than six bytes.
            return informationField[5] & 0x00ff;
        }
        return -1;
    }

    public GDWDataUnit3762 getDATAS() {
        return dataUnit;
    }

    /**
     * Stores the unit and sets the length for a frame without an address field: 13 plus the unit's
     * bytes, low byte first. For example, a two-byte unit gives 15, stored as 0x0F, 0x00. For
     * frames with an address field, toBytes() overwrites this length later.
     */
    public void setDATAS(GDWDataUnit3762 dataUnit) {
        this.dataUnit = dataUnit;
        if (this.dataUnit != null) {
            int size = 13 + dataUnit.toBytes().length;
            // 帧长度
            mFrameLength[0] = (byte) size;
            mFrameLength[1] = (byte) (size >> 8);
        } else {
            int size = 13;
            // 帧长度
            mFrameLength[0] = (byte) size;
            mFrameLength[1] = (byte) (size >> 8);
        }
    }

    @Override
    public String toString() {
        return "GDW3762{" +
                "mStartChar=" + mStartChar +
                ", mFrameLength=" + ConvertUtil.bytes2HexString(mFrameLength) +
                ", mControlField=" + ConvertUtil.byte2HexString(mControlField) +
                ", informationField=" + ConvertUtil.bytes2HexString(informationField) +
                ", mAddressField=" + ConvertUtil.bytes2HexString(mAddressField) +
                ", AFN=" + ConvertUtil.byte2HexString(AFN) +
                ", dataUnit=" + dataUnit +
                ", mChecksum=" + mChecksum +
                ", mEndChar=" + mEndChar +
                '}';
    }
}
