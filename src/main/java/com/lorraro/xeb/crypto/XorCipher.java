package com.lorraro.xeb.crypto;

public class XorCipher implements ContentCipher {

	private byte[] key;
	private int keyPosition = 0;  

	public String getAlogrithmName() {
		return "XOR_CIPHER";
	}

	public void init(boolean forEncryption, byte[] key, byte[] IV) {
		init(key, 0, key.length);
	}

	public void init(byte[] key, int start, int len) {
		this.key = new byte[len];
		System.arraycopy(key, start, this.key, 0, len);
		this.keyPosition = 0; 
	}

	public int process(byte[] in, int inOff, byte[] out, int outOff, int length) {
		int global_key_len = key.length;
		for (int i = 0; i < length; i++) {
			out[outOff] = (byte) (in[inOff] ^ key[(keyPosition++) % global_key_len]);
			outOff++;
			inOff++;
		}
		return length;
	}

}
