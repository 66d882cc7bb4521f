/*
 * Wraps the raw bytes of one link-layer frame and reads or writes its fields at offsets derived
 * from the address-type byte at index 4. Received frames come in through the public constructor
 * and are read with the getters. Outgoing frames are built only by makeup, which sizes a new
 * array, fills it through the private setters and then calls integrate to add the start byte,
 * length, both checksums and the end byte. When the APDU does not fit maxSize, makeup cuts it into
 * fragments, each carrying a two-byte sequence header.
 */
package com.cyreria.operation.protocol.dlt698;

import com.cyreria.operation.protocol.util.ConvertUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class FrameDlt698 implements Serializable {
    public  byte[] frame;

    public FrameDlt698(byte[] source) {
        frame = source;
    }

    private FrameDlt698(int frameLength) {
        frame = new byte[frameLength];
    }

    public byte getCtrl() {
        return frame[3];
    }

    private void setCtrl(byte ctrl) {
        frame[3] = ctrl;
    }

    public byte[] getServerAddr() {
        byte[] serverAddress = new byte[getClientAddrIndex() - 4];
        System.arraycopy(frame, 4, serverAddress, 0, serverAddress.length);
        return serverAddress;
    }

    private void setServerAddr(byte[] serverAddr) {
        System.arraycopy(serverAddr, 0, frame, 4, serverAddr.length);
    }

    /**
     * The low nibble of frame[4] is the server address length minus one, so the server address
     * field, counting byte 4 itself, spans 2 + nibble bytes. With frame[4] = 0x05 the client
     * address sits at index 11.
     */
    private int getClientAddrIndex() {
        return 1 + 4 + (frame[4] & 0xF) + 1;
    }

    public int getApduIndex() {
        // Adds the client address byte and the two-byte HCS to the client address index, so the
        // APDU starts at 14 in the example above.
        return 1 + 4 + (frame[4] & 0xF) + 1 + 3;
    }

    public byte getClientAddr() {
        return frame[getClientAddrIndex()];
    }

    private void setClientAddr(byte clientAddr) {
        frame[getClientAddrIndex()] = clientAddr;
    }

    public short getFrameSize() {
        // The length field is bytes 1 and 2, low byte first, and leaves out the start and end
        // bytes, hence the + 2.
        return (short) (((frame[1] & 0xFF) + ((frame[2] & 0xFF) << 8)) + 2);
    }

    public byte[] getApdu() {
        // Subtracts the two FCS bytes and the end byte that follow the APDU.
        byte[] apdu = new byte[getFrameSize() - 3 - getApduIndex()];
        System.arraycopy(frame, getApduIndex(), apdu, 0, apdu.length);

        return apdu;
    }

    public int getApduLength() {
        return getFrameSize() - 3 - getApduIndex();
    }

    private void setApdu(byte[] apdu) {
        System.arraycopy(apdu, 0, frame, getApduIndex(), apdu.length);
    }

    /**
     * Must run after all setters, because both checksums cover the bytes they wrote and the HCS
     * position depends on frame[4].
     */
    private void integrate() {
        //起始字符
        frame[0] = 0x68;
        //长度，不包括68和16
        Algorithm698.shortTobytesLFirst((short)(frame.length - 2), frame, 1);
        //HCS 校验从长度域起始到客户机地址结束
        short crc = Algorithm698.crc16(frame, 1, getApduIndex() - 2);
        Algorithm698.shortTobytesLFirst(crc, frame, getApduIndex() - 2);
        //FCS 校验从长度域起始到APDU结束
        crc = Algorithm698.crc16(frame, 1, frame.length - 3);
        Algorithm698.shortTobytesLFirst(crc, frame, frame.length - 3);
        //结束字符
        frame[frame.length - 1] = 0x16;
    }

    /**
     * 将数据域组成帧，超过maxSize时分帧
     * @param source 待组帧的数据域
     * @param maxSize 服务器接收帧长
     * @return 组好的帧
     */
    public static ArrayList<FrameDlt698> makeup(FieldDlt698 source, short maxSize) {
        ArrayList<FrameDlt698> result = new ArrayList<>();
        // Ten fixed bytes plus the server address. source.serverAddr must include the address-type
        // byte, because setServerAddr writes it at index 4, where getClientAddrIndex reads the
        // nibble.
        short frameFixedLength = (short) (1 + 2 + 1 + source.serverAddr.length + 1 + 2 + 2 + 1);//68、 LL、C、A、CA、HCS、FCS、16
        if((frameFixedLength + source.apdu.length) <= maxSize) {    //如果不用分帧传输
            FrameDlt698 frame = new FrameDlt698(frameFixedLength + source.apdu.length);
            // Clears control bit 0x20, the bit PortDlt698 tests to recognise fragments.
            frame.setCtrl((byte)(source.ctrl & 0xDF));
            // The server address goes in before the client address and APDU, because their offsets
            // are computed from frame[4].
            frame.setServerAddr(source.serverAddr);
            frame.setClientAddr(source.clientAddr);
            frame.setApdu(source.apdu);
            frame.integrate();
            result.add(frame);
        }
        else {
            // Equals maxSize - frameFixedLength - 2, which leaves room for the sequence header, so
            // maxSize must exceed frameFixedLength + 2. Example: maxSize 256 and a 7-byte server
            // address give 237, and a 500-byte APDU then yields fragments of 237, 237 and 26
            // bytes.
            int splitMaxSize = maxSize - source.serverAddr.length - 10 - 2;//减掉头长（除分帧序号长度）
            int numberOfFrame = (splitMaxSize + source.apdu.length - 1) / splitMaxSize;//+splitMaxSize-1是为了向上取整
            int remainingSize = source.apdu.length;
            for(short i = 0; i < numberOfFrame; i++) {
                int currentSize = remainingSize >= splitMaxSize ? splitMaxSize : remainingSize;
                remainingSize -= currentSize;
                FrameDlt698 frame = new FrameDlt698(frameFixedLength + 2 + currentSize);
                frame.setCtrl((byte)(source.ctrl | 0x20));
                frame.setServerAddr(source.serverAddr);
                frame.setClientAddr(source.clientAddr);
                byte[] apdu = new byte[currentSize + 2];
                short sequenceNumber = 0;
                if(0 == i) {
                    sequenceNumber = i;
                }
                else {
                    // The first fragment gets header 0, middle ones i | 0xC000 and the last i |
                    // 0x4000, with i kept to 12 bits; the 3-fragment example gives 0x0000, 0xC001
                    // and 0x4002. This branch runs only when the APDU exceeds splitMaxSize + 2, so
                    // there are at least two fragments and the last index is never 0.
                    sequenceNumber = i == (numberOfFrame - 1) ? (short)((i & 0X0FFF) | 0X4000) : (short)((i & 0X0FFF) | 0XC000);
                }
                Algorithm698.shortTobytesLFirst(sequenceNumber, apdu, 0);
                // Fragment i takes the source bytes starting at i * splitMaxSize.
                System.arraycopy(source.apdu, i * splitMaxSize, apdu, 2, apdu.length - 2);
                frame.setApdu(apdu);
                frame.integrate();
                result.add(frame);
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "FrameDlt698{" +
                "frame=" + ConvertUtil.bytes2HexString(frame) +
                '}';
    }
}
