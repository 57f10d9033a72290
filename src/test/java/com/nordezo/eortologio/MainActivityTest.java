/*
 * Drives the launched main activity against canned contacts, checking the day list, its row
 * toolbars and call button, the friends, name index and holiday lists, both searches, the ad
 * consent flow and stored social friends. Its static helpers are shared with the other test
 * classes: contacts grants the permission and installs rows, and the tests call it before start
 * launches the app. After most clicks the main looper is idled, so posted work has run before the
 * asserts.
 */
package com.nordezo.eortologio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.GraphResponse;
import com.google.ads.consent.ConsentStatus;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Work posted to the main looper runs only when a test idles it, hence the idle calls after each
 * action.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the app from its launcher intent. */
    static MainActivity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the package's launch intent, and the cast below requires
        // it to be a MainActivity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(main, launch).setup().get();
        // Runs work posted during startup so that views and dialogs are in place when the caller
        // inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Contacts, with READ_CONTACTS granted: each row is contact id, mimetype, data1, data2, data3. */
    static void contacts(Object[]... rows) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FakeContacts.install(rows);
    }

    /**
     * Values follow the positional order FakeContacts adds them in: contact id, mimetype, data1,
     * data2, data3.
     */
    static Object[] row(String id, String type, Object data1, Object data2, Object data3) {
        return new Object[]{id, type, data1, data2, data3};
    }

    static Object[] name(String id, String first, String last) {
        // data1 carries the whole name "first last", data2 the first name and data3 the last name.
        return row(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, first + " " + last, first, last);
    }

    /** "--MM-dd" of today plus days */
    static String birthday(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar rolls months and years over, so 1 day added to 31 December gives "--01-01"; the
        // form has no year, unlike "1990-03-05".
        c.add(Calendar.DAY_OF_MONTH, days);
        return "--" + DateFormat.format("MM-dd", c.getTime());
    }

    static View tapRow(ListView list, int position) {
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition; a row off screen gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        // Idling for 500 ms, not just idle, also runs work posted with a delay of up to that long
        // before the toolbar is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return row;
    }

    @Test
    public void dayListShowsFortyDaysTodayGreen() throws Exception {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.dayList);
        // Forty rows with today at position 10 means ten past days before it and 29 days after it.
        assertEquals(40, list.getAdapter().getCount());
        View today = list.getAdapter().getView(10, null, list);
        assertEquals(0xff88c52e, ((ColorDrawable) today.findViewById(R.id.boxView).getBackground()).getColor());
        // WEEKDAYS is indexed from 0 while DAY_OF_WEEK starts at 1 for Sunday, hence the minus
        // one.
        assertEquals(NameDayCalendar.WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
                ((TextView) today.findViewById(R.id.weekDayLabel)).getText().toString());
        View yesterday = list.getAdapter().getView(9, null, list);
        // The row before today must get a different box colour from today's.
        assertEquals(0xff258cd1, ((ColorDrawable) yesterday.findViewById(R.id.boxView).getBackground()).getColor());
    }

    @Test
    public void rowToolbarOpensClosesAndEnablesCallOnlyWithANumber() throws Exception {
        // One contact with a phone number has a birthday today; nobody has one tomorrow, so only
        // row 10 can call.
        contacts(name("1", "Ιωάννα", "Παππά"), row("1", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "2100000001", 1, null),
                row("1", CommonDataKinds.Event.CONTENT_ITEM_TYPE, birthday(0), CommonDataKinds.Event.TYPE_BIRTHDAY, null));
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.dayList);
        View today = tapRow(list, 10);
        View toolbar = today.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(today.findViewById(R.id.doCall).isEnabled());

        View tomorrow = tapRow(list, 11);
        // Opening a second row closes the first: its toolbar view turns GONE.
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, tomorrow.findViewById(R.id.toolbar).getVisibility());
        assertFalse(tomorrow.findViewById(R.id.doCall).isEnabled());

        // A second tap on the open row closes it and clears openToolbar.
        tapRow(list, 11);
        assertEquals(View.GONE, tomorrow.findViewById(R.id.toolbar).getVisibility());
        assertNull(activity.openToolbar);
    }

    @Test
    public void callButtonDialsTheOneNumberOrOffersSeveral() throws Exception {
        // Contact 1 has one number and a birthday today; contact 2 has two numbers and a birthday
        // tomorrow, so row 11 must offer a choice.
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
        // With a single number the dialer opens at once with it as a tel: URI.
        assertEquals("tel:2100000001", dial.getDataString());

        tapRow(list, 11).findViewById(R.id.doCall).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The choice lists both of contact 2's numbers, and item 1 is the second one installed, of
        // type 2.
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        assertEquals("tel:6900000002", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Tabs are found by view tag: "1" shows friendsList, "2" indexList and "3" holidaysList in the
     * tests below.
     */
    static void showList(MainActivity activity, String tab) {
        activity.getWindow().getDecorView().findViewWithTag(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Menu item 1 opens the search chooser, whose item 0 searches by name and item 1 by date; the
     * returned dialog is the one that choice opened.
     */
    static AlertDialog search(MainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks date in the search by date; the day list then shows it at row 10. */
    static View pickDate(MainActivity activity, Calendar date) throws InterruptedException {
        search(activity, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months and updateDate both count from 0, so the values pass straight through.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Picking takes the user a moment, so the time of day has moved on since the picker opened.
        Thread.sleep(5);
        ok(picker);
        ListView list = activity.findViewById(R.id.dayList);
        // getView with no convertView builds a fresh row, so it reflects the recentred list even
        // when that row is off screen.
        return list.getAdapter().getView(10, null, list);
    }

    /** Presses the dialog's positive button. */
    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The next 6 December, today or later */
    static Calendar nextDecember6() {
        Calendar date = Calendar.getInstance();
        // From 7 December on, the next 6 December is in the next year; on 6 December itself today
        // is kept, and on 1 March the same year's is returned.
        if (date.get(Calendar.MONTH) == Calendar.DECEMBER && date.get(Calendar.DAY_OF_MONTH) > 6)
            date.add(Calendar.YEAR, 1);
        // set changes only year, month and day; the current time of day stays.
        date.set(date.get(Calendar.YEAR), Calendar.DECEMBER, 6);
        return date;
    }

    @Test
    public void friendsListShowsContactsInOrderWithNameDaysBirthdaysAndEvents() throws Exception {
        // Contact 1 has a year-less birthday on 6 December, contact 2 a Photo row and an
        // anniversary with a year, contact 3 only a Latin name.
        contacts(name("1", "Νικόλαος", "Παππάς"), row("1", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "2100000001", 1, null),
                row("1", CommonDataKinds.Event.CONTENT_ITEM_TYPE, "--12-06", CommonDataKinds.Event.TYPE_BIRTHDAY, null),
                name("2", "Ελένη", "Δήμου"), row("2", CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null, null, null),
                row("2", CommonDataKinds.Event.CONTENT_ITEM_TYPE, "2010-06-10", CommonDataKinds.Event.TYPE_ANNIVERSARY, null),
                name("3", "John", "Smith"));
        MainActivity activity = start();
        showList(activity, "1");
        ListView list = activity.findViewById(R.id.friendsList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        // The expected order puts Greek names alphabetically, Ε before Ν, and the Latin name after
        // them.
        View helen = list.getAdapter().getView(0, null, list);
        assertEquals("Ελένη Δήμου", text(helen, R.id.mainNamesLabel));
        assertEquals("Ε", text(helen, R.id.photoLetter));
        // celebNamesLabel holds the contact's name day, which here differs from any contact event.
        assertEquals("21 Μαΐου", text(helen, R.id.celebNamesLabel));
        assertEquals("Επέτειος: 10 Ιουνίου 2010", text(helen, R.id.customEventsLabel));
        assertEquals(View.VISIBLE, helen.findViewById(R.id.photo).getVisibility());
        View nick = list.getAdapter().getView(1, null, list);
        // For contact 1 the name day and the birthday fall on the same date.
        assertEquals("6 Δεκεμβρίου", text(nick, R.id.celebNamesLabel));
        assertEquals("6 Δεκεμβρίου", text(nick, R.id.birthNamesLabel));
        assertEquals("John Smith", text(list.getAdapter().getView(2, null, list), R.id.mainNamesLabel));
        // The id after the scheme selects the contact; contact 1 has no Photo row, so FakeContacts
        // returns an empty cursor and the loader gives null.
        assertNotNull(new ContactPhotoLoader(activity).getStream("contacts-api-v3://2", null));
        assertNull(new ContactPhotoLoader(activity).getStream("contacts-api-v3://1", null));

        // On the picked date the day row names contact 1 under both name days and birthdays, with
        // the bbull marker shown.
        View december6 = pickDate(activity, nextDecember6());
        assertEquals("Νικόλαος Παππάς", text(december6, R.id.celebNamesLabel));
        assertEquals("Νικόλαος Παππάς", text(december6, R.id.birthNamesLabel));
        assertEquals(View.VISIBLE, december6.findViewById(R.id.bbull).getVisibility());
    }

    @Test
    public void nameIndexListsNamesWithDatesColouredByLetter() throws Exception {
        MainActivity activity = start();
        showList(activity, "2");
        ListView list = activity.findViewById(R.id.indexList);
        assertEquals(View.VISIBLE, list.getVisibility());
        View nick = null, maria = null;
        // The loop stops one short of the count, so the last row is never examined.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.mainNamesLabel).equals("Νικόλαος")) nick = row;
            if (text(row, R.id.mainNamesLabel).equals("Μαρία")) maria = row;
        }
        assertEquals("Ν", text(nick, R.id.letterLabel));
        assertEquals("6 Δεκεμβρίου Αγίου Νικολάου", text(nick, R.id.celebNamesLabel));
        // Box colours follow the initial letter, so Ν and Μ names get different shades.
        assertEquals(Color.rgb(29, 140, 212), ((ColorDrawable) nick.findViewById(R.id.boxView).getBackground()).getColor());
        assertEquals(Color.rgb(21, 91, 137), ((ColorDrawable) maria.findViewById(R.id.boxView).getBackground()).getColor());
    }

    @Test
    public void holidaysFollowThePeriodAndBurstOnTap() throws Exception {
        MainActivity activity = start();
        showList(activity, "3");
        ((Spinner) activity.findViewById(R.id.periodSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.holidaysList);
        // Clean Monday is 48 days before Easter; with period 1 the rows use Easter of currentYear
        // + 1, and a one-day holiday shows the same date on both sides of the dash.
        String cleanMonday = NameDayCalendar.text(activity.settings.addDays(-48, NameDayCalendar.easter(activity.settings.currentYear + 1)));
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // |= keeps found true once any row matches.
            found |= text(row, R.id.whatLabel).equals("Καθαρά Δευτέρα") && text(row, R.id.whenLabel).equals(cleanMonday + " - " + cleanMonday);
        }
        assertTrue(found);

        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping a holiday row adds exactly one child view to the activity's content frame.
        assertEquals(views + 1, content.getChildCount());
    }

    @Test
    public void searchByNameAnswersOrSaysNotFoundAndNomoreadsHidesTheBanner() throws Exception {
        MainActivity activity = start();
        // Accepting the start-up consent form is what adds the banner to bottomView, which the
        // checks below need.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // Lower-case input without accents still finds the accented name, so search ignores case
        // and accents.
        assertEquals("Νικόλαος: 6 Δεκεμβρίου", searchName(activity, "νικολαος"));
        // An empty term gives the not-found message rather than matching every name.
        assertEquals("Δεν βρέθηκε γιορτή.", searchName(activity, ""));
        assertEquals("Δεν βρέθηκε γιορτή.", searchName(activity, "Ξενοφών"));

        LinearLayout bottomView = activity.findViewById(R.id.bottomView);
        assertEquals(View.VISIBLE, bottomView.getChildAt(0).getVisibility());
        // The term nomoreads hides the banner; after ten seconds of idling it shows again, so the
        // hiding is timed.
        searchName(activity, "nomoreads");
        assertEquals(View.GONE, bottomView.getChildAt(0).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, bottomView.getChildAt(0).getVisibility());
    }

    static String searchName(MainActivity activity, String term) {
        AlertDialog ask = search(activity, 0);
        ((EditText) shadowOf(ask).getView()).setText(term);
        ok(ask);
        // The answer comes in a new alert dialog, whose message is returned.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void searchByDateRecentresTheDayList() throws Exception {
        MainActivity activity = start();
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.DAY_OF_MONTH, 20);
        // Picking 20 days ahead puts that date at row 10 and moves today to 10 - 20 = -10.
        View row = pickDate(activity, ahead);
        assertEquals("" + ahead.get(Calendar.DAY_OF_MONTH), text(row, R.id.monthDayLabel));
        assertEquals(-10, activity.dayAdapter.todayIndex);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A date before today recentres the list the same way.
        row = pickDate(activity, yesterday);
        assertEquals("" + yesterday.get(Calendar.DAY_OF_MONTH), text(row, R.id.monthDayLabel));

        Calendar easter = Calendar.getInstance();
        easter.setTime(NameDayCalendar.easter(easter.get(Calendar.YEAR) + 1));
        // Next year's Easter row carries the Easter title and its name-day names.
        row = pickDate(activity, easter);
        assertEquals("Πάσχα", text(row, R.id.whatLabel));
        assertEquals("Αναστάσιος, Αναστασία", text(row, R.id.mainNamesLabel));
    }

    @Test
    public void consentFormAtStartThenBannerAndInterstitial() throws Exception {
        MainActivity activity = start();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        LinearLayout bottomView = activity.findViewById(R.id.bottomView);
        // Before consent the bottom bar holds no banner.
        assertEquals(0, bottomView.getChildCount());
        ok(form);
        // The positive button records PERSONALIZED consent, after which the banner is added and
        // the interstitial loaded.
        assertEquals(ConsentStatus.PERSONALIZED, activity.settings.consentStatus);
        assertSame(activity.adView, bottomView.getChildAt(0));
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void facebookFriendsAnswerIsStoredShownAndKept() throws Exception {
        MainActivity activity = start();
        // The handler gets the friends array directly; the GraphResponse is built with a null
        // request.
        new GraphResponseHandler(activity).onCompleted(new JSONArray("[{\"id\": \"42\", \"name\": \"Μαρία Φίλη\"}]"), new GraphResponse(null));
        shadowOf(Looper.getMainLooper()).idle();
        showList(activity, "1");
        ListView list = activity.findViewById(R.id.friendsList);
        View maria = list.getChildAt(0);
        assertEquals("Μαρία Φίλη", text(maria, R.id.mainNamesLabel));
        // Friends from this source get their name drawn in a colour of its own.
        assertEquals(Color.rgb(72, 97, 163), ((TextView) maria.findViewById(R.id.mainNamesLabel)).getCurrentTextColor());
        tapRow(list, 0).findViewById(R.id.doFacebook).performClick();
        // The profile link is built from the friend's id.
        assertEquals("https://www.facebook.com/42", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.finish();
        // A fresh launch after finish still lists the friend, so the answer was kept outside the
        // activity.
        NameDayCalendar restarted = start().settings;
        assertEquals("Μαρία Φίλη", restarted.getFullName(restarted.getFriends().get(0)));
    }
}
