// Stand-in for the card terminal SDK's Log class: writes the SDK's log lines to android.util.Log when LogSetting turns logging on.
package com.pax.poslink;

public class Log {

    public void writeLog(int level, String file, int line, String func, String msg) {
        if (LogSetting.getLogMode() && level <= LogSetting.getLevel().ordinal()) {
            android.util.Log.println(level == 0 ? android.util.Log.ERROR : android.util.Log.DEBUG, "POSLink",
                    file + ":" + line + " " + func + " " + msg);
        }
    }

    static void exceptionLog(String msg) {
        new Log().writeLog(0, _FILE_(), _LINE_(), _FUNC_(), msg);
    }

    static String _FILE_() {
        return new Throwable().getStackTrace()[1].getFileName();
    }

    static int _LINE_() {
        return new Throwable().getStackTrace()[1].getLineNumber();
    }

    static String _FUNC_() {
        return new Throwable().getStackTrace()[1].getMethodName();
    }

    static String Convert2Hex(String data, int len) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < len && i < data.length(); i++) {
            hex.append(String.format("%02X ", (int) data.charAt(i)));
        }
        return hex.toString().trim();
    }
}
