/*
 * Positive-button handler of the search result dialog; its onClick is empty, so pressing it only
 * dismisses the dialog.
 */
package com.nordezo.eortologio;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    DismissClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {

    }
}
