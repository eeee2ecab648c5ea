package com.galvovex.bjkx.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stand-in server and its answer: the path of the full URL the app asked for,
 * the GET and form-POST parameters, the raw body (uploads), the headers, who is asking,
 * and the ways to answer (XML, HTML, files with Range).
 */
public class Call {
	final StandInServer server;
	public final String path;
	public final byte[] body;
	private final HttpExchange exchange;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	Call(StandInServer server, HttpExchange exchange) throws IOException {
		this.server = server;
		this.exchange = exchange;
		URI uri = exchange.getRequestURI();
		// the code writes some paths with "//" (stats.example//dss)
		path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath().replaceAll("/+", "/");
		parse(uri.getRawQuery());
		body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parse(String query) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!name.isEmpty() && !params.containsKey(name)) {
				params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The full URL asked for, as the app wrote it. */
	public String url() {
		return exchange.getRequestURI().toString();
	}

	/** A parameter of the query or form body, "" when absent. */
	public String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The page the call asks for (pageSize, one-based pageNum) of all; empty past the end. */
	public <T> List<T> page(List<T> all, int defaultSize) {
		int size = Math.max(1, intParam("pageSize", defaultSize));
		int from = (Math.max(1, intParam("pageNum", 1)) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	public Map<String, String> params() {
		return new LinkedHashMap<String, String>(params);
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** The id the app sends for this device or its logged-in user (header User_Id or Phone-Num), "" if none. */
	public String deviceId() {
		String id = header("User_Id");
		if (id == null || id.isEmpty() || "null".equals(id)) {
			id = header("Phone-Num");
		}
		return id == null || "null".equals(id) ? "" : id;
	}

	/** The user asking: by the phone in mbe, else by the user id the app sends; null if unknown. */
	public State.User user() {
		State.User user = server.state.userByPhone(param("mbe"));
		if (user == null) {
			user = server.state.userById(param("user_id"));
		}
		return user != null ? user : server.state.userById(deviceId());
	}

	/** Whose state this call touches: the user's id, else the device's id ("" if neither is known). */
	public String who() {
		State.User user = user();
		return user != null ? user.id : deviceId();
	}

	/** A URL on this server's content host, e.g. link("/img/cover/101.png"). */
	public static String link(String path) {
		return "http://content-server.example" + path;
	}

	public void xml(Object xml) throws IOException {
		send(200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The answer that is a response element with only its result code. */
	public void result(int result) throws IOException {
		xml(new Xml().leaf("response", "result", result));
	}

	/** 404, empty. */
	public void notFound() throws IOException {
		send(404, "text/plain", new byte[0]);
	}

	public void html(String html) throws IOException {
		send(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** A file, honouring "Range: bytes=a-b" with 206 and Content-Range (416 past its end). */
	public void file(String type, byte[] data) throws IOException {
		String range = header("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(200, type, data);
			return;
		}
		String[] ends = range.substring(6).split("-", 2);
		int total = data.length;
		int start = ends[0].trim().isEmpty() ? 0 : Integer.parseInt(ends[0].trim());
		long last = ends.length < 2 || ends[1].trim().isEmpty() ? total - 1 : Long.parseLong(ends[1].trim());
		if (start >= total) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
			send(416, type, new byte[0]);
			return;
		}
		int end = (int) Math.min(last, total - 1);
		exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
		send(206, type, Arrays.copyOfRange(data, start, end + 1));
	}

	public void send(int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
	}
}
