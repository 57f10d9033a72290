/*
 * Loads the bundled calendar JSON once per instance and answers date questions from it: which
 * feast keys fall on a day, their titles and names, the name index and search, and a year's
 * holidays. Days are compared as "MMdd" strings, so the year is ignored, while moving feasts are
 * placed from Easter computed for the year asked. It also gathers friends from the contacts and
 * the stored Facebook list into plain maps, matches each first name against the feasts' names, and
 * indexes birthdays and contact data by friend id. loadFriends rebuilds all of these together, so
 * callers redraw their views after it.
 */
package com.nordezo.eortologio;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentStatus;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calendar and settings model. Feasts are keyed "MMdd", or "E" and their distance in days
 * from Orthodox Easter; res/raw/calendar.json holds them as [title, name, ...], a leading "*" in the
 * title marking an important feast. Friends are the phone's contacts and the Facebook friends.
 */
public class NameDayCalendar {
    static final String[] WEEKDAYS = {"Κυριακή", "Δευτέρα", "Τρίτη", "Τετάρτη", "Πέμπτη", "Παρασκευή", "Σάββατο"};
    static final String[] MONTHS = {"Ιανουαρίου", "Φεβρουαρίου", "Μαρτίου", "Απριλίου", "Μαΐου", "Ιουνίου",
            "Ιουλίου", "Αυγούστου", "Σεπτεμβρίου", "Οκτωβρίου", "Νοεμβρίου", "Δεκεμβρίου"};
    // The normalized Greek capitals in sorted order, for binarySearch
    static final String[] LETTERS = "Α Β Γ Δ Ε Ζ Η Θ Ι Κ Λ Μ Ν Ξ Ο Π Ρ Σ Τ Υ Φ Χ Ψ Ω".split(" ");

    /**
     * True only when all three calendar sections parsed; otherwise those sections and the four
     * contact data maps stay null.
     */
    boolean loaded;
    int currentYear;
    Date currentDate;
    /** The holidays period: 0 is this year, 1 the next. */
    int selectedIndex;
    boolean contactsEnabled;
    ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    /** The remove-ads purchase, which this app cannot make. */
    boolean adsRemoved = false;
    JSONObject worldDays;
    /** Friends by the "MMdd" of their birthday. */
    HashMap<String, ArrayList> birthdays = new HashMap<>();
    /** Per friend id: phone numbers, contact ids, Facebook ids and e-mail addresses. */
    HashMap<String, ArrayList> callData, contactData, facebookData, emailData;

    private final Context context;
    private final SharedPreferences prefs;
    private JSONObject names;
    private JSONArray holidays;
    private JSONArray facebookFriends;
    private boolean friendsLoaded;
    /**
     * The friends with a name, rebuilt by loadFriends. Each is a map with id, firstName, lastName,
     * source, userEvents and events, plus birthday and imageURL when the contact has them.
     */
    private ArrayList<Map<String, Object>> friends = new ArrayList<>();

    public NameDayCalendar(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        currentDate = new Date();
        currentYear = year(currentDate);
        try {
            Scanner in = new Scanner(context.getResources().openRawResource(R.raw.calendar), "UTF-8");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            JSONObject data = new JSONObject(in.useDelimiter("\\A").next());
            in.close();
            names = data.getJSONObject("names");
            worldDays = data.getJSONObject("world");
            holidays = data.getJSONArray("holidays");
            // Saved Facebook friends are read back from the key that saveFriends writes, with "[]"
            // when nothing was saved.
            facebookFriends = new JSONArray(prefs.getString("facebookFriends", "[]"));
            loaded = true;
            // Friends load only after the data, since matching first names needs names.
            loadFriends();
        } catch (JSONException e) {
            Log.e("Eortologio", "calendar data", e);
        }
    }

