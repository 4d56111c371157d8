/*
 * Sends an authorized GET to a fixed appointment path off the UI thread and only logs the outcome.
 * A non-200 status is logged with its message and error body; the body of a 200 reply is never
 * read. doInBackground returns null after any HTTP reply, or the exception text on failure.
 * onPostExecute only writes a log line, so nothing is handed back to a caller.
 */
package com.obsaro.clinic.apollo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppointmentHistory extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {
        String url = "";

        // Four positional arguments are expected: clinic ID, stylist ID, appointment ID and type.
        // Fewer than four throws before the request starts.
        final String clinicID = arg0[0];
        final String stylistID = arg0[1];
        final String appID = arg0[2];
        final String appType = arg0[3];

        url = "https://api.appointments.example/Appointment/add";
        try {
            Log.e("apptrace--------------------------------------------------------------------------------","appointment history.java-----------");
            URL url1 = new URL (url);
            HttpURLConnection conn = (HttpURLConnection)url1.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Authorization",Globals.Token);
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            // The getResponse calls below block until the status arrives or the timeouts (10 s to
            // connect, 20 s to read) expire, which throws IOException.
            conn.connect();

            Log.e("apptrace--the message in Stylists is =============", conn.getResponseMessage());
            Log.e("apptrace--the message in stylists is =============", Integer.toString(conn.getResponseCode()));



            // Log the error details when the request does not succeed
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
                Log.e("apptrace--stylists.java the code message is -========", Integer.toString(conn.getResponseCode()));
                Log.e("apptrace--stylists.java the  message is -========", conn.getResponseMessage());
                Log.e("apptrace--stylists.java the error message is -========", readStream(conn.getErrorStream()));
            }
            return null;

        } catch (MalformedURLException e) {
            Log.e("apptrace--appointmenthistory.java--","Mal formed url");
            e.printStackTrace();
            return "Invalid Url--appointmenthistory.java";
        } catch (IOException e) {
            Log.e("apptrace--","io exception in appointmenthistory.java");
            return e.toString();
        }

    }
    /**
     * Turns the error stream into one string for logging, and returns "" when the server sent no
     * error body.
     */
    private static String readStream(InputStream stream) {
        BufferedReader reader = null;
        StringBuilder sbResponse = new StringBuilder();
        String line;
        if (stream == null) {
            return "";
        }
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            while ((line = reader.readLine()) != null) {
                sbResponse.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (reader != null) {
                try{
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return sbResponse.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground; the result string is not used.
        Log.e("apptrace-- in the post execute ----------","here----------------------------");
    }
}
