package com.obvoro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
