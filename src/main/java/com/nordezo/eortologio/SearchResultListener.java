/*
 * Runs the name search from the prompt. The typed term is looked up with findNameDay and the
 * result is shown in a non-cancelable dialog titled with the term. A fixed not-found message is
 * used when the lookup returns an empty string. One specific term also hides the ad view and
 * reloads ads ten seconds later.
 */
package com.nordezo.eortologio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

class SearchResultListener implements DialogInterface.OnClickListener
{
    final EditText input;
    final MainActivity activity;

    SearchResultListener(MainActivity activity, EditText input)
    {
        this.activity = activity;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        String term = input.getText().toString();
        String what = activity.settings.findNameDay(term);
        // findNameDay must return a non-null string here; an empty one selects the fallback text.
        if (what.length() == 0)
            what = "Δεν βρέθηκε γιορτή.";

        if (term.equals("nomoreads"))
        {
            if (activity.adView != null)
                activity.adView.setVisibility(View.GONE);
            // Fetched before the delay so that the Runnable can use it. The Handler is bound to
            // this thread's looper, so loadAds runs there after 10000 ms.
            final LinearLayout bottomView = (LinearLayout) activity.findViewById(R.id.bottomView);

            (new Handler()).postDelayed(
                    new Runnable()
                    {
                        public void run()
                        {
                            MainActivity.loadAds(activity, bottomView);
                        }
                    },
                    10000);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(term);
        alert.setMessage(what);
        alert.setCancelable(false);
        alert.setPositiveButton("Εντάξει",	new DismissClickListener(activity));
        alert.show();
    }
}
