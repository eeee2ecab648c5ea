package com.galvovex.bjkx.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives a child activity of an ActivityGroup its real parent: Robolectric's getParent() ignores it.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	protected Activity getParent() {
		Activity p = super.getParent();
		// Activity's own mParent field is read only when the shadow's parent is null.
		return p != null ? p : (Activity) ReflectionHelpers.getField(real, "mParent");
	}
}
