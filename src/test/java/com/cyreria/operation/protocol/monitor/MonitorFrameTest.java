/*
 * Tests the decoders for captured carrier frames. ProtocolDiscernUtil must find a monitor frame in
 * a byte cache, SPLMonitor must split the wrapper, and MPDU must read the header and hand the
 * payload to the part decoders: beacon load, SOF physical block, selective-ACK field and ID query
 * reply. The frames come from monitor() and ACK in PeripheralMonitorTest. Many cases feed short or
 * inconsistent bytes and expect defaults (0, -1, null, empty) rather than an exception.
 */
package com.cyreria.operation.protocol.monitor;

import com.cyreria.operation.connect.utils.MatchUtil;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.monitor.changeable.SelectiveACKChangeableField;
import com.cyreria.operation.protocol.monitor.frame.beacon.BeaconFrameLoad;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.QueryIdInformation;
import com.cyreria.operation.protocol.monitor.frame.sof.SOFPhysicalBlock;
import com.cyreria.operation.protocol.util.MessageProtocol;
import com.cyreria.operation.protocol.util.ProtocolDiscernUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

import static com.cyreria.operation.Peer.hex;
import static com.cyreria.operation.ui.bluetooth.PeripheralMonitorTest.ACK;
import static com.cyreria.operation.ui.bluetooth.PeripheralMonitorTest.monitor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Decoders of captured carrier frames: the monitor wrapper, the MPDU header and its payload parts. */
@RunWith(RobolectricTestRunner.class)
public class MonitorFrameTest {

    /**
     * Joiner result codes as asserted: 200 for a complete frame, 1 while bytes are missing, 2 for
     * a bad checksum.
     */
    @Test
    public void joinerTakesOneMonitorFrameWaitsForTheRestAndRejectsABadSum() {
        byte[] frame = monitor(ACK);
        // copyOf pads with zeros, so three stray bytes (96 00 00) follow the frame; the joined
        // message must stop at the frame's own end.
        byte[] two = Arrays.copyOf(frame, frame.length + 3);
        two[frame.length] = (byte) 0x96;
        MessageProtocol whole = ProtocolDiscernUtil.discernMessage(cache(two));
        assertEquals(200, whole.getCode());
        assertEquals(ProtocolEnum.PROTOCOL_MONITOR, whole.getProtocol());
        assertArrayEquals(frame, whole.getMsg());

        assertEquals(1, ProtocolDiscernUtil.discernMessage(cache(Arrays.copyOf(frame, frame.length - 1))).getCode());
        // Raising the second-to-last byte by one breaks the sum; restoring it shows that only this
        // change made matchMonitor fail.
        frame[frame.length - 2]++;
        assertEquals(2, ProtocolDiscernUtil.discernMessage(cache(frame)).getCode());
        assertFalse(MatchUtil.matchMonitor(frame));
        frame[frame.length - 2]--;
        assertTrue(MatchUtil.matchMonitor(frame));
    }

    @Test
    public void wrapperSplitsItsFieldsAndDropsADataLengthPastTheEnd() {
        byte[] frame = monitor("01 02 03");
        // Index 2 is the first of four clock bytes, so getClk reads 11 00 00 00; snr 0x20 comes
        // from monitor().
        frame[2] = 0x11;
        SPLMonitor monitor = new SPLMonitor(frame);
        assertEquals(0x20, monitor.getSnr());
        assertArrayEquals(hex("11 00 00 00"), monitor.getClk());
        assertEquals(3, monitor.lengthInt());
        assertArrayEquals(hex("01 02 03"), monitor.getData());
        assertEquals(0x16, monitor.getEndChar());

        // Length 4 declared for three bytes: no data, no checksum.
        frame[6] = 4;
        // Index 6 holds the data length, and the declared 4 runs past the data.
        SPLMonitor overlong = new SPLMonitor(frame);
        assertNull(overlong.getData());
        assertEquals(0, overlong.getCs());
    }

    @Test
    public void headerGivesDelimiterNetworkAndVersionAndAShortOneNothing() {
        // First byte 49 = 0100 1001: the low three bits give delimiter 1 (SOF) and the upper five
        // give network 9. The 30 at offset 12 gives version 3, AA BB CC at offsets 13 to 15 are
        // the check sequence, and the rest is payload.
        MPDU sof = new MPDU(hex("49 01 00 00 00 00 00 00 00 00 00 00 30 AA BB CC 05"));
        assertEquals(1, sof.delimiterType());
        assertEquals("SOF帧", sof.delimiterStr());
        assertEquals(9, sof.networkType());
        assertEquals(3, sof.normVersion());
        assertArrayEquals(hex("AA BB CC"), sof.controlCheckSequence());
        assertArrayEquals(hex("05"), sof.getPayload());

        // An ACK header has nothing after its check sequence, so the payload is an empty array,
        // not null.
        MPDU ack = new MPDU(hex(ACK));
        assertEquals(0, ack.getPayload().length);
        assertEquals("选择确认帧", ack.delimiterStr());

        // Fifteen bytes is one short of the sixteen-byte header, so each field falls back: -1, an
        // empty changeable field, a zeroed check sequence and the reserved-delimiter text.
        MPDU shortOne = new MPDU(hex("02 01 00 00 10 12 34 56 03 40 20 00 00 AA BB"));
        assertEquals(-1, shortOne.delimiterType());
        assertEquals("保留定界符", shortOne.csvFrameType());
        assertEquals(0, shortOne.changeableField().length);
        assertArrayEquals(new byte[3], shortOne.controlCheckSequence());
        assertEquals("保留定界符, 网络标识：-1, 标准版本号：-1\n保留定界符：", shortOne.showControlProperty());
    }

