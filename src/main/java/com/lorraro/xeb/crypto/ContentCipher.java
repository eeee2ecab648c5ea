package com.lorraro.xeb.crypto;

public interface ContentCipher {
	/**
	 * 通知ContentCipher要进行加密（true）或解密（false）如果在构建ContentCipher的过程中涉及key的信息的话，
	 * 在此函数的调用之前不会进行添加。
	 * 
	 * @param forEncryption
	 *            要用密钥加密时为true，解密时为false
	 * @param key
	 *            允许加解密密钥的数组
	 * @param IV
	 *            初始化向量
	 */
	public void init(boolean forEncryption, byte[] key, byte[] IV);

	/**
	 * 加密或者解密数据， 如果数据越界(数组长度太小)，那么数组的实际内容会发生改变，并且实际数据会不完整
	 * 
	 * @param in
	 *            要加密或解密的字节 等待处理的输入缓冲区
	 * @param inOff
	 *            处理输入缓冲区数组的偏移量
	 * @param out
	 *            输出缓冲区(用于存储处理过的数据)
	 * @param outOff
	 *            输出缓冲区用于存储的偏移量
	 * @param length
	 *            要处理的数据的量
	 * @return 处理过的数据量
	 */
	public int process(byte[] in, int inOff, byte[] out, int outOff, int length);

	public String getAlogrithmName();
}
