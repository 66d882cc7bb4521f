/*
 * Reserved application-layer frame with no extra decoding; the CSV and toString output all come
 * from ApplicationLayerMessage's header split.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import java.util.List;

/**
 * <p>应用层 --> 预留报文</p>
 */
public class ApplicationLayerReserved extends ApplicationLayerMessage {
	public ApplicationLayerReserved(byte[] msduData) {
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
	
	@Override
	public String toString() {
		return super.toString();
	}
}
