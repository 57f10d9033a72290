/*
 * Reuses the whole widget provider, reporting type 2 to the row service and refresher.
 */
package com.nordezo.eortologio;

/**
 * The widget of type 2, in the colours and font size of the settings.
 */
public class MyWidgetProvider2 extends MyWidgetProvider
{
    @Override
    int widgetType()
    {
        return 2;
    }
}
