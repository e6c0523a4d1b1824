// Stand-in for the ad SDK's com.iflytek.voiceads.install.AdClickReporter (the ad service is not rebuilt): a plain replacement
// holding the click's context, tracking URLs and pending apps, read by ClickResponseCallback.
package com.iflytek.voiceads.install;

import android.content.Context;

import org.json.JSONArray;

import java.util.List;

public class AdClickReporter {
    static final String CLICK_ID = "__CLICK_ID__";

    final Context context;
    final List<String> downloadStartUrl;
    final List<String> downloadSuccessUrl;
    final List<String> installSuccessUrl;
    final List<AdDownloader.PendingApp> pendingApps;

    public AdClickReporter(Context context, List<String> downloadStartUrl, List<String> downloadSuccessUrl,
                           List<String> installSuccessUrl, List<AdDownloader.PendingApp> pendingApps) {
        this.context = context;
        this.downloadStartUrl = downloadStartUrl;
        this.downloadSuccessUrl = downloadSuccessUrl;
        this.installSuccessUrl = installSuccessUrl;
        this.pendingApps = pendingApps;
    }

    // Puts each URL into out with the click id in place of __CLICK_ID__; false when there is no list.
    boolean collectUrls(List<String> urls, JSONArray out, String clickId) {
        if (urls == null) {
            return false;
        }
        for (String url : urls) {
            out.put(url.replace(CLICK_ID, clickId));
        }
        return true;
    }
}
