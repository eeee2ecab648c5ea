/*
 * Checks on a timer for magazine issues that can be downloaded. schedule sets a wake-up alarm that
 * broadcasts to AlarmReceiver, carrying the notifyCallback flag. startQueryDownloadTask runs a
 * thread that first starts two alert threads, one for a recommended magazine and one for online
 * news. It then fetches and parses the download list and turns new entries into waiting download
 * tasks, which it hands to the IFeedback callback. Every outcome (new tasks, an empty list or a
 * failure) re-arms the alarm. mNotificationManagerImpl is only assigned inside schedule, so
 * schedule must be called before a query reaches any alert code.
 */
package com.galvovex.bjkx.bast.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.LocalMagazinePersistence;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.service.receiver.AlarmReceiver;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponseItem;
import com.galvovex.bjkx.file.LocalFileManager;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 该类提供定时查询可下载的杂志列表
 *
 */
public class QueryTimer {
	/**
	 * Extension given to every save path built by buildDownloadSaveFilePath, replacing the
	 * extension in the URL.
	 */
	public static final String PAPER_SUFFIX_TMP = "xebt";
	/**
	 * 具体功能操作的上下文对象
	 */
	private Context mContext;

	/**
	 * Fetched again from the system alarm service on each schedule call.
	 */
	private AlarmManager timer;

	/**
	 * Singleton fetched in schedule; the alert threads and buildDownloadTaskList post alerts
	 * through it.
	 */
	private NotificationManagerImpl mNotificationManagerImpl;

	/**
	 * 格式化和解析日期时间的简单时间格式
	 */
	private SimpleDateFormat sdf;

	/**
	 * 下次查询的延迟时间 单位为毫秒
	 */
	private long delay_retry = 0;

	/**
	 * 回调对象，用来通知查询结果、更新下载任务列表、反馈任务和下载队列状态信息。
	 */
	private IFeedback callback;

	/**
	 * Holds the flag from the most recent schedule call; every internal reschedule passes false.
	 */
	private boolean manual;

	private LocalFileManager mLocalFileManager;

	/**
	 * Keeps the last alerted item id under two keys, so the same recommended magazine or news item
	 * is not alerted twice.
	 */
	private MagPrefs prefs;

	public QueryTimer(Context context, IFeedback callback) {
		mContext = context;
		// The same pattern stamps each task's product date and parses each item's publish time.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		this.callback = callback;
		mLocalFileManager = new LocalFileManager(mContext);
		prefs = new MagPrefs(mContext);
	}

	/**
	 * 定时指定query的时间
	 * 
	 * @param time
	 *            离计时器启动的时间
	 * @param notifyCallback
	 *            查询结束后是否需要回调给客户端
	 * @param manual
	 *            是否手动查询，true,手动 false,自动
	 */
	public void schedule(long time, boolean notifyCallback, boolean manual) {
		this.manual = manual;

		// The flag rides in the intent extras so the receiver gets it back when the alarm fires.
		Bundle data = new Bundle();
		data.putBoolean("notifyCallback", notifyCallback);

		Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.setAction("com.wefound.epaper.magazine.action.download.transfer");
		intent.putExtras(data);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the new
		// extras; setting an alarm with an equal PendingIntent replaces the earlier one, so only
		// one query alarm is pending at a time.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// time is a delay from now, not an absolute time; for example, 60000 fires one minute
		// after this call.
		long atTime = System.currentTimeMillis() + time;

		mNotificationManagerImpl = NotificationManagerImpl
				.getInstance(mContext);

		// 获取AlarmManager系统服务
		timer = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// 设置定时启动，需要注意系统提供的日期时间格式是距离1970年1月1日开始的时间(毫秒)
		timer.set(AlarmManager.RTC_WAKEUP, atTime, sender);

		StringBuilder log = new StringBuilder();
		log.append("The query timer will schedule at ").append(time).append(
				" ms, the query operation will");
		// Builds either "will need to notify" or "will do not need to notify" for the debug log.
		if (!notifyCallback) {
			log.append(" do not");
		}
		log.append(" need to notify the client.");
		Log.d(log.toString());

		SimpleDateFormat sdfDebug = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		Log.debug("The query at time=" + sdfDebug.format(new Date(atTime)));
	}

	public void schedule(boolean notifyCallback, boolean manual) {
		// A delay of 0 puts the alarm at the current time, so it fires as soon as the system
		// delivers it.
		schedule(0, notifyCallback, manual);
	}

