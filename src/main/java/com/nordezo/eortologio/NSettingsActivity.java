/*
 * Shows the settings screen as one preference fragment built from pref_general, which replaces the
 * activity's content view. The fragment adds one click action: tapping the "s_consent" entry
 * builds a fresh consent form, with a SettingsConsentListener bound to the fragment, and starts
 * loading it.
 */
package com.nordezo.eortologio;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.google.ads.consent.ConsentForm;

/**
 * The settings: contacts on or off, the widgets' colours, date, feast line and font size, and the ads
 * consent form.
 */
public class NSettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // replace, rather than add, keeps a single fragment in the content view even when a
        // recreated activity has its old fragment restored.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferenceFragment()).commit();
    }

    public static class GeneralPreferenceFragment extends PreferenceFragment
    {
        ConsentForm consentForm;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            findPreference("s_consent").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    consentForm = new ConsentForm.Builder(getActivity())
                            .withListener(new SettingsConsentListener(GeneralPreferenceFragment.this)).build();
                    consentForm.load();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }
}
