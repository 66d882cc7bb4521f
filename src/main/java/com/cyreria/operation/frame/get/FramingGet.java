/*
 * Builds outbound 376.1 frames as byte arrays. Each method fills a GDW3761DataUnit with a Pn and
 * an Fn, and optionally a data body and an auxiliary unit. It then wraps that unit in a GDW3761
 * together with a control byte, an address field from Frame3761Util, an AFN and a sequence byte,
 * and serializes the result with toBytes. The generic builders take the AFN and identifiers from
 * the caller, while the named query methods fix the AFN through FrameAFN and the Fn through a
 * constant. Methods without a pfc parameter draw it from PFC.getPFC() on each call, and nothing is
 * kept between calls.
 */
package com.cyreria.operation.frame.get;

import com.cyreria.operation.protocol.gdw3761.ControlField;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.GDW3761AUX;
import com.cyreria.operation.protocol.gdw3761.GDW3761DataUnit;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.SequenceField;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferDIR;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;

import java.nio.ByteBuffer;

/**
 * 透明透传采集帧生成工具类。
 */
public class FramingGet {

	/**
	 * 带数据单元的帧，Pn=0。
	 *
	 * @param id      终端ID.
	 * @param afn     AFN.
	 * @param dataId  数据标识(Data Id).
	 * @param c       控制域.
	 * @param s       报文标识.
	 * @param data    数据单元.
	 * @param dataAux 辅助数据单元.
	 * @return 376.1 帧。
	 */
	public static byte[] p0GetWithDataUnitFrame(String id, byte afn, int dataId, ControlField c, SequenceField s,
											  byte[] data, GDW3761AUX dataAux) {
		// Pn is fixed at 0 here, and the Fn comes from dataId.
		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, dataId);
		dataUnit.setDATA(data);
		dataUnit.setAUX(dataAux);

