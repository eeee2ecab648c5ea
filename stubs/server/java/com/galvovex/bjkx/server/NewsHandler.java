package com.galvovex.bjkx.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server, online news: the channels (columns.txt), a column's paged list (news.txt),
 * an article's HTML, a focus article's detail with its comments and their later pages, posting a
 * comment, collecting, "is it collected", my collections and my comments.
 */
class NewsHandler {
	private static final String HOST = "http://app.news.example";
	private static final int COMMENTS_PAGE = 10;

	private final StandInServer server;

	NewsHandler(StandInServer server) {
		this.server = server;
		server.route("/kxInter/channels.do", this::channels);
		server.route("/kxInter/news.do", this::list);
		server.route("/kxInter/article.do", this::article);
		server.route("/business/gdd.do", this::detail);
		server.route("/business/gcl.do", this::commentPage);
		server.route("/business/ccs.do", this::postComment);
		server.route("/inter/collect.do", this::collect);
		server.route("/kxInter/collect.do", this::collect);
		server.route("/inter/myCollectYON.do", this::isCollected);
		server.route("/kxInter/myCollectYON.do", this::isCollected);
		server.route("/kxInter/myCollect.do", this::myCollections);
		server.route("/sc_iap_interface/myccs.do", this::myComments);
	}

	static String article(String id) {
		return HOST + "/kxInter/article.do?id=" + id;
	}

	static String picture(String id) {
		return Call.link("/img/news/" + id + ".png");
	}

	private static String commentsUrl(String id, int page) {
		return "http://portal.example/business/gcl.do?poetry_id=" + id + "&pageNum=" + page;
	}

	/**
	 * Links for an article or an issue page, as the readers' link rules take them: "music:S"
	 * (a song page), "audio:S" (the player), "vp:M" (a magazine's page), "vip" (membership),
	 * "video:V" (a video behind its picture). The app takes the membership link itself and
	 * never requests it.
	 */
	static String links(String spec) {
		StringBuilder sb = new StringBuilder();
		for (String link : spec.isEmpty() ? new String[0] : spec.split(",")) {
			String[] kind = link.split(":");
			if (kind[0].equals("music")) {
				sb.append("<p><a href=\"").append(MusicHandler.songPage(kind[1])).append("&amp;x_type=music\">试听歌曲</a></p>");
			} else if (kind[0].equals("audio")) {
				sb.append("<p><a href=\"").append(MusicHandler.stream(kind[1])).append("?x_type=audio-mp3\">收听音频</a></p>");
			} else if (kind[0].equals("vp")) {
				sb.append("<p><a href=\"").append(MagazineHandler.magazinePage(kind[1])).append("&amp;x_type=vp\">阅读杂志</a></p>");
			} else if (kind[0].equals("video")) {
				sb.append("<p><a href=\"").append(Call.link("/video/" + kind[1] + ".mp4")).append("\"><img width=\"90%\" src=\"")
						.append(Call.link("/img/news/" + kind[1] + ".jpg")).append("\" /></a></p>");
			} else if (kind[0].equals("vip")) {
				sb.append("<p><a href=\"").append(HOST).append("/kxInter/member.do?x_type=vip\">开通特级会员</a></p>");
			}
		}
		return sb.toString();
	}

	private void channels(Call call) throws IOException {
		List<Map<String, String>> columns = server.data.rows("columns");
		Xml xml = new Xml().open("page", "result", 0, "lastmodify", server.data.setting("news_version"))
				.open("block", "type", 11, "num", columns.size(), "totalnum", columns.size());
		for (Map<String, String> column : columns) {
			xml.leaf("item", "id", column.get("cid"), "title", column.get("title"), "href", HOST + "/kxInter/news.do?cid=" + column.get("cid"));
		}
		call.xml(xml);
	}

	/** A column's list, paged by pageNum and pageSize (20 when not sent); num 0 past the end. */
	private void list(Call call) throws IOException {
		String cid = call.param("cid");
		Map<String, String> column = server.data.row("columns", "cid", cid);
		List<Map<String, String>> all = server.data.rows("news", "cid", cid);
		List<Map<String, String>> page = call.page(all, 20);
		Xml xml = new Xml().open("page", "result", column == null ? 1 : 0).open("block", "type", 18, "id", cid,
				"title", column == null ? "" : column.get("title"), "num", page.size(), "totalnum", all.size(), "count", all.size(),
				"currentpage", call.intParam("pageNum", 1), "curtime", System.currentTimeMillis());
		for (Map<String, String> news : page) {
			String id = news.get("id");
			boolean top = "1".equals(news.get("istop"));
			xml.leaf("item", "id", id, "title", news.get("title"), "subtitle", news.get("subtitle"), "href", article(id),
					"img", picture(id), "topimg", top ? Call.link("/img/banner/" + id + ".png") : null,
					"pubtime", news.get("pubtime"), "pn", news.get("source"), "istop", top ? 1 : 0, "attr", news.get("attr"),
					"cnum", server.state.comments(id, null).size(), "doggerelDetailUrl", commentsUrl(id, 1));
		}
		call.xml(xml);
	}

