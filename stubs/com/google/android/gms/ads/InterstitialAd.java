// Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt): loading marks it loaded,
// showing closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Closes at once and calls onAdClosed synchronously, unlike the SDK's full-screen ad.
     */
    public void show() {
        loaded = false;
        if (listener != null)
            listener.onAdClosed();
    }
}
