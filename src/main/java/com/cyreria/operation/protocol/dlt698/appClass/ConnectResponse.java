/*
 * Decodes a connection response from a raw byte array by moving a cursor through fixed-width
 * fields, so every field sits at a constant offset. Only decoding is supported here, and toApdu
 * returns an empty array.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.Algorithm698;

import java.util.Arrays;

public class ConnectResponse implements appClassFun
{
	public byte[] factoryID;
	public byte[] softwareVersion;
	public byte[] softwareVersionTime;
	public byte[] hardwareVersion;
	public byte[] hardwareVersionTime;
	public byte[] factoryExtendInfo;
	public short protocolVersion;
	public byte[] protocolComformance;
	public byte[] functionComformance;
	public short serverTxMax;
	public short serverRxMax;
	public byte serverWindowsMax;
	public short serverApduMax;
	public int appConnectExpireTime;

	/**
	 * The fields end at offset 71 (2 skipped, then 4+4+6+4+6+8+2+8+16+2+2+1+2+4). For a short
	 * array, copyOfRange zero-fills past the end but throws once a start offset exceeds the
	 * length. bytes[ptr++] reads index 64 and throws if the array is shorter than that.
	 */
	public ConnectResponse(byte[] bytes)
	{
		int ptr = 2;// 跳过前两个字节
		factoryID = Arrays.copyOfRange(bytes, ptr, ptr + 4);
		ptr += 4;
		softwareVersion = Arrays.copyOfRange(bytes, ptr, ptr + 4);
		ptr += 4;
		softwareVersionTime = Arrays.copyOfRange(bytes, ptr, ptr + 6);
		ptr += 6;
		hardwareVersion = Arrays.copyOfRange(bytes, ptr, ptr + 4);
		ptr += 4;
		hardwareVersionTime = Arrays.copyOfRange(bytes, ptr, ptr + 6);
		ptr += 6;
		factoryExtendInfo = Arrays.copyOfRange(bytes, ptr, ptr + 8);
		ptr += 8;
		protocolVersion = Algorithm698.bytesToShortHFirst(bytes, ptr);
		ptr += 2;
		protocolComformance = Arrays.copyOfRange(bytes, ptr, ptr + 8);
		ptr += 8;
		functionComformance = Arrays.copyOfRange(bytes, ptr, ptr + 16);
		ptr += 16;
		serverTxMax = Algorithm698.bytesToShortHFirst(bytes, ptr);
		ptr += 2;
		serverRxMax = Algorithm698.bytesToShortHFirst(bytes, ptr);
		ptr += 2;
		serverWindowsMax = bytes[ptr++];
		serverApduMax = Algorithm698.bytesToShortHFirst(bytes, ptr);
		ptr += 2;
		appConnectExpireTime = Algorithm698.bytesToIntHFirst(bytes, ptr);
	}

	@Override
	public byte[] toApdu()
	{
		return new byte[0];
	}
}
