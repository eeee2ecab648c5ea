package com.galvovex.bjkx.server;

import java.io.IOException;

/**
 * Stand-in server, accounts: device ids (gid.do), verify codes sent to a phone (gvc.do; a test
 * reads them with StandInServer.verifyCode), register and change nickname (reg.do), login by
 * phone and password or by token (the user last logged in on this device), password
 * reset (pf.do), avatar upload and its pictures.
 */
class AccountHandler {
	private static final String ACCOUNT = "/account/account/";

	private final StandInServer server;

	AccountHandler(StandInServer server) {
		this.server = server;
		server.route(ACCOUNT + "gid.do", this::deviceId);
		server.route(ACCOUNT + "gvc.do", this::verifyCode);
		server.route(ACCOUNT + "reg.do", this::register);
		server.route(ACCOUNT + "login.do", this::login);
		server.route(ACCOUNT + "pf.do", this::resetPassword);
		server.route(ACCOUNT + "uploadClientPicture.do", this::upload);
		server.route("/account/pic/", this::picture);
	}

	private static boolean isPhone(String phone) {
		return phone.matches("\\d{11}");
	}

	private static boolean isPassword(String password) {
		return password.length() >= 6 && password.length() <= 12;
	}

	/** A new id for this device. */
	private void deviceId(Call call) throws IOException {
		call.xml(new Xml().leaf("response", "result", 0, "user_id", server.state.newId("D")));
	}

	/** Sends a verify code to the phone (kept for StandInServer.verifyCode); 1 for a bad number. */
	private void verifyCode(Call call) throws IOException {
		String phone = call.param("mbe");
		if (isPhone(phone)) {
			server.state.issueVerifyCode(phone);
		}
		call.result(isPhone(phone) ? 0 : 1);
	}

	/**
	 * Registers a phone with the verify code sent to it: 1 bad phone, 112 wrong code, 111 phone
	 * taken, 3 no nickname, 5 bad password. With verify=xiugai it changes the nickname (and
	 * avatar) of the user with that phone and password instead (201 when they don't match).
	 */
	private void register(Call call) throws IOException {
		String phone = call.param("mbe");
		String password = call.param("pw");
		String name = call.param("userName");
		String picUrl = "null".equals(call.param("picUrl")) ? "" : call.param("picUrl");
		State.User user = server.state.userByPhone(phone);
		if ("xiugai".equals(call.param("verify"))) {
			boolean known = user != null && user.password.equals(password) && !name.isEmpty();
			if (known) {
				user.name = name;
				user.picUrl = picUrl.isEmpty() ? user.picUrl : picUrl;
			}
			call.result(known ? 0 : 201);
		} else if (!isPhone(phone)) {
			call.result(1);
		} else if (!call.param("verify").equals(server.state.verifyCode(phone))) {
			call.result(112);
		} else if (user != null) {
			call.result(111);
		} else if (name.isEmpty()) {
			call.result(3);
		} else if (!isPassword(password)) {
			call.result(5);
		} else {
			user = server.state.addUser(phone, password, name);
			user.picUrl = picUrl;
			call.xml(new Xml().leaf("response", "result", 0, "user_id", user.id));
		}
	}

	/**
	 * type=0: token login, the user last logged in on this device (no user_mobile when none);
	 * else phone and password: 3 unknown phone (the app offers to register), 201 wrong password.
	 */
	private void login(Call call) throws IOException {
		State.User user;
		if ("0".equals(call.param("type"))) {
			user = server.state.userById(call.deviceId());
			if (user == null || !user.loggedIn) {
				call.xml(new Xml().leaf("response", "result", 0, "user_id", call.deviceId()));
				return;
			}
		} else {
			user = server.state.userByPhone(call.param("mbe"));
			if (user == null) {
				call.result(3);
				return;
			}
			if (!user.password.equals(call.param("pw"))) {
				call.result(201);
				return;
			}
		}
		boolean first = !user.loggedIn;
		user.loggedIn = true;
		call.xml(new Xml().leaf("response", "result", 0, "user_id", user.id, "uc_id", "UC" + user.id,
				"user_mobile", user.phone, "nickName", user.name, "tone_open", user.toneOpen ? 1 : 0,
				"member_level", 1, "user_province", "北京", "picUrl", user.picUrl, "show_info", first ? 1 : 0));
	}

	/** Sets a new password with the verify code sent to the phone. */
	private void resetPassword(Call call) throws IOException {
		State.User user = server.state.userByPhone(call.param("mbe"));
		String password = call.param("npw");
		if (user == null) {
			call.result(100925446);
		} else if (!call.param("verify").equals(server.state.verifyCode(user.phone))) {
			call.result(100925508);
		} else if (!isPassword(password)) {
			call.result(608);
		} else {
			user.password = password;
			call.result(0);
		}
	}

	/** Keeps the uploaded JPEG (the raw body), as the avatar of userId when that is a user; answers its address. */
	private void upload(Call call) throws IOException {
		if (call.body.length == 0) {
			call.send(400, "text/plain", new byte[0]);
			return;
		}
		String picUrl = "http://app.accounts.example/account/pic/" + server.state.addPicture(call.body) + ".jpg";
		State.User user = server.state.userById(call.param("userId"));
		if (user != null) {
			user.picUrl = picUrl;
		}
		call.xml(new Xml().leaf("response", "result", 0, "picUrl", picUrl));
	}

	private void picture(Call call) throws IOException {
		String name = call.path.substring(call.path.lastIndexOf('/') + 1);
		byte[] jpeg = server.state.picture(name.replaceFirst("\\.jpg$", ""));
		if (jpeg == null) {
			call.notFound();
		} else {
			call.send(200, "image/jpeg", jpeg);
		}
	}
}
