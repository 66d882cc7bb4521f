/*
 * Holds one node entry: concentrator ID, communication address, relay level, signal quality, a
 * phase bit field, protocol type and an owner value. Gson annotations mark four fields for export.
 * When Gson is set to honour Expose, only those four are written, as powerNo, meterId, comProtocal
 * and belong. The helper methods turn the phase bits and the protocol code into readable text for
 * toString.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 节点信息
 */
public class SubNodeInformation {
	/**
	 * 集中器ID
	 */
	@SerializedName("powerNo")
	@Expose
	private String concentratorId;
	/**
	 * 通信地址
	 */
	@SerializedName("meterId")
	@Expose
	private String address;
	/**
	 * 中继级别
	 */
	private int relayLevel;
	/**
	 * 信号质量
	 */
	private int signalQuality;
	/**
	 * 相位
	 */
	private int phase;
	/**
	 * 通信协议类型
	 */
	@SerializedName("comProtocal")
	@Expose
	private int communicationType;
	/**
	 * 隶属
	 */
	@Expose
	private String belong;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRelayLevel() {
		return relayLevel;
	}

	public void setRelayLevel(int relayLevel) {
		this.relayLevel = relayLevel;
	}

	public int getSignalQuality() {
		return signalQuality;
	}

	public void setSignalQuality(int signalQuality) {
		this.signalQuality = signalQuality;
	}

	public int getPhase() {
		return phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public int getCommunicationType() {
		return communicationType;
	}

	public void setCommunicationType(int communicationType) {
		this.communicationType = communicationType;
	}

	public String getConcentratorId() {
		return concentratorId;
	}

	public void setConcentratorId(String concentratorId) {
		this.concentratorId = concentratorId;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}
	@Override
	public String toString() {
		return "SubNodeInformation{" +
				"集中器=" + concentratorId +
				"地址='" + address + '\'' +
				", 中继级别=" + relayLevel +
				", 信号质量=" + signalQuality +
				", 相位=" + getPhaseString() +
				", 通信类型=" + getCommunicationString() +
				'}';
	}

	/**
	 * Checks the bits lowest first and stops at the first one set, so phase 5 (bits 0 and 2)
	 * reports the single-phase label. If none of the low three bits is set, the default label is
	 * used.
	 */
	public String getPhaseString() {
		int bit1 = phase & 1;
		int bit2 = (phase >> 1) & 1;
		int bit3 = (phase >> 2) & 1;
		String phaseStr;
		if (bit1 == 1) {
			phaseStr = "单相";
		} else if (bit2 == 1) {
			phaseStr = "双相";
		} else if (bit3 == 1) {
			phaseStr = "三相";
		} else {
			// 默认
			phaseStr = "双相";
		}
		return phaseStr;
	}

	/**
	 * Prints bits 2, 1 and 0 in that order as a three-character string, so phase 6 gives 110. Bits
	 * above 2 are ignored.
	 */
	public String getPhaseOriginString() {
		StringBuilder ans = new StringBuilder();
		for (int i = 2; i >= 0; i--) {
			int bit = (phase >> i) & 1;
			if (bit == 0) {
				ans.append('0');
			} else {
				ans.append('1');
			}
		}
		return ans.toString();
	}

	/**
	 * Codes 0 to 3 map to transparent transfer and the three DL/T protocol names. Any other code
	 * keeps the not-yet-determined label.
	 */
	public String getCommunicationString() {
		String ans = "尚未明确";
		switch (communicationType) {
			case 0:
				ans = "透明传输";
				break;
			case 1:
				ans = "DL/T645-1997";
				break;
			case 2:
				ans = "DL/T645-2007";
				break;
			case 3:
				ans = "DL/T698.45";
				break;
		}
		return ans;
	}
}
