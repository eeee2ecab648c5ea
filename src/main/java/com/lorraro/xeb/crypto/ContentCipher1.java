package com.lorraro.xeb.crypto;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class ContentCipher1 implements ContentCipher {
	/**
	 * 此密码的产品IDs
	 */
	public static final int STYLE = 0x00040009;
	/**
	 * 此密码的密钥大小
	 */
	public static final int KEY_SIZE = 16;

	/**
	 * 此密码IV大小
	 */
	public static final int IV_SIZE = 16;

	/**
	 * 此密码与算法工作有关
	 */
	private CFBBlockCipher cipher;

	public ContentCipher1() {
		AESEngine aes = new AESEngine();
		cipher = new CFBBlockCipher(aes, 8);
	}

	public String getAlogrithmName() {
		return "CIPHER_CONTENT_TYPE_1";
	}

	public void init(boolean forEncryption, byte[] key, byte[] IV) {
		KeyParameter cipherParameters = new KeyParameter(key);
		ParametersWithIV piv = new ParametersWithIV(cipherParameters, IV);
		cipher.init(forEncryption, piv);
	}

	public int process(byte[] in, int inOff, byte[] out, int outOff, int length) {
		int i = 0;
		for (i = 0; i < length; ++i) {
			cipher.processBlock(in, inOff + i, out, outOff + i);
		}
		return length;
	}
}
