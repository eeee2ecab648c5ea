package com.galvovex.bjkx.server;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in server, settings and the rest: feedback (kept), app recommendations (apps.txt), the
 * version check (against settings.txt's latest version) and the usage statistics (kept).
 */
class SettingsHandler {
	private final StandInServer server;

	SettingsHandler(StandInServer server) {
		this.server = server;
		server.route("/business/cfb.do", this::feedback);
		server.route("/fs/tp/apps.xml", this::apps);
		server.route("/update/mncp/sds/ver_inp.do", this::version);
		server.route("/kxInter/userLogs.do", this::statistic);
		server.route("/kxInter/newsLogs.do", this::statistic);
	}

	/** Keeps what a statistics or report call sent: its path, parameters and user. */
	static void record(Call call) {
		Map<String, String> entry = call.params();
		entry.put("path", call.path);
		entry.put("user", call.deviceId());
		call.server.state.addStatistic(entry);
	}

	/** 0 kept, 1 empty. */
	private void feedback(Call call) throws IOException {
		boolean empty = call.param("comment").trim().isEmpty();
		if (!empty) {
			Map<String, String> entry = call.params();
			entry.put("user", call.deviceId());
			server.state.addFeedback(entry);
		}
		call.result(empty ? 1 : 0);
	}

	private void apps(Call call) throws IOException {
		Xml xml = new Xml().open("page", "result", 0).open("block", "type", 1, "num", server.data.rows("apps").size());
		for (Map<String, String> app : server.data.rows("apps")) {
			xml.leaf("item", "id", app.get("id"), "title", app.get("title"), "img", Call.link("/img/icon/" + app.get("id") + ".png"),
					"href", Call.link("/apps/" + app.get("id") + ".apk"));
		}
		call.xml(xml);
	}

	/**
	 * clientVer is "<client>_480.800_v<version>.<build>_<stage>": an item naming the latest
	 * version when it is newer than the client's, none otherwise.
	 */
	private void version(Call call) throws IOException {
		String[] parts = call.param("clientVer").split("_");
		String latest = server.data.setting("latest_version");
		Xml xml = new Xml().open("response", "result", 0);
		if (parts.length == 5 && parts[3].startsWith("v") && newer(latest, parts[3].substring(1))) {
			parts[3] = "v" + latest;
			xml.leaf("item", "title", String.join("_", parts), "href", Call.link("/apps/bjkx_" + latest + ".apk"),
					"updateType", server.data.setting("latest_update_type"), "info", server.data.setting("latest_info"));
		}
		call.xml(xml);
	}

	private static boolean newer(String latest, String client) {
		String[] a = latest.split("\\.");
		String[] b = client.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && b[i].matches("\\d+") ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private void statistic(Call call) throws IOException {
		record(call);
		call.result(0);
	}
}
