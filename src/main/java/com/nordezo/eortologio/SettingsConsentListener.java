/*
 * Consent form callbacks for the settings screen: a loaded form is shown, and errors are logged.
 * Opening or closing the form does nothing here, so no consent status is stored from this screen.
 */
package com.nordezo.eortologio;

import android.util.Log;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

class SettingsConsentListener extends ConsentFormListener
{
    /**
     * Fragment whose activity is checked and whose consentForm is shown once the form has loaded.
     */
    final NSettingsActivity.GeneralPreferenceFragment fragment;

    SettingsConsentListener(NSettingsActivity.GeneralPreferenceFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onConsentFormClosed(final ConsentStatus consentStatus, final Boolean userPrefersAdFree)
    {
    }

    @Override
    public void onConsentFormOpened()
    {

    }

    @Override
    public void onConsentFormError(String errorDescription)
    {
        Log.e("consent", errorDescription);
    }

    @Override
    public void onConsentFormLoaded()
    {
        // No form is shown once the settings screen is gone or finishing. No ads-removed check comes
        // before this call.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
            return;

        fragment.consentForm.show();
    }
}
