/*
 * Parses the body of an AFN03 F10 reply into bit fields and multi-byte values, then renders them
 * as a readable summary. The constructor walks the array with the cursor k. Bytes 0–3 are split
 * into bit fields and bytes 4–5 are skipped. From byte 6 on, fields are copied in a fixed order,
 * ending with rateCount two-byte rate entries. toString decodes each field, mostly through small
 * str* helpers that map codes to text, and hands the 9-byte vendor block to AFN03F1.
 */
package com.cyreria.operation.protocol.gdw3762.afn03;

import com.cyreria.operation.frame.parse.ParseUtils;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  
 * @Title:  F10
 * @Package com.cyreria.operation.protocol.gdw3762.afn03
 */
public class AFN03F10 {
	
	public AFN03F10(byte[] bytes) {
		// An empty array leaves the int fields at zero and the array fields null.
		if(FrameUtil.isEmpty(bytes)) {
			return;
		}
		
		// Example: a first byte of 0x52 (0101 0010) gives communicationWay 2, routerManageWay 1,
		// subnodeInfoMode 0 and cycleMeterReadMode 1. The mask after each shift drops the sign
		// bits that a negative byte brings in.
		int k = 0;
		
		// D0-D3 4位 通信方式
		communicationWay = bytes[k] & 0x0f;
		// D4
		routerManageWay = (bytes[k] >> 4) & 0x01;
		// D5
		subnodeInfoMode = (bytes[k] >> 5) & 0x01;
		// D6-D7
		cycleMeterReadMode = (bytes[k] >> 6) & 0x03;
		
		k = 1;
		// D0-D2
		supportTransferDelay = bytes[k] & 0x07;
		// D3-D4
		originateFailNodeWay = (bytes[k] >> 3) & 0x03;
		// D5
		broadcastCmdConfirmWay = (bytes[k] >> 5) & 0x01;
		// D6-D7
		broadcastCmdChannelExecuteWay = (bytes[k] >> 6) & 0x03;
		
		k = 2;
		// D0-D4
		channelSize = bytes[k] & 0x1f;
		// D5-D7
		lowVoltageNetworkPowerDownInfo = (bytes[k] >> 5) & 0x07;
		
		// Only the low nibble of byte 3 is kept. It sets how many two-byte rate entries are read
		// at the end, so it must be decoded before that loop.
		k = 3;
		// D0-D3
		rateCount = bytes[k] & 0x0f;
		
		// Bytes 4 and 5 are not read; the layout resumes at byte 6.
		k = 6;
		monitorSubnodeMaxTimeout = bytes[k];
		k++;
		// k is passed as the start before k += 2 runs, so each copy takes [k, k+2) and leaves k at
		// the next field. Starting at 7, the fields land at 7–8, 9–10, 11–12, then 13, 14–19,
		// 20–21, 22–23, 24–26, 27–29 and 30–38.
		broadcastMaxTimeout = Arrays.copyOfRange(bytes, k, k += 2);
		supportMessageMaxLength = Arrays.copyOfRange(bytes, k, k += 2);
		supportSinglePacketMaxLength4fileTransfer = Arrays.copyOfRange(bytes, k, k += 2);
		upgradeWaitTime = bytes[k];
		k++;
		mainNodeAddress = Arrays.copyOfRange(bytes, k, k += 6);
		supportMaxSubnodeSize = Arrays.copyOfRange(bytes, k, k += 2);
		currentSubnodeSize = Arrays.copyOfRange(bytes, k, k += 2);
		protocolReleaseDate = Arrays.copyOfRange(bytes, k, k += 3);
		protocolFilingDate = Arrays.copyOfRange(bytes, k, k += 3);
		vendorVersion = Arrays.copyOfRange(bytes, k, k += 9);
		// Rates start at byte 39, so a full body is 39 + 2 × rateCount bytes. copyOfRange
		// zero-pads a range that runs past the end, but throws once k itself exceeds the length.
		rates = new ArrayList<>(rateCount);
		for(int i = 0; i < rateCount; i++) {
			rates.add(Arrays.copyOfRange(bytes, k, k += 2));
		}
	}
	
	// D0-D3, 通信方式
	private int communicationWay;
	// D4 , 路由管理方式
	private int routerManageWay;
	// D5， 从节点信息模式
	private int subnodeInfoMode;
	// D6-D7， 周期抄表模式
	private int cycleMeterReadMode;
	
