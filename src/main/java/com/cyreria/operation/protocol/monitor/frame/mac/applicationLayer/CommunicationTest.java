/*
 * Communication test frame that adds no parsing; its CSV lines are the base header summary and the
 * raw business message in hex.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import java.util.List;

/**
 * <p>应用层 --> 通信测试报文</p>
 */
public class CommunicationTest extends ApplicationLayerMessage {
	
	public CommunicationTest(byte[] msduData) {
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
