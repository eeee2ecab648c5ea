package com.galvovex.bjkx.bast.entity;

import java.io.File;

/**
 * A downloaded song on the music shelf; its fields mirror the musicfile table. type indexes
 * IMusicTaskType.MUSICFILETYPE; playStatue holds the player state (1001 loading, 1002 and 1006
 * playing, 1004 stopped).
 */
public class MusicFile extends Cache {
	/**
	 * Kept fixed, so a MusicFile serialised earlier can still be read after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String filePath;
	private long fileSize;
	private String songid;
	private String song_name;
	private String singer;
	private String song_preview_url;
	private String song_page_url;
	private String copyright;
	private String contentid;
	private String durl;
	private String img;
	private int type;
	private int limit;
	private int playStatue;
	private int asRingTone;
	private boolean check;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getSongid() {
		return songid;
	}

	public void setSongid(String songid) {
		this.songid = songid;
	}

	public String getSong_name() {
		return song_name;
	}

	public void setSong_name(String song_name) {
		this.song_name = song_name;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getSong_preview_url() {
		return song_preview_url;
	}

	public void setSong_preview_url(String song_preview_url) {
		this.song_preview_url = song_preview_url;
	}

	public String getSong_page_url() {
		return song_page_url;
	}

	public void setSong_page_url(String song_page_url) {
		this.song_page_url = song_page_url;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getDurl() {
		return durl;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getPlayStatue() {
		return playStatue;
	}

	public void setPlayStatue(int playStatue) {
		this.playStatue = playStatue;
	}

	public void setAsRingTone(int asRingTone) {
		this.asRingTone = asRingTone;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * 可播放的表示已下载: the song can be played once its file is on the disk.
	 */
	public boolean isCanPlaying() {
		// False when filePath is null, when the file was deleted, or when the path is a directory.
		return filePath != null && new File(filePath).isFile();
	}
}
