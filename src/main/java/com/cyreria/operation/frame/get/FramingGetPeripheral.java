/*
 * Builds peripheral device frames. Each one is a 0x97 marker and header bytes, six address bytes,
 * a second 0x97, command bytes, a checksum from CalculateUtil.calculateAnd and the end byte 0xE9.
 * The address-based methods read address[0] through address[5], so an address shorter than six
 * bytes throws ArrayIndexOutOfBoundsException.
 */
package com.cyreria.operation.frame.get;

import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.CalculateUtil;

import java.nio.ByteBuffer;

/**
 * 外围设备(外设)协议。
 */
public class FramingGetPeripheral {

	/**
	 * Peripheral Address get.
	 *
	 * @return 协议帧。
	 */
	public static byte[] peripheralAddressGet() {
		// Prebuilt 20-byte frame with 0xFF and 0xAA bytes in place of a device address.
		return new byte[] { (byte) 0x97, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xAA, (byte) 0xAA,
				(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x97, 0, 0, 0, 0x40, 0x01, 0x01, 0x68,
				(byte) 0xE9 };
	}

	/**
	 * 外围的透传；切换透传模式命令（ON）。
	 *
	 * @param address 设备地址.
	 * @return 协议帧。
	 */
	public static byte[] toTransparent(byte[] address) {
		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(20);
		byte[] point = new byte[] { (byte) 0x97, 0x68, (byte) 0x80, 0, 0, address[0], address[1], address[2], address[3], address[4], address[5],
				(byte) 0x97, 0, 0, 0, 0x40, 0x30, 0x02 };
		// The checksum covers only the 18 bytes of point, and 0xE9 then closes the 20-byte frame.
		byte crc = CalculateUtil.calculateAnd(point);
		buffer.put(point).put(crc).put((byte) 0xE9);
		return buffer.array();
	}

	/**
	 * 退出透传模式。
	 *
	 * @param address 设备地址.
	 * @return 协议帧。
	 */
	public static byte[] exitTransparent(byte[] address) {
		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(20);
		// Differs from toTransparent only in the byte before 0x40 (0x44 instead of 0) and in the
		// last command byte (0x03 instead of 0x02).
		byte[] point = new byte[] { (byte) 0x97, 0x68, (byte) 0x80, 0, 0, address[0], address[1], address[2], address[3], address[4], address[5],
				(byte) 0x97, 0, 0, 0x44, 0x40, 0x30, 0x03 };
		byte crc = CalculateUtil.calculateAnd(point);
		buffer.put(point).put(crc).put((byte) 0xE9);
		return buffer.array();
	}

	/**
	 * 配置模块内参数。
	 *
	 * @param address 设备地址.
	 * @param fst     最后写入的参数字节
	 * @param fhead   第一个参数字节
	 * @param fnd     第三个参数字节
	 * @param res     第二个参数字节
	 * @param def     第四个参数字节
	 * @param mask    未使用
	 * @return 协议帧。
	 */
	public static byte[] configParameters(byte[] address, byte fst, byte fhead, byte fnd, byte res,
			byte def, byte mask) {

		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(25);
		// Parameters follow the header in the order fhead, res, fnd, def, fst, which is not the
		// order of the method's arguments.
		buffer.put(new byte[] { (byte) 0x97, 0x68, (byte) 0x80, 0, 0, address[0], address[1], address[2], address[3],
				address[4], address[5], (byte) 0x97, 0x05, 0, 0, 0x40, 0x30, 0x01 }) //
				.put(fhead).put(res).put(fnd).put(def).put(fst);
		// The checksum is taken over the whole 25-byte backing array after 23 bytes are written,
		// so the two unwritten tail slots are included in it.
		buffer.put(CalculateUtil.calculateAnd(buffer.array())).put((byte) 0xE9);
		return buffer.array();
	}

	/**
	 * Config cco parameters.
	 *
	 * @param address 设备地址.
	 * @return 协议帧。
	 */
	public static byte[] configCcoParameters(byte[] address) {

		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(25);
		// Uses the same header as configParameters with five fixed parameter bytes, but here the
		// checksum covers only the 23 bytes of point.
		byte[] point = new byte[] { (byte) 0x97, 0x68, (byte) 0x80, 0, 0, address[0], address[1], address[2],
				address[3], address[4], address[5], (byte) 0x97, 0x05, 0, 0, 0x40, 0x30, 0x01, 0x20, 0x01, 0x8, 0, 0 };
		byte crc = CalculateUtil.calculateAnd(point);
		buffer.put(point).put(crc).put((byte) 0xE9);
		return buffer.array();
	}

	/**
	 * 私有默认构造函数。
	 */
	private FramingGetPeripheral() {
		// nothing
	}

}
