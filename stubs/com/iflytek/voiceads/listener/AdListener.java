// Stand-in for the ad SDK's com.iflytek.voiceads.listener.AdListener (the ad service is not rebuilt): the callbacks AdWebViewClient calls.
package com.iflytek.voiceads.listener;

import android.webkit.WebView;

public interface AdListener {
    void onPageStarted();

    void onPageFinished();

    void onError(int code, String description);

    void onOverrideUrl(WebView view, String url);
}
