/*
 * Checks that choosing Arabic on the first screen switches the locale and fills Home from the
 * server's translation. It also checks that a screen whose page holds no keywords sends them and
 * relabels itself after a reload. Each test resets the shared Globals and preferences first. It
 * waits on Globals.translation through keywords() and advances the paused main looper's clock
 * where the screens post delayed work.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Translation: Arabic chosen on the first screen switches the locale and shows the server's
 * Arabic texts on Home (page 11, seeded); the log-in screen (page 12, not seeded) sends its
 * keywords, and after its own reload its labels come from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    @Before
    public void setUp() {
        // Empties the "ah_firebase" preferences so nothing kept by an earlier test carries over.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).edit().clear().commit();
        Globals.Token = "#;#TOKEN";
        // languageID and translation start null, so only the first screen's choice sets them.
        Globals.languageID = null;
        Globals.translation = null;
    }

    /**
     * Globals is static and shared by every test in the run, so English is restored for the tests
     * that follow.
     */
    @After
    public void backToEnglish() {
        Globals.languageID = "1";
        Globals.translation = null;
    }

    @Test
    public void arabicChosenOnFirstScreenShowsServerTextsOnHomeInArabicLocale() {
        HomeActivity home = arabicHome();

        assertEquals("ar", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("الرئيسية", Ui.text(home, R.id.home));
        assertEquals("الرئيسية", home.textviewTitle.getText().toString());
        assertEquals("محادثة مباشرة", Ui.text(home, R.id.chat));
        assertEquals("ملفي الشخصي", Ui.text(home, R.id.profile_text));
        assertEquals("احجز موعداً", Ui.text(home, R.id.appointment_text));
    }

    @Test
    public void screenWithoutStoredKeywordsSendsThemAndShowsServerTextsAfterReload() throws Exception {
        HomeActivity home = arabicHome();
        Ui.click(home, R.id.profile_text);
        Intent intent = Ui.started(home);
        assertEquals(ProfileLogIn.class.getName(), intent.getComponent().getClassName());
        ProfileLogIn logIn = Ui.open(ProfileLogIn.class, intent);
        assertEquals("ar", logIn.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // idleFor advances the paused looper's clock by two seconds, running the messages posted
        // with a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the screen reloads Translation
        // Waits until the log-in page's entry in the held translation lists at least nine
        // keywords.
        Ui.until("page 12 with the screen's keywords", () -> keywords(PagesID.profile_login_id).length() >= 9);
        String stored = keywords(PagesID.profile_login_id).toString();
        for (String keyword : logIn.transArray) {
            // The search runs on the serialized JSON text, so each keyword must appear as an exact
            // "Keyword" field.
            assertTrue(keyword, stored.contains("\"Keyword\":\"" + keyword + "\""));
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // and applies it
        assertEquals("تسجيل الدخول", Ui.text(logIn, R.id.loginButton));
        assertEquals("تسجيل الدخول", logIn.textviewTitle.getText().toString());
        assertEquals("البريد الإلكتروني", Ui.text(logIn, R.id.tvUsername));
        assertEquals("إنشاء ملف", Ui.text(logIn, R.id.signupButton));
        assertEquals("اتصل بنا", Ui.text(logIn, R.id.contact));
    }

    /** First run: Lebanon and Arabic picked, GO pressed, Home opened. */
    private static HomeActivity arabicHome() {
        Activity main;
        try {
            main = Ui.launchApp();
        } catch (ClassNotFoundException e) {
            // The exception is rethrown as an AssertionError, so the helper needs no throws clause
            // and JUnit reports a failure.
            throw new AssertionError(e);
        }
        Spinner countries = main.findViewById(R.id.spinner_country);
        Spinner languages = main.findViewById(R.id.spinner_language);
        Ui.until("the pickers", () -> languages.getCount() > 0);
        Ui.select(countries, "Lebanon");
        Ui.select(languages, "Arabic");
        // Picking Arabic stores language ID "9" in Globals.
        assertEquals("9", Globals.languageID);
        // Waits until the held translation of the Home page contains the Arabic word for Home,
        // before GO is pressed.
        Ui.until("the Arabic texts", () -> keywords(PagesID.display_activity_id).toString().contains("الرئيسية"));

        Ui.click(main, R.id.gobutton);
        Intent intent = Ui.started(main);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return Ui.open(HomeActivity.class, intent);
    }

    /** The keywords of that page in the translation the app holds (Globals.translation). */
    private static JSONArray keywords(String page) {
        JSONObject translation = Globals.translation;
        if (translation != null) {
            JSONArray pages = translation.optJSONArray("Pages");
            for (int i = 0; i < pages.length(); i++) {
                // IDs are compared as text, so an ID that the JSON holds as a number still matches
                // the page string.
                if (page.equals(String.valueOf(pages.optJSONObject(i).opt("ID")))) {
                    return pages.optJSONObject(i).optJSONArray("Keywords");
                }
            }
        }
        // With no translation, or no such page, an empty array comes back, so the callers' length
        // and contains checks simply stay false until it arrives.
        return new JSONArray();
    }
}
