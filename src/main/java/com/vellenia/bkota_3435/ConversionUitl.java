package com.vellenia.bkota_3435;

/**
 * Unsigned 16-bit values as two bytes, the order the OTA packets use.
 */
public class ConversionUitl {

    public static long buildUint16(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    public static byte loUint16(long v) {
        return (byte) (v & 0xFF);
    }

    public static byte hiUint16(long v) {
        return (byte) ((v >> 8) & 0xFF);
    }
}
