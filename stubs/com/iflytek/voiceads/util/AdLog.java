// Stand-in for the ad SDK's com.iflytek.voiceads.util.AdLog (the ad service is not rebuilt): a plain replacement writing to android.util.Log.
package com.iflytek.voiceads.util;

import android.content.Context;
import android.util.Log;

public class AdLog {

    // level is an android.util.Log priority (2 = VERBOSE).
    public static void log(Context context, String msg, int level) {
        Log.println(level, "Ad_Android_SDK", msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
