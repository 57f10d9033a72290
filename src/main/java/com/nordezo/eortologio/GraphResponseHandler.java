/*
 * Handles the Graph API friend-list reply. A non-null array is stored in the activity's settings,
 * saved and flagged as loaded, and then both list adapters are refreshed. When no array comes back
 * and the response carries an error, only the error message is logged; with neither, nothing
 * happens.
 */
package com.nordezo.eortologio;

import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;

class GraphResponseHandler implements GraphRequest.GraphJSONArrayCallback
{
    final MainActivity activity;

    GraphResponseHandler(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCompleted(JSONArray array, GraphResponse response)
    {
        FacebookRequestError error = response.getError();

        if (array != null)
        {
            activity.settings.setFriends(array);
            activity.settings.saveFriends();
            activity.settings.setFriendsLoaded(true);
            // Adapter notifications must run on the UI thread, hence runOnUiThread. Each adapter
            // is checked first because either field may still be null.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (activity.dayAdapter != null)
                        activity.dayAdapter.notifyDataSetChanged();

                    if (activity.listAdapter != null)
                        activity.listAdapter.notifyDataSetChanged();
                }
            });

        }
        else if (error != null)
        {
            Log.e("Eortologio", String.format("Error: %s", error.getErrorMessage()));
        }
    }
}
