/*
 * Decodes a network diagnosis payload into a two-byte chip vendor id and whatever custom bytes
 * follow it. The constructor always leaves both arrays non-null, and empty when the frame is too
 * short. toCsvString prints the id in hex with the label chosen by vendor(), and csvItemList
 * appends the custom bytes in hex only when there are some.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 网络诊断帧
 *
 */
public class MMeDiagnose extends NetworkManageMessage {
    /**
     * 芯片厂商标识
     */
    private byte[] chipVendorId;
    /**
     * 自定义信息字段
     */
    private byte[] customMessage;

    public MMeDiagnose(byte[] frame) {
        super(frame);
        if (FrameUtil.isEmpty(frame)) {
            chipVendorId = new byte[0];
            customMessage = new byte[0];
            return;
        }
        // Fewer than two bytes cannot hold the vendor id, so both parts are set empty instead of
        // being read.
        if (frame.length < 2) {
            chipVendorId = new byte[0];
            customMessage = new byte[0];
            return;
        }
        int index = 0;
        chipVendorId = Arrays.copyOfRange(frame, index, index + 2);
        index+=2;
        // A frame of exactly two bytes carries only the id.
        if(frame.length > 2){
            customMessage = Arrays.copyOfRange(frame, index, frame.length);
        }else{
            customMessage = new byte[0];
        }
    }


    @Override
    public List<String> csvItemList() {
        List<String> commandList = new ArrayList<>();
        commandList.add(toCsvString());
        // When no bytes followed the id, the custom part is left out entirely rather than listed
        // as an empty item.
        if(!FrameUtil.isEmpty(customMessage)){
            commandList.add(ConvertUtil.bytes2HexString(customMessage));
        }
        return commandList;
    }


    @Override
    public String toCsvString() {
        return "网络诊断" + " " +
                ConvertUtil.bytes2HexString(chipVendorId) + "(" + vendor() + ") " +
                "";
    }

    @Override
    public String toString() {
        // The CSV items are not used here; the text comes from NetworkManageMessage.
        return super.toString();
    }


    /**
     * Compares the id with FrameUtil.equals against 00 01 through 00 08 in turn. Any other id,
     * including the empty array left by a short frame, returns the reserved label.
     */
    public String vendor(){
        if(FrameUtil.equals(new byte[]{0X00,0X01}, chipVendorId)){
            return "HS";
        }
        if(FrameUtil.equals(new byte[]{0X00,0X02}, chipVendorId)){
            return "ES";
        }
        if(FrameUtil.equals(new byte[]{0X00,0X03}, chipVendorId)){
            return "TC";
        }
        if(FrameUtil.equals(new byte[]{0X00,0X04}, chipVendorId)){
            return "LH";
        }
        if(FrameUtil.equals(new byte[]{0X00,0X05}, chipVendorId)){
            return "HT";
        }
        if(FrameUtil.equals(new byte[]{0X00,0X06}, chipVendorId)){
            return "RS";
        }
        if(FrameUtil.equals(new byte[]{0X00,0X07}, chipVendorId)){
            return "SW";
        }
        if(FrameUtil.equals(new byte[]{0X00,0X08}, chipVendorId)){
            return "SC";
        }
        return "保留";
    }
}
