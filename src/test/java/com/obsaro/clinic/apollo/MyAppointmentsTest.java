/*
 * Builds appointments through the booking path, using TakeAppointmentTest's helpers for a new
 * account, a weekday and a chosen clinic, and booking a slot on the confirm screen. It then checks
 * My Appointments, which shows the current appointment in its own panel with a delete icon and
 * puts the others in a history list. Deletion goes through a confirm dialog and waits for the
 * server's answer. The open helper waits for the loading panel to hide, so the assertions read the
 * screen after the request has answered.
 */
package com.obsaro.clinic.apollo;

import static com.obsaro.clinic.apollo.TakeAppointmentTest.chosen;
import static com.obsaro.clinic.apollo.TakeAppointmentTest.newAccount;
import static com.obsaro.clinic.apollo.TakeAppointmentTest.weekday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My Appointments shows the booked appointment as current (delete icon when cancelable)
 * and the past ones in the history list; delete asks first, cancel keeps it, delete removes it on
 * the server and brings back the take button.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppointmentsTest {

    @Test
    public void currentAppointmentAskedThenDeleted() throws Exception {
        newAccount();
        Calendar thursday = weekday(Calendar.THURSDAY);
        ConfirmAppointmentActivity confirm = ConfirmAppointmentTest.open(chosen(0, -1, thursday));
        ConfirmAppointmentTest.cell(confirm, "09:30").performClick();
        Ui.click(confirm, R.id.buttonApp);
        MyAppointmentActivity mine = open(Ui.started(confirm));

        assertEquals(View.VISIBLE, mine.findViewById(R.id.linear_current_appointment).getVisibility());
        // The pattern formats one argument three times, from the same Calendar that booked the
        // slot: a two-digit day of month, the abbreviated month and the four-digit year.
        assertEquals(String.format("%1$td %1$tb %1$tY", thursday), Ui.text(mine, R.id.appDate));
        assertEquals("09:30", Ui.text(mine, R.id.appTime));
        assertEquals("Downtown Clinic", Ui.text(mine, R.id.appLocation));
        // The id is only checked to be numeric, because the server assigns it.
        assertTrue(Ui.text(mine, R.id.appId).matches("\\d+"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.appDelete).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.appTake).getVisibility());

        Ui.click(mine, R.id.appDelete);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the appointment in place.
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.linear_current_appointment).getVisibility());

        Ui.click(mine, R.id.appDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // the screen changes once the server has answered, not before the request is sent
        assertEquals(View.VISIBLE, mine.findViewById(R.id.linear_current_appointment).getVisibility());
        Ui.until("the deletion", () -> mine.findViewById(R.id.linear_current_appointment).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.appTake).getVisibility());

        // Coming back, the server has none left for this account: only the take button shows.
        MyAppointmentActivity later = open(new Intent());
        assertEquals(View.GONE, later.findViewById(R.id.linear_current_appointment).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.appTake).getVisibility());

        // an ended session: the 401 comes without a body, and the error is shown
        Globals.Token = "ended-token";
        Ui.open(MyAppointmentActivity.class, new Intent());
        Ui.until("the error", () -> "an error has occured".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A listed appointment is deleted by the id appDelete keeps; one already gone on the server (404) still clears. */
    @Test
    public void listedAppointmentDeletedByItsIdAndOneAlreadyGoneIsCleared() throws Exception {
        newAccount();
        book(weekday(Calendar.THURSDAY), "09:30");
        book(weekday(Calendar.FRIDAY), "10:00");
        MyAppointmentActivity mine = open(new Intent());
        // The current appointment's id is noted, to show later that deleting a listed one leaves
        // it alone.
        String current = Ui.text(mine, R.id.appId);
        // With two bookings, one shows as current and the other lands in appointment_list.
        Ui.until("the list", () -> mine.appointment_list.size() == 1);

        // appDelete is called with the listed appointment's id instead of through the icon, which
        // deletes by the current id.
        mine.appDelete(mine.appointment_list.get(0).getId());
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Ui.until("the answer", () -> mine.findViewById(R.id.linear_current_appointment).getVisibility() == View.GONE);
        MyAppointmentActivity later = open(new Intent());
        // The current one survives and the list is empty, which shows the listed id was the one
        // deleted.
        assertEquals(current, Ui.text(later, R.id.appId));
        assertEquals(0, later.appointment_list.size());

        // Two screens now show the same current appointment; deleting it from this one means the
        // later delete from the other targets an id the server no longer has.
        MyAppointmentActivity other = open(new Intent());
        Ui.click(other, R.id.appDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Ui.until("the deletion", () -> other.findViewById(R.id.linear_current_appointment).getVisibility() == View.GONE);
        Ui.click(later, R.id.appDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Ui.until("the answer to a deleted one", () -> later.findViewById(R.id.linear_current_appointment).getVisibility() == View.GONE);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone-sized screen: Robolectric's default 470dp leaves the list no room
    public void pastAppointmentsInTheHistoryList() throws Exception {
        // Uses an existing account that already has past appointments on the server.
        TakeAppointmentTest.logIn("sara@example.com", "Secret123");
        MyAppointmentActivity mine = open(new Intent());
        RecyclerView list = mine.findViewById(R.id.appRecyclerView);
        // Rows appear asynchronously, so at least three must be laid out before they are read.
        Ui.until("the history list", () -> list.getChildCount() >= 3);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.app_date)).getText() + " " + ((TextView) row.findViewById(R.id.app_time)).getText()
                    + " " + ((TextView) row.findViewById(R.id.app_clinic)).getText());
        }
        // Each row reads date, time in 12-hour form with AM or PM, then clinic, for example 03:30
        // PM.
        assertTrue(rows.toString(), rows.contains("12-Jun-2024 03:30 PM Uptown Clinic"));
        assertTrue(rows.toString(), rows.contains("04-Mar-2024 10:00 AM Downtown Clinic"));
        assertTrue(rows.toString(), rows.contains("18-Sep-2024 12:30 PM Downtown Clinic")); // noon is PM
    }

    /** Books the first clinic's slot on that day through the confirm screen. */
    static void book(Calendar day, String time) {
        ConfirmAppointmentActivity confirm = ConfirmAppointmentTest.open(chosen(0, -1, day));
        ConfirmAppointmentTest.cell(confirm, time).performClick();
        Ui.click(confirm, R.id.buttonApp);
        Ui.started(confirm);
    }

    /** Opens My Appointments and waits until its history request has answered. */
    static MyAppointmentActivity open(Intent intent) {
        MyAppointmentActivity mine = Ui.open(MyAppointmentActivity.class, intent);
        Ui.until("the appointments", () -> mine.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        return mine;
    }
}