    @Test
    public void beaconLoadReadsItsBitFieldsAndIgnoresAShortLoad() {
        // 21 fixed bytes then the four check bytes C1 to C4; no beacon items follow.
        BeaconFrameLoad load = new BeaconFrameLoad(hex("4A 05 07 00 00 00 11 22 33 44 55 66 00 00 00 00 00 00 00 00 00 C1 C2 C3 C4"));
        assertEquals(2, load.getBeaconType());
        assertEquals("中央信标", load.beaconTypeStr());
        assertTrue(load.toCsvFrameContent().startsWith("2（中央信标） 1（"));
        assertEquals(0, load.beaconItemSize());
        assertTrue(load.informationItems().isEmpty());
        assertTrue(load.frameLoadCheckStr().startsWith("C1C2C3C4"));

        // With only three bytes, nothing is decoded: type 0 and no items.
        BeaconFrameLoad shortLoad = new BeaconFrameLoad(hex("4A 05 07"));
        assertEquals(0, shortLoad.getBeaconType());
        assertEquals(0, shortLoad.beaconItemSize());
        assertTrue(shortLoad.informationItems().isEmpty());

        // 22 bytes: past the fixed fields but short of the four check bytes.
        BeaconFrameLoad mid = new BeaconFrameLoad(hex("4A 05 07 00 00 00 11 22 33 44 55 66 00 00 00 00 00 00 00 00 00 C1"));
        // The type is read only when the whole load, check bytes included, is present; one byte
        // short still gives 0.
        assertEquals(0, mid.getBeaconType());
        assertTrue(mid.informationItems().isEmpty());
    }

    @Test
    public void sofBlockHeadFlagsAndABlockTooShortForAMacFrame() {
        // C5 = 1100 0101: bit 7 (end) and bit 6 (start) together mark a single frame and the low
        // bits give serial 5; 41 below sets only bit 6. Three bytes hold no MAC frame, so macFrame
        // is null.
        SOFPhysicalBlock single = new SOFPhysicalBlock(hex("C5 01 02"));
        assertEquals(5, single.getSofSerial());
        assertTrue(single.isSingleFrame());
        assertNull(single.macFrame());
        assertEquals("SOF空帧", single.sofFrameType());
        assertEquals("000000", single.physicalCheckStr());

        SOFPhysicalBlock first = new SOFPhysicalBlock(hex("41"));
        assertTrue(first.isFrameStart());
        assertFalse(first.isFrameEnd());
    }

    @Test
    public void ackFieldSplitsResultStateAndTeisLowBitsFirstAndEmptyGivesMinusOne() {
        // 10 splits into result 0 (low nibble) and state 1 (high nibble). 7B C5 0E is read low
        // bits first: source = 0x57B = 1403 from 7B and the low nibble of C5, target = 0x0EC = 236
        // from the high nibble of C5 and 0E. Then 03 is the physical block count and 40 the
        // channel quality.
        SelectiveACKChangeableField field = new SelectiveACKChangeableField(hex("10 7B C5 0E 03 40 20 00 00"));
        assertEquals(0, field.getRcvResult());
        assertEquals(1, field.getRcvState());
        assertEquals(1403, field.getSourceTEI());
        assertEquals(236, field.getTargetTEI());
        assertEquals(3, field.getRcvPhysicalNumber());
        assertEquals(0x40, field.getChannelQuality());

        // An empty field gives -1, not 0, for values it cannot read.
        SelectiveACKChangeableField empty = new SelectiveACKChangeableField(new byte[0]);
        assertEquals(-1, empty.getSourceTEI());
        assertEquals(-1, empty.getRcvPhysicalNumber());
    }

    /**
     * The ID reply decoder keeps the items it can read from a cut-short reply: three when it ends
     * after the serial, and with two more id bytes the third item shows them with a device type of
     * 0.
     */
    @Test
    public void idReplyCutShortKeepsWhatItHolds() {
        // port, message id, control, then a reply (direction bit set) that ends after the serial
        assertEquals(3, new QueryIdInformation(hex("00 00 00 00 01 10 00 01")).csvItemList().size());
        // and one that holds a 2-byte id but ends before the device type
        assertEquals("2) AA BB 0()", new QueryIdInformation(hex("00 00 00 00 01 10 00 01 02 AA BB")).csvItemList().get(2));
    }

    /**
     * discernMessage reads a Vector<Byte>, so each byte is boxed in order.
     */
    private static Vector<Byte> cache(byte[] bytes) {
        Vector<Byte> cache = new Vector<>();
        for (byte b : bytes) cache.add(b);
        return cache;
    }
}
