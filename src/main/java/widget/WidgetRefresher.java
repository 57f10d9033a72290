/*
 * Maps a widget kind to its provider class, collects every placed widget of that provider and
 * tells the widget manager that their widgetList data changed, so each host fetches its rows
 * again.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.nordezo.eortologio.MyWidgetProvider;
import com.nordezo.eortologio.MyWidgetProvider2;
import com.nordezo.eortologio.MyWidgetProvider_c;
import com.nordezo.eortologio.R;

/**
 * Tells the widgets of one kind (1, 2, or any other for the third) that their list data changed, so
 * that their lists load their rows again.
 */
public class WidgetRefresher
{
    public static void refreshWidgets(Context context, int widgetType)
    {
        // Any kind other than 1 or 2 falls to MyWidgetProvider_c, so 0 and 3 both reach the third
        // provider.
        Class provider = widgetType == 1 ? MyWidgetProvider.class
                : widgetType == 2 ? MyWidgetProvider2.class : MyWidgetProvider_c.class;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(context, provider)), R.id.widgetList);
    }
}
