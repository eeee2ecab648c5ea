package com.galvovex.bjkx.cache;

/**
 * A downloaded paper, known by its message id.
 */
public class LocalPaperInfo {
	private String msgId;

	/**
	 * The key this downloaded paper is known by.
	 */
	public String getMsgId() {
		return msgId;
	}
}
