/*
 * Signs in an account whose points cannot change, opens Points through the profile's points link
 * and checks that the loaded values reach both Globals.User and the two text views. firstRun runs
 * before each test to fill the countries that the sign-in needs.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Points screen loads the account's points through MyPoints and shows them. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    @Before
    public void loadCountries() throws Exception {
        Ui.firstRun();
    }

    @Test
    public void pointsOfTheAccountAreLoadedAndShown() {
        // this account cannot book, so its points (0 current, 40 accumulated) never change
        ProfileActivity profile = ProfileTest.signIn("blocked@example.com");
        Ui.click(profile, R.id.myPointText);
        // Points is opened with the very intent the profile started, so the screen is checked as
        // reached from the profile.
        Points points = Ui.open(Points.class, Ui.started(profile));

        Ui.until("the points", () -> points.loader.getVisibility() == View.GONE);
        assertEquals("0", Globals.User.getCurrentPoints());
        assertEquals("40", Globals.User.getAccumulatedPoints());
        assertEquals("0", points.curPoints.getText().toString());
        // The accumulated text holds more than the number, so only " 40 " with its spaces is
        // looked for, which also refuses 140 or 400.
        assertTrue(points.accPoints.getText().toString(), points.accPoints.getText().toString().contains(" 40 "));
    }
}
