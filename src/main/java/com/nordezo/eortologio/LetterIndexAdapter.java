/*
 * Lists entries from the calendar's name index, sorted by normalized name, each showing the name,
 * its initial and its feast dates as HTML. Sections are fetched in the constructor if the calendar
 * is already loaded, or otherwise on the first notifyDataSetChanged after loading. Once set, they
 * are not fetched again. Row backgrounds alternate by the initial's position in LETTERS, so names
 * sharing an initial share a shade. One blank transparent row follows the entries.
 */
package com.nordezo.eortologio;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class LetterIndexAdapter extends BaseAdapter {
    private final Activity activity;
    private final NameDayCalendar calendar;
    /**
     * Each section is a list: [0] the name, then one list per feast holding the day, the month
     * counted from 1, and a text that may begin with an asterisk.
     */
    private ArrayList sections;
    int darkColor;
    int lightColor;
    
    public LetterIndexAdapter(Activity act, NameDayCalendar c) {
        activity = act;
        calendar = c;
        if(c.loaded) {
            sections = calendar.getNameIndex();
        }
        if(sections != null)
            Collections.sort(sections, new SectionComparator());
        darkColor = Color.rgb(21, 91, 137);
        lightColor = Color.rgb(29, 140, 212);
    }
    
    public int getCount() {
        if(sections == null) return 0;
        // One extra blank row follows the sections.
        return sections.size() + 1;
    }
    
    public Object getItem(int position) { return position; }
    public long getItemId(int position) { return position; }

    static class RowHolder {
        public RelativeLayout box;
        public TextView    letterLabel;
        public TextView    mainNamesLabel;
        public TextView    celebNamesLabel;
        public ImageView   bull;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowHolder holder;
        
        if(row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.alpharow, parent, false);
            holder = new RowHolder();
            holder.box             = (RelativeLayout) row.findViewById(R.id.boxView);
            holder.letterLabel     = (TextView)       row.findViewById(R.id.letterLabel);
            holder.mainNamesLabel  = (TextView)       row.findViewById(R.id.mainNamesLabel);
            holder.celebNamesLabel = (TextView)       row.findViewById(R.id.celebNamesLabel);
            holder.bull = (ImageView) row.findViewById(R.id.cbull);
            row.setTag(holder);
        } else {
            holder = (RowHolder)row.getTag();
        }

        if(sections == null) return row;
        
        if(position == sections.size()) {
            // The row is recycled, so every label is cleared. 0xffffff has zero alpha, so the
            // background is transparent.
            holder.box.setBackgroundColor(0xffffff);
            holder.letterLabel.setText("");
            holder.mainNamesLabel.setText("");
            holder.celebNamesLabel.setText("");
            holder.bull.setVisibility(View.GONE);
            return row;
        }
        
        ArrayList section = (ArrayList)sections.get(position);
        String main     = (String)section.get(0);
        String letter = main.substring(0, 1);
        letter = calendar.normalize(letter);
        // binarySearch needs LETTERS sorted. A letter missing from it gives a negative index, e.g.
        // -3, whose remainder -1 picks the dark colour.
        int letterIndex = Arrays.binarySearch(NameDayCalendar.LETTERS, letter);
        
        String celebrations = "";
        for(int k = 1; k < section.size(); k++) {
            ArrayList celeb = (ArrayList)section.get(k);
            int day             = (Integer)celeb.get(0);
            int month           = (Integer)celeb.get(1);
            String monthStr     = NameDayCalendar.MONTHS[month-1];
            String date         = day + " " + monthStr;
            String s = ((String)celeb.get(2));
            // A leading asterisk is stripped before display, so "*Text" shows as "Text".
            Boolean importantEvent = ((s.length() > 0) && (s.substring(0, 1).equals("*")));
            if(importantEvent) s = s.substring(1);
            
            // Entries are joined with <br/>, and each date is bold. Day 6, month 1 gives "<b>6
            // MONTHS[0]</b>" followed by the text.
            if(celebrations.length() > 0) celebrations += "<br/>";
            celebrations += "<b>" + date + "</b> " + s;
        }
        
        holder.mainNamesLabel.setText(main);
        holder.celebNamesLabel.setText(Html.fromHtml(celebrations));
        holder.letterLabel.setText(letter);
        
        if(letterIndex % 2 == 0)
            holder.box.setBackgroundColor(lightColor);
        else
            holder.box.setBackgroundColor(darkColor);
            
        return row;
    }


    @Override
    public void notifyDataSetChanged() {
        // Fetches only while nothing has been loaded, so later calendar changes do not refresh the
        // sections.
        if(calendar.loaded && sections == null) {
            sections = calendar.getNameIndex();
            if(sections != null)
                Collections.sort(sections, new SectionComparator());
        }
        super.notifyDataSetChanged();
    }
    
    public class SectionComparator implements Comparator {
        public int compare(Object a, Object b) {
            ArrayList aa = (ArrayList)a, bb = (ArrayList)b;
            String as = (String)aa.get(0);
            String bs = (String)bb.get(0);
            // Sections are ordered by the calendar's normalized names, the same key the row letter
            // is derived from.
            String resA = calendar.normalize(as);
            String resB = calendar.normalize(bs);
            return resA.compareTo(resB);
        }
    }
}
