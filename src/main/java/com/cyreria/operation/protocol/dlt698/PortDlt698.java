/*
 * Keeps the client side of one link: size parameters, a raw receive buffer, received fields and
 * outgoing frames. inputCommData appends incoming bytes, cuts out complete 0x68-started frames
 * checked by Algorithm698.checkIntegrity and passes each to addToHandleList. That method either
 * queues a whole field in receiveFields or rebuilds a split transfer in partFields, queuing
 * acknowledgement frames in sendFrames. fromStream feeds bytes in and returns the newest field.
 * fromFieldDlt698 turns a field into a LinkRequest, ConnectResponse or parsed OAD object by
 * control bits and APDU tag. The getFieldDlt698 overloads build GET requests for linkedServerAddr.
 */
package com.cyreria.operation.protocol.dlt698;

import com.google.gson.internal.Primitives;
import com.cyreria.operation.protocol.dlt698.apdu.GetRequest698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseOAD;
import com.cyreria.operation.protocol.dlt698.appClass.ComObj;
import com.cyreria.operation.protocol.dlt698.appClass.ConnectResponse;
import com.cyreria.operation.protocol.dlt698.appClass.LinkRequest;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;

import java.util.ArrayList;
import java.util.Arrays;

public class PortDlt698 {
    private short clientReceiveMaxSize = 1024;      //客户机接收帧长
    private short clientSendMaxSize = 1024;			//客户机发送帧长
    private short clientApduMaxSize = 1024;			//客户机上行APDU尺寸
    private byte clientWindowMaxSize = 1;			//客户机上行窗口尺寸
    private int clientExpectTimeouts = 100;			//客户机期望的应用連接超时时间
    private short clientProtocolVersion = 0x1000;
    private byte clientSecurity = 0;
    private byte[] clientFunctionConformance = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    private byte[] clientProtocolConformance = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,};
    private short serverReceiveMaxSize;						//服务器接收帧长
    private short serverSendMaxSize;                        //服务器发送帧长
    private short serverApduMaxSize = 256;                    //服务器上行APDU尺寸
    private short serverWindowMaxSize;                        //服务器上行窗口尺寸
    private int serverExpectTimeouts;                        //服务器期望的应用連接超时时间
    private byte clientPiid;								//客户机请求序号
    private byte serverPiid;

    private ArrayList<FieldDlt698> receiveFields = new ArrayList<>();		//接收到的完整APDU
    private ArrayList<FieldDlt698> requestFields = new ArrayList<>();
    private ArrayList<FrameDlt698> sendFrames = new ArrayList<>();
    private ArrayList<FieldDlt698> partFields = new ArrayList<>();		//缓存分帧接收到的apdu，收到尾帧时再组帧放入receiveFields
    public byte[] linkedServerAddr;

    /**
     * Receive buffer; rawLength counts the unprocessed bytes kept at its start.
     */
    public byte[] rawCommData = new byte[2048];
    private int rawLength = 0;

    private byte applyClientPiid() {
        // Returns the low six bits before incrementing, so values run 0 to 63 and repeat. When the
        // byte wraps from 127 to -128, the low six bits go from 63 to 0, so the cycle stays
        // unbroken.
        return (byte)(clientPiid++ & 0x3F);
    }

    private void putPartField(int index, FieldDlt698 field) {
        // Slots are indexed by the 12-bit fragment number and an existing slot is overwritten. A
        // gap is padded with nulls: index 3 on an empty list gives null, null, null, field.
        if(index < partFields.size()) {
            partFields.set(index, field);
            return;
        }
        while(partFields.size() < index) {
            partFields.add(null);
        }
        partFields.add(field);
    }

    private void addToHandleList(FrameDlt698 frame) {
        FieldDlt698 field = new FieldDlt698(frame);
        // Control bit 0x20 marks a fragment; any other frame is queued whole.
        if((field.ctrl & 0x20) != 0) {
            if(field.apdu == null || field.apdu.length < 2) {
                return;
            }
            short sequenceNumber = Algorithm698.bytesToShortLFirst(field.apdu, 0);
            switch((sequenceNumber & 0xFFFF) >>> 14) {//取高2位表示分帧类型
                case 0x00://第一帧
                    // A first frame discards any unfinished earlier transfer before falling
                    // through to the middle-frame handling.
                    partFields.clear();
                    //继续保存本帧
                case 0x03://中间帧
                    putPartField(sequenceNumber & 0x0FFF, field);

                    // The acknowledgement keeps the low 12 bits of the sequence and sets the type
                    // bits to binary 10, so header 0xC001, stored low byte first as 01 C0, is
                    // answered with 01 80. It keeps only the low three control bits and uses
                    // client address 0.
                    FieldDlt698 subField = new FieldDlt698((byte)(0 | (field.ctrl & 0x07)), field.serverAddr, (byte)0, new byte[] {field.apdu[0], (byte)((field.apdu[1] & 0x0F) | 0x80)});
                    sendFrames.addAll(FrameDlt698.makeup(subField, serverReceiveMaxSize));//回复分帧确认帧
                    break;

                case 0x01://尾帧
                    // Tail frames get no acknowledgement, unlike first and middle frames.
                    putPartField(sequenceNumber & 0x0FFF, field);
                    // Slot 0 must hold the first fragment. putPartField has made the list longer
                    // than the tail index, so get(i) below stays in range; a null slot means a
                    // lost fragment and drops the whole transfer.
                    FieldDlt698 completed = partFields.get(0);
                    if(null == completed) {
                        partFields.clear();
                        break;
                    }
                    completed.trimFirst();//去掉前两位序号
                    for(int i = 1; i <= (sequenceNumber & 0x0FFF); i++) {
                        FieldDlt698 part = partFields.get(i);
                        if(null == part) {
                            partFields.clear();
                            return;
                        }

                        // add strips each later fragment's header; completed is the slot-0 object
                        // itself, now holding the joined APDU.
                        completed.add(part);
                    }

                    receiveFields.add(completed);
                    break;

                case 0x02://确认帧,忽略
                    break;
            }
        }
        else {
            receiveFields.add(field);
        }
    }

    public void inputCommData(byte[] src, int length) {//多次传入数据
        if(length <= 0) {
            return;
        }
        int srcOffset = 0;
        if(length > rawCommData.length) {//只保留能放下的最新数据
            // With a 3000-byte input only its last 2048 bytes are copied, replacing everything
            // buffered.
            srcOffset = length - rawCommData.length;
            length = rawCommData.length;
            rawLength = 0;
        }
        else if(rawLength + length > rawCommData.length) {//缓存放不下时丢弃旧数据
            rawLength = 0;
        }
        System.arraycopy(src, srcOffset, rawCommData, rawLength, length);
        rawLength += length;

        for(int i = 0; i < rawLength; i++) {
            if (rawCommData[i] == 0x68) {//扫描起始符,判断完整性和可用性
                if(i != 0) {//合并到起始位
                    rawLength -= i;
                    System.arraycopy(rawCommData, i, rawCommData, 0, rawLength);
                    i = 0;
                }
                // checkIntegrity sees the buffer starting at this 0x68. A positive result is the
                // length of a complete frame and -2 means more bytes are needed. Any other value
                // lets the scan move on, and this start byte is dropped once the next 0x68 is
                // shifted to the front.
                int completeLength = Algorithm698.checkIntegrity(rawCommData, rawLength);

                if(completeLength > 0) {
                    byte[] frame = new byte[completeLength];
                    System.arraycopy(rawCommData, 0, frame, 0, completeLength);
                    addToHandleList(new FrameDlt698(frame));
                    rawLength -= completeLength;//移出已处理帧,继续处理剩余数据
                    System.arraycopy(rawCommData, completeLength, rawCommData, 0, rawLength);
                    // Set to -1 so that the loop increment restarts the scan at index 0 of the
                    // shifted buffer.
                    i = -1;
                }
                else if (completeLength == -2) {//报文不完整，等待后续报文
                    return;
                }
                //否则继续找下一个0x68
            }
        }

        // Reached only when no partial frame is waiting, so any bytes left without a usable 0x68
        // start are discarded.
        rawLength = 0;
    }

    public void linkResponse(FieldDlt698 serialized) {
        // Builds a 33-byte reply APDU: tag 0x81, the request's piid, a zero byte, ten bytes copied
        // from offset 5 of the request APDU, then two ten-byte timestamps. The request APDU must
        // hold at least 15 bytes.
        byte[] apdu = new byte[1 + 1 + 1 + 10 + 10 + 10];
        apdu[0] = (byte) 0x81;
        apdu[1] = serialized.apdu[1];//piid采用和请求相同的
        apdu[2] = 0;
        System.arraycopy(serialized.apdu, 5, apdu, 3, 10);
        // Bytes 13 to 22 take the timestamp made when serialized was built; bytes 23 to 32 take
        // the one made for the reply field below.
        System.arraycopy(serialized.timeStamp.toByteArray(), 0, apdu, 1 + 1 + 1 + 10, 10);
        FieldDlt698 subField = new FieldDlt698((byte) 0x01, serialized.serverAddr, (byte)0, apdu);
        System.arraycopy(subField.timeStamp.toByteArray(), 0, subField.apdu, 23, 10);
        sendFrames.addAll(FrameDlt698.makeup(subField, serverReceiveMaxSize));
    }

    public static byte[] queryTerminalAddrFrame() {
        TSA serverTSA = new TSA(TSA.AddrType.wildcard, (byte)0x00, new byte[] {(byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA});
        GetRequest698 request = new GetRequest698((byte)0x00, new OAD(new byte[] {(byte)0x20, (byte)0x2A, (byte)0x02, (byte)0x00}), (byte)0x00);//查询广播地址
        // Only the first frame that makeup returns is used.
        FrameDlt698 frame = FrameDlt698.makeup(new FieldDlt698((byte)0x43, serverTSA.sa, (byte)0x00, request.apdu), (short) 256).get(0);
        return frame.frame;
    }

    public <T> T fromStream(byte[] raw, Class<T> serialized) {//对收到的数据流分析
        T result = null;
        // Only FieldDlt698 is handled; for any other class the bytes are not fed in and null is
        // returned.
        if(FieldDlt698.class == serialized) {
            int originLength = receiveFields.size();
            inputCommData(raw, raw.length);
            if(originLength != receiveFields.size()) {//新收到一帧
                // If several frames complete in one call, only the newest is returned, and all of
                // them stay in receiveFields. A fragment that completes nothing leaves the size
                // unchanged, so the result is null.
                result = Primitives.wrap(serialized).cast(receiveFields.get(receiveFields.size() - 1));
            }
        }

        return  result;
    }

    public <T> T fromFieldDlt698(FieldDlt698 field, Class<T> serialized) {
        ArrayList<Object> objects = new ArrayList<>();
        // Without control bit 0x80 no object is collected, so the result is null.
        if ((field.ctrl & 0x80) != 0) {//指示帧
            if ((field.ctrl & 0x40) == 0) {//行政管理
                if ((field.ctrl & 0x0F) == 0x01) {//登录/心跳
                    if (field.apdu[0] ==/** LINK_REQUEST*/ 0x01) {
                        objects.add(new LinkRequest(field.apdu));
                    }
                }

            } else {//非行政管理
                if ((field.ctrl & 0x0F) == 0x03) {//数据服务
                    if (field.apdu[0] == 0x02) {
                        objects.add(new ConnectResponse(field.apdu));
                    } else if (field.apdu[0] == /** GET_REQUEST*/ 0x05) {
                        if (field.apdu[1] == /**GET_REQUEST_NORMAL*/ 0x01) {
                            // Skips the tag, sub-type and piid, so ParseOAD starts at the OAD.
                            ParseOAD oad = new ParseOAD(Arrays.copyOfRange(field.apdu, 3, field.apdu.length));
                            objects.add(oad.appClass);
                        } else if (field.apdu[1] == /**GET_REQUEST_NORMAL_LIST*/ 0x02) {
                            // The first pass skips the tag, sub-type, piid and the count at
                            // apdu[3]. Each later pass skips parseOAD.length bytes of the previous
                            // remainder, so readArray always starts at the next entry.
                            int length = 3 + 1;
                            byte[] readArray = field.apdu;
                            for (int i = 0; i < field.apdu[3]; i++) {
                                readArray = Arrays.copyOfRange(readArray, length, readArray.length);
                                ParseOAD parseOAD = new ParseOAD(readArray);
                                objects.add(parseOAD.appClass);
                                length = parseOAD.length;
                            }
                        }
                    }
                }
            }
        }

        T result = null;
        for(int i = 0; i < objects.size(); i++) {
            // Compares the exact runtime class, so a subclass of serialized does not match; the
            // first match wins.
            if(serialized == objects.get(i).getClass()) {
                result = Primitives.wrap(serialized).cast(objects.get(i));
                break;
            }
        }

        return result;
    }

    public FieldDlt698 getFieldDlt698(ComObj request) {
        byte ctrl = (byte) 0x03;
        // Uses up one client piid. linkedServerAddr must be set beforehand, since it becomes the
        // server address; the control byte is 0x03 and the client address 0x01.
        GetRequest698 getRequest698 = new GetRequest698(applyClientPiid(), new OAD(request.objID), (byte)0x00);
        return new FieldDlt698(ctrl, linkedServerAddr, (byte) 0x01, getRequest698.apdu);
    }

    public FieldDlt698 getFieldDlt698(ComObj[] requests) {
        byte ctrl = (byte) 0x03;
        OAD[] oads = new OAD[requests.length];
        for (int i = 0; i < requests.length; i++) {
            oads[i] = new OAD(requests[i].objID);
        }
        // All objects go out in one GET request under a single piid, in array order.
        GetRequest698 getRequest698 = new GetRequest698(applyClientPiid(), oads);
        return new FieldDlt698(ctrl, linkedServerAddr, (byte) 0x01, getRequest698.apdu);
    }

}
