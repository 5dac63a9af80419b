package com.vellenia.blelibrary.utils;

/**
 * Hex strings and bytes.
 */
public class StringHexUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Bytes as an upper-case hex string, two characters a byte; null gives "". */
    public static String Bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /** A hex string (either case, even length) as bytes. */
    public static byte[] hexStr2Bytes(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** The low byte of a number as two hex characters, e.g. 255 gives "FF". */
    public static String ten2SixteenOfOneByte(int value) {
        return String.format("%02X", value & 0xFF);
    }

    /** The low two bytes of a number as four hex characters, high byte first, e.g. 5600 gives "15E0". */
    public static String ten2SixteenOfTwoByte(int value) {
        return String.format("%04X", value & 0xFFFF);
    }
}
