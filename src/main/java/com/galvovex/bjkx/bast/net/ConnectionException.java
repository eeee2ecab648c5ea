package com.galvovex.bjkx.bast.net;

/**
 * 网络连接异常
 * 
 */
public class ConnectionException extends Exception {
	
	private static final long serialVersionUID = 4281530285198736304L;
	/**
	 * Stays 0 unless a constructor or setter sets it. NetConnection passes plain codes such as 2,
	 * 6, 7, 1, 999 and 1000–1003.
	 */
	private int msgType;
	
	public ConnectionException() {
		super();
	}

	/**
	 * @param detailMessage
	 */
	public ConnectionException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * @param detailMessage
	 * @param msgType
	 */
	public ConnectionException(String detailMessage, int msgType) {
		super(detailMessage);
		this.msgType = msgType;
	}	

	/**
	 * @param msgType
	 */
	public ConnectionException(int msgType) {
		super();
		this.msgType = msgType;
	}

	/**
	 * @return the msgType
	 */
	public int getMsgType() {
		return msgType;
	}

	/**
	 * @param msgType the msgType to set
	 */
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	@Override
	public String toString() {
		// Appends the code so logged exceptions show it next to the message.
		return super.toString() + "   , msgType = " + msgType;
	}	
}
