/*
 * Builds complete GDW3762 request frames. Each builder creates a GDWDataUnit3762 with an Fn and
 * optional DATA, makes a GDW3762 from Frame3762Util's control byte, an information field and the
 * AFN, attaches the unit and serializes it with toBytes. Frames aimed at a meter also get a
 * 12-byte address field, made of 6 concentrator bytes followed by the reversed meter address.
 * Meter-reading builders nest a meter frame in DATA behind a 4-byte header: manufacturer, flag 0
 * and a 2-byte length. Manufacturer 0x03 selects a 698 frame and anything else a 645 frame.
 */
package com.cyreria.operation.frame.get;

import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.GDWDataUnit3762;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.CalculateUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.nio.ByteBuffer;

/**
 * GDW3762组帧辅助工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Framing3762Get {

    /**
     * 设置终端身份认证有效期
     *
     * @param seq    请求序号
     * @param enable 是否启用
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getAFN05HF2(int seq, boolean enable) {
        final byte afn = 0x05;
        final int fn = 2;

        // DATA is one byte: 0x01 when enable is true, otherwise the array's default 0.
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        byte[] content = new byte[1];
        if (enable) {
            content[0] = 0x01;
        }
        dataUnit3762.setDATA(content);

        // Frames without an address field use the single-int getInformationField, which leaves the
        // second flag at 0.
        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        Frame3762Util.getInformationField(seq),
                        afn);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    /**
     * 设置事件记录存储深度
     *
     * @param seq    Seq
     * @param cycle  载波周期
     * @param period 轮询周期
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getAFN05HF30(int seq, int cycle, int period) {
        final byte afn = 0x05;
        final int fn = 30;

        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        // cycle and period are each cut to their low byte, so a cycle of 300 would be sent as
        // 0x2C.
        byte[] content = new byte[2];
        content[0] = (byte) cycle;
        content[1] = (byte) period;
        dataUnit3762.setDATA(content);

        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        Frame3762Util.getInformationField(seq),
                        afn);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    /**
     * 请求已上报但未确认的重要事件记录
     *
     * @param seq Seq
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getAFN10HF1(int seq) {
        final byte afn = 0x10;
        final int fn = 1;

        // AFN 0x10 Fn 1 carries no DATA; the unit only supplies the Fn.
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);

        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        Frame3762Util.getInformationField(seq),
                        afn);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    /**
     * 获取下级节点个数
     *
     * @param nodeNum 节点号
     * @param poll    轮询周期
     * @param seq     Seq
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getNodeInformation(int nodeNum, int poll, int seq) {
        final byte afn = 0x10;
        final int fn = 2;

        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        // nodeNum goes in low byte first and poll as one byte, so nodeNum 258 with poll 5 gives 02
        // 01 05.
        byte[] content = new byte[3];
        content[0] = (byte) nodeNum;
        content[1] = (byte) (nodeNum >> 8);
        content[2] = (byte) poll;
        dataUnit3762.setDATA(content);

        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        Frame3762Util.getInformationField(seq),
                        afn);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    /**
     * 查询已注册从节点拓扑关系，F21
     *
     * @param moduleSeq 模块ID
     * @param queryNum  设备个数
     * @param seq       Seq
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getTopologyInformation(int moduleSeq, int queryNum, int seq) {
        final byte afn = 0x10;
        final int fn = 21;

        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        // Same 3-byte layout as getNodeInformation: moduleSeq with the low byte first, then
        // queryNum cut to one byte.
        byte[] content = new byte[3];
        content[0] = (byte) moduleSeq;
        content[1] = (byte) (moduleSeq >> 8);
        content[2] = (byte) queryNum;
        dataUnit3762.setDATA(content);

        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        Frame3762Util.getInformationField(seq),
                        afn);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }


    /**
     * 区域号，地址范围
     * @param areaId 区域号
     * @param addressScope 地址范围
     * @param seq       Seq
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getFactoryAndVersion(int areaId, int addressScope, int seq) {
        final byte afn = 0x10;
        final int fn = 104;

        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        // areaId goes in low byte first, then addressScope as one byte, so values above 65535 or
        // 255 lose their high bits.
        byte[] content = new byte[3];
        content[0] = (byte) areaId;
        content[1] = (byte) (areaId >> 8);
        content[2] = (byte) addressScope;
        dataUnit3762.setDATA(content);

        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        Frame3762Util.getInformationField(seq),
                        afn);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    /**
     * 终端单播抄读单个表的版本，地址域应为该表的地址域
     *
     * @param concentratorId 终端地址
     * @param deviceId       设备码
     * @param seq             Seq
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getFactoryVersionSingle(String concentratorId, String deviceId, int seq) {
        final byte afn = 0x03;
        final int fn = 1;

        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        // This AFN 0x03 Fn 1 request has no DATA and is addressed only through the address field,
        // which is why it uses the 0x01 information field.
        GDW3762 gdw3762 = new GDW3762(Frame3762Util.get3762ControlField(),
                Frame3762Util.getInformationField(0x01, seq),
                afn);
        gdw3762.setDATAS(dataUnit3762);
        byte[] deviceIdArray = convertMeterId2Array(deviceId);
        final byte[] concentratorIdArray = convertConcentratorId2Array(concentratorId);
        // The 12 bytes are the pair-swapped concentrator id (always 6 bytes from
        // convertConcentratorId2Array) followed by the reversed meter id; a meter id that decodes
        // to more than 6 bytes makes ByteBuffer.put throw BufferOverflowException.
        ByteBuffer allocate = ByteBufferUtil.getByteBuffer(12);
        allocate.put(concentratorIdArray);
        allocate.put(deviceIdArray);
        gdw3762.setAddressField(allocate.array());
        return gdw3762.toBytes();
    }

    /**
     * 组合并发点名抄读的数据
     *
     * @param concentratorId 终端地址
     * @param deviceId       设备码
     * @param manufacturer   厂商码
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getAFNF1F1Msg(String concentratorId, String deviceId,
                                       byte manufacturer, int seq, byte[] frameNo20) {

        // In 3762 mode the concentrator hex is used in its decoded order, and otherwise its bytes
        // are pair-swapped, so the same id yields different address fields in the two modes.
        return getAFNF1F1Msg(
                ClientManager.getManager().isProtocol3762()
                        ? ConvertUtil.hexString2Bytes(concentratorId)
                        : convertConcentratorId2Array(concentratorId),
                deviceId, Frame3762Util.getInformationField(0x01, seq),
                manufacturer, frameNo20);
    }

    /**
     * @param concentratorId 终端地址
     * @param deviceId       设备码
     * @param informationField       信息域
     * @param manufacturer   厂商码
     * @param frameNo20 集中器帧序号（20）
     */
    public static byte[] getAFNF1F1Msg(byte[] concentratorId, String deviceId,
                                       byte[] informationField,
                                       byte manufacturer, byte[] frameNo20) {
        final byte afn = (byte) 0xF1;
        GDW3762 gdw3762 = new GDW3762(Frame3762Util.get3762ControlField(),
                informationField, afn);
        // deviceIdArray is used twice: in the address field and as the address of the nested meter
        // frame.
        byte[] deviceIdArray = convertMeterId2Array(deviceId);
        ByteBuffer allocate = ByteBufferUtil.getByteBuffer(12);
        allocate.put(concentratorId);
        allocate.put(deviceIdArray);
        gdw3762.setAddressField(allocate.array());

		/*
         * 厂商代码 1 byte
		 * 应用标志 1 byte
		 * 数据长度 2 byte
		 * 数据内容
		 */
        byte[] data;
        // 标准的698的表，需要按照698的标准写
        if (manufacturer == 0x03) {

            // Manufacturer 0x03 nests the frame from FramingGet698.getTerminalTime, built with the
            // current PiId and the reversed meter address.
            byte[] terminalAddressAndTime =
                    FramingGet698.getTerminalTime((byte) PiId.getPiId(), deviceIdArray);

            // The header is the manufacturer, application flag 0, then the inner length with the
            // low byte first, so a 30-byte inner frame gives 1E 00.
            ByteBuffer response = ByteBufferUtil.getByteBuffer(terminalAddressAndTime.length + 4);
            response.put(manufacturer);
            response.put((byte) 0);
            response.put((byte) (terminalAddressAndTime.length));
            response.put((byte) (terminalAddressAndTime.length >> 8));
            response.put(terminalAddressAndTime);
            data = response.array();
        } else {
            // Any other manufacturer nests the frame from FramingGet645.getDateTime with function
            // 0x11.
            byte[] messageBytes = FramingGet645.getDateTime(deviceIdArray, (byte) 0x11);
            ByteBuffer data645 = ByteBufferUtil.getByteBuffer(4 + messageBytes.length);
            data645.put(manufacturer);
            data645.put((byte) 0x00); // 数据内容固定填写00

            data645.put((byte) messageBytes.length);
            data645.put((byte) (messageBytes.length >> 8));

            data645.put(messageBytes);
            data = data645.array();
        }

        // Fn is always 1 in this builder.
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(1);
        dataUnit3762.setDATA(data);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    /**
     * 组合并发点名抄读的数据
     *
     * @param concentratorId 终端地址
     * @param deviceId       设备码
     * @param manufacturer   厂商码
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getConcurrentMeterReading(
            String concentratorId, String deviceId, byte manufacturer, int seq) {
        // Unlike getAFNF1F1Msg, this builder always pair-swaps the concentrator id, whatever the
        // client's protocol.
        byte[] deviceIdArray = convertMeterId2Array(deviceId);
        /*
         * 厂商代码 1 byte
		 * 应用标志 1 byte 0 get
		 * 数据长度 2 byte
		 * 数据内容
		 */
        final byte[] data;
        // 标准的698的表，需要按照698的标准写
        if (manufacturer == 0x03) {

            // The 698 branch passes the reversed meter address as the third argument of
            // generate69845Frame.
            data = generate69845Frame(PiId.getPiId(), deviceId, deviceIdArray);
        } else {
            // Other meters get a 645 frame with function 0x11 and the fixed four-byte flag from
            // getDataFlag.
            data = generate64520007Frame(deviceIdArray, (byte) 0x11, getDataFlag());
        }

        // The 4-byte header precedes the payload, and because the length is written low byte first
        // it can express up to 65535 bytes.
        ByteBuffer allocate = ByteBufferUtil.getByteBuffer(4 + data.length);

        allocate.put(manufacturer);
        allocate.put((byte) 0x00); // 数据内容固定填写00
        allocate.put((byte) (data.length)); // 数据长度
        allocate.put((byte) (data.length >> 8));
        allocate.put(data);

        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(1);
        dataUnit3762.setDATA(allocate.array());

        final byte afn = (byte) 0xF1;
        GDW3762 gdw3762 = new GDW3762(Frame3762Util.get3762ControlField(),
                Frame3762Util.getInformationField(0x01, seq), afn);
        gdw3762.setDATAS(dataUnit3762);

        final byte[] concentratorIdArray = convertConcentratorId2Array(concentratorId);
        ByteBuffer allocate2 = ByteBufferUtil.getByteBuffer(12);
        allocate2.put(concentratorIdArray);
        allocate2.put(deviceIdArray);
        // The address field and DATA are both in place before toBytes serializes the frame.
        gdw3762.setAddressField(allocate2.array());
        return gdw3762.toBytes();
    }

    /**
     * 组合20功能码抄表数据
     *
     * @param concentratorId 终端地址
     * @param deviceId       设备码
     * @param manufacturer   厂商码
     * @param dataFlag       数据标识
     * @param afn            功能码
     * @param fn             配置
     * @param seq            Seq
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getConcurrentMeterReading(
            String concentratorId, String deviceId, byte manufacturer, byte[] dataFlag, byte afn, int fn, int seq) {

        final byte[] data;
        byte[] deviceIdArray = convertMeterId2Array(deviceId);
        byte[] concentratorIdArray = convertConcentratorId2Array(concentratorId);
        // The caller chooses afn, the DATA Fn and, for 645 meters, the data flag; the 0x01
        // information field matches the other addressed builders.
        GDW3762 gdw3762 = new GDW3762(Frame3762Util.get3762ControlField(),
                Frame3762Util.getInformationField(0x01, seq), afn);
        ByteBuffer allocate = ByteBufferUtil.getByteBuffer(12);
        allocate.put(concentratorIdArray);
        allocate.put(deviceIdArray);
        gdw3762.setAddressField(allocate.array());

		/*
         * 厂商代码 1 byte
		 * 应用标志 1 byte
		 * 数据长度 2 byte
		 * 数据内容
		 */
        // 标准的698的表，需要按照698的标准写
        if (manufacturer == 0x03) {

            data = generate69845Frame(PiId.getPiId(), deviceId, deviceIdArray);
        } else {
            // dataFlag is used only on the 645 path, so a 698 meter ignores it.
            data = generate64520007Frame(deviceIdArray, (byte) 0x11, dataFlag);
        }

        // Same 4-byte header as the four-argument overload.
        ByteBuffer allocate2 = ByteBufferUtil.getByteBuffer(4 + data.length);

        allocate2.put(manufacturer);
        allocate2.put((byte) 0x00); // 数据内容固定填写00
        allocate2.put((byte) (data.length)); // 数据长度
        allocate2.put((byte) (data.length >> 8));
        allocate2.put(data);

        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        dataUnit3762.setDATA(allocate2.array());
        gdw3762.setDATAS(dataUnit3762);

        return gdw3762.toBytes();
    }

    /**
     * 单播数据透传
     *
     * @param concentratorId 终端地址
     * @param deviceId       设备码
     * @param seq            Seq
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getDataTransmit(
            String concentratorId, String deviceId, int manufacturer, byte[] dataFlag, byte afn, int seq) {

        // manufacturer is an int here; 0x03 again selects the 698 payload, and the value is
        // narrowed to a byte when written.
        byte[] deviceIdArray = convertMeterId2Array(deviceId);
        final byte[] concentratorIdArray = convertConcentratorId2Array(concentratorId);

        GDW3762 gdw3762 = new GDW3762(Frame3762Util.get3762ControlField(),
                Frame3762Util.getInformationField(0x01, seq), afn);
        ByteBuffer allocate = ByteBufferUtil.getByteBuffer(12);
        allocate.put(concentratorIdArray);
        allocate.put(deviceIdArray);
        gdw3762.setAddressField(allocate.array());
        final byte[] data;
        if (manufacturer == 0x03) {

            data = generate69845Frame(PiId.getPiId(), deviceId, deviceIdArray);
        } else {
            data = generate64520007Frame(deviceIdArray, (byte) 0x11, dataFlag);
        }
        ByteBuffer allocate2 = ByteBufferUtil.getByteBuffer(4 + data.length);

        allocate2.put((byte) manufacturer);
        allocate2.put((byte) 0x00); // 数据内容固定填写00
        allocate2.put((byte) 0);
        allocate2.put((byte) (data.length)); // 数据长度
        allocate2.put(data);

        // DATA is always attached with Fn 1, while afn comes from the caller.
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(1);
        dataUnit3762.setDATA(allocate2.array());
        gdw3762.setDATAS(dataUnit3762);

        return gdw3762.toBytes();
    }

    /**
     * 转换设备码格式
     *
     * @param deviceId 设备码
     * @return 处理后的设备码
     */
    private static byte[] convertMeterId2Array(String deviceId) {
        // Decodes the hex through ConvertUtil and reverses the byte order, so decoded 01 02 03 04
        // 05 06 becomes 06 05 04 03 02 01.
        byte[] deviceIdArray = ConvertUtil.hexString2Bytes(deviceId);
        final byte[] deviceIdArrayReverse = new byte[deviceIdArray.length];
        for (int i = 0; i < deviceIdArray.length; i++) {
            deviceIdArrayReverse[i] = deviceIdArray[deviceIdArrayReverse.length - i - 1];
        }
        return deviceIdArrayReverse;
    }

    /**
     * 转换集中器地址格式，并且反转
     *
     * @param concentratorId 集中器地址
     * @return 处理后的集中器地址
     */
    private static byte[] convertConcentratorId2Array(String concentratorId) {
        // Swaps each byte pair, so decoded 01 02 03 04 05 06 becomes 02 01 04 03 06 05.
        final byte[] concentratorIdByteRaw = ConvertUtil.hexString2Bytes(concentratorId);
        ByteBuffer allocate = ByteBufferUtil.getByteBuffer(6);
        {
            //地址域转换，每两个字节交换顺序
            if (!FrameUtil.isEmpty(concentratorIdByteRaw)) {
                // Once any bytes are present, at least four are required. A 4-byte id fills the
                // first four slots and leaves the last two unwritten, and a 5-byte id contributes
                // only its first four.
                allocate.put(concentratorIdByteRaw[1]);
                allocate.put(concentratorIdByteRaw[0]);
                allocate.put(concentratorIdByteRaw[3]);
                allocate.put(concentratorIdByteRaw[2]);
                if (concentratorIdByteRaw.length == 6) {
                    allocate.put(concentratorIdByteRaw[5]);
                    allocate.put(concentratorIdByteRaw[4]);
                }
            }
        }
        // The returned array is always 6 long, even when the raw id was empty and nothing was
        // written.
        return allocate.array();
    }

    /**
     * 获取698读取电能的数据
     *
     * @return 返回698读取电能的数据
     */
    private static byte[] generate69845Frame(int piId, String deviceId, byte[] deviceIdArray) {
        // piId is narrowed to a byte, and every caller in this class passes
        // PiId.getPiId().
        return FramingGet698.getElectricReadMsg(
                (byte) piId,
                deviceId,
                deviceIdArray);
    }

    /**
     * 获取645的数据，需要把功能改一下，因为有的时候是需要改变的
     *
     * @param deviceId        设备码
     * @param function        功能码
     * @param dataFlagContent 有的时候数据标识不同
     */
    private static byte[] generate64520007Frame(byte[] deviceId, byte function, byte[] dataFlagContent) {

        /*
        1. 帧起始符 1 byte 68
        2. 地址 6 byte
        3. 帧起始符 1 byte 68
        4. 控制码 1 byte
        5. 数据域长度 1 byte 字节数=数据标识+数据域
        6. 数据域 V byte
        8. 校验和 1 byte 累加和（从帧起始符到校验码之前，模256）
        9. 结束符 1 byte 16
         */
        ByteBuffer allocate3 = ByteBufferUtil.getByteBuffer(deviceId.length + dataFlagContent.length + 6);
        // The buffer size is the address plus the data flag plus 6, covering the two 0x68 bytes,
        // the function, the length, the check byte and 0x16; a 6-byte address and a 4-byte flag
        // give 16 bytes.
        allocate3.put((byte) 0x68);
        allocate3.put(deviceId);
        allocate3.put((byte) 0x68);
        allocate3.put(function);
        // The length byte counts only dataFlagContent, not the address or the fixed bytes.
        allocate3.put((byte) dataFlagContent.length);

        allocate3.put(dataFlagContent);

        // calculateAnd runs over the whole backing array while the check and end slots are still
        // unwritten, so it sees every byte from the first 0x68 through the data flag plus those
        // two slots.
        int maskAnd = CalculateUtil.calculateAnd(allocate3.array());

        // The result is reduced modulo 256 before being narrowed to one byte, and 0x16 then fills
        // the last slot.
        allocate3.put((byte) (maskAnd % 256));
        allocate3.put((byte) 0x16);
        return allocate3.array();
    }

    // Returns a new array on each call, so a caller may modify it without affecting later frames.
    public static byte[] getDataFlag() {
        return new byte[] {
                (byte) 0x33, (byte) 0x33, (byte) 0x34, (byte) 0x33
        };
    }

    /**
     * 确认批量读取台区内仪表数据指令监测仪表
     *
     * @param confirmId 发送标识
     * @param seq 消息seq
     */
    public static byte[] getConfirmMsg(byte[] confirmId, int seq) {
        final int dataSize = 4;

        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(1);
        byte[] content = new byte[dataSize];
        // DATA is 0xFF, 0xFF, then seq with the low byte first, so seq 258 gives FF FF 02 01.
        content[0] = (byte) 0xFF;
        content[1] = (byte) 0xFF;
        content[2] = (byte) seq;
        content[3] = (byte) (seq >> 8);

        dataUnit3762.setDATA(content);

        // confirmId takes the constructor slot that other builders fill with an information field,
        // and the AFN is 0x00.
        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        confirmId,
                        (byte) 0x00);

        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    /**
     * 获取空数据单元
     *
     * @param confirmId 集中器id
     * @param message 指令类型
     * @param fn DATS填充fn
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getDataFreeUnitMsg(byte[] confirmId, byte message, int fn) {
        // Only the Fn is set on the unit; confirmId fills the information-field slot and message
        // serves as the AFN.
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        confirmId,
                        message);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    /**
     * 数据单元模版方法
     *
     * @param confirmId 集中器id
     * @param content DATS填充内容
     * @param message 指令类型
     * @param fn DATS填充fn
     * @return 返回GDW3762报文字节数组
     */
    public static byte[] getDataUnitMsg(byte[] confirmId, byte[] content, byte message, int fn) {
        // Generic form: content becomes DATA unchanged under the given Fn and AFN.
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        dataUnit3762.setDATA(content);
        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        confirmId,
                        message);

        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    /**
     * 获取翻页请求的数据
     *
     * @param confirmId 集中器地址
     * @param message 指令类型
     * @param fn DATS填充fn
     * @param index 顺序
     * @param no 可能是方向
     * @return 翻页请求数据
     */
    public static byte[] getPagingDataMsg(byte[] confirmId, byte message, int fn, int index, int no) {
        final int dataSize = 3;

        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        byte[] content = new byte[dataSize];
        // index goes in low byte first, then no as one byte, so index 300 with no 1 gives 2C 01
        // 01.
        content[0] = (byte) index;
        content[1] = (byte) (index >> 8);
        content[2] = (byte) no;
        dataUnit3762.setDATA(content);

        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        confirmId,
                        message);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();
    }

    // AFN 0x10 Fn 4 with no DATA, using the single-int information field.
    public static byte []getRouterState(int seq) {
        final int fn = 4;
        GDWDataUnit3762 dataUnit3762 = new GDWDataUnit3762(fn);
        GDW3762 gdw3762 =
                new GDW3762(Frame3762Util.get3762ControlField(),
                        Frame3762Util.getInformationField(seq),(byte) 0x10);
        gdw3762.setDATAS(dataUnit3762);
        return gdw3762.toBytes();

    }
}