    static int year(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    static String day(Date date) {
        // For example, 6 December gives "1206", and comparing these strings matches the same day
        // across years.
        return DateFormat.format("MMdd", date).toString();
    }

    /** "6 Δεκεμβρίου" */
    static String text(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[c.get(Calendar.MONTH)];
    }

    /**
     * Get-or-create: the returned list is the one held in the map, so adding to it updates the
     * map.
     */
    static ArrayList listOf(HashMap<String, ArrayList> map, String key) {
        if (!map.containsKey(key))
            map.put(key, new ArrayList());
        return map.get(key);
    }

    /**
     * Calendar.add rolls over month and year ends, so 31 December plus 1 is 1 January of the next
     * year; negative counts go back.
     */
    Date addDays(int days, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** Orthodox Easter: the Julian date by Meeus' rule, 13 days later in the Gregorian calendar (1900-2099). */
    static Date easter(int year) {
        // For 2024: a 0, b 1, c 10, d 25, e 6, so d+e+114 is 145. That gives month index 145/31-1
        // = 3 (April) and day 145%31+1 = 22, which plus 13 is April 35; the lenient
        // GregorianCalendar rolls this to 5 May.
        int a = year % 4, b = year % 7, c = year % 19;
        int d = (19 * c + 15) % 30, e = (2 * a + 4 * b - d + 34) % 7;
        return new GregorianCalendar(year, (d + e + 114) / 31 - 1, (d + e + 114) % 31 + 1 + 13).getTime();
    }

    Date dateOf(String key, int year) {
        // An "E" key holds a signed day count from Easter: "E-7" is a week before it, and "E49" is
        // seven weeks after.
        if (key.startsWith("E"))
            return addDays(Integer.parseInt(key.substring(1)), easter(year));
        // Other keys are "MMdd": the first two digits are the 1-based month and the rest is the
        // day.
        Date date = new GregorianCalendar(year, Integer.parseInt(key.substring(0, 2)) - 1, Integer.parseInt(key.substring(2))).getTime();
        // Georgios moves to Easter Monday when his day falls before Easter or on it
        if (key.equals("0423") && !date.after(easter(year)))
            return addDays(1, easter(year));
        // In 2024, with Easter on 5 May, "0423" gives 6 May; every other key, and "0423" in a year
        // when 23 April falls after Easter, keeps its calendar day.
        return date;
    }

    /** The keys of the feasts on date. */
    JSONArray getCelebrations(Date date) {
        JSONArray feastKeys = new JSONArray();
        // Every feast key is placed in date's own year, so moving feasts land correctly for that
        // year, at the cost of one date computation per key on each call.
        for (Iterator<String> keys = names.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (day(dateOf(key, year(date))).equals(day(date)))
                feastKeys.put(key);
        }
        return feastKeys;
    }

    /**
     * Index 0 of each feast is its title, so names start at 1; the names of several feasts are
     * joined in the order of feastKeys.
     */
    String getMainNames(JSONArray feastKeys) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < feastKeys.length(); i++) {
            JSONArray feast = names.optJSONArray(feastKeys.optString(i));
            for (int k = 1; k < feast.length(); k++)
                list.add(feast.optString(k));
        }
        return TextUtils.join(", ", list);
    }

