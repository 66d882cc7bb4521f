/*
 * Builds fixed 12-byte frames for the local communication module: 0x68, six zero address bytes,
 * 0x68, a command byte, one value byte, a checksum byte and 0x16.
 */
package com.cyreria.operation.frame.get;

import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.CalculateUtil;

import java.nio.ByteBuffer;

/**
 * 低压本地通信模块。
 */
public class FramingGet645M {

	/**
	 * 电源供电频率设置。
	 *
	 * @param hexFrequency 频率
	 * @return 协议帧。
	 */
	public static byte[] frequencySetM(byte hexFrequency) {
		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(12);
		buffer.put((byte) 0x68)//
				.put(new byte[] { 0, 0, 0, 0, 0, 0 }) //
				.put((byte) 0x68) //
				.put((byte) 0x01)//
				.put(hexFrequency) //
				.put(CalculateUtil.calculateAnd(buffer.array()))//
				.put((byte) 0x16);
		return buffer.array();
	}

	/**
	 * 电源供电频率读取。
	 *
	 * @return 协议帧。
	 */
	public static byte[] frequencyGetM() {
		// Prebuilt frame in which 0xd2 equals the low byte of 0x68+0x68+0x02, the sum of the bytes
		// before it; versionGetM follows the same rule with 0xd3.
		return new byte[] { 0x68, 0, 0, 0, 0, 0, 0, 0x68, 0x02, 0, (byte) 0xd2, 0x16 };
	}

	/**
	 * Version get m.
	 *
	 * @return 协议帧。
	 */
	public static byte[] versionGetM() {
		return new byte[] { 0x68, 0, 0, 0, 0, 0, 0, 0x68, 0x3, 0, (byte) 0xd3, 0x16 };
	}

	/**
	 * 私有默认构造函数。
	 */
	private FramingGet645M() {
		// nothing
	}

}