	// D0-D2，向集中器提供传输延时参数支持
	private int supportTransferDelay;
	// D3-D4，失败节点切换发起方式
	private int originateFailNodeWay;
	// D5，广播命令确认方式
	private int broadcastCmdConfirmWay;
	// D6-D7，广播命令信道执行方式
	private int broadcastCmdChannelExecuteWay;
	
	// bit D0-D4，可操作信道（组）数量
	private int channelSize;
	// bit D5-7，低压电网掉电信息（仅对于带有多个逻辑信道的低压电力线载波有效）
	// （0未掉电，1掉电）
	private int lowVoltageNetworkPowerDownInfo;
	
	// D0-D3 通信速率数量rateCount
	private int rateCount;
	
	// 1个字节，BIN码，执行AFN=13HF1“监控从节点”的最大超时时长（秒）
	private byte monitorSubnodeMaxTimeout;
	// 两个字节，BIN码，执行AFN=05HF3“启动广播”的最大超时时长（秒）
	private byte[] broadcastMaxTimeout;
	// 两个字节，可以正确接收的报文最大长度，BIN码
	private byte[] supportMessageMaxLength;
	// 两个字节，文件传输支持的最大分包大小，BIN码
	private byte[] supportSinglePacketMaxLength4fileTransfer;
	// 1个字节，BIN码，终端发送完最后一个升级数据包后，需要等待模块完成升级的时间
	private byte upgradeWaitTime;
	
	// 6个字节，本地通信模块的主节点地址，BCD码
	private byte[] mainNodeAddress;
	// 两个字节，本模块（带路由管理）支持的最大从节点下装数量，BIN码
	private byte[] supportMaxSubnodeSize;
	// 两个字节，本模块（带路由管理）当前下装的从节点数量，BIN码
	private byte[] currentSubnodeSize;
	// 3个字节，通信模块使用的协议发布日期，BCD码
	private byte[] protocolReleaseDate;
	// 3个字节，通信模块使用的协议最后备案日期，BCD码
	private byte[] protocolFilingDate;
	// 通信模块使用的厂商代码和版本信息，长度为9个字节
	private byte[] vendorVersion;
	// 通信速率，每个速率两个字节
	// D0-D14 速率，D15为速率单位：0为bit/s，1为kbit/s
	private List<byte[]> rates;
	
