/*
 * Reloads the activity's interstitial ad with a fresh request each time the shown one is closed,
 * so another is ready for its next showing.
 */
package com.nordezo.eortologio;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class AdReloadListener extends AdListener
{
    final MainActivity activity;
    AdReloadListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onAdClosed()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        activity.interstitialAd.loadAd(adRequest);
    }
}
