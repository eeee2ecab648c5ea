package com.galvovex.bjkx.server;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server, magazine home and subscriptions: the home tabs (na.do), the recommendation
 * block, its carousel and paged magazine grid, a magazine's page with its buttons, fee class and
 * paged issue list (p.do), the notice page behind a carousel picture, "my subscriptions", and
 * subscribe, unsubscribe, renew, free trial and privilege offer. Magazines and issues come from
 * magazines.txt and issues.txt (newest issue first).
 */
class MagazineHandler {
	private static final String NAIF = "/ossnaif/naif/";
	private static final String ORDERIF = "/kxInter/orderif/";
	/** member levels: every user is a common member; the privilege offer makes one special for its magazine */
	private static final String COMMON = "普通会员", SPECIAL = "特级会员";

	private final StandInServer server;

	MagazineHandler(StandInServer server) {
		this.server = server;
		server.route(NAIF + "na.do", this::homeTabs);
		server.route(NAIF + "rec.do", this::recommendBlock);
		server.route(NAIF + "flow.do", this::carousel);
		server.route(NAIF + "special.do", this::grid);
		server.route(NAIF + "p.do", this::magazinePage);
		server.route(NAIF + "notice.do", this::notice);
		server.route(NAIF + "orders.do", this::orders);
		server.route(NAIF + "try.do", this::trial);
		server.route(NAIF + "priv.do", this::privilege);
		server.route(ORDERIF + "sub.do", this::subscribe);
		server.route(ORDERIF + "unsub.do", this::unsubscribe);
		server.route(ORDERIF + "renew.do", this::renew);
	}

	static String magazinePage(String id) {
		return Call.link(NAIF + "p.do?pid=" + id);
	}

	static String cover(String id) {
		return Call.link("/img/cover/" + id + ".png");
	}

	private List<Map<String, String>> magazines() {
		return server.data.rows("magazines");
	}

	private Map<String, String> magazine(String id) {
		return server.data.row("magazines", "id", id);
	}

	/** Tabs of the magazine home: recommendations (block type 20) and my subscriptions (22). */
	private void homeTabs(Call call) throws IOException {
		call.xml(new Xml().open("page", "result", 0, "lastmodify", server.data.setting("home_version"))
				.open("block", "type", 1, "num", 2)
				.leaf("item", "id", 1, "title", "精品推荐", "blocktype", 20, "href", Call.link(NAIF + "rec.do"))
				.leaf("item", "id", 2, "title", "我的订阅", "blocktype", 22, "href", Call.link(NAIF + "orders.do")));
	}

	/** The recommendation block: a carousel (24) and the magazine grid (21). */
	private void recommendBlock(Call call) throws IOException {
		call.xml(new Xml().open("page", "result", 0).open("block", "type", 20, "num", 2)
				.leaf("item", "id", 1, "blocktype", 24, "href", Call.link(NAIF + "flow.do"))
				.leaf("item", "id", 2, "blocktype", 21, "href", Call.link(NAIF + "special.do")));
	}

	/** One carousel picture per magazine, leading to its notice page. */
	private void carousel(Call call) throws IOException {
		Xml xml = new Xml().open("page", "result", 0).open("block", "type", 24, "num", magazines().size());
		for (Map<String, String> m : magazines()) {
			xml.leaf("item", "id", m.get("id"), "title", m.get("title"), "img", Call.link("/img/banner/" + m.get("id") + ".png"),
					"href", Call.link(NAIF + "notice.do?pid=" + m.get("id")));
		}
		call.xml(xml);
	}

	/** The magazine grid, paged, each with its cover first, then its introduction. */
	private void grid(Call call) throws IOException {
		List<Map<String, String>> page = call.page(magazines(), 30);
		Xml xml = new Xml().open("page", "result", 0)
				.open("block", "type", 21, "num", page.size(), "totalnum", magazines().size());
		for (Map<String, String> m : page) {
			String id = m.get("id");
			xml.open("item", "id", id, "pid", id, "title", m.get("title"), "href", magazinePage(id), "img", cover(id),
					"isSubscribe", server.state.subscription(call.who(), id))
					.leaf("img", "src", cover(id)).leaf("text", "name", "简介", "value", m.get("intro")).close();
		}
		call.xml(xml);
	}

