package com.lorraro.xeb.lzo;

import org.anarres.lzo.LzoDecompressor1x_safe;
import org.anarres.lzo.LzoTransformer;
import org.anarres.lzo.lzo_uintp;

/**
 * LZO1X解压，由org.anarres.lzo完成。出错时不抛异常而返回错误码；结束标记之后多余的输入字节
 * 被忽略（文本块解密后末尾留有16个无用字节）。
 */
public class Lzo1xDecompressor {

	public int decompress(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff, Int dstLen) {
		lzo_uintp outLen = new lzo_uintp(dstLen.value);
		int result;
		try {
			result = new LzoDecompressor1x_safe().decompress(src, srcOff, srcLen, dst, dstOff, outLen);
		} catch (RuntimeException | AssertionError e) {
			result = LzoTransformer.LZO_E_ERROR;
		}
		if (result == LzoTransformer.LZO_E_INPUT_NOT_CONSUMED)
			result = LzoTransformer.LZO_E_OK;
		dstLen.value = outLen.value;
		return result;
	}
}
