/*
 * Static helpers that convert between decimal or hex text and byte arrays for protocol frames.
 * They also encode PN and FN numbers as a two-byte pair: one bit in a mask byte plus a group byte.
 * strFntobufFn encodes the pair, and byFntointFn, bufFntostrFn and DT2Fn decode the same layout.
 * Hex output is lowercase, and hexStringToBytes accepts either case by uppercasing first.
 */
package com.cyreria.operation.protocol;

public class Tool {
	/**
	 * Lowercases only the letters A to F and copies every other character unchanged, so "ABG"
	 * becomes "abG".
	 */
	public static String ChengAtoa(String str) {
		int ab = 0;
		String str0 = "";
		int cd = 0;
		while (ab < str.length()) {
			cd = ab + 1;
			if (str.substring(ab, cd).equals("A")) {
				str0 = str0 + "a";
			} else if (str.substring(ab, cd).equals("B")) {
				str0 = str0 + "b";
			} else if (str.substring(ab, cd).equals("C")) {
				str0 = str0 + "c";
			} else if (str.substring(ab, cd).equals("D")) {
				str0 = str0 + "d";
			} else if (str.substring(ab, cd).equals("E")) {
				str0 = str0 + "e";
			} else if (str.substring(ab, cd).equals("F")) {
				str0 = str0 + "f";
			} else {
				str0 = str0 + str.substring(ab, cd);
			}
			ab = cd;
		}
		return str0;
	}

	/**
	 * Left-pads with zeros up to length l, so ("7", 3) gives "007". A string already at least l
	 * long is returned as is.
	 */
	public static String Add0before(String str, int l) {
		int add = l - str.length();
		for (int a = 0; a < add; a++) {
			str = "0" + str;
		}
		return str;
	}

	public static String Add0after(String str, int l) {
		int add = l - str.length();
		for (int a = 0; a < add; a++) {
			str = str + "0";
		}
		return str;
	}

	/**
	 * Writes the decimal value little-endian into l bytes. For "300" with l=2 (0x12C), b[0]=0x2C
	 * and b[1]=0x01. Bytes beyond l are dropped, and l must be at least 1.
	 */
	public static byte[] decStringToByte(String str, int l) {
		byte b[] = new byte[l];
		int intGrp = Integer.parseInt(str);
		if (intGrp > 255) {
			b[0] = (byte) intGrp;
			for (int a = 1; a < l; a++) {
				b[a] = (byte) ((intGrp >> (a * 8)) & 0xff);
			}
		} else {
			b[0] = (byte) intGrp;
			for (int a = 1; a < l; a++) {
				b[a] = 0;
			}
		}
		return b;
	}

	/**
	 * Spaces are stripped, then each pair of characters is parsed as base 16, so "0A 1F" gives
	 * {0x0A, 0x1F}. A trailing odd character is ignored.
	 */
	public static byte[] hexStringToByte(String str) {
		String tem = str.replace(" ", "");
		int len = tem.length() / 2;
		byte b[] = new byte[len];
		for (int a = 0; a < len; a++) {
			String high = tem.substring(2 * a, 2 * a + 2);
			b[a] = (byte) Integer.parseInt(high, 16);
		}
		return b;
	}

	/**
	 * Returns null for null or empty input. Otherwise each high nibble comes from the
	 * even-position character and each low nibble from the next one.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || "".equals(hexString)) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	private static byte toByte(char c) {
		return (byte) "0123456789abcdef".indexOf(c);
	}

	/**
	 * ***********将String类型的PN值转换成两字节的buf********* Tool.strPntobufPn("0")
	 * 返回值{0,0} Tool.strPntobufPn("11") 返回值{4,2}
	 * ****************************************************
	 */
	public static final byte[] strPntobufPn(String strPn) {
		// Group byte is ceil(pn/8) and the mask bit is 1 << ((pn-1) % 8). For 11: 11 % 8 = 3, so
		// byte 1 is 2 and byte 0 is 4. For 8, byte 0 is -128 (0x80) and byte 1 is 1.
		byte bufpn[] = new byte[2];
		int intpn = Integer.parseInt(strPn);
		if (intpn == 0) {
			bufpn[0] = 0;
			bufpn[1] = 0;
		} else {
			int i = intpn % 8;
			if (i == 0) {
				bufpn[1] = (byte) (intpn / 8);
			} else {
				bufpn[1] = (byte) (intpn / 8 + 1);
			}
			switch (i) {
			case 0:
				bufpn[0] = -128;
				break;
			case 1:
				bufpn[0] = 1;
				break;
			case 2:
				bufpn[0] = 2;
				break;
			case 3:
				bufpn[0] = 4;
				break;
			case 4:
				bufpn[0] = 8;
				break;
			case 5:
				bufpn[0] = 16;
				break;
			case 6:
				bufpn[0] = 32;
				break;
			case 7:
				bufpn[0] = 64;
				break;
			}
		}
		return bufpn;
	}

