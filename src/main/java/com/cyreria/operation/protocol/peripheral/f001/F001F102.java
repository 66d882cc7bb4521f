/*
 * Parses the battery reply: two voltage bytes at offset 0, a percentage byte at 2 and four
 * reserved bytes at 3, then formats them as text.
 */
package com.cyreria.operation.protocol.peripheral.f001;

import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.Arrays;

/**查询外设电量回复
 */
public class F001F102 {

    //电池电量 2
    private byte[] batteryQuantity;
    //电池电量百分比 1
    private byte batteryPercentage;
    //预留 4
    private byte[] reserve;

    public F001F102(byte[] response){
        int len = 2,pos = 0;
        this.batteryQuantity = Arrays.copyOfRange(response,pos, pos + len);
        pos += len;
        // This is a direct index read, so response needs at least three bytes or it throws. The
        // reserve copy is zero-padded when fewer than seven bytes are present.
        this.batteryPercentage = response[pos];
        pos += 1;
        len = 4;
        this.reserve = Arrays.copyOfRange(response,pos, pos + len);

    }

    public String quantityStr() {
        String _batteryQuantity = ConvertUtil.bytes2HexStringReverse(this.batteryQuantity);
        // Drops the first character and puts a point after the next, so "0372" becomes "3.72V".
        return _batteryQuantity.substring(1,2).concat(".").concat(_batteryQuantity.substring(2)).concat("V");
    }

    public String percentageStr() {

        // Masking turns the signed byte into 0 to 255, so a raw 0xFF (-1) matches and is shown as
        // 100%.
        if(0xFF == (batteryPercentage & 0xFF)){

            return "100%";
        }else {
            return ConvertUtil.byte2HexString(batteryPercentage).concat("%");
        }

    }

    public String reserveStr(){
        return ConvertUtil.bytes2HexString(this.reserve);
    }

}
