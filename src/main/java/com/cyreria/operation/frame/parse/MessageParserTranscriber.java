/*
 * Decodes a route list: a one-byte count followed by that many six-byte addresses. Each address is
 * turned to text by MessageParser2.getMainNodeId and stored with the count on an AFNF0F27.
 */
package com.cyreria.operation.frame.parse;

import com.cyreria.operation.protocol.transcriber.AFNF0F27;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述：通用抄读器转发帧解析工具类
 */
public class MessageParserTranscriber {
    /**
     * 解析途径地址信息
     *
     * @param frame 报文
     * @return 途径地址信息实例
     */
    public static AFNF0F27 parseAFNF0F27(final byte[] frame) {
        if (FrameUtil.isEmpty(frame)) {
            return null;
        }

        AFNF0F27 tempAfn = new AFNF0F27();

        int pos = 0;
        int count = frame[pos++] & 0xFF;

        tempAfn.setCount(count);

        // A frame too short for every address still returns the count, with the address list left
        // unset.
        if (frame.length < 1 + count * 6) {
            return tempAfn;
        }

        List<String> idList = new ArrayList<>();
        String id;
        for (int i = 0; i < count; i++) {
            // The start index is read before pos += 6 runs, so each call copies the next six bytes
            // and leaves pos at the following address.
            id = MessageParser2.getMainNodeId(Arrays.copyOfRange(frame, pos, pos += 6));
            idList.add(id);
        }

        tempAfn.setIdList(idList);
        return tempAfn;
    }

    private MessageParserTranscriber() {

    }
}
