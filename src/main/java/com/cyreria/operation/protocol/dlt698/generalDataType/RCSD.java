/*
 * List of column selectors: a count byte followed by that many CSD encodings. Each one is parsed
 * from the bytes left over and placed right after the one before it.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import java.util.Arrays;

public class RCSD extends GeneralDataType {
    public byte num;

    public CSD[] csd;

    public RCSD(byte[] b) {
        int i = 0;
        num = b[0];
        length = 1;
        // The count is a signed byte, so 0x80 and above give an empty array and the loop does not
        // run.
        csd = new CSD[Math.max(num, 0)];
        while (i < num) {
            // Throws when the count promises more selectors than there are bytes left.
            if (length >= b.length) {
                throw new IllegalArgumentException("RCSD element count exceeds buffer size");
            }
            csd[i] = new CSD(Arrays.copyOfRange(b, length, b.length));
            length += csd[i].length;
            i++;
        }
    }

    @Override
    public byte[] toByteArray() {
        byte[] r = new byte[length];
        r[0] = num;
        int i = 0;
        int userLen = 1;
        while (i < num) {
            System.arraycopy(csd[i].toByteArray(), 0, r, userLen, csd[i].length);
            userLen += csd[i].length;
            i++;
        }
        return r;
    }
}
