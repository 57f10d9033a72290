/*
 * Opens settings from the main menu and changes the widget colour, big fonts and contacts
 * preferences. A widget row built afterwards must follow the first two, the last preference must
 * open the ad consent form, and the main activity must drop contacts once restarted. The
 * preference setters persist their values, so the widget factory and the restarted activity read
 * them with no further step.
 */
package com.nordezo.eortologio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsChangeWidgetRowsAndContactsAndShowTheConsentForm() throws Exception {
        MainActivityTest.contacts(MainActivityTest.name("1", "Ιωάννα", "Παππά"));
        MainActivity main = MainActivityTest.start();
        ListView friends = main.findViewById(R.id.friendsList);
        assertEquals("Ιωάννα Παππά", MainActivityTest.text(main.listAdapter.getView(0, null, friends), R.id.mainNamesLabel));
        // Menu item 2 starts the settings activity, and the started intent is handed to
        // buildActivity.
        shadowOf(main).clickMenuItem(2);
        NSettingsActivity settings = Robolectric.buildActivity(NSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((ColorPreference) fragment.findPreference("s_widgetBackColor")).setValue("-16777216");
        ((CheckBoxPreference) fragment.findPreference("s_widgetBigFonts")).setChecked(true);
        ((CheckBoxPreference) fragment.findPreference("s_contacts")).setChecked(false);

        // A kind 2 widget's first row is applied into a throwaway parent so its views can be
        // inspected.
        View row = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent().putExtra("widgetType", 2))
                .getViewAt(0).apply(settings, new FrameLayout(settings));
        assertEquals(Color.BLACK, ((ColorDrawable) row.findViewById(R.id.mainLayout).getBackground()).getColor());
        // Big fonts give an 18 sp day label, 18 times scaledDensity in pixels, compared within
        // 0.01.
        assertEquals(18 * settings.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) row.findViewById(R.id.dayLabel)).getTextSize(), 0.01);

        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The consent entry is the last item, so its position is the preference count minus one.
        list.performItemClick(null, fragment.getPreferenceScreen().getPreferenceCount() - 1, 0);
        assertNotNull(((NSettingsActivity.GeneralPreferenceFragment) fragment).consentForm);
        assertEquals("Personalized ads?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // After a restart the first friends row holds the contacts-access text instead of the
        // contact.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        assertEquals("Δεν έχει επιτραπεί πρόσβαση στις επαφές",
                MainActivityTest.text(main.listAdapter.getView(0, null, friends), R.id.mainNamesLabel));
    }
}
