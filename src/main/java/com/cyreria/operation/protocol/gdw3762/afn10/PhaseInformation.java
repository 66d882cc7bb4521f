/*
 * Decodes the phase byte reported for one node and turns it into labels for a result record.
 * setPhaseInformationBytes splits the first byte into three phase bits, a meter-type bit, an
 * abnormal-circuit bit and a three-bit sequence type, and setMainNode marks the record as the main
 * node. The label getters read those fields. The main-node flag overrides both the meter-type and
 * phase labels with CCO. toResultSaveString joins the address and four labels into one
 * comma-separated line.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import com.cyreria.operation.protocol.util.ConvertUtil;

public class PhaseInformation {

    private String address;
    private int phaseOne;
    private int phaseTwo;
    private int phaseThree;
    private int ammeterType;
    private int abnormalCircuit;
    private int phaseSequenceType;
    private boolean isMainNode;
    private byte[] phaseInformationBytes;

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Only phase[0] is read, so the array needs at least one byte. The mask with 7 after the shift
     * keeps the sequence type in 0 to 7 even when the byte is negative. Example: 0x25 gives
     * phaseOne 1, phaseTwo 0, phaseThree 1, ammeterType 0, abnormalCircuit 0 and sequence type 1.
     */
    public void setPhaseInformationBytes(byte[] phase) {
        this.phaseInformationBytes = phase;
        this.phaseOne=phase[0]&1;
        this.phaseTwo=(phase[0]>>1)&1;
        this.phaseThree=(phase[0]>>2)&1;
        this.ammeterType=(phase[0]>>3)&1;
        this.abnormalCircuit=(phase[0]>>4)&1;
        this.phaseSequenceType=(phase[0]>>5)&7;
    }
    public String getAddress() {
        return address;
    }
    public boolean isMainNode() {
        return isMainNode;
    }

    public void setMainNode(boolean mainNode) {
        isMainNode = mainNode;
    }

    public int getPhaseOne() {
        return phaseOne;
    }

    public int getPhaseTwo() {
        return phaseTwo;
    }

    public int getPhaseThree() {
        return phaseThree;
    }

    public int getAmmeterType() {
        return ammeterType;
    }
    /**
     * The main-node flag is checked before the meter-type bit. Otherwise, bit value 1 gives the
     * three-phase label and 0 the single-phase label.
     */
    public String getMeterType() {
        String result="单";
        if(isMainNode()){
            result="CCO";
        }else{
            if (1==ammeterType){
                result="三";
            }
        }
        return result;
    }

    public String getMeterPhase() {
        // Starting from String.valueOf makes the + join the bits as text instead of adding them as
        // ints. Bits are written highest first, so phaseOne 1 with the others 0 yields 001.
        String result=String.valueOf(this.phaseThree)+this.phaseTwo+this.phaseOne;
        if(isMainNode()){
            result="CCO";
        }
        return result;
    }

    public int getAbnormalCircuit() {
        return abnormalCircuit;
    }

    public String getAbnormalCircuitDescription() {
        String result="正常";
        if (1==abnormalCircuit){
            result="异常";
        }
        return result;
    }

    public int getPhaseSequenceType() {
        return phaseSequenceType;
    }

    /**
     * Types 0 to 5 name the six orders of A, B and C, and 6 is the live-neutral swap label. Type 7
     * falls through to the reserved label.
     */
    public String getTriphaseSequence() {
        String result="保留";
        if (0==phaseSequenceType){
            result="ABC";
        }else if (1==phaseSequenceType){
            result="ACB";
        }else if (2==phaseSequenceType){
            result="BAC";
        }else if (3==phaseSequenceType){
            result="BCA";
        }else if (4==phaseSequenceType){
            result="CAB";
        }else if (5==phaseSequenceType){
            result="CBA";
        }else if (6==phaseSequenceType){
            result="零火反接";
        }
        return result;
    }

    @Override
    public String toString() {
        return "PhaseInformation{" +
                "address='" + address + '\'' +
                ", InfoBytes=" + ConvertUtil.bytes2HexString(phaseInformationBytes)+
                ", phaseOne=" + phaseOne +
                ", phaseTwo=" + phaseTwo +
                ", phaseThree=" + phaseThree +
                ", ammeterType=" + ammeterType +
                ", abnormalCircuit=" + abnormalCircuit +
                ", phaseSequenceType=" + phaseSequenceType +
                '}';
    }

    /**
     * The five fields come in a fixed order, and for the main node the second and third fields are
     * both CCO.
     */
    public String toResultSaveString() {
        StringBuilder result=new StringBuilder();
        result.append(this.address).append(",")
                .append(this.getMeterType()).append(",")
                .append(this.getMeterPhase()).append(",")
                .append(this.getAbnormalCircuitDescription()).append(",")
                .append(this.getTriphaseSequence()).append("\n");
        return result.toString();
    }
}
