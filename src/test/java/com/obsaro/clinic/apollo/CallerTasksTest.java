package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 21 (part): SignInProfile, RetrieveProfile, RetrieveImage and CreateProfile called directly. */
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
        Globals.User.setImageURL("#-#noImage");
        ProfileLogIn login = Ui.open(ProfileLogIn.class, new Intent());
        new SignInProfile(login).execute("sara@example.com", "Secret123");
        ProfileActivity profile = Ui.open(ProfileActivity.class, Ui.started(login));
        assertNotEquals("#;#TOKEN", Globals.Token);

        new RetrieveProfile(profile).execute();
        TextView name = profile.findViewById(R.id.myName);
        Ui.until("the profile", () -> name.getText().toString().equals("Sara Haddad"));
        assertEquals("ID: EXT-1001", ((TextView) profile.findViewById(R.id.myId)).getText().toString());

        ImageView picture = profile.findViewById(R.id.myProfilePic);
        Ui.until("the first picture", () -> picture.getDrawable() instanceof RoundedBitmapDrawable);
        picture.setImageDrawable(null);
        new RetrieveImage(profile, "ProfileActivity").execute(Globals.User.getId());
        Ui.until("the picture again", () -> picture.getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void createProfileRegistersThenRefusesTheTakenEmail() throws Exception {
        SignupProfileActivity signup = Ui.open(SignupProfileActivity.class, new Intent());
        File picture = SignUpTest.Gallery.picture("badge.png");
        String email = "caller." + System.nanoTime() + "@example.com";
        String[] form = {"Caller Task", "Secret123", "1", "1994-2-3", email, "1", "555000111", picture.getPath(), "device-1", "3"};

        new CreateProfile(signup).execute(form);
        assertEquals(ProfileActivity.class.getName(), Ui.started(signup).getComponent().getClassName());
        assertEquals(email, Globals.User.getEmail());
        assertEquals("Texas", Globals.User.getStateName());
        assertTrue(Globals.User.getImageURL().endsWith("badge.png"));

        new CreateProfile(signup).execute(form);
        Ui.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is already registered"));
    }
}
