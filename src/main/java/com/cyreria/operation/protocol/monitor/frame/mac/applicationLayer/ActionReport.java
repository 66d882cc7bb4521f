/*
 * Message report frame with no fields of its own; the base constructor splits the MSDU, and both
 * CSV renderings come unchanged from ApplicationLayerMessage.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import java.util.List;

/**
 * <p>应用层 --> 消息上报报文</p>
 */
public class ActionReport extends ApplicationLayerMessage {
	public ActionReport(byte[] msduData) {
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
