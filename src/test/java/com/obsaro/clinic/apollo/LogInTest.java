package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: ProfileLogIn.logIn through SignIn against the server. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    private ProfileLogIn login;

    @Before
    public void openLogIn() throws Exception {
        Globals.Token = "#;#TOKEN";
        Globals.User = null;
        Activity main = Ui.launchApp();
        Ui.until("the country list", () -> ((Spinner) main.findViewById(R.id.spinner_country)).getCount() > 0);
        Globals.languageID = "1";
        login = Ui.open(ProfileLogIn.class, new Intent());
    }

    @Test
    public void registeredPairStoresTheSessionAndOpensProfile() {
        Ui.type(login, R.id.username, "sara@example.com");
        Ui.type(login, R.id.password, "Secret123");
        Ui.click(login, R.id.loginButton);

        assertEquals(ProfileActivity.class.getName(), Ui.started(login).getComponent().getClassName());
        assertNotEquals("#;#TOKEN", Globals.Token);
        assertEquals("1001", Globals.User.getId());
        assertEquals("sara@example.com", Globals.User.getEmail());
        assertEquals("California", Globals.User.getStateName());
        SharedPreferences saved = login.getSharedPreferences("ah_firebase", 0);
        assertEquals(Globals.Token, saved.getString("token", null));
        assertEquals("1001", saved.getString("password", null));
        assertEquals("1", saved.getString("language", null));
        assertTrue(saved.getString("countries", "").contains("United States"));
    }

    @Test
    public void wrongPasswordIsRejectedAndTheScreenStays() {
        Ui.type(login, R.id.username, "sara@example.com");
        Ui.type(login, R.id.password, "Wrong999");
        Ui.click(login, R.id.loginButton);

        Ui.until("the refusal", () -> login.btnLogin.isEnabled());
        assertEquals("Login rejected : Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", login.etPassword.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("#;#TOKEN", Globals.Token);
    }

    @Test
    public void malformedEmailAndEmptyPasswordSendNothing() {
        Ui.type(login, R.id.username, "sara@example");
        Ui.type(login, R.id.password, "Secret123");
        Ui.click(login, R.id.loginButton);
        assertEquals("Login rejected : insert valid Email", ShadowToast.getTextOfLatestToast());

        Ui.type(login, R.id.username, "sara@example.com");
        Ui.type(login, R.id.password, "");
        Ui.click(login, R.id.loginButton);
        assertEquals("Login rejected : insert password", ShadowToast.getTextOfLatestToast());

        assertTrue(login.btnLogin.isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("#;#TOKEN", Globals.Token);
    }
}
