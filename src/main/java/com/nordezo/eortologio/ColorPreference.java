/*
 * Stores the chosen list value as an int instead of a string, converting at the two persistence
 * hooks so the list itself still works with strings.
 */
package com.nordezo.eortologio;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list of colours whose choice is stored as an int, as WidgetRowsFactory reads it.
 */
public class ColorPreference extends ListPreference
{
    public ColorPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value)
    {
        // Every entry value must be a numeric string, since Integer.parseInt throws on anything
        // else.
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue)
    {
        // The contains check is needed because getPersistedInt(0) would return 0 even when nothing
        // was stored, which would hide the default.
        return getSharedPreferences().contains(getKey()) ? String.valueOf(getPersistedInt(0)) : defaultReturnValue;
    }
}