	/**
	 * A magazine's page: its buttons (trial on the cover, privilege offer, unsubscribe when
	 * subscribed, renew when ended), then its block: the magazine, its fee class and its issues,
	 * paged by pageSize/pageNum.
	 */
	private void magazinePage(Call call) throws IOException {
		String id = call.param("pid");
		Map<String, String> m = magazine(id);
		if (m == null) {
			call.xml(new Xml().leaf("page", "result", 1));
			return;
		}
		String who = call.who();
		int subscribed = server.state.subscription(who, id);
		boolean privileged = server.state.hasPrivilege(who, id);
		Xml xml = new Xml().open("page", "result", 0)
				.leaf("button", "type", 1002, "show", 1, "name", "试读", "href", Call.link(NAIF + "try.do?pid=" + id));
		if (!privileged) {
			xml.leaf("button", "type", 1004, "show", 1, "name", "开通特惠", "href", Call.link(NAIF + "priv.do?pid=" + id));
		}
		if (subscribed == 0) {
			xml.leaf("button", "type", 1003, "show", 1, "name", "退订", "href", Call.link(ORDERIF + "unsub.do?pid=" + id));
		} else if (subscribed == 9) {
			xml.leaf("button", "type", 1005, "show", 1, "name", "续订", "price", m.get("price"),
					"href", Call.link(ORDERIF + "renew.do?pid=" + id));
		}
		List<Map<String, String>> issues = server.data.rows("issues", "magazine", id);
		List<Map<String, String>> page = call.page(issues, 30);
		xml.open("block", "type", 6, "id", id, "title", m.get("title"))
				.open("item", "id", id, "pid", id, "title", m.get("title"), "isSubscribe", subscribed,
						"memlevel", privileged ? SPECIAL : COMMON)
				.leaf("img", "src", cover(id)).leaf("text", "name", "简介", "value", m.get("intro"))
				.leaf("text", "name", "更新频率", "value", m.get("frequency")).close()
				.open("order", "classNum", 1).open("class", "fee_type", 1, "buy_factor", 1, "fee_factor", 1, "base_price", m.get("price"))
				.leaf("canal", "id", 141, "serviceid", id, "fee_factor", 1, "fee_price", m.get("price"), "name", "包月")
				.close().close()
				.open("clist", "totalnum", issues.size());
		for (Map<String, String> issue : page) {
			xml.leaf("item", "id", issue.get("id"), "pid", id, "name", issue.get("name"), "img", cover(issue.get("id")),
					"dl", IssueHandler.download(issue.get("id")), "vType", issue.get("vType"));
		}
		call.xml(xml.close().leaf("entity", "ids", id));
	}

	/** The web page behind a carousel picture, linking to the magazine's page. */
	private void notice(Call call) throws IOException {
		Map<String, String> m = magazine(call.param("pid"));
		if (m == null) {
			call.notFound();
			return;
		}
		call.html("<html><head><meta charset=\"utf-8\"><title>" + m.get("title") + "</title></head><body><h2>"
				+ m.get("title") + "</h2><img src=\"" + Call.link("/img/banner/" + m.get("id") + ".png") + "\"/><p>"
				+ m.get("intro") + "</p><p><a href=\"" + magazinePage(m.get("id")) + "&amp;x_type=vp\">查看杂志</a></p></body></html>");
	}

	/** My subscriptions: each with an unsubscribe button, or a renew button with its price when ended. */
	private void orders(Call call) throws IOException {
		Map<String, Boolean> mine = server.state.subscriptionsOf(call.who());
		Xml xml = new Xml().open("page", "result", 0, "lastmodify", String.valueOf(mine.hashCode()))
				.open("block", "type", 22, "title", "我的订阅", "num", mine.size(), "memlevel", COMMON);
		for (Map.Entry<String, Boolean> entry : mine.entrySet()) {
			String id = entry.getKey();
			Map<String, String> m = magazine(id);
			xml.open("item", "id", id, "title", m.get("title"), "href", magazinePage(id), "price", m.get("price"))
					.leaf("text", "name", "简介", "value", m.get("intro")).leaf("img", "src", cover(id));
			if (entry.getValue()) {
				xml.leaf("button", "type", 1003, "name", "退订", "href", Call.link(ORDERIF + "unsub.do?pid=" + id));
			} else {
				xml.leaf("button", "type", 1005, "name", "续订", "price", m.get("price"), "href", Call.link(ORDERIF + "renew.do?pid=" + id));
			}
			xml.close();
		}
		call.xml(xml);
	}

	/** Subscribing is paid: refused (201, balance too low) unless marked paid; queues the newest issue. */
	private void subscribe(Call call) throws IOException {
		String id = call.param("vpid");
		String who = call.who();
		if (who.isEmpty() || magazine(id) == null) {
			call.result(1);
		} else if (server.state.subscription(who, id) == 0) {
			call.result(111);
		} else if (!server.state.paid(who, "subscribe:" + id)) {
			call.result(201);
		} else {
			server.state.subscribe(who, id);
			deliverNewest(who, id);
			call.result(0);
		}
	}

	private void unsubscribe(Call call) throws IOException {
		call.result(server.state.unsubscribe(call.who(), call.param("pid")) ? 0 : 102);
	}

	/** Renewing is paid: only an ended subscription, and only when marked paid. */
	private void renew(Call call) throws IOException {
		String id = call.param("pid");
		String who = call.who();
		if (server.state.subscription(who, id) != 9) {
			call.result(server.state.subscription(who, id) == 0 ? 111 : 102);
		} else if (!server.state.paid(who, "renew:" + id)) {
			call.result(201);
		} else {
			server.state.subscribe(who, id);
			deliverNewest(who, id);
			call.result(0);
		}
	}

	/** A free trial: once per user (or device) and magazine; the next new-issue query hands out its newest issue. */
	private void trial(Call call) throws IOException {
		String id = call.param("pid");
		String who = call.who();
		if (who.isEmpty() || server.data.rows("issues", "magazine", id).isEmpty() || !server.state.startTrial(who, id)) {
			call.result(1);
		} else {
			deliverNewest(who, id);
			call.result(0);
		}
	}

	/** The privilege offer is paid: refused unless marked paid. */
	private void privilege(Call call) throws IOException {
		String id = call.param("pid");
		String who = call.who();
		if (magazine(id) == null || !server.state.paid(who, "privilege:" + id)) {
			call.result(201);
		} else {
			server.state.grantPrivilege(who, id);
			call.result(0);
		}
	}

	private void deliverNewest(String who, String magazine) {
		List<Map<String, String>> issues = server.data.rows("issues", "magazine", magazine);
		if (!issues.isEmpty()) {
			server.state.deliver(who, issues.get(0).get("id"));
		}
	}
}
