/*
 * Supplies the rows of a home-screen collection widget: 31 day rows followed by a refresh panel.
 * The widget type comes from the launching intent. Type 1 uses the full row layout with plain
 * prefixes and starts at day 0. Other types start at day 1 and use the simple layout with bold
 * HTML prefixes, and only type 2 applies the custom colors and sizes. Styling preferences are read
 * once in the constructor. Clicks carry fill-in intents with a "what" action plus an index.
 */
package com.nordezo.eortologio;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WidgetRowsFactory implements RemoteViewsService.RemoteViewsFactory
{
	/**
	 * 1 and 2 select their own layouts and providers; any other value, including the default 0,
	 * takes the third provider and the simple layout.
	 */
	private int widgetType;
	private Context context = null;
	/**
	 * Copied into the refresh intent's extras as appWidgetID.
	 */
	private int widgetId;
	Integer headerColor;
	Integer backColor;
	Integer fontColor;
	/**
	 * Stays true for every type but 2, where a preference may turn it off; showWhat works the same
	 * way.
	 */
	Boolean showDate;
	Boolean showWhat;
	Boolean bigFonts;
	
	public WidgetRowsFactory(Context context, Intent intent)
	{
		this.context = context;
		widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		widgetType = intent.getIntExtra("widgetType", 0);

		// Used when no preference is stored; only type 2 rows and its refresh panel apply these
		// colors.
		int defaultHeaderColor = 1082229121;
		int defaultBackColor = 1496866174;
		int defaultFontColor = -1;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        headerColor = prefs.getInt("s_widgetHeaderColor", defaultHeaderColor);
        backColor = prefs.getInt("s_widgetBackColor", defaultBackColor);
        fontColor = prefs.getInt("s_widgetFontColor", defaultFontColor);
        showDate = true;
        if (widgetType == 2)
            showDate = prefs.getBoolean("s_widgetShowDate", true);
        showWhat = true;
        if (widgetType == 2)
        {
            showWhat = prefs.getBoolean("s_widgetShowWhat", true);
        }
        // Read for every type, though only type 2 rows use it.
        bigFonts = prefs.getBoolean("s_widgetBigFonts", false);
    }

	@Override
	public void onCreate() 
	{
	}

	@Override
	public void onDestroy() 
	{
	}

	@Override
	public int getCount() 
	{
		// Fixed count: positions 0 to 30 are day rows and 31 is the refresh panel.
		return 32;
	}

	@Override
	public RemoteViews getViewAt(int position) 
	{
		// The last row is the refresh panel
		if (position == 31)
		{
			RemoteViews updatePanel = new RemoteViews(context.getPackageName(), R.layout.widget_row_last);
			// Time the panel was built, formatted with the default locale's weekday name.
			String updated = (new SimpleDateFormat("EEEE HH:mm")).format(new Date());
			updatePanel.setTextViewText(R.id.updated, updated);
		    
			Class providerClass;
			if (widgetType == 1)
				providerClass = MyWidgetProvider.class;
			else if (widgetType == 2)
				providerClass = MyWidgetProvider2.class;
			else
				providerClass = MyWidgetProvider_c.class;
			
	        // Fill-in intents only add extras; per the RemoteViews API, they act together with a
	        // pending intent template set on the collection view.
	        Intent updateIntent = new Intent(context, providerClass);
	    	Bundle extras = new Bundle();
	    	extras.putString("what", "refresh_click");
	    	extras.putInt("appWidgetID", widgetId);
	    	updateIntent.putExtras(extras);
		    
		    updatePanel.setOnClickFillInIntent(R.id.update, updateIntent);        

	    	if (widgetType == 2)
	    	{
			    updatePanel.setInt(R.id.widgetrowid, "setBackgroundColor", backColor);
			    updatePanel.setTextColor(R.id.updated, fontColor);
	    	}
	    	
			return updatePanel;
		}
		
		// Return a proper item with the proper day info
		DayInfo dayInfo = new DayInfo();
		// Type 1 shows day 0 first, while other types skip it; for example, there position 0 loads
		// day 1 and position 30 loads day 31.
		int dayIndex = position;
		if (widgetType != 1)
			dayIndex++;
	    dayInfo.load(context, dayIndex);
	    // Day 0, reachable only for type 1, never shows its what1 text.
	    if (dayIndex == 0)
	        dayInfo.what1 = "";
	    

	    if (widgetType == 2 && !showWhat)
        	dayInfo.what1 = "";
	        	    
        RemoteViews row;
        if (widgetType == 1)
        	row = new RemoteViews(context.getPackageName(), R.layout.widget_row);
        else
        	row = new RemoteViews(context.getPackageName(), R.layout.widget_row_simple);
	        

        // Only type 2 applies its colors and a 14 or 18 sp size to all nine labels.
        if (widgetType == 2)
        {
    	    row.setInt(R.id.mainLayout, "setBackgroundColor", backColor);
    	    row.setInt(R.id.header, "setBackgroundColor", headerColor);
            
            row.setTextColor(R.id.dayLabel, fontColor);
            row.setTextColor(R.id.wDayLabel, fontColor);
            row.setTextColor(R.id.monthLabel, fontColor);
            row.setTextColor(R.id.whenLabel, fontColor);
            row.setTextColor(R.id.what1Label, fontColor);
            row.setTextColor(R.id.what2Label, fontColor);
            row.setTextColor(R.id.who1Label, fontColor);
            row.setTextColor(R.id.who2Label, fontColor);
            row.setTextColor(R.id.who3Label, fontColor);

            int fontSize = 14;
            if (bigFonts)
                fontSize = 18;
		    
    	    row.setFloat(R.id.dayLabel, "setTextSize", fontSize);
    	    row.setFloat(R.id.wDayLabel, "setTextSize", fontSize);
    	    row.setFloat(R.id.monthLabel, "setTextSize", fontSize);
    	    row.setFloat(R.id.whenLabel, "setTextSize", fontSize);
    	    
    	    row.setFloat(R.id.what1Label, "setTextSize", fontSize);
    	    row.setFloat(R.id.what2Label, "setTextSize", fontSize);
    	    row.setFloat(R.id.who1Label, "setTextSize", fontSize);
    	    row.setFloat(R.id.who2Label, "setTextSize", fontSize);
    	    row.setFloat(R.id.who3Label, "setTextSize", fontSize);
        }
        
        // The logo is hidden on the first row only.
        int logoVisibility = position > 0 ? View.VISIBLE : View.GONE; 
        row.setViewVisibility(R.id.caplogo, logoVisibility);
        // Type 2 can hide the date line through a preference.
        row.setViewVisibility(R.id.header, showDate ? View.VISIBLE : View.GONE);
	    	    
    	row.setTextViewText(R.id.dayLabel, dayInfo.day);
    	row.setTextViewText(R.id.wDayLabel, dayInfo.weekDay);
    	row.setTextViewText(R.id.monthLabel, dayInfo.month);
    	
    	row.setTextViewText(R.id.what1Label, dayInfo.what1);
    	row.setTextViewText(R.id.what2Label, dayInfo.what2);

    	// Type 1 uses plain prefixes; other types pass the prefixes and who values through
    	// Html.fromHtml, so markup in them is rendered.
    	if (widgetType == 1)
        {
        	row.setTextViewText(R.id.who1Label, "Ονομ.: " + dayInfo.who1);
        	row.setTextViewText(R.id.who2Label, "Γενέθλ.: " + dayInfo.who2);
        	row.setTextViewText(R.id.who3Label, dayInfo.who3);
        }
        else 
        {
	        row.setTextViewText(R.id.who1Label, Html.fromHtml("<b>Φίλοι: </b>" + dayInfo.who1));
	        row.setTextViewText(R.id.who2Label, Html.fromHtml("<b>Γενέθλια: </b>" + dayInfo.who2));
	        row.setTextViewText(R.id.who3Label, Html.fromHtml(dayInfo.who3));
        }
        	
        // Empty fields hide their labels. The check reads dayInfo, so prefixes added above never
        // keep a label visible, and DayInfo must supply non-null strings.
        row.setViewVisibility(R.id.what1Label, dayInfo.what1.length() > 0 ? View.VISIBLE : View.GONE);
        row.setViewVisibility(R.id.what2Label, dayInfo.what2.length() > 0 ? View.VISIBLE : View.GONE);
        
        row.setViewVisibility(R.id.who1Label, dayInfo.who1.length() > 0 ? View.VISIBLE : View.GONE);
        row.setViewVisibility(R.id.who2Label, dayInfo.who2.length() > 0 ? View.VISIBLE : View.GONE);
        row.setViewVisibility(R.id.who3Label, dayInfo.who3.length() > 0 ? View.VISIBLE : View.GONE);
        
    		
        Intent fillInIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("what", "row_click");
        // Carries the day offset, not the position, so both layouts send the same value for the
        // same day.
        extras.putInt("rowIndex", dayIndex);
        fillInIntent.putExtras(extras);
	    row.setOnClickFillInIntent(R.id.mainrow, fillInIntent);        
        
    	return row;
	}

	@Override
	public RemoteViews getLoadingView() 
	{
		// Null lets the widget host show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() 
	{
		// Each widget uses one day-row layout plus the refresh panel layout.
		return 2;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public boolean hasStableIds() 
	{
		// Ids equal positions, which stay stable because the count is fixed at 32.
		return true;
	}

	@Override
	public void onDataSetChanged() 
	{
	}
}
