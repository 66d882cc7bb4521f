/*
 * Turns an already built 376.2 frame into the bytes to send, picking the wrapping from the
 * protocol that ClientManager currently reports. PROTOCOL_3762 sends the frame unchanged and
 * PROTOCOL_TRANSCRIBER wraps it with FramingGetTranscriber under a fixed id. PROTOCOL_698, handled
 * only in wrap3762Command, embeds it in a 698 proxy request, and any other protocol goes through
 * FramingGet's concentrator wrapper. getConcurrentMsg first builds the meter-reading frame itself
 * through Framing3762Get, so it juggles two sequence numbers, one for the inner frame and one for
 * the wrapper.
 */
package com.cyreria.operation.frame;

import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.frame.get.FramingGetTranscriber;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.apdu.ProxyTransCommandRequest;
import com.cyreria.operation.protocol.dlt698.generalDataType.COMDCB;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ParseUtils;
import com.cyreria.operation.utils.ToastUtils;

public class CommandGetter {

    /**
     * Fixed id passed as the first argument to every FramingGetTranscriber.getWrapper3762 call in
     * this class.
     */
    private static final String TRANSCRIBER_ID = "BE01BEBEBEBE";

    /**
     * 包裹主节点，指令设置（采集器）
     *
     * @param bytes
     * @param concentratorId
     * @param seq
     * @param oad
     * @param comdcb
     * @param isResponse
     * @return
     */
    public static byte[] wrap3762Command(byte[] bytes, String concentratorId, int seq,
                                         OAD oad, COMDCB comdcb, boolean isResponse) {
        // The protocol is read on every call, so a protocol change in ClientManager affects the
        // very next frame without any reset here.
        ProtocolEnum type = ClientManager.getManager().protocol();

        if (ProtocolEnum.PROTOCOL_3762 == type) {
            //通信服务器开启
            return bytes;
        } else if (ProtocolEnum.PROTOCOL_TRANSCRIBER == type) {
            //抄表板
            return FramingGetTranscriber.getWrapper3762(TRANSCRIBER_ID,
                    concentratorId, bytes, seq);
        } else if (ProtocolEnum.PROTOCOL_698 == type) {
            // The 376.2 bytes become the payload of a ProxyTransCommandRequest; seq is narrowed to
            // a byte, so only its low eight bits travel, and the constants 5 and 500 are passed as
            // given.
            ProxyTransCommandRequest proxyTransCommandRequest =
                    new ProxyTransCommandRequest((byte) seq,
                            oad,
                            comdcb,
                            (short) 5,
                            (short) 500,
                            bytes);

            // The concentrator id becomes a single-address TSA, and its sa bytes together with the
            // request's apdu fill the FieldDlt698 handed to FramingGet698.getObjectParameter.
            byte[] terminalAddress = FrameUtil.convertId2Array(concentratorId);
            TSA tsa = new TSA(TSA.AddrType.single, (byte) 0, terminalAddress);
            return FramingGet698.getObjectParameter(new FieldDlt698((byte) 0x43,
                    tsa.sa, (byte) 0x00, proxyTransCommandRequest.apdu));
        } else {
            //集中器
            return FramingGet.getWrapper3762(bytes, concentratorId, 0, 0,
                    1, 0, seq, isResponse);
        }
    }

    /**
     * 获取下级节点个数
     *
     * @param concentratorId 集中器id
     * @param bytes 3762的帧
     * @param seq 384X的NO
     * @return 返回最终给蓝牙的帧
     */
    public static byte[] getSubNodeSize(
            String concentratorId, byte[] bytes,int seq) {
        // There is no 698 branch here, so with PROTOCOL_698 this method falls to the concentrator
        // wrapper, which it always calls with isResponse set to true.
        ProtocolEnum type = ClientManager.getManager().protocol();

        if (ProtocolEnum.PROTOCOL_3762 == type) {
            //通信服务器开启
            return bytes;
        } else if (ProtocolEnum.PROTOCOL_TRANSCRIBER == type) {
            //抄表板
            return FramingGetTranscriber.getWrapper3762(TRANSCRIBER_ID,
                    concentratorId, bytes, seq);
        } else {
            //集中器
            return FramingGet.getWrapper3762(bytes, concentratorId, 0, 0,
                    1, 0, seq, true);
        }
    }

    /**
     * 698的终端地址 通信地址+ 行政区县
     *
     * @return 终端地址请求帧
     */
    public static byte[] getTerminalAddress() {
        // The choice rests on isProtocol698 alone rather than on the protocol enum used elsewhere;
        // the other path returns the same fixed frame bytes on every call.
        if (ClientManager.getManager().isProtocol698()) {
            //直连
            return FramingGet698.getTerminalAddress((byte) PiId.getPiId());
        } else {
            // 直抄用的
            return ParseUtils.hexStringToByte("6832003200684bffffffff010a700000010bce16");
        }
    }

    public static byte[] getConcurrentReadMsg698(byte manufacturerId) {
        ToastUtils.showShort("暂时不支持698");
        return new byte[0];
    }


    public static byte[] getConcurrentMsg(
            String concentratorId, String meterId, byte protocol,
            int seq, int no384X) {
        ProtocolEnum type = ClientManager.getManager().protocol();

        // no384X numbers the inner AFN F1 frame built by Framing3762Get, while seq only reaches
        // the outer wrapper, so the two counters can differ; the inner frame is built even when it
        // is returned unwrapped.
        byte[] bytes = Framing3762Get.getConcurrentMeterReading(
                concentratorId, meterId, protocol, no384X);

        if (ProtocolEnum.PROTOCOL_3762 == type) {
            //通信服务器开启
            return bytes;
        } else if (ProtocolEnum.PROTOCOL_TRANSCRIBER == type) {
            //抄表板
            return FramingGetTranscriber.getWrapper3762(TRANSCRIBER_ID,
                    concentratorId, bytes, seq);
        } else {
            //集中器
            return FramingGet.getWrapper3762(bytes, concentratorId, 0, 0,
                    1, 0, seq, true);
        }
    }


    /**
     * Private constructor, because all members are static.
     */
    private CommandGetter() {

    }

}
