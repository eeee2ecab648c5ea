package com.galvovex.bjkx.bast.entity;

/**
 * A bookmark in a magazine issue: the issue id, the block position and a short text. bmId is the
 * row id of the bookmarks table.
 */
public class Bookmark extends Cache {
	/**
	 * Kept fixed, so adding a field later still lets earlier serialised bookmarks be read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The bookmarks table's row id, separate from the id inherited from Cache.
	 */
	private int bmId;
	private String magId;
	private int position;
	private float percent;
	private String description;
	private long createTime;

	public int getBmId() {
		return bmId;
	}

	public void setBmId(int bmId) {
		this.bmId = bmId;
	}

	public String getMagId() {
		return magId;
	}

	public void setMagId(String magId) {
		this.magId = magId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
