package com.lorraro.xeb.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class CipherTest {
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private static final byte[] PLAIN = "科普画报 2014-01 第一篇文章".getBytes();

	private static byte[] run(ContentCipher cipher, boolean encrypt, byte[] in) {
		byte[] out = new byte[in.length];
		cipher.init(encrypt, KEY, CipherUtils.getIvFromKey(KEY, 16));
		cipher.process(in, 0, out, 0, in.length);
		return out;
	}

	@Test
	public void eachCipherDecryptsWhatItEncrypted() {
		for (ContentCipher c : new ContentCipher[] { new ContentCipher1(), new XEBRC4Cipher(), new XorCipher() }) {
			byte[] sealed = run(c, true, PLAIN);
			assertFalse(c.getAlogrithmName(), Arrays.equals(PLAIN, sealed));
			assertArrayEquals(c.getAlogrithmName(), PLAIN, run(c, false, sealed));
		}
	}
}
