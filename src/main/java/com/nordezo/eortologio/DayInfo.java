/*
 * Fills the texts of one widget row for a day offset from today. The date parts are set first and
 * always. Only when the calendar data has loaded does it go on to the feast title and names, the
 * friends celebrating, the birthdays, and the friends' events followed by the world days of that
 * month-day. Each list is joined with commas and is empty when nothing matches.
 */
package com.nordezo.eortologio;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;

/**
 * The texts of one widget row. Day index 1 is today.
 */
public class DayInfo
{
    String day = "", weekDay = "", month = "";
    /** The feast title and its names */
    String what1 = "", what2 = "";
    /** The celebrating friends, the birthdays, and the other events with the world days */
    String who1 = "", who2 = "", who3 = "";

    void load(Context context, int dayIndex)
    {
        NameDayCalendar config = new NameDayCalendar(context);
        // Index 1 gives offset 0, and index 3 is two days ahead; month and year ends roll over in
        // Calendar.add.
        Date date = config.addDays(dayIndex - 1, new Date());
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 for Sunday to 7, hence the minus one into WEEKDAYS.
        weekDay = NameDayCalendar.WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
        month = NameDayCalendar.MONTHS[c.get(Calendar.MONTH)];
        // Without data, the feast and people fields keep their empty defaults.
        if (!config.loaded)
            return;

        JSONArray feastKeys = config.getCelebrations(date);
        what1 = config.getCelebrationTitle(feastKeys);
        what2 = config.getMainNames(feastKeys);
        ArrayList<String> people = new ArrayList<>();
        JSONArray celebrating = config.getCelebratingFriends(feastKeys);
        for (int i = 0; i < celebrating.length(); i++)
            people.add(config.getFullName((Map) celebrating.opt(i)));
        who1 = TextUtils.join(", ", people);

        people.clear();
        String md = NameDayCalendar.day(date);
        if (config.birthdays.containsKey(md))
            for (Object friend : config.birthdays.get(md))
                people.add(config.getFullName((Map) friend));
        who2 = TextUtils.join(", ", people);

        // Holds the friends' anniversaries and custom events of this month-day, with the world
        // days appended after them.
        ArrayList others = config.getUserEvents(date, true, true);
        JSONArray worldDays = config.worldDays.optJSONArray(md);
        for (int i = 0; worldDays != null && i < worldDays.length(); i++)
            others.add(worldDays.optString(i));
        who3 = TextUtils.join(", ", others);
    }
}
