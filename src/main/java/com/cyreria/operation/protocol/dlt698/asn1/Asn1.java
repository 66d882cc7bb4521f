/*
 * Decodes tagged bytes into typed value objects. The first byte picks the type, the value's bytes
 * are copied out and wrapped, and the count of bytes consumed is returned so the caller can step
 * to the next value. Arrays and structures call getAsnValue again on the remaining bytes, so every
 * nested value lands in one shared list in the order it appears. String, MAC and RN values read
 * their length prefix through VariableLength.
 */
package com.cyreria.operation.protocol.dlt698.asn1;

import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.protocol.dlt698.Algorithm698;
import com.cyreria.operation.protocol.dlt698.generalDataType.BitString;
import com.cyreria.operation.protocol.dlt698.generalDataType.Bool;
import com.cyreria.operation.protocol.dlt698.generalDataType.COMDCB;
import com.cyreria.operation.protocol.dlt698.generalDataType.CSD;
import com.cyreria.operation.protocol.dlt698.generalDataType.DateTime;
import com.cyreria.operation.protocol.dlt698.generalDataType.DateTimeS;
import com.cyreria.operation.protocol.dlt698.generalDataType.DateWeek;
import com.cyreria.operation.protocol.dlt698.generalDataType.Enum698;
import com.cyreria.operation.protocol.dlt698.generalDataType.F32;
import com.cyreria.operation.protocol.dlt698.generalDataType.F64;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int16;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int32;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int64;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.MAC;
import com.cyreria.operation.protocol.dlt698.generalDataType.MS;
import com.cyreria.operation.protocol.dlt698.generalDataType.Null;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OI;
import com.cyreria.operation.protocol.dlt698.generalDataType.OMD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OctetString;
import com.cyreria.operation.protocol.dlt698.generalDataType.RCSD;
import com.cyreria.operation.protocol.dlt698.generalDataType.RN;
import com.cyreria.operation.protocol.dlt698.generalDataType.ROAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.RSD;
import com.cyreria.operation.protocol.dlt698.generalDataType.Region;
import com.cyreria.operation.protocol.dlt698.generalDataType.SID;
import com.cyreria.operation.protocol.dlt698.generalDataType.SIDMAC;
import com.cyreria.operation.protocol.dlt698.generalDataType.ScalarUnit;
import com.cyreria.operation.protocol.dlt698.generalDataType.TI;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.dlt698.generalDataType.Time;
import com.cyreria.operation.protocol.dlt698.generalDataType.UTF8String;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint32;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint64;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint8;
import com.cyreria.operation.protocol.dlt698.generalDataType.VisibleString;
import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class Asn1
{

	// Decodes one typed value starting at message[0], adds it to asnList and returns the number of bytes consumed
	public static int getAsnValue(byte[] message, ArrayList<GeneralDataType> asnList)
	{
		// The result counts the tag byte as well as the value, so a caller can add it straight to
		// its offset.
		int size = 0;
		switch (message[0])
		{
		case 0: // null
			size = 1;
			asnList.add(new Null());
			break;
		case 1: // array
		case 2: // structure
			// The element count goes into the list as an Int8 entry before the elements
			// themselves. Nested elements are flattened into the same list, so a consumer must use
			// these count entries to tell which later entries belong to which container.
			asnList.add(new Int8(message[1]));
			// Masking reads the count as unsigned, so 0x80 means 128 elements rather than -128.
			int num = 0xff & message[1];
			size = 2;
			for (int i = 0; i < num; i++)
				size += getAsnValue(Arrays.copyOfRange(message, size, message.length), asnList);
			break;
		case 4: // bit-string
			VariableLength bitStrLength = new VariableLength(Arrays.copyOfRange(message, 1, message.length));
			int bitStrLen = bitStrLength.lengthSize;
			// The length field gives a number of bits, rounded up here to whole bytes: 10 bits
			// gives (10 + 7) / 8 = 2 bytes.
			int bitSize = (bitStrLength.valueSize + 7) / 8;
			size = 1 + bitStrLen + bitSize;
			// BitString receives only the data bytes and the bit count, which tells it how many
			// bits of the last byte are used.
			asnList.add(new BitString(Arrays.copyOfRange(message, 1 + bitStrLen, size), bitStrLength.valueSize));
			break;
		case 10: // visible-string
			VariableLength visibleStrLength = new VariableLength(Arrays.copyOfRange(message, 1, message.length));
			int visStrLen = visibleStrLength.lengthSize;
			size = 1 + visStrLen + visibleStrLength.valueSize;
			asnList.add(new VisibleString(Arrays.copyOfRange(message, 1 + visStrLen, size)));
			break;
		case 9: // octet-string
			VariableLength octetLength = new VariableLength(Arrays.copyOfRange(message, 1, message.length));
			int octetStrLen = octetLength.lengthSize;
			size = 1 + octetStrLen + octetLength.valueSize;
			// Writes the length-field size, the value size and the bytes from the length field
			// onward to the file cache before the string is built.
			SplFileCache.saveTranscriberExceptionMsg("ls -> " + octetStrLen 
					+ ", vs -> " + octetLength.valueSize);
			SplFileCache.saveTranscriberExceptionMsg(ConvertUtil.bytes2HexString(octetLength.lengthBytes));
			asnList.add(new OctetString(Arrays.copyOfRange(message, 1 + octetStrLen, size)));
			break;
		case 12: // UTF8-string
			VariableLength utfStrLength = new VariableLength(Arrays.copyOfRange(message, 1, message.length));
			int utfStrLen = utfStrLength.lengthSize;
			size = 1 + utfStrLen + utfStrLength.valueSize;
			asnList.add(new UTF8String(Arrays.copyOfRange(message, 1 + utfStrLen, size)));
			break;
		case 15: // integer
			size = 2;
			// The value is the single signed byte after the tag.
			asnList.add(new Int8(message[1]));
			break;
		case 16: // long
			size = 3;
			// Int16 receives the whole buffer with the tag still at index 0, whereas most other
			// fixed-size types here receive a slice that starts at offset 1.
			asnList.add(new Int16(message));
			break;
		case 5: // double-long
			size = 5;
			asnList.add(new Int32(message));
			break;
		case 20: // long64
			size = 9;
			asnList.add(new Int64(message));
			break;
		case 17: // unsigned
			size = 2;
			asnList.add(new Uint8(message[1]));
			break;
		case 18: // long-unsigned
			size = 3;
			asnList.add(new Uint16(Algorithm698.bytesToShortHFirst(message, 1)));
			break;
		case 6: // double-long-unsigned
			size = 5;
			asnList.add(new Uint32(Arrays.copyOfRange(message, 1, 5)));
			break;
		case 21: // long64-unsigned
			size = 9;
			asnList.add(new Uint64(Arrays.copyOfRange(message, 1, 9)));
			break;
		case 3: // bool
			size = 2;
			asnList.add(new Bool(message[1]));
			break;
		case 23: // float32
			size = 5;
			asnList.add(new F32(Arrays.copyOfRange(message, 1, 5)));
			break;
		case 24: // float64
			size = 9;
			asnList.add(new F64(Arrays.copyOfRange(message, 1, 9)));
			break;
		case 25: // date_time
			size = 11;
			asnList.add(new DateTime(Arrays.copyOfRange(message, 1, 11)));
			break;
		case 26: // date
			size = 6;
			asnList.add(new DateWeek(Arrays.copyOfRange(message, 1, 6)));
			break;
		case 27: // time
			size = 4;
			asnList.add(new Time(Arrays.copyOfRange(message, 1, 4)));
			break;
		case 28: // date_time_s
			size = 8;
			asnList.add(new DateTimeS(Arrays.copyOfRange(message, 1, 8)));
			break;
		case 22: // enum
			size = 2;
			asnList.add(new Enum698(message[1]));
			break;
		case 80: // OI
			size = 3;
			asnList.add(new OI(Arrays.copyOfRange(message, 1, 3)));
			break;
		case 89: // Scaler_Unit
			size = 3;
			asnList.add(new ScalarUnit(Arrays.copyOfRange(message, 1, 3)));
			break;
		case 81: // OAD
			size = 5;
			asnList.add(new OAD(Arrays.copyOfRange(message, 1, 5)));
			break;
		case 83: // OMD
			size = 5;
			asnList.add(new OMD(Arrays.copyOfRange(message, 1, 5)));
			break;
		case 82: // ROAD
			// After the tag and a 4-byte OAD, the byte at offset 5 counts the 4-byte entries that
			// follow. A count of 2 gives 5 + 8 + 1 = 14 bytes.
			int num1 = 0xff & message[5];
			size = 5 + num1 * 4 + 1;
			asnList.add(new ROAD(Arrays.copyOfRange(message, 1, size)));
			break;
		case 84: // TI
			size = 4;
			asnList.add(new TI(Arrays.copyOfRange(message, 1, size)));
			break;
		case 85: // TSA
			// The byte at offset 1 is the number of address bytes that follow, and TSA receives
			// only those bytes. For example, 55 07 gives a size of 9.
			size = 2 + message[1];
			asnList.add(new TSA(Arrays.copyOfRange(message, 2, size)));
			break;
		case 90: // RSD
			// RSD, MS, Region and RCSD each parse the rest of the message themselves and report
			// their own length, so size is that length plus the tag.
			RSD rsd = new RSD(Arrays.copyOfRange(message, 1, message.length));
			size = 1 + rsd.length;
			asnList.add(rsd);
			break;
		case 92: // MS
			MS ms = new MS(Arrays.copyOfRange(message, 1, message.length));
			size = 1 + ms.length;
			asnList.add(ms);
			break;
		case 93: // SID
			// Four bytes come before a length byte at offset 5, followed by that many data bytes.
			// For example, message[5] = 3 gives ((3 + 5) & 0xff) + 1 = 9.
			size = (0xff & (message[5] + 5)) + 1;
			asnList.add(new SID(Arrays.copyOfRange(message, 1, size)));
			break;
		case 95: // COMDCB
			size = 6;
			asnList.add(new COMDCB(Arrays.copyOfRange(message, 1, size)));
			break;
		case 88: // Region
			Region region = new Region(Arrays.copyOfRange(message, 1, message.length));
			size = 1 + region.length;
			asnList.add(region);
			break;
		case 96: // RCSD
			RCSD rcsd = new RCSD(Arrays.copyOfRange(message, 1, message.length));
			size = 1 + rcsd.length;
			asnList.add(rcsd);
			break;
		case 91: // CSD
			// A choice byte of 0 means one 4-byte OAD: tag, choice and 4 bytes make 6. Any other
			// choice reads an entry count at offset 6 and adds 4 bytes per entry after the 7
			// header bytes.
			if (message[1] == 0)
				size = 6;
			else
			{
				int start = 0xff & message[6];
				size = 7 + start * 4;
			}
			asnList.add(new CSD(Arrays.copyOfRange(message, 1, size)));
			break;
		case 86: // MAC
			VariableLength macLength = new VariableLength(Arrays.copyOfRange(message, 1, message.length));
			int macLen = macLength.lengthSize;
			size = 1 + macLen + macLength.valueSize;
			asnList.add(new MAC(Arrays.copyOfRange(message, 1 + macLen, size)));
			break;
		case 94: // SID_MAC
			// start1 is the size of the SID part after the tag, and the MAC length byte sits right
			// after it. For example, 2 SID data bytes and a 4-byte MAC give start1 = 7, start2 = 5
			// and size = 13.
			int start1 = 0xff & (message[5] + 5);
			int start2 = (0xff & message[start1 + 1]) + 1;
			size = 1 + start1 + start2;
			asnList.add(new SIDMAC(Arrays.copyOfRange(message, 1, size)));
			break;
		case 87: // RN
			VariableLength rnLength = new VariableLength(Arrays.copyOfRange(message, 1, message.length));
			int rnLen = rnLength.lengthSize;
			size = 1 + rnLen + rnLength.valueSize;
			asnList.add(new RN(Arrays.copyOfRange(message, 1 + rnLen, size)));
			break;
		default:
			// An unknown tag adds nothing to the list and counts only its own byte.
			size = 1;
		}

		return size;
	}

	
}
