/*
 * Registers a new account through sign-up, goes to its profile and then to the edit screen, and
 * waits for the edit screen's lookups before each test. Tests change fields and save, then check
 * Globals.User. They also check whether the old or the new password still logs in, using a fresh
 * log-in screen for each attempt. The spinner property is set in setUp and cleared after each test
 * so it does not leak into other test classes in the same JVM.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** EditProfileActivity.editProfile sends EditProfile for a freshly registered account. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Edit screen under test, created anew in each setUp.
     */
    private EditProfileActivity edit;
    /**
     * Address produced by fillSignUp, reused to log in to the edited account.
     */
    private String email;

    @Before
    public void registerAndOpenEdit() throws Exception {
        SignUpTest.pickUnitedStates();
        // spinners report a selection after layout, as on a device (not inside setSelection)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        SignupProfileActivity signup = Ui.open(SignupProfileActivity.class, new Intent());
        email = Ui.fillSignUp(signup, "Secret123");
        Ui.click(signup, R.id.btnSignUp);
        ProfileActivity profile = Ui.open(ProfileActivity.class, Ui.started(signup));
        Ui.click(profile, R.id.editProfileTV);
        edit = Ui.open(EditProfileActivity.class, Ui.started(profile));
        // Waits until selectedLanguageID is set, the sign that the lookup lists have loaded,
        // before any test reads the spinners.
        Ui.until("the country list", () -> edit.selectedLanguageID != null);
    }

    @After
    public void selectionAsRobolectricHasIt() {
        // Clearing the property restores Robolectric's default spinner behaviour for the test
        // classes that run after this one.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void fieldsComeFromTheUserAndAnUnchangedPasswordIsKept() {
        assertEquals("New User", edit.firstName.getText().toString());
        assertEquals(email, edit.email.getText().toString());
        assertEquals("555123456", edit.mobile.getText().toString());
        // The server sends the date of birth with a time part after T; the field shows only the
        // date before it.
        assertEquals(Globals.User.getDob().split("T")[0], edit.dob.getText().toString());
        assertEquals("United States", selected(R.id.country_spinner));
        assertEquals("New York", selected(R.id.state_spinner));
        assertEquals("English", selected(R.id.language_spinner));
        // The password field is prefilled with a marker rather than the real password; saving with
        // the marker still in place keeps the old password, as the final log-in shows.
        assertEquals("NO#;#VALUE", edit.etPassword.getText().toString());

        // Switching to Canada leaves no state chosen, so the saved state name is null.
        Ui.select(edit.findViewById(R.id.country_spinner), "Canada");
        // The leading zero is dropped: 0444987654 is saved as 444987654.
        Ui.type(edit, R.id.editMobile, "0444987654");
        edit.firstName.setText("Zoë Ḥaddad");
        Ui.click(edit, R.id.btnSaveChanges);

        assertEquals(ProfileActivity.class.getName(), Ui.started(edit).getComponent().getClassName());
        assertEquals("444987654", Globals.User.getMobile());
        assertEquals("Zoë Ḥaddad", Globals.User.getFullName()); // sent as UTF-8, not US-ASCII
        assertEquals("Canada", Globals.User.getCountryName());
        assertNull(Globals.User.getStateName());
        // The password was never touched, so the original one still logs in after the save.
        assertTrue(logsIn("Secret123"));
    }

    @Test
    public void confirmedNewPasswordAndNewPictureAreStored() throws Exception {
        // Tapping the change-password label reveals the confirm row, and both fields must then
        // match before a save goes through.
        Ui.click(edit, R.id.descChangePassword);
        assertEquals(View.VISIBLE, edit.confirmPasswordLinear.getVisibility());
        Ui.type(edit, R.id.editPassword, "Newpass456");
        Ui.type(edit, R.id.editPasswordConfirm, "Newpass456");
        File picture = SignUpTest.Gallery.picture("face.png");
        SignUpTest.pickFromGallery(edit, SignUpTest.Gallery.add(picture));
        assertEquals(picture.getPath(), edit.imagePath);
        SignUpTest.assertShownPictureOutlivesTheNextGalleryChoice(edit, R.id.editProfileImage);
        Ui.click(edit, R.id.btnSaveChanges);

        assertEquals(ProfileActivity.class.getName(), Ui.started(edit).getComponent().getClassName());
        assertTrue(Globals.User.getImageURL().endsWith("face.png"));
        // After the save only the new password is accepted.
        assertFalse(logsIn("Secret123"));
        assertTrue(logsIn("Newpass456"));
    }

    /** A photo whose provider gives no file path (a cloud photo) is shown, and the profile is saved without uploading it. */
    @Test
    public void galleryPhotoWithoutAFilePathSavesWithoutUpload() throws Exception {
        SignUpTest.pickFromGallery(edit, SignUpTest.Gallery.addWithoutPath(SignUpTest.Gallery.picture("cloud.png")));
        Ui.click(edit, R.id.btnSaveChanges);
        assertEquals(ProfileActivity.class.getName(), Ui.started(edit).getComponent().getClassName());
        // With no file path nothing is uploaded, and the stored image URL is the no-image marker.
        assertEquals("#-#noImage", Globals.User.getImageURL());
    }

    @Test
    public void mismatchedOrEmptyPasswordIsRefusedHereAndCancelRestoresTheMarker() {
        Ui.click(edit, R.id.descChangePassword);
        Ui.type(edit, R.id.editPassword, "Newpass456");
        Ui.type(edit, R.id.editPasswordConfirm, "Newpass457");
        Ui.click(edit, R.id.btnSaveChanges);
        assertEquals("Password does not match the confirm password", ShadowToast.getTextOfLatestToast());
        // A mismatch clears only the confirm field, so the next save sees a typed password with an
        // empty confirmation.
        assertEquals("", edit.etConfirmPassword.getText().toString());

        // That second save is refused with the required-field message; the save button stays
        // enabled and no screen starts.
        Ui.click(edit, R.id.btnSaveChanges);
        assertEquals("The password field is required", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.btnSaveChanges.isEnabled());
        assertNull(shadowOf(edit).getNextStartedActivity());

        // Cancel puts the marker back, disables the field and hides the confirm row, returning the
        // screen to its unchanged-password state.
        Ui.click(edit, R.id.descCancelPassword);
        assertEquals("NO#;#VALUE", edit.etPassword.getText().toString());
        assertFalse(edit.etPassword.isEnabled());
        assertEquals(View.GONE, edit.confirmPasswordLinear.getVisibility());
        assertEquals(View.VISIBLE, edit.tvChangePassword.getVisibility());
    }

    private String selected(int spinner) {
        // String.valueOf turns a null selection into the text null, so an empty spinner fails the
        // comparison instead of throwing.
        return String.valueOf(((Spinner) edit.findViewById(spinner)).getSelectedItem());
    }

    /**
     * Opens a new log-in screen on every call; the wait ends when the button is enabled again
     * after a refusal or when an activity has been started after a success.
     */
    private boolean logsIn(String password) {
        ProfileLogIn login = Ui.open(ProfileLogIn.class, new Intent());
        Ui.tryLogIn(login, email, password);
        Ui.until("the answer", () -> login.btnLogin.isEnabled() || shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that was only peeked above; a non-null result
        // means the log-in succeeded.
        return shadowOf(login).getNextStartedActivity() != null;
    }
}
