/*
 * Receives a result either as an int or as a String, through two overloads of getResult.
 */
package com.galvovex.bjkx.bast.fragment;

/**
 * 描述回调
 * 
 */
public interface Callback {

	public void getResult(int result);
	public void getResult(String result);
}