	/**
	 * 启动查询下载任务的线程
	 * 
	 * @param notifyCallback
	 *            查询结束后是否需要回调给客户端
	 */
	public void startQueryDownloadTask(boolean notifyCallback) {
		// Each call starts a separate thread, and the call returns without waiting for the query.
		QueryDownloadTask queryDownloadTask = new QueryDownloadTask(
				notifyCallback);
		queryDownloadTask.start();
	}

	/**
	 * 推荐期刊查询提醒
	 */
	private void queryRecommendNotification() {
		// Runs on its own thread so the main query is not held up; failures are only logged and do
		// not reschedule anything.
		new Thread() {
			public void run() {
				Log
						.d("---------------------recommend mag query----------------");
				try {
					StringBuilder sbUrl = new StringBuilder();
					sbUrl.append("http://ossif.example/ossnaif");
					sbUrl.append("/naif/recommend.do");

					NetConnection conn = new NetConnection(mContext);
					InputStream is = conn.requestGetInputStream(sbUrl
							.toString());

					is = Common.printInputStream(is);
					IXmlParser pushXmlParser = new PageTypeXmlParser();
					XmlPage xmlPage = (XmlPage) pushXmlParser.parse(is);
					List<XmlObject> list = xmlPage.getElements();

					List<XmlItem> tasks = new ArrayList<XmlItem>();

					if (list == null || list.isEmpty() || list.size() < 1) {
						Log
								.w("The paper list xml template is not supported");
					} else {
						for (int i = 0; i < list.size(); i++) {
							Log.e("---------" + list.get(i));
							
							// Each element is cast to XmlBlock; any other element type throws
							// ClassCastException, which the outer catch logs, ending this pass.
							XmlBlock tmp = (XmlBlock) list.get(i);
							Log.e("block type = " + tmp.getBlockType());
							// Selects on product type, unlike the news query, which selects on
							// block type; only product type 1 is handled.
							switch (tmp.getProductType()) {
							case 1:
								List<XmlObject> items = tmp.getElements();
								// Takes only the first item of the block; an empty block makes
								// get(0) throw, which the generic catch logs.
								for (int j = 0; j < 1; j++) {
									XmlItem xmlItem = (XmlItem) items.get(j);
									tasks.add(xmlItem);

									Log.e("title = " + xmlItem.getTitle()
											+ ", " + xmlItem.getSubTitle()
											+ ", id = " + xmlItem.getId());

									int id = prefs
											.getIntValueByKey("recommend_mag_notify");
									// A non-numeric id throws NumberFormatException, and the
									// generic catch logs it.
									int itemId = Integer.parseInt(xmlItem.getId());

									Log.e("prefs id = " + id
											+ ", item id = " + itemId);
									// The alert fires only when the id changes: with 12 stored and
									// item 15 returned, 15 is saved and an alert is posted, and a
									// later query that returns 15 posts nothing.
									if (!(id == itemId)) {
										prefs
												.saveIntValueToSharePreferences(
														"recommend_mag_notify",
														itemId);
										mNotificationManagerImpl
												.updateRecommendMagAlert(xmlItem);
									}
								}
								break;
							default:
								break;
							}
						}
					}
				} catch (ConnectionException e) {
					e.printStackTrace();
					Log.w("" + e);
				} catch (Exception e) {
					e.printStackTrace();
					Log.w("" + e);
				}
			};
		}.start();
	}

