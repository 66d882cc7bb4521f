/*
 * Builds the optional auxiliary block that follows a data unit: a password part and a time-label
 * part, each included only when set. setTp fills the time label from the current clock, with the
 * request counter in front and the caller's flag byte at the end. toBytes joins the present parts,
 * password first. EC is stored and returned but toBytes never writes it.
 */
package com.cyreria.operation.protocol.gdw3761;

import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * GDW3761数据单元标识AUX
 */

public class GDW3761AUX implements Serializable {
	private byte[] PW;//PW密码
	private byte[] EC;//EC事件计数器
	private byte[] Tp;//Tp附加信息域：包括事件时间标签和发送传送方式
	
	/**
	 * AUX字段转字节
	 * @return
	 */
	public byte[] toBytes(){
		// Reserves 16 bytes whenever PW is non-empty, so the layout expects a 16-byte password;
		// the 6 bytes for Tp match the array that setTp builds.
		int length = 0;
		if(!FrameUtil.isEmpty(PW)){
			length += 16;
		}
		if(!FrameUtil.isEmpty(Tp)){
			length += 6;
		}
		ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(length);
		if(!FrameUtil.isEmpty(PW)){
			byteBuffer.put(PW);
		}
		if(!FrameUtil.isEmpty(Tp)){
			byteBuffer.put(Tp);
		}
		return byteBuffer.array();
	}
	
	public byte[] getPW() {
		return PW;
	}
	public void setPW(byte[] pW) {
		PW = pW;
	}
	public byte[] getEC() {
		return EC;
	}
	public void setEC(byte[] eC) {
		EC = eC;
	}
	public byte[] getTp() {
		return Tp;
	}
	public void setTp(int pfc,byte m) {
		// Layout is [pfc, second, minute, hour, day, m], with the time fields in BCD, so 45
		// seconds is stored as 0x45.
		Tp = new byte[6];
		Tp[0] = (byte)pfc;//pfc
		Calendar calendar = Calendar.getInstance();
		Tp[1] = intAsHexToByte(calendar.get(Calendar.SECOND));
		Tp[2] = intAsHexToByte(calendar.get(Calendar.MINUTE));
		Tp[3] = intAsHexToByte(calendar.get(Calendar.HOUR_OF_DAY));
		Tp[4] = intAsHexToByte(calendar.get(Calendar.DAY_OF_MONTH));
		Tp[5] = m;//保存,转抄，优先级等标识。
	}

	/**
	 * 十进制数转BCD字节
	 * @param i
	 * @return
	 */
	private static byte intAsHexToByte(int i){
		// Puts the tens digit in the high nibble and the units digit in the low nibble, e.g. 37 ->
		// 3*16 + 7 = 0x37; the result is only meaningful for 0..99.
		return (byte) ((i%10 + 16*(i/10)) & 0xFF);
	}

}
