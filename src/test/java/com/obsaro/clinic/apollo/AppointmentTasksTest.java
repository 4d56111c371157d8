/*
 * Runs AppointmentType and AppointmentHistory directly against the server and checks what each
 * leaves in Globals or returns.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The appointment tasks no screen starts, called as their constructor and
 * execute() allow, reach the server and get its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTasksTest {

    @Test
    public void appointmentTypeFillsGlobals() throws Exception {
        // Cleared first so that the wait below passes only on this run's answer.
        Globals.appointmentType = null;
        new AppointmentType().execute();
        Ui.until("the types", () -> Globals.appointmentType != null);
        JSONArray types = Globals.appointmentType;
        assertEquals(5, types.length());
        assertEquals("Consultation", types.getJSONObject(0).getString("Name"));
        // Index 3 has duration -1, the type for which ConfirmAppointmentTest expects the contact
        // popup.
        assertEquals(-1, types.getJSONObject(3).getInt("DurationMinutes"));
    }

    @Test
    public void appointmentHistoryGetsAnAnswer() throws Exception {
        // Logs in first so that the history request carries a valid token. get waits at most 20 s
        // and then throws TimeoutException.
        TakeAppointmentTest.logIn("sara@example.com", "Secret123");
        // The task reads no body: null is its result for any HTTP answer, an error text when none comes.
        assertNull(new AppointmentHistory().execute("1", "0", "0", "1").get(20, TimeUnit.SECONDS));
    }
}
