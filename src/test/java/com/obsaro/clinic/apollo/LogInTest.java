/*
 * Exercises the log-in screen against the server with a valid pair, a wrong password, and input
 * that is refused before any request. setUp clears the user, runs the first-run steps and opens a
 * fresh log-in screen, so each test starts from the guest token.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ProfileLogIn.logIn through SignIn against the server. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    private ProfileLogIn login;

    @Before
    public void openLogIn() throws Exception {
        Globals.User = null;
        Ui.firstRun();
        login = Ui.open(ProfileLogIn.class, new Intent());
    }

    @Test
    public void registeredPairStoresTheSessionAndOpensProfile() {
        Ui.logIn(login, "sara@example.com", "Secret123");

        // A successful log-in replaces the guest token with the one the server returned.
        assertNotEquals("#;#TOKEN", Globals.Token);
        assertEquals("1001", Globals.User.getId());
        assertEquals("sara@example.com", Globals.User.getEmail());
        assertEquals("California", Globals.User.getStateName());
        // The session is also written to preferences: the token, the user id under the key
        // password, the language id and the country list.
        SharedPreferences saved = login.getSharedPreferences("ah_firebase", 0);
        assertEquals(Globals.Token, saved.getString("token", null));
        assertEquals("1001", saved.getString("password", null));
        assertEquals("1", saved.getString("language", null));
        assertTrue(saved.getString("countries", "").contains("United States"));
    }

    @Test
    public void wrongPasswordIsRejectedAndTheScreenStays() {
        Ui.tryLogIn(login, "sara@example.com", "Wrong999");

        // The re-enabled button marks that the refusal has been handled.
        Ui.until("the refusal", () -> login.btnLogin.isEnabled());
        assertEquals("Login rejected : Wrong email or password", ShadowToast.getTextOfLatestToast());
        // On refusal the password field is cleared, no screen starts and the token stays the guest
        // marker.
        assertEquals("", login.etPassword.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("#;#TOKEN", Globals.Token);
    }

    @Test
    public void malformedEmailAndEmptyPasswordSendNothing() {
        // An address with no dot after its domain name is refused as invalid.
        Ui.tryLogIn(login, "sara@example", "Secret123");
        assertEquals("Login rejected : insert valid Email", ShadowToast.getTextOfLatestToast());

        Ui.tryLogIn(login, "sara@example.com", "");
        assertEquals("Login rejected : insert password", ShadowToast.getTextOfLatestToast());

        // Both refusals happen before anything is sent: the button stays enabled and the token is
        // unchanged.
        assertTrue(login.btnLogin.isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("#;#TOKEN", Globals.Token);
    }
}
