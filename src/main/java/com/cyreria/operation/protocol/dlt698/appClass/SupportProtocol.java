/*
 * Holds a list of supported protocol names as raw VisibleString bytes. They are decoded from a
 * count followed by that many elements, and re-encoded as an array of VisibleStrings in the same
 * order.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.VisibleString;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 支持的协议
 */
public class SupportProtocol extends ComObj
{

	public byte[][] protocol;

	public SupportProtocol(OAD oad, ArrayList<GeneralDataType> data)
	{
		objID = oad.getID();
		int addr = 0;
		
		Int8 numOfPro_8;
		numOfPro_8 = (Int8) data.get(addr++);
		int numOfPro = numOfPro_8.value & 0xff;
		// For example, a count of 3 with only 2 elements after it throws here, before the array is
		// allocated.
		if (numOfPro > data.size() - addr)
		{
			throw new IllegalArgumentException("protocol count " + numOfPro + " exceeds available elements");
		}
		
		protocol = new byte[numOfPro][];
		
		VisibleString content;
		for (int i = 0; i < numOfPro; i++)
		{
			content = (VisibleString) data.get(addr++);
			protocol[i] = content.value;
		}
	}

	public SupportProtocol(int objID)
	{
		super();
		this.objID = objID;
	}

	@Override
	public byte[] toApdu()
	{
		byte[] apdu = new byte[1000];
		int addr = 0;
		
		apdu[addr++] = 1;// Array
		// The single length byte holds protocol.length modulo 256, and a count from the parser
		// never exceeds 255. The whole array must also fit in the 1000-byte buffer.
		apdu[addr++] = (byte) protocol.length;

		for (int i = 0; i < protocol.length; i++)
		{
			byte[] protocolArray = new VisibleString(protocol[i]).toTypeByteArray();
			System.arraycopy(protocolArray, 0, apdu, addr, protocolArray.length);
			addr += protocolArray.length;
		}

		return Arrays.copyOf(apdu, addr);
	}
}
