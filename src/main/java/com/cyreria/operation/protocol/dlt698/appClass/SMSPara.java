/*
 * Holds SMS parameters: a centre number, a main-station number and a destination number, decoded
 * from a list of data elements and re-encoded as a three-item sequence. The decoder reads one
 * count and one VisibleString per group. toApdu writes the last two numbers each as an array whose
 * length byte is fixed at 1, so one number per group is carried either way. The objID constructor
 * leaves all three arrays null, so they must be set before toApdu or toString.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.VisibleString;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 短信
 */
public class SMSPara extends ComObj
{
	public byte[] SMSCenterNum;
	public int mainStationNumCount;
	public byte[] MainStationNum;
	public int SMSDestinationNumCount;
	public byte[] SMSDestinationNum;

	/**
	 * Expects at least six elements alternating Int8 and VisibleString. The two stored counts are
	 * the raw signed Int8 values, with no masking.
	 */
	public SMSPara(OAD oad, ArrayList<GeneralDataType> data)
	{
		objID = oad.getID();
		int addr = 0;
		
		Int8 numOfDR_8;
		numOfDR_8 = (Int8) data.get(addr++);
		byte numOfDR = numOfDR_8.value;
		
		VisibleString content;
		content = (VisibleString) data.get(addr++);
		SMSCenterNum = content.value;
		
		numOfDR_8 = (Int8) data.get(addr++);
		mainStationNumCount = numOfDR_8.value;
		
		content = (VisibleString) data.get(addr++);
		MainStationNum = content.value;
		
		numOfDR_8 = (Int8) data.get(addr++);
		SMSDestinationNumCount = numOfDR_8.value;
		
		content = (VisibleString) data.get(addr++);
		SMSDestinationNum = content.value;

	}

	public SMSPara(int objID)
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
		// 3 counts the centre number and the two one-element arrays.
		sequence[1] = 3;
		System.arraycopy(sequence, 0, apdu, addr, sequence.length);
		addr += sequence.length;

		byte[] SMSCenterNum_VS = new VisibleString(SMSCenterNum).toTypeByteArray();
		System.arraycopy(SMSCenterNum_VS, 0, apdu, addr, SMSCenterNum_VS.length);
		addr += SMSCenterNum_VS.length;
		
		apdu[addr++] = 1;// Array
		// This is the array's element count, always one number whatever mainStationNumCount holds.
		apdu[addr++] = 1;
		
		byte[] MainStationNum_VS = new VisibleString(MainStationNum).toTypeByteArray();
		System.arraycopy(MainStationNum_VS, 0, apdu, addr, MainStationNum_VS.length);
		addr += MainStationNum_VS.length;
		
		apdu[addr++] = 1;// Array
		apdu[addr++] = 1;
		
		byte[] SMSDestinationNum_VS = new VisibleString(SMSDestinationNum).toTypeByteArray();
		System.arraycopy(SMSDestinationNum_VS, 0, apdu, addr, SMSDestinationNum_VS.length);
		addr += SMSDestinationNum_VS.length;

		return Arrays.copyOf(apdu, addr);
	}

	@Override
	public String toString()
	{
		return "SMSPara{" +
			"SMSCenterNum=" + FrameUtil.bytes2CharString(SMSCenterNum) +
			", MainStationNum=" + FrameUtil.bytes2CharString(MainStationNum) +
			", SMSDestinationNum=" + FrameUtil.bytes2CharString(SMSDestinationNum) +
			'}';
	}
}
