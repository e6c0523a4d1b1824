/*
 * Tracks a WebView's load state with three flags, so that the listener hears about page starts,
 * finishes and errors. A link followed after the page has loaded, while a user click is flagged,
 * goes to the listener's onOverrideUrl instead of loading in place. Any other navigation loads in
 * the same view, and one made before the page finished is marked as a redirect, which suppresses
 * the next finish callback.
 */
package com.iflytek.voiceads.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.voiceads.listener.AdListener;
import com.iflytek.voiceads.util.AdLog;

public class AdWebViewClient extends WebViewClient {
    /**
     * Set when a non-redirect page finishes; cleared on each start and on each in-view navigation.
     */
    protected boolean pageLoaded = false;
    /**
     * Set when a navigation happens before the page finished; the next onPageFinished consumes it
     * without notifying the listener.
     */
    protected boolean pendingRedirect = false;
    /**
     * Set from outside through setUserClick; both onPageStarted and a handled override reset it to
     * false.
     */
    protected boolean userClick = false;

    private AdListener listener;

    public AdWebViewClient(AdListener listener) {
        super();
        this.listener = listener;
    }

    public void setUserClick(boolean userClick) {
        this.userClick = userClick;
    }

    public boolean getPageLoaded() {
        return pageLoaded;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Example: a redirect during load sets pendingRedirect, so this finish leaves pageLoaded
        // false, skips the listener and clears the flag, and the next page's finish then reports
        // normally.
        if (!this.pendingRedirect) {
            this.pageLoaded = true;
        }
        if ((this.pageLoaded) && (!this.pendingRedirect)) {
            this.listener.onPageFinished();
        } else {
            this.pendingRedirect = false;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.setUserClick(false);
        this.pageLoaded = false;
        this.pendingRedirect = false;
        this.listener.onPageStarted();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        this.listener.onError(errorCode, description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        // The base implementation cancels the load, and the listener then gets code -1 with the
        // error's text.
        super.onReceivedSslError(view, handler, error);
        this.listener.onError(-1, error.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (this.userClick && this.pageLoaded) {
            setUserClick(false);
            this.listener.onOverrideUrl(view, url);
            return true;
        }

        // a navigation before the page finished loading is a redirect
        if (!this.pageLoaded) {
            this.pendingRedirect = true;
        }
        this.pageLoaded = false;
        // Loading here and returning true keeps the navigation in this view, where this client
        // keeps tracking it.
        view.loadUrl(url);
        AdLog.debug("Ad_Android_SDK", "shouldOverrideUrlLoading click=" + this.userClick);
        return true;
    }

}
