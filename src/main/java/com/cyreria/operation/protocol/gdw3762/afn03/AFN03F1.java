/*
 * Decodes a fixed 9-byte vendor and version block into its parts and renders them as text. The
 * constructor slices the array at fixed offsets, and toString prints the BCD date as year, month,
 * day. AFN03F10 reuses it for its own 9-byte vendor field.
 */
package com.cyreria.operation.protocol.gdw3762.afn03;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 *  
 * @Title:  厂商代码和版本信息
 * @Package com.cyreria.operation.protocol.gdw3762.afn03
 */
public class AFN03F1 {
	
	public AFN03F1(byte[] bytes) {
		// Any array that is not exactly 9 bytes long is ignored, so every field keeps its default.
		if (FrameUtil.isEmpty(bytes) || bytes.length != 9) {
			return;
		}
		vendor = Arrays.copyOfRange(bytes, 0, 2);
		chip = Arrays.copyOfRange(bytes, 2, 4);
		versionDay = bytes[4];
		versionMonth = bytes[5];
		versionYear = bytes[6];
		version = Arrays.copyOfRange(bytes, 7, 9);
	}

	// 长度为2，厂商代码，ASCII格式可见字符
	private byte[] vendor;
	// 长度为2，芯片代码，ASCII格式可见字符
	private byte[] chip;
	// 1个字节，版本日期，日：1-31BCD码
	private byte versionDay;
	// 1个字节，版本日期，月：1-12BCD码
	private byte versionMonth;
	// 1个字节，版本日期，年：00-99BCD码
	private byte versionYear;
	// 长度为2，版本号，BIN
	private byte[] version;
	
	@Override
	public String toString() {
		return "厂商代码和版本信息 { "
				+ "厂商代码: " + new String(ConvertUtil.bytes2CharsReverse(vendor)) + ", "
				+ "芯片代码: " + new String(ConvertUtil.bytes2CharsReverse(chip)) + ", "
				+ "版本日期: " + ConvertUtil.byte2HexString(versionYear) + ConvertUtil.byte2HexString(versionMonth) + ConvertUtil.byte2HexString(versionDay) + ", "
				+ "版本: " + FrameUtil.bytes2Version(version, ".")
				+ "}";
	}
}
