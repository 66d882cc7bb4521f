/*
 * Decodes the active meter-reading business message, which has the same 8-byte fixed header as the
 * concurrent variant but interprets the option byte differently. The constructor fills the fields
 * from businessMsg, and csvItemList prints the APS header, then the decoded header with the
 * direction taken from option bit 0 and the remaining option bits as a reserved value, then the
 * data in hex. toCsvString keeps the base summary.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import android.util.Log;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>应用层 --> 主动抄表</p>
 */
public class ActiveReadingCourts extends ApplicationLayerMessage {
	/**
	 * Low 6 bits of businessMsg byte 0.
	 */
	private int versionProtocol;
	private int msgHeadLength;
	private int configChar;
	private int transmitDataProtocolType;
	/**
	 * 12-bit length built from the high nibble of byte 2 and all of byte 3.
	 */
	private int transmitDataLength;
	/**
	 * Serial number from bytes 4–5.
	 */
	private int msgSerial;
	/**
	 * Byte 6 unsigned, in 100 ms units.
	 */
	private int deviceTimeout;
	/**
	 * Bit 0 is the direction; bits 1–7 are printed as reserved.
	 */
	private byte optionChar;
	/**
	 * Every byte from offset 8 onward, or null when the length field is 0.
	 */
	private byte[] data;
	public ActiveReadingCourts(byte[] msduData) {
		super(msduData);

		// Depends on businessMsg set by the base constructor; fewer than 8 bytes leaves all fields
		// at defaults.
		if (!FrameUtil.isEmpty(businessMsg) && businessMsg.length >= 8) {
			versionProtocol = businessMsg[0] & 0x3F;
			msgHeadLength = ((businessMsg[1] & 0x0F) << 2) | ((businessMsg[0] >> 6) & 0x03);
			configChar = (businessMsg[1] >> 4) & 0x0F;

			transmitDataProtocolType = businessMsg[2] & 0x0F;
			// E.g. byte 2 = 0x12 and byte 3 = 0x34 give protocol type 2 (DL/T645—2007) and length
			// 0x134 = 308.
			transmitDataLength = (((businessMsg[2] >> 4) & 0x0F) << 8) | (businessMsg[3] & 0xFF);

			msgSerial = ConvertUtil.byte2ToInt(businessMsg[4], businessMsg[5]);
			deviceTimeout = businessMsg[6] & 0xFF;
			optionChar = businessMsg[7];

			// The copy is not trimmed to transmitDataLength; the log line prints both the declared
			// length and the byte count actually present.
			if (transmitDataLength > 0) {
				data = Arrays.copyOfRange(businessMsg, 8, businessMsg.length);
				Log.i("ARC", "rdl = " + transmitDataLength + ", " + (businessMsg.length - 8));
			}

		}
	}

	private String msgDirection() {
		// Only bit 0 of the option byte decides the direction: 0 is downlink, 1 is uplink.
		if ((optionChar & 0x01) == 0) {
			return " 0(下行) ";
		} else {
			return " 1(上行) ";
		}
	}

	private String transmitProtocolType() {
		if (transmitDataProtocolType == 0) {
			return transmitDataProtocolType + "(透明传输) ";
		} else if (1 == transmitDataProtocolType) {
			return transmitDataProtocolType + "(DL/T645—1997) ";
		} else if (2 == transmitDataProtocolType) {
			return transmitDataProtocolType + "(DL/T645—2007) ";
		} else if (3 == transmitDataProtocolType) {
			return transmitDataProtocolType + "(DLT698.45) ";
		} else {
			return transmitDataProtocolType + "(保留) ";
		}
	}

	@Override
	public List<String> csvItemList() {
		List<String> lines = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		sb.append("APS ")
			.append(ConvertUtil.bytes2HexStringReverse(msgId))
			.append("(主动抄表) ")
			.append(portNo & 0xFF)
			.append("(端口) ")
			.append(msgControl & 0xFF)
			.append("(报文控制字)");
		lines.add(sb.toString());

		sb = new StringBuilder();
		sb.append(msgSerial)
			.append("(报文序号) ")
			.append(msgDirection())
			.append(transmitProtocolType())
			.append(deviceTimeout)
			.append("(设备超时时间100ms) ")
			.append(configChar)
			.append("(配置字固定0) ")
			.append((optionChar >> 1) & 0x7F)
			.append("(选项字保留) ")
			.append(versionProtocol)
			.append("(协议版本号) ")
			.append(msgHeadLength)
			.append("(报文头长度)");
		lines.add(sb.toString());

		lines.add("数据(长度=" + transmitDataLength + ") " + ConvertUtil.bytes2HexString(data));
		return lines;
	}

	@Override
	public String toCsvString() {
		return super.toCsvString();
	}
}
