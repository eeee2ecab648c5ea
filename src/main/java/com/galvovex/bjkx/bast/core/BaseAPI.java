package com.galvovex.bjkx.bast.core;

/**
 * Base of the interface classes: each request goes out through action.
 */
public class BaseAPI {
	/**
	 * AsyncNetContact holds no fields, so one instance can serve every request of this API object.
	 */
	protected AsyncNetContact action = new AsyncNetContact();
}
