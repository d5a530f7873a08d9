package com.alteto.finance;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
