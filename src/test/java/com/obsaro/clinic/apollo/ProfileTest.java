/*
 * Signs users in through the log-in screen and checks ProfileActivity for two of them. One has a
 * golden star, a round picture and working links to Points, EditProfileActivity and
 * MyAppointmentActivity. The other is blocked: plain star, default picture, and appointments
 * refused by the server. A third test logs out and then shows that the server no longer takes the
 * old token. Each test begins with firstRun, so countries are loaded before the sign-in.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ProfileActivity shows the signed-in user and opens points, edit, appointments; log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void loadCountries() throws Exception {
        Ui.firstRun();
    }

    @Test
    public void rewardedUserWithPictureAndHerScreens() {
        ProfileActivity profile = signIn("sara@example.com");

        assertEquals("Sara Haddad", Ui.text(profile, R.id.myName));
        assertEquals("United States", Ui.text(profile, R.id.myCountry));
        assertEquals("Authenticated", Ui.text(profile, R.id.myId));
        assertEquals(R.drawable.star_golden, shadowOf(((ImageView) profile.findViewById(R.id.myStar)).getDrawable()).getCreatedFromResId());
        // Only a RoundedBitmapDrawable shows that the user's picture replaced the default one, and
        // it arrives after the screen opens.
        Ui.until("the picture", () -> ((ImageView) profile.findViewById(R.id.myProfilePic)).getDrawable() instanceof RoundedBitmapDrawable);

        Ui.click(profile, R.id.myPointText);
        // Each click is checked at once against the intent it started, so every link is matched
        // with its own screen.
        assertEquals(Points.class.getName(), Ui.started(profile).getComponent().getClassName());
        Ui.click(profile, R.id.editProfileTV);
        assertEquals(EditProfileActivity.class.getName(), Ui.started(profile).getComponent().getClassName());
        Ui.click(profile, R.id.myAppointmentText);
        assertEquals(MyAppointmentActivity.class.getName(), Ui.started(profile).getComponent().getClassName());
    }

    @Test
    public void blockedUserWithoutPictureIsRefusedAppointments() {
        ProfileActivity profile = signIn("blocked@example.com");

        assertEquals("ID: ", Ui.text(profile, R.id.myId));
        // the translation pass two seconds on leaves the ID line, "Authenticated" is not for this user
        Ui.until("the translations", () -> String.valueOf(Globals.translation).contains("\"Keyword\":\"Authenticated\""));
        // Advancing the main looper by two seconds runs what was posted for that span, which
        // includes the delayed translation pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("ID: ", Ui.text(profile, R.id.myId));
        assertEquals(R.drawable.star_fill, shadowOf(((ImageView) profile.findViewById(R.id.myStar)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.photo_profile_picture, shadowOf(((ImageView) profile.findViewById(R.id.myProfilePic)).getDrawable()).getCreatedFromResId());

        Ui.click(profile, R.id.myAppointmentText);
        // The refusal comes back as a toast from the server's answer, so the test waits for it and
        // then checks that no screen was started.
        Ui.until("the refusal", () -> "user unauthorized".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void logOutEndsTheTokenOnTheServer() {
        ProfileActivity profile = signIn("sara@example.com");
        // The live token is kept so it can be put back after the log-out resets it.
        String token = Globals.Token;

        Ui.click(profile, R.id.logOut);
        assertEquals(MainActivity.class.getName(), Ui.started(profile).getComponent().getClassName());
        // The log-out resets the token to the logged-out value as well as clearing the four saved
        // session keys.
        assertEquals("#;#TOKEN", Globals.Token);
        SharedPreferences saved = profile.getSharedPreferences("ah_firebase", 0);
        assertFalse(saved.contains("token") || saved.contains("countries") || saved.contains("password") || saved.contains("language"));

        // the ended token is refused: My Appointments then forces the log-out
        Globals.Token = token;
        // With the ended token restored, the next request is refused, and the screen answers by
        // starting MainActivity and resetting the token again.
        Ui.click(profile, R.id.myAppointmentText);
        assertEquals(MainActivity.class.getName(), Ui.started(profile).getComponent().getClassName());
        assertEquals("#;#TOKEN", Globals.Token);
    }

    /** Logs in through the log-in screen (password Secret123) and opens the profile it starts. PointsTest uses it too. */
    static ProfileActivity signIn(String email) {
        return Ui.open(ProfileActivity.class, Ui.logIn(email, "Secret123"));
    }
}
