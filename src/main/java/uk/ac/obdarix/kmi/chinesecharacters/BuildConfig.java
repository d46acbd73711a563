package uk.ac.obdarix.kmi.chinesecharacters;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
