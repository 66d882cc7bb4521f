/*
 * Decodes a 13-byte station capability record with these fields: two 12-bit TEIs packed into bytes
 * 0..2, a path success rate, a 6-byte sending-station MAC, a nibble pair of role and level count,
 * proxy channel quality, and a 2-bit phase. roleStr and phaseStr turn the codes into labels for
 * the CSV line.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon.item;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

public class SiteAbilityItem {
    private int TEI;
    private int proxySiteTEI;
    private byte[] macOfSendSite;
    private byte lowestCommunicationSuccessRate;
    private int role;
    private int levelsCount;
    private byte proxySiteChannelQuality;
    private int phase;
    private int reserve;

    public SiteAbilityItem(byte[] data) {
        // Shorter input leaves every field at its default, including a null MAC array.
        if (FrameUtil.isEmpty(data) || data.length<13) {return;}
        // TEI and proxy TEI are two 12-bit values packed into bytes 0..2
        this.TEI = (((data[1] & 15) << 8)| (data[0] & 255)) & 4095;
        // Proxy TEI takes byte 2 as its high eight bits and the top nibble of byte 1 as its low
        // four. With bytes 0x34, 0x12, 0xAB the TEI is 0x234 and the proxy TEI is 0xAB1; the 4095
        // mask removes the sign bits carried in from byte 2.
        this.proxySiteTEI = (((data[2] << 4) | ((data[1] >> 4) & 15)) & 4095);
        this.lowestCommunicationSuccessRate = data[3];
        this.macOfSendSite = Arrays.copyOfRange(data, 4, 10);
        // The low nibble is the role code and the high nibble the level count, each in 0..15.
        this.role = data[10] & 15;
        this.levelsCount = (data[10] >> 4) & 15;
        this.proxySiteChannelQuality = data[11];
        this.phase = data[12] & 3;
        this.reserve = (data[12] >> 2) & 63;
    }

    public int getTEI() {
        return TEI;
    }

    public int getProxySiteTEI() {
        return proxySiteTEI;
    }

    public byte[] getMacOfSendSite() {
        return macOfSendSite;
    }

    public String sendSiteMac(){
        return  ConvertUtil.bytes2HexString(macOfSendSite);
    }

    public byte getLowestCommunicationSuccessRate() {
        return lowestCommunicationSuccessRate;
    }

    public int getRole() {
        return role;
    }

    public int getLevelsCount() {
        return levelsCount;
    }

    public byte getProxySiteChannelQuality() {
        return proxySiteChannelQuality;
    }

    public int getPhase() {
        return phase;
    }

    /**
     * Code 3 and anything above 4 fall through to the reserved label.
     */
    public String roleStr(){
        if(this.role == 0 ){
            return "未知";
        } else if(this.role == 1){
            return "STA";
        } else if(this.role == 2){
            return "PCO";
        } else if(this.role == 4){
            return "CCO";
        }
        return "保留";
    }

    /**
     * Phase 0 yields the N label, since only 1..3 are matched.
     */
    public String phaseStr(){
        if(this.phase == 1 ){
            return "A相线";
        } else if(this.phase == 2){
            return "B相线";
        } else if(this.phase == 3){
            return "C相线";
        }
        return "N相";
    }


    public String toCsvString(){
        // Success rate and channel quality print as 0..255 here but as signed values in toString.
        return TEI + "(TEI) " + proxySiteTEI + "(代理TEI) "+(lowestCommunicationSuccessRate & 0xFF) + "(路径最低成功率) "+ConvertUtil.bytes2HexString(macOfSendSite)+"(发送信标站点MAC地址) "+role+"("+roleStr()+"） "+levelsCount+"(层数) "+(proxySiteChannelQuality & 0xFF)+"(代理质量) "+phase+"（"+phaseStr()+"）";
    }

    @Override
    public String toString() {
        return "SiteAbilityItem{" +
                "TEI=" + TEI +
                ", proxySiteTEI=" + proxySiteTEI +
                ", macOfSendSite=" + sendSiteMac() +
                ", lowestCommunicationSuccessRate=" + lowestCommunicationSuccessRate +
                ", role=" + role +
                ", levelsCount=" + levelsCount +
                ", proxySiteChannelQuality=" + proxySiteChannelQuality +
                ", phase=" + phase +
                ", reserve=" + reserve +
                '}';
    }
}