	/**
	 * 在线新闻查询提醒
	 */
	private void queryOnlineNewsNotification() {
		new Thread() {
			public void run() {
				Log
						.d("---------------------online news query----------------");
				try {
					StringBuilder sbUrl = new StringBuilder();
					sbUrl.append("http://app.example/kxInter");
					sbUrl.append("/push.do");

					NetConnection conn = new NetConnection(mContext);
					InputStream is = conn.requestGetInputStream(sbUrl
							.toString());

					is = Common.printInputStream(is);
					IXmlParser pushXmlParser = new PageTypeXmlParser();
					XmlPage xmlPage = (XmlPage) pushXmlParser.parse(is);
					List<XmlObject> list = xmlPage.getElements();

					List<XmlItem> tasks = new ArrayList<XmlItem>();

					if (list == null || list.isEmpty() || list.size() < 1) {
						Log
								.w("The paper list xml template is not supported");
					} else {
						for (int i = 0; i < list.size(); i++) {
							Log.e("---------" + list.get(i));

							XmlBlock tmp = (XmlBlock) list.get(i);
							Log.e("block type = " + tmp.getBlockType());
							// Only blocks of the news-title type are read; all others are ignored.
							switch (tmp.getBlockType()) {
							case XmlBlock.BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM:
								List<XmlObject> items = tmp.getElements();
								// The size check means an empty block is skipped rather than
								// throwing.
								if (items != null && items.size() >= 1) {
									for (int j = 0; j < 1; j++) {
										XmlItem xmlItem = (XmlItem) items
												.get(j);
										tasks.add(xmlItem);

										Log.e("title = "
												+ xmlItem.getTitle() + ", "
												+ xmlItem.getSubTitle()
												+ ", id = " + xmlItem.getId());

										int id = prefs
												.getIntValueByKey("online_news_notify");
										int itemId = Integer.parseInt(xmlItem
												.getId());

										Log.e("prefs id = " + id
												+ ", item id = " + itemId);
										if (!(id == itemId)) {
											prefs
													.saveIntValueToSharePreferences(
															"online_news_notify",
															itemId);
											mNotificationManagerImpl
													.updateNewsPushAlert(xmlItem);
										}
									}
								}
								break;
							default:
								break;
							}
						}
					}
				} catch (ConnectionException e) {
					e.printStackTrace();
					Log.w("" + e);
				} catch (Exception e) {
					e.printStackTrace();
					Log.w("" + e);
				}
			};
		}.start();
	}

	/**
	 * Reports zero tasks with the failure type, then retries after a fixed minute, with no client
	 * callback and marked as automatic.
	 */
	private void handleException(boolean notify, int msgType) {
		if (callback != null)
			callback.notifyQueryResult(0, notify, msgType);

		delay_retry = 60 * 1000;
		schedule(delay_retry, false, false);
		Log.debug("Handle exception message type " + msgType);
	}

	/**
	 * Skips an item when a local magazine already has its message id or a queued task has the same
	 * id. Otherwise it builds a waiting task starting from zero bytes and zero failures. The
	 * database is opened for the whole loop and closed afterwards.
	 */
	private List<DownloadTask> buildDownloadTaskList(List<XmlResponseItem> list) {
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		LocalMagazinePersistence lmp = new LocalMagazinePersistence(mContext);
		lmp.open();
		for (XmlResponseItem item : list) {
			// 确保不对一份杂志重复下载
			Expression expression = new Expression();
			expression.eq(DatabaseHelper.MagazineTaskColumns.id.toString(),
					item.getMsgId());
			List<Cache> queryList = lmp.query(expression);
			if (queryList != null && !queryList.isEmpty()) {
				Log.w("Task id = " + item.getMsgId()
						+ " has already a local magazine. Don't need download again.");
				continue;
			}

			// 确保不对下载队列中存在的任务在重复加入
			if (existTaskinQueue(item.getMsgId())) {
				Log.w("Task id = " + item.getMsgId()
						+ " has already exist in download queue.");
				continue;
			}

			MagazineXebTask task = new MagazineXebTask();
			task.setId(item.getMsgId());
			task.setUrl(item.getPaperUrl());
			task.setStatus(ITaskStatus.STATUS_WAITING);
			task.setCreateTaskTime(System.currentTimeMillis());
			task.setFailureTimes(0);
			task.setSpeed(0);
			// The file name comes from the last segment of the paper URL; see
			// buildDownloadSaveFilePath.
			task.setFilePath(buildDownloadSaveFilePath(item.getPaperUrl()));
			task.setMagazineName(item.getProductName());
			task.setProductName(item.getPaperTitle());
			task.setProductId(item.getProductId());
			// The product date is the time the task was built, not a date taken from the response.
			task.setProductDate(sdf.format(new Date()));
			task.setDescription("");
			task.setRange(0);
			task.setFileSize(item.getFileSize());
			task.setLock(false);
			task.setPrice(0);
			task.setPt(item.getPt());
			task.setPoint(item.getPoint());
			task.setRepeat(item.getRepeat());
			task.setvType(item.getvType());
			try {
				// The publish time is parsed with the same pattern; a missing or unparseable value
				// falls back to the current time.
				long time = sdf.parse(item.getPubTime()).getTime();
				task.setPubTime(time);
			} catch (Exception e) {
				task.setPubTime(System.currentTimeMillis());
				e.printStackTrace();
			}
			// 只有pt为1的任务才加入下载列表
			if (task.getPt() == 1) {
				tasks.add(task);
			}
		}
		lmp.close();
		// The new-paper alert is posted only when at least one task remains.
		if (tasks != null && tasks.size() >= 1)
			mNotificationManagerImpl.updateNewPaperAlert(tasks);

		return tasks;
	}

