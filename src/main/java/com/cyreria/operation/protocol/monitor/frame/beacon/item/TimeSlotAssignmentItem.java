/*
 * Parses a beacon time slot assignment: a fixed 20-byte header, followed by three variable blocks
 * whose sizes come from the header. The header holds slot counts, lengths, link flags, and the
 * beacon period start and length. The constructor slices the blocks into raw arrays. Later,
 * CSMAInformationStr and BCSMAInformationStr cut the CSMA and bind-CSMA blocks into 4-byte records
 * and decode each through CSMATimeSlotInformation or BCSMATimeSlotInformation, and
 * timeSlotInformation joins both texts. toCsvString covers only the header fields.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon.item;

import com.cyreria.operation.protocol.monitor.frame.beacon.information.BCSMATimeSlotInformation;
import com.cyreria.operation.protocol.monitor.frame.beacon.information.CSMATimeSlotInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeSlotAssignmentItem {
    /**
     * Counts and lengths below hold unsigned byte values 0..255 unless noted as packed.
     */
    private int notCentralBeaconTimeSlotTotal;
    private int centralBeaconTimeSlotTotal;
    private int CSMATimeSlotSupportPhaseCount;
    private int proxyBeaconTimeSlotTotal;
    private int beaconTimeSlotLength;
    private int CSMATimeSlotShardingLength;
    private int phaseBindCSMATimeSlotCount;
    private int linkFlagBindCSMATimeSlot;
    private int TDMATimeSlotLength;
    private int TDMATimeSlotLinkFlag;
    private byte[] beaconPeriodStartNTB;
    private byte[] beaconPeriodLength;
    /**
     * Three variable blocks: 2 bytes per non-central beacon slot, 4 bytes per CSMA phase and 4
     * bytes per bind-CSMA phase. Each is left empty when the input runs out before it ends.
     */
    private byte[] notCentralBeaconTimeSlotInformation;
    private byte[] CSMATimeSlotInformation;
    private byte[] bindCSMATimeSlotInformation;

    /**
     * Byte 2 is skipped between byte 1 and the proxy total in byte 3.
     */
    public TimeSlotAssignmentItem(byte[] data){
        // Input under 20 bytes leaves the counts at 0 and all arrays null; toCsvString reads the
        // two 4-byte period arrays and so needs a full header.
        if(FrameUtil.isEmpty(data) || data.length< 20){
            return;
        }
        this.notCentralBeaconTimeSlotTotal = data[0] & 255;
        // Byte 1 packs the central beacon slot total in its low nibble (0..15) and the CSMA phase
        // count in bits 4..5 (0..3).
        this.centralBeaconTimeSlotTotal = data[1] & 15;
        this.CSMATimeSlotSupportPhaseCount = ((data[1] >> 4) & 255) & 3;
        this.proxyBeaconTimeSlotTotal = data[3] & 255;
        this.beaconTimeSlotLength = data[4] & 255;
        this.CSMATimeSlotShardingLength = data[5] & 255;
        this.phaseBindCSMATimeSlotCount = data[6] & 255;
        this.linkFlagBindCSMATimeSlot = data[7] & 255;
        this.TDMATimeSlotLength = data[8] & 255;
        this.TDMATimeSlotLinkFlag = data[9] & 255;
        // Bytes 10..13 and 14..17 are the 4-byte beacon period start and length, decoded only when
        // toCsvString runs.
        this.beaconPeriodStartNTB = Arrays.copyOfRange(data,10,14);
        this.beaconPeriodLength = Arrays.copyOfRange(data,14,18);

        // Each block is sliced only if all earlier blocks and the block itself fit; a block that
        // doesn't fit is set empty along with all later ones. For example, 3 non-central slots, 2
        // CSMA phases and 1 bind phase occupy bytes 20..25, 26..33 and 34..37. So 38 bytes fill
        // all three blocks, while 30 bytes keep only the non-central block.
        if(data.length<20+this.notCentralBeaconTimeSlotTotal*2){
            notCentralBeaconTimeSlotInformation =new byte[0];
            CSMATimeSlotInformation =new byte[0];
            bindCSMATimeSlotInformation =new byte[0];
        }else{
            notCentralBeaconTimeSlotInformation = Arrays.copyOfRange(data,20,20+this.notCentralBeaconTimeSlotTotal*2);
            if(data.length<20+this.notCentralBeaconTimeSlotTotal*2+4*CSMATimeSlotSupportPhaseCount){
                CSMATimeSlotInformation =new byte[0];
                bindCSMATimeSlotInformation =new byte[0];
            }else{
                CSMATimeSlotInformation = Arrays.copyOfRange(data,
                        20+this.notCentralBeaconTimeSlotTotal*2,
                        20+this.notCentralBeaconTimeSlotTotal*2+4*CSMATimeSlotSupportPhaseCount
                );
                if(data.length<(20+this.notCentralBeaconTimeSlotTotal*2+4*CSMATimeSlotSupportPhaseCount+4*phaseBindCSMATimeSlotCount)){
                    bindCSMATimeSlotInformation =new byte[0];
                }else{
                    bindCSMATimeSlotInformation = Arrays.copyOfRange(data,
                            20+this.notCentralBeaconTimeSlotTotal*2+4*CSMATimeSlotSupportPhaseCount,
                            20+this.notCentralBeaconTimeSlotTotal*2+4*CSMATimeSlotSupportPhaseCount+4*phaseBindCSMATimeSlotCount
                    );
                }
            }
        }
    }

    public int getNotCentralBeaconTimeSlotTotal() {
        return notCentralBeaconTimeSlotTotal;
    }

    public int getCentralBeaconTimeSlotTotal() {
        return centralBeaconTimeSlotTotal;
    }

    public int getCSMATimeSlotSupportPhaseCount() {
        return CSMATimeSlotSupportPhaseCount;
    }

    public int getProxyBeaconTimeSlotTotal() {
        return proxyBeaconTimeSlotTotal;
    }

    public int getBeaconTimeSlotLength() {
        return beaconTimeSlotLength;
    }

    public int getCSMATimeSlotShardingLength() {
        return CSMATimeSlotShardingLength;
    }

    public int getPhaseBindCSMATimeSlotCount() {
        return phaseBindCSMATimeSlotCount;
    }

    public int getLinkFlagBindCSMATimeSlot() {
        return linkFlagBindCSMATimeSlot;
    }

    public int getTDMATimeSlotLength() {
        return TDMATimeSlotLength;
    }

    public int getTDMATimeSlotLinkFlag() {
        return TDMATimeSlotLinkFlag;
    }

    public byte[] getBeaconPeriodStartNTB() {
        return beaconPeriodStartNTB;
    }

    public byte[] getBeaconPeriodLength() {
        return beaconPeriodLength;
    }

    public byte[] getNotCentralBeaconTimeSlotInformation() {
        return notCentralBeaconTimeSlotInformation;
    }

    public byte[] getCSMATimeSlotInformation() {
        return CSMATimeSlotInformation;
    }

    public byte[] getBindCSMATimeSlotInformation() {
        return bindCSMATimeSlotInformation;
    }

    public String toCsvString(){
        // Period start and length are read as 4-byte ints; the variable blocks are left to
        // timeSlotInformation.
        return " " + notCentralBeaconTimeSlotTotal + "(非中央总数) " + centralBeaconTimeSlotTotal + "(中央总数) " + CSMATimeSlotSupportPhaseCount + "(CSMA相线) "+ proxyBeaconTimeSlotTotal + "(代理总数) " + beaconTimeSlotLength + "(信标长度1ms) " + CSMATimeSlotShardingLength + "(CSMA长度10ms)" + phaseBindCSMATimeSlotCount + "(BCSMA相线) " + linkFlagBindCSMATimeSlot + "(BCSMA业务号) " + TDMATimeSlotLength + "(TDMA长度1ms) " + TDMATimeSlotLinkFlag + "(TDMA业务号) " +ConvertUtil.bytes2Int(beaconPeriodStartNTB, 0, 4, false)+ "(信标基准时间) " + ConvertUtil.bytes2Int(beaconPeriodLength, 0, 4, false) + "(信标周期1ms) ";
    }

    /**
     * Joins the CSMA text before the bind-CSMA text; each part returns a zero-count bracket when
     * its block is empty.
     */
    public String timeSlotInformation(){
        return CSMAInformationStr()+BCSMAInformationStr();
    }

    public String CSMAInformationStr(){
        // A zero phase count prints the zero header even when block bytes are present.
        if (FrameUtil.isEmpty(CSMATimeSlotInformation) || CSMATimeSlotSupportPhaseCount==0) {
            return "[0(CSMA相线) ]";
        }
        // The constructor sizes the block at exactly 4 bytes per phase, so count equals the phase
        // count here.
        int count = CSMATimeSlotInformation.length / 4 ;
        List<CSMATimeSlotInformation> CSMATimeSlotInformationList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            byte[] bytes = Arrays.copyOfRange(CSMATimeSlotInformation, i*4,(i+1)*4);
            CSMATimeSlotInformationList.add(new CSMATimeSlotInformation(bytes));
        }
        if (FrameUtil.isEmpty(CSMATimeSlotInformationList)) {
            return "[0(CSMA相线) ]";
        }
        // Output is the phase count followed by each record's CSV text back to back. For example,
        // two phases give "[2(CSMA相线) ", then two length-and-phase fragments, then " ]".
        StringBuilder builder = new StringBuilder("[" + CSMATimeSlotSupportPhaseCount + "(CSMA相线) ");
        for (CSMATimeSlotInformation item : CSMATimeSlotInformationList) {
            builder.append(item.toCsvString());
        }
        builder.append(" ]");
        return builder.toString();
    }

    /**
     * Mirrors CSMAInformationStr for the bind-CSMA block, using the bind phase count from byte 6
     * and decoding each 4-byte record with BCSMATimeSlotInformation.
     */
    public String BCSMAInformationStr(){
        if (FrameUtil.isEmpty(bindCSMATimeSlotInformation) || phaseBindCSMATimeSlotCount==0) {
            return "[0(BCSMA相线) ]";
        }
        int count = bindCSMATimeSlotInformation.length / 4 ;
        List<BCSMATimeSlotInformation> bindCSMATimeSlotInformationList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            byte[] bytes = Arrays.copyOfRange(bindCSMATimeSlotInformation, i*4,(i+1)*4);
            bindCSMATimeSlotInformationList.add(new BCSMATimeSlotInformation(bytes));
        }
        if (FrameUtil.isEmpty(bindCSMATimeSlotInformationList)) {
            return "[0(BCSMA相线) ]";
        }
        StringBuilder builder = new StringBuilder("[" + phaseBindCSMATimeSlotCount + "(BCSMA相线) ");
        for (BCSMATimeSlotInformation item : bindCSMATimeSlotInformationList) {
            builder.append(item.toCsvString());
        }
        builder.append(" ]");
        return builder.toString();
    }

    @Override
    public String toString() {
        // Unlike toCsvString, prints the period and block arrays as signed byte lists rather than
        // as decoded numbers.
        return "TimeSlotAssignmentItem{" +
                "notCentralBeaconTimeSlotTotal=" + notCentralBeaconTimeSlotTotal +
                ", centralBeaconTimeSlotTotal=" + centralBeaconTimeSlotTotal +
                ", CSMATimeSlotSupportPhaseCount=" + CSMATimeSlotSupportPhaseCount +
                ", proxyBeaconTimeSlotTotal=" + proxyBeaconTimeSlotTotal +
                ", beaconTimeSlotLength=" + beaconTimeSlotLength +
                ", CSMATimeSlotShardingLength=" + CSMATimeSlotShardingLength +
                ", phaseBindCSMATimeSlotCount=" + phaseBindCSMATimeSlotCount +
                ", linkFlagBindCSMATimeSlot=" + linkFlagBindCSMATimeSlot +
                ", TDMATimeSlotLength=" + TDMATimeSlotLength +
                ", TDMATimeSlotLinkFlag=" + TDMATimeSlotLinkFlag +
                ", beaconPeriodStartNTB=" + Arrays.toString(beaconPeriodStartNTB) +
                ", beaconPeriodLength=" + Arrays.toString(beaconPeriodLength) +
                ", notCentralBeaconTimeSlotInformation=" + Arrays.toString(notCentralBeaconTimeSlotInformation) +
                ", CSMATimeSlotInformation=" + Arrays.toString(CSMATimeSlotInformation) +
                ", bindCSMATimeSlotInformation=" + Arrays.toString(bindCSMATimeSlotInformation) +
                '}';
    }
}
