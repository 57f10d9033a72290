/*
 * Same provider as type 1, differing only in reporting type 3.
 */
package com.nordezo.eortologio;

/**
 * The widget of type 3, the plain kind.
 */
public class MyWidgetProvider_c extends MyWidgetProvider
{
    @Override
    int widgetType()
    {
        return 3;
    }
}
