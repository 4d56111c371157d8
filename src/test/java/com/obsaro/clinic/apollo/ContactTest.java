/*
 * Drives the clinic contact popup under Robolectric. Each test seeds the US clinics, opens
 * ContactActivity and clicks its clinic button, then builds the popup from the intent that click
 * started. It then presses a labelled button and inspects the next intent the popup started. The
 * call test replays the permission callback by hand. The directions test seeds a granted location
 * permission and a last known GPS fix before the popup is created.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ContactPopUpActivity, opened from ContactActivity, shows a clinic's hours and starts e-mail, call and directions. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Before
    public void setUp() throws Exception {
        // The clinic data that the assertions expect must be in place before ContactActivity
        // opens, so it is seeded for every test.
        Ui.usClinics();
    }

    /** ContactActivity's clinic button (tag "1", the Downtown Clinic) opens the popup. */
    private static ContactPopUpActivity popup() {
        ContactActivity contact = Ui.open(ContactActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class));
        // Under Robolectric a click only records the started intent and creates no activity, so
        // the next line builds the popup from that recorded intent.
        contact.getWindow().getDecorView().findViewWithTag("1").performClick();
        return Ui.open(ContactPopUpActivity.class, Ui.started(contact));
    }

    /** Taps the button that carries this text. */
    private static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match, so the label must be unique among the popup's views; an empty
        // match list throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    @Test
    public void listsTheOpeningHoursPerWeekday() {
        // Six lines, one per weekday from Monday to Saturday, each with two spaces after the colon
        // and a trailing newline; no Sunday line appears for this clinic.
        assertEquals("Monday:  09:00 - 17:00\nTuesday:  09:00 - 17:00\nWednesday:  09:00 - 17:00\n"
                + "Thursday:  09:00 - 17:00\nFriday:  09:00 - 17:00\nSaturday:  10:00 - 14:00\n", popup().opHours1.getText().toString());
    }

    @Test
    public void emailOpensAMailChooserForTheClinicsAddress() {
        ContactPopUpActivity popup = popup();
        press(popup, "Email");
        Intent chooser = Ui.started(popup);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT, so action and address are
        // checked on that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("downtown@clinic.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void callAsksForThePermissionAndDialsPhone1OnceGranted() {
        ContactPopUpActivity popup = popup();
        press(popup, "Call");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(popup).getLastRequestedPermission().requestedPermissions[0]);
        // only the system's permission dialog opens, no call yet
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(popup).getNextStartedActivity().getAction());
        // A null second intent shows that no call was placed before the permission result arrived.
        assertNull(shadowOf(popup).getNextStartedActivity());

        // The grant is set on the shadow application before the callback runs, so a permission
        // check made inside the callback also sees CALL_PHONE granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        popup.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = Ui.started(popup);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled URI carries the number in international form with no spaces.
        assertEquals("tel:+12125550101", call.getData().toString());
    }

    @Test
    public void directionsLeadFromTheLastKnownLocationToTheClinic() {
        // Permission and fix are both set before popup() runs, so the popup starts with fine
        // location granted and a last known GPS position of 40.75, -73.99.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.75);
        here.setLongitude(-73.99);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ContactPopUpActivity popup = popup();
        press(popup, "Directions");
        Intent directions = Ui.started(popup);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // saddr is the seeded fix and daddr is the Downtown Clinic's coordinates, 40.7128 and
        // -74.006, written as plain decimals.
        assertEquals("http://maps.google.com/maps?saddr=40.75,-73.99&daddr=40.7128,-74.006", directions.getData().toString());
        // The intent names an explicit package, so it goes to the maps app rather than to any
        // viewer of the URL.
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
    }
}
