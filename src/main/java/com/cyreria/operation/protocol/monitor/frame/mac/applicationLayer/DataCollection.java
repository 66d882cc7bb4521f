/*
 * Data collection frame whose constructor only runs the base header split, so its CSV output is
 * the inherited summary line followed by the business message in hex.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import java.util.List;

/**
 * <p>应用层 --> 数据收集</p>
 */
public class DataCollection extends ApplicationLayerMessage {

	/**
	 * No further parsing happens here; businessMsg stays as raw bytes for the inherited output.
	 */
	public DataCollection(byte[] msduData) {
		super(msduData);
	}

	/**
	 * 配置字
	 */
	private int configChar;
	private byte optionChar;

	private String noResponseRetryStr() {
		int rt = configChar & 0x01;
		if (rt == 0) {
			return rt + "(未应答不重试) ";
		} else {
			return rt + "(未应答重试) ";
		}
	}

	private String denyRetryStr() {
		int rt = (configChar >> 1) & 0x01;
		if (rt == 0) {
			return rt + "(否认不重试) ";
		} else {
			return rt + "(否认重试) ";
		}
	}

	private String maxRetryStr() {
		int rt = (configChar >> 2) & 0x03;
		return rt + "(最大重试次数) ";
	}

	private String msgIntervalStr() {
		return (optionChar & 0xFF) + "(报文间间隔) ";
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
