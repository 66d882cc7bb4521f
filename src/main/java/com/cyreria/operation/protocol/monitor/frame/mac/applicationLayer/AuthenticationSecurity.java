/*
 * Authentication frame that adds no parsing; the base class supplies the header split, the summary
 * line and the business payload in hex.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import java.util.List;

/**
 * <p>应用层 --> 认证鉴权报文</p>
 */
public class AuthenticationSecurity extends ApplicationLayerMessage {
	public AuthenticationSecurity(byte[] msduData) {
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
