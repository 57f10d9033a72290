/*
 * Supplies a list of 40 day rows, each showing a date's name-day feasts, celebrating contacts,
 * birthdays, user events and world days, all read from the shared NameDayCalendar. Row positions
 * map to dates relative to today: position 10 is today, so the list covers ten days back and 29
 * days ahead. Views are recycled through a DayRowHolder stored as the row's tag, which caches the
 * child views found when the row is first inflated. Content labels are filled only once the
 * calendar reports it is loaded. The date labels, background colour and hidden toolbar are set on
 * every call.
 */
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

public class DayAdapter extends BaseAdapter {
    /**
     * Fixed row count. Together with todayIndex it fixes the date range the list covers.
     */
    int count = 40;
    /**
     * Row that shows today. Position p shows today shifted by p minus 10 days, so position 13 is
     * three days ahead.
     */
    int todayIndex = 10;
    /**
     * -1 means no row is selected. This class itself does not read the field.
     */
    public int selectedIndex = -1;
    private final Activity activity;
    private final NameDayCalendar calendar;
    
    public DayAdapter(Activity act, NameDayCalendar calendar) {
        activity = act;
        this.calendar = calendar;
    }
    
    public int getCount() { return count; }
    /**
     * Items are just their positions, because getView derives each row's content from the
     * position.
     */
    public Object getItem(int position) { return position; }

    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups.
     */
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
        
