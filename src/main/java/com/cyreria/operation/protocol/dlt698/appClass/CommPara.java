/*
 * Decodes a communication-parameter object from an ordered list of decoded data elements into
 * public fields, and re-encodes those fields as a 12-item sequence in toApdu. The list constructor
 * fills every field in one fixed order. The objID constructor leaves every field unset, so port,
 * apn, username, pwd and agent must be assigned before toApdu or toString is called. toString
 * prints agent as a dotted quad and splits expireAndRepeats into two bit fields.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.Enum698;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OctetString;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint8;
import com.cyreria.operation.protocol.dlt698.generalDataType.VisibleString;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class CommPara extends ComObj
{

	public byte workMode;
	public byte onlineMode;
	public byte linkMode;
	public byte linkAppMode;

	public short[] port;
	public byte[] apn;
	public byte[] username;
	public byte[] pwd;
	public byte[] agent;
	public short agentPort;
	public byte expireAndRepeats;
	public short heartInterval;

	/**
	 * Elements are consumed in this order: an Int8, four Enum698 modes, an Int8 port count
	 * followed by that many Uint16 ports, three VisibleStrings, an OctetString, then Uint16, Uint8
	 * and Uint16. Each cast throws ClassCastException if an element has a different type.
	 */
	public CommPara(OAD oad, ArrayList<GeneralDataType> data)
	{
		objID = oad.getID();
		int addr = 0;
		
		Int8 numOfPort_8;
		numOfPort_8 = (Int8) data.get(addr++);
		int numOfPort = numOfPort_8.value & 0xff;
		
		Enum698 mode_E;
		mode_E = (Enum698) data.get(addr++);
		workMode = mode_E.value;

		mode_E = (Enum698) data.get(addr++);
		onlineMode = mode_E.value;

		mode_E = (Enum698) data.get(addr++);
		linkMode = mode_E.value;

		mode_E = (Enum698) data.get(addr++);
		linkAppMode = mode_E.value;

		numOfPort_8 = (Int8) data.get(addr++);
		numOfPort = numOfPort_8.value & 0xff;
		// The count is masked to 0..255 and must not exceed the elements that remain. For example,
		// a list of 10 elements with addr at 6 leaves 4, so a count of 5 throws before any port is
		// read.
		if (numOfPort > data.size() - addr)
		{
			throw new IllegalArgumentException("port count " + numOfPort + " exceeds available elements");
		}
		
		port = new short[numOfPort];
		Uint16 port_16;
		for (int i = 0; i < numOfPort; i++)
		{
			port_16 = (Uint16) data.get(addr++);
			port[i] = port_16.value;
		}
		
		VisibleString content;
		content = (VisibleString) data.get(addr++);
		apn = content.value;

		content = (VisibleString) data.get(addr++);
		username = content.value;
		
		content = (VisibleString) data.get(addr++);
		pwd = content.value;
		
		OctetString agent_OS;
		agent_OS = (OctetString) data.get(addr++);
		agent = agent_OS.value;
		
		Uint16 agentPort_U16;
		agentPort_U16 = (Uint16) data.get(addr++);
		agentPort = agentPort_U16.value;
		
		Uint8 expireAndRepeats_U8;
		expireAndRepeats_U8 = (Uint8) data.get(addr++);
		// The narrowing cast keeps only the low 8 bits of the Uint8 value.
		expireAndRepeats = (byte) expireAndRepeats_U8.value;
		
		Uint16 heartInterval_U16;
		heartInterval_U16 = (Uint16) data.get(addr++);
		heartInterval = heartInterval_U16.value;

	}

	public CommPara(int objID)
	{
		super();
		this.objID = objID;
	}

	@Override
	public byte[] toApdu()
	{
		// The whole encoding must fit in 1000 bytes, otherwise System.arraycopy throws. The result
		// is trimmed to the bytes actually written.
		byte[] apdu = new byte[1000];
		int addr = 0;
		
		byte[] sequence = new byte[2];
		sequence[0] = 2;// Sequence
		// 12 matches the number of items written below, with the port array counting as one item.
		sequence[1] = 12;
		System.arraycopy(sequence, 0, apdu, addr, sequence.length);
		addr += sequence.length;
		
		byte[] workMode_8 = new Enum698(workMode).toTypeByteArray();
		System.arraycopy(workMode_8, 0, apdu, addr, workMode_8.length);
		addr += workMode_8.length;

		byte[] onlineMode_8 = new Enum698(onlineMode).toTypeByteArray();
		System.arraycopy(onlineMode_8, 0, apdu, addr, onlineMode_8.length);
		addr += onlineMode_8.length;

		byte[] linkMode_8 = new Enum698(linkMode).toTypeByteArray();
		System.arraycopy(linkMode_8, 0, apdu, addr, linkMode_8.length);
		addr += linkMode_8.length;

		byte[] linkAppMode_8 = new Enum698(linkAppMode).toTypeByteArray();
		System.arraycopy(linkAppMode_8, 0, apdu, addr, linkAppMode_8.length);
		addr += linkAppMode_8.length;

		apdu[addr++] = 1;// Array
		// The port count is written as a single byte, so it is port.length modulo 256.
		apdu[addr++] = (byte) port.length;
		for (int i = 0; i < port.length; i++)
		{
			byte[] port_16 = new Uint16(port[i]).toTypeByteArray();
			System.arraycopy(port_16, 0, apdu, addr, port_16.length);
			addr += port_16.length;
		}
		
		byte[] apn_VS = new VisibleString(apn).toTypeByteArray();
		System.arraycopy(apn_VS, 0, apdu, addr, apn_VS.length);
		addr += apn_VS.length;

		byte[] username_VS = new VisibleString(username).toTypeByteArray();
		System.arraycopy(username_VS, 0, apdu, addr, username_VS.length);
		addr += username_VS.length;
		
		byte[] pwd_VS = new VisibleString(pwd).toTypeByteArray();
		System.arraycopy(pwd_VS, 0, apdu, addr, pwd_VS.length);
		addr += pwd_VS.length;
		
		byte[] agent_OS = new OctetString(agent).toTypeByteArray();
		System.arraycopy(agent_OS, 0, apdu, addr, agent_OS.length);
		addr += agent_OS.length;

		byte[] agentPort_U16 = new Uint16(agentPort).toTypeByteArray();
		System.arraycopy(agentPort_U16, 0, apdu, addr, agentPort_U16.length);
		addr += agentPort_U16.length;

		byte[] expireAndRepeats_U8 = new Uint8(expireAndRepeats).toTypeByteArray();
		System.arraycopy(expireAndRepeats_U8, 0, apdu, addr, expireAndRepeats_U8.length);
		addr += expireAndRepeats_U8.length;

		byte[] heartInterval_U16 = new Uint16(heartInterval).toTypeByteArray();
		System.arraycopy(heartInterval_U16, 0, apdu, addr, heartInterval_U16.length);
		addr += heartInterval_U16.length;

		return Arrays.copyOfRange(apdu, 0, addr);
	}

	@Override
	public String toString()
	{
		// agent needs at least four bytes or this throws ArrayIndexOutOfBoundsException.
		// expireAndRepeats is shown as its value shifted right by two, then its low two bits, so
		// 11 prints as 2, 3.
		return "CommPara{" +
			"workMode=" + workMode +
			", onlineMode=" + onlineMode +
			", linkMode=" + linkMode +
			", linkAppMode=" + linkAppMode +
			", port=" + FrameUtil.bytes2PortsString(port) +
			", apn=" + FrameUtil.bytes2CharString(apn) +
			", username=" + FrameUtil.bytes2CharString(username) +
			", pwd=" + FrameUtil.bytes2CharString(pwd) +
			", agent=" + (agent[0] & 0xff) +"."+ (agent[1] & 0xff) +"."+ (agent[2] & 0xff) +"."+ (agent[3] & 0xff) +
			", agentPort=" + agentPort +
			", expireAndRepeats=" + ((this.expireAndRepeats >> 2) & 0xff) +", " + (this.expireAndRepeats & 0x03) +
			", heartInterval=" + heartInterval +
			'}';
	}
}
