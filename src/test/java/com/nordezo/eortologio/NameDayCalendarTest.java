/*
 * Builds one NameDayCalendar on the test application per test and calls its date and lookup
 * methods directly, comparing against dates built by date(), which takes a 1-based month. The
 * contacts test reuses MainActivityTest's contacts helpers and calls loadFriends itself.
 */
package com.nordezo.eortologio;

import static org.junit.Assert.*;

import android.provider.ContactsContract.CommonDataKinds;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar's rules: Easter, moved feasts, holidays, name search and normalization. */
@RunWith(RobolectricTestRunner.class)
public class NameDayCalendarTest {
    final NameDayCalendar config = new NameDayCalendar(RuntimeEnvironment.getApplication());

    static Date date(int year, int month, int day) {
        // GregorianCalendar months are 0-based, hence month - 1; the result is local midnight, so
        // the equality checks need easter to return midnight too.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Test
    public void orthodoxEasterAndTheFeastsCountedFromIt() {
        assertEquals(date(2021, 5, 2), NameDayCalendar.easter(2021));
        assertEquals(date(2023, 4, 16), NameDayCalendar.easter(2023));
        assertEquals(date(2024, 5, 5), NameDayCalendar.easter(2024));
        assertEquals(date(2025, 4, 20), NameDayCalendar.easter(2025));
        assertEquals(date(2026, 4, 12), NameDayCalendar.easter(2026));
        // Easter 2024 is 5 May, and 26 days to 31 May plus 24 more gives 24 June, 50 days later.
        assertEquals("Αγίου Πνεύματος", config.getCelebrationTitle(config.getCelebrations(date(2024, 6, 24))));
        // Georgios moves to Easter Monday when 23 April comes before Easter
        assertEquals("Γεώργιος, Γεωργία", config.getMainNames(config.getCelebrations(date(2024, 5, 6))));
        assertEquals("", config.getMainNames(config.getCelebrations(date(2024, 4, 23))));
        // In 2025 Easter is 20 April, before 23 April, so the feast stays on its own day.
        assertEquals("Γεώργιος, Γεωργία", config.getMainNames(config.getCelebrations(date(2025, 4, 23))));
        // Holidays in date order, Easter's from Good Friday to Easter Monday
        assertEquals(Arrays.asList("1 Ιανουαρίου", "1 Ιανουαρίου", "Πρωτοχρονιά"), config.getRows(0, date(2024, 1, 1)).get(0));
        assertTrue(config.getRows(0, date(2024, 1, 1)).contains(Arrays.asList("3 Μαΐου", "6 Μαΐου", "Πάσχα")));
    }

    @Test
    public void normalizeMatchesLettersAndNames() {
        // normalize drops accents and upper-cases, so "Άννα" gives "ΑΝΝΑ".
        assertEquals("ΑΝΝΑ", config.normalize("Άννα"));
        assertEquals(config.normalize("ΝΙΚΟΛΑΟΣ"), config.normalize("Νικόλαος"));
        // The 24 lower-case letters, final sigma included, must normalize to LETTERS entry i in
        // order, and binarySearch also needs LETTERS sorted.
        String[] lower = "ά β γ δ έ ζ ή θ ί κ λ μ ν ξ ό π ρ ς τ ύ φ χ ψ ώ".split(" ");
        for (int i = 0; i < lower.length; i++)
            assertEquals(i, Arrays.binarySearch(NameDayCalendar.LETTERS, config.normalize(lower[i])));
        String easter = NameDayCalendar.text(NameDayCalendar.easter(config.currentYear));
        // A prefix matches every name starting with it, one "name: date" line each, dated by
        // Easter of currentYear.
        assertEquals("Αναστάσιος: " + easter + "\nΑναστασία: " + easter, config.findNameDay("αναστ"));
    }

    @Test
    public void contactsGetNameDaysByFirstNameAndBirthdaysWithOrWithoutYear() {
        // Contact 1 has an upper-case first name and a birthday with a year; contact 2 has a
        // birthday without one.
        MainActivityTest.contacts(MainActivityTest.name("1", "ΓΕΩΡΓΙΑ", "Α"),
                MainActivityTest.row("1", CommonDataKinds.Event.CONTENT_ITEM_TYPE, "1990-03-05", CommonDataKinds.Event.TYPE_BIRTHDAY, null),
                MainActivityTest.name("2", "Γιώργος", "Β"),
                MainActivityTest.row("2", CommonDataKinds.Event.CONTENT_ITEM_TYPE, "--03-05", CommonDataKinds.Event.TYPE_BIRTHDAY, null));
        config.loadFriends();
        Map<String, Object> georgia = config.getFriends().get(0), giorgos = config.getFriends().get(1);
        // The upper-case first name still matches and gets its name day in currentYear; contact
        // 2's first name gets none.
        assertEquals(config.text(config.dateOf("0423", config.currentYear)), config.getNameDays((Map) georgia.get("events")));
        assertEquals("", config.getNameDays((Map) giorgos.get("events")));
        Calendar birthday = Calendar.getInstance();
        birthday.setTime((Date) georgia.get("birthday"));
        assertEquals(1990, birthday.get(Calendar.YEAR));
        birthday.setTime((Date) giorgos.get("birthday"));
        // A birthday without a year comes back with year 2154, not the current year.
        assertEquals(2154, birthday.get(Calendar.YEAR));
        // birthdays is keyed by MMdd, so both contacts born on 5 March share "0305".
        assertEquals(2, config.birthdays.get("0305").size());
    }
}