	/**
	 * 判断任务是否已经在下载列表中存在
	 */
	private boolean existTaskinQueue(String id) {
		boolean result = false;

		if (callback == null) {
			Log.w("Unexpected IFeedback object null.");
		} else {
			// The callback must be a DownloadService; any other IFeedback makes this cast throw.
			DownloadService service = (DownloadService) callback;
			DownloadTaskQueue queue = service.getDownloadQueue();
			if (queue != null) {
				// Linear scan by task id; it stops at the first match.
				Iterator<DownloadTask> iterator = queue.iterator();
				while (iterator.hasNext()) {
					DownloadTask downloadTask = iterator.next();
					if (downloadTask.getId().equals(id)) {
						result = true;
						break;
					}
				}
			} else {
				Log.w("Unexpected download queue null.");
			}
		}
		return result;
	}

	private String buildDownloadSaveFilePath(String url) {
		// The URL needs a dot after its last slash. For example, ".../a/mag_0312.pdf" becomes the
		// download directory plus "/mag_0312.xebt". Without such a dot, substring throws.
		return mLocalFileManager
				.getPath("key_download")
				+ File.separatorChar
				+ url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'))
				+ "." + PAPER_SUFFIX_TMP;
	}

	/**
	 * 包含查询可下载的杂志、报纸列表和查询在线新闻的提醒，
	 */
	private class QueryDownloadTask extends Thread {
		/**
		 * Passed through to every notifyQueryResult call so the client knows whether to react.
		 */
		boolean notify;

		public QueryDownloadTask(boolean notify) {
			this.notify = notify;
		}

		public void run() {
			// Both alert threads are started and not waited for; they run alongside the main query
			// below.
			queryRecommendNotification();// 推荐期刊查询提醒
			queryOnlineNewsNotification();// 在线新闻查询提醒

			XmlResponse response;
			try {
				NetConnection conn = new NetConnection(mContext);
				StringBuilder sbUrl = new StringBuilder();
				sbUrl.append("http://mobile.example/req");
				sbUrl.append("/mncp/npdis/dl_inq.do");
				sbUrl.append("?pt=1");
				InputStream is = conn.requestGetInputStream(sbUrl.toString());

				is = Common.printInputStream(is);
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				response = (XmlResponse) xmlParser.parse(is);
			} catch (ConnectionException e) {
				// Uses the message type carried by the exception; any other failure, such as a
				// parse error, is reported as 999.
				handleException(notify, e.getMsgType());
				e.printStackTrace();
				Log.w("" + e);
				return;
			} catch (Exception e) {
				handleException(notify, 999);
				e.printStackTrace();
				Log.w("" + e);
				return;
			}

			List<XmlResponseItem> list = response.getElements();
			if (list == null || list.isEmpty()) {
				if (callback != null)
					callback.notifyQueryResult(0, notify, 1012);
				// The server's interval is in seconds; for example, 3600 gives 3,600,000 ms. The
				// long literal keeps the multiplication in long arithmetic.
				delay_retry = response.getInterval() * 1000L;
				schedule(delay_retry, false, false);
				Log
						.i("Query list is empty, schedule timer to start the task after "
								+ delay_retry);
			} else {
				List<DownloadTask> tasks = buildDownloadTaskList(list);
				if (callback != null) {
					// New tasks are reported as their count with type 1013. Otherwise the client
					// gets 0 with 1012 and is asked to restart tasks that failed earlier in its
					// queue.
					if (tasks.size() > 0) {
						callback.notifyQueryResult(tasks.size(), notify, 1013);
					} else {
						callback.notifyQueryResult(0, notify, 1012);
						callback.reStartErrorTaskInQueue();
					}

					// Called even when the list is empty.
					callback.addTaskList(tasks);
				} else
					Log.w("callback object is null, can't add task list.");

				// The timer is re-armed with the server interval after a successful pass too, so
				// the query keeps repeating.
				delay_retry = response.getInterval() * 1000L;
				schedule(delay_retry, false, false);
				Log.i("Query list success, add " + tasks.size()
						+ " tasks, schedule timer to start the task after "
						+ delay_retry);
			}
		}

	}
}
