package com.galvovex.bjkx.bast.entity;

/**
 * A menu entry of the news home: its id, name and icon.
 */
public class MenuType {
	private String id;
	private String name;
	/**
	 * 0 until set.
	 */
	private int drawableId;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}
}
