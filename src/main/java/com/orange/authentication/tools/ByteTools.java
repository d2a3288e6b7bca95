package com.orange.authentication.tools;

/**
 * Byte array helpers.
 */
public final class ByteTools {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ByteTools() {
	}

	/**
	 * @param bytes bytes to write
	 * @return the bytes in upper case hexadecimal, two digits a byte
	 */
	public static String toHex(byte[] bytes) {
		final StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (final byte b : bytes) {
			hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return hex.toString();
	}
}
