/*
 * Lets the system build each widget list's rows by handing it a WidgetRowsFactory made from the
 * requesting intent.
 */
package com.nordezo.eortologio;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands each widget's list its WidgetRowsFactory.
 */
public class WidgetService extends RemoteViewsService
{
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new WidgetRowsFactory(getApplicationContext(), intent);
    }
}
