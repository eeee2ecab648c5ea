/*
 * Holds one song record as plain strings (id, name, singer, preview and image addresses, member
 * level) plus an optional list of nested XmlObject entries. Both constructors end up passing 20 to
 * XmlObject's constructor. Nothing here validates or parses a value, and fields stay null until
 * set.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲Song
 */
public class XmlSong extends XmlObject {
    /**
     * 歌曲id
     */
    private String songid;

    /**
     * 歌曲名
     */
    private String song_name;

    /**
     * 歌手
     */
    private String singer;

    /**
     * 播放地址
     */
    private String song_preview_url;

    /**
     * 会员级别
     */
    private String memlevel;

    //歌曲小图
    private String songImageUrl;


    /**
     * 推荐阅读数据的列表
     */
    private List<XmlObject> elements = null;

    public XmlSong() {
        super(20);
    }

    /**
     * Calls the no-arg constructor first so the XmlObject setup is shared; the nested list stays
     * null.
     */
    public XmlSong(String songid, String song_name, String singer, String song_preview_url, String memlevel, String songImageUrl) {
        this();
        this.songid = songid;
        this.song_name = song_name;
        this.singer = singer;
        this.song_preview_url = song_preview_url;
        this.memlevel = memlevel;
        this.songImageUrl = songImageUrl;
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

    public String getMemlevel() {
        return memlevel;
    }

    public void setMemlevel(String memlevel) {
        this.memlevel = memlevel;
    }

    public String getSongImageUrl() {
        return songImageUrl;
    }

    public void setSongImageUrl(String url) {
        this.songImageUrl = url;
    }

    /**
     * Returns the stored list itself, or null if neither setElements nor addElement has run, so
     * check for null before iterating.
     */
    public List<XmlObject> getElements() {
        return elements;
    }

    /**
     * Stores a reference to the caller's list, not a copy, so later changes to that list show up
     * here.
     */
    public void setElements(List<XmlObject> elements) {
        this.elements = elements;
    }

    /**
     * Creates an ArrayList on first use; after setElements(null) the next call starts a fresh
     * one-item list.
     */
    public void addElement(XmlObject element) {
        if (this.elements == null)
            this.elements = new ArrayList<XmlObject>();
        this.elements.add(element);
    }
}
