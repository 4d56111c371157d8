/*
 * Starts the app with no network, once with no saved session and once with a saved one, and checks
 * that both paths end the same way. Each ends with a connection toast, the GO button and the
 * country picker hidden, and a task posted on the main looper 3000 ms after the start. started
 * records the uptime just before the launch, so that delay can be checked as an exact time.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity when its ping check fails. pom.xml runs this class alone in a JVM without
 * network (build/offline/bin/java), so the app's own ping of www.google.com fails. The process end is
 * only checked as scheduled, never run.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0);
    private long started;

    @Before
    public void noSession() {
        // commit writes synchronously, so the cleared session is in place before the launch reads
        // the file.
        prefs.edit().clear().commit();
    }

    @Test
    public void firstRunWithoutConnectionWarnsAndSchedulesTheEnd() throws Exception {
        assertOfflineStart(startWithFailingPing());
    }

    @Test
    public void savedSessionWithoutConnectionWarnsAndSchedulesTheEnd() throws Exception {
        // A full saved session of token, countries, language and password must still meet the
        // offline warning and not sign in.
        prefs.edit().putString("token", "some-token").putString("countries", "[]")
                .putString("language", "1").putString("password", "1001").commit();
        assertOfflineStart(startWithFailingPing());
    }

    private Activity startWithFailingPing() throws Exception {
        started = SystemClock.uptimeMillis();
        return Ui.launchApp();
    }

    private void assertOfflineStart(Activity main) {
        assertEquals("Please check your internet connection or try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.gobutton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linear_spinner_country).getVisibility());
        // The last scheduled task is expected 3000 ms after the recorded start; for example, a
        // start at uptime 100 gives 3100 ms.
        assertEquals(Duration.ofMillis(started + 3000), shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
    }
}
