/*
 * Decodes the area-identification business message: a 12-byte header packing version, header
 * length, direction, start, phase, serial number, MAC address, feature type and collection type,
 * followed by variable-length identification data. After reading the header, the constructor
 * chooses a CourtsDiscernData model from the collection type and hands it the trailing bytes, so
 * the model exists only once collectType, characteristicType and discernData are set. csvItemList
 * and toCsvString both print the decoded header and then delegate the data text to that model, if
 * one was created.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model.CourtsCharacteristicCollectLaunch;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model.CourtsCharacteristicInformationCollect;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model.CourtsCharacteristicInformationInform;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model.CourtsDiscernData;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model.CourtsDiscernResultInformation;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.model.CourtsDiscernResultQuery;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>应用层 --> 台区识别</p>
 */
public class CourtsDiscern extends ApplicationLayerMessage {
	/**
	 * 版本号(0~5)bit
	 */
	private int versionProtocol;
	/**
	 * 报文头长度 (6~11)bit
	 */
	private int msgHeadLength;
	/**
	 * 方向位(12)bit: 0下行 1上行
	 */
	private int directionPlace;
	/**
	 * 启动位(13)bit: 0来自从动站  1来自启动站
	 */
	private int launchPlace;
	/**
	 * 采集相位(14~15) bit: 000默认 001CCO第一出线相位 010CCO第二出线相位 011CCO第三出线相位
	 */
	private int collectPhase;
	/**
	 * 报文序号 2
	 */
	private int msgSerial;
	/**
	 * MAC地址 6
	 */
	private byte[] macAddress;
	/**
	 * 特征类型 1
	 */
	private byte characteristicType;
	/**
	 * 采集类型 1
	 */
	private byte collectType;
	/**
	 * 台区识别数据 不定长
	 */
	private byte[] discernData;

	/**
	 * Null when businessMsg is missing or short, or when collectType is not 1–5.
	 */
	private CourtsDiscernData courtsDiscernData;

	public CourtsDiscern(byte[] msduData) {
		super(msduData);

		// Depends on businessMsg filled by the base constructor; fewer than 12 bytes leaves every
		// field at its default and no data model.
		if (!FrameUtil.isEmpty(businessMsg) && businessMsg.length >= 12) {
			versionProtocol = businessMsg[0] & 0x3F;
			// The header length spans bytes: bits 6–7 of byte 0 are its low 2 bits and the low
			// nibble of byte 1 its high 4; e.g. byte 0 = 0xC1 and byte 1 = 0x03 give version 1 and
			// length (3<<2)|3 = 15.
			msgHeadLength = ((businessMsg[1] & 0x0F) << 2) | ((businessMsg[0] >> 6) & 0x03);

			// Byte 1 bit 4 is the direction, bit 5 the start flag and bits 6–7 the phase (0–3).
			directionPlace = (businessMsg[1] >> 4) & 0x01;
			launchPlace = (businessMsg[1] >> 5) & 0x01;
			collectPhase = (businessMsg[1] >> 6) & 0x03;

			msgSerial = ConvertUtil.byte2ToInt(businessMsg[2], businessMsg[3]);
			// Bytes 4–9 are the 6-byte MAC address; bytes 10 and 11 are the feature type and the
			// collection type.
			macAddress = Arrays.copyOfRange(businessMsg, 4, 10); // 6
			characteristicType = businessMsg[10];
			collectType = businessMsg[11];
			// 其余字节为台区识别数据
			if (businessMsg.length > 12) {
				discernData = Arrays.copyOfRange(businessMsg, 12, businessMsg.length);
			} else {
				discernData = new byte[0];
			}

			// 初始化数据区
			courtsDiscernData = getDiscernData();
		}
	}

	private String directionPlaceStr() {
		if (directionPlace == 0) {
			return "下行";
		}
		return "上行";
	}

	private String launchPlaceStr() {
		if (launchPlace == 0) {
			return "来自从动站";
		}
		return "来自启动站";
	}

