/*
 * Places one widget of each of the three provider kinds on a shadow home screen and checks the
 * background worker and the widget lists. RecordingAppWidgetManager replaces the manager's notify
 * call so every refreshed widget id lands in a static list, which placeWidgets clears. rows finds
 * the adapter intent set on a widget's last RemoteViews and builds the same factory the host would
 * get from WidgetService.
 */
package com.nordezo.eortologio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** The worker's test runs first: WorkManager lives on from one test to the next. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.RecordingAppWidgetManager.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WidgetTest {
    /** The home screen, recording which widgets were told that their list data changed. */
    @Implements(AppWidgetManager.class)
    public static class RecordingAppWidgetManager extends ShadowAppWidgetManager {
        /**
         * Static, so every recording lands in one list; it is cleared in placeWidgets before each
         * check.
         */
        static final List<Integer> REFRESHED = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            for (int id : appWidgetIds)
                REFRESHED.add(id);
        }
    }

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used to create widgets and to reach each widget's provider and stored info.
     */
    final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));

    int[] placeWidgets() {
        try {
            // getInstance throws IllegalStateException until WorkManager is initialized; the first
            // test runs the startup provider to do so, and later tests find it ready.
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(InitializationProvider.class, "com.nordezo.eortologio.androidx-startup");
        }
        // Cleared before the widgets are created, so any refresh they cause is recorded.
        RecordingAppWidgetManager.REFRESHED.clear();
        // createWidget returns the new widget's id; all three kinds use the same layout.
        return new int[]{home.createWidget(MyWidgetProvider.class, R.layout.widget),
                home.createWidget(MyWidgetProvider2.class, R.layout.widget),
                home.createWidget(MyWidgetProvider_c.class, R.layout.widget)};
    }

    /** The rows of a widget's list, as its host gets them from the service that the widget names. */
    RemoteViewsService.RemoteViewsFactory rows(int widget) {
        // widgetInfos and lastRemoteViews are private shadow fields read by reflection; the
        // RemoteViews keep their actions in mActions, and the adapter action holds the intent
        // naming the service.
        Object info = ((Map<?, ?>) ReflectionHelpers.getField(home, "widgetInfos")).get(widget);
        Intent intent = null;
        for (Object action : (List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(info, "lastRemoteViews"), "mActions"))
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent"))
                intent = ReflectionHelpers.getField(action, "mIntent");
        return Robolectric.setupService(WidgetService.class).onGetViewFactory(intent);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void a_workerRefreshesAllThreeKinds() throws Exception {
        int[] widgets = placeWidgets();
        // Polls up to 100 times, 100 ms apart, for about ten seconds until three refreshes are
        // recorded; idling runs main-looper work while the sleep gives worker threads time.
        for (int i = 0; i < 100 && RecordingAppWidgetManager.REFRESHED.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // containsAll tolerates extra or repeated ids.
        assertTrue(RecordingAppWidgetManager.REFRESHED.containsAll(List.of(widgets[0], widgets[1], widgets[2])));
    }

    @Test
    public void b_widgetsShowDayRowsThenRefreshPanelAndAnswerClicks() throws Exception {
        // The contact's birthday is today, so today's widget row names her.
        MainActivityTest.contacts(MainActivityTest.name("1", "Ιωάννα", "Παππά"), MainActivityTest.row("1",
                CommonDataKinds.Event.CONTENT_ITEM_TYPE, MainActivityTest.birthday(0), CommonDataKinds.Event.TYPE_BIRTHDAY, null));
        int[] widgets = placeWidgets();
        String today = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        FrameLayout parent = new FrameLayout(context);
        for (int kind = 0; kind < 3; kind++) {
            RemoteViewsService.RemoteViewsFactory factory = rows(widgets[kind]);
            // Each list has 32 rows, and the last is the panel holding the update button.
            assertEquals(32, factory.getCount());
            // In kind 0 today's row is at position 1, in the other two kinds at 0.
            View row = factory.getViewAt(kind == 0 ? 1 : 0).apply(context, parent);
            assertEquals(today, text(row, R.id.dayLabel));
            // endsWith, since the label may carry text before the name.
            assertTrue(text(row, R.id.who2Label).endsWith("Ιωάννα Παππά"));
            assertNotNull(factory.getViewAt(31).apply(context, parent).findViewById(R.id.update));
        }

        home.getAppWidgetProviderFor(widgets[1]).onReceive(context, new Intent().putExtra("what", "refresh_click"));
        // The list equals just this id, so the click refreshed only its own widget.
        assertEquals(List.of(widgets[1]), RecordingAppWidgetManager.REFRESHED);
        // A row_click sent to the provider starts MainActivity.
        home.getAppWidgetProviderFor(widgets[2]).onReceive(context, new Intent().putExtra("what", "row_click"));
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
