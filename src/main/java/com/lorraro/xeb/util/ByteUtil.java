/*
 * Converts between int values and raw bytes in either byte order. The four-byte readers take an
 * array and a start offset and read four bytes from there. intToFourByte writes big-endian,
 * matching fourByteToIntV2, so fourByteToIntV2(intToFourByte(x), 0) returns x.
 */
package com.lorraro.xeb.util;

/**
 * 字节处理工具类
 *
 */
public final class ByteUtil {
    //四字节转成int 低字节在低地址
    public static int fourByteToInt(byte[] bytes, int offset) {
        int result = 0;
        //一字节转成int时需要0xff 否则最高字节为1时会有bug
        int b0 = (bytes[offset++] & 0xff) << 0;
        int b1 = (bytes[offset++] & 0xff) << 8;
        int b2 = (bytes[offset++] & 0xff) << 16;
        // The top byte is shifted before masking; the mask keeps only its eight bits, so bytes 01
        // 00 00 80 give 0x80000001, a negative int.
        int b3 = ((bytes[offset] << 24) & 0xff000000);
        result = b0 | b1 | b2 | b3;
        return result;
    }

    //四字节转成int 高字节在低地址
    public static int fourByteToIntV2(byte[] bytes, int offset) {
        int result = 0;
        int b0 = ((bytes[offset++] << 24) & 0xff000000) << 0;
        int b1 = (bytes[offset++] & 0xff) << 16;
        int b2 = (bytes[offset++] & 0xff) << 8;
        int b3 = (bytes[offset] & 0xff);
        result = b0 | b1 | b2 | b3;
        return result;
    }

    public static byte[] intToFourByte(int intValue) {
        byte[] result = new byte[4];
        result[0] = (byte) ((intValue >> 24) & 0xff);
        result[1] = (byte) ((intValue >> 16) & 0xff);
        result[2] = (byte) ((intValue >> 8) & 0xff);
        result[3] = (byte) (intValue & 0xff);
        return result;
    }

    /**
     * Little-endian and masked per byte, so the result always lies in 0 to 65535, never negative;
     * bytes 10 01 give 0x0110, which is 272.
     */
    public static int twoByteToInt(byte[] b, int offset) {
        int result = 0;
        int b0 = (b[offset++] & 0xff) << 0;
        int b1 = (b[offset++] & 0xff) << 8;
        result = b0 | b1;
        return result;
    }

}