	private String collectPhaseStr() {
		if (1 == collectPhase) {
			return "CCO第一出线相位";
		}else if (2 == collectPhase) {
			return "CCO第二出线相位";
		}else if (3 == collectPhase) {
			return "CCO第三出线相位";
		}
		return "默认相位";
	}

	private String charactrictisStr() {
		// characteristicType is a signed byte, so only 1–3 match; anything else, including bytes
		// above 0x7F, which are negative here, gets the other-feature label.
		if (1 == characteristicType) {
			return "工频电压特征";
		}else if (2 == characteristicType) {
			return "工频频率特征";
		}else if (3 == characteristicType) {
			return "工频周期特征";
		}
		return "其它特征";
	}

	private String collectTypeStr() {
		if (1 == collectType) {
			return "台区特征采集启动";
		}else if (2 == collectType) {
			return "台区特征信息收集";
		}else if (3 == collectType) {
			return "台区特征信息告知";
		}else if (4 == collectType) {
			return "台区判别结果查询";
		}else if (5 == collectType) {
			return "台区判别结果信息";
		}
		return "保留";
	}

	/**
	 * Maps collection type 1–5 to its model; types 2 and 4 build their models without any data
	 * bytes, type 3 also passes the feature type, and types 1 and 5 pass only the data.
	 */
	private CourtsDiscernData getDiscernData() {
		if (1 == collectType) {
			// 台区特征采集启动
			return new CourtsCharacteristicCollectLaunch(discernData);
		} else if (2 == collectType) {
			// 台区特征信息收集
			return new CourtsCharacteristicInformationCollect();
		} else if (3 == collectType) {
			// 台区特征信息告知
			return new CourtsCharacteristicInformationInform(characteristicType, discernData);
		} else if (4 == collectType) {
			// 台区判别结果查询
			return new CourtsDiscernResultQuery();
		} else if (5 == collectType) {
			// 台区判别结果信息
			return new CourtsDiscernResultInformation(discernData);
		}
		// Any other collection type yields no model; callers check for null before printing it.
		return null;
	}
	
	@Override
	public List<String> csvItemList() {
		List<String> lines = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		// The message ID label here is a fixed text rather than being read from msgId.
		sb.append("APS 00A1(台区识别) ")
			.append((int) portNo)
			.append("(端口) ")
			.append((int) msgControl)
			.append("(报文控制字)");
		lines.add(sb.toString());

		sb = new StringBuilder();
		sb.append(msgSerial)
			.append("(报文序号) ")
			.append(directionPlace)
			.append("(").append(directionPlaceStr()).append(") ")
			.append(collectType)
			.append("(").append(collectTypeStr()).append(") ")
			.append(launchPlace)
			.append("(").append(launchPlaceStr()).append(") ")
			.append(collectPhase)
			.append("(采集相位) ")
			.append(ConvertUtil.bytes2HexString(macAddress))
			.append("(MAC) ")
			.append(versionProtocol)
			.append("(协议版本号)")
			.append(msgHeadLength)
			.append("(报文头长度)");
		lines.add(sb.toString());

		// With no model for this collection type, the CSV has only the two header lines.
		if (courtsDiscernData != null) {
			lines.add(courtsDiscernData.toCsvString());
		}
		return lines;
	}

	@Override
	public String toCsvString() {
		StringBuilder sb = new StringBuilder();
		sb.append("台区识别 ")
				.append(versionProtocol)
				.append("(协议版本号) ")
				.append(msgHeadLength)
				.append("(报文头长度) ")
				.append(directionPlace)
				.append("(方向位) ")
				.append(launchPlace)
				.append("(启动位) ")
				.append(collectPhase)
				.append("(采集相位-").append(collectPhaseStr()).append(") ")
				.append(msgSerial)
				.append("(报文序号) ")
				.append(ConvertUtil.bytes2HexString(macAddress))
				.append(characteristicType)
				.append("(特征类型-").append(charactrictisStr()).append(") ")
				.append(collectType)
				.append("(采集类型) ")
				.append(courtsDiscernData == null ? "NULL DATA" : courtsDiscernData.toCsvString() + "(数据)");

		return sb.toString();
	}
}
