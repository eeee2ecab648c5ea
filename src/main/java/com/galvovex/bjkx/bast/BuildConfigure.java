/*
 * Compile-time flags: the debug switch and the channel number that ConfigManager uses.
 */
package com.galvovex.bjkx.bast;

public class BuildConfigure {
	public static final boolean DEBUG = true;
	public static final int CHANNE_TYPE = 1;

}
