package com.obvirio.charisodx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
