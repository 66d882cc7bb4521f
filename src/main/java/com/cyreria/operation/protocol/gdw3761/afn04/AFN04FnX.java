/*
 * Builds the DATA payloads for parameter-setting commands, with one static method per item number,
 * each returning the raw bytes of a data unit. IP addresses are written as one byte per dotted
 * decimal part, ports as two bytes through Tool.decStringToByte, and phone numbers as packed BCD
 * padded with 0xFF. Each item uses a buffer of fixed size; Fn1 and Fn3 allocate their buffers
 * directly, and the other methods get theirs from ByteBufferUtil.
 */
package com.cyreria.operation.protocol.gdw3761.afn04;

import android.text.TextUtils;

import com.cyreria.operation.protocol.Tool;
import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;
import com.cyreria.operation.protocol.gdw3761.courts.ProxyServerSPL;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalINetAddress;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * 不同Fn对应序列和DATA。AFN为0x04设置参数
 */

public class AFN04FnX {
	private AFN04FnX(){
	}

	/**
	 * AFN=04H Fn==1>>set路由轮询任务
	 * @param pn
	 * @param fn
	 * @param task
	 * @param time
	 * @param interval
	 * @param times
	 * @return
	 */
	public static byte[] createAFN04Fn1(int pn,int fn,int task,int time,int interval,int times){
		// Layout is pn, fn, the first task byte, a byte holding the 2-bit time in bits 4-5 and the
		// low nibble of the second task byte, then interval and times. pn and fn are cut to one
		// byte, and time 5 becomes 5 & 3 = 1, giving 0x10 in the high nibble.
		ByteBuffer aBuffer = ByteBuffer.allocate(6);
		aBuffer.put((byte)pn);
		aBuffer.put((byte)fn);
		byte[] p2 = ConvertUtil.int2byte2(task);
		time &= 0x0003;
		int t = (time << 4) | (byte)(p2[1] & 0x0F);
		aBuffer.put(new byte[]{p2[0],(byte)(t&0xFF)});
		aBuffer.put((byte)interval);
		aBuffer.put((byte)times);
		return aBuffer.array();
	}

	/**
	 * 主站IP地址和端口:
	 * 用于设置主站IP地址、端口号和APN参数。AFN=04H Fn=F3。
	 * @param main_ip
	 * @param main_port
	 * @param agent_ip
	 * @param agent_port
	 * @param apn
	 * @return
	 */
	public static byte[] createAFN04Fn3(String main_ip,String main_port,String agent_ip,
			String agent_port,String apn){
		// 28 bytes: 4 IP bytes and 2 port bytes for the main station, the same for the agent, and
		// 16 bytes left for the APN text.
		ByteBuffer aBuffer = ByteBuffer.allocate(28);
		// Only switches to little-endian on big-endian hosts; the single-byte and array puts below
		// are not affected by byte order.
		if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
			aBuffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		
		String[] split ;
		split = main_ip.split("\\.");
        if(!FrameUtil.isEmpty(split)){
           put(aBuffer, split);
        }
        aBuffer.put(Tool.decStringToByte(main_port,2));
        split = agent_ip.split("\\.");
        if(!FrameUtil.isEmpty(split)){
           put(aBuffer, split);
        }
        aBuffer.put(Tool.decStringToByte(agent_port,2));
        // The APN is encoded with the platform default charset, and an APN longer than 16 bytes
        // overflows the buffer with BufferOverflowException.
        aBuffer.put(apn.getBytes());
        return aBuffer.array();
	}
	
