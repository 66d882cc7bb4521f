/*
 * Builds 645 frames in one layout: 0x68, the address, 0x68, a control byte, the data length, the
 * data, a checksum byte and 0x16. Each method sizes its buffer to that layout. In a chained put
 * the receiver runs before the argument is evaluated, so the checksum over buffer.array() sees
 * every byte already placed before it.
 */
package com.cyreria.operation.frame.get;

import com.cyreria.operation.protocol.dlt645.DataMarker;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.CalculateUtil;

import java.nio.ByteBuffer;

/**
 * Data 645协议帧生成。
 */
public class FramingGet645 {

	/** 通配地址。 */
	private final static byte[] WILDCARD_ADDRESS = new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0xAA };

	/**
	 * Uses the all-0xAA address with control 0x13 and zero-length data; the buffer is the 6
	 * address bytes plus six framing bytes.
	 */
	public static byte[] getAddress() {
		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(WILDCARD_ADDRESS.length + 6);
		buffer.put((byte) 0x68).put(WILDCARD_ADDRESS).put((byte) 0x68) //
				.put((byte) 0x13).put((byte) 0x0) //
				.put((byte) (CalculateUtil.calculateAnd(buffer.array()) % 0x100)).put((byte) 0x16);
		return buffer.array();
	}

	/**
	 * Meter reading. 读电能表数据。
	 *
	 * @param address 电表地址.
	 * @param control 控制码.
	 * @param data    数据标示.
	 * @return 协议帧。
	 */
	public static byte[] getMeterRead(byte[] address, byte control, byte[] data) {
		// The six extra bytes cover the two 0x68 markers, control, length, checksum and 0x16. The
		// length byte is data.length cast to a byte, so lengths above 255 wrap.
		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(address.length + data.length + 6);
		buffer.put((byte) 0x68) // 起始符
				.put(address) //
				.put((byte) 0x68) //
				.put(control) //
				.put((byte) data.length) //
				.put(data) //
				.put((byte) (CalculateUtil.calculateAnd(buffer.array()) % 0x100)) // 校验和
				.put((byte) 0x16); // 结束符
		return buffer.array();
	}

	/**
	 * Date time. 电能表控制码;日期时间读取。
	 *
	 * @param address 电表地址.
	 * @param control 控制码.
	 * @return 协议帧。
	 */
	public static byte[] getDateTime(byte[] address, byte control) {
		// A date frame then a time frame, each with a four-byte data marker; MessageParser645
		// .parseDateTime merges the two answers.
		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(2 * (address.length + 4 + 6));
		buffer.put(getDate(address, control)).put(getTime(address, control));
		return buffer.array();
	}

	/**
	 * Date. 电能表控制码;日期读取。
	 *
	 * @param address 电表地址.
	 * @param control 控制码.
	 * @return 协议帧。
	 */
	public static byte[] getDate(byte[] address, byte control) {
		// The +4 in the size assumes DataMarker.Parameter.DATE is four bytes long; a longer marker
		// would not fit, and getTime relies on the same rule for TIME.
		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(address.length + 4 + 6);
		buffer.put((byte) 0x68) // 起始符
				.put(address) //
				.put((byte) 0x68) //
				.put(control) //
				.put((byte) DataMarker.Parameter.DATE.length) //
				.put(DataMarker.Parameter.DATE) //
				.put((byte) (CalculateUtil.calculateAnd(buffer.array()) % 0x100)) // 校验和
				.put((byte) 0x16); // 结束符
		return buffer.array();
	}

	/**
	 * Time. 电能表控制码;时间读取。
	 *
	 * @param address 电表地址.
	 * @param control 控制码.
	 * @return 协议帧。
	 */
	public static byte[] getTime(byte[] address, byte control) {
		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(address.length + 4 + 6);
		buffer.put((byte) 0x68) // 起始符
				.put(address) //
				.put((byte) 0x68) //
				.put(control) //
				.put((byte) DataMarker.Parameter.TIME.length) //
				.put(DataMarker.Parameter.TIME) //
				.put((byte) (CalculateUtil.calculateAnd(buffer.array()) % 0x100)) // 校验和
				.put((byte) 0x16); // 结束符
		return buffer.array();
	}

	/**
	 * 私有默认构造函数。
	 */
	private FramingGet645() {
		// nothing
	}

}
