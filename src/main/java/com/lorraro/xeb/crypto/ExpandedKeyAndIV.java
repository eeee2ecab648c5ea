package com.lorraro.xeb.crypto;

public class ExpandedKeyAndIV {

	byte[] key;
	byte[] iv;

	/**
	 * 初始化用于密码的密钥和iv，不过要使用填充和散列。
	 * 
	 * @param inKey
	 * @param maxKeySize
	 * @param inIV
	 * @param maxIVSize
	 */
	public ExpandedKeyAndIV(byte[] inKey, byte[] inIV, int maxKeySize,
			int maxIVSize) {
		if (inKey == null) {
			throw new NullPointerException(
					"First parameter inKey must not be null");
		}
		if (inIV == null) { // 因此将从头开始的密钥拆分为密钥和iv

			byte[] keys = mixKeyBuffer(inKey, maxKeySize + maxIVSize);

			key = new byte[maxKeySize];
			iv = new byte[maxIVSize];

			System.arraycopy(keys, 0, key, 0, maxKeySize);
			System.arraycopy(keys, maxKeySize, iv, 0, maxIVSize);
		} else { // 因此将使用IV和key

			key = mixKeyBuffer(inKey, maxKeySize);
			iv = mixKeyBuffer(inIV, maxIVSize);
		}
	}

	private byte[] mixKeyBuffer(byte[] input, int size) {
		byte[] out = input;
		if (size == -1) { // 原样返回
		} else if (size == 0) {
			out = null;
		} else {
			out = new byte[size];

			for (int i = 0; i < size && i < input.length; ++i) {
				out[i] = (byte) (input[i] ^ i);
			}
		}
		return out;
	}

	/**
	 * 返回ExpandedKeyAndIV持有的IV，如果存在的话
	 * 
	 * @return IV
	 */
	public byte[] getIV() {
		return iv == null ? null : iv;
	}

	/**
	 * 返回ExpandedKeyAndIV持有的密钥，如果有的话
	 * 
	 * @return 钥匙
	 */
	public byte[] getKey() {
		return key == null ? null : key;
	}
}
