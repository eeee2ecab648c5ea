package com.galvovex.bjkx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
