/*
 * Confirm/deny frame with no fields of its own; both CSV outputs come from the base header split
 * and hex dump.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import java.util.List;

/**
 * <p>应用层 --> 确认/否认</p>
 */
public class ConfirmDeny extends ApplicationLayerMessage {
	public ConfirmDeny(byte[] msduData) {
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
