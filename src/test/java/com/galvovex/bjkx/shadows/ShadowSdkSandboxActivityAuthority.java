package com.galvovex.bjkx.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets LocalActivityManager start a child activity under Robolectric: the host's SDK-sandbox check
 * fails there with a null context.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
		// Always false, so the start of a child activity never reaches the sandbox check that
		// needs the host's context.
		return false;
	}
}