	private void article(Call call) throws IOException {
		Map<String, String> news = server.data.row("news", "id", call.param("id"));
		if (news == null) {
			call.notFound();
			return;
		}
		call.html("<html><head><meta charset=\"utf-8\"/><meta name=\"wap_url\" content=\"" + article(news.get("id"))
				+ "\"/><title>" + news.get("title") + "</title><style>body{font-family:FZYaSongS-R-GB;line-height:1.6;}"
				+ "h2{font-size:20px;}</style></head><body><h2>" + news.get("title") + "</h2><p>" + news.get("source") + " "
				+ news.get("pubtime") + "</p><img width=\"90%\" src=\"" + picture(news.get("id")) + "\"/><p>" + news.get("text")
				+ "</p>" + links(news.get("link")) + "</body></html>");
	}

	/** A focus article's detail, then its comments (pageNum), then a button to the next page. */
	private void detail(Call call) throws IOException {
		String id = call.param("poetry_id");
		Map<String, String> news = server.data.row("news", "id", id);
		Xml xml = new Xml().open("page", "result", news == null ? 1 : 0);
		if (news != null) {
			xml.open("block").open("item", "id", id, "name", news.get("title"), "author", news.get("source"),
					"content", news.get("subtitle")).text("share_url", article(id)).close().close();
			comments(xml, id, call.intParam("pageNum", 1));
		}
		call.xml(xml);
	}

	/** A later page of comments: the comments, then a button to the next page. */
	private void commentPage(Call call) throws IOException {
		call.xml(comments(new Xml().open("page", "result", 0), call.param("poetry_id"), call.intParam("pageNum", 1)));
	}

	/** Comment items hold six texts: comment, date, author, (unused), portrait, portrait type. */
	private Xml comments(Xml xml, String id, int pageNum) {
		List<State.Comment> all = server.state.comments(id, null);
		int from = Math.max(0, pageNum - 1) * COMMENTS_PAGE;
		xml.open("block", "type", 8, "totalnum", all.size());
		for (State.Comment c : all.subList(Math.min(from, all.size()), Math.min(from + COMMENTS_PAGE, all.size()))) {
			boolean picture = c.user != null && !c.user.picUrl.isEmpty();
			xml.open("item", "id", c.id).leaf("text", "value", c.text).leaf("text", "value", c.date)
					.leaf("text", "value", c.user == null ? "游客" : c.user.phone.isEmpty() ? c.user.name : c.user.phone)
					.leaf("text", "value", "")
					.leaf("text", "value", picture ? c.user.picUrl : Call.link("/img/avatar/default.png"))
					.leaf("text", "value", picture ? 1 : 0).close();
		}
		xml.close();
		if (from + COMMENTS_PAGE < all.size()) {
			xml.leaf("button", "type", 4, "show", 1, "name", "更多评论", "href", commentsUrl(id, pageNum + 1));
		}
		return xml;
	}

	/** 1000 posted, -3 empty comment, 1001 no such article. */
	private void postComment(Call call) throws IOException {
		String id = call.param("doggerel_id");
		String text = call.param("comment").trim();
		int result = 1000;
		if (text.isEmpty()) {
			result = -3;
		} else if (server.data.row("news", "id", id) == null) {
			result = 1001;
		} else {
			server.state.addComment(id, text, call.user());
		}
		call.xml(new Xml().leaf("page", "result", result));
	}

	/** type 1 collects, 2 uncollects; 1000 done, 1001 no one to keep it for. */
	private void collect(Call call) throws IOException {
		String who = call.who();
		String id = call.param("mpc_news_id");
		boolean known = !who.isEmpty() && server.data.row("news", "id", id) != null;
		if (known) {
			server.state.collect(who, id, !"2".equals(call.param("type")));
		}
		call.xml(new Xml().leaf("page", "result", known ? 1000 : 1001));
	}

	/** collect 1 collected, 2 not. */
	private void isCollected(Call call) throws IOException {
		boolean collected = server.state.collections(call.who()).contains(call.param("mpc_news_id"));
		call.xml(new Xml().open("page", "result", 1000).leaf("block", "collect", collected ? 1 : 2));
	}

	private void myCollections(Call call) throws IOException {
		Xml xml = new Xml().open("page", "result", 1000).open("block");
		for (String id : server.state.collections(call.who())) {
			Map<String, String> news = server.data.row("news", "id", id);
			boolean top = "1".equals(news.get("istop"));
			xml.leaf("item", "id", id, "news_id", id, "title", news.get("title"), "subtitle", news.get("subtitle"),
					"pubtime", news.get("pubtime"), "img", picture(id), "istop", top ? 1 : 0, "categoryId", news.get("cid"),
					"doggerelDetailUrl", commentsUrl(id, 1), "href", article(id),
					"topimg", top ? Call.link("/img/banner/" + id + ".png") : null,
					"cnum", server.state.comments(id, null).size());
		}
		call.xml(xml);
	}

	/** The comments the user (mbe: phone) wrote, newest first, with their article (as text elements). */
	private void myComments(Call call) throws IOException {
		Xml xml = new Xml().open("page", "result", 1000).open("block");
		State.User user = call.user();
		for (State.Comment c : user == null ? new ArrayList<State.Comment>() : server.state.comments(null, user)) {
			Map<String, String> news = server.data.row("news", "id", c.newsId);
			xml.open("item", "id", c.newsId, "doggerelDetailUrl", commentsUrl(c.newsId, 1)).text("name", news.get("title"))
					.text("content", c.text).text("comment_time", c.date).text("user_mobile", user.phone)
					.text("nunbuer", server.state.comments(c.newsId, null).size()).text("newUrl", article(c.newsId)).close();
		}
		call.xml(xml);
	}
}
