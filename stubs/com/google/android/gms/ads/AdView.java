// Stand-in for Google Mobile Ads' banner (an ad service, not rebuilt): an empty view that fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Does nothing here, while the SDK fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
