/*
 * Drives the appointment confirm screen against the server with Robolectric and reads the time
 * grid by cell text and background colour. Each test starts on a new account and opens the screen
 * with an intent from TakeAppointmentTest.chosen. It then waits for the five appointment types
 * and, on an open day, for the grid. Grid sizes follow from the opening hours: every half hour
 * from opening to closing is one cell, both ends included, and cells where no free slot starts are
 * drawn as taken and disabled.
 */
package com.obsaro.clinic.apollo;

import static com.obsaro.clinic.apollo.TakeAppointmentTest.chosen;
import static com.obsaro.clinic.apollo.TakeAppointmentTest.newAccount;
import static com.obsaro.clinic.apollo.TakeAppointmentTest.select;
import static com.obsaro.clinic.apollo.TakeAppointmentTest.weekday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The confirm screen loads the appointment types, fills the time grid from the clinic's
 * opening hours with the server's free slots clickable, marks the picked slot (and the ones a
 * longer type covers), books it and opens My Appointments; refusals and the contact popup.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmAppointmentTest {

    /**
     * These are the opaque ARGB backgrounds that colour() compares against: a free cell, a taken
     * or closed one, and a picked one.
     */
    static final int FREE = 0xFFE9E9E9, TAKEN = 0xFF4A90F0, PICKED = 0xFFFFD400;

    @Before
    public void freshAccount() throws Exception {
        // Every test books as a new account from TakeAppointmentTest.newAccount.
        newAccount();
    }

    @Test
    public void pickASlotAndBookIt() {
        Calendar monday = weekday(Calendar.MONDAY);
        ConfirmAppointmentActivity confirm = open(chosen(0, -1, monday));
        assertEquals("Consultation", ((Spinner) confirm.findViewById(R.id.appType)).getItemAtPosition(0));
        assertEquals("Downtown Clinic", Ui.text(confirm, R.id.locValue));
        // Downtown opens 09:00-17:00 on Mondays: 17 half hours, the last one no start of a free slot.
        assertEquals(17, cells(confirm));
        // With the first type, 16:30 is still a free start. The 17:00 closing cell is taken and
        // cannot be clicked.
        assertEquals(FREE, colour(cell(confirm, "16:30")));
        assertEquals(TAKEN, colour(cell(confirm, "17:00")));
        assertFalse(cell(confirm, "17:00").isEnabled());

        select(confirm, R.id.appType, 1); // Hair treatment, 60 minutes: 16:30 no longer fits
        // Changing the type reloads the grid, so the test waits for the new colours instead of
        // reading them at once.
        Ui.until("the grid for 60 minutes", () -> colour(cell(confirm, "16:30")) == TAKEN);
        cell(confirm, "10:00").performClick();
        // 60 minutes from 10:00 covers two half hours, so 10:00 and 10:30 are marked picked and
        // 11:00 stays free.
        assertEquals(PICKED, colour(cell(confirm, "10:00")));
        assertEquals(PICKED, colour(cell(confirm, "10:30")));
        assertEquals(FREE, colour(cell(confirm, "11:00")));

        Ui.click(confirm, R.id.buttonApp);
        Intent mine = Ui.started(confirm);
        assertEquals(MyAppointmentActivity.class.getName(), mine.getComponent().getClassName());
        // The server now gives both half hours to nobody else.
        ConfirmAppointmentActivity again = open(chosen(0, -1, monday));
        assertEquals(TAKEN, colour(cell(again, "10:00")));
        assertEquals(TAKEN, colour(cell(again, "10:30")));
        assertEquals(FREE, colour(cell(again, "11:00")));
    }

    @Test
    public void stylistsClinicOnASplitDay() {
        // Uptown (Anna Lee's clinic) opens 09:00-13:00 and 15:00-19:00 on Wednesdays.
        ConfirmAppointmentActivity confirm = open(chosen(1, 0, weekday(Calendar.WEDNESDAY)));
        assertEquals("Anna Lee", Ui.text(confirm, R.id.stylistValue));
        // The grid runs from 09:00 to 19:00 in one piece. 10 hours give 20 half hours plus the
        // closing cell, 21 in all, and the 13:00 to 14:30 gap is drawn as taken.
        assertEquals(21, cells(confirm));
        assertEquals(FREE, colour(cell(confirm, "12:30")));
        assertEquals(TAKEN, colour(cell(confirm, "13:00")));
        assertEquals(TAKEN, colour(cell(confirm, "14:30")));
        assertEquals(FREE, colour(cell(confirm, "15:00")));
        assertEquals(FREE, colour(cell(confirm, "18:30")));
    }

    @Test
    public void slotTakenMeanwhileShowsTheServersMessage() throws Exception {
        Calendar tuesday = weekday(Calendar.TUESDAY);
        ConfirmAppointmentActivity first = open(chosen(0, -1, tuesday));
        cell(first, "14:00").performClick();
        // The first session's token and user are kept so the first screen can book with them after
        // the second account has taken 14:00.
        String firstToken = Globals.Token;
        User firstUser = Globals.User;

        newAccount();
        ConfirmAppointmentActivity second = open(chosen(0, -1, tuesday));
        cell(second, "14:00").performClick();
        Ui.click(second, R.id.buttonApp);
        // Ui.started confirms that the second booking succeeded by opening the next screen.
        Ui.started(second);

        // The booking task reads Globals.Token and Globals.User, so both must be the first
        // account's again before its click.
        Globals.Token = firstToken;
        Globals.User = firstUser;
        Ui.click(first, R.id.buttonApp);
        // The button is enabled again when the refusal arrives, which marks the end of the
        // request.
        Ui.until("the refusal", () -> first.findViewById(R.id.buttonApp).isEnabled());
        assertEquals("This time slot is already taken.", ShadowToast.getTextOfLatestToast());
    }

    /** A session that ended meanwhile: the 401s come without a body and are answered all the same. */
    @Test
    public void endedSessionIsRefusedOnBookingAndOnTheGrid() {
        ConfirmAppointmentActivity confirm = open(chosen(0, -1, weekday(Calendar.TUESDAY)));
        cell(confirm, "11:00").performClick();
        // A token the server rejects makes both the booking and the grid reload get a 401.
        Globals.Token = "ended-token";
        Ui.click(confirm, R.id.buttonApp);
        Ui.until("the refusal", () -> confirm.findViewById(R.id.buttonApp).isEnabled());
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());

        select(confirm, R.id.appType, 1);
        // The grid reload reports its refusal with the same message as a day without slots.
        Ui.until("the grid's refusal", () -> "stylist is unavailable".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noSlotClosedDayAndAskTheClinic() {
        // false skips the wait for the grid, since Sunday has no opening hours and no cell is ever
        // added.
        ConfirmAppointmentActivity sunday = open(chosen(0, -1, weekday(Calendar.SUNDAY)), false);
        Ui.until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("stylist is unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sunday.findViewById(R.id.displayLinear).getVisibility());

        ConfirmAppointmentActivity confirm = open(chosen(0, -1, weekday(Calendar.FRIDAY)));
        Ui.click(confirm, R.id.buttonApp);
        // Booking with no slot picked is refused on the device, and the button stays enabled.
        assertEquals("select a valid Time", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.findViewById(R.id.buttonApp).isEnabled());

        select(confirm, R.id.appType, 3); // Hair transplant: duration -1
        // A type with duration -1 opens the contact popup instead of booking, and passes the
        // clinic id along.
        Intent popup = Ui.started(confirm);
        assertEquals(ContactPopUpActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("1", popup.getStringExtra("clinicID"));
    }

    @Test
    public void quarterHourTypeTakesTheClickedCell() {
        ConfirmAppointmentActivity confirm = open(chosen(0, -1, weekday(Calendar.MONDAY)));
        TextView before = cell(confirm, "10:00");
        select(confirm, R.id.appType, 4); // Quick check, 15 minutes
        // The reload builds new cell views, so a different object at 10:00 shows that the grid has
        // been rebuilt.
        Ui.until("the grid for 15 minutes", () -> cell(confirm, "10:00") != before);
        cell(confirm, "12:00").performClick(); // a slot no other test books
        assertEquals(PICKED, colour(cell(confirm, "12:00")));
        // 15 minutes fit inside the clicked half hour, so only that cell is marked.
        assertEquals(FREE, colour(cell(confirm, "12:30")));
    }

    /** A clinic closing at midnight ends the grid there; the weekday of a date is the local one, east of GMT too. */
    @Test
    public void midnightClosingAndTheLocalWeekday() throws Exception {
        ConfirmAppointmentActivity confirm = open(chosen(0, -1, weekday(Calendar.MONDAY)));
        // Sets the clinic and the free times by hand and calls setGridTime directly, so no server
        // answer is involved. dayId makes the opening hours apply to the day shown.
        confirm.clinic = new JSONObject("{\"OpeningHours\":[{\"WeekDay\":{\"ID\":" + confirm.dayId
                + "},\"OpeningTime\":\"0001-01-01T21:00:00\",\"ClosingTime\":\"0001-01-01T00:00:00\"}]}");
        confirm.availabletime = new String[] {"21:00:00"};
        confirm.setGridTime();
        // A 00:00 closing counts as the end of the day: 3 hours give 6 half hours plus the closing
        // cell, 7 cells in all.
        assertEquals(7, cells(confirm)); // 21:00 to 00:00
        assertEquals(FREE, colour(cell(confirm, "21:00")));

        TimeZone zone = TimeZone.getDefault();
        // Moving the default zone east of GMT checks that getDayOfWeek reads selectedDate in local
        // time. The finally restores the zone for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Beirut"));
        try {
            confirm.selectedDate = "2026-12-16";
            assertEquals(Calendar.WEDNESDAY, confirm.getDayOfWeek());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    static ConfirmAppointmentActivity open(Intent intent) {
        return open(intent, true);
    }

    /** Opens the confirm screen and waits for the types and, when the clinic is open, the grid. */
    static ConfirmAppointmentActivity open(Intent intent, boolean grid) {
        ConfirmAppointmentActivity confirm = Ui.open(ConfirmAppointmentActivity.class, intent);
        // Five spinner entries mean the appointment types have loaded.
        Ui.until("the types", () -> ((Spinner) confirm.findViewById(R.id.appType)).getCount() == 5);
        if (grid) {
            Ui.until("the time grid", () -> cells(confirm) > 0);
        }
        return confirm;
    }

    /**
     * Counts the cells across every row of the grid.
     */
    static int cells(ConfirmAppointmentActivity confirm) {
        TableLayout grid = confirm.findViewById(R.id.displayLinear);
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            n += ((TableRow) grid.getChildAt(i)).getChildCount();
        }
        return n;
    }

    static TextView cell(ConfirmAppointmentActivity confirm, String time) {
        TableLayout grid = confirm.findViewById(R.id.displayLinear);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TableRow row = (TableRow) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                if (cell.getText().toString().equals(time)) {
                    return cell;
                }
            }
        }
        // A missing time fails the test with that time in the message.
        throw new AssertionError("no cell " + time);
    }

    static int colour(View cell) {
        // Works only while cells are drawn with a GradientDrawable, since any other background
        // throws ClassCastException. getDefaultColor returns the ARGB colour of the default state.
        return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
    }
}
