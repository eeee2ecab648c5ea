/*
 * Declares the music shelf contract: a finished MusicFileTask goes in, MusicFile entries come out,
 * per-file calls report success as a boolean and shelf-wide maintenance returns nothing.
 */
package com.galvovex.bjkx.bast.mag;

import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.MusicFile;

import java.util.List;

public interface IMusicFileShelfManager {
	
	public boolean addMusicFile(MusicFileTask task);

	public boolean playMusicFile(MusicFile music);

	public boolean pauseMusicFile(MusicFile music);

	public boolean deleteMusicFile(MusicFile music);

	public void removeExpiredMusicFile();
	
	public void removeExpiredDeleteMusicFileRecord();

	public List<MusicFile> loadMusicFileList();
	
	public void cleanShelf();
	
	
}
