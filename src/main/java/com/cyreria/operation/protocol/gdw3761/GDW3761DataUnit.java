/*
 * Represents one data unit of a frame: a two-byte point identifier DA, a two-byte item identifier
 * DT, an optional payload and an optional auxiliary block. It is built either from a point number
 * and item number, which are encoded into group-and-bit form, or by parsing received bytes, where
 * the first four bytes are DA and DT and the rest is payload. toBytes and unitHexString both write
 * DA, DT and DATA in that order, and only toBytes also appends AUX.
 */
package com.cyreria.operation.protocol.gdw3761;

import android.text.TextUtils;

import com.cyreria.operation.protocol.Tool;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 数据单元标识DA(DT)
 */

public class GDW3761DataUnit implements Serializable {
	private byte[] DA = new byte[2];//Pn 信息点DA1:PN=0,总加组号；PN=1~m测量点号，m是系统中需要采集的测量点数量。DA2
	private byte[] DT = new byte[2];//信息 DT1 类型 F=1~n，n 是系统中需要采集的信息类别数。DT2
	private byte[] DATA;//传送的数据内容
	private GDW3761AUX AUX;//数据单元标识AUX PW/EC/Tp
	/**
	 * Item number, taken from the constructor argument or decoded from DT through Tool.DT2Fn.
	 */
	private int Fn;

	public GDW3761DataUnit(int pn ,int fn){
		Fn = fn;
		fillDA(pn);
		fillDT(fn);
	}
	public GDW3761DataUnit(byte[] bytes){
		// Null input, or input shorter than four bytes, leaves DA and DT as zeros and Fn as 0.
		if(FrameUtil.isEmpty(bytes)){
			return;
		}
		if(bytes.length < 4){
			return;
		}
		DA[0] = bytes[0];
		DA[1] = bytes[1];
		DT[0] = bytes[2];
		DT[1] = bytes[3];
		Fn = Tool.DT2Fn(DT[0],DT[1]);
		// Exactly four bytes leaves DATA null, which toBytes and unitHexString treat as no
		// payload.
		if(bytes.length > 4){
			DATA = Arrays.copyOfRange( bytes , 4 ,bytes.length);
		}
	}
	/**
	 * 刷新PN
	 * @param pn
	 */
	private void fillDA(int pn){
		// DA2 is the 1-based group of eight points and DA1 is one bit for the point within that
		// group; pn 0 gives 00 00. Example: pn 10 -> a = 2, b = 1 << 1 = 0x02; pn 8 -> a = 1, b =
		// 0x80.
		int a = pn == 0 ? 0 : pn % 8 == 0 ? pn/8 : pn/8+1;
		int b = pn == 0 ? 0 : pn % 8 == 0 ? 128 : 1 << (pn%8-1);
		DA[0] = (byte)(b & 0xFF);
		DA[1] = (byte)(a & 0xFF);
	}

	/**
	 * 刷新Fn
	 * @param fn
	 */
	private void fillDT(int fn){
		// Same group-and-bit scheme as DA, but the groups here are 0-based: fn 1 -> DT1 0x01, DT2
		// 0; fn 8 -> bit 7, group 0; fn 9 -> bit 0, group 1.
		int b = fn%8 == 0 ? 7 : fn%8-1;
		int a = fn%8 == 0 ? fn/8-1:fn/8;
		DT[0] = (byte) (1 << b);
		DT[1] = (byte)(a & 0xFF);
	}
	public int getFn(){
		return Fn;
	}
	/**
	 * 单个数据单元字节
	 * @return
	 */
	public byte[] toBytes(){
		// Always starts from 4 bytes for DA and DT; AUX.toBytes is computed twice, once for the
		// size and once for the write.
		int length = 4;
		if(!FrameUtil.isEmpty(DATA)){
			length += DATA.length;
		}
		if(AUX != null){
			length += AUX.toBytes().length;
		}
		ByteBuffer aBuffer = ByteBufferUtil.getByteBuffer(length);
		aBuffer.put(DA);
		aBuffer.put(DT);
		if(!FrameUtil.isEmpty(DATA)){
			aBuffer.put(DATA);
		}
		if(AUX != null){
			aBuffer.put(AUX.toBytes());
		}
		return aBuffer.array();
	}
	public byte[] unitBytes(String hexString){
		// A null or empty string gives an empty array instead of being parsed.
		if(TextUtils.isEmpty(hexString)){
			return new byte[0];
		}
		return ConvertUtil.hexString2Bytes(hexString);
	}
	public String unitHexString(){
		// Leaves out AUX, unlike toBytes.
		StringBuilder hexString = new StringBuilder();
		if(!FrameUtil.isEmpty(DA)){
			hexString.append(ConvertUtil.bytes2HexString(DA));
		}
		if(!FrameUtil.isEmpty(DT)){
			hexString.append(ConvertUtil.bytes2HexString(DT));
		}
		if(!FrameUtil.isEmpty(DATA)){
			hexString.append(ConvertUtil.bytes2HexString(DATA));
		}
		return hexString.toString();
	}

	public byte[] getDATA() {
		return DATA;
	}

	public void setDATA(byte[] dATA) {
		DATA = dATA;
	}

	public GDW3761AUX getAUX() {
		return AUX;
	}

	public void setAUX(GDW3761AUX aUX) {
		AUX = aUX;
	}
	@Override
	public String toString() {
		return "GDW3761DataUnit{" +
				"DA=" + Arrays.toString(DA) +
				", DT=" + Arrays.toString(DT) +
				", DATA=" + Arrays.toString(DATA) +
				", AUX=" + (AUX == null ? "null" : ConvertUtil.bytes2HexString(AUX.toBytes())) +
				'}';
	}
	

}
