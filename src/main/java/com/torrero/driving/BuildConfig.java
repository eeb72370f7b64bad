package com.torrero.driving;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
