/*
 * Drives the ad consent form on the main screen. A loaded form is shown unless the activity is
 * finishing or ads were removed. On closing, the chosen status is stored in settings before ads
 * are loaded into the bottom view, and a form error also leads to loading ads.
 */
package com.nordezo.eortologio;

import android.util.Log;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

class MainConsentListener extends ConsentFormListener
{
    final LinearLayout bottomView;
    final MainActivity activity;

    MainConsentListener(MainActivity activity)
    {
        this.activity = activity;
        // Looked up once at construction, so the activity's layout must already be set by then.
        this.bottomView = (LinearLayout) activity.findViewById(R.id.bottomView);
    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree)
    {
        Log.d("consent", "Form closed");
        activity.settings.consentStatus = consentStatus;
        MainActivity.loadAds(activity, bottomView);
    }

    @Override
    public void onConsentFormOpened()
    {

    }

    @Override
    public void onConsentFormError(String errorDescription)
    {
        Log.e("consent", errorDescription);
        MainActivity.loadAds(activity, bottomView);
    }

    @Override
    public void onConsentFormLoaded()
    {
        if (activity.isFinishing())
            return;

        if (!activity.settings.adsRemoved)
            activity.consentForm.show();
    }
}
