package com.galvovex.bjkx.bast.utils;

/**
 * Process-wide state shared between screens: whether the subscription list must be fetched
 * again because a subscription changed.
 */
public class MyHost {
	/**
	 * Created with the class, so every screen sees the same flag.
	 */
	private static final MyHost instance = new MyHost();
	/**
	 * Starts false and stays as last set until a caller passes false.
	 */
	private boolean updateOrderList;

	public static MyHost getInstance() {
		return instance;
	}

	public boolean isUpdateOrderList() {
		return updateOrderList;
	}

	public void setUpdateOrderList(boolean updateOrderList) {
		this.updateOrderList = updateOrderList;
	}
}
