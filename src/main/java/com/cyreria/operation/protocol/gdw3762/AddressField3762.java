/*
 * Holds the parts of an address field as byte arrays and converts between hex text and bytes.
 * addressHexString() joins the region code, every terminal address in list order, then the master
 * address into one hex string.
 */
package com.cyreria.operation.protocol.gdw3762;

import android.text.TextUtils;

import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.List;

public class AddressField3762 {
    private static final String TAG = "AddressField";
    /**
     * 行政区划码
     */
    private byte[] regionCode;
    /**
     * 终端地址
     */
    private List<byte[]> terminalAddressList;
    /**
     * 主节点地址
     */
    private byte[] masterAddress;

    /**
     * A null or empty string returns a zero-length array instead of reaching the converter.
     */
    public byte[] addressBytes(String address) {
        if (TextUtils.isEmpty(address)) {
            return new byte[0];
        }
        return ConvertUtil.hexString2Bytes(address);
    }

    public String addressHexString() {
        StringBuilder stringBuilder = new StringBuilder();
        // A null or empty terminal list adds nothing, so the region code is followed directly by
        // the master address.
        if (terminalAddressList != null && terminalAddressList.size() > 0) {
            for (byte[] bytes : terminalAddressList) {
                stringBuilder.append(ConvertUtil.bytes2HexString(bytes));
            }
        }
        return ConvertUtil.bytes2HexString(regionCode) + stringBuilder.toString() + ConvertUtil.bytes2HexString(masterAddress);
    }
}
