/*
 * Drives the app as a user would: it opens or launches screens, taps views, types text and picks
 * entries, then pumps Robolectric's paused main looper until a condition holds. until() is the one
 * waiting loop that every other waiting helper calls. It alternates idling the looper with short
 * sleeps so the app's background threads can finish and post back. The log-in and sign-up helpers
 * build on open, type, click and started, in that order.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as a user does under Robolectric's paused main looper: the app's AsyncTasks run
 * on their own threads against the server in stubs/, and their results reach the screen when the
 * main looper runs.
 */
final class Ui {

    /**
     * No instances; only static helpers.
     */
    private Ui() {
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    static void until(String what, BooleanSupplier done) {
        // The deadline is wall-clock time because the background work runs on real threads; fail
        // throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before the first check, so a condition that is already true
            // returns after one pass with no sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                // The short sleep gives the background threads time before the looper is idled
                // again.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the manifest's launcher intent names, as Android does. */
    static Activity launchApp() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name is resolved by reflection, so whichever activity the manifest names is
        // started; asSubclass throws if it is not an Activity.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume to visible, as a real launch
        // does.
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    /** Starts the screen the way the app's own intent asks for it. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    static Intent started(Activity from) {
        // peek leaves the intent queued while waiting; the get below removes it, so the next call
        // waits for a newer one.
        until("a started activity", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Clicks the view as a user's tap does (its android:onClick or listener). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // This runs only what is already posted to the main looper; work on background threads is
        // not awaited.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Starts the app signed out, as on a first run, and waits until its country picker holds the
     * server's countries (MainActivity keeps them in Globals.countries, which logging in reads);
     * English (languageID "1") is the language. Returns the first screen.
     */
    static Activity firstRun() throws ClassNotFoundException {
        Globals.Token = "#;#TOKEN";
        Activity main = launchApp();
        until("the country list", () -> ((Spinner) main.findViewById(R.id.spinner_country)).getCount() > 0);
        // English is set after the wait, so any language the first screen stored while loading is
        // replaced.
        Globals.languageID = "1";
        return main;
    }

    /** Types the e-mail and password into the log-in screen and taps its log-in button (android:onClick logIn). */
    static void tryLogIn(Activity login, String email, String password) {
        type(login, R.id.username, email);
        type(login, R.id.password, password);
        click(login, R.id.loginButton);
    }

    /** Logs in on that log-in screen and returns the intent of the profile screen it then starts. */
    static Intent logIn(Activity login, String email, String password) {
        tryLogIn(login, email, password);
        Intent profile = started(login);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        return profile;
    }

    /** Logs in through the log-in screen, opened as the app opens it; returns the started profile screen's intent. */
    static Intent logIn(String email, String password) {
        return logIn(open(ProfileLogIn.class, new Intent(RuntimeEnvironment.getApplication(), ProfileLogIn.class)), email, password);
    }

    /** Fills the sign-up form with a new e-mail address, which it returns, and that password. */
    static String fillSignUp(Activity signup, String password) {
        // nanoTime makes each address new, so repeated sign-ups in one run do not collide.
        String email = "new.user." + System.nanoTime() + "@example.com";
        type(signup, R.id.edFirst, "New User");
        type(signup, R.id.edEmail, email);
        type(signup, R.id.edPassword, password);
        type(signup, R.id.edConfirmPassword, password);
        type(signup, R.id.edMobile, "0555123456");
        return email;
    }

    /** Picks the entry as a user's tap on the dropdown does, then lets the listeners run. */
    static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                // There is no break, so with duplicate names the last match stays selected; with
                // no match, the wait below times out after 20 s.
                spinner.setSelection(i);
            }
        }
        // String.equals is true only for an equal String, so the adapter's items must be Strings
        // for this wait to end.
        until(name + " selected", () -> name.equals(spinner.getSelectedItem()));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * A signed-out English start with the United States clinics in Globals.clinics, as the
     * country picker stores them (read from the server's country list).
     */
    static void usClinics() throws IOException, JSONException {
        Globals.languageID = "1";
        Globals.Token = "#;#TOKEN";
        Globals.translation = null;
        // Reads the country list straight from the server in stubs, not through the app, and takes
        // the Clinics of the first country.
        Globals.clinics = new JSONArray(read(new URL("https://api.booking.example/v1/countries").openStream())).getJSONObject(0).getJSONArray("Clinics");
    }

    static String read(InputStream in) throws IOException {
        // try-with-resources on the existing stream closes it even when reading fails.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
