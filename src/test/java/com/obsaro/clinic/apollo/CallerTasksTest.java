/*
 * Drives the sign-in, profile, picture and sign-up tasks straight from test code against the
 * server. It then checks the screens and the Globals.User they update. Ui.firstRun runs before
 * every test.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SignInProfile, RetrieveProfile, RetrieveImage and CreateProfile called directly. */
@RunWith(RobolectricTestRunner.class)
public class CallerTasksTest {

    @Before
    public void loadCountries() throws Exception {
        Ui.firstRun();
    }

    @Test
    public void signInThenProfileAndPictureReachTheProfileScreen() {
        // no one is signed in yet: an empty user without a picture
        Globals.User = new User();
        // A fresh User has a null imageURL, so the no-picture value is set as a signed-out user
        // would have it.
        Globals.User.setImageURL("#-#noImage");
        ProfileLogIn login = Ui.open(ProfileLogIn.class, new Intent());
        new SignInProfile(login).execute("sara@example.com", "Secret123");
        // Ui.started(login) returns the intent the log-in screen started on success, and that
        // intent opens the profile screen.
        ProfileActivity profile = Ui.open(ProfileActivity.class, Ui.started(login));
        // Sign-in has replaced the token that was there before.
        assertNotEquals("#;#TOKEN", Globals.Token);

        new RetrieveProfile(profile).execute();
        TextView name = profile.findViewById(R.id.myName);
        Ui.until("the profile", () -> name.getText().toString().equals("Sara Haddad"));
        assertEquals("ID: EXT-1001", ((TextView) profile.findViewById(R.id.myId)).getText().toString());

        ImageView picture = profile.findViewById(R.id.myProfilePic);
        Ui.until("the first picture", () -> picture.getDrawable() instanceof RoundedBitmapDrawable);
        // Clearing the picture makes the next wait pass only on a bitmap that RetrieveImage sets
        // again.
        picture.setImageDrawable(null);
        new RetrieveImage(profile, "ProfileActivity").execute(Globals.User.getId());
        Ui.until("the picture again", () -> picture.getDrawable() instanceof RoundedBitmapDrawable);
    }

    /** A 401 without a body is reported as the result, and sign-up opens no profile for it. */
    @Test
    public void wrongPairFromSignUpOpensNothing() throws Exception {
        SignupProfileActivity signup = Ui.open(SignupProfileActivity.class, new Intent());
        // get blocks until doInBackground returns, but onPostExecute still waits on the main
        // looper. Idling the looper runs it before the test checks that no screen was started.
        assertEquals("Wrong email or password", new SignInProfile(signup).execute("sara@example.com", "Wrong123").get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    /** A profile whose picture is JSON null still becomes the user, with the placeholder. */
    @Test
    public void profileWithoutPictureIsShownWithThePlaceholder() {
        ProfileActivity profile = Ui.open(ProfileActivity.class, Ui.logIn("blocked@example.com", "Secret123"));
        // A fresh user and an empty name field make the wait below pass only once RetrieveProfile
        // has filled both.
        Globals.User = new User();
        Globals.User.setImageURL("#-#noImage");
        ((TextView) profile.findViewById(R.id.myName)).setText("");

        new RetrieveProfile(profile).execute();
        Ui.until("the profile", () -> Ui.text(profile, R.id.myName).equals("Omar Khalil"));
        assertEquals("#-#noImage", Globals.User.getImageURL());
    }

    @Test
    public void createProfileRegistersThenRefusesTheTakenEmail() throws Exception {
        SignupProfileActivity signup = Ui.open(SignupProfileActivity.class, new Intent());
        File picture = SignUpTest.Gallery.picture("badge.png");
        // The nano time makes the email new on every run, so the first registration succeeds and
        // the same form sent again must be refused.
        String email = "caller." + System.nanoTime() + "@example.com";
        String[] form = {"Zoë Ḥaddad", "Secret123", "1", "1994-2-3", email, "1", "555000111", picture.getPath(), "device-1", "3"};

        new CreateProfile(signup).execute(form);
        // The profile screen opening, not a return value, shows that the registration worked.
        assertEquals(ProfileActivity.class.getName(), Ui.started(signup).getComponent().getClassName());
        assertEquals(email, Globals.User.getEmail());
        assertEquals("Zoë Ḥaddad", Globals.User.getFullName()); // sent as UTF-8, not US-ASCII
        assertEquals("Texas", Globals.User.getStateName());
        // The stored image URL ends with the uploaded file's name.
        assertTrue(Globals.User.getImageURL().endsWith("badge.png"));

        new CreateProfile(signup).execute(form);
        // The refusal arrives only as a toast, so the test waits for one to appear.
        Ui.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is already registered"));
    }
}
