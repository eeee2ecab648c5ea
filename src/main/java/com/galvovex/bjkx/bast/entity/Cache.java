package com.galvovex.bjkx.bast.entity;

import java.io.Serializable;

/**
 * Base of everything the shelves and the database keep (magazines, tasks, songs, bookmarks, the
 * account, news); Serializable so it can travel in an Intent or a Bundle.
 */
public class Cache implements Serializable {
	/**
	 * Kept fixed; subclasses declare their own serialVersionUID as well.
	 */
	private static final long serialVersionUID = 1L;

	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