    /**
     * The "*" importance mark is removed from each title before joining.
     */
    String getCelebrationTitle(JSONArray feastKeys) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < feastKeys.length(); i++)
            list.add(names.optJSONArray(feastKeys.optString(i)).optString(0).replace("*", ""));
        return TextUtils.join(", ", list);
    }

    /** One section a name: [name, [day, month 1-based, feast title], ...] for this year. */
    ArrayList getNameIndex() {
        // Keyed by name, so a name found in several feasts gets one section with one entry per
        // feast, in the order the keys are iterated.
        LinkedHashMap<String, ArrayList> sections = new LinkedHashMap<>();
        for (Iterator<String> keys = names.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray feast = names.optJSONArray(key);
            Calendar c = Calendar.getInstance();
            // Placed in currentYear, so moving feasts show this year's days.
            c.setTime(dateOf(key, currentYear));
            for (int k = 1; k < feast.length(); k++) {
                ArrayList section = listOf(sections, feast.optString(k));
                // A new section starts with the name itself as element 0.
                if (section.isEmpty())
                    section.add(feast.optString(k));
                // The title is kept as stored, with any "*" still in it.
                section.add(new ArrayList(Arrays.asList(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, feast.optString(0))));
            }
        }
        return new ArrayList(sections.values());
    }

    /** The names beginning with term and their days this year, a line each, or "" when there are none. */
    String findNameDay(String term) {
        // For example, "γιώ" normalizes to "ΓΙΩ" and matches "Γιώργος", whose normalized form is
        // "ΓΙΩΡΓΟΣ".
        String wanted = normalize(term.trim());
        // The found lines come out in the order that CaseInsensitiveComparator gives the names.
        TreeMap<String, String> found = new TreeMap<>(new CaseInsensitiveComparator(this));
        for (Object o : getNameIndex()) {
            ArrayList section = (ArrayList) o;
            String name = (String) section.get(0);
            // A blank term matches nothing, so the result is then "".
            if (wanted.length() == 0 || !normalize(name).startsWith(wanted))
                continue;
            ArrayList<String> dates = new ArrayList<>();
            for (int k = 1; k < section.size(); k++) {
                ArrayList celeb = (ArrayList) section.get(k);
                // Months in the index are 1-based, hence the minus one into MONTHS.
                dates.add(celeb.get(0) + " " + MONTHS[(Integer) celeb.get(1) - 1]);
            }
            found.put(name, name + ": " + TextUtils.join(", ", dates));
        }
        if (found.isEmpty())
            return "";
        return TextUtils.join("\n", found.values());
    }

    /** Capitals without accents, so that "Άννα" and "ΑΝΝΑ" match. */
    String normalize(String s) {
        // NFD splits each accented letter into a base letter and a combining mark, which \p{M}
        // then removes; final ς uppercases to Σ, the same as σ.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
    }

    /** The first day of the holidays period position. */
    Date getDate(int position) {
        // Position 0 is 1 January of this year and 1 is 1 January of the next; months are 0-based
        // here.
        return new GregorianCalendar(currentYear + position, 0, 1).getTime();
    }

    /** The holidays of date's year in date order, each [from, to, title]. */
    ArrayList getRows(int position, Date date) {
        // Keyed by "MMdd" plus title, so rows sort by start day and then by title, and a holiday
        // with the same start and title as an earlier one replaces it.
        TreeMap<String, ArrayList> rows = new TreeMap<>();
        for (int i = 0; i < holidays.length(); i++) {
            JSONArray holiday = holidays.optJSONArray(i);
            // Both ends are placed in date's year, so a moving holiday follows that year's Easter.
            Date from = dateOf(holiday.optString(0), year(date));
            Date to = dateOf(holiday.optString(1), year(date));
            rows.put(day(from) + holiday.optString(2), new ArrayList(Arrays.asList(text(from), text(to), holiday.optString(2))));
        }
        return new ArrayList(rows.values());
    }

    /** Reads the friends again: the contacts when enabled and permitted, then the Facebook friends. */
    void loadFriends() {
        // Contacts count as on when the setting was never saved.
        contactsEnabled = prefs.getBoolean("s_contacts", true);
        // all and friends start as the same list because newFriend appends to friends; friends is
        // then rebuilt below from all, without the nameless entries.
        ArrayList<Map<String, Object>> all = friends = new ArrayList<>();
        // New maps on every call, so data from contacts that are gone does not linger.
        birthdays = new HashMap<>();
        callData = new HashMap<>();
        contactData = new HashMap<>();
        facebookData = new HashMap<>();
        emailData = new HashMap<>();
        if (contactsEnabled && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            loadContacts();
        for (int i = 0; i < facebookFriends.length(); i++) {
            JSONObject f = facebookFriends.optJSONObject(i);
            String name = f.optString("name"), id = f.optString("id");
            // The name splits at the first space, so "A B C" gives first "A" and last "B C"; with
            // no space the whole name is the first name and the last is "".
            int space = name.indexOf(' ') < 0 ? name.length() : name.indexOf(' ');
            newFriend("fb" + id, name.substring(0, space), name.substring(space).trim(), "facebook");
            // The id is prefixed with "fb" so it cannot collide with contact ids, while the stored
            // data keeps the bare id.
            listOf(facebookData, "fb" + id).add(id);
        }

        friends = new ArrayList<>();
        for (Map<String, Object> friend : all) {
            String first = (String) friend.get("firstName");
            // Contacts that never got a structured name have both names empty and are dropped
            // here, though their contact data stays in the maps.
            if (first.length() == 0 && ((String) friend.get("lastName")).length() == 0)
                continue;
            friends.add(friend);
            // The name days whose names match the first name
            HashMap<String, String> events = new HashMap<>();
            // Compares the first name with every name of every feast after normalize, so "ΓΙΏΡΓΟΣ"
            // matches "Γιώργος"; events maps each matching feast key to the matched name.
            for (Iterator<String> keys = names.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray feast = names.optJSONArray(key);
                for (int k = 1; k < feast.length(); k++)
                    if (normalize(feast.optString(k)).equals(normalize(first)))
                        events.put(key, feast.optString(k));
            }
            friend.put("events", events);
            // Birthdays are filed by "MMdd" only, so a birthday stored without a year is found
            // every year.
            if (friend.get("birthday") != null)
                listOf(birthdays, day((Date) friend.get("birthday"))).add(friend);
        }
    }

    private Map<String, Object> newFriend(String id, String first, String last, String source) {
        Map<String, Object> friend = new HashMap<>();
        friend.put("id", id);
        friend.put("firstName", first);
        friend.put("lastName", last);
        friend.put("source", source);
        // Holds [date, type, label] arrays taken from the contact events.
        friend.put("userEvents", new ArrayList());
        friends.add(friend);
        return friend;
    }

    private void loadContacts() {
        // Returns one row per data item of every contact; columns 0 to 4 are contact id, MIME
        // type, DATA1, DATA2 and DATA3, read by index below.
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3}, null, null, null);
        // A null cursor leaves no contacts loaded.
        if (c == null)
            return;
        HashMap<String, Map<String, Object>> byId = new HashMap<>();
        while (c.moveToNext()) {
            String id = c.getString(0), type = c.getString(1), data = c.getString(2);
            Map<String, Object> friend = byId.get(id);
            if (friend == null) {
                // A contact's first row creates its friend, with empty names until its name row
                // arrives, and registers the contact id used for the contact action.
                byId.put(id, friend = newFriend(id, "", "", "contacts"));
                listOf(contactData, id).add(id);
            }
            if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                // For a structured name, DATA2 is the given name and DATA3 the family name; null
                // columns become empty strings.
                friend.put("firstName", c.isNull(3) ? "" : c.getString(3));
                friend.put("lastName", c.isNull(4) ? "" : c.getString(4));
            } else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(type)) {
                // A URI carrying the contact id, for the downloader given to the image loader in
                // MainActivity.
                friend.put("imageURL", "contacts-api-v3://" + id);
            } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
                // DATA1 is the phone number here and the address for e-mails below; a contact may
                // have several of each.
                listOf(callData, id).add(data);
            } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
                listOf(emailData, id).add(data);
            } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(type)) {
                // For events, DATA1 is the date text, DATA2 the type and DATA3 the label;
                // "--12-06" becomes "2154-12-06". A TYPE_BIRTHDAY row sets the birthday, a later
                // one replacing an earlier, and every other type goes to userEvents.
                Date date;
                try {
                    // A date without a year ("--MM-dd") gets 2154, the year that is never shown
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(data.startsWith("--") ? "2154" + data.substring(1) : data);
                } catch (ParseException e) {
                    // An unparsable date skips only this row, and the loop goes on.
                    continue;
                }
                // The event types match FriendsAdapter's: 1 anniversary, 0 custom with its label
                if (c.getInt(3) == CommonDataKinds.Event.TYPE_BIRTHDAY)
                    friend.put("birthday", date);
                else
                    ((List) friend.get("userEvents")).add(new Object[]{date, c.getInt(3), c.getString(4)});
            }
        }
        c.close();
    }

    /**
     * Returns the list itself; loadFriends swaps in a new list, so a caller holding the old one
     * does not see the reload.
     */
    ArrayList<Map<String, Object>> getFriends() {
        return friends;
    }

    void setFriends(JSONArray array) {
        // Replacing the array reloads every friend, contacts included; saveFriends must still be
        // called to keep the array.
        facebookFriends = array;
        loadFriends();
    }

    void saveFriends() {
        // apply writes in the background, and the constructor reads this key back.
        prefs.edit().putString("facebookFriends", facebookFriends.toString()).apply();
    }

    void setFriendsLoaded(boolean friendsLoaded) {
        this.friendsLoaded = friendsLoaded;
    }

    String getFullName(Map friend) {
        // trim drops the space when a part is empty, so first "A" and last "" give "A".
        return (friend.get("firstName") + " " + friend.get("lastName")).trim();
    }

    /** A friend's name days this year: "6 Δεκεμβρίου, ..." */
    String getNameDays(Map events) {
        ArrayList<String> list = new ArrayList<>();
        // The keys are feast keys placed in currentYear, listed in HashMap order rather than date
        // order.
        for (Object key : events.keySet())
            list.add(text(dateOf((String) key, currentYear)));
        return TextUtils.join(", ", list);
    }

    /** The friends whose name days are among feastKeys. */
    JSONArray getCelebratingFriends(JSONArray feastKeys) {
        JSONArray celebrating = new JSONArray();
        for (Map<String, Object> friend : friends)
            for (int i = 0; i < feastKeys.length(); i++)
                if (((Map) friend.get("events")).containsKey(feastKeys.optString(i))) {
                    celebrating.put(friend);
                    // break lists a friend only once when they match two feasts of the day.
                    break;
                }
        return celebrating;
    }

    /** The friends' anniversaries and labelled events on date's day, as text. */
    ArrayList getUserEvents(Date date, boolean anniversaries, boolean others) {
        ArrayList<String> list = new ArrayList<>();
        for (Map<String, Object> friend : friends)
            for (Object o : (List) friend.get("userEvents")) {
                Object[] event = (Object[]) o;
                int type = (Integer) event[1];
                // Matches the day ignoring the year. Type 1 needs anniversaries and type 0 needs
                // others, while every other type is left out. Custom events show their label, as
                // in "Label: A B".
                if (day((Date) event[0]).equals(day(date)) && (type == 1 ? anniversaries : type == 0 && others))
                    list.add((type == 1 ? "Επέτειος" : event[2]) + ": " + getFullName(friend));
            }
        return list;
    }
}
