// Stand-in for the ad SDK's com.iflytek.voiceads.request.AdRequest (the ad service is not rebuilt): only its ResponseCallback.
package com.iflytek.voiceads.request;

public class AdRequest {

    public interface ResponseCallback {
        void onResponse(byte[] response);

        void onFailure(Exception exception, int responseCode);

        void onEmpty(byte[] response);
    }
}
