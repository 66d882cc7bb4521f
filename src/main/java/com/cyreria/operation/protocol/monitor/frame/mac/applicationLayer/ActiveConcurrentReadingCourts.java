/*
 * Decodes the active concurrent meter-reading business message that follows the 4-byte application
 * header. The constructor reads an 8-byte fixed header from businessMsg and keeps the remaining
 * bytes as transparent data. The private label helpers turn the stored protocol type,
 * configuration word and option byte into annotated text. csvItemList joins them into three lines:
 * the APS header, the decoded fixed header and the data in hex, while toCsvString keeps the base
 * single-line summary.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import android.util.Log;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>应用层 --> 主动并发抄表</p>
 */
public class ActiveConcurrentReadingCourts extends ApplicationLayerMessage {
	/**
	 * 版本号(0~5)bit
	 */
	private int versionProtocol;
	/**
	 * 报文头长度
	 */
	private int msgHeadLength;
	/**
	 * 配置字 bit0: 未应答不重试标识
	 * 配置字 bit1: 否认不重试标识
	 * 配置字 bit2~3: 最大重试次数
	 */
	private int configChar;
	/**
	 * 透明传输协议类型(0~3)bit
	 */
	private int transmitDataProtocolType;
	/**
	 * 透传数据长度(4~15)bit
	 */
	private int transmitDataLength;
	/**
	 * 报文序号
	 */
	private int msgSerial;
	/**
	 * 设备超时（应答等待时长）100ms为单位
	 */
	private int deviceTimeout;
	/**
	 * 选项字1: 报文重发间隔
	 */
	private byte optionChar;
	/**
	 * 透传数据
	 */
	private byte[] data;

	public ActiveConcurrentReadingCourts(byte[] msduData) {
		super(msduData);

		// Requires the base constructor to have filled businessMsg first; a missing payload or one
		// shorter than 8 bytes leaves every field at 0 or null.
		if (!FrameUtil.isEmpty(businessMsg) && businessMsg.length >= 8) {
			versionProtocol = businessMsg[0] & 0x3F;
			msgHeadLength = ((businessMsg[1] & 0x0F) << 2) | ((businessMsg[0] & 0xFF) >> 6);
			configChar = businessMsg[1] >> 4;

			// Byte 2 is split: its low nibble is the protocol type, and its high nibble gives bits
			// 8–11 of the 12-bit length, with byte 3 as the low 8 bits; e.g. 0x35, 0x10 give type
			// 5 (reserved) and length 0x310 = 784.
			transmitDataProtocolType = businessMsg[2] & 0x0F;
			transmitDataLength = (((businessMsg[2] >> 4) & 0x0F) << 8) | (businessMsg[3] & 0xFF);

			// Bytes 4–5 are combined by ConvertUtil.byte2ToInt; byte 6 is read unsigned, so the
			// timeout runs from 0 to 255 in 100 ms steps.
			msgSerial = ConvertUtil.byte2ToInt(businessMsg[4], businessMsg[5]);
			deviceTimeout = businessMsg[6] & 0xFF;
			optionChar = businessMsg[7];

			// Data is every byte from offset 8 to the end, not cut to transmitDataLength; when the
			// length field is 0, data stays null.
			if (transmitDataLength > 0) {
				data = Arrays.copyOfRange(businessMsg, 8, businessMsg.length);
				Log.i("ARC", "tdl = " + transmitDataLength + ", " + (businessMsg.length - 8));
			}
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

	private String noResponseRetryStr() {
		// Bit 0 of the configuration word picks the no-response retry label.
		int rt = configChar & 0x01;
		if (rt == 0) {
			return rt + "(未应答不重试) ";
		} else {
			return rt + "(未应答重试) ";
		}
	}

	private String denyRetryStr() {
		// Bit 1 of the configuration word picks the deny retry label.
		int rt = (configChar >> 1) & 0x01;
		if (rt == 0) {
			return rt + "(否认不重试) ";
		} else {
			return rt + "(否认重试) ";
		}
	}

	private String maxRetryStr() {
		// Bits 2–3 give a retry count from 0 to 3; e.g. a configuration word of 0b1101 yields 3.
		int rt = (configChar >> 2) & 0x03;
		return rt + "(最大重试次数) ";
	}

	private String msgIntervalStr() {
		// Masking with 0xFF prints an interval byte such as 0xC8 as 200 rather than -56.
		return (optionChar & 0xFF) + "(报文间间隔) ";
	}

	@Override
	public List<String> csvItemList() {
		List<String> lines = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		// The message ID is printed in reversed byte order; port and control are masked so they
		// print as 0–255.
		sb.append("APS ")
			.append(ConvertUtil.bytes2HexStringReverse(msgId))
			.append("(主动抄表) ")
			.append((portNo & 0xFF))
			.append("(端口) ")
			.append((msgControl & 0xFF))
			.append("(报文控制字)");
		lines.add(sb.toString());

		sb = new StringBuilder();
		sb.append(msgSerial)
			.append("(报文序号) ")
			.append(transmitProtocolType())
			.append(deviceTimeout)
			.append("(设备超时时间100ms) ")
			.append(noResponseRetryStr())
			.append(denyRetryStr())
			.append(maxRetryStr())
			.append(msgIntervalStr())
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
