// Stand-in for the ad SDK's com.iflytek.voiceads.install.AdDownloader (the ad service is not rebuilt): a plain replacement
// that keeps the pending apps in memory and records each report and install report in `reports` instead of downloading.
package com.iflytek.voiceads.install;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdDownloader {

    public static class PendingApp {
        int status;
        String packageName;
        List<String> installUrls;

        public PendingApp(String packageName, int status, List<String> installUrls) {
            this.packageName = packageName;
            this.status = status;
            this.installUrls = installUrls;
        }
    }

    public static final List<String> reports = new ArrayList<>();

    private static AdDownloader instance;

    final Context context;
    List<PendingApp> pendingApps;

    private AdDownloader(Context context) {
        this.context = context;
    }

    public static synchronized AdDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new AdDownloader(context.getApplicationContext());
        }
        return instance;
    }

    void setPendingApps(List<PendingApp> pendingApps) {
        this.pendingApps = pendingApps;
    }

    // The pending apps live only in memory, so there is nothing to read back.
    void loadPendingApps() {
        if (pendingApps == null) {
            pendingApps = new ArrayList<>();
        }
    }

    void report(Activity activity, String json) {
        reports.add("report " + json);
    }

    void reportInstall(List<String> installUrls) {
        reports.add("install " + installUrls);
    }
}