	/**
	 * AFN=04H Fn=F4 短信通信参数
	 * @param sms_iccid
	 * @param center_number
	 * @return
	 */
	public static byte[] createAFN04Fn4(String sms_iccid,String center_number){
		// A null or empty ICCID returns null, not an empty array.
		if(TextUtils.isEmpty(sms_iccid)){
			return null;
		}
		ByteBuffer aBuffer = ByteBufferUtil.getByteBuffer(16);
		// Two 8-byte BCD numbers fill the 16-byte buffer. When the first number starts with "1",
		// the center number is used, or all F when it is absent; otherwise the center slot is all
		// zeros.
		if(sms_iccid.startsWith("1")){
			putNumber(aBuffer, sms_iccid);
			if(TextUtils.isEmpty(center_number)){
				putNumber(aBuffer, "FFFFFFFFFFFFFFFF");
			}else {
				putNumber(aBuffer, center_number);
			}
		}else {//否则中心号码填0
			putNumber(aBuffer, sms_iccid);
			putNumber(aBuffer, "0000000000000000");
		}
		return aBuffer.array();
	}
	/**
	 * AFN=04HF7,终端IP信息
	 */
	public static byte[] createAFN04Fn7(TerminalINetAddress address){
		// 12 bytes: four parts each for the IP, the subnet mask and the gateway.
		ByteBuffer bodyBuffer = ByteBufferUtil.getByteBuffer(12);
        String[] split = address.getIp().split("\\.");
        if(!FrameUtil.isEmpty(split)){
           put(bodyBuffer, split);
        }
        split = address.getSubnetMask().split("\\.");
        if(!FrameUtil.isEmpty(split)){
           put(bodyBuffer, split);
        }
        split = address.getGateway().split("\\.");
        if(!FrameUtil.isEmpty(split)){
            put(bodyBuffer, split);
        }
        ProxyServerSPL proxyServer = address.getProxyServer();
        // With no proxy, the two-byte port follows the body directly.
        if(proxyServer == null){
            ByteBuffer aBuffer = ByteBufferUtil.getByteBuffer(14);
            aBuffer.put(bodyBuffer.array());
            aBuffer.put(Tool.decStringToByte(address.getPort(), 2));
            return aBuffer.array();
        }else {
            int proxyType = proxyServer.getmProxyType();
            // Proxy type 0 writes the 12-byte body, then the array of an unwritten 10-byte buffer
            // as the proxy block, then the port, filling 24 bytes.
            if(proxyType == 0){
                ByteBuffer aBuffer = ByteBufferUtil.getByteBuffer(10);
                ByteBuffer tempBuffer = ByteBufferUtil.getByteBuffer(24);
                tempBuffer.put(bodyBuffer.array());
                tempBuffer.put(aBuffer.array());
                tempBuffer.put(Tool.decStringToByte(address.getPort(), 2));
                return tempBuffer.array();
            }
            int nameLength = proxyServer.getmUsername().length();
            int pswLength = proxyServer.getmPassword().length();
            // The 24 fixed bytes are the 12-byte body, proxy type, 4 address bytes, 2 proxy port
            // bytes, connect type, name length, password length and the 2-byte port. The name and
            // password bytes are added on top of these.
            ByteBuffer aBuffer = ByteBufferUtil.getByteBuffer(24+nameLength+pswLength);
            aBuffer.put(bodyBuffer.array());
            aBuffer.put((byte) proxyType);
            String will = proxyServer.getmProxyAddress();
            split = will.split("\\.");
            if(!FrameUtil.isEmpty(split)){
                put(aBuffer, split);
            }
            will = proxyServer.getmProxyPort();
            aBuffer.put(Tool.decStringToByte(will,2));
            int connectType = proxyServer.getmConnectType();
            aBuffer.put((byte) connectType);
            aBuffer.put((byte) nameLength);
            will = proxyServer.getmUsername();
            aBuffer.put(will.getBytes());
            aBuffer.put((byte) pswLength);
            will = proxyServer.getmPassword();
            aBuffer.put(will.getBytes());
            aBuffer.put(Tool.decStringToByte(address.getPort(),2));
            return aBuffer.array();
        }
	}
	/**
	 * 设置终端定时发送实时数据。加密认证标识：1-启用，0-不启用。AFN=04H Fn=F8。
	 * @param encrypt_verify_sign
	 * @param request_type:0:请求一类数据 1:请求二类数据 2:请求三类数据
	 * @param OOP
	 * @param R:上报周期（1-255）
	 * @param unit:0-秒，1-分钟，2-小时，3-日，4-月
	 * @param beginTime
	 * @param p:DATA
	 * @return
	 */
	public static byte[] createAFN04Fn8(int encrypt_verify_sign,int request_type,int OOP,
			int R,int unit,int beginTime,byte[] p){
		// 8 bytes: the flag byte, two bytes for R, unit and beginTime, which leaves 3 bytes for p.
		ByteBuffer aBuffer = ByteBufferUtil.getByteBuffer(8);
		// Bit 7 holds the encryption flag, bits 4-5 the request type and bits 0-1 OOP; e.g. 1, 2,
		// 3 -> 0x80 | 0x20 | 0x03 = 0xA3.
		aBuffer.put((byte) (((encrypt_verify_sign & 0x0001) << 7) | ((request_type & 0x0003) << 4) | (OOP & 0x0003)));
		aBuffer.put(ConvertUtil.int2byte2(R));
		aBuffer.put((byte) unit);
		aBuffer.put((byte) beginTime);
		aBuffer.put(p);
		return aBuffer.array();
	}
	
