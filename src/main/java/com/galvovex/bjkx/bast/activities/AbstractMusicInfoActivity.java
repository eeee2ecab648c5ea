/*
 * Looks up a song, shows it in a compact music bar and plays its preview through the inherited
 * playback methods. LoadMusicOrderTask fetches a page for a URL with the user's phone number
 * appended and takes the single song in it. It then either starts LoadMusicInfoTask with that
 * song's preview URL or, when there is none, opens the detail screen. LoadMusicInfoTask fetches
 * the play URLs and preview limit, fills the shared fields Url_Playing, int_limit1 and musicfile,
 * and reveals the bar. The bar's play button and updatePlayMusicState then read those fields to
 * toggle playback and show loading or countdown text; both tasks share one mProgressDialog field.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.RspTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlRsp;
import com.galvovex.bjkx.bast.xmlparser.data.XmlSong;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.List;

public class AbstractMusicInfoActivity extends AbstractPlayMusicActivity {
	/**
	 * Address the bar plays: durl1 from the info response, or durl2 when durl1 is null or empty;
	 * the click listener compares it with musicfile's path.
	 */
	protected String Url_Playing ;
	protected LinearLayout layout_musicbar;
	protected ImageButton music_play,btn_detail;
	protected TextView txt_song_name,txt_song_singer,txt_song_loadinfo;
	protected String Song_Name,Song_Singer,Song_Preview_Url;
	protected String song_Page_Url;
	protected final int REQUEST_CODE_LOGIN = 3;
	protected ProgressDialog mProgressDialog;
	protected String mImagePath = null;
	protected String mAid =null;
	protected String mTitle =null;
	/**
	 * -1 means no numeric limit was received; 0 makes updatePlayMusicState disable the play
	 * button; the value is passed unchanged to playMusic and stored in musicfile.
	 */
	protected int int_limit1 = -1;//试听标识
	/**
	 * Song details handed to the detail screen by launchDetail; rebuilt by either task, so it may
	 * still be null if neither has run.
	 */
	public MusicFile musicfile;
	/**
	 * When set, the bar's views are looked up inside this view instead of the activity's own
	 * layout.
	 */
	protected View pop_father = null;
	
	/**
	 * Binds the bar's views from whichever root applies and attaches fresh listeners on every
	 * call. Passing a null name or singer leaves the previous texts in place.
	 */
	protected void initpop_music(String song_name,String song_singer){
		if(pop_father == null){
			layout_musicbar = (LinearLayout) findViewById(R.id.layout_musicbar);
			music_play = (ImageButton)findViewById(R.id.music_play);
			btn_detail = (ImageButton)findViewById(R.id.btn_detail);
			txt_song_name = (TextView) findViewById(R.id.txt_song_name);
			txt_song_singer = (TextView) findViewById(R.id.txt_song_singer);
			txt_song_loadinfo = (TextView) findViewById(R.id.txt_song_loadinfo);
			if(song_name!=null&&song_singer!=null){
				txt_song_name.setText(song_name);
				txt_song_singer.setText(song_singer);
			}
		}else{
			layout_musicbar = (LinearLayout) pop_father.findViewById(R.id.layout_musicbar);
			music_play = (ImageButton)pop_father.findViewById(R.id.music_play);
			btn_detail = (ImageButton)pop_father.findViewById(R.id.btn_detail);
			txt_song_name = (TextView) pop_father.findViewById(R.id.txt_song_name);
			txt_song_singer = (TextView) pop_father.findViewById(R.id.txt_song_singer);
			txt_song_loadinfo = (TextView) pop_father.findViewById(R.id.txt_song_loadinfo);
			if(song_name!=null&&song_singer!=null){
				txt_song_name.setText(song_name);
				txt_song_singer.setText(song_singer);
			}
		}
		
		music_play.setOnClickListener(new MyListener());
		
		btn_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchDetail();
			}
		});
	}
	
	/**
	 * Pauses whatever is playing (null argument) and hides the bar; does nothing if initpop_music
	 * never ran.
	 */
	protected void dismissPop (){
		if(layout_musicbar != null){
			MusicFile mf = new MusicFile();
			mf.setFilePath(Url_Playing);
			pauseMusic(null);
			layout_musicbar.setVisibility(View.GONE);
		}
	}
	
	protected void getPopMusic(String song_name,String song_singer){
		initpop_music(song_name, song_singer);
	}
	
	/**
	 * Refreshes the bar only while it is visible; a limit of 0 overrides every status and locks
	 * the button.
	 */
	@Override
	public void updatePlayMusicState(String filePath, int stauts,int second) {
		super.updatePlayMusicState(filePath, stauts, second);
		if(music_play!=null && layout_musicbar!=null && layout_musicbar.getVisibility()==View.VISIBLE){
			if(int_limit1 == 0 ){
				music_play.setEnabled(false);
				txt_song_loadinfo.setVisibility(View.VISIBLE);
				txt_song_loadinfo.setText("该歌曲暂时未提供试听服务！");
			}else{
				// 1001: loading; 1002 / 1006: playing
				if(stauts == 1001 ){
					music_play.setImageResource(R.drawable.player_start_selector);
					music_play.setEnabled(false);
					txt_song_loadinfo.setVisibility(View.VISIBLE);
					txt_song_loadinfo.setText("正在加载歌曲..." );
				}else if(stauts == 1002 || stauts == 1006){
					music_play.setImageResource(R.drawable.player_pause_selector);
					music_play.setEnabled(true);
					// A negative second hides the countdown; for example second 25 shows a
					// remaining-time message with 25 seconds.
					if(second < 0){
						txt_song_loadinfo.setVisibility(View.GONE);
						txt_song_loadinfo.setText("" );
					}else{
						txt_song_loadinfo.setVisibility(View.VISIBLE);
						txt_song_loadinfo.setText("试听剩余" + second +"秒" );
					}
				}else{
					music_play.setImageResource(R.drawable.player_start_selector);
					music_play.setEnabled(true);
					txt_song_loadinfo.setVisibility(View.GONE);
					txt_song_loadinfo.setText("" );
				}
			}
		}
	}
	
	/**
	 * Toggles playback of Url_Playing: isCanPlaying decides between play and pause, and the icon
	 * is switched at once rather than waiting for the next state update.
	 */
	protected class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v == music_play){
				MusicFile mf = new MusicFile();
				mf.setFilePath(Url_Playing);
				// The bar's song, with the name and page that the notice and the song page show
				if(musicfile != null && Url_Playing != null && Url_Playing.equals(musicfile.getFilePath())){
					mf = musicfile;
				}
				if(isCanPlaying(Url_Playing)){
					playMusic(mf,int_limit1);
					music_play.setImageResource(R.drawable.player_pause_selector);
				}else{
					pauseMusic(mf);
					music_play.setImageResource(R.drawable.player_start_selector);
				}
			}
		}
	}
	
	/**
	 * The constructor shows the shared progress dialog immediately, so the task must be created on
	 * the UI thread; a later task replaces the dialog held in mProgressDialog.
	 */
	class LoadMusicInfoTask extends AsyncTask<String, Void, XmlRsp> {

		String url ;
		public LoadMusicInfoTask(Context context) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getResources().getString(R.string.z_loading));
			mProgressDialog.show();
		}

		@Override
		protected XmlRsp doInBackground(String... params) {
			XmlRsp xmlrsp = null ;
			url = params[0];
			NetConnection conn = new NetConnection(AbstractMusicInfoActivity.this);
			try {
				InputStream is = conn.requestGetInputStream(url);
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new RspTypeXmlParser();
				xmlrsp = (XmlRsp) xmlParser.parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!,  url = "+ url);
			}catch(Exception e){
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!,  url = "+ url);
			}
			return xmlrsp;
		}

		@Override
		protected void onPostExecute(XmlRsp result) {
			// Returns without touching any views while the activity is finishing.
			if (isFinishing()) {
				Log.w(this.getClass().getName() + " is finishing.");
				return;
			}
			
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				String code = result.getCode();
				String info = result.getInfo();
				
				// Only the code "000000" shows the bar and picks a URL; any other code toasts the
				// server's info text, or the default message when info is absent.
				if (code != null && code.equals("000000")) {
					// Rebinds the bar with the name and singer that LoadMusicOrderTask stored, so
					// layout_musicbar is set before it is made visible.
					getPopMusic(Song_Name,Song_Singer);
					layout_musicbar.setVisibility(View.VISIBLE);
					String durl1 = result.getDurl1();
					String durl2 = result.getDurl2();
					if(durl1 != null && durl1.length() > 0){
						Url_Playing = durl1 ;
					}else{
						Url_Playing = durl2 ;
					}
					
					// The preview limit in seconds; none (a paid song) means no countdown.
					String limit1 = result.getLimit1();
					// Only plain digits are parsed: "30" or " 30 " give 30, while null, "" or
					// "abc" give -1.
					int_limit1 = limit1 != null && limit1.trim().matches("\\d+") ? Integer.parseInt(limit1.trim()) : -1;
					if(Url_Playing != null && Url_Playing.length() > 0){
						musicfile = new MusicFile();
						musicfile.setSong_page_url(song_Page_Url);
						musicfile.setSong_preview_url(Song_Preview_Url);
						musicfile.setFilePath(Url_Playing);
						musicfile.setLimit(int_limit1);
						musicfile.setSong_name(Song_Name);
						musicfile.setSinger(Song_Singer);
						// Playback starts automatically unless the no-Wi-Fi auto-play setting is
						// off and Wi-Fi is unavailable; in that case the bar shows but waits for
						// the play button.
						boolean nowifiplay = AccountManager.isNoWifiAutoPlay(AbstractMusicInfoActivity.this);
						if(!nowifiplay && !Common.isWifiAvailable(AbstractMusicInfoActivity.this)){

						}else{
							playMusic(musicfile,int_limit1);
							music_play.setImageResource(R.drawable.player_pause_selector);
						}
					}else if(info != null){
						txt_song_loadinfo.setVisibility(View.VISIBLE);
						txt_song_loadinfo.setText(info);
					}
				}else {
					ToastUtil.ToastShort(AbstractMusicInfoActivity.this,info != null ? info : getString(R.string.msg_default));
				}
			}else{
				ToastUtil.ToastShort(AbstractMusicInfoActivity.this,getString(R.string.msg_default));
			}
		}
	}
	
	/**
	 * Resolves a page to its single song, then hands the preview URL on to LoadMusicInfoTask.
	 */
	class LoadMusicOrderTask extends AsyncTask<String, Void, XmlPage> {

		String url ;
		public LoadMusicOrderTask(Context context) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getResources().getString(R.string.z_loading));
			mProgressDialog.show();
		}

		@Override
		protected XmlPage doInBackground(String... params) {
			XmlPage xmlPage = null;
			url = params[0];
			String mMobileNum = AccountManager.getUserPhone(AbstractMusicInfoActivity.this);
			final StringBuilder sb = new StringBuilder();
			sb.append(url);
			// Appends the phone number as a query parameter: "page" becomes "page?mbe=NUM" and
			// "page?id=1" becomes "page?id=1&mbe=NUM".
			if (sb.indexOf("?") == -1) {
				sb.append("?");
			} else {
				sb.append("&");
			}
			sb.append("mbe=");
			sb.append(mMobileNum);

			NetConnection conn = new NetConnection(AbstractMusicInfoActivity.this);
			try {
				InputStream is = conn.requestGetInputStream(sb.toString());
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new PageTypeXmlParser();
				if (is == null) {
					xmlPage = null;
				} else {
					xmlPage = (XmlPage) xmlParser.parse(is);
				}
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xmlPage;
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (isFinishing()) {
				Log.w(this.getClass().getName() + " is finishing.");
				return;
			}
			if (result != null) {
				List<XmlObject> list = result.getElements();
				// The page must hold exactly one block; anything else is logged and ignored
				// without a toast.
				if (list == null || list.isEmpty() || (list.size() != 1)) {
					Log.w("The subscribe entry category xml template is not supported");
					return;
				}
				XmlBlock block = (XmlBlock) list.get(0);
				// block type 40: song list
				if(block.getBlockType()==40){
					List<XmlObject> list2 = block.getElements();
					// The block must likewise hold exactly one song.
					if (list2 == null || list2.isEmpty() || (list2.size() != 1)) {
						Log.w("The subscribe entry category xml template is not supported");
						return;
					}
					
					XmlSong song = (XmlSong) list2.get(0);
					if(song != null){
						Song_Name = song.getSong_name();
						Song_Singer = song.getSinger();
						Song_Preview_Url = song.getSong_preview_url();
					}
					
					// A preview URL chains to LoadMusicInfoTask, which opens its own progress
					// dialog.
					if(Song_Preview_Url != null && Song_Preview_Url.length() > 0){
						LoadMusicInfoTask task = new LoadMusicInfoTask(AbstractMusicInfoActivity.this);
						task.execute(Song_Preview_Url);
					}else{
						// Without a preview URL, musicfile is built with whatever Url_Playing and
						// int_limit1 kept from an earlier load. Current playback is then paused
						// and the detail screen opened.
						musicfile = new MusicFile();
						musicfile.setSong_page_url(song_Page_Url);
						musicfile.setSong_preview_url(Song_Preview_Url);
						musicfile.setFilePath(Url_Playing);
						musicfile.setLimit(int_limit1);
						musicfile.setSong_name(Song_Name);
						musicfile.setSinger(Song_Singer);
						ToastUtil.ToastShort(AbstractMusicInfoActivity.this, R.string.msg_testlisten_fail);
						pauseMusic(null);
						launchDetail();
					}
					
				}
			} else {
				ToastUtil.ToastShort(AbstractMusicInfoActivity.this,getString(R.string.msg_default));
			}
		}
	}
	
	/**
	 * Opens the detail screen with musicfile under "key_read_mag". setmIsStopMusic(false) is
	 * called before startActivity, so the flag is already set when this activity's onPause runs.
	 */
	protected void launchDetail(){
		Intent intent = new Intent(AbstractMusicInfoActivity.this,MusicDetailActivity.class);
		intent.putExtra("key_read_mag", musicfile);
		setmIsStopMusic(false);
		startActivity(intent);
	}
	
	/**
	 * Forwards the lifecycle to the Umeng analytics agent after the superclass has handled it;
	 * onPause does the same.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