		byte[] terminalId = Frame3761Util.getAddressField(id);
		// Control and sequence bytes come from the caller's objects rather than from
		// Frame3761Util, and seqByte is always called with true.
		GDW3761 frame3761 = new GDW3761(c.controlByte(), terminalId, afn, s.seqByte(true));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * 带数据单元的帧，指定 Pn。
	 *
	 * @param id      终端ID.
	 * @param afn     AFN.
	 * @param dataId  Pn.
	 * @param dataId1 Fn.
	 * @param c       控制域.
	 * @param s       报文标识.
	 * @param data    数据单元.
	 * @param dataAux 辅助数据单元.
	 * @return 376.1 帧。
	 */
	public static byte[] pnGetWithDataUnitFrame(String id, byte afn, int dataId, int dataId1, ControlField c,
													 SequenceField s, byte[] data, GDW3761AUX dataAux) {
		// The constructor takes Pn first and Fn second, so dataId is the Pn and dataId1 is the Fn.
		GDW3761DataUnit dataUnit = new GDW3761DataUnit(dataId, dataId1);
		dataUnit.setDATA(data);
		dataUnit.setAUX(dataAux);

		byte[] terminalId = Frame3761Util.getAddressField(id);
		GDW3761 frame3761 = new GDW3761(c.controlByte(), terminalId, afn, s.seqByte(true));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * 没有数据内容。
	 *
	 * @param id 终端ID.
	 * @param afn AFN.
	 * @param dataId 数据标识(Data Id).
	 * @param pfc PFC.
	 * @return 376.1 帧。
	 */
	public static byte[] getNoDataFrame(String id, byte afn, int dataId, int pfc) {
		// Defaults the flags to dir=0, prm=0, con=1 and tpv=0 before delegating to the full
		// overload.
		return getNoDataFrame(id, afn, dataId, 0, 0, 1, 0, pfc);
	}

	/**
	 * 没有数据内容。
	 *
	 * @param id 终端ID.
	 * @param afn AFN.
	 * @param dataId 数据标识(Data Id).
	 * @param dir 方向位 DIR.
	 * @param prm 启动标志位 PRM.
	 * @param con CON.
	 * @param tpv 时间标签标志TpV.
	 * @param pfc PFC.
	 * @return 376.1 帧。
	 */
	public static byte[] getNoDataFrame(String id, byte afn, int dataId, int dir, int prm, int con, int tpv, int pfc) {
		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, dataId);

		// getSequenceField takes its flags as (tpv, con, pfc), which is not the order of this
		// method's parameters, so keep that mapping when editing.
		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(id),
				afn, Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * 没有数据内容，指定 Pn。
	 *
	 * @param id 终端ID.
	 * @param afn AFN.
	 * @param dataId Pn.
	 * @param dataId1 Fn.
	 * @param pfc PFC.
	 * @return 376.1 帧。
	 */
	public static byte[] pnGetNoDataFrame(String id, byte afn, int dataId, int dataId1, int pfc) {
		// Uses the same defaults as getNoDataFrame; the positions after dataId1 are dir, prm, con,
		// tpv and pfc.
		return pnGetNoDataFrame(id, afn, dataId, dataId1, 0, 0, 1, 0, pfc);
	}

	/**
	 * 没有数据内容，指定 Pn。
	 *
	 * @param id 终端ID.
	 * @param afn AFN.
	 * @param dataId Pn.
	 * @param dataId1 Fn.
	 * @param dir 方向位 DIR.
	 * @param prm 启动标志位 PRM.
	 * @param con CON.
	 * @param tpv 时间标签标志TpV.
	 * @param pfc PFC.
	 * @return 376.1 帧。
	 */
	public static byte[] pnGetNoDataFrame(String id, byte afn, int dataId, int dataId1,
											   int dir, int prm, int con, int tpv, int pfc) {
		GDW3761DataUnit dataUnit = new GDW3761DataUnit(dataId, dataId1);

		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(id),
				afn, Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * 获取终端地址。 AFN=10;F10=89;Pn=0.
	 *
	 * @return 376.1 帧。
	 */
	public static byte[] getTerminalAddress(int dir, int prm, int con, int tpv) {
		// The frame counter comes from PFC.getPFC() rather than from a parameter; the same pattern
		// repeats in the query methods below.
		int pfc= PFC.getPFC();
		byte afn = FrameAFN.PARAM_QUERY.afn();

		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, 0x59);

		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(""),
				afn, Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * 获取上行通信。 AFN=10;F10=1;Pn=0.
	 *
	 * @param id
	 *            终端ID.
	 * @return 376.1 帧。
	 */
	public static byte[] getTerminalUplinkParameter(String id, int dir, int prm, int con, int tpv) {
		int pfc= PFC.getPFC();
		byte afn = FrameAFN.PARAM_QUERY.afn();

		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, 1);

		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(id),
				afn, Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * 获取主节点地址。 AFN=10;F10=3;Pn=0.
	 *
	 * @param id
	 *            终端ID.
	 * @return 376.1 帧。
	 */
	public static byte[] getTerminalMasterAddress(String id, int dir, int prm, int con, int tpv) {
		int pfc= PFC.getPFC();
		byte afn = FrameAFN.PARAM_QUERY.afn();

		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, 3);

		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(id),
				afn, Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * 获取终端上行通信模式。 AFN=10;F10=8;Pn=0;
	 *
	 * @param id
	 *            终端ID.
	 * @return 376.1 帧。
	 */
	public static byte[] getTerminalUplinkMode(String id, int dir, int prm, int con, int tpv) {
		int pfc= PFC.getPFC();
		byte afn = FrameAFN.PARAM_QUERY.afn();

		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, 8);

		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(id),
				afn, Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * 获取虚拟网络。 AFN=10;F10=16;Pn=0;
	 *
	 * @param id
	 *            终端ID.
	 * @return 376.1 帧。
	 */
	public static byte[] getVirtualNet(String id, int dir, int prm, int con, int tpv) {
		int pfc= PFC.getPFC();
		byte afn = FrameAFN.PARAM_QUERY.afn();

		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, 0x10);

		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(id),
				afn, Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * 终端时钟。 AFN=0C Fn=2
	 *
	 * @param id
	 *            终端ID.
	 * @return 376.1 帧。
	 */
	public static byte[] getTerminalClock(String id, int dir, int prm, int con, int tpv) {
		int pfc= PFC.getPFC();
		// Uses the level-1 data request AFN instead of the parameter query AFN used by the methods
		// above.
		byte afn = FrameAFN.DATA_REQUEST_LEVEL_1.afn();

		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, 2);

		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(id),
				afn, Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * 透传3762报文
	 *
	 * @param module3762Data
	 *            3762模块报文.
	 * @param id
	 *            终端ID.
	 * @param confirm
	 *            辅助数据单元中的确认标志.
	 * @return 376.1 帧。
	 */
	public static byte[] getWrapper3762(byte[] module3762Data, String id, int dir, int prm, int con, int tpv,
										int pfc, boolean confirm) {
		// A six-byte header precedes the module frame: a start byte, three fixed identifier bytes,
		// then the payload length as a 16-bit value.
		byte start = 0x1F;
		byte id4 = (byte) 0xCB;
		byte id3 = (byte) 0x8A;
		byte id2 = (byte) 0x0A;
		// The length is split low byte first. For a 300-byte module frame (0x012C), length1=0x2C
		// and length2=0x01. Lengths above 65535 lose their upper bits.
		byte length1 = (byte) (module3762Data.length);
		byte length2 = (byte) (module3762Data.length >> 8);
		byte[] startString = new byte[] { start, id4, id3, id2, length1, length2 };
		// Header and payload are joined into one array that becomes the data body of Fn=1.
		byte[] module3762DataHex = new byte[startString.length + module3762Data.length];
		System.arraycopy(startString, 0, module3762DataHex, 0, startString.length);
		System.arraycopy(module3762Data, 0, module3762DataHex, startString.length, module3762Data.length);

		byte afn = FrameAFN.DATA_TRANSMIT.afn();

		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, 1);
		dataUnit.setDATA(module3762DataHex);
		// The auxiliary unit marks the transfer as master-down and carries the caller's confirm
		// flag, tpv and pfc; the same tpv and pfc also feed the sequence field.
		dataUnit.setAUX(Frame3761Util.getAux(TransferDIR.MASTER_DOWN.dir(), confirm, tpv, pfc));

		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(id),
				afn, Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * Builds a parameter query (Fn=0x0A, Pn=0) whose body is a count followed by every 16-bit
	 * number from start to end inclusive.
	 */
	public static byte[] getAFN0AF10(String id, int start, int end, int pfc, int dir, int prm, int con, int tpv) {
		byte afn = FrameAFN.PARAM_QUERY.afn();
		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, 0x0A);
		// With start=1 and end=3 the count is 3 and the body becomes 03 00 01 00 02 00 03 00. When
		// end equals start-1 the count is 0 and only the two count bytes are written.
		int pn = end - start + 1;
		// Two bytes for the count plus two per entry, which the loop fills exactly.
		ByteBuffer buffer = ByteBufferUtil.getByteBuffer((pn + 1) * 2);
		buffer.put(new byte[] { (byte) pn, (byte) (pn >> 8) });
		for (int i = start; i <= end; i++) {
			// Each value is written low byte first and truncated to 16 bits.
			buffer.put(new byte[] { (byte) i, (byte) (i >> 8) });
		}
		dataUnit.setDATA(buffer.array());
		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(id), afn,
				Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * Builds a data-forward frame (Fn=9). Its body is two bytes from btzl, the address, one
	 * control byte and a hex payload, with address and payload converted low byte first.
	 */
	public static byte[] transmitConcentratorMeterRead(String id, String address, int btzl, int ctrl, String hex, int pfc, int dir
			, int prm, int con, int tpv) {
		// 透传集中器下行表计抄表，数据转发 Fn=9。
		byte[] btzlBytes = new byte[2];
		btzlBytes[0] = (byte) btzl;
		// A low byte of 0 is replaced with 0x1F. For btzl=0x0100 the two bytes become 1F 01, while
		// btzl=0x0203 gives 03 02.
		if (btzlBytes[0] == 0) {
			btzlBytes[0] = 0x1f;
		}
		btzlBytes[1] = (byte) (btzl >> 8);

		byte[] addressBytes = hexString2BytesReverse(address);
		byte[] hexBytes = hexString2BytesReverse(hex);
		ByteBuffer buffer = ByteBufferUtil.getByteBuffer(3 + addressBytes.length + hexBytes.length);

		// The buffer is sized to fit the two btzl bytes, the control byte, the address and the
		// payload together.
		buffer.put(btzlBytes);
		buffer.put(addressBytes);
		buffer.put((byte) ctrl);
		buffer.put(hexBytes);

		byte afn = FrameAFN.DATA_TRANSMIT.afn();

		GDW3761DataUnit dataUnit = new GDW3761DataUnit(0, 9);
		dataUnit.setDATA(buffer.array());
		// The auxiliary unit always requests confirmation and uses pfc 0, while the sequence field
		// below uses the caller's pfc.
		dataUnit.setAUX(Frame3761Util.getAux(TransferDIR.MASTER_DOWN.dir(), true, tpv, 0));
		GDW3761 frame3761 = new GDW3761(Frame3761Util.getControlField(dir, prm), Frame3761Util.getAddressField(id),
				afn, Frame3761Util.getSequenceField(tpv, con, pfc));
		frame3761.setDATA(dataUnit);

		return frame3761.toBytes();
	}

	/**
	 * hex字符串转换为 字节码(地址反序，低在前)
	 * <p>
	 * Hex2Bytes Reverse.
	 *
	 * @param hex
	 *            字符串
	 * @return 字节码
	 */
	private static byte[] hexString2BytesReverse(String hex) {
		return ConvertUtil.hexString2BytesReverse(hex);
	}

	/**
	 * 私有默认构造函数。
	 */
	private FramingGet() {
		// nothing
	}

}