	/**
	 * 设置台区电表信息。AFN=04H Fn=F10。
	 * @param ammeterPoints
	 * @return
	 */
	public static byte[] createAFN04Fn10(List<AmmeterPoint> ammeterPoints){
		// A null or empty list returns an empty array, not a zero count.
		if(FrameUtil.isEmpty(ammeterPoints)){
			return new byte[0];	
		}else {
			int size = ammeterPoints.size();
			// A two-byte count, then 27 bytes per meter. Nine of them are fixed single and double
			// byte fields, so the address, password and terminal bytes together must total 18.
			ByteBuffer aBuffer = ByteBufferUtil.getByteBuffer(2 + 27 * size);
			aBuffer.put(ConvertUtil.int2byte2(size));
			for(AmmeterPoint point : ammeterPoints){
				aBuffer.put(ConvertUtil.int2byte2(point.getMeterNo()));
				aBuffer.put(ConvertUtil.int2byte2(point.getBelongToPointNo()));
				aBuffer.put((byte) point.getBaudrateAndPort());
				aBuffer.put((byte) point.getProtocolType());
				aBuffer.put(FrameUtil.convertId2Array(point.getAddress()));
				aBuffer.put(ConvertUtil.hexString2Bytes(point.getPassword()));
				aBuffer.put((byte) point.getElectricRateCount());
				aBuffer.put((byte) point.getIntegerAndDecimalPlaceCount());
				aBuffer.put(FrameUtil.convertId2Array(point.getBelongToTerminal()));
				aBuffer.put((byte) point.getUserCategory());
			}
			return aBuffer.array();
		}
	}

	/**
	 * 网络主控制通道用户名密码设置(AFN04F16)
	 * 
	 * @param username
	 * @param password
	 * @return 32B(username) + 32B(password)
	 */
	public static byte[] createAFN04Fn16(String username,String password){
		int nameLenth = username.length();
		int pswLength = password.length();
		// The check counts characters. Each field then takes a fixed 32-byte slot, and any unused
		// tail keeps the buffer's initial content.
		if(nameLenth > 32 || pswLength > 32){
			throw new IllegalArgumentException("虚拟专网用户名、密码不能大于32位");
		}
		ByteBuffer uBuffer = ByteBufferUtil.getByteBuffer(32);
		uBuffer.put(username.getBytes());
		ByteBuffer pBuffer = ByteBufferUtil.getByteBuffer(32);
		pBuffer.put(password.getBytes());
		ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(64);
		byteBuffer.put(uBuffer.array());
		byteBuffer.put(pBuffer.array());
		return byteBuffer.array();
	}
	/**
	 * 按BCD写入号码，不足16位以FF补齐
	 * @param aBuffer
	 * @param string
	 */
	private static void putNumber(ByteBuffer aBuffer, String string) {
		// An odd-length number gets an F filler nibble, e.g. "13800" -> "13800F" -> 0x13 0x80
		// 0x0F, followed by five 0xFF bytes to reach 8. Numbers longer than 16 digits are written
		// in full.
		if(string.length() % 2 != 0){
			string += "F";
		}
		char[] chars = string.toCharArray();
		int length = chars.length;
		for(int i = 0 ; i < length ; i +=2){
			aBuffer.put((byte) ( (convertSpecifiedChar2Int(chars[i]) << 4) | convertSpecifiedChar2Int(chars[i+1]) ));
		}
		if(length < 16){
			length  = 16 - length;
			for(int i = 0 ; i < length ; i+= 2){
				aBuffer.put((byte)0xFF);
			}
		}
	}
	/**
	 * 转换bcdcode到字节
	 * @param c
	 * @return
	 */
	private static int convertSpecifiedChar2Int(char c){
		int result;
		// A comma (ASCII or full-width) maps to 0xA, '#' to 0xB and 'F' to 0xF. Any other
		// character must be a decimal digit, or parseInt throws NumberFormatException.
		if( ',' == c || '，' == c){
			result = Integer.parseInt("A",16);
		}else if('#' == c){
			result = Integer.parseInt("B",16);
		}else if('F' == c){
			result = Integer.parseInt(String.valueOf(c),16);
		}else {
			result = Integer.parseInt(String.valueOf(c));
		}
		return result;
	}
	private static void put(ByteBuffer aBuffer,String[] split){
        // Each dotted part becomes one byte, so "192" is parsed and cast to 0xC0; a non-numeric
        // part throws NumberFormatException.
        for(String will : split){
            aBuffer.put((byte)(Integer.parseInt(will)));
        }
    }
}
