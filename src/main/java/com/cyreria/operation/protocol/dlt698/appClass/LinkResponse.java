/*
 * Builds the reply to a LinkRequest by sharing its piid and both timestamp objects by reference
 * and adding a response timestamp. It then encodes the three timestamps after a three-byte header.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.DateTime;

public class LinkResponse implements appClassFun
{
	public byte piid;
	public DateTime reqTStamp;
	public DateTime rcvTStamp;
	public DateTime respTStamp;

	public LinkResponse(LinkRequest request)
	{
		piid = request.piid;
		reqTStamp = request.reqTStamp;
		rcvTStamp = request.rcvTStamp;
		respTStamp = new DateTime();
	}

	@Override
	public byte[] toApdu()
	{
		// After the three header bytes, 30 remain for the timestamps. Unused trailing bytes stay
		// zero, a longer encoding makes arraycopy throw, and the full 33-byte buffer is always
		// returned.
		byte[] apdu = new byte[33];
		int addr = 0;

		apdu[addr++] = (byte) 0x81;
		apdu[addr++] = piid;
		apdu[addr++] = (byte) 0x80;// 结果
		byte[] b = reqTStamp.toByteArray();
		System.arraycopy(b, 0, apdu, addr, b.length);
		addr += b.length;
		b = rcvTStamp.toByteArray();
		System.arraycopy(b, 0, apdu, addr, b.length);
		addr += b.length;
		b = respTStamp.toByteArray();
		System.arraycopy(b, 0, apdu, addr, b.length);

		return apdu;
	}
}
