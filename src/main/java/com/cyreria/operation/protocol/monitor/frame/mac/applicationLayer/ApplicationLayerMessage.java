/*
 * Base for every application-layer frame: the constructor splits an MSDU into port number, 2-byte
 * message ID, control byte and the remaining business message, which subclasses then decode
 * further. securityRegime reads a label from the message ID, toCsvString builds the one-line
 * header summary, and csvItemList appends the raw business bytes in hex. Subclasses read
 * businessMsg in their own constructors, so the split must happen in super() before they do.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import com.cyreria.operation.protocol.monitor.frame.mac.IFrame;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>应用层 --> 报文</p>
 */
public abstract class ApplicationLayerMessage implements IFrame {
	private byte[] msduData;

	protected byte portNo;
	protected byte[] msgId;
	protected byte msgControl;
	
	protected byte[] businessMsg;

	public ApplicationLayerMessage(byte[] msduData) {
		this.msduData = msduData;
		// An MSDU shorter than 4 bytes leaves msgId and businessMsg null and port and control at
		// 0; subclasses check businessMsg before using it.
		if (!FrameUtil.isEmpty(msduData) && msduData.length >= 4) {
			portNo = msduData[0];
			// Bytes 1–2 are the message ID and everything after byte 3 is the business message; a
			// 4-byte MSDU yields an empty businessMsg.
			msgId = Arrays.copyOfRange(msduData, 1, 3);
			msgControl = msduData[3];
			businessMsg = Arrays.copyOfRange(msduData, 4, msduData.length);
		}
	}
	
	private String originDataStr() {
		String data;
		if (FrameUtil.isEmpty(msduData)) {
			data = "";
		} else {
			data = ConvertUtil.bytes2HexString(msduData);
		}
		return data;
	}

	public String securityRegime() {
		if (!FrameUtil.isEmpty(msgId) && msgId.length == 2) {
			// The upper four bits of the first ID byte, as rendered by ConvertUtil.byte2Bits,
			// select confidentiality or integrity mode; any other value is labelled plaintext.
			String bs = ConvertUtil.byte2Bits((byte) (msgId[0] >> 4));
			if ("0001".equals(bs)) {
				return bs + "（数据机密性保护模式） ";
			} else if ("0010".equals(bs)) {
				return bs + "（数据完整性保护模式） ";
			} else {
				return bs + "（明文传输） ";
			}
		} else {
			return "异常数据";
		}
	}

	@Override
	public List<String> csvItemList() {
		List<String> lines = new ArrayList<>();
		// The first line is the header summary; the second is the business message in hex.
		lines.add(toCsvString());
		lines.add("（应用层具体业务报文） " + ConvertUtil.bytes2HexString(businessMsg));
		return lines;
	}
	
	@Override
	public String toCsvString() {
		StringBuilder sb = new StringBuilder();
		sb.append("业务报文 ")
			.append((int) portNo)
			.append("（报文端口号） ")
			.append(ConvertUtil.bytes2HexString(msgId))
			.append("（报文ID） ")
			.append(securityRegime())
			.append((int) msgControl)
			.append("（报文控制字） ");

		return sb.toString();
	}

	@Override
	public String toString() {
		return "ApplicationLayerMessage{" +
			"portNo=" + (int) portNo +
			", msgId=" + ConvertUtil.bytes2HexString(msgId) +
			", msgControl=" + (int) msgControl +
			'}';
	}
}
