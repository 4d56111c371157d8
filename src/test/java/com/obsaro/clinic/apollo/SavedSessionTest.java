/*
 * Leaves behind the session that a real log-in saves, then starts the app through MainActivity on
 * it. setUp logs in, checks the saved password, and resets the token, the user and the clinics.
 * Anything found later was therefore loaded by the launch itself. A valid token leads to
 * ProfileActivity with the user and two clinics loaded. A token the server rejects clears the four
 * saved keys and returns to the pickers. Each notification payload opens its own screen.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainActivity with the session that logging in saved in "ah_firebase": signs in again and
 * opens the profile, logs out on a token the server does not know, and follows a notification's
 * payload.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedSessionTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0);

    /** A first run fills the countries, then logging in saves the session as ProfileLogIn does. */
    @Before
    public void savedSession() throws Exception {
        prefs.edit().clear().commit();
        Ui.firstRun();
        Ui.logIn("sara@example.com", "Secret123");
        // Confirms the log-in wrote the session before the launch tests depend on it.
        assertEquals("1001", prefs.getString("password", null));
        Globals.Token = "#;#TOKEN";
        Globals.User = null;
        Globals.clinics = null;
    }

    @Test
    public void signsInAgainAndOpensTheProfile() throws Exception {
        Activity main = Ui.launchApp();
        assertEquals(View.GONE, main.findViewById(R.id.gobutton).getVisibility());
        assertEquals(ProfileActivity.class.getName(), Ui.started(main).getComponent().getClassName());
        assertEquals("sara@example.com", Globals.User.getEmail());
        assertEquals("California", Globals.User.getStateName());
        // The token in memory is the one taken from the saved session.
        assertEquals(prefs.getString("token", null), Globals.Token);
        assertEquals(2, Globals.clinics.length());
    }

    @Test
    public void unknownTokenLogsOutBackToThePickers() throws Exception {
        // Only the token is replaced and the rest of the session stays, so the refusal comes from
        // the server and not from a missing key.
        prefs.edit().putString("token", "made-up-token").commit();
        Activity main = Ui.launchApp();
        Intent next = Ui.started(main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("#;#TOKEN", Globals.Token);
        for (String key : new String[] {"token", "countries", "password", "language"}) {
            assertFalse(key, prefs.contains(key));
        }
        Activity pickers = Ui.open(MainActivity.class, next);
        // The pickers fill after the screen opens; items in the language spinner show they loaded
        // after the log-out.
        Ui.until("the pickers", () -> ((Spinner) pickers.findViewById(R.id.spinner_language)).getCount() > 0);
    }

    @Test
    public void notificationPayloadOpensItsScreen() throws Exception {
        String[][] routes = {{"News", TipsActivity.class.getName()}, {"Chat", ChatActivity.class.getName()},
                {"ReminderAppointment", MyAppointmentActivity.class.getName()}};
        for (String[] route : routes) {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The payload is a JSON object whose notificationType picks the screen; for example,
            // "Chat" leads to ChatActivity.
            intent.putExtra("payload", "{\"notificationType\":\"" + route[0] + "\"}");
            Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // The route name is the failure message, so a failure tells which payload went to the
            // wrong screen.
            assertEquals(route[0], route[1], Ui.started(main).getComponent().getClassName());
            // Every route also signs in from the saved session, which leaves Globals.User set.
            assertNotNull(Globals.User);
        }
    }
}
