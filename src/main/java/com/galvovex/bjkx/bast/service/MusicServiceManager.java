/*
 * Plays local audio files with one MediaPlayer and reports each step to an IPlayMusicListener,
 * optionally limiting playback with a countdown timer. playMusic resumes when the same path is
 * loaded and paused; otherwise it loads the file anew. pauseMusic pauses only the current path and
 * stops anything else. playerfilePath ties the player, the timer and the listener calls together:
 * the timer is built for that path, and start, pause and resume only act on a timer whose path
 * matches. A phone-state listener registered in the constructor pauses playback during calls and
 * restarts it afterwards.
 */
package com.galvovex.bjkx.bast.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.core.AdvancedCountdownTimer;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.log.Log;

public class MusicServiceManager {

	private AdvancedCountdownTimer countdownTimer;

	private MediaPlayer player;

	IPlayMusicListener listener;

	private MusicFile curMusic;

	private String playerfilePath;

	private int curPlayStatus;

	public Context mContext;

	private CountTimer countTimer;

	public MusicServiceManager(Context context, IPlayMusicListener listener) {
		mContext = context;
		this.listener = listener;

		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		mTelephonyMgr.listen(new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 开始播放语音
	 * 
	 * @param music
	 *            语音文件
	 * @return
	 */
	public boolean playMusic(MusicFile music) {
		// -1 means no limit, because setListeningDuration builds no timer for values below one.
		return playMusic(music, -1);
	}

	public boolean playMusic(MusicFile music, int duration) {
		String path = music.getFilePath();
		// Error code 0 reports an empty path; code 1, below, reports a failed load.
		if (TextUtils.isEmpty(path)) {
			listener.onPlayMusicError(music, 0);
			return false;
		}

		boolean isPlay = false;
		if (playerfilePath != null && playerfilePath.equals(path)) {
			// 播放的是同一首语音文件
			isPlay = resumeMusicFun();
			if (isPlay) {
				resumeListeningCount(path);
				listener.onPlayMusicResume(music);
			} else {
				isPlay = playMusicFun(music, duration);
				if (!isPlay) {
					// stopMusicFun clears playerfilePath and curMusic, so the next call treats any
					// file as new.
					stopMusicFun();
					stopListeningCount();
					listener.onPlayMusicError(music, 1);
					return isPlay;
				}
			}
		} else {
			// 播放的是不同一首语音文件
			curMusic = music;
			// This must be set before playMusicFun, which builds the timer for playerfilePath and
			// starts it for path; the two match only because of this line.
			playerfilePath = path;
			isPlay = playMusicFun(music, duration);
			if (!isPlay) {
				stopMusicFun();
				stopListeningCount();
				listener.onPlayMusicError(music, 1);
				return isPlay;
			}
		}
		return isPlay;
	}

	/**
	 * 暂停播放语音
	 * 
	 * @param music
	 *            语音文件
	 */
	public void pauseMusic(MusicFile music) {
		String path = "";
		if (music != null) {
			path = music.getFilePath();
		}
		// pauseMusic(null) compares against the empty string, so it takes the stop branch unless
		// playerfilePath is empty.
		if (playerfilePath != null && playerfilePath.equals(path)) {
			// 为当前语音
			curMusic = music;
			playerfilePath = path;
			pauseMusicFun();
			pauseListeningCount(playerfilePath);
			listener.onPlayMusicPause(music);
		} else {
			// 为不当前语音
			stopMusicFun();
			stopListeningCount();
			listener.onPlayMusicStop();
		}
	}

	/**
	 * 播放语音
	 * 
	 * @param music
	 *            语音文件
	 * @param second
	 *            试听秒数
	 * @return
	 */
	private boolean playMusicFun(final MusicFile music, int second) {
		boolean success = true;
		final String path = music.getFilePath();
		try {
			// Tearing down the old player also cancels its timer, before one is built for the new
			// file.
			if (player != null) {
				player.stop();
				player.release();
				stopListeningCount();
				player = null;
			}
			// Example: second 30 builds a 30000 ms timer ticking every 1000 ms. It runs only after
			// start succeeds, through startListeningCount below.
			setListeningDuration(playerfilePath, second);
			listener.onPlayMusicLoad(music);
			if (player == null) {
				player = new MediaPlayer();
			}
			player.reset();
			player.setDataSource(path);
			// prepare is synchronous and throws on an unreadable path, which the catch turns into
			// a false return. Because the prepared listener is set afterwards, onPlayMusicStart is
			// called directly below.
			player.prepare();
			player.start();

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer arg0) {
					listener.onPlayMusicStart(music);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer arg0, int what, int arg2) {

					stopMusicFun();
					stopListeningCount();
					listener.onPlayMusicError(music, what);
					return false;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {

					stopListeningCount();
					listener.onPlayMusicComplete(music);
				}
			});
			listener.onPlayMusicStart(music);
			startListeningCount(path);
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 暂停播放语音
	 */
	private void pauseMusicFun() {
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 继续播放语音
	 */
	private boolean resumeMusicFun() {
		boolean success = false;
		if (player != null) {
			if (!player.isPlaying()) {
				try {
					player.start();
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
			}
		}
		return success;
	}

	/**
	 * 停止播放语音
	 * 
	 */
	private boolean stopMusicFun() {
		try {
			if (player != null) {
				try {
					player.stop();
				} catch (IllegalStateException e) {
					// a player that failed to load or play can't stop; it is released all the same
					e.printStackTrace();
				}
				player.release();
				player = null;
			}
			// Clearing the path makes the next playMusic load the file again instead of resuming
			// it.
			playerfilePath = null;
			curMusic = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public MusicFile getCurMusic() {
		return curMusic;
	}

	public void setCurMusic(MusicFile curMusic) {
		this.curMusic = curMusic;
	}

	public String getPlayerfilePath() {
		return playerfilePath;
	}

	public void setPlayerfilePath(String playerfilePath) {
		this.playerfilePath = playerfilePath;
	}

	public int getCurPlayStatus() {
		return curPlayStatus;
	}

	public void setCurPlayStatus(int curPlayStatus) {
		this.curPlayStatus = curPlayStatus;
		if (getCurMusic() != null) {
			getCurMusic().setPlayStatue(curPlayStatus);
		}
	}

	class CountTimer extends AdvancedCountdownTimer {

		String filePath;

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public CountTimer(String filePath, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.filePath = filePath;
		}

		@Override
		public void onTick(long milliseconds, int percent) {
			// The milliseconds are truncated to whole seconds, so 29500 reports 29.
			listener.onPlayMusicCountListener(getCurMusic(),
					(int) (milliseconds / 1000));
		}

		@Override
		public void onFinish() {
			// Only a timer for the file that is still loaded acts. pauseMusic(null) then stops the
			// player and reports onPlayMusicStop.
			if (playerfilePath != null && playerfilePath.equals(filePath)) {
				// 播放的是当前选择的文件
				pauseMusic(null);
			}
		}

	}

	/**
	 * 设置试听时长
	 * 
	 * @param filePath
	 *            计数文件路径
	 * @param second
	 *            试听秒数
	 */
	public void setListeningDuration(String filePath, int second) {
		if (countTimer != null) {
			countTimer.cancel();
			countTimer = null;
		}

		// Zero or negative seconds leave no timer, so playback is not limited.
		if (second > 0) {
			countTimer = new CountTimer(filePath, second * 1000, 1000);
		}
	}

	/**
	 * 开始试听计数
	 * 
	 * @param filePath
	 *            计数文件路径
	 */
	public void startListeningCount(String filePath) {
		if (countTimer != null) {
			if (countTimer.getFilePath() != null
					&& countTimer.getFilePath().equals(filePath)) {
				countTimer.start();
			}
		}
	}

	/**
	 * 暂停试听计数
	 * 
	 * @param filePath
	 *            计数文件路径
	 */
	public void pauseListeningCount(String filePath) {
		if (countTimer != null) {
			if (countTimer.getFilePath() != null
					&& countTimer.getFilePath().equals(filePath)) {
				countTimer.pause();
			}
		}
	}

	/**
	 * 恢复试听计数
	 * 
	 * @param filePath
	 *            计数文件路径
	 */
	public void resumeListeningCount(String filePath) {
		if (countTimer != null) {
			if (countTimer.getFilePath() != null
					&& countTimer.getFilePath().equals(filePath)) {
				countTimer.resume();
			}
		}
	}

	/**
	 * 停止试听计数
	 * 
	 */
	public void stopListeningCount() {
		if (countTimer != null) {
			countTimer.cancel();
		}
		// Nulled in every case, so later start, pause and resume calls do nothing until
		// setListeningDuration builds a new timer.
		countTimer = null;
	}

	class TeleListener extends PhoneStateListener
	{
		/**
		 * Records that a call interrupted playback, so only a player this listener paused is
		 * restarted when the line goes idle.
		 */
		private boolean mbNeedPlay = false;
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			switch (state)
			{
			case TelephonyManager.CALL_STATE_IDLE:
				if(mbNeedPlay && player != null)
				{
					player.start();
				}
				mbNeedPlay = false;
				Log.e("_______CALL_STATE_IDLE!!!");
				break;
			// OFFHOOK falls through to RINGING, so an answered or outgoing call pauses playback
			// just as ringing does.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.e("_______CALL_STATE_OFFHOOK!!!");
			case TelephonyManager.CALL_STATE_RINGING:
				Log.e("_____CALL_STATE_RINGING!!!");
				if(player != null)
				{
					if(player.isPlaying())
					{
						mbNeedPlay = true;
						player.pause();
					}
				}
				break;
			}
		}
	}
}
