package jp.soldevel.and.mmdsg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
