/*
 * Parses a link request from raw bytes at fixed offsets and builds a second DateTime for receipt,
 * which LinkResponse later copies.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.DateTime;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;

import java.util.Arrays;

/**
 * 01 piid
 * 02 type
 * 03-04 心跳周期
 * 05 起 请求时间
 */
public class LinkRequest
{
	public byte piid;
	public byte type;
	public int heartInterval;
	public DateTime reqTStamp;
	public DateTime rcvTStamp;

	/**
	 * Byte 0 is not read. The request timestamp spans offsets 5 to 13, so a complete request is at
	 * least 14 bytes.
	 */
	public LinkRequest(byte[] bytes)
	{
		piid = bytes[1];
		type = bytes[2];
		Uint16 heart = new Uint16(Arrays.copyOfRange(bytes, 0x03, 0x03 + 2));
		heartInterval = heart.value & 0xFFFF;
		reqTStamp = new DateTime(Arrays.copyOfRange(bytes, 0x05, 0x05 + 9));
		rcvTStamp = new DateTime();
	}
}
