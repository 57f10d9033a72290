/*
 * Feeds a list with the holiday rows of one NameDayCalendar period, chosen by an index. The
 * constructor starts at the calendar's selectedIndex, and setPosition swaps in another period's
 * rows. Each entry from getRows is itself a list: fields 0 and 1 form the "when" text and field 2
 * the "what" text. Rows alternate between two card colors, and one empty spacer row is reported
 * after the data.
 */
package com.nordezo.eortologio;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.Date;

public class HolidayAdapter extends BaseAdapter
{
    /**
     * Index of the calendar period whose rows are held; setPosition keeps it in step with rows.
     */
    public int position;
    int oddColor, evenColor;

    private final NameDayCalendar config;
    private final Activity activity;
    /**
     * List of row lists from config.getRows; null makes the adapter report no rows.
     */
    private ArrayList rows;

    public HolidayAdapter(Activity activity, NameDayCalendar config)
    {
        super();
        this.activity = activity;
        this.config = config;

        position = config.selectedIndex;
        Date firstDay = config.getDate(position);
        rows = config.getRows(position, firstDay);

        evenColor = Color.parseColor("#1d6fa5");
        oddColor = Color.parseColor("#4aa3df");
    }
    /**
     * Only reloads the data; the list redraws after notifyDataSetChanged is called.
     */
    public void setPosition(int position)
    {
        this.position = position;
        Date firstDay = config.getDate(position);
        rows = config.getRows(position, firstDay);
    }

    @Override
    public int getCount()
    {
        if (rows == null)
            return 0;
        // Adds one row for the trailing spacer; for example, 5 holidays give a count of 6.
        return rows.size() + 1;
    }

    @Override
    public Object getItem(int position)
    {
        // Items are identified by position alone; the row data is read straight from rows in
        // getView.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Cached in the row's tag so that recycled rows skip the findViewById lookups.
     */
    static class RowHolder
    {
        public TextView whatLabel;
        public TextView whenLabel;
        public LinearLayout mainLayout;
        public CardView cardView;
        public ImageView bulletIcon;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        RowHolder holder;
        View rowView = convertView;
        if (rowView == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.holidaysrow, parent, false);

            holder = new RowHolder();
            holder.whatLabel = (TextView)rowView.findViewById(R.id.whatLabel);
            holder.whenLabel = (TextView)rowView.findViewById(R.id.whenLabel);
            holder.mainLayout = (LinearLayout)rowView.findViewById(R.id.mainLayout);
            holder.cardView = (CardView) rowView.findViewById(R.id.mainLayoutCard);
            holder.bulletIcon = (ImageView) rowView.findViewById(R.id.cbull);
            rowView.setTag(holder);
        }
        else
        {
            holder = (RowHolder) rowView.getTag();
        }
        // With no data the inflated row is returned without any text set.
        if (rows == null)
            return rowView;
        // The extra last row is an empty spacer
        if (position == rows.size())
        {
            holder.cardView.setVisibility(View.GONE);
            holder.whenLabel.setText("");
            holder.whatLabel.setText("");
            holder.bulletIcon.setVisibility(View.GONE);
        }
        else
        {
            // A recycled spacer row arrives with its card and bullet hidden, so both are made
            // visible again here.
            holder.cardView.setVisibility(View.VISIBLE);
            holder.bulletIcon.setVisibility(View.VISIBLE);
            ArrayList row = (ArrayList) rows.get(position);
            String what  = (String) row.get(2);
            // Concatenation accepts any type for fields 0 and 1, unlike the String cast on field
            // 2, which needs a String there.
            String when = row.get(0) + " - " + row.get(1);
            // Even positions take evenColor and odd ones oddColor, so neighboring cards always
            // differ.
            if (position % 2 == 0)
                holder.cardView.setCardBackgroundColor(evenColor);
            else
                holder.cardView.setCardBackgroundColor(oddColor);
            holder.whatLabel.setText(what);
            holder.whenLabel.setText(when);
        }
        return rowView;
    }
}
