/*
 * Builds the main screen around one shared NameDayCalendar that feeds four pages: the day list,
 * the friends list, the name index and the holidays page, of which showList keeps one visible. The
 * day and friends adapters read the calendar's friends, so reloadFriends refreshes the calendar
 * before notifying both; it runs after a restart and after the contacts permission answer. Toolbar
 * buttons gather the contact data of the selected row's people, then either act at once or offer a
 * choice, ending in an intent for the dialer, contacts, messaging, browser or mail. Ads load only
 * while adsRemoved is false.
 */
package com.nordezo.eortologio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.ads.consent.ConsentForm;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;

/**
 * The main screen: the day list, the friends, the name index and the holidays, one at a time.
 */
public class MainActivity extends Activity
{
    /**
     * Position i must match the tag "i" of the tab that shows that page, because showList compares
     * the tab's tag with the index.
     */
    static final int[] PAGES = {R.id.dayList, R.id.friendsList, R.id.indexList, R.id.holidaysPage};

    NameDayCalendar settings;
    DayAdapter dayAdapter;
    FriendsAdapter listAdapter;
    HolidayAdapter holidayAdapter;
    ListView dayList;
    /** The row toolbar that is open, if any. */
    View openToolbar;
    int adClickCount;
    InterstitialAd interstitialAd;
    AdView adView;
    ConsentForm consentForm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The image loader is a process-wide singleton, so it is configured only once, with
        // ContactPhotoLoader as the downloader for the contact photo URIs that loadContacts
        // stores.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .imageDownloader(new ContactPhotoLoader(getApplicationContext())).build());

        settings = new NameDayCalendar(this);
        dayAdapter = new DayAdapter(this, settings);
        dayList = (ListView) findViewById(R.id.dayList);
        dayList.setAdapter(dayAdapter);
        dayList.setOnItemClickListener(new RowClickListener(this, true));
        // Opens the list at today's row instead of its first.
        dayList.setSelection(dayAdapter.todayIndex);

        listAdapter = new FriendsAdapter(this, settings);
        ListView friendsList = (ListView) findViewById(R.id.friendsList);
        friendsList.setAdapter(listAdapter);
        friendsList.setOnItemClickListener(new RowClickListener(this, false));

        ((ListView) findViewById(R.id.indexList)).setAdapter(new LetterIndexAdapter(this, settings));

