/*
 * Deletes one appointment off the UI thread by sending an authorized DELETE to a path built from
 * Globals.languageID and the appointment ID. The status and any body or error body are only
 * logged. doInBackground returns null for any HTTP reply, or the exception text for a malformed
 * URL or an I/O failure. onPostExecute ignores that result and always calls
 * MyAppointmentActivity.afterDelete, whether or not the delete succeeded.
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

public class AppointmentDelete extends AsyncTask<String, String, String> {
    MyAppointmentActivity activity ;

    public AppointmentDelete (MyAppointmentActivity act)
    {
        activity = act;
}


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {

        String line =  "";
        String data = null;
        StringBuilder sb= null;
        String url = "";

        // The only argument is the appointment ID, which is appended to the path as given.
        String appID = arg0[0];

        url = "https://api.appointments.example/v1/Appointments/" + Globals.languageID + "/" + appID;

        try {
            Log.e("apptrace--------------------------------------------------------------------------------","Deleteappointment.java-----------");
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)url1.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Authorization",Globals.Token);
            // DELETE sends no body, so output is off and nothing is written before the reply is
            // read.
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setRequestMethod("DELETE");

            conn.connect();

            // This call sends the request and waits for the status, so timeouts and network errors
            // surface here as IOException.
            Log.e("apptrace--the message  is =============", conn.getResponseMessage());
            Log.e("apptrace--the message code is =============", Integer.toString(conn.getResponseCode()));



            //HTTP 200 for successful deletion
            if(conn.getResponseCode() == 200){
                // Success is exactly 200. The body is read only to be logged.
                InputStream stream = conn.getInputStream();
                BufferedReader reader= null;
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
                sb = new StringBuilder();
                while ((line=reader.readLine())!= null){
                    sb.append(line);
                }
                stream.close();
                Log.e("apptrace--the Delete result obj is -----", sb.toString());
            }
            else
            {
                Log.e("apptrace--deleteappointment.java the code message is -========", Integer.toString(conn.getResponseCode()));
                Log.e("apptrace--deleteappointment.java the  message is -========", conn.getResponseMessage());
                Log.e("apptrace--deleteappointment.java the error message is -========", readStream(conn.getErrorStream()));

            }
            // data is never assigned above, so success and failure statuses both return null.
            return data;

        } catch (MalformedURLException e) {
            Log.e("apptrace--deleteAppointment.java--","Mal formed url");
            e.printStackTrace();
            return "Invalid Url--deleteappointment.java";
        } catch (IOException e) {
            Log.e("apptrace--","io exception in deleteappointment.java");
            return e.toString();
        }

    }



    /**
     * A null stream yields "", lines are joined without separators, and a failed read returns the
     * partial text.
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
        // Runs on the UI thread after doInBackground finishes, whatever the result string is.
        activity.afterDelete();
    }
}
