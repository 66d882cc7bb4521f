package com.cyreria.operation.frame.parse;

import static com.cyreria.operation.TestFrames.hex;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * DL/T 645-2007 replies (C 91): 68 A0..A5 68 91 L DI0..DI3 value CS 16, every data byte sent +33
 * and values low byte first in BCD.
 */
public class MessageParser645Test {

    @Test
    public void energyReplyReadsXxxxxxDotXx() {
        // 00010000 forward active total = 000123.45 kWh.
        assertEquals("000123.45", MessageParser645.parseDataUnit11(
                hex("68 01 00 00 00 00 00 68 91 08 33 33 34 33 78 56 34 33 6C 16")));
    }

    @Test
    public void dateAndTimeRepliesInOneBufferGiveOneStamp() {
        // 04000101 date: WW DD MM YY = 02 05 03 24; 04000102 time: ss mm hh = 30 15 10.
        assertEquals("2024-03-05 10:15:30", MessageParser645.parseDateTime(
                hex("68 01 00 00 00 00 00 68 91 08 34 34 33 37 35 38 36 57 36 16"
                        + " 68 01 00 00 00 00 00 68 91 07 35 34 33 37 63 48 43 2A 16")));
    }
}
