/*
 * Negative-button handler of the name prompt; its onClick does nothing, so pressing the button
 * only dismisses the dialog.
 */
package com.nordezo.eortologio;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {

    }

    final MainActivity activity;

    CancelClickListener(MainActivity activity)
    {
        this.activity = activity;
    }
}
