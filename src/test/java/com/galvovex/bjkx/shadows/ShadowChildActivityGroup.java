package com.galvovex.bjkx.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * The same real parent for an ActivityGroup that is itself a child (the magazine tab's groups):
 * Robolectric's own ActivityGroup shadow is no ShadowChildActivity, so getParent() failed on it.
 */
@Implements(ActivityGroup.class)
public class ShadowChildActivityGroup extends ShadowChildActivity {
}
