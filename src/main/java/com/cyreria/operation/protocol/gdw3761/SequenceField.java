/*
 * Packs the frame's one-byte sequence field. The high nibble holds four flag bits: time label
 * present, first frame, final frame and confirmation needed. The low nibble holds a 4-bit sequence
 * number. Constructors either set the flags directly or derive FIR and FIN from a SequenceType,
 * and seqByte writes the bits as a binary string and parses that back into a byte.
 */
package com.cyreria.operation.protocol.gdw3761;

import com.cyreria.operation.protocol.util.ConvertUtil;

/**
 * 帧序列域SEQ
 */

public class SequenceField {
	private int TpV;
	private int FIR;
	private int FIN;
	private int CON;
	private int PSEQ;
	private int RSEQ;

	public enum SequenceType{
		START,MIDDLE,END,SINGLE
	}
	
	/**
	 * 协议中的SEQ字段。
	 * @param tpV  0:不带附加信息 1:带附加信息
	 * @param con  0:不需要确认 1:需要确认
	 */
	public SequenceField(int tpV ,int con){
		TpV = tpV;
		CON = con;
	}
	/**
	 * START, MIDDLE, END and SINGLE set FIR/FIN to 10, 00, 01 and 11. Both sequence numbers get
	 * the low four bits of pseq, so pseq 18 becomes 2.
	 */
	public SequenceField(int tpV ,int con,SequenceType type,int pseq){
		TpV = tpV;
		CON = con;
		switch (type) {
		case START:
			FIR = 1;
			FIN = 0;
			break;
		case MIDDLE:
			FIR = 0;
			FIN = 0;
			break;
		case END:
			FIN = 1;
			FIR = 0;
			break;
		case SINGLE:
			FIN = 1;
			FIR = 1;
			break;
		default:
			break;
		}
		PSEQ = RSEQ = pseq & 0x0F;
	}
	/**
	 * PSEQ and RSEQ stay 0 here, as they do with the two-argument constructor.
	 */
	public SequenceField(int tpV ,int firFlag,int finFlag,int con){
		TpV = tpV;
		FIR = firFlag;
		FIN = finFlag;
		CON = con;
	}

	/**
	 * Example: TpV 1, FIR 1, FIN 1, CON 0, PSEQ 5 -> "11100101" -> 0xE5. The flags are expected to
	 * be 0 or 1, because any other value adds digits to the string and moves the bits.
	 */
	public byte seqByte(boolean reSend){
		return (byte)Integer.parseInt(binaryString(reSend), 2);
	}
	
	public String binaryString(boolean reSend){
		StringBuilder aBuilder = new StringBuilder(8);
		aBuilder.append(TpV);
		aBuilder.append(FIR);
		aBuilder.append(FIN);
		aBuilder.append(CON);
		// reSend picks PSEQ and otherwise RSEQ; after the four-argument constructor the two are
		// equal.
		if(reSend){
			aBuilder.append(ConvertUtil.int2Bit4(PSEQ));
		}else {
			aBuilder.append(ConvertUtil.int2Bit4(RSEQ));
		}
		return aBuilder.toString();
	}
	public int getTpV() {
		return TpV;
	}
	public void setTpV(int tpV) {
		TpV = tpV;
	}
	public int getFIR() {
		return FIR;
	}
	public void setFIR(int fIR) {
		FIR = fIR;
	}
	public int getFIN() {
		return FIN;
	}
	public void setFIN(int fIN) {
		FIN = fIN;
	}
	public int getCON() {
		return CON;
	}
	public void setCON(int cON) {
		CON = cON;
	}
	public int getPSEQ() {
		return PSEQ;
	}
	public void setPSEQ(int pSEQ) {
		PSEQ = pSEQ;
	}
	public int getRSEQ() {
		return RSEQ;
	}
	public void setRSEQ(int rSEQ) {
		RSEQ = rSEQ;
	}

	@Override
	public String toString() {
		return "SequenceField{" +
				"TpV=" + TpV +
				", FIR=" + FIR +
				", FIN=" + FIN +
				", CON=" + CON +
				", PSEQ=" + PSEQ +
				", RSEQ=" + RSEQ +
				'}';
	}
}
