package com.cyreria.operation.protocol.gdw3762;

import static com.cyreria.operation.TestFrames.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.FramingGetTranscriber;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.MessageProtocol;
import com.cyreria.operation.protocol.util.ProtocolDiscernUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Vector;

/**
 * Q/GDW 376.2 frames: 68 L(2, whole frame, low byte first) C R(6) [A: source 6, destination 6]
 * AFN DT(2) data CS 16, CS = byte sum from C. R1 D2 set means the address field is present; R6 is
 * the serial number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GDW3762Test {

    @Test
    public void localRequestFollowsLayout() {
        // C 43 = DIR 0, PRM 1, type 3; R1 01 (no address); F32 -> DT 80 03; body: the number 2.
        assertArrayEquals(hex("68 10 00 43 01 00 00 00 00 05 F0 80 03 02 BE 16"),
                FramingGetTranscriber.getAFNF0HF32(5, 2));
    }

    @Test
    public void replyCarriedInA3761TransmitReplyIsUnwrapped() {
        // 376.1 AFN 10 F1 reply: port 1F, length 13 00, then the module's AFN 10 F1 reply
        // (C 83, serial 7): 10 nodes, 1024 at most.
        GDW3761 concentratorReply = new GDW3761(hex("68 8A 00 8A 00 68 88 34 12 78 56 12 10 67"
                + " 00 00 01 00 1F 13 00 68 13 00 83 00 00 00 00 00 07 10 01 00 0A 00 00 04 A9 16 3B 16"));
        byte[] body = concentratorReply.getDATA().getDATA();
        // The app drops the reply unless the forward length equals the inner frame's L.
        assertEquals(ConvertUtil.byte2ToInt(body[1], body[2]), ConvertUtil.byte2ToInt(body[4], body[5]));

        GDW3762 module = new GDW3762(Frame3762Util.extractTransmitData(body));
        assertEquals(0x10, module.getAFN());
        assertEquals(1, module.getDATAS().getFn());
        assertEquals(7, module.getSerialNumber());
        assertArrayEquals(hex("0A 00 00 04"), module.getDATAS().getDATA());
    }

    @Test
    public void replyWithAddressFieldKeepsBothAddresses() {
        // R1 04: from meter 000000000001 to master 010203040506; AFN 13 F1 body 05 00 02 02 AA BB.
        GDW3762 reply = new GDW3762(hex("68 21 00 83 04 00 00 00 00 09 01 00 00 00 00 00"
                + " 06 05 04 03 02 01 13 01 00 05 00 02 02 AA BB 28 16"));
        assertArrayEquals(hex("01 00 00 00 00 00 06 05 04 03 02 01"), reply.getAddressField());
        assertEquals(0x13, reply.getAFN());
        assertEquals(1, reply.getDATAS().getFn());
        assertEquals(9, reply.getSerialNumber());
        assertArrayEquals(hex("05 00 02 02 AA BB"), reply.getDATAS().getDATA());
    }

    @Test
    public void shortFrameWithAHighR1NibbleIsJoinedAs3762() {
        // 15 bytes, R1 0F: the nibble would put a 698 header check at byte 22, past the frame's end.
        byte[] frame = hex("68 0F 00 41 0F 00 00 00 00 00 00 01 00 51 16");
        Vector<Byte> cache = new Vector<>();
        for (byte b : frame) cache.add(b);
        MessageProtocol joined = ProtocolDiscernUtil.discernMessage(cache);
        assertEquals(200, joined.getCode());
        assertEquals(ProtocolEnum.PROTOCOL_3762, joined.getProtocol());
        assertArrayEquals(frame, joined.getMsg());
    }
}
