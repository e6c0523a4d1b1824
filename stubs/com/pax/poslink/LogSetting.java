// Stand-in for the card terminal SDK's LogSetting: whether the SDK logs, and from which level.
package com.pax.poslink;

public class LogSetting {

    public enum LOGLEVEL {ERROR, DEBUG}

    private static boolean logMode = false;
    private static LOGLEVEL level = LOGLEVEL.ERROR;

    public static void setLogMode(boolean mode) {
        logMode = mode;
    }

    public static boolean getLogMode() {
        return logMode;
    }

    public static void setLevel(LOGLEVEL logLevel) {
        level = logLevel;
    }

    public static LOGLEVEL getLevel() {
        return level;
    }
}
