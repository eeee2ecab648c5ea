/*
 * Keeps one ongoing notification that shows the current song and its play state, and tapping it
 * opens the song detail screen. updateNotification stores the song and its tap target and then
 * calls showMusicFileNotification. That method rebuilds the RemoteViews, which setRemoteViews
 * fills from the stored song, and reposts it. A null song goes to clearCurNotification instead.
 */
package com.galvovex.bjkx.bast.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.MusicDetailActivity;
import com.galvovex.bjkx.bast.entity.MusicFile;

/**
 * 音乐播放通知
 */
public class NotificationManagerMusicFileImpl extends AbstractNotificationManager {

    /**
     * Created lazily by getInstance, and the context from the first call is kept.
     */
    private static NotificationManagerMusicFileImpl instance;
    protected PendingIntent mPendingIntent;
    protected Notification mNotification;
    /**
     * Song last passed to updateNotification, read by setRemoteViews.
     */
    private MusicFile music ;
    private int defaults = Notification.DEFAULT_LIGHTS;


    public NotificationManagerMusicFileImpl(Context conetxt) {
        super(conetxt, 1000);
    }

    public static NotificationManagerMusicFileImpl getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationManagerMusicFileImpl(context);
        }
        return instance;
    }

    /**
     * Reuses the Notification but builds a new RemoteViews on each call. An empty placeholder
     * intent is used only when no tap target has been set.
     */
    private void showMusicFileNotification() {
        if (mNotification == null) {
            mNotification = new Notification();
        }

        if (null == mPendingIntent) {
            Intent intent = new Intent();
            mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mNotification.contentIntent = mPendingIntent;
        mNotification.defaults = defaults;
        mNotification.icon = R.drawable.z_mag_icon;
        // An ongoing notification cannot be swiped away by the user, and plain assignment replaces
        // any earlier flags.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        // 把创建的RemoteView和Notification关联起来
        mNotification.contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_musicfile_play);

        setRemoteViews(mNotification.contentView);

        mNotificationManager.notify(notifyId, mNotification);
    }

    @Override
    protected void setRemoteViews(RemoteViews views) {

        if (music == null) {
            views.setTextViewText(R.id.musicplay_name, "暂无歌曲");
            views.setTextViewText(R.id.musicplay_info, "");
        } else {
            views.setTextViewText(R.id.musicplay_name, music.getSong_name());
            // Loading shows a loading message, playing or resumed shows the playing text, and
            // every other state shows that playback has stopped.
            if (music.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_LOADING){
                views.setTextViewText(R.id.musicplay_name,music.getSong_name());
                views.setTextViewText(R.id.musicplay_info, "正在加载歌曲...");
            }else if(music.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING
                    || music.getPlayStatue() == IBinderMusicFileService.MESSAGE_PLAYMUSIC_RESUME){
                views.setTextViewText(R.id.musicplay_name,music.getSong_name());
                views.setTextViewText(R.id.musicplay_info, "正在播放...");
            }else {
                views.setTextViewText(R.id.musicplay_name,music.getSong_name());
                views.setTextViewText(R.id.musicplay_info, "播放已停止");
            }
        }
    }


    /**
     * 显示通知
     */
    public  void updateNotification(MusicFile music ,boolean isHasHead){
        // A null song clears the notification rather than posting the "no song" text that
        // setRemoteViews would show.
        if (music == null) {
            clearCurNotification();
        } else {
            this.music = music;
            // Repeated status updates post without lights or sound.
            defaults = 0;
            int notifyId = 1;
            Intent intent = new Intent(mContext, MusicDetailActivity.class);
            Bundle bundle = new Bundle();
            // The song travels under the "key_read_mag" key, which the detail screen must read to
            // find it.
            bundle.putSerializable("key_read_mag", music);

            intent.putExtras(bundle);
            mPendingIntent = PendingIntent.getActivity(mContext, notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            showMusicFileNotification();
        }
    }
}
