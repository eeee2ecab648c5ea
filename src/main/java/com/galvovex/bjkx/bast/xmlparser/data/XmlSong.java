package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲Song
 */
public class XmlSong extends XmlObject {
	private String songid;
	private String song_name;
	private String singer;
	// 播放地址
	private String song_preview_url;
	// 会员级别
	private String memlevel;

	private List<XmlObject> elements = null;

	public XmlSong() {
		super(TYPE_SONG);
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

	public void setMemlevel(String memlevel) {
		this.memlevel = memlevel;
	}

	public List<XmlObject> getElements() {
		return elements;
	}

	/**
	 * Creates the list on the first add.
	 */
	public void addElement(XmlObject element) {
		if (elements == null) {
			elements = new ArrayList<XmlObject>();
		}
		elements.add(element);
	}
}