	@Override
	public String toString() {
		if(vendorVersion == null) {
			return "AFN03F10 { }";
		}
		String communicationWayStr = strCommunicationWay();
		String routerManageWayStr = strRouterManageWay();
		String subnodeInfoModeStr = strSubnodeInfoMode();
		String cycleMeterReadModeStr = strCycleMeterReadMode();
		String transferDelayStr = strSupportTransferDelay();
		String originateFailNodeWayStr = strOriginateFailNodeWay();
		String broadcastCmdConfirmWayStr = strBroadcastCmdConfirmWay();
		String broadcastCmdChannelExecuteWayStr = strBroadcastCmdChannelExecuteWay();
		int channelSizeInt = channelSize;
		String lowVoltageNetworkPowerDownInfoStr = strLowVoltageNetworkPowerDownInfo();
		int rateCountInt = rateCount;
		// The & 0xFF reads the byte as unsigned, so 0xFF shows as 255 seconds rather than -1.
		int monitorSubnodeMaxTimeoutLength = (monitorSubnodeMaxTimeout & 0xFF);
		int broadcastMaxTimeoutInt = ConvertUtil.byte2ToInt(broadcastMaxTimeout[0], broadcastMaxTimeout[1]);
		int supportMessageMaxLengthInt = ConvertUtil.byte2ToInt(supportMessageMaxLength[0], supportMessageMaxLength[1]);
		int supportSinglePacketMaxLength4fileTransferInt = ConvertUtil.byte2ToInt(supportSinglePacketMaxLength4fileTransfer[0], supportSinglePacketMaxLength4fileTransfer[1]);
		int upgradeWaitTimeInt = (upgradeWaitTime & 0xFF);
		String mainNodeAddressStr = ParseUtils.parseIdBCD(mainNodeAddress, false, false);
		int supportMaxSubnodeSizeInt = ConvertUtil.byte2ToInt(supportMaxSubnodeSize[0], supportMaxSubnodeSize[1]);
		int currentSubnodeSizeInt = ConvertUtil.byte2ToInt(currentSubnodeSize[0], currentSubnodeSize[1]);
		String protocolReleaseDateStr = ConvertUtil.bytes2HexString(protocolReleaseDate);
		String protocolFilingDateStr = ConvertUtil.bytes2HexString(protocolFilingDate);
		// vendorVersion is always copied as exactly 9 bytes, which is the only length AFN03F1
		// accepts.
		String vendorVersionStr = new AFN03F1(vendorVersion).toString();
		String realRateListStr = strRateList();
		
		return "AFN03F10 { "
				+ "通信方式: " + communicationWayStr
				+ ", 路由管理方式: " + routerManageWayStr
				+ ", 从节点信息模式: " + subnodeInfoModeStr
				+ ", 周期抄表模式: " + cycleMeterReadModeStr
				+ ", 向集中器提供传输延时参数支持: " + transferDelayStr
				+ ", 失败节点切换发起方式: " + originateFailNodeWayStr
				+ ", 广播命令确认方式: " + broadcastCmdConfirmWayStr
				+ ", 广播命令信道执行方式: " + broadcastCmdChannelExecuteWayStr
				+ ", 可操作信道（组）数量: " + channelSizeInt
				+ ", 低压电网掉电信息（仅对于带有多个逻辑信道的低压电力线载波有效）: " + lowVoltageNetworkPowerDownInfoStr
				+ ", 速率数量: " + rateCountInt
				+ ", 执行AFN=13HF1“监控从节点”的最大超时时长: " + monitorSubnodeMaxTimeoutLength + "秒"
				+ ", 执行AFN=05HF3“启动广播”的最大超时时长: " + broadcastMaxTimeoutInt + "秒"
				+ ", 可以正确接收的1376.2 报文最大长度: " + supportMessageMaxLengthInt
				+ ", 在AFN=15HF1“文件传输方式1”中支持的最大分包大小: " + supportSinglePacketMaxLength4fileTransferInt
				+ ", 终端发送完最后一个升级数据包后，需要等待模块完成升级的时间: " + upgradeWaitTimeInt
				+ ", 本地通信模块的主节点地址: " + mainNodeAddressStr
				+ ", 本模块（带路由管理）支持的最大从节点下装数量: " + supportMaxSubnodeSizeInt
				+ ", 本模块（带路由管理）当前下装的从节点数量: " + currentSubnodeSizeInt
				+ ", 通信模块使用的协议发布日期: " + protocolReleaseDateStr
				+ ", 通信模块使用的协议最后备案日期: " + protocolFilingDateStr
				+ ", vendorVersion: " + vendorVersionStr
				+ ", 通信速率: " + realRateListStr
				+ "}";
	}
	
	/**
	 * Only codes 1 to 3 of the 4-bit field have names; every other value, including 0, reads as
	 * reserved.
	 */
	private String strCommunicationWay() {
		if(1 == communicationWay) {
			return "窄带电力线载波通信";
		}else if(2 == communicationWay) {
			return "宽带电力线载波通信";
		}else if(3 == communicationWay) {
			return "微功率无线通信";
		}else {
			return "保留";
		}
	}
	
	private String strRouterManageWay() {
		if(0 == routerManageWay) {
			return "本地通信模块无路由管理";
		}else if(1 == routerManageWay) {
			return "本地通信模块带有路由管理";
		}else {
			return "保留";
		}
	}
	
	private String strSubnodeInfoMode() {
		if(0 == subnodeInfoMode) {
			return "不需要下发从节点信息";
		}else if(1 == subnodeInfoMode) {
			return "需要下发从节点信息";
		}else {
			return "保留";
		}
	}
	
	/**
	 * The field holds 0–3; values 1, 2 and 3 are named and 0 is reported as reserved.
	 */
	private String strCycleMeterReadMode() {
		if(1 == cycleMeterReadMode) {
			return "通信模块仅支持集中器主导的周期抄表模式";
		}else if(2 == cycleMeterReadMode) {
			return "通信模块仅支持路由主导的周期抄表模式";
		}else if(3 == cycleMeterReadMode) {
			return "示通信模块对两种抄表模式都支持";
		}else {
			return "保留";
		}
	}
	
