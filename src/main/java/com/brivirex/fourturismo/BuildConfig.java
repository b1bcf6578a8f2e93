package com.brivirex.fourturismo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
