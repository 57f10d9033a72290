/*
 * Serves both the primary day list and a second list, told apart by isPrimary. A click stores the
 * row as selected in the matching adapter before anything else. When a toolbar opens, it may show
 * an interstitial ad and enables each action button by whether its data has entries for the row.
 * Finally, toolbars are slid open or shut.
 */
package com.nordezo.eortologio;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import java.util.Random;

import org.json.JSONArray;

/**
 * Opens or closes a row's hidden toolbar. activity.openToolbar records the one open toolbar, so at
 * most one stays open.
 */
class RowClickListener implements AdapterView.OnItemClickListener
{

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // For the second list, a single row at position 0 ignores clicks; the primary list reacts
        // to every row.
        if (isPrimary || parent.getCount() > 1 || position != 0)
        {
            if (isPrimary)
                activity.dayAdapter.selectedIndex = position;
            else
                activity.listAdapter.selectedIndex = position;

            View hiddenRow = view.findViewById(R.id.toolbar);
            hiddenRow.setBackgroundColor(Color.rgb(29, 140, 212));

            // A toolbar still mid-slide ignores further taps, so animations never stack on it.
            if (hiddenRow.getAnimation() != null)
                return;

            // Ad and button setup run only when the tapped toolbar is hidden, that is, about to
            // open.
            if (hiddenRow.getVisibility() == View.GONE)
            {
                // After more than three openings, each opening shows the ad with even odds; for
                // example, the fourth opening shows it half the time. The counter resets only when
                // an ad is actually shown.
                activity.adClickCount ++;
                boolean showad = activity.adClickCount > 3 && new Random().nextBoolean();

                if (!activity.settings.adsRemoved && activity.interstitialAd != null && activity.interstitialAd.isLoaded() && showad)
                {
                    activity.interstitialAd.show();
                    activity.adClickCount = 0;
                }

                boolean enabled;
                JSONArray entries = activity.getEntriesForSelectedRow(activity.settings.callData);
                ImageButton button = (ImageButton)view.findViewById(R.id.doCall);
                enabled = entries != null && entries.length() > 0;
                MainActivity.setIconEnabled(view.getContext(), enabled, button, R.drawable.ic_call_white_48dp);

                entries = activity.getEntriesForSelectedRow(activity.settings.contactData);
                button = (ImageButton)view.findViewById(R.id.doContact);
                enabled = entries != null && entries.length() > 0;
                MainActivity.setIconEnabled(view.getContext(), enabled, button, R.drawable.ic_contacts_white_48dp);

                // SMS reuses the contact entries, so it is enabled exactly when the contact button
                // is.
                button = (ImageButton)view.findViewById(R.id.doSms);
                enabled = entries != null && entries.length() > 0;
                MainActivity.setIconEnabled(view.getContext(), enabled, button, R.drawable.ic_message_white_48dp);

                entries = activity.getEntriesForSelectedRow(activity.settings.facebookData);
                button = (ImageButton)view.findViewById(R.id.doFacebook);
                enabled = entries != null && entries.length() > 0;
                MainActivity.setIconEnabled(view.getContext(), enabled, button, R.drawable.facebook_icon);

                entries = activity.getEntriesForSelectedRow(activity.settings.emailData);
                button = (ImageButton)view.findViewById(R.id.doEmail);
                enabled = entries != null && entries.length() > 0;
                MainActivity.setIconEnabled(view.getContext(), enabled, button, R.drawable.ic_email_white_48dp);
            }

            // The open toolbar gets a slide animation; when it is the tapped row, this is the only
            // animation started.
            if (activity.openToolbar != null && activity.openToolbar.getVisibility() == View.VISIBLE)
            {
                SlideAnimation anim = new SlideAnimation(activity.openToolbar, 200);
                activity.openToolbar.startAnimation(anim);
            }


            // A different row's toolbar is animated and becomes the tracked one, while tapping the
            // open row again clears the record.
            if (activity.openToolbar != hiddenRow)
            {
                SlideAnimation anim = new SlideAnimation(hiddenRow, 200);
                hiddenRow.startAnimation(anim);
                activity.openToolbar = hiddenRow;
            }
            else
            {
                activity.openToolbar = null;
            }
        }
    }

    final MainActivity activity;
    /**
     * True for the day list, whose dayAdapter takes the selection; false sends it to listAdapter.
     */
    final Boolean isPrimary;

    RowClickListener(MainActivity activity, Boolean isPrimary)
    {
        this.activity = activity;
        this.isPrimary = isPrimary;
    }
}
