package com.nordezo.eortologio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the app from its launcher intent. */
    static MainActivity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(main, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Contacts, with READ_CONTACTS granted: each row is contact id, mimetype, data1, data2, data3. */
    static void contacts(Object[]... rows) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FakeContacts.install(rows);
    }

    static Object[] row(String id, String type, Object data1, Object data2, Object data3) {
        return new Object[]{id, type, data1, data2, data3};
    }

    static Object[] name(String id, String first, String last) {
        return row(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, first + " " + last, first, last);
    }

    /** "--MM-dd" of today plus days */
    static String birthday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return "--" + DateFormat.format("MM-dd", c.getTime());
    }

    static View tapRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return row;
    }

    @Test
    public void dayListShowsFortyDaysTodayGreen() throws Exception {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.dayList);
        assertEquals(40, list.getAdapter().getCount());
        View today = list.getAdapter().getView(10, null, list);
        assertEquals(0xff88c52e, ((ColorDrawable) today.findViewById(R.id.boxView).getBackground()).getColor());
        assertEquals(AnalyticsConfig.WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
                ((TextView) today.findViewById(R.id.weekDayLabel)).getText().toString());
        View yesterday = list.getAdapter().getView(9, null, list);
        assertEquals(0xff258cd1, ((ColorDrawable) yesterday.findViewById(R.id.boxView).getBackground()).getColor());
    }

    @Test
    public void rowToolbarOpensClosesAndEnablesCallOnlyWithANumber() throws Exception {
        contacts(name("1", "Ιωάννα", "Παππά"), row("1", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "2100000001", 1, null),
                row("1", CommonDataKinds.Event.CONTENT_ITEM_TYPE, birthday(0), CommonDataKinds.Event.TYPE_BIRTHDAY, null));
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.dayList);
        View today = tapRow(list, 10);
        View toolbar = today.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(today.findViewById(R.id.doCall).isEnabled());

        View tomorrow = tapRow(list, 11);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, tomorrow.findViewById(R.id.toolbar).getVisibility());
        assertFalse(tomorrow.findViewById(R.id.doCall).isEnabled());

        tapRow(list, 11);
        assertEquals(View.GONE, tomorrow.findViewById(R.id.toolbar).getVisibility());
        assertNull(activity.emptyView);
    }

    @Test
    public void callButtonDialsTheOneNumberOrOffersSeveral() throws Exception {
        contacts(name("1", "Ιωάννα", "Παππά"), row("1", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "2100000001", 1, null),
                row("1", CommonDataKinds.Event.CONTENT_ITEM_TYPE, birthday(0), CommonDataKinds.Event.TYPE_BIRTHDAY, null),
                name("2", "Ελένη", "Δήμου"), row("2", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "2100000002", 1, null),
                row("2", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "6900000002", 2, null),
                row("2", CommonDataKinds.Event.CONTENT_ITEM_TYPE, birthday(1), CommonDataKinds.Event.TYPE_BIRTHDAY, null));
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.dayList);
        tapRow(list, 10).findViewById(R.id.doCall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2100000001", dial.getDataString());

        tapRow(list, 11).findViewById(R.id.doCall).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        assertEquals("tel:6900000002", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
