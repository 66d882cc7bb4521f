package com.cyreria.operation.protocol.dlt698;

import static com.cyreria.operation.TestFrames.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyreria.operation.protocol.dlt698.apdu.GetRequestNext698;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/**
 * DL/T 698.45 link frames: 68 L(2) C SA CA HCS(2) APDU FCS(2) 16, L = bytes between 68 and 16, HCS
 * over L..CA and FCS over L..APDU, both CRC-16/X-25 low byte first. SA 05 + 6 bytes = single
 * address 000000000001; 45 AA.. = wildcard.
 */
public class FrameDlt698Test {
    private static final byte[] METER_SA = hex("05 01 00 00 00 00 00");

    @Test
    public void crcIsX25AndMakesTheKnownAddressReadFrame() {
        assertEquals((short) 0x906E, Algorithm698.crc16("123456789".getBytes(StandardCharsets.US_ASCII), 0, 9));

        // GetRequestNormal 4001 0200 to the wildcard address; the split bit (20) is cleared.
        List<FrameDlt698> frames = FrameDlt698.makeup(new FieldDlt698((byte) 0x63,
                hex("45 AA AA AA AA AA AA"), (byte) 0, hex("05 01 00 40 01 02 00 00")), (short) 512);
        assertEquals(1, frames.size());
        assertArrayEquals(hex("68 17 00 43 45 AA AA AA AA AA AA 00 5B 4F 05 01 00 40 01 02 00 00 ED 03 16"),
                frames.get(0).frame);
    }

    @Test
    public void replyIsSplitIntoControlAddressesAndApdu() {
        // GetResponseNormal: 4001 0200 = octet-string(6) 000000000001.
        FieldDlt698 reply = new FieldDlt698(new FrameDlt698(hex("68 21 00 C3 05 01 00 00 00 00 00 00 C8 44"
                + " 85 01 07 40 01 02 00 01 09 06 00 00 00 00 00 01 00 00 C5 CF 16")));
        assertEquals((byte) 0xC3, reply.ctrl);
        assertArrayEquals(METER_SA, reply.serverAddr);
        assertEquals(0, reply.clientAddr);
        assertArrayEquals(hex("85 01 07 40 01 02 00 01 09 06 00 00 00 00 00 01 00 00"), reply.apdu);
    }

    @Test
    public void splitReplyIsAnsweredWithGetRequestNextForItsBlock() {
        // GetResponseNext: PIID 09, last-frame false, block 0001, then the block's results.
        FieldDlt698 reply = new FieldDlt698(new FrameDlt698(hex("68 20 00 C3 05 01 00 00 00 00 00 00 59 11"
                + " 85 05 09 00 00 01 01 01 60 00 02 00 01 01 00 00 00 DE 1C 16")));
        assertEquals(0, reply.apdu[3]);
        // As the split-read screens take the block number and answer it.
        Uint16 block = new Uint16(new byte[]{reply.apdu[4], reply.apdu[5]});
        GetRequestNext698 next = new GetRequestNext698((byte) 0x0A, block);
        FrameDlt698 request = FrameDlt698.makeup(
                new FieldDlt698((byte) 0x43, reply.serverAddr, reply.clientAddr, next.apdu), (short) 512).get(0);
        // GetRequestNext: 05 05 PIID, block as long-unsigned (no type tag), no time tag.
        assertArrayEquals(hex("68 15 00 43 05 01 00 00 00 00 00 00 85 4D 05 05 0A 00 01 00 D6 74 16"),
                request.frame);
    }
}
