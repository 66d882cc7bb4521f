/*
 * Active meter-reading router frame; only the base constructor parses anything, so both CSV
 * outputs are the generic header line plus the business payload in hex.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import java.util.List;

/**
 * <p>应用层 --> 主动抄表</p>
 */
public class ActiveReadingRouter extends ApplicationLayerMessage {
	/**
	 * 配置字
	 */
	private int configChar;
	private byte optionChar;

	public ActiveReadingRouter(byte[] msduData) {
		super(msduData);
	}
	
	@Override
	public List<String> csvItemList() {
		return super.csvItemList();
	}
	
	@Override
	public String toCsvString() {
		return super.toCsvString();
	}
}