	/**
	 * Prints the bit pattern, then one phrase per bit: D0 for route-led reading, D1 for node
	 * monitoring and D2 for broadcast. For example, 5 (101) yields supported, not supported,
	 * supported, in that order. After the mask each bit is 0 or 1, so exactly one branch of each
	 * pair runs.
	 */
	private String strSupportTransferDelay() {
		StringBuilder sb = new StringBuilder(ConvertUtil.byte2Bits((byte) supportTransferDelay));
		sb.append(", ");
		if((supportTransferDelay & 1) == 0) {
			sb.append("路由主动抄表不支持");
			sb.append(", ");
		}else if((supportTransferDelay & 1) == 1) {
			sb.append("路由主动抄表支持");
			sb.append(", ");
		}
		if(((supportTransferDelay >> 1) & 1) == 0) {
			sb.append("从节点监控不支持");
			sb.append(", ");
		}else if(((supportTransferDelay >> 1) & 1) == 1) {
			sb.append("从节点监控支持");
			sb.append(", ");
		}
		if(((supportTransferDelay >> 2) & 1) == 0) {
			sb.append("广播不支持");
		}else if(((supportTransferDelay >> 2) & 1) == 1) {
			sb.append("广播支持");
		}
		
		return sb.toString();
	}
	
	/**
	 * Only 1 and 2 are named; 0 and 3 of the two-bit field read as reserved.
	 */
	private String strOriginateFailNodeWay() {
		if(1 == originateFailNodeWay) {
			return "通信模块自主切换待抄节点";
		}else if(2 == originateFailNodeWay) {
			return "集中器发起通知通信模块切换待抄节点";
		}else {
			return "保留";
		}
	}
	
	private String strBroadcastCmdConfirmWay() {
		if(0 == broadcastCmdConfirmWay) {
			return "广播命令在本地通信模块执行广播通信过程完毕后返回确认报文";
		}else if(1 == broadcastCmdConfirmWay) {
			return "广播命令在本地信道执行广播通信之前就返回确认报文，需要集中器等待的时间在确认报文的“等待执行时间”信息中体现";
		}else {
			return "保留";
		}
	}
	
	/**
	 * Values 2 and 3 of the two-bit field read as reserved.
	 */
	private String strBroadcastCmdChannelExecuteWay() {
		if(0 == broadcastCmdChannelExecuteWay) {
			return "执行广播命令不需要信道标识";
		}else if(1 == broadcastCmdChannelExecuteWay) {
			return "广播命令要根据报文中的信道标识逐个来发送";
		}else {
			return "保留";
		}
	}
	
	/**
	 * Uses the same layout as strSupportTransferDelay, with bits D5, D6 and D7 of byte 2 reported
	 * as phases A, B and C. A set bit means that phase lost power.
	 */
	private String strLowVoltageNetworkPowerDownInfo() {
		StringBuilder sb = new StringBuilder(ConvertUtil.byte2Bits((byte) lowVoltageNetworkPowerDownInfo));
		sb.append(", ");
		if((lowVoltageNetworkPowerDownInfo & 1) == 0) {
			sb.append("A相未掉电");
			sb.append(", ");
		}else if((lowVoltageNetworkPowerDownInfo & 1) == 1) {
			sb.append("A相掉电");
			sb.append(", ");			
		}
		if(((lowVoltageNetworkPowerDownInfo >> 1) & 1) == 0) {
			sb.append("B相未掉电");
			sb.append(", ");			
		}else if(((lowVoltageNetworkPowerDownInfo >> 1) & 1) == 1) {
			sb.append("B相掉电");
			sb.append(", ");			
		}
		if(((lowVoltageNetworkPowerDownInfo >> 2) & 1) == 0) {
			sb.append("C相未掉电");
		}else if(((lowVoltageNetworkPowerDownInfo >> 2) & 1) == 1) {
			sb.append("C相掉电");
		}
		
		return sb.toString();
	}
	
	private String strRateList() {
		if(FrameUtil.isEmpty(rates)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		
		byte[] one;
		int bps;
		for(int i = 0; i < rates.size(); i++) {
			one = rates.get(i);
			// 低字节在前，高字节的最高位为单位
			bps = (((one[1] & 0x7f) << 8) | (one[0] & 0xff));
			// A zero magnitude is shown as the default rate but is still followed by its unit.
			if(0 == bps) {
				sb.append("默认通信速率");
			}else {
				sb.append(bps);
			}
			if((((one[1] >> 7) & 1) == 0)) {
				sb.append("bit/s");
			}else {
				sb.append("kbit/s");
			}
			// The separator goes only between entries, so the last entry has no trailing "; ".
			if(i < rates.size() - 1) {
				sb.append("; ");
			}
		}
		
		return sb.toString();
	}
}
