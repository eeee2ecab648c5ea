package com.lorraro.xeb.crypto;

public class CipherUtils {
	public static byte[] getIvFromKey(byte[] key, int size) {

		if (key.length < size) {
			size = key.length;
		}
		byte[] tmp = new byte[size];
		for (int i = 0; i < size; i++) {
			tmp[i] = (byte) (key[key.length - i - 1]);
		}
		return tmp;
	}
}
