package com.cynefen.meinschatz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
