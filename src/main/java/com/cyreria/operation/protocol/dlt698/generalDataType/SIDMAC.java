/*
 * Splits input into an SID followed by a MAC. The SID's size is five plus its length byte, and the
 * MAC length comes from the byte right after the SID. Truncated input throws
 * IllegalArgumentException.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType;

import java.util.Arrays;

public class SIDMAC extends GeneralDataType {
    public SID sid;
    public MAC mac;
    public SIDMAC(byte[] bytes) {
        int l = 5 + (bytes[4] & 0xff);
        // The comparison uses >= because the MAC length byte at offset l must also exist.
        if (l >= bytes.length) {
            throw new IllegalArgumentException("SIDMAC SID length " + l + " exceeds available " + bytes.length + " bytes");
        }
        sid = new SID(Arrays.copyOfRange(bytes, 0, l));
        // l is reused here and now holds the MAC length byte rather than the SID size.
        l = bytes[l] & 0xff;
        if (1 + l + sid.length > bytes.length) {
            throw new IllegalArgumentException("SIDMAC MAC length " + l + " exceeds available " + (bytes.length - sid.length - 1) + " bytes");
        }
        // MAC is handed the range that begins at its length byte and spans that byte plus l bytes.
        mac = new MAC(Arrays.copyOfRange(bytes, sid.length, 1 + l + sid.length));
        this.length = 1 + l + sid.length;
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes;

        bytes = new byte[length];
        int index = 0;

        System.arraycopy(sid.toByteArray(), 0, bytes, index, sid.length);
        index += sid.length;

        System.arraycopy(mac.toByteArray(), 0, bytes, index, mac.length);

        return bytes;
    }
}
