/*
 * Each test first registers a fresh United States account, then drives the screens through Ui and
 * the static helpers below, and checks the extras of the intent that would open the confirm
 * screen. newAccount sets the shared Globals for language, country, state and country code before
 * opening sign-up. device() runs the first run only while Globals.countries is still empty.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * From My Appointments' take button to the appointment screen, which lists the clinics of
 * the user's country, shows a clinic's stylists only when it has ShowStylist, takes a date from
 * the date dialog (never a past one) and passes the choice on to the confirm screen.
 * The static helpers here also serve ConfirmAppointmentTest and MyAppointmentsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeAppointmentTest {

    /**
     * A new account per test means My Appointments starts empty, which the first test waits for.
     */
    @Before
    public void freshAccount() throws Exception {
        newAccount();
    }

    @Test
    public void takeButtonLeadsToConfirmWithTheChoice() {
        MyAppointmentActivity mine = Ui.open(MyAppointmentActivity.class, new Intent());
        // Both conditions together mark the end of the appointments load with no appointment, and
        // waiting on the button alone could act while the panel still shows.
        Ui.until("no appointment yet", () -> mine.findViewById(R.id.appTake).getVisibility() == View.VISIBLE
                && mine.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        Ui.click(mine, R.id.appTake);
        Intent open = Ui.started(mine);
        assertEquals(AppointmentActivity.class.getName(), open.getComponent().getClassName());
        AppointmentActivity take = Ui.open(AppointmentActivity.class, open);

        Spinner clinics = take.findViewById(R.id.spinner_clinic);
        // The server in stubs gives the United States two clinics with Downtown first, and only
        // the second, Uptown, shows stylists.
        assertEquals(2, clinics.getCount());
        assertEquals("Downtown Clinic", clinics.getItemAtPosition(0));
        // Switching back and forth checks that the stylist row is shown or hidden again on every
        // clinic change, not just on the first.
        select(take, R.id.spinner_clinic, 1);
        assertEquals(View.VISIBLE, take.findViewById(R.id.linear_spinner_stylist).getVisibility());
        select(take, R.id.spinner_clinic, 0);
        assertEquals(View.GONE, take.findViewById(R.id.linear_spinner_stylist).getVisibility());
        select(take, R.id.spinner_clinic, 1);
        assertEquals(View.VISIBLE, take.findViewById(R.id.linear_spinner_stylist).getVisibility());
        Spinner stylists = take.findViewById(R.id.spinner_stylist);
        assertEquals(2, stylists.getCount());
        assertEquals("Ben Carter", stylists.getItemAtPosition(1));
        select(take, R.id.spinner_stylist, 1);

        // The date is at least two days ahead, so it is never in the past whatever day the test
        // runs.
        Calendar day = weekday(Calendar.THURSDAY);
        pickDate(take, day);
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), Ui.text(take, R.id.day));
        // %tb formats the default locale's short month name, such as "Mar".
        assertEquals(String.format("%tb", day), Ui.text(take, R.id.month));
        assertEquals(String.valueOf(day.get(Calendar.YEAR)), Ui.text(take, R.id.year));

        Ui.click(take, R.id.buttonApp);
        Intent confirm = Ui.started(take);
        assertEquals(ConfirmAppointmentActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(dateFormat(day), confirm.getStringExtra("dateFormat"));
        assertEquals("Uptown Clinic", confirm.getStringExtra("clinic"));
        assertEquals("2", confirm.getStringExtra("clinicID"));
        assertEquals("Ben Carter", confirm.getStringExtra("stylist"));
        assertEquals("2", confirm.getStringExtra("stylistID"));
        // dayId is "4" for a Thursday although Calendar.THURSDAY is 5, so the screen numbers
        // weekdays differently from Calendar.
        assertEquals("4", confirm.getStringExtra("dayId"));
    }

    /** A stylist picked at one clinic is not sent with another clinic that shows none. */
    @Test
    public void stylistIsDroppedWithAClinicWithoutStylists() {
        AppointmentActivity take = Ui.open(AppointmentActivity.class, new Intent());
        select(take, R.id.spinner_clinic, 1);
        select(take, R.id.spinner_stylist, 1);
        select(take, R.id.spinner_clinic, 0);
        pickDate(take, weekday(Calendar.THURSDAY));
        Ui.click(take, R.id.buttonApp);
        Intent confirm = Ui.started(take);
        assertEquals("1", confirm.getStringExtra("clinicID"));
        // With the stylist row hidden, the intent carries the "No#Value" marker instead of the
        // stylist ID "2" chosen before.
        assertEquals("No#Value", confirm.getStringExtra("stylistID"));
    }

    @Test
    public void noDateOrPastDateIsRefused() {
        AppointmentActivity take = Ui.open(AppointmentActivity.class, new Intent());
        Ui.click(take, R.id.buttonApp);
        // getNextStartedActivity returns null when nothing was started, so without a date the
        // button opened nothing.
        assertNull("no date picked: nothing opens", shadowOf(take).getNextStartedActivity());

        Calendar later = weekday(Calendar.MONDAY);
        // A valid date goes in first, so the check below sees whether yesterday replaced a day
        // already shown, not merely whether the field stayed empty.
        pickDate(take, later);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(take, yesterday);
        assertNotEquals(String.valueOf(yesterday.get(Calendar.DAY_OF_MONTH)), Ui.text(take, R.id.day));
    }

    // ------------------------------------------------------------------ helpers (shared)

    /** Registers a new United States account through the sign-up screen, as a new user does. */
    static void newAccount() throws Exception {
        device();
        Globals.languageID = "1";
        Globals.countryID = "1";
        Globals.stateID = "1";
        Globals.countryCode = "+1";
        SignupProfileActivity signup = Ui.open(SignupProfileActivity.class, new Intent());
        Ui.fillSignUp(signup, "Secret123");
        Ui.click(signup, R.id.btnSignUp);
        Ui.started(signup);
    }

    /** Logs in through the log-in screen, with the first run's country list that logging in reads. */
    static void logIn(String email, String password) throws Exception {
        device();
        Ui.logIn(email, password);
    }

    /** The first run's country list, and what a device has: an ANDROID_ID (sign-up's DeviceToken), which Robolectric lacks. */
    private static void device() throws Exception {
        // The first run happens only while Globals.countries is null, so later calls in the same
        // run reuse the list already loaded.
        if (Globals.countries == null) {
            Ui.firstRun();
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "c0ffee");
    }

    /** The first day from the day after tomorrow on that falls on that weekday (Calendar.MONDAY ...). */
    static Calendar weekday(int dayOfWeek) {
        Calendar day = Calendar.getInstance();
        // Starting at day +2 skips today and tomorrow. From a Wednesday, THURSDAY gives Friday,
        // then steps on to the Thursday eight days ahead. For a valid weekday constant the loop
        // ends within seven steps.
        day.add(Calendar.DAY_OF_MONTH, 2);
        while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day;
    }

    static String dateFormat(Calendar day) {
        // Calendar months start at 0, hence the +1, and nothing is zero-padded, so the 7th of
        // March comes out as year-3-7.
        return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    /** Opens the date dialog from the day field, sets the day and presses OK. */
    static void pickDate(Activity screen, Calendar day) {
        Ui.click(screen, R.id.day);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog is set through updateDate, and pressing OK fires the listener the screen gave
        // the dialog.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets the listener's effects reach the screen before the
        // caller reads the day fields.
        Ui.until("the dialog closes", () -> !dialog.isShowing());
    }

    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // The condition is always true, so this only idles the main looper once, letting the
        // spinner's selection listener run.
        Ui.until("the selection", () -> true);
    }

    /** Goes through the appointment screen to the intent that opens the confirm screen. */
    static Intent chosen(int clinic, int stylist, Calendar day) {
        AppointmentActivity take = Ui.open(AppointmentActivity.class, new Intent());
        select(take, R.id.spinner_clinic, clinic);
        // A negative stylist leaves the stylist spinner untouched, which is what clinics without
        // stylists need.
        if (stylist >= 0) {
            select(take, R.id.spinner_stylist, stylist);
        }
        pickDate(take, day);
        Ui.click(take, R.id.buttonApp);
        return Ui.started(take);
    }
}
