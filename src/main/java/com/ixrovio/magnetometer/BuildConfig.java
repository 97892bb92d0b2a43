package com.ixrovio.magnetometer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
