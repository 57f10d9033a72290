/*
 * Background WorkManager job that redraws the app's widgets by calling WidgetRefresher with 1, 2
 * and 3 in turn, then reports success.
 */
package com.nordezo.eortologio;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import widget.WidgetRefresher;

public class WidgetUpdateWorker extends Worker{

    private Context context;

    public WidgetUpdateWorker(Context context, WorkerParameters params)
    {
        super(context, params);
        // Kept so doWork can pass it to each refresh call.
        this.context = context;
    }

    @Override
    public final ListenableWorker.Result doWork()
    {
        Log.d("Eortologio", "doWork !!!");
        // Redraw the widgets of each kind
        WidgetRefresher.refreshWidgets(this.context, 1);
        WidgetRefresher.refreshWidgets(this.context, 2);
        WidgetRefresher.refreshWidgets(this.context, 3);
        // Success is reported once all three calls return, so WorkManager does not retry this run.
        return Result.success();
    }
}
