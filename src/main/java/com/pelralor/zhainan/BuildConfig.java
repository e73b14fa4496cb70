package com.pelralor.zhainan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
