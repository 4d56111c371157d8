/*
 * Simulates a first launch with no saved session and walks the country, state and language pickers
 * through to Home. setUp clears the shared preferences and resets the global token, ids and clinic
 * list, so state left by other tests cannot skip the first-run screen.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first run, from the launcher intent with no saved session, through the pickers to Home. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void noSession() {
        // commit writes synchronously, so the preferences are already empty when the app launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).edit().clear().commit();
        Globals.Token = "#;#TOKEN";
        Globals.countryID = null;
        Globals.languageID = null;
        Globals.clinics = null;
    }

    @Test
    public void pickersFillFromTheServerAndGoOpensHomeWithTheChoice() throws Exception {
        Activity main = Ui.launchApp();
        Spinner countries = main.findViewById(R.id.spinner_country);
        Spinner states = main.findViewById(R.id.spinner_state);
        Spinner languages = main.findViewById(R.id.spinner_language);
        // The filled language spinner is taken as the sign that the server lookups have answered.
        Ui.until("the pickers", () -> languages.getCount() > 0);

        assertEquals("United States", countries.getSelectedItem());
        assertEquals(3, countries.getCount());
        // The United States has states, so the state picker is visible and lists three, starting
        // with California.
        assertEquals(View.VISIBLE, states.getVisibility());
        assertEquals(3, states.getCount());
        assertEquals("California", states.getItemAtPosition(0));

        Ui.select(countries, "Lebanon");
        // Lebanon has no states, so the state picker hides and the language list changes to two
        // entries.
        assertEquals(View.GONE, states.getVisibility());
        assertEquals(2, languages.getCount());
        Ui.select(languages, "English");

        Ui.click(main, R.id.gobutton);
        Intent home = Ui.started(main);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The ids match the choices made, country 2 for Lebanon and language 1 for English, and
        // the clinic list then holds only that country's single clinic.
        assertEquals("2", Globals.countryID);
        assertEquals("1", Globals.languageID);
        assertEquals(1, Globals.clinics.length());
        assertEquals("Beirut Clinic", Globals.clinics.getJSONObject(0).getString("Name"));
    }
}
