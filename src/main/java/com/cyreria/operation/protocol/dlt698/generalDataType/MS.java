/*
 * Parses a meter-set selector whose first byte picks the form. Types 0 and 1 carry no list; type 2
 * has a count and one byte per entry; type 3 a count and variable-length addresses; type 4 a count
 * and two-byte entries; types 5 to 7 a count and back-to-back regions. Parsed entries go into dat
 * as Uint8, TSA, Uint16 or Region objects.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import java.util.ArrayList;
import java.util.Arrays;

public class MS extends GeneralDataType {
    public byte type;
    public byte[] userType;
    public Region[] userTypeRegion;
    public short[] cfgNumber;
    public Region[] userCfgNumberRegion;
    public TSA[] tsa;
    public Region[] userAddrRegion;
    public GeneralDataType[] dat;

    public MS(byte[] b) {
        typeId = DataType.ms;
        // A type byte outside 0 to 7 matches no case, which leaves dat null and length 0.
        type = b[0];
        new ArrayList<>();
        switch (b[0]) {
            case 0:
            case 1:
                length = 1;
                break;
            case 2:
                int i = 0;
                // Counts are read unsigned, so 0xFF means 255 entries.
                int len = b[1] & 0xff;
                // Rejects a count larger than the bytes after it; e.g. a count of 3 needs b.length
                // of at least 5.
                if (len > b.length - 2) {
                    throw new IllegalArgumentException("MS element count exceeds buffer size");
                }
                dat = new GeneralDataType[len];
                while (i < len) {
                    dat[i] = new Uint8(b[i + 2]);
                    i++;
                }
                length = 2 + len;
                break;
            case 3:
                int i2 = 0;
                int len2 = b[1] & 0xff;
                int userlen2 = 2;
                dat = new GeneralDataType[len2];
                while (i2 < len2) {
                    // Stops before reading an address's first byte past the end of b.
                    if (userlen2 >= b.length) {
                        throw new IllegalArgumentException("MS address list exceeds buffer size");
                    }
                    // low nibble of the first address byte holds the address length minus one
                    int addrlen = (b[userlen2] & 0xf) + 2;
                    // E.g. a first address byte with low nibble 5 gives 7 bytes copied from
                    // userlen2, and all of them must lie inside b.
                    if (addrlen > b.length - userlen2) {
                        throw new IllegalArgumentException("MS address length exceeds buffer size");
                    }
                    dat[i2] = new TSA(Arrays.copyOfRange(b, userlen2, userlen2 + addrlen));
                    userlen2 += addrlen;
                    i2++;
                }
                length = userlen2;
                break;
            case 4:
                int i3 = 0;
                int len3 = b[1] & 0xff;
                int userlen3 = 2;
                if (len3 > (b.length - 2) / 2) {
                    throw new IllegalArgumentException("MS element count exceeds buffer size");
                }
                dat = new GeneralDataType[len3];
                while (i3 < len3) {
                    dat[i3] = new Uint16(Arrays.copyOfRange(b, userlen3, userlen3 + 2));
                    userlen3 += 2;
                    i3++;
                }
                length = userlen3;
                break;
            case 5:
            case 6:
            case 7:
                int i4 = 0;
                int len4 = b[1] & 0xff;
                int userlen4 = 2;
                dat = new GeneralDataType[len4];
                while (i4 < len4) {
                    // Each Region gets the rest of the buffer, and its own length decides where
                    // the next one starts.
                    dat[i4] = new Region(Arrays.copyOfRange(b, userlen4, b.length));
                    userlen4 += dat[i4].length;
                    i4++;
                }
                length = userlen4;
                break;
        }
        userType = Arrays.copyOfRange(b, 0, length);
    }

    @Override
    public byte[] toByteArray() {
        byte[] r = new byte[length];
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
               return userType;
            case 0:
            case 1:
                r[0] = type;
                break;
            default:
                return new byte[0];
        }
        return r;

    }
}
