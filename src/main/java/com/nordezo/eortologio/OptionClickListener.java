/*
 * Maps the tapped option of a choice dialog to its "value" entry and passes it, with the row index
 * fixed at construction, to performContactAction. The options list must hold Maps in the same
 * order as the dialog's items.
 */
package com.nordezo.eortologio;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Map;

class OptionClickListener implements DialogInterface.OnClickListener
{
    final ArrayList options;
    final MainActivity activity;
    final int index;

    OptionClickListener(MainActivity activity, ArrayList options, int index)
    {
        this.options = options;
        this.activity = activity;
        this.index = index;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        Map m = (Map) options.get(which);
        String value = (String) m.get("value");
        activity.performContactAction(index, value);
    }
}
