/*
 * Sends the "pushNotification" local broadcast to home, hair-style and log-in screens. It checks
 * the notification posted under id 1, the chat and news counts in Globals with their badges, and
 * where a tap on the notification leads through MainActivity. push idles the main looper after
 * each broadcast, so the receivers have run before any assertion. setUp discards
 * LocalBroadcastManager's singleton, clears the saved session and zeroes the counts. noCounts
 * zeroes them again afterwards, because these static values would otherwise carry into later
 * tests.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Push broadcasts: a "pushNotification" local broadcast to a resumed screen posts a notification
 * built by NotificationUtils, raises the chat or news badge, and the notification opens the app on
 * chat or news; the counts are shown again when a screen is resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // a fresh process: no receivers left registered by screens of earlier tests
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // LocalBroadcastManager.getInstance builds a new manager when this field is null, so the
        // receivers held by the old one are dropped.
        instance.set(null, null);
        // The saved session is cleared before firstRun so each test starts signed out; the two
        // home tests sign in themselves.
        app.getSharedPreferences("ah_firebase", 0).edit().clear().commit();
        Ui.firstRun();
        Globals.translation = null;
        Globals.chatCount = 0;
        Globals.newsCount = 0;
    }

    @After
    public void noCounts() {
        // Zeroed after each test too, so counts from a failed assertion do not reach the next test
        // class.
        Globals.chatCount = 0;
        Globals.newsCount = 0;
    }

    @Test
    public void chatPushOnHomeRaisesChatBadgeAndItsNotificationOpensChat() {
        signIn();
        HomeActivity home = Ui.open(HomeActivity.class, new Intent());

        push("Chat", "Your question was answered");

        // Chat and news are both posted under id 1, which is where each test looks for its
        // notification.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Your question was answered", shadowOf(notification).getContentText());
        assertEquals(1, Globals.chatCount);
        assertBadge("1", home.chatBadge);
        assertEquals(View.GONE, home.newsBadge.getVisibility());

        // The content intent's saved intent is what a tap would start; it goes to MainActivity,
        // which then starts the chat screen.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        MainActivity main = Ui.open(MainActivity.class, tapped);
        assertEquals(ChatActivity.class.getName(), Ui.started(main).getComponent().getClassName());
    }

    @Test
    public void newsPushOnHomeRaisesNewsBadgeAndItsNotificationOpensNews() {
        signIn();
        HomeActivity home = Ui.open(HomeActivity.class, new Intent());

        push("News", "Summer offers");

        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Summer offers", shadowOf(notification).getContentText());
        assertEquals(1, Globals.newsCount);
        assertBadge("1", home.newsBadge);
        assertEquals(View.GONE, home.chatBadge.getVisibility());

        MainActivity main = Ui.open(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(TipsActivity.class.getName(), Ui.started(main).getComponent().getClassName());
    }

    @Test
    public void chatPushOnHairStylesRaisesItsChatBadge() {
        HairStyleActivity styles = Ui.open(HairStyleActivity.class, new Intent());

        push("Chat", "Your question was answered");

        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, Globals.chatCount);
        assertBadge("1", styles.chatBadge);
    }

    @Test
    public void pushToAnotherScreenIsCountedAndShownWhenHomeResumes() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.pause();
        // Home is paused before the log-in screen is set up, so the log-in screen is the only
        // resumed one when the push arrives.
        ActivityController<ProfileLogIn> logIn = Robolectric.buildActivity(ProfileLogIn.class).setup();

        push("Chat", "New message");
        assertEquals(1, Globals.chatCount); // only the resumed screen counts it
        assertBadge("1", logIn.get().chatBadge);
        assertEquals(1, shadowOf(notifications).size());

        logIn.pause();
        // Resuming home shows the count kept in Globals.chatCount on its badge, which is how a
        // push received on another screen appears there.
        home.resume();
        assertBadge("1", home.get().chatBadge);
        assertEquals(View.GONE, home.get().newsBadge.getVisibility());
        assertEquals(0, shadowOf(notifications).size()); // resuming clears the notification area
    }

    private void push(String type, String message) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("pushNotification")
                .putExtra("notiType", type).putExtra("dataMessage", message));
        // sendBroadcast on LocalBroadcastManager only queues delivery on the main looper, so
        // idling is what runs the receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBadge(String count, TextView badge) {
        // A badge counts only when it both shows the number and is visible.
        assertEquals(count, badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    /** Logs in (saving the session) and leaves the log-in screen, as opening the profile does. */
    private static void signIn() {
        ActivityController<ProfileLogIn> screen = Robolectric.buildActivity(ProfileLogIn.class).setup();
        Ui.logIn(screen.get(), "sara@example.com", "Secret123");
        // Pausing the log-in screen leaves no resumed screen behind, so the next screen opened is
        // the only one that counts pushes.
        screen.pause();
    }
}