        holidayAdapter = new HolidayAdapter(this, settings);
        ListView holidaysList = (ListView) findViewById(R.id.holidaysList);
        holidaysList.setAdapter(holidayAdapter);
        holidaysList.setOnItemClickListener(new ItemBurstListener(this));
        Spinner period = (Spinner) findViewById(R.id.periodSpinner);
        // The spinner's two entries are this year and the next, so its position is the period
        // index 0 or 1 that HolidayAdapter.setPosition takes.
        period.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"" + settings.currentYear, "" + (settings.currentYear + 1)}));
        period.setSelection(settings.selectedIndex);
        period.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The list redraws only after notifyDataSetChanged.
                holidayAdapter.setPosition(position);
                holidayAdapter.notifyDataSetChanged();
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Request code 1 is not checked in onRequestPermissionsResult, which reloads friends on
        // any answer; without the grant, loadFriends skips the contacts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);

        // The friends request runs only with a Facebook login, and its answer arrives
        // asynchronously in GraphResponseHandler.
        if (AccessToken.getCurrentAccessToken() != null)
            GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphResponseHandler(this)).executeAsync();

        if (!settings.adsRemoved)
        {
            // The consent form is built and loaded only when ads can be shown, and
            // MainConsentListener receives its outcome.
            consentForm = new ConsentForm.Builder(this).withListener(new MainConsentListener(this)).build();
            consentForm.load();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // The contacts setting may have changed on the settings screen
        reloadFriends();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Runs whether or not the permission was granted, since loadFriends checks it itself.
        reloadFriends();
    }

    void reloadFriends()
    {
        // loadFriends replaces the calendar's friend list and data maps, so both adapters must be
        // told to redraw from the new data.
        settings.loadFriends();
        dayAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
    }

    /** Shows the list of the tapped tab, its tag being the index in PAGES. */
    public void showList(View tab)
    {
        // The tag must be a String from "0" to "3"; every page whose index differs is hidden, so
        // only the matching one stays visible.
        for (int i = 0; i < PAGES.length; i++)
            findViewById(PAGES[i]).setVisibility(String.valueOf(i).equals(tab.getTag()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(0, 1, 0, "Αναζήτηση");
        menu.add(0, 2, 0, "Ρυθμίσεις");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Search offers a choice of name or date, and NameDayDialogListener receives the chosen
        // index, 0 or 1.
        if (item.getItemId() == 1)
            new AlertDialog.Builder(this).setTitle("Αναζήτηση")
                    .setItems(new String[]{"Όνομα", "Ημερομηνία"}, new NameDayDialogListener(this)).show();
        else if (item.getItemId() == 2)
            startActivity(new Intent(this, NSettingsActivity.class));
        return true;
    }

    /**
     * The entries of data for the people of the selected row: the selected friend, or on the day list
     * the friends celebrating or having their birthday that day. Each is a map of "label" and "value".
     */
    JSONArray getEntriesForSelectedRow(HashMap<String, ArrayList> data)
    {
        // A LinkedHashSet keeps the people in order and lists a friend only once when they both
        // celebrate and have a birthday that day.
        LinkedHashSet<Map> people = new LinkedHashSet<>();
        if (findViewById(R.id.friendsList).getVisibility() == View.VISIBLE)
        {
            if (listAdapter.getSelectedFriend() != null)
                people.add(listAdapter.getSelectedFriend());
        }
        else if (dayAdapter.selectedIndex >= 0)
        {
            // selectedIndex and todayIndex are positions in the day list, so their difference is
            // the offset from today; for example, 5 and 3 give the day after tomorrow.
            Date day = settings.addDays(dayAdapter.selectedIndex - dayAdapter.todayIndex, new Date());
            JSONArray celebrating = settings.getCelebratingFriends(settings.getCelebrations(day));
            for (int i = 0; i < celebrating.length(); i++)
                people.add((Map) celebrating.opt(i));
            if (settings.birthdays.containsKey(NameDayCalendar.day(day)))
                people.addAll(settings.birthdays.get(NameDayCalendar.day(day)));
        }
        JSONArray entries = new JSONArray();
        // Each value of a friend becomes its own entry, so a friend with two numbers yields two
        // entries; friends with no data of this kind are skipped.
        for (Map friend : people)
            if (data.containsKey(friend.get("id")))
                for (Object value : data.get(friend.get("id")))
                {
                    Map<String, String> entry = new HashMap<>();
                    entry.put("label", settings.getFullName(friend) + ": " + value);
                    entry.put("value", (String) value);
                    entries.put(entry);
                }
        return entries;
    }

    /** A toolbar button, its tag the kind: 0 call, 1 contact, 2 SMS, 3 Facebook, 4 e-mail. */
    public void onToolbarClick(View button)
    {
        int kind = Integer.parseInt((String) button.getTag());
        // Indexed by button kind; both call and SMS take their phone numbers from callData.
        HashMap[] data = {settings.callData, settings.contactData, settings.callData, settings.facebookData, settings.emailData};
        JSONArray entries = getEntriesForSelectedRow(data[kind]);
        // A single entry acts at once, with no dialog.
        if (entries.length() == 1)
        {
            performContactAction(kind, (String) ((Map) entries.opt(0)).get("value"));
            return;
        }
        ArrayList options = new ArrayList();
        String[] labels = new String[entries.length()];
        for (int i = 0; i < labels.length; i++)
        {
            options.add(entries.opt(i));
            labels[i] = (String) ((Map) entries.opt(i)).get("label");
        }
        // With no entries nothing happens; with two or more the user picks one, and
        // OptionClickListener gets the entries in the same order as the labels.
        if (labels.length > 1)
            new AlertDialog.Builder(this).setItems(labels, new OptionClickListener(this, options, kind)).show();
    }

    void performContactAction(int index, String value)
    {
        Intent intent;
        // index follows the button kinds of onToolbarClick; for 1 the value is a contact id and
        // must parse as a long, and for 3 it is a Facebook id appended to the profile address.
        if (index == 0)
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
        else if (index == 1)
            intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(value)));
        else if (index == 2)
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + value));
        else if (index == 3)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + value));
        else
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value));
        startActivity(intent);
    }

    /** Enables or disables a toolbar button, a disabled one showing faded. */
    static void setIconEnabled(Context context, boolean enabled, ImageButton button, int iconResId)
    {
        // mutate gives this button its own drawable state, so changing the alpha does not fade
        // other uses of the same icon resource.
        Drawable icon = context.getDrawable(iconResId).mutate();
        // An alpha of 70 out of 255 leaves a disabled icon at about a quarter opacity.
        icon.setAlpha(enabled ? 255 : 70);
        button.setImageDrawable(icon);
        button.setEnabled(enabled);
    }

    /** Puts the banner into bottomView and loads the interstitial, unless ads have been removed. */
    static void loadAds(MainActivity activity, LinearLayout bottomView)
    {
        // Static, with the activity passed in and its ad fields set here; it returns at once when
        // ads are removed.
        if (activity.settings.adsRemoved)
            return;
        AdRequest adRequest = new AdRequest.Builder().build();
        activity.adView = new AdView(activity);
        // Clearing bottomView first keeps a single banner when this runs again.
        bottomView.removeAllViews();
        bottomView.addView(activity.adView);
        activity.adView.loadAd(adRequest);
        // The interstitial reuses the banner's request, and AdReloadListener receives its ad
        // events.
        activity.interstitialAd = new InterstitialAd(activity);
        activity.interstitialAd.setAdListener(new AdReloadListener(activity));
        activity.interstitialAd.loadAd(adRequest);
    }
}
