/*
 * Serializes connection-request parameters into a fixed 41-byte APDU. The layout is a leading 2,
 * piid, protocol version, 8 bytes of protocol conformance and 16 of function conformance, then the
 * frame, window, APDU and timeout limits, security and the timestamp flag, all at fixed positions.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.Int16;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int32;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;

public class ConnectRequest implements appClassFun
{
	public byte piid;
	public short protocolVersion;
	public byte[] protocolConformance;
	public byte[] functionConformance;
	public short sndFrameMaxLength;
	public short rcvFrameMaxLength;
	public byte rcvWindowsMax;
	public short apduMax;
	public int timeoutMax;
	public byte security;
	public byte haveTStamp;

	@Override
	public byte[] toApdu()
	{
		// 41 = 1+1+2+8+16+2+2+1+2+4+1+1. protocolConformance and functionConformance must hold at
		// least 8 and 16 bytes, or arraycopy throws.
		byte[] apdu = new byte[41];
		int addr = 0;

		apdu[addr++] = 2;
		apdu[addr++] = piid;

		byte[] b = new Int16(protocolVersion).toByteArray();
		System.arraycopy(b, 0, apdu, addr, b.length);
		addr += b.length;

		System.arraycopy(protocolConformance, 0, apdu, addr, 8);
		addr += 8;

		System.arraycopy(functionConformance, 0, apdu, addr, 16);
		addr += 16;

		b = new Int16(sndFrameMaxLength).toByteArray();
		System.arraycopy(b, 0, apdu, addr, 2);
		addr += 2;

		b = new Int16(rcvFrameMaxLength).toByteArray();
		System.arraycopy(b, 0, apdu, addr, 2);
		addr += 2;

		b = new Int8(rcvWindowsMax).toByteArray();
		System.arraycopy(b, 0, apdu, addr, 1);
		addr += 1;

		b = new Int16(apduMax).toByteArray();
		System.arraycopy(b, 0, apdu, addr, 2);
		addr += 2;

		b = new Int32(timeoutMax).toByteArray();
		System.arraycopy(b, 0, apdu, addr, 4);
		addr += 4;

		b = new Int8(security).toByteArray();
		System.arraycopy(b, 0, apdu, addr, 1);
		addr += 1;

		apdu[addr++] = haveTStamp;

		return apdu;
	}
}
