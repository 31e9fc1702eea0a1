package com.bridelin.Perla;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
