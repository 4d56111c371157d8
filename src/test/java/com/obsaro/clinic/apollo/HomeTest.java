/*
 * Reaches Home the way a user would: clears the saved preferences, sets the guest token and badge
 * counts, launches the app, waits for the pickers, presses GO and opens Home from the started
 * intent. Tests click tiles and read the next started intent. The signed-in tests first log in
 * through the screen that the Profile tile opens. The last test plants an unknown token to check
 * that the session is dropped.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Home screen reached from the first run's GO: its tiles, the appointment check and the badges. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The preference file that holds the session; it is cleared before each test and checked after
     * the forced log-out.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0);
    private HomeActivity home;

    @Before
    public void firstRunToHome() throws Exception {
        prefs.edit().clear().commit();
        Globals.Token = "#;#TOKEN";
        // The counts are set before Home opens and drive its badges: zero hides the chat badge,
        // and two shows the news badge with the text 2.
        Globals.chatCount = 0;
        Globals.newsCount = 2;
        Activity main = Ui.launchApp();
        Ui.until("the pickers", () -> ((Spinner) main.findViewById(R.id.spinner_language)).getCount() > 0);
        Ui.click(main, R.id.gobutton);
        home = Ui.open(HomeActivity.class, Ui.started(main));
    }

    @Test
    public void signedOutTilesOpenTheirScreensOrTheLogInAndBadgesShowTheCounts() {
        assertEquals(View.VISIBLE, home.newsBadge.getVisibility());
        assertEquals("2", home.newsBadge.getText().toString());
        assertEquals(View.GONE, home.chatBadge.getVisibility());
        // While signed out, the account tiles all lead to log-in, while the hair style, tips and
        // contact tiles open their screens directly.
        assertEquals(ProfileLogIn.class.getName(), opens(R.id.profile_text));
        assertEquals(ProfileLogIn.class.getName(), opens(R.id.referFriend));
        assertEquals(ProfileLogIn.class.getName(), opens(R.id.chat_icon));
        assertEquals(ProfileLogIn.class.getName(), opens(R.id.appointment_text));
        assertEquals(HairStyleActivity.class.getName(), opens(R.id.hair_style_text));
        assertEquals(TipsActivity.class.getName(), opens(R.id.tips_icon));
        assertEquals(MapsActivity.class.getName(), opens(R.id.contact));
        // The home tile on Home itself starts nothing.
        Ui.click(home, R.id.home);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void signedInTilesOpenTheAccountScreensAndAnAllowedAccountItsAppointments() {
        logIn("sara@example.com");
        assertEquals(ProfileActivity.class.getName(), opens(R.id.profile_text));
        assertEquals(ReferFriendActivity.class.getName(), opens(R.id.referFriend));
        assertEquals(ChatActivity.class.getName(), opens(R.id.chat));
        Ui.click(home, R.id.appointment_text);
        assertEquals(MyAppointmentActivity.class.getName(), Ui.started(home).getComponent().getClassName());
    }

    @Test
    public void blockedAccountGetsTheUnauthorizedToast() {
        logIn("blocked@example.com");
        Ui.click(home, R.id.appointment_text);
        // The check goes to the server, so the toast is awaited; its text must equal the
        // activity's authorize string.
        Ui.until("the unauthorized toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.authorize, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void unknownTokenLogsOutToTheFirstScreen() {
        // The unknown token goes into both the preferences and Globals, so the server sees it and
        // the app has a saved token to remove.
        prefs.edit().putString("token", "made-up-token").commit();
        Globals.Token = "made-up-token";
        Ui.click(home, R.id.appointment_text);
        assertEquals(MainActivity.class.getName(), Ui.started(home).getComponent().getClassName());
        // After the rejection the token returns to the guest marker and the saved token is
        // removed.
        assertEquals("#;#TOKEN", Globals.Token);
        assertFalse(prefs.contains("token"));
    }

    private String opens(int tile) {
        Ui.click(home, tile);
        // getNextStartedActivity also consumes the intent, so each call checks only the result of
        // this tile.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /** Logs in through the log-in screen that the Profile tile opens, then comes back to Home. */
    private void logIn(String email) {
        Ui.click(home, R.id.profile_text);
        // The log-in screen is built from the intent the Profile tile started, and it uses the
        // shared test password.
        Ui.logIn(Ui.open(ProfileLogIn.class, shadowOf(home).getNextStartedActivity()), email, "Secret123");
    }
}
