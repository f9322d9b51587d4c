package com.norderen.poptable.ftp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
