/*
 * Handles the choice in the search menu. Item 0 opens a single-line text prompt whose search
 * button hands the text to SearchResultListener, while its cancel button does nothing more. Any
 * other item opens a date picker preset to today, whose result goes to DateSetListener.
 */
package com.nordezo.eortologio;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Calendar;
import java.util.TimeZone;

class NameDayDialogListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    NameDayDialogListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        if (which == 0)
        { // SEARCH NAME
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("Πότε γιορτάζει ο/η");
            EditText input = new EditText(activity);
            input.setSingleLine(true);
            alert.setView(input);
            alert.setPositiveButton("Αναζήτηση", new SearchResultListener(activity, input));
            alert.setNegativeButton("Άκυρο", new CancelClickListener(activity));
            alert.show();
        }
        else
        { // SEARCH DATE
            // The same Calendar presets the picker and is handed to DateSetListener as the
            // reference point for day offsets.
            Calendar today = Calendar.getInstance(TimeZone.getDefault());
            int year = today.get(Calendar.YEAR);
            int month = today.get(Calendar.MONTH);
            int day = today.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(activity, new DateSetListener(activity, today), year, month, day).show();
        }
    }
}
