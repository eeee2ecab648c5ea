package com.lorraro.xeb.lzo;

/**
 * 可变的int值，解压时传入输出缓冲区的容量，返回实际解压出的长度
 */
public class Int {
	public int value;

	public Int(int value) {
		this.value = value;
	}
}
