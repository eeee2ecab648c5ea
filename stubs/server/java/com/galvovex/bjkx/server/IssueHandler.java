package com.galvovex.bjkx.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server, issue downloads and background queries: the issues as real .xeb files (made
 * with XebWriter from issues.txt and the magazine's pages in pages.txt; served with Range), the
 * new-issue query (dl_inq.do: the issues queued for this user or device by a subscription or a
 * trial), the recommended-magazine and news push queries, and the download reports.
 */
class IssueHandler {
	private final StandInServer server;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	IssueHandler(StandInServer server) {
		this.server = server;
		server.route("/xeb/", this::file);
		server.route("/req/mncp/npdis/dl_inq.do", this::newIssues);
		server.route("/ossnaif/naif/recommend.do", this::recommendedMagazine);
		server.route("/kxInter/push.do", this::newsPush);
		server.route("/dss/mncp/dss/stat_rep.do", this::report);
		server.route("/dss/mncp/dss/mdl_rep.do", this::report);
	}

	static String download(String issueId) {
		return Call.link("/xeb/" + issueId + ".xeb");
	}

	private void file(Call call) throws IOException {
		String name = call.path.substring(call.path.lastIndexOf('/') + 1);
		byte[] xeb = name.endsWith(".xeb") ? xeb(name.substring(0, name.length() - 4)) : null;
		if (xeb == null) {
			call.notFound();
		} else {
			call.file("application/octet-stream", xeb);
		}
	}

	/**
	 * The issue's file: OPF, cover, one picture per page, the pages (XHTML with a title and the
	 * picture), then the contents naming each page under its category, with the category's
	 * picture before its first entry. vType "1" issues are picture magazines (XEBJ), others papers.
	 */
	synchronized byte[] xeb(String issueId) {
		byte[] file = files.get(issueId);
		Map<String, String> issue = server.data.row("issues", "id", issueId);
		if (file != null || issue == null) {
			return file;
		}
		Map<String, String> magazine = server.data.row("magazines", "id", issue.get("magazine"));
		String title = issue.get("name").replace('|', ' ');
		XebWriter writer = new XebWriter("1".equals(issue.get("vType")) ? "XEBJ" : "XEBP", "1.0");
		writer.addText(4, "<package><metadata><dc:Title>" + title + "</dc:Title><dc:Creator>" + magazine.get("title")
				+ "</dc:Creator><dc:Description>" + magazine.get("intro") + "</dc:Description><dc:identifier>" + issueId
				+ "</dc:identifier><dc:Date>" + issue.get("date") + "</dc:Date><dc:Type>1</dc:Type></metadata></package>");
		writer.addImage(5, Images.jpeg("cover " + issueId, 240, 320), 240, 320);
		List<Map<String, String>> pages = server.data.rows("pages", "magazine", issue.get("magazine"));
		int[] pictures = new int[pages.size()];
		for (int i = 0; i < pages.size(); i++) {
			pictures[i] = writer.addImage(2, Images.jpeg(issueId + " " + i, 320, 240), 320, 240);
		}
		StringBuilder contents = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><body>");
		String category = null;
		for (int i = 0; i < pages.size(); i++) {
			Map<String, String> page = pages.get(i);
			int block = writer.addText(0, "<html><head><title>" + page.get("title") + "</title><meta name=\"war_url\" content=\""
					+ MagazineHandler.magazinePage(magazine.get("id")) + "\"/></head><body><h2>" + page.get("title")
					+ "</h2><p>" + title + "</p><img block_id=\"" + pictures[i] + "\" width=\"320\" height=\"240\"/><p>"
					+ page.get("text") + "</p>" + NewsHandler.links(page.get("link")) + "</body></html>");
			if (!page.get("category").equals(category)) {
				category = page.get("category");
				contents.append("<img block_id=\"").append(pictures[i]).append("\"/>");
			}
			contents.append("<h3><a title=\"").append(category).append("\" block_id=\"").append(block).append("\"><span>")
					.append(page.get("title")).append("</span></a><span>").append(page.get("summary")).append("</span></h3>");
		}
		writer.addText(6, contents.append("</body>").toString());
		file = writer.toBytes();
		files.put(issueId, file);
		return file;
	}

	/** The issues queued for this user or device, each handed out once; then the next query's delay. */
	private void newIssues(Call call) throws IOException {
		Xml xml = new Xml().open("response", "result", 0).leaf("time", "value", server.data.setting("query_interval"));
		for (String id : server.state.takeDeliveries(call.who())) {
			Map<String, String> issue = server.data.row("issues", "id", id);
			Map<String, String> magazine = server.data.row("magazines", "id", issue.get("magazine"));
			xml.leaf("item", "msgId", id, "href", download(id), "name", issue.get("name"), "productId", magazine.get("id"),
					"productName", magazine.get("title"), "time", issue.get("date") + " 08:00:00.000",
					"filesize", xeb(id).length, "pt", 1, "repeat", 0, "point", 0, "vType", issue.get("vType"));
		}
		call.xml(xml);
	}

	/** The magazine with the newest issue (the push query, and the recommendation under an empty "my subscriptions"). */
	private void recommendedMagazine(Call call) throws IOException {
		Map<String, String> newest = null;
		for (Map<String, String> issue : server.data.rows("issues")) {
			if (newest == null || issue.get("date").compareTo(newest.get("date")) > 0) {
				newest = issue;
			}
		}
		Map<String, String> magazine = server.data.row("magazines", "id", newest.get("magazine"));
		String subTitle = newest.get("name").replace('|', ' ');
		call.xml(new Xml().open("page", "result", 0).open("block", "type", 1, "product_type", 1, "num", 1)
				.leaf("item", "id", magazine.get("id"), "title", magazine.get("title"), "subTitle", subTitle, "subtitle", subTitle,
						"href", MagazineHandler.magazinePage(magazine.get("id")), "img", MagazineHandler.cover(magazine.get("id"))));
	}

	/** The newest news article. */
	private void newsPush(Call call) throws IOException {
		Map<String, String> newest = null;
		for (Map<String, String> news : server.data.rows("news")) {
			if (newest == null || news.get("pubtime").compareTo(newest.get("pubtime")) > 0) {
				newest = news;
			}
		}
		call.xml(new Xml().open("page", "result", 0).open("block", "type", 18, "num", 1).leaf("item", "id", newest.get("id"),
				"title", newest.get("title"), "subtitle", newest.get("subtitle"), "href", NewsHandler.article(newest.get("id")),
				"img", NewsHandler.picture(newest.get("id")), "pubtime", newest.get("pubtime")));
	}

	/** A download report (issue or song): kept with the statistics. */
	private void report(Call call) throws IOException {
		SettingsHandler.record(call);
		call.result(0);
	}
}