        /**
         * Bullet icons, each shown only when its matching label has text.
         */
        public ImageView friendsBull;
        public ImageView birthdaysBull;
        public ImageView worldDaysBull;
        public ImageView eventsBull;
    }
    
    /*
     * Renders the row of one day
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DayRowHolder holder;
        
        // A fresh row is inflated and its holder built once. Recycled rows reuse the holder kept
        // in the tag.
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
            
            holder.friendsBull   = (ImageView) row.findViewById(R.id.cbull);
            holder.birthdaysBull = (ImageView) row.findViewById(R.id.bbull);
            holder.worldDaysBull = (ImageView) row.findViewById(R.id.wbull);
            holder.eventsBull    = (ImageView) row.findViewById(R.id.ebull);
            row.setTag(holder);
        } else {
            holder = (DayRowHolder)row.getTag();
        }

        //Get current time
        Date today = new Date();
        // Shifts today by position minus todayIndex days, so position 0 gives ten days ago.
        Date now   = calendar.addDays(-todayIndex + position, today);
        //Convert to a calendar
        Calendar calen = Calendar.getInstance();
        calen.setTime(now);
        
        // Until the calendar is loaded, a recycled row keeps its earlier labels and bullets; only
        // the date, colour and toolbar below are reset.
        if(calendar.loaded) {
            JSONArray feastKeys           = calendar.getCelebrations(now);
            String celebrationsStr    = calendar.getMainNames(feastKeys);
            String celebStr           = calendar.getCelebrationTitle(feastKeys);
            ArrayList celebratingNames = null;
            try {
                JSONArray celebratingFriends = calendar.getCelebratingFriends(feastKeys);
                // A null result and a JSON failure are treated the same way. Both leave
                // celebratingNames null, which hides the first bullet.
                if(celebratingFriends == null) celebratingNames = null;
                else {
                    celebratingNames = new ArrayList<String>();
                    for(int k = 0; k < celebratingFriends.length(); k++) {
                        // A friend whose events map has more than one entry gets an asterisk after
                        // the name. For example, two entries turn "Name" into "Name*".
                        Map friend = (Map)celebratingFriends.get(k);
                        String name = calendar.getFullName(friend);
                        int eventCount = ((Map)friend.get("events")).size();
                        if(eventCount > 1) name += "*";
                        celebratingNames.add(name);
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
                celebratingNames = null;
            }
            
            
            ArrayList birthdayNames = null;
            // Null birthdays leaves birthdayNames null, which hides the bullet. Otherwise the map
            // is keyed by month and day, e.g. "0315" for 15 March, and a missing key gives an
            // empty list.
            if(calendar.birthdays == null) birthdayNames = null;
            else {
                String md = DateFormat.format("MMdd", now).toString();
                ArrayList birthdayFriends = calendar.birthdays.get(md);
                birthdayNames = new ArrayList();
                if(birthdayFriends != null)
                    for(int k = 0; k < birthdayFriends.size(); k++) {
                        Map friend = (Map)birthdayFriends.get(k);
                        birthdayNames.add(calendar.getFullName(friend));
                    }
            }

            ArrayList userEvents = calendar.getUserEvents(now, true, true);
            
            // Each text stays empty unless its list has entries, so for these three kinds an empty
            // label always pairs with a hidden bullet.
            String celebratingText = "", birthdaysText = "", userEventsText = "";
            if(celebratingNames != null && celebratingNames.size() > 0) {
                celebratingText = TextUtils.join(", ", celebratingNames);
                holder.friendsBull.setVisibility(View.VISIBLE);
            } else {
                holder.friendsBull.setVisibility(View.GONE);
            }
            
            if(birthdayNames != null && birthdayNames.size() > 0) {
                birthdaysText = TextUtils.join(", ", birthdayNames);
                holder.birthdaysBull.setVisibility(View.VISIBLE);
            } else {
                holder.birthdaysBull.setVisibility(View.GONE);
            }
            
            if(userEvents != null && userEvents.size() > 0) {
                userEventsText = TextUtils.join(", ", userEvents);
                holder.eventsBull.setVisibility(View.VISIBLE);
            } else {
                holder.eventsBull.setVisibility(View.GONE);
            }
            
            //World days of this date
            String worldDaysText = "";
            // worldDays is a JSON object keyed by the same "MMdd" string as birthdays, each key
            // holding an array of strings that are joined with commas.
            if(calendar.worldDays != null) {
                String md = DateFormat.format("MMdd", now).toString();
                // Any JSON error leaves worldDaysText empty, so the world-days bullet is hidden.
                try {
                    if(calendar.worldDays.has(md)) {
                        JSONArray worldDays = calendar.worldDays.getJSONArray(md);
                        ArrayList names = new ArrayList();
                        for(int i = 0; i < worldDays.length(); i++) {
                            names.add(worldDays.getString(i));
                        }
                        worldDaysText = TextUtils.join(", ", names);
                    }
                } catch(JSONException e) {
                }
            }
            
            if(worldDaysText.length() > 0)
                holder.worldDaysBull.setVisibility(View.VISIBLE);
            else
                holder.worldDaysBull.setVisibility(View.GONE);
            
            holder.worldDaysLabel.setText(worldDaysText);
            holder.whatLabel.setText(celebStr);
            holder.mainNamesLabel.setText(celebrationsStr);
            // celebNamesLabel gets the celebrating friends, birthNamesLabel the birthdays, and
            // customEventsNamesLabel the user events.
            holder.celebNamesLabel.setText(celebratingText);
            holder.birthNamesLabel.setText(birthdaysText);
            holder.customEventsNamesLabel.setText(userEventsText);
        }
        holder.monthDayLabel.setText(Integer.toString(calen.get(Calendar.DAY_OF_MONTH)));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes WEEKDAYS from 0.
        holder.weekDayLabel.setText(NameDayCalendar.WEEKDAYS[calen.get(Calendar.DAY_OF_WEEK) - 1]);
        
        int color;
        // Today's row is green and every other row is blue.
        if(position == todayIndex)
            color = Color.parseColor("#88c52e");
        else
            color = Color.parseColor("#258cd1");
        
        holder.box.setBackgroundColor(color);
        
        View toolbar = row.findViewById(R.id.toolbar);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
            toolbar.getLayoutParams();
        // The toolbar is reset on every bind so that a recycled row never keeps a toolbar opened
        // earlier. A non-zero bottom margin makes SlideAnimation slide it toward margin 0 when it
        // is next shown.
        params.bottomMargin = -50; //Give it a negative margin...
        
        //Make invisible if it was selected before,
        //and assume it's not selected now.
        toolbar.setVisibility(View.GONE);
        return row;
    }

    public long getItemId(int position) { return position; }
}
