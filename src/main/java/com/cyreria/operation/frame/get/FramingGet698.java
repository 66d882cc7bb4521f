/*
 * Builds 698 request frames. Each method assembles an APDU from GetRequest698 or
 * SecurityRequest698 and wraps it in a FieldDlt698 with a control byte and a target address. It
 * passes FRAME_MAX_SIZE to FrameDlt698.makeup and returns only the first resulting frame. When the
 * shared ClientManager reports a 698 SoIrda connection, four 0xFE bytes are put in front, and each
 * frame is logged through android.util.Log.
 */
package com.cyreria.operation.frame.get;

import android.util.Log;

import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.apdu.GetRequest698;
import com.cyreria.operation.protocol.dlt698.apdu.SecurityRequest698;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.RN;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 透明透传采集帧生成工具。
 */
public class FramingGet698 {

	/** numOfFrameMax. */
	private static final short FRAME_MAX_SIZE = 512;

	/**
	 * 安全请求帧。
	 *
	 * @param tsa
	 *            目标地址。
	 * @param data
	 *            数据。
	 * @param rn
	 *            数据验证随机数。
	 * @return 数据请求帧。
	 */
	public static byte[] getSecurityRequest(String tsa, byte[] data, RN rn) {
		// The security APDU is addressed to a single-type TSA built from the id string, then
		// handed to getObjectParameter(FieldDlt698) for splitting and the SoIrda prefix.
		SecurityRequest698 securityRequest = new SecurityRequest698(data, rn);

		byte[] idBytes = FrameUtil.convertId2Array(tsa);
		TSA sa = new TSA(TSA.AddrType.single, (byte) 0, idBytes);
		byte controlField = Frame698Util.getControlField(0, 1, 0, 3);
		FieldDlt698 dlt = new FieldDlt698(controlField, sa.sa, (byte) 0, securityRequest.apdu);

		return getObjectParameter(dlt);
	}

	/**
	 * 透明透传采集帧: 终端地址 OAD 40010200。
	 *
	 * @param funNro 请求类型.
	 * @return 数据请求帧。
	 */
	public static byte[] getTerminalAddress(byte funNro) {
		// OAD 0x4001, attribute 2, index 0, sent to the six-byte 0xAA wildcard address.
		OAD oad = new OAD((short) 0x4001, (byte) 2, (byte) 0);
		GetRequest698 request = new GetRequest698(funNro, oad, 0);

		int dir = 0;
		int prm = 1;
		int func = 3;
		byte controlField = Frame698Util.getControlField(dir, prm, 0, func);

		TSA sa = new TSA(TSA.AddrType.wildcard, (byte) 0, new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
				(byte) 0xAA, (byte) 0xAA, (byte) 0xAA });
		FieldDlt698 dlt = new FieldDlt698(controlField, sa.sa, (byte) 0, request.apdu);

		Log.i("698", dlt.toString());

		int numOfFrame = (int) FRAME_MAX_SIZE;
		List<FrameDlt698> frames = FrameDlt698.makeup(dlt, (short) numOfFrame);

		// Only the first frame from makeup is returned; any further frames in the list are
		// dropped.
		FrameDlt698 outbound = frames.get(0);
		byte[] retFrame = outbound.frame;

		Log.i("698", ConvertUtil.bytes2HexString(retFrame));
		// The prefix is added only for a 698 SoIrda connection checked at call time, so a 20-byte
		// frame becomes 24 bytes.
		if (isSoIrda()) {
			ByteBuffer buffer = ByteBufferUtil.getByteBuffer(retFrame.length + 4);
			buffer.put(new byte[] { (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE });
			buffer.put(retFrame);
			retFrame = buffer.array();
		}

		return retFrame;
	}

