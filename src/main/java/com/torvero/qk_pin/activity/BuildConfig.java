package com.torvero.qk_pin.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
