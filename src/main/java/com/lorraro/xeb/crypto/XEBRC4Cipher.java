package com.lorraro.xeb.crypto;

public class XEBRC4Cipher implements ContentCipher {
	
	private static final int STATE_SIZE = 256;
	private int x = 0;
	private int y = 0;
	private int[] state;

	public String getAlogrithmName() {
		return "XEB_RC4";
	}

	public void init(boolean forEncryption, byte[] key, byte[] IV) {
		init(key, 0, key.length);
	}

	public void init(byte[] key, int start, int len) {
		int i = 0;
		int j = 0;
		int k = 0;

		int allKey[] = new int[STATE_SIZE];

		if (state == null) {
			state = new int[STATE_SIZE];
		}

		len = len > STATE_SIZE ? STATE_SIZE : len;

		for (i = 0; i < len; i++) {
			allKey[i] = key[i + start] & 0xFF;
			allKey[i] |= 0xAA;
		}

		for (i = 0; i < STATE_SIZE; i++) {
			state[i] = i;
		}

		for (i = 0; i < STATE_SIZE; i++) {
			j = ((j + allKey[k] + state[i]) % STATE_SIZE);
			int temp = state[i];
			state[i] = state[j];
			state[j] = temp;
			k++;
			k = k % len;
		}

		y = x = 0;
	}

	public int process(byte[] in, int inOff, byte[] out, int outOff, int length) {
		int i = x;
		int j = y;

		int l = 0;
		for (; l < length; l++) {
			i++;
			i %= 256;

			j += state[i];
			j %= 256;
			int temp = state[i];
			state[i] = state[j];
			state[j] = state[temp];

			int t = (state[i] + state[j]) % STATE_SIZE;
			out[outOff] = (byte) (in[inOff] ^ state[t]);
			outOff++;
			inOff++;
		}
		x = i;
		y = j;
		return l;
	}

	

}