	/**
	 * 透明透传采集帧: 终端时间 OAD 40000200。
	 *
	 * @param action
	 * @param terminalAddress
	 * @return 数据请求帧
	 */
	public static byte[] getTerminalTime(byte action, byte[] terminalAddress) {
		OAD oad = new OAD((short) 0x4000, (byte) 2, (byte) 0);
		GetRequest698 request = new GetRequest698(action, oad, 0);

		int dir = 0;
		int prm = 1;
		int func = 3;
		byte controlField = Frame698Util.getControlField(dir, prm, 0, func);

		// Uses the wildcard address type but with the caller's address bytes, unlike
		// getTerminalAddress, which sends six 0xAA bytes.
		TSA sa = new TSA(TSA.AddrType.wildcard, (byte) 0, terminalAddress);
		FieldDlt698 dlt = new FieldDlt698(controlField, sa.sa, (byte) 0, request.apdu);

		Log.i("698", dlt.toString());

		int numOfFrame = (int) FRAME_MAX_SIZE;
		List<FrameDlt698> frames = FrameDlt698.makeup(dlt, (short) numOfFrame);

		FrameDlt698 outbound = frames.get(0);
		byte[] retFrame = outbound.frame;

		Log.i("698", ConvertUtil.bytes2HexString(retFrame));
		if (isSoIrda()) {
			ByteBuffer buffer = ByteBufferUtil.getByteBuffer(retFrame.length + 4);
			buffer.put(new byte[] { (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE });
			buffer.put(retFrame);
			retFrame = buffer.array();
		}

		return retFrame;
	}
	/**
	 * 读取对象属性。
	 * @param oad
	 * @param sa
	 * @param funNr 控制域
	 * @param userType 请求类型
     * @return
     */
	public static byte[] getObjectParameter(OAD oad, TSA sa, byte funNr, byte userType, int pfc) {
		// userType selects the request type and pfc is passed to GetRequest698, while funNr is
		// used directly as the control byte of FieldDlt698.
		GetRequest698 request = new GetRequest698(userType, oad, pfc);

		FieldDlt698 dlt = new FieldDlt698(funNr, sa.sa, (byte) 0, request.apdu);

		Log.i("698", dlt.toString());

		int numOfFrame = (int) FRAME_MAX_SIZE;
		List<FrameDlt698> frames = FrameDlt698.makeup(dlt, (short) numOfFrame);

		FrameDlt698 outbound = frames.get(0);
		byte[] retFrame = outbound.frame;

		Log.i("698", ConvertUtil.bytes2HexString(retFrame));
		if (isSoIrda()) {
			ByteBuffer buffer = ByteBufferUtil.getByteBuffer(retFrame.length + 4);
			buffer.put(new byte[] { (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE });
			buffer.put(retFrame);
			retFrame = buffer.array();
		}

		return retFrame;
	}

	/**
	 * 获取.
	 * @param dlt
     * @return
     */
	public static byte[] getObjectParameter(FieldDlt698 dlt) {
		// Common tail for an already built FieldDlt698: it takes the first frame from makeup and
		// applies the SoIrda prefix.
		int numOfFrame = (int) FRAME_MAX_SIZE;
		List<FrameDlt698> frames = FrameDlt698.makeup(dlt, (short) numOfFrame);

		FrameDlt698 outbound = frames.get(0);
		byte[] retFrame = outbound.frame;

		Log.i("698", ConvertUtil.bytes2HexString(retFrame));
		if (isSoIrda()) {
			ByteBuffer buffer = ByteBufferUtil.getByteBuffer(retFrame.length + 4);
			buffer.put(new byte[] { (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE });
			buffer.put(retFrame);
			retFrame = buffer.array();
		}

		return retFrame;
	}

	/**
	 * 读取电表数据。
	 * @return 协议帧。
	 */
	public static byte[] getElectricReadMsg(byte pr, String sa, byte[] addBytes) {
		// OAD 0x0010, attribute 2, index 1, addressed with a TSA built directly from addBytes.
		OAD oad = new OAD((short) 0x0010, (byte) 2, (byte) 1);
		GetRequest698 request = new GetRequest698(pr, oad, 0);

		TSA tsa =new TSA(addBytes);
		// The control byte is a fixed value rather than one built through Frame698Util.
		byte controlField = (byte) 0x43;
		FieldDlt698 dlt = new FieldDlt698(controlField, tsa.sa, (byte) 0, request.apdu);

		Log.i("698", dlt.toString());

		int numOfFrame = (int) FRAME_MAX_SIZE;
		List<FrameDlt698> frames = FrameDlt698.makeup(dlt, (short) numOfFrame);

		FrameDlt698 outbound = frames.get(0);
		byte[] retFrame = outbound.frame;

		// No SoIrda prefix is added here, so the result is the bare first frame even on a SoIrda
		// connection.
		Log.i("698", ConvertUtil.bytes2HexString(retFrame));

		return retFrame;
	}

	/**
	 * @return 是否为 698 协议下的 SoIrda 连接.
	 */
	private static boolean isSoIrda() {
		// Reads the current ClientManager state on every call, so the same arguments can yield
		// frames with or without the prefix.
		return ClientManager.getManager().isProtocol698() && ClientManager.getManager().isSoIrda();
	}

	/**
	 * 私有默认构造函数。
	 */
	private FramingGet698() {
		// nothing
	}

}
