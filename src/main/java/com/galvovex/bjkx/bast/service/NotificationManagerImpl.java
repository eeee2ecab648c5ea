/*
 * Builds and posts status-bar notifications for magazine downloads, new-magazine alerts,
 * recommended-magazine alerts and pushed news. Each public update method sets the shared mode,
 * title, sound/light defaults and tap PendingIntent, then calls showXebDownloadNotification. That
 * method builds a fresh RemoteViews, fills it through setRemoteViews according to the current
 * mode, and posts it with the mode value as the notification id. Finished downloads are tracked in
 * notifyIds by magazine id, and that map drives the completion title, the tap target and the count
 * badge. The update methods are synchronized on the instance, but clearNotification is not.
 */
package com.galvovex.bjkx.bast.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.activities.MainActivity;
import com.galvovex.bjkx.bast.activities.OnlineNewsReaderActivity;
import com.galvovex.bjkx.bast.activities.SubMagazineInfoActivity;
import com.galvovex.bjkx.bast.activities.XebMagazineReaderActivity;
import com.galvovex.bjkx.bast.activities.XebPaperReaderActivity;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.LocalMagazinePersistence;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.cache.OnlineNewsInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class NotificationManagerImpl extends AbstractNotificationManager {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static NotificationManagerImpl instance;
    /**
     * The four mode values are also the ids passed to notify, so each mode has its own
     * notification slot and a new post in the same mode replaces the old one.
     */
    private final int NOTIFICATION_TYPE_XEB_DONWLOAD = 0;
    private final int NOTIFICATION_TYPE_NEW_PAPER_ALERT = 1;
    private final int NOTIFICATION_TYPE_RECOMMEND_MAG_ALERT = 2;
    private final int NOTIFICATION_TYPE_NEWS_PUSH_ALERT = 3;

    /**
     * Current mode, written first by every update method. setRemoteViews reads it to pick a layout
     * branch, and showXebDownloadNotification uses it as the notification id.
     */
    private int NOTIFICATION_TYPE = NOTIFICATION_TYPE_XEB_DONWLOAD;
    /**
     * Tap target that each update method replaces. showXebDownloadNotification builds an empty
     * placeholder only when nothing has been set yet.
     */
    protected PendingIntent mPendingIntent;
    protected Notification mNotification;
    /**
     * Shown until an update method replaces it.
     */
    private String title = "目前暂无杂志下载";
    /**
     * Last download task, read by setRemoteViews only in download mode, so updateXebDownload must
     * assign it before that mode is drawn.
     */
    private MagazineXebTask task;
    /**
     * Copied into Notification.defaults. updateXebDownload sets it to 0 and the news and recommend
     * alerts set lights, while updateNewPaperAlert keeps whatever the previous call left.
     */
    private int defaults = Notification.DEFAULT_LIGHTS;

    public NotificationManagerImpl(Context conetxt) {
        super(conetxt, 0);
    }

    /**
     * The context from the first call is kept, and later contexts are ignored; the null check is
     * not synchronized.
     */
    public static NotificationManagerImpl getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationManagerImpl(context);
        }
        return instance;
    }

    /**
     * Reuses one Notification object but builds a new RemoteViews on every call, so no text from
     * the previous mode carries over.
     */
    private void showXebDownloadNotification() {
        if (mNotification == null) {
            mNotification = new Notification();
        }

        if (null == mPendingIntent) {
            Intent intent = new Intent();
            mPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mNotification.contentIntent = mPendingIntent;
        mNotification.defaults = defaults;
        mNotification.icon = R.drawable.z_mag_icon;
        // Plain assignment replaces any earlier flags, and tapping the notification dismisses it.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        // 把创建的RemoteView和Notification关联起来
        mNotification.contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_download_xeb);

        setRemoteViews(mNotification.contentView);

        mNotificationManager.notify(NOTIFICATION_TYPE, mNotification);
    }

    @Override
    protected void setRemoteViews(RemoteViews views) {

        if (NOTIFICATION_TYPE == NOTIFICATION_TYPE_XEB_DONWLOAD) {
            // Size and received bytes are narrowed to int before any arithmetic.
            int length = (int) task.getFileSize();
            int range = (int) task.getRange();
            int speed = task.getSpeed();
            if (!TextUtils.isEmpty(title)) {
                views.setTextViewText(R.id.name, title);
            }

            // With an unknown or zero size, only the info line is cleared, which avoids dividing
            // by zero below.
            if (length > 0) {
                String progress_range = numberFormat(range, true);
                String progress_length = numberFormat(length, true);
                StringBuilder progress_speed = new StringBuilder();
                progress_speed.append(numberFormat(speed, false));
                progress_speed.append("/S");
                // The widening to long keeps range*100 from overflowing int for large files. For
                // example, range 512000 of length 2048000 gives 51200000/2048000 = 25.
                int percentage = (int) ((long) range * 100 / length);

                views.setTextViewText(R.id.range, progress_range + "/" + progress_length);

                views.setProgressBar(R.id.progress, 100, percentage, false);
                views.setTextViewText(R.id.speed, progress_speed);
                views.setTextViewText(R.id.info, "");


                // Once every byte has arrived, the progress text and bar are blanked and the info
                // line becomes the tap prompt.
                if (range == length && range > 0) {
                    views.setTextViewText(R.id.range, "");
                    views.setTextViewText(R.id.speed, "");
                    views.setProgressBar(R.id.progress, 100, 0, false);
                    views.setTextViewText(R.id.info, "点击查看");

                }
            } else {
                views.setTextViewText(R.id.info, "");
            }
            // The badge shows how many finished downloads notifyIds holds at the moment, not the
            // progress of this task.
            views.setViewVisibility(R.id.news_count, View.VISIBLE);
            views.setViewVisibility(R.id.news_count_icon, View.VISIBLE);
            StringBuilder buffer = new StringBuilder();
            buffer.append(notifyIds.size());
            if (!TextUtils.isEmpty(buffer)) {
                views.setTextViewText(R.id.news_count, buffer);
            }
        } else if (NOTIFICATION_TYPE == NOTIFICATION_TYPE_NEW_PAPER_ALERT) {
            // The three alert modes show only the title and a fixed prompt, and they hide the
            // badge.
            if (!TextUtils.isEmpty(title)) {
                views.setTextViewText(R.id.name, title);
            }
            views.setTextViewText(R.id.info, "点击更新杂志");
            views.setViewVisibility(R.id.news_count, View.GONE);
            views.setViewVisibility(R.id.news_count_icon, View.GONE);
        } else if (NOTIFICATION_TYPE == NOTIFICATION_TYPE_RECOMMEND_MAG_ALERT) {
            if (!TextUtils.isEmpty(title)) {
                views.setTextViewText(R.id.name, title);
            }
            views.setTextViewText(R.id.info, "点击查看");
            views.setViewVisibility(R.id.news_count, View.GONE);
            views.setViewVisibility(R.id.news_count_icon, View.GONE);
        } else if (NOTIFICATION_TYPE == NOTIFICATION_TYPE_NEWS_PUSH_ALERT) {
            if (!TextUtils.isEmpty(title)) {
                views.setTextViewText(R.id.name, title);
            }
            views.setTextViewText(R.id.info, "点击阅读新闻");
            views.setViewVisibility(R.id.news_count, View.GONE);
            views.setViewVisibility(R.id.news_count_icon, View.GONE);

        }

    }

    /**
     * Completion is detected from the task's own byte counts. Only a finished download whose
     * magazine exists in the local database is recorded and counted; the isRefresh argument is not
     * read.
     */
    public synchronized void updateXebDownload(MagazineXebTask task, boolean isRefresh) {
        NOTIFICATION_TYPE = NOTIFICATION_TYPE_XEB_DONWLOAD;
        this.task = task;
        title = task.getMagazineName();
        Magazine magazine = null;
        int notifyId = 1;
        int count = 0;
        String id = task.getId();

        // Both conditions are required, so a task of size 0 never counts as complete.
        boolean isComplete = (task.getRange() == task.getFileSize() && task.getRange() > 0);
        // Progress updates arrive repeatedly, so they post without lights or sound.
        defaults = 0;

        if (isComplete) {
            magazine = getPaperInfo(id);
            if (magazine == null) {
                // A finished task with no local record posts nothing at all.
                return;
            }

            // The new id goes into notifyIds before count is read, so the count includes this
            // download; with one earlier entry, count becomes 2.
            notifyId = buildUniqueNotifyId();
            saveNotifyId(id, notifyId);


            count = notifyIds.size();
            if (count > 1) {
                title = new StringBuilder().append(notifyIds.size()).append("份杂志下载完成").toString();
            } else if (count == 1) {
                title = new StringBuilder().append(task.getMagazineName()).append("下载完成").toString();
            } else {
                title = task.getMagazineName();
            }
        }

        // Downloads still in progress use notifyId 1 as the request code, while completions use
        // their stored id, so their PendingIntents stay distinct.
        if (count > 1 || !isComplete) {
            //下载多个杂志 或者 下载中（默认跳到主界面，不跳到杂志阅读）
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_tab_mag", true);
            intent.putExtras(bundle);
            mPendingIntent = PendingIntent.getActivity(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (count == 1) {
            //下载完成一个杂志

            Intent intent = new Intent(mContext, XebPaperReaderActivity.class);

            // A vType of "1" opens the magazine reader, and any other value, including null, opens
            // the paper reader.
            if ("1".equals(magazine.getvType())) {
                intent.setClass(mContext, XebMagazineReaderActivity.class);
            } else {
                intent.setClass(mContext, XebPaperReaderActivity.class);
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("key_read_mag", magazine);
            intent.putExtras(bundle);
            mPendingIntent = PendingIntent.getActivity(mContext, notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        showXebDownloadNotification();
    }

    /**
     * A null list posts nothing. An empty list still posts, keeping the previous title, and the
     * defaults left by the last call are reused.
     */
    public synchronized void updateNewPaperAlert(List<DownloadTask> tasks) {
        NOTIFICATION_TYPE = NOTIFICATION_TYPE_NEW_PAPER_ALERT;

        if (tasks != null) {
            int size = tasks.size();
            if (size > 1) {
                title = new StringBuilder().append(size).append("份杂志有最新更新").toString();
            } else if (size == 1) {
                // Assumes that a single-element list holds a MagazineXebTask.
                MagazineXebTask task = (MagazineXebTask) tasks.get(0);
                if (task != null) {
                    title = new StringBuilder().append(task.getMagazineName()).append("有最新杂志").toString();
                }
            }

            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_new_paper_update", true);
            bundle.putBoolean("key_tab_mag", true);
            intent.putExtras(bundle);
            // Request code 0 with FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent
            // instead of updating its extras.
            mPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            showXebDownloadNotification();
        }
    }

    /**
     * With an empty href, the tap opens the main screen. Otherwise the item's title, link, image
     * and id are packed into an OnlineNewsInfo and passed to the news reader.
     */
    public synchronized void updateNewsPushAlert(XmlItem xmlItem) {
        NOTIFICATION_TYPE = NOTIFICATION_TYPE_NEWS_PUSH_ALERT;

        if (null != xmlItem) {
            title = xmlItem.getTitle();
            defaults = Notification.DEFAULT_LIGHTS;

            Intent intent = null;
            Log.e("----------href = " + xmlItem.getHref());
            if (TextUtils.isEmpty(xmlItem.getHref())) {
                intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_new_paper_update", true);
                intent.putExtras(bundle);

                mPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {

                List<Cache> list = new ArrayList<Cache>();
                OnlineNewsInfo onlineNewsInfo = new OnlineNewsInfo();
                onlineNewsInfo.setTitle(xmlItem.getTitle());
                onlineNewsInfo.setUrl(xmlItem.getHref());
                onlineNewsInfo.setImg(xmlItem.getImg());
                onlineNewsInfo.setId(xmlItem.getId());
                list.add(onlineNewsInfo);

                intent = new Intent(mContext, OnlineNewsReaderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("push", true);
                bundle.putSerializable("online_news_info", onlineNewsInfo);
                intent.putExtras(bundle);

                // Request code 2 is also used by the recommend alert, but the target activities
                // differ, so the two PendingIntents do not match.
                mPendingIntent = PendingIntent.getActivity(mContext, 2, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            showXebDownloadNotification();
        }
    }

    /**
     * Same flow as the news push, except that a non-empty href goes as the "url" extra to the
     * magazine info screen.
     */
    public synchronized void updateRecommendMagAlert(XmlItem xmlItem) {
        NOTIFICATION_TYPE = NOTIFICATION_TYPE_RECOMMEND_MAG_ALERT;

        if (null != xmlItem) {
            title = xmlItem.getTitle();
            defaults = Notification.DEFAULT_LIGHTS;

            Intent intent = null;
            Log.e("----------href = " + xmlItem.getHref());
            if (TextUtils.isEmpty(xmlItem.getHref())) {
                intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_new_paper_update", true);
                intent.putExtras(bundle);

                mPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {

                List<Cache> list = new ArrayList<Cache>();
                OnlineNewsInfo onlineNewsInfo = new OnlineNewsInfo();
                onlineNewsInfo.setTitle(xmlItem.getTitle());
                onlineNewsInfo.setUrl(xmlItem.getHref());
                onlineNewsInfo.setImg(xmlItem.getImg());
                onlineNewsInfo.setId(xmlItem.getId());
                list.add(onlineNewsInfo);

                intent = new Intent(mContext, SubMagazineInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("push", true);
                bundle.putString("url", xmlItem.getHref());
                intent.putExtras(bundle);

                mPendingIntent = PendingIntent.getActivity(mContext, 2, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            showXebDownloadNotification();
        }
    }

    /**
     * An empty id is ignored, and a repeated id overwrites its earlier notify id.
     */
    private void saveNotifyId(String id, int notifyId) {
        if (!TextUtils.isEmpty(id)) {
            if (notifyIds == null) {
                notifyIds = new Hashtable<String, Integer>();
            }

            notifyIds.put(id, notifyId);
        }
    }

    /**
     * The result is always at least 2 and one more than the largest stored value. For example,
     * stored values {2, 5} give 6, and an empty map gives 2.
     */
    private int buildUniqueNotifyId() {
        int max = 1;
        Collection<Integer> ids = notifyIds.values();
        Iterator<Integer> iterator = ids.iterator();
        while (iterator.hasNext()) {
            Integer n = iterator.next();
            if (n > max) {
                max = n;
            }
        }

        return max + 1;
    }

    /**
     * 清除杂志对应的通知
     */
    public void clearNotification(String magazineId) {
        // Runs only for a tracked magazine, and the map entry is dropped only when a notification
        // manager exists.
        if (!TextUtils.isEmpty(magazineId) && notifyIds != null && notifyIds.containsKey(magazineId)) {
            if (mNotificationManager != null) {
                // Download notifications are posted under the mode id 0, so that is the id
                // cancelled here.
                mNotificationManager.cancel(NOTIFICATION_TYPE_XEB_DONWLOAD);
                notifyIds.remove(magazineId);
            }
        }
    }

    /**
     * Looks up the first local row whose id column equals docID and returns it as a Magazine. An
     * empty id or no match gives null.
     */
    private Magazine getPaperInfo(String docID) {
        if (TextUtils.isEmpty(docID)) {
            return null;
        }

        LocalMagazinePersistence lpp = new LocalMagazinePersistence(mContext);
        lpp.open();
        Expression expression = new Expression();
        expression.eq(DatabaseHelper.MagazineColumns.id.toString(), docID);
        List<Cache> list = lpp.query(expression);
        // The store is closed before the result is checked, so it is released whether or not a row
        // was found.
        lpp.close();

        if (list != null && list.size() > 0) {
            Magazine paper = (Magazine) list.get(0);

            return paper;
        }

        return null;
    }

}
