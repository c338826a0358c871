package com.zensabex.basic.encrypt;

public class HzxHex {
	
	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
	/**
	* HexString转Byte
	* @param HexStr
	* @return
	*/
	public static byte[] HexStringToString(String HexStr)
	{
		byte[] Bytes;
		try {
			// Two characters make one byte. An odd final uppercase digit indexes past the end, so
			// the catch returns null; null input also returns null.
			Bytes = new byte[HexStr.length() / 2];
			// Only 0-9 and uppercase A-F are read; any other character is skipped, leaving that
			// nibble zero.
			for (int i = 0; i < HexStr.length(); i++) {
				char HexCh = HexStr.charAt(i);
				if (HexCh == '0') {
					// An even index replaces the byte with the high nibble, and the next odd index
					// ORs in the low nibble. "1F" gives 0x10 | 0x0F = 31.
					if (i % 2 == 0) {
						Bytes[i / 2] = 0;
					} else {
						Bytes[i / 2] = (byte) Bytes[i / 2];
					}
				} else if (HexCh == '1') {
					if (i % 2 == 0) {
						Bytes[i / 2] = 1 << 4;
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 1);
					}
				} else if (HexCh == '2') {
					if (i % 2 == 0) {
						Bytes[i / 2] = 2 << 4;
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 2);
					}
				} else if (HexCh == '3') {
					if (i % 2 == 0) {
						Bytes[i / 2] = 3 << 4;
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 3);
					}
				} else if (HexCh == '4') {
					if (i % 2 == 0) {
						Bytes[i / 2] = 4 << 4;
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 4);
					}
				} else if (HexCh == '5') {
					if (i % 2 == 0) {
						Bytes[i / 2] = 5 << 4;
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 5);
					}
				} else if (HexCh == '6') {
					if (i % 2 == 0) {
						Bytes[i / 2] = 6 << 4;
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 6);
					}
				} else if (HexCh == '7') {
					if (i % 2 == 0) {
						Bytes[i / 2] = 7 << 4;
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 7);
					}
				} else if (HexCh == '8') {
					if (i % 2 == 0) {
						// From 8 up the cast wraps negative: "8A" gives -128 | 10 = -118.
						Bytes[i / 2] = (byte) (8 << 4);
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 8);
					}
				} else if (HexCh == '9') {
					if (i % 2 == 0) {
						Bytes[i / 2] = (byte) (9 << 4);
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 9);
					}
				} else if (HexCh == 'A') {
					if (i % 2 == 0) {
						Bytes[i / 2] = (byte) (10 << 4);
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 10);
					}
				} else if (HexCh == 'B') {
					if (i % 2 == 0) {
						Bytes[i / 2] = (byte) (11 << 4);
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 11);
					}
				} else if (HexCh == 'C') {
					if (i % 2 == 0) {
						Bytes[i / 2] = (byte) (12 << 4);
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 12);
					}
				} else if (HexCh == 'D') {
					if (i % 2 == 0) {
						Bytes[i / 2] = (byte) (13 << 4);
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 13);
					}
				} else if (HexCh == 'E') {
					if (i % 2 == 0) {
						Bytes[i / 2] = (byte) (14 << 4);
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 14);
					}
				} else if (HexCh == 'F') {
					if (i % 2 == 0) {
						Bytes[i / 2] = (byte) (15 << 4);
					} else {
						Bytes[i / 2] = (byte) (Bytes[i / 2] | 15);
					}
				}
			}
		}
		catch (Exception ex) {
			Bytes = null;
		}
		return Bytes;
	}
	
	/**
	* 字节转16进制形式的字符串表示
	* @param b
	* @return
	*/
	private static String byteToHexString(byte b) {
		int n = b;
		// Adding 256 maps a negative byte into 0..255, so -118 becomes 138 and prints "8A".
		if (n < 0)
		n = n +256;
		return hexDigits[n >>> 4 & 0xf] + hexDigits[n & 0xf];
	}
	/**
	* 字节数组转16进制字符串
	* @param b
	* @return
	*/
	public static String ToHexString(byte[] b) {
		// Uppercase, two characters per byte. An empty array gives "", and a null array gives
		// null.
		String Result = "";
		try {
			for (int i = 0; i < b.length; i++) {
				Result += byteToHexString(b[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Result;
	}
	
	public static void main(String args[]) {
	}
}
