/*
 * Sets up each home-screen widget instance as a remote list fed by WidgetService and schedules an
 * hourly WidgetUpdateWorker. Clicks come back to this same provider class as broadcasts. The value
 * of widgetType travels with the service intent as an extra, and subclasses change only that
 * value. The "what" extra of a click decides between refreshing this type's widgets and opening
 * the main screen.
 */
package com.nordezo.eortologio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import widget.WidgetRefresher;

/**
 * The widget of type 1. MyWidgetProvider2 and MyWidgetProvider_c are the other two kinds. The list takes
 * its rows from WidgetRowsFactory through WidgetService, and its clicks come back here.
 */
public class MyWidgetProvider extends AppWidgetProvider
{
    int widgetType()
    {
        return 1;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds)
    {
        for (int id : appWidgetIds)
        {
            Intent rows = new Intent(context, WidgetService.class);
            rows.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            rows.putExtra("widgetType", widgetType());
            // A data URI of its own, so that each widget gets a factory of its own
            rows.setData(Uri.parse(rows.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setRemoteAdapter(R.id.widgetList, rows);
            // Using the widget id as the request code keeps one PendingIntent per widget.
            // FLAG_MUTABLE lets the rows' fill-in intents add the "what" extra, and getClass()
            // sends clicks back to the subclass that made the widget.
            views.setPendingIntentTemplate(R.id.widgetList, PendingIntent.getBroadcast(context, id,
                    new Intent(context, getClass()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            manager.updateAppWidget(id, views);
        }
        // The unique name is shared by all three widget types, and KEEP leaves an already
        // scheduled refresh untouched, so the hourly work is not restarted on every update.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("widgetRefresh", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(WidgetUpdateWorker.class, 1, TimeUnit.HOURS).build());
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // super runs first so the framework's update broadcasts still reach onUpdate; starting
        // MainActivity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
        super.onReceive(context, intent);
        if ("refresh_click".equals(intent.getStringExtra("what")))
            WidgetRefresher.refreshWidgets(context, widgetType());
        else if ("row_click".equals(intent.getStringExtra("what")))
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
