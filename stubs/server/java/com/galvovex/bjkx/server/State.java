package com.galvovex.bjkx.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * What the stand-in server keeps while it runs. State that belongs to a person is keyed by "who":
 * the user's id when the call names a known user, else the device id the app sends.
 */
public class State {

	public static class User {
		public final String id;
		public String phone = "";
		public String password = "";
		public String name = "";
		public String picUrl = "";
		public boolean toneOpen;
		boolean loggedIn;

		User(String id) {
			this.id = id;
		}
	}

	public static class Comment {
		public final String id;
		public final String newsId;
		public final String text;
		public final String date;
		public final User user;

		Comment(String id, String newsId, String text, String date, User user) {
			this.id = id;
			this.newsId = newsId;
			this.text = text;
			this.date = date;
			this.user = user;
		}
	}

	private final Random random = new Random();
	private int next = 1000;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final Set<String> paid = new HashSet<String>();
	/** who -> magazine id -> active (false: ended, can be renewed) */
	private final Map<String, Map<String, Boolean>> subscriptions = new HashMap<String, Map<String, Boolean>>();
	private final Set<String> trials = new HashSet<String>();
	private final Set<String> privileges = new HashSet<String>();
	/** who -> issue ids the next new-issue query hands out */
	private final Map<String, Set<String>> deliveries = new HashMap<String, Set<String>>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final Map<String, Set<String>> collections = new HashMap<String, Set<String>>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> statistics = new ArrayList<Map<String, String>>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	synchronized void reset() {
		users.clear();
		verifyCodes.clear();
		paid.clear();
		subscriptions.clear();
		trials.clear();
		privileges.clear();
		deliveries.clear();
		comments.clear();
		collections.clear();
		feedback.clear();
		statistics.clear();
		pictures.clear();
	}

	/** A fresh id: prefix and a number. */
	synchronized String newId(String prefix) {
		return prefix + (++next);
	}

	// ---- users and verify codes ----

	synchronized User addUser(String phone, String password, String name) {
		User user = new User(newId("U"));
		user.phone = phone;
		user.password = password;
		user.name = name;
		users.put(user.id, user);
		return user;
	}

	synchronized User userById(String id) {
		return users.get(id);
	}

	synchronized User userByPhone(String phone) {
		for (User user : users.values()) {
			if (!phone.isEmpty() && phone.equals(user.phone)) {
				return user;
			}
		}
		return null;
	}

	synchronized String issueVerifyCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		verifyCodes.put(phone, code);
		return code;
	}

	synchronized String verifyCode(String phone) {
		return verifyCodes.get(phone);
	}

	/** A phone or user id named by a test, as the key its state is kept under. */
	private String key(String user) {
		User found = userByPhone(user);
		return found != null ? found.id : user;
	}

	// ---- purchases ----

	synchronized void markPaid(String user, String thing) {
		paid.add(key(user) + " " + thing);
	}

	synchronized boolean paid(String who, String thing) {
		return paid.contains(who + " " + thing);
	}

	// ---- subscriptions, trials, privileges, deliveries ----

	/** 0 subscribed, 9 ended (can be renewed), 1 not subscribed: the values of isSubscribe. */
	synchronized int subscription(String who, String magazine) {
		Boolean active = subscriptionsOf(who).get(magazine);
		return active == null ? 1 : active ? 0 : 9;
	}

	synchronized void subscribe(String who, String magazine) {
		subscriptionsOf(who).put(magazine, true);
	}

	synchronized void endSubscription(String user, String magazine) {
		Map<String, Boolean> mine = subscriptionsOf(key(user));
		if (mine.containsKey(magazine)) {
			mine.put(magazine, false);
		}
	}

	/** Removes the subscription; false if there was none. */
	synchronized boolean unsubscribe(String who, String magazine) {
		return subscriptionsOf(who).remove(magazine) != null;
	}

	/** who's magazines, subscribed first-to-last, with active (true) or ended (false). */
	synchronized Map<String, Boolean> subscriptionsOf(String who) {
		Map<String, Boolean> mine = subscriptions.get(who);
		if (mine == null) {
			mine = new LinkedHashMap<String, Boolean>();
			subscriptions.put(who, mine);
		}
		return mine;
	}

	synchronized List<String> subscriptions(String user) {
		List<String> active = new ArrayList<String>();
		for (Map.Entry<String, Boolean> entry : subscriptionsOf(key(user)).entrySet()) {
			if (entry.getValue()) {
				active.add(entry.getKey());
			}
		}
		return active;
	}

	/** Records a free trial; false if who has tried this magazine before. */
	synchronized boolean startTrial(String who, String magazine) {
		return trials.add(who + " " + magazine);
	}

	synchronized void grantPrivilege(String who, String magazine) {
		privileges.add(who + " " + magazine);
	}

	synchronized boolean hasPrivilege(String who, String magazine) {
		return privileges.contains(who + " " + magazine);
	}

	synchronized void deliver(String who, String issue) {
		Set<String> queue = deliveries.get(who);
		if (queue == null) {
			queue = new LinkedHashSet<String>();
			deliveries.put(who, queue);
		}
		queue.add(issue);
	}

	/** The issues queued for who, removed from the queue. */
	synchronized List<String> takeDeliveries(String who) {
		Set<String> queue = deliveries.remove(who);
		return queue == null ? new ArrayList<String>() : new ArrayList<String>(queue);
	}

	// ---- comments and collections ----

	synchronized Comment addComment(String newsId, String text, User user) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Comment comment = new Comment(newId("C"), newsId, text, date, user);
		comments.add(0, comment);
		return comment;
	}

	/** The comments on a news item (newsId), or those a user wrote (user), newest first. */
	synchronized List<Comment> comments(String newsId, User user) {
		List<Comment> found = new ArrayList<Comment>();
		for (Comment comment : comments) {
			if (newsId != null ? comment.newsId.equals(newsId) : comment.user == user) {
				found.add(comment);
			}
		}
		return found;
	}

	synchronized List<String> commentTexts(String newsId) {
		List<String> texts = new ArrayList<String>();
		for (Comment comment : comments(newsId, null)) {
			texts.add(comment.text);
		}
		return texts;
	}

	synchronized void collect(String who, String newsId, boolean on) {
		Set<String> mine = collections.get(who);
		if (mine == null) {
			mine = new LinkedHashSet<String>();
			collections.put(who, mine);
		}
		if (on) {
			mine.add(newsId);
		} else {
			mine.remove(newsId);
		}
	}

	synchronized List<String> collections(String user) {
		Set<String> mine = collections.get(key(user));
		return mine == null ? new ArrayList<String>() : new ArrayList<String>(mine);
	}

	// ---- what arrived: feedback, statistics, pictures ----

	synchronized void addFeedback(Map<String, String> entry) {
		feedback.add(entry);
	}

	synchronized List<Map<String, String>> feedback() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	synchronized void addStatistic(Map<String, String> entry) {
		statistics.add(entry);
	}

	synchronized List<Map<String, String>> statistics() {
		return new ArrayList<Map<String, String>>(statistics);
	}

	/** Keeps an uploaded picture; returns its id. */
	synchronized String addPicture(byte[] jpeg) {
		String id = newId("P");
		pictures.put(id, jpeg);
		return id;
	}

	synchronized byte[] picture(String id) {
		return pictures.get(id);
	}
}
