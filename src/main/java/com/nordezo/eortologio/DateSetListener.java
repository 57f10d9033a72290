package com.nordezo.eortologio;

import android.app.DatePickerDialog;
import android.util.Log;
import android.util.TypedValue;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    final Calendar today;
    final MainActivity activity;

    DateSetListener(MainActivity activity, Calendar today)
    {
        this.activity = activity;
        this.today = today;
    }

    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // Callbacks are ignored when the picker is not on screen.
        if (!view.isShown())
            return;

        // Only the date changes and the time of day stays current. The difference is truncated to
        // whole days, so picking tomorrow gives about 86,400,000 ms, which is 1 day.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DAY_OF_MONTH, day);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.YEAR, year);

        long utcTodayTime = today.getTimeInMillis();
        long then = date.getTimeInMillis() - utcTodayTime;
        long thenInSeconds = then / 1000;
        long thenInMinutes = thenInSeconds / 60;
        long thenInHours = thenInMinutes / 60;
        long thenInDays = thenInHours / 24;

        int daysSince = Math.round(thenInDays);
        Log.d("Eortologio", String.valueOf(daysSince));

        // Builds a 40-day list around the picked date, then scrolls row 10 to 70 dp from the top.
        // For example, 5 days ahead gives todayIndex 5.
        activity.dayAdapter.count = 40;
        // Truncation moves a past date one day towards today, so the sign of the difference picks
        // the branch.
        if (then >= 0)
            activity.dayAdapter.todayIndex = 10 - daysSince;
        else
            activity.dayAdapter.todayIndex = 10 - daysSince + 1;
        activity.dayAdapter.notifyDataSetChanged();
        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, activity.getResources().getDisplayMetrics());
        activity.dayList.setSelectionFromTop(10, (int) offset);
    }
}
