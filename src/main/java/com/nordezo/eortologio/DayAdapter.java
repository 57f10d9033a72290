package com.nordezo.eortologio;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows a fixed window of days around today. With count 40 and todayIndex 10, positions 0 to 39
 * cover 10 days before today through 29 days after.
 */
public class DayAdapter extends BaseAdapter {
    int count = 40;
    int todayIndex = 10;
    /**
     * -1 means no row is selected.
     */
    public int selectedIndex = -1;
    private final Activity activity;
    private final NameDayCalendar calendar;
    
    public DayAdapter(Activity act, NameDayCalendar calendar) {
        activity = act;
        this.calendar = calendar;
    }
    
    public int getCount() { return count; }
    public Object getItem(int position) { return position; }

    static class DayRowHolder {
        public RelativeLayout box;
        public TextView    weekDayLabel;
        public TextView    monthDayLabel;
        
        public TextView    whatLabel;
        public TextView    mainNamesLabel;
        public TextView    celebNamesLabel;
        public TextView    birthNamesLabel;
        public TextView    customEventsNamesLabel;
        public TextView    worldDaysLabel;
        
        public ImageView protoUniBull;
        public ImageView protoBull;
        public ImageView wifesBull;
        public ImageView worldBull;
    }
    
    /*
     * Renders the row of one day
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DayRowHolder holder;
        
        if(row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.simplerow, parent, false);
            
            holder = new DayRowHolder();
            holder.box         = (RelativeLayout) row.findViewById(R.id.boxView);
            
            holder.weekDayLabel  = (TextView) row.findViewById(R.id.weekDayLabel);
            holder.monthDayLabel = (TextView) row.findViewById(R.id.monthDayLabel);
            holder.whatLabel           = (TextView) row.findViewById(R.id.whatLabel);
            holder.mainNamesLabel      = (TextView) row.findViewById(R.id.mainNamesLabel);
            holder.celebNamesLabel     = (TextView) row.findViewById(R.id.celebNamesLabel);
            holder.birthNamesLabel     = (TextView) row.findViewById(R.id.birthNamesLabel);
            holder.customEventsNamesLabel = (TextView) row.findViewById(R.id.customEventsNamesLabel);
            holder.worldDaysLabel      = (TextView) row.findViewById(R.id.worldDaysLabel);
            
            holder.protoUniBull = (ImageView) row.findViewById(R.id.cbull);
            holder.protoBull    = (ImageView) row.findViewById(R.id.bbull);
            holder.wifesBull    = (ImageView) row.findViewById(R.id.wbull);
            holder.worldBull    = (ImageView) row.findViewById(R.id.ebull);
            row.setTag(holder);
        } else {
            holder = (DayRowHolder)row.getTag();
        }

        //Get current time
        Date today = new Date();
        // The offset is position minus todayIndex. Position 10 gives today, 0 gives ten days ago,
        // and 39 gives 29 days ahead. The base date is read from the clock on every call.
        Date now   = calendar.addDays(-todayIndex + position, today);
        //Convert to a calendar
        Calendar calen = Calendar.getInstance();
        calen.setTime(now);
        
        // While the calendar is not loaded, only the date labels and the color below are
        // refreshed. A recycled row keeps its earlier label text.
        if(calendar.loaded) {
            JSONArray feastKeys           = calendar.getCelebrations(now);
            String celebrationsStr    = calendar.getMainNames(feastKeys);
            String celebStr           = calendar.getCelebrationTitle(feastKeys);
            ArrayList birthStr   = null;
            try {
                JSONArray birthdaysArr = calendar.getCelebratingFriends(feastKeys);
                // A null result and a JSON failure are treated the same way. Both leave birthStr
                // null, which hides the first bullet.
                if(birthdaysArr == null) birthStr = null;
                else {
                    birthStr = new ArrayList<String>();
                    for(int k = 0; k < birthdaysArr.length(); k++) {
                        Map event = (Map)birthdaysArr.get(k);
                        String name = calendar.getFullName(event);
                        int nassoc  = ((Map)event.get("events")).size();
                        // A trailing "*" marks a friend whose events map has more than one entry.
                        if(nassoc > 1) name += "*";
                        else           name += "";
                        birthStr.add(name);
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
                birthStr = null;
            }
            
            
            NameDayCalendar cc = calendar;
            ArrayList fathers = null;
            if(cc.birthdays == null) fathers = null;
            else {
                // Birthdays are keyed by month and day, so March 5 becomes "0305". worldDays uses
                // the same key.
                String md = DateFormat.format("MMdd", now).toString();
                ArrayList fathersObjects = cc.birthdays.get(md);
                fathers = new ArrayList();
                // A day with no entries still yields an empty list, which hides the bullet just as
                // null does.
                if(fathersObjects != null)
                    for(int k = 0; k < fathersObjects.size(); k++) {
                        Map fatherObject = (Map)fathersObjects.get(k);
                        String fatherStr = calendar.getFullName(fatherObject);
                        fathers.add(fatherStr);
                    }
            }

            NameDayCalendar cal = calendar;
            ArrayList worldCelebrations1 = cal.getUserEvents(now, true, true);
            
            String birthdays = "", customEvents = "", worldCelebrations = "";
            // Each bullet is shown only for a non-empty list. GONE must be set explicitly because
            // a recycled row may still show the previous day's bullet.
            if(birthStr != null && birthStr.size() > 0) {
                birthdays += TextUtils.join(", ", birthStr);
                holder.protoUniBull.setVisibility(View.VISIBLE);
            } else {
                holder.protoUniBull.setVisibility(View.GONE);
            }
            
            if(fathers != null && fathers.size() > 0) {
                customEvents += TextUtils.join(", ", fathers);
                holder.protoBull.setVisibility(View.VISIBLE);
            } else {
                holder.protoBull.setVisibility(View.GONE);
            }
            
            if(worldCelebrations1 != null && worldCelebrations1.size() > 0) {
                worldCelebrations += TextUtils.join(", ", worldCelebrations1);
                holder.worldBull.setVisibility(View.VISIBLE);
            } else {
                holder.worldBull.setVisibility(View.GONE);
            }
            
            //World days of this date
            String customStr = "";
            {
                NameDayCalendar c = calendar;
                if(c.worldDays != null) {
                    String md = DateFormat.format("MMdd", now).toString();
                    // Any JSON error leaves customStr empty, so the world-days bullet is hidden.
                    try {
                        if(c.worldDays.has(md)) {
                            JSONArray dayCelebrations = c.worldDays.getJSONArray(md);
                            ArrayList aList = new ArrayList();
                            for(int i = 0; i < dayCelebrations.length(); i++) {
                                aList.add(dayCelebrations.getString(i));
                            }
                            customStr = TextUtils.join(", ", aList);
                        }
                    } catch(JSONException e) {
                    }
                }
            }
            
            if(customStr.length() > 0)
                holder.wifesBull.setVisibility(View.VISIBLE);
            else
                holder.wifesBull.setVisibility(View.GONE);
            
            holder.worldDaysLabel.setText(customStr);
            holder.whatLabel.setText(celebStr);
            holder.mainNamesLabel.setText(celebrationsStr);
            // The label names do not match their content. celebNamesLabel gets the celebrating
            // friends, birthNamesLabel the birthday entries, and customEventsNamesLabel the user
            // events.
            holder.celebNamesLabel.setText(birthdays);
            holder.birthNamesLabel.setText(customEvents);
            holder.customEventsNamesLabel.setText(worldCelebrations);
        }
        holder.monthDayLabel.setText(Integer.toString(calen.get(Calendar.DAY_OF_MONTH)));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEKDAYS
        // from 0 with Sunday first.
        holder.weekDayLabel.setText(NameDayCalendar.WEEKDAYS[calen.get(Calendar.DAY_OF_WEEK) - 1]);
        
        int color = 0xffffff;
        // Today's row gets its own color, and every other day shares a second one.
        if(position == todayIndex)
            color = Color.parseColor("#88c52e");
        else
            color = Color.parseColor("#258cd1");
        
        holder.box.setBackgroundColor(color);
        
        View toolbar = (View) row.findViewById(R.id.toolbar);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
            toolbar.getLayoutParams();
        // SlideAnimation slides any non-zero bottom margin to 0. Resetting the margin to -50 here
        // means the next animation on this toolbar opens it.
        params.bottomMargin = -50; //Give it a negative margin...
        
        //Make invisible if it was selected before,
        //and assume it's not selected now.
        toolbar.setVisibility(View.GONE);
        return row;
    }

    public long getItemId(int position) { return position; }
}
