// Stand-in for the consent SDK's ConsentForm (an ad service, not rebuilt): loading succeeds at once,
// and show() asks with a plain dialog whose two buttons close the form with that status.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Context context, ConsentFormListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reports loaded at once, unlike the consent SDK, which fetches the form first.
     */
    public void load() {
        listener.onConsentFormLoaded();
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage("Personalized ads?")
                .setPositiveButton("Yes", (d, w) -> listener.onConsentFormClosed(ConsentStatus.PERSONALIZED, false))
                .setNegativeButton("No", (d, w) -> listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false))
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(context, listener);
        }
    }
}
