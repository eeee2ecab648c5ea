package com.galvovex.bjkx.server;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in server, music: a song's page (one song with its ring and whole-song contents), its
 * preview addresses, the song files (silent MP3 of the song's length, served with Range),
 * ordering a ring or song (paid), and the ring-back tone's offers and opening it (paid). Songs
 * come from songs.txt.
 */
class MusicHandler {
	private static final String NAIF = "/ossnaif/naif/";

	private final StandInServer server;

	MusicHandler(StandInServer server) {
		this.server = server;
		server.route(NAIF + "mig.do", this::songPage);
		server.route(NAIF + "mp.do", this::preview);
		server.route(NAIF + "mo.do", this::order);
		server.route(NAIF + "ot.do", this::toneOffers);
		server.route(NAIF + "oto.do", this::openTone);
		server.route("/music/", this::file);
	}

	static String songPage(String songId) {
		return Call.link(NAIF + "mig.do?songid=" + songId);
	}

	/** The file of a song (its id) or of its ring (id-1) or whole song (id-2). */
	static String stream(String name) {
		return Call.link("/music/" + name + ".mp3");
	}

	private Map<String, String> song(String id) {
		return server.data.row("songs", "id", id);
	}

	/** One block of type 40 holding one song; its contents are the ring (type 1) and the whole song (type 2). */
	private void songPage(Call call) throws IOException {
		Map<String, String> song = song(call.param("songid"));
		if (song == null) {
			call.xml(new Xml().leaf("page", "result", 1));
			return;
		}
		String id = song.get("id");
		Xml xml = new Xml().open("page", "result", 0).open("block", "type", 40, "num", 1)
				.open("song", "songid", id, "song_name", song.get("name"), "singer", song.get("singer"),
						"song_preview_url", Call.link(NAIF + "mp.do?songid=" + id), "memlevel", 1);
		for (int type = 1; type <= 2; type++) {
			xml.leaf("content", "type", type, "contentid", id + "-" + type, "copyright", song.get("singer"),
					"price", song.get(type == 1 ? "ringprice" : "price"), "size", mp3(id + "-" + type).length,
					"valid_date", "2099-12-31", "order_url", Call.link(NAIF + "mo.do?contentid=" + id + "-" + type));
		}
		call.xml(xml);
	}

	/** The playing addresses; a user who has not paid for the song hears only the preview seconds (limit1). */
	private void preview(Call call) throws IOException {
		Map<String, String> song = song(call.param("songid"));
		Xml xml = new Xml().open("rsp");
		if (song == null) {
			xml.text("code", "100001").text("info", "歌曲不存在");
		} else {
			xml.text("code", "000000").text("info", song.get("name") + " - " + song.get("singer"))
					.text("img", Call.link("/img/song/" + song.get("id") + ".png"));
			if (!server.state.paid(call.who(), "song:" + song.get("id"))) {
				xml.text("limit1", server.data.setting("preview_seconds"));
			}
			xml.text("durl1", stream(song.get("id")));
		}
		call.xml(xml);
	}

	/** Ordering a ring or a song is paid: refused (201) unless marked paid; then its file's address. */
	private void order(Call call) throws IOException {
		String content = call.param("contentid");
		String songId = content.replaceFirst("-\\d$", "");
		if (song(songId) == null || !server.state.paid(call.who(), "song:" + songId)) {
			call.xml(new Xml().leaf("response", "result", 201, "show_info", "余额不足，订购失败"));
		} else {
			call.xml(new Xml().leaf("response", "result", 0, "down_url", stream(content)));
		}
	}

	private void file(Call call) throws IOException {
		String name = call.path.substring(call.path.lastIndexOf('/') + 1).replaceFirst("\\.mp3$", "");
		byte[] mp3 = song(name.replaceFirst("-\\d$", "")) == null ? null : mp3(name);
		if (mp3 == null) {
			call.notFound();
		} else {
			call.file("audio/mpeg", mp3);
		}
	}

	/** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes, about 26 ms each); a ring lasts 10 s at most. */
	private byte[] mp3(String name) {
		int seconds = Integer.parseInt(song(name.replaceFirst("-\\d$", "")).get("seconds"));
		if (name.endsWith("-1")) {
			seconds = Math.min(seconds, 10);
		}
		byte[] mp3 = new byte[seconds * 38 * 417];
		for (int at = 0; at < mp3.length; at += 417) {
			mp3[at] = (byte) 0xFF;
			mp3[at + 1] = (byte) 0xFB;
			mp3[at + 2] = (byte) 0x90;
			mp3[at + 3] = (byte) 0x64;
		}
		return mp3;
	}

	/** The ring-back tone's two offers (type 0 and 1), each with its price and order address. */
	private void toneOffers(Call call) throws IOException {
		Xml xml = new Xml().open("page", "result", 0).open("block", "type", 1, "num", 2);
		for (int type = 0; type <= 1; type++) {
			xml.leaf("item", "type", type, "price", server.data.setting("tone_price_" + type),
					"order_url", Call.link(NAIF + "oto.do?type=" + type));
		}
		call.xml(xml);
	}

	/** Opening the tone is paid: 2000 no such user, 2014 already open, 2005 not paid (balance too low), 0 opened. */
	private void openTone(Call call) throws IOException {
		State.User user = call.user();
		int result;
		if (user == null) {
			result = 2000;
		} else if (user.toneOpen) {
			result = 2014;
		} else if (!server.state.paid(user.id, "tone")) {
			result = 2005;
		} else {
			user.toneOpen = true;
			result = 0;
		}
		call.result(result);
	}
}
