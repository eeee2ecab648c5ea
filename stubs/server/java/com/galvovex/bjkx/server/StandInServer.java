package com.galvovex.bjkx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app calls and that can't be had here: the content server (magazine
 * home, recommendations, magazine pages, subscriptions, issue downloads, push and new-issue
 * queries), the news server (channels, lists, articles, comments, collections), the music server
 * (song pages, previews, song files, ring-back tone), the account server (device ids, verify
 * codes, register, login, password reset, avatars) and the feedback, statistics, app
 * recommendation and version-check servers.
 *
 * It listens on 127.0.0.1 on a free port and is reached as an HTTP proxy (the JVM properties
 * http.proxyHost/http.proxyPort), so every request arrives with the full URL written in the code;
 * it is answered by its path, whatever the host (the hosts vary in the code for one service). Pages are built from the data folder (stubs/server/data, or the system property
 * standin.data) and from what it was sent; nothing of it is kept after it stops.
 *
 * Users, verify codes, subscriptions, trials, comments, collections, feedback and statistics are
 * real state while it runs. Purchases stay unpaid: subscribing and renewing a magazine, its
 * privilege offer, ordering a song and opening the ring-back tone give the unpaid answer (result
 * 201, or 2005 for the tone) unless a test calls {@link #markPaid(String, String)} for that user
 * and thing; no request can. Free trials: every user (or device)
 * may try each magazine once; the trial queues the magazine's newest issue, which the next
 * new-issue query (dl_inq.do) hands out; a second trial of that magazine is refused (result 1).
 *
 * Start it with {@link #start()} (tests, once per JVM) or {@link #main(String[])} (standalone).
 */
public class StandInServer {

	/** One route's work: read the call, answer it. */
	public interface Handler {
		void serve(Call call) throws IOException;
	}

	private static StandInServer running;

	final Data data;
	final State state = new State();
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public StandInServer(File dataDir) throws IOException {
		data = new Data(dataDir);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::dispatch);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		route("/img/", this::image);
		// one handler per area; each registers its own routes
		new MagazineHandler(this);
		new IssueHandler(this);
		new NewsHandler(this);
		new MusicHandler(this);
		new AccountHandler(this);
		new SettingsHandler(this);
		// started from a daemon thread, its dispatcher thread is a daemon too and never holds the JVM
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The server of this JVM, started on first call, with http.proxyHost/http.proxyPort pointing at
	 * it so that the app's HttpURLConnection requests reach it.
	 */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			running = new StandInServer(new File(System.getProperty("standin.data", "stubs/server/data")));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.port()));
		}
		return running;
	}

	/** Runs it standalone and prints its port; point a JVM's http.proxyHost/Port at it. */
	public static void main(String[] args) throws Exception {
		StandInServer server = start();
		System.out.println("stand-in server on 127.0.0.1:" + server.port());
		Thread.currentThread().join();
	}

	/** Answers path (starting with '/') on any host; a path ending in '/' takes everything below it. */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Placeholder pictures: /img/KIND/NAME.png (or .jpg), sized by kind (cover, banner, news, avatar, icon, song). */
	private void image(Call call) throws IOException {
		String[] parts = call.path.split("/");
		String kind = parts.length > 3 ? parts[2] : "";
		String name = parts[parts.length - 1];
		int[] size = kind.equals("cover") ? new int[] { 120, 160 } : kind.equals("banner") ? new int[] { 480, 200 }
				: kind.equals("news") ? new int[] { 160, 120 } : kind.equals("icon") ? new int[] { 72, 72 } : new int[] { 96, 96 };
		if (name.endsWith(".jpg")) {
			call.send(200, "image/jpeg", Images.jpeg(kind + name, size[0], size[1]));
		} else {
			call.send(200, "image/png", Images.png(kind + name, size[0], size[1]));
		}
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			Call call = new Call(this, exchange);
			requests.add(call.url());
			Handler handler = find(call.path);
			if (handler == null) {
				System.err.println("stand-in server: no route for " + call.url());
				call.notFound();
			} else {
				handler.serve(call);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The route of the path, else of the nearest folder above it. */
	private Handler find(String path) {
		Handler handler = routes.get(path);
		for (int i = path.lastIndexOf('/'); handler == null && i >= 0; i = path.lastIndexOf('/', i - 1)) {
			handler = routes.get(path.substring(0, i + 1));
		}
		return handler;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	// ---- calls for tests: look at and set the state (never reachable by an HTTP request) ----

	/** Every URL requested so far, in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** How many requested URLs so far contain part. */
	public int count(String part) {
		int n = 0;
		for (String url : requests()) {
			n += url.contains(part) ? 1 : 0;
		}
		return n;
	}

	/** Forgets all state and requests (users, codes, subscriptions, comments, ...). */
	public void reset() {
		state.reset();
		requests.clear();
	}

	/** Queues an issue for the user or device, as a subscription or trial would; the next new-issue query hands it out. */
	public void deliver(String who, String issueId) {
		state.deliver(who, issueId);
	}

	/** A registered user, as if registered through the app. */
	public void addUser(String phone, String password, String name) {
		state.addUser(phone, password, name);
	}

	/** The verify code last issued to this phone (gvc.do), or null. */
	public String verifyCode(String phone) {
		return state.verifyCode(phone);
	}

	/**
	 * Marks the user (phone, or user id) paid for a thing: "subscribe:&lt;magazine id&gt;",
	 * "renew:&lt;magazine id&gt;", "privilege:&lt;magazine id&gt;", "song:&lt;song id&gt;" or "tone".
	 */
	public void markPaid(String user, String thing) {
		state.markPaid(user, thing);
	}

	/** Ends the user's subscription to the magazine (as its period running out would): it can be renewed. */
	public void endSubscription(String user, String magazineId) {
		state.endSubscription(user, magazineId);
	}

	/** The magazine ids the user is subscribed to (active ones). */
	public List<String> subscriptions(String user) {
		return state.subscriptions(user);
	}

	/** The news ids the user has collected. */
	public List<String> collections(String user) {
		return state.collections(user);
	}

	/** The comments posted on a news item, newest first. */
	public List<String> comments(String newsId) {
		return state.commentTexts(newsId);
	}

	/** The feedback received, each with its parameters (comment, login_type, user). */
	public List<Map<String, String>> feedback() {
		return state.feedback();
	}

	/** The statistics received (user, news, download reports), each with its path and parameters. */
	public List<Map<String, String>> statistics() {
		return state.statistics();
	}
}
