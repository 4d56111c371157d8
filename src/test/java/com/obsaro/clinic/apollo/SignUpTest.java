/*
 * Drives SignupProfileActivity from a first run set to the United States and New York. Each test
 * picks a picture from the gallery or the camera, fills the form and signs up. It then checks the
 * started profile, the user and token in Globals, and the saved token. Gallery is a content
 * provider registered under the media store authority. Each row it inserts keeps a real file and
 * answers _data queries with that file's path, or null for rows marked without one. Through
 * ShadowContentResolver each row also gets input and output streams on its file. pickFromGallery
 * clicks the picture view, chooses item 1 of the options dialog and answers the chooser that was
 * started with a row Uri.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** SignupProfileActivity.getProfile registers through OkHttp multipart; picture picking. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private SignupProfileActivity signup;

    @Before
    public void openSignUp() throws Exception {
        pickUnitedStates();
        signup = Ui.open(SignupProfileActivity.class, new Intent());
    }

    /**
     * The first run as a user makes it: United States, New York, English, GO. The device has an
     * ANDROID_ID, storage and camera permissions and a media store (Gallery). EditProfileTest uses it too.
     */
    static void pickUnitedStates() throws Exception {
        Activity main = Ui.firstRun();
        Ui.select(main.findViewById(R.id.spinner_country), "United States");
        Ui.select(main.findViewById(R.id.spinner_state), "New York");
        Ui.select(main.findViewById(R.id.spinner_language), "English");
        Ui.click(main, R.id.gobutton);
        Ui.started(main);
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registering Gallery under MediaStore.AUTHORITY sends the media store Uris used below to
        // it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Test
    public void chosenPictureGoesWithTheNewAccount() throws Exception {
        File picture = Gallery.picture("portrait.png");
        pickFromGallery(signup, Gallery.add(picture));
        // The path is resolved from the row's _data column, so the form holds the file itself and
        // not the content Uri.
        assertEquals(picture.getPath(), signup.imagePath);
        // Run before sign-up: a second gallery choice is started but never answered, so the chosen
        // picture is still the one sent.
        assertShownPictureOutlivesTheNextGalleryChoice(signup, R.id.profileImage);

        String email = Ui.fillSignUp(signup, "Secret123");
        Ui.click(signup, R.id.btnSignUp);

        assertEquals(ProfileActivity.class.getName(), Ui.started(signup).getComponent().getClassName());
        // A token other than the logged-out value shows that the sign-up brought one back.
        assertNotEquals("#;#TOKEN", Globals.Token);
        assertEquals(email, Globals.User.getEmail());
        assertEquals("New York", Globals.User.getStateName());
        // The uploaded file's name ends the picture URL the server returns.
        assertTrue(Globals.User.getImageURL().endsWith("portrait.png"));
        assertEquals(Globals.Token, signup.getSharedPreferences("ah_firebase", 0).getString("token", null));

        // Logging in afterwards with the same password confirms the account was created with it.
        Ui.logIn(email, "Secret123");
    }

    /** A photo whose provider gives no file path (a cloud photo) leaves the account without picture. */
    @Test
    public void galleryPhotoWithoutAFilePathSignsUpWithoutPicture() throws Exception {
        // This row answers a null _data, so the form finds no path and sends no picture.
        pickFromGallery(signup, Gallery.addWithoutPath(Gallery.picture("cloud.png")));
        Ui.fillSignUp(signup, "Secret123");
        Ui.click(signup, R.id.btnSignUp);
        Ui.started(signup);
        // The image URL the server gives an account without picture.
        assertEquals("#-#noImage", Globals.User.getImageURL());
    }

    @Test
    public void accountWithoutPictureThenTheTakenEmailIsRefused() {
        String email = Ui.fillSignUp(signup, "Secret123");
        Ui.click(signup, R.id.btnSignUp);
        Ui.started(signup);
        assertEquals("#-#noImage", Globals.User.getImageURL());

        SignupProfileActivity again = Ui.open(SignupProfileActivity.class, new Intent());
        Ui.fillSignUp(again, "Secret123");
        // Upper-casing the taken address shows the server compares e-mails without regard to case.
        Ui.type(again, R.id.edEmail, email.toUpperCase());
        Ui.click(again, R.id.btnSignUp);
        // The button is enabled again once the refused request returns, which is when the toast
        // can be read.
        Ui.until("the refusal", () -> again.btnCreateProfile.isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is already registered"));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The first screen leaves the United States state behind; the server ignores it for Lebanon. */
    @Test
    public void lebaneseFirstRunSignsUpThroughTheScreens() throws Exception {
        // Unlike pickUnitedStates, this reaches the form the way a user does: through home, the
        // profile link and the log-in screen.
        Activity main = Ui.firstRun();
        Ui.select(main.findViewById(R.id.spinner_country), "Lebanon");
        Ui.select(main.findViewById(R.id.spinner_language), "English");
        Ui.click(main, R.id.gobutton);
        HomeActivity home = Ui.open(HomeActivity.class, Ui.started(main));
        Ui.click(home, R.id.profile_text);
        ProfileLogIn login = Ui.open(ProfileLogIn.class, Ui.started(home));
        Ui.click(login, R.id.signupButton);
        SignupProfileActivity form = Ui.open(SignupProfileActivity.class, Ui.started(login));

        Ui.fillSignUp(form, "Secret123");
        Ui.click(form, R.id.btnSignUp);
        ProfileActivity profile = Ui.open(ProfileActivity.class, Ui.started(form));
        assertEquals("Lebanon", Ui.text(profile, R.id.myCountry));
    }

    @Test
    public void emptyFieldMismatchAndBadEmailAreRefusedHere() {
        Ui.fillSignUp(signup, "Secret123");
        // Each case refills the whole form and then breaks one field, so that field alone causes
        // the refusal.
        Ui.type(signup, R.id.edMobile, "");
        Ui.click(signup, R.id.btnSignUp);
        assertEquals("Fill the required felds", ShadowToast.getTextOfLatestToast());

        Ui.fillSignUp(signup, "Secret123");
        Ui.type(signup, R.id.edConfirmPassword, "Secret124");
        Ui.click(signup, R.id.btnSignUp);
        // A password mismatch is checked through both password fields being emptied.
        assertEquals("", signup.ETPassword.getText().toString());
        assertEquals("", signup.ETConfirmPassword.getText().toString());

        Ui.fillSignUp(signup, "Secret123");
        Ui.type(signup, R.id.edEmail, "new.user@example");
        Ui.click(signup, R.id.btnSignUp);
        assertEquals("insert a valid e-mail address", ShadowToast.getTextOfLatestToast());

        // An enabled button and no started screen show that none of the three cases reached the
        // server.
        assertTrue(signup.btnCreateProfile.isEnabled());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void cameraPictureIsStoredAndItsPathKept() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A ResolveInfo for ACTION_IMAGE_CAPTURE lets the package manager find a camera app, so
        // the capture intent can be started.
        shadowOf(signup.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Ui.click(signup, R.id.profileImage);
        // Item 0 of the options dialog is the camera; item 1 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(signup).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The result carries a 24 by 24 bitmap under "data", the extra a camera thumbnail comes
        // back in.
        shadowOf(signup).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));

        File stored = new File(signup.imagePath);
        // A non-empty file at the kept path shows the bitmap was written out.
        assertTrue(stored.getPath(), stored.length() > 0);
    }

    /** Choosing the gallery again leaves the picture on screen drawable (not recycled). EditProfileTest uses it too. */
    static void assertShownPictureOutlivesTheNextGalleryChoice(Activity screen, int picture) {
        // The bitmap is held before clicking, so the same object can be tested after the second
        // choice.
        Bitmap shown = ((RoundedBitmapDrawable) ((ImageView) screen.findViewById(picture)).getDrawable()).getBitmap();
        Ui.click(screen, picture);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The chooser is taken off the queue but never answered, so only the act of choosing again
        // is tested.
        shadowOf(screen).getNextStartedActivity();
        assertFalse(shown.isRecycled());
    }

    static void pickFromGallery(Activity screen, Uri picked) {
        // The sign-up and edit-profile screens use different picture view ids; any other screen is
        // treated as the edit-profile one.
        Ui.click(screen, screen instanceof SignupProfileActivity ? R.id.profileImage : R.id.editProfileImage);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Answering the chooser with the row Uri plays the gallery's result.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * Stands in for the device's media store as the gallery and camera apps fill it: each row's
     * _data column names a real picture file. EditProfileTest uses it too.
     */
    public static class Gallery extends ContentProvider {
        /**
         * An insert key that marks a row as having no path; it is never stored as a column.
         */
        private static final String NO_PATH = "no_path";
        /**
         * Row ids are list positions plus one: the file at index 0 belongs to id 1.
         */
        private final List<File> rows = new ArrayList<>();
        /** Rows whose _data is null, as a cloud photo's: the picture is only readable as a stream. */
        private final Set<Integer> withoutPath = new HashSet<>();

        /** A small real PNG file, as a gallery holds. */
        static File picture(String name) throws IOException {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // A 16 by 16 RGB image encoded as PNG gives the app a real file to decode.
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file);
            return file;
        }

        /** The content Uri of the picture's row, as the gallery hands it back. */
        static Uri add(File picture) {
            ContentValues row = new ContentValues();
            // Only _data is given; the provider makes a row from it and hands back that row's Uri.
            row.put(MediaStore.Images.ImageColumns.DATA, picture.getPath());
            return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }

        /** The same, from a provider that gives no file path (a cloud photo). */
        static Uri addWithoutPath(File picture) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.ImageColumns.DATA, picture.getPath());
            row.put(NO_PATH, true);
            return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String data = values.getAsString(MediaStore.Images.ImageColumns.DATA);
            // An insert without _data, as a camera save makes, gets a new cache file named by the
            // next index, for example camera-0.jpg for the first row.
            File file = data != null ? new File(data) : new File(getContext().getCacheDir(), "camera-" + rows.size() + ".jpg");
            if (values.containsKey(NO_PATH)) {
                // Marked with the index the row is about to take, before it is added.
                withoutPath.add(rows.size());
            }
            rows.add(file);
            // The id is the list size after adding, so the first row gets id 1 and query subtracts
            // one.
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            resolver.registerInputStreamSupplier(row, () -> stream(() -> new FileInputStream(file)));
            // Each supplier opens a new stream on the row's file when asked, so reads see what
            // earlier writes stored.
            resolver.registerOutputStreamSupplier(row, () -> stream(() -> new FileOutputStream(file)));
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
            // Turns the id back into the list index; an id beyond the list makes rows.get throw.
            int row = (int) ContentUris.parseId(uri) - 1;
            // Rows marked without a path answer a null _data, as a cloud photo does.
            cursor.addRow(new Object[] {withoutPath.contains(row) ? null : rows.get(row).getPath()});
            return cursor;
        }

        private static <T> T stream(Callable<T> open) {
            try {
                return open.call();
            } catch (Exception e) {
                // Wraps checked exceptions such as FileNotFoundException in an unchecked one, so
                // opening a file fits the supplier lambdas.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every row reports a generic image type.
            return "image/*";
        }
    }
}
