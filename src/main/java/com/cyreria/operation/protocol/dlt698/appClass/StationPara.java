/*
 * Decodes a master-station address (property, IP octets, port) plus an optional alternate address
 * from a list of data elements. toApdu encodes only the primary IP and port back, as a two-item
 * sequence. toString expects ip to hold at least four bytes.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OctetString;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;

import java.util.ArrayList;
import java.util.Arrays;

public class StationPara extends ComObj
{

	public int property;
	public byte[] ip;
	public short port;

	public int alterProperty;
	public byte[] alterIp;
	public short alterPort;

	/**
	 * Element layout: index 0 is an Int8 count, 1 the property, 2 the IP OctetString, and 3 the
	 * Uint16 port. The alternate triple at indexes 4 to 6 is read only when the list has at least
	 * 7 elements. Otherwise the alternate fields keep their defaults of 0 and null.
	 */
	public StationPara(OAD oad, ArrayList<GeneralDataType> data)
	{
		objID = oad.getID();
		int addr = 0;
		
		Int8 maxIP_8;
		maxIP_8 = (Int8) data.get(addr++);
		byte maxIP = maxIP_8.value;
				
		Int8 property_8;
		property_8 = (Int8) data.get(addr++);
		property = property_8.value;
		
		OctetString content;
		content = (OctetString) data.get(addr++);
		ip = content.value;
		
		Uint16 port_16;
		port_16 = (Uint16) data.get(addr++);
		port = port_16.value;
		
		if (data.size() >= 7)
		{
			property_8 = (Int8) data.get(addr++);
			alterProperty = property_8.value;

			content = (OctetString) data.get(addr++);
			alterIp = content.value;

			port_16 = (Uint16) data.get(addr++);
			alterPort = port_16.value;
		}

	}

	public StationPara(int objID)
	{
		super();
		this.objID = objID;
	}

	@Override
	public byte[] toApdu()
	{
		byte[] apdu = new byte[1000];
		int addr = 0;
		
		byte[] sequence = new byte[2];
		sequence[0] = 2;// Sequence
		// The two items are the IP octet string and the port. Property and the alternate address
		// are not encoded.
		sequence[1] = 2;
		System.arraycopy(sequence, 0, apdu, addr, sequence.length);
		addr += sequence.length;
		
		byte[] ip_OS = new OctetString(ip).toTypeByteArray();
		System.arraycopy(ip_OS, 0, apdu, addr, ip_OS.length);
		addr += ip_OS.length;
		
		byte[] port_16 = new Uint16(port).toTypeByteArray();
		System.arraycopy(port_16, 0, apdu, addr, port_16.length);
		addr += port_16.length;

		return Arrays.copyOf(apdu, addr);
	}

	@Override
	public String toString()
	{
		return "StationPara{" +
			"ip=" + (ip[0] & 0xff) +"."+ (ip[1] & 0xff) +"."+ (ip[2] & 0xff) +"."+ (ip[3] & 0xff) +
			", port=" + port +
			'}';
	}
}
