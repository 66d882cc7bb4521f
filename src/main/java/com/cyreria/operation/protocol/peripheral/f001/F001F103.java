/*
 * Keeps the two-byte device fault code from the reply. faultStr reports four fault states, one per
 * line, taken from the low end of the first byte's bit text.
 */
package com.cyreria.operation.protocol.peripheral.f001;

import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.Arrays;

/**查询外设故障回复
 */
public class F001F103  {

    //设备故障编码 2
    private byte[] deviceFaultCode;

    public F001F103(byte[] response){


        // copyOfRange pads with zeros, so a reply shorter than two bytes still yields a two-byte
        // code.
        this.deviceFaultCode = Arrays.copyOfRange(response,0, 2);

    }



    public String faultStr() {

        // Only deviceFaultCode[0] is read. Moving left from the last character, the bits map to
        // hardware, software, battery and Bluetooth, so text ending in "0101" reports hardware and
        // battery as 异常.
        String bin = ConvertUtil.byte2Bits(deviceFaultCode[0]);

        StringBuilder faultStr = new StringBuilder();
        if('0' != bin.charAt(bin.length() - 1)) {

            faultStr.append("硬件故障：异常");
        }else {
            faultStr.append("硬件故障：正常");
        }
        faultStr.append("\n");
        if('0' != bin.charAt(bin.length() - 2)) {

            faultStr.append("软件故障：异常");
        }else {
            faultStr.append("软件故障：正常");
        }
        faultStr.append("\n");
        if('0' != bin.charAt(bin.length() - 3)) {

            faultStr.append("电池故障：异常");
        }else {
            faultStr.append("电池故障：正常");
        }

        faultStr.append("\n");
        if('0' != bin.charAt(bin.length() - 4)) {

            faultStr.append("蓝牙故障：异常");
        }else {
            faultStr.append("蓝牙故障：正常");
        }
        return faultStr.toString();
    }




}