	/**
	 * ***********将两字节的FN值转换成int类型********* 例如
	 * Tool.byFntointFn(new byte[]{0x01, 0x00}) 返回值1 ****************************************************
	 */
	public static final int byFntointFn(byte buffn[]) {
		// Maps the single set bit in byte 0 to 1..8 and adds byte1*8. {4, 1} gives 3 + 8 = 11. A
		// byte 0 with no single recognized bit contributes 0.
		int intfn = 0;
		byte b = buffn[0];
		switch (b) {
		case -128:
			intfn = 8;
			break;
		case 1:
			intfn = 1;
			break;
		case 2:
			intfn = 2;
			break;
		case 4:
			intfn = 3;
			break;
		case 8:
			intfn = 4;
			break;
		case 16:
			intfn = 5;
			break;
		case 32:
			intfn = 6;
			break;
		case 64:
			intfn = 7;
			break;
		}
		intfn = (intfn + buffn[1] * 8);
		return intfn;

	}

	/**
	 * ***********将String类型的FN值转换成两字节的buf********* ****************************************************
	 */
	public static final byte[] strFntobufFn(String strFn) {
		// Unlike strPntobufPn, the group byte here is (fn-1)/8, so 8 encodes as {-128, 0} and 11
		// as {4, 1}. This is the layout that byFntointFn and bufFntostrFn decode back to the same
		// number.
		byte buffn[] = new byte[2];
		int intpn = Integer.parseInt(strFn);
		int i = intpn % 8;
		if (i == 0) {
			buffn[1] = (byte) (intpn / 8 - 1);
		} else {
			buffn[1] = (byte) (intpn / 8);
		}
		switch (i) {
		case 0:
			buffn[0] = -128;
			break;
		case 1:
			buffn[0] = 1;
			break;
		case 2:
			buffn[0] = 2;
			break;
		case 3:
			buffn[0] = 4;
			break;
		case 4:
			buffn[0] = 8;
			break;
		case 5:
			buffn[0] = 16;
			break;
		case 6:
			buffn[0] = 32;
			break;
		case 7:
			buffn[0] = 64;
			break;
		}
		return buffn;
	}

	/**
	 * ***********将2个字节的buf转换成int********* ****************************************************
	 */
	public static final int bufFntostrFn(byte buffn[]) {
		// Uses the same mapping as byFntointFn and returns an int.
		int intfn = 0;
		byte b = buffn[0];
		switch (b) {
		case -128:
			intfn = 8;
			break;
		case 1:
			intfn = 1;
			break;
		case 2:
			intfn = 2;
			break;
		case 4:
			intfn = 3;
			break;
		case 8:
			intfn = 4;
			break;
		case 16:
			intfn = 5;
			break;
		case 32:
			intfn = 6;
			break;
		case 64:
			intfn = 7;
			break;
		}
		intfn = (intfn + buffn[1] * 8);
		return intfn;

	}

	/**
	 * ***********将一个字节的转换成一个16进制的字符串********* Tool.onetoHex((byte)21)
	 * 返回值15 ****************************************************
	 */
	public static final String onetoHex(byte b) {
		StringBuffer buf = new StringBuffer(2);
		// Masking to 0..255 lets a negative byte print as two digits: (byte)-1 gives "ff", and
		// values below 16 get a leading zero, so 5 gives "05".
		int i = b & 0x000000FF;
		if (i < 16) {
			buf.append("0");
		}
		buf.append(Long.toString(i, 16));
		return buf.toString();
	}

	/**
	 * Reads length bytes starting at offset. With isReverse set, it walks from the last of those
	 * bytes back to the first, so {0x01, 0xAB} reversed and spaced gives "ab 01".
	 */
	public static final String toHex(byte bs[], int offset, int length, boolean isSpaced, boolean isReverse) {
		StringBuffer buf = new StringBuffer(bs.length * 2);
		for (int i = 0; i < length; ++i) {
			if (isReverse) {
				if ((bs[(length + offset) - 1 - i] & 0xff) < 16)
					buf.append("0");

				buf.append(Long.toString(bs[(length + offset) - 1 - i] & 0xff, 16));
			} else {
				if ((bs[i + offset] & 0xff) < 16)
					buf.append("0");

				buf.append(Long.toString(bs[i + offset] & 0xff, 16));
			}
			if (i < length - 1 && isSpaced)
				buf.append(" ");
		}

		return buf.toString();
	}

	/**
	 * 16进制地址转成逻辑地址（补足12位后按字节倒序）
	 */
	public static String HtoL(String addr) {
		// Pads on the right to 12 characters, then emits the two-character pairs last to first.
		// "123456" becomes "123456000000" and then "000000563412". Empty input or input longer
		// than 12 returns "".
		int l = addr.length();
		String faddr = "";
		if (l > 0 && addr.length() <= 12) {
			int x = addr.length();
			while (x < 12) {
				addr = addr + "0";
				x = addr.length();
			}
			x = 12;
			while (x >= 2) {
				faddr = faddr + addr.substring(x - 2, x);
				x = x - 2;
			}
		}
		return faddr;
	}

	/**
	 * 解析data_type
	 */
	public static int DT2Fn(byte dt, byte sdt) {

		// Finds the lowest set bit of dt and returns its position plus 1, plus sdt*8. dt=0x04 with
		// sdt=1 gives 2 + 1 + 8 = 11. A dt of 0 returns 0.
		int mfn = 0;
		int bBack = 0;
		for (int a = 0; a < 8; a++) {
			bBack = (dt >> a) & 0x01;
			if (bBack == 1) {
				mfn = a + 1 + sdt * 8;
				break;
			}
		}

		return mfn;
	}
}
