/*
 * Plays a single audio stream in a started service, driven by the "play" string extra of each
 * start intent, and reports its state through broadcasts. A static MediaPlayer is shared by
 * onStart, the seek receiver and a background thread. That thread polls every 200 ms while the
 * static isRun flag stays true. The poll ends playback at 30 seconds, or at the end of a shorter
 * stream. Seek requests arrive as broadcasts carrying a percentage.
 */
package com.galvovex.bjkx.bast.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.galvovex.bjkx.bast.log.Log;

@Deprecated
public class MusicService extends Service implements Runnable {
	
	/**
	 * The polling thread reads this flag; onCreate sets it true before starting the thread, and
	 * onDestroy sets it false.
	 */
	public static Boolean isRun = true;
	
	public static Boolean playing = false;
	
	public static int STATE_STOP = 0;
	
	public static int STATE_PLAYING = 1;
	
	public static int STATE_PAUSE = 2;
	
	public static int STATE_RELESE = 3;
	
	public static int ERROR_SUCCESS = 0;
	
	public static int ERROR_URLFAIL = 1;

	/**
	 * Static, so the polling thread, the seek receiver and onStart all see the same player.
	 */
	private static MediaPlayer player;
	
	public String music_url;

	private SeekBarBroadcastReceiver seekBarBroadcastReceiver;
	@Override
	public IBinder onBind(Intent arg0) {
		
		// Returning null means clients can only start this service with intents, not bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {
		
		seekBarBroadcastReceiver = new SeekBarBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.wefound.epaper.docool.minjin.seekBar");
			registerReceiver(seekBarBroadcastReceiver, intentFilter);	
		
		isRun = true;
		new Thread(this).start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(seekBarBroadcastReceiver);
		if (player != null) {
			player.release();
			player = null;
		}
		// ends the polling loop
		isRun = false;
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null) 
		{
			return ;
		}
		if(intent.hasExtra("play") == true)
		{
			String play = intent.getStringExtra("play");
			
			 // This extra is read for every command, so a pause or stop intent overwrites
			 // music_url too. "playing" later uses that value when no player exists.
			 music_url = intent.getStringExtra("Online_Url");
			if(play.equals("play"))
			{
				// The current player is released first, so "play" always starts again from the
				// beginning of the given URL.
				if(player != null)
				{
					player.release();
					player = null;
				}
				playMusic(music_url);	
			}
			else if(play.equals("pause"))
			{

				if(player != null && player.isPlaying())
				{
					player.pause();
				}
			}
			else if(play.equals("playing"))
			{
				// "playing" resumes an existing player, or starts music_url afresh when none is
				// loaded.
				if(player != null)
				{
					player.start();	
				}
				else
				{
						playMusic(music_url);
				}
			}
			else if(play.equals("stop"))
			{
				if(player != null)
				{
					player.release();
					player = null;
				}
			}
		}
	}
	
	
	private void playMusic(String url)
	{
			if(player != null)
			{
					player.stop();
					player = null;
				}

		 // The stream played is the url argument, the Online_Url extra.
		 String murl = url;
				player = new MediaPlayer();
				player.reset();
				
				try
				{
					Uri uri = Uri.parse(murl);
					// MediaPlayer.create prepares the stream synchronously and returns null on
					// failure, so player may be null here; the listeners below are attached only
					// when it succeeded.
					player = MediaPlayer.create(getApplicationContext(), uri);
					if(player != null)
					{
						player.start();
					}
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch(SecurityException e)
				{
					e.printStackTrace();
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}
				if(player != null)
				{
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp) 
						{
							player.release();
						}
						
					});
					player.setOnErrorListener(new MediaPlayer.OnErrorListener()
					{
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra)
								{
									
									if(player != null)
									{
										player.release();
										player = null;
									}
									
									// Zero position and total, with ERROR_URLFAIL under "error",
									// tell receivers that the URL could not be played.
									Intent intent = new Intent(
											"com.wefound.epaper.docool.minjin.progress");
									
									intent.putExtra("position", 0);
									intent.putExtra("total", 0);
									intent.putExtra("error", ERROR_URLFAIL);
									sendBroadcast(intent);
									return false;
								}
						
					});
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer arg0)
						{
							Intent intent = new Intent(
									"com.wefound.epaper.docool.minjin.completion");
							sendBroadcast(intent);
						}			
					});
				}
			}

	@Override
	public void run() 
	{
		while(isRun)
		{
			try 
			{
				// This sleep sets the rate of progress broadcasts, about five per second while a
				// player exists.
				Thread.sleep(200);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			if(player != null)
			{
				// Any exception is swallowed so the loop keeps polling; onDestroy can release the
				// player on another thread between these calls.
				try
				{
					if(player.isPlaying())
					{
						// Example: a 20000 ms clip completes when its position equals 20000. A
						// 180000 ms track completes once its position reaches 30000. Either way a
						// completion broadcast is sent and the player is released.
						int position = player.getCurrentPosition();
						int total = player.getDuration();

						Log.w("service----position---->" + position);
						Log.w("service----total---->" + total);
						// 试听最多播放30秒
						if ((total <= 30000 && position == total) || (total > 30000 && position >= 30000)) 
						{
							Intent intent = new Intent(
									"com.wefound.epaper.docool.minjin.completion");
							sendBroadcast(intent);
							player.release();
							player = null;
						} 
						else if (position < total) 
						{
							Intent intent = new Intent(
									"com.wefound.epaper.docool.minjin.progress");
							intent.putExtra("state", STATE_PLAYING);
							sendBroadcast(intent);
						}
					}
					else
					{
						Intent intent = new Intent(
								"com.wefound.epaper.docool.minjin.progress");
						intent.putExtra("state", STATE_PAUSE);
						sendBroadcast(intent);
					}
				}
				catch(Exception e)
				{
					
				}
			}
		}		
	}
			
		private class SeekBarBroadcastReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Seeks are ignored while nothing is loaded.
				if (player == null) {
					return;
				}
				int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);
				// seekBarPosition is a percentage: a 200000 ms track at 25 seeks to 50000 ms.
				// Playback then starts even if it was paused.
				player.seekTo(player.getDuration() * seekBarPosition / 100);
				player.start();
			}

		}
}
