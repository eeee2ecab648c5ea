/*
 * Listener for music playback events: load, start, pause, resume, stop, completion, errors with a
 * code, and a count update. Every event carries the MusicFile except stop.
 */
package com.galvovex.bjkx.bast.service;

import com.galvovex.bjkx.bast.entity.MusicFile;

public interface IPlayMusicListener {
	
	public void onPlayMusicStart(MusicFile musicfile);
	
	public void onPlayMusicStop();
	
	public void onPlayMusicLoad(MusicFile musicfile);
	
	public void onPlayMusicPause(MusicFile musicfile);
	
	public void onPlayMusicError(MusicFile musicfile,int what);
	
	public void onPlayMusicComplete(MusicFile musicfile);
	
	public void onPlayMusicResume(MusicFile musicfile);	
	
	public void onPlayMusicCountListener(MusicFile musicfile,int count);
}
