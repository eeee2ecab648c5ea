// Stand-in for the Tencent QQ SDK's access token: no one is ever signed in, so there is no openid.
package com.tencent.connect.auth;

public class QQToken {

	public String getOpenId() {
		return null;
	}
}
