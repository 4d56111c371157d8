/*
 * Fetches the appointment types with a GET that has no Authorization header, and stores the parsed
 * JSON array in the shared Globals.appointmentType field. Globals.appointmentType is replaced only
 * when the reply is 200 and the whole body parses as a JSON array; otherwise it keeps its previous
 * value. onPostExecute is empty, so readers of the global are not told when it changes.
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

import org.json.JSONArray;
import org.json.JSONException;

public class AppointmentType extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... arg0) {
        String line =  "";

        StringBuilder sb= null;
        String url = "";
        url = "http://api.appointments.example/appointment/types";

        try {
            Log.e("apptrace--------------------------------------------------------------------------------","Appointmenttype.java-----------");
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)url1.openConnection();
            // The short limits (1 s to connect, 3 s to read) make a slow network fail fast with an
            // IOException, whose text becomes the task result.
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setDoInput(true);

            conn.connect();
            //HTTP 200 on success
            if(conn.getResponseCode() == 200){
                InputStream stream = conn.getInputStream();
                BufferedReader reader= null;
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
                sb = new StringBuilder();
                while ((line=reader.readLine())!= null){
                    sb.append(line);
                }
                stream.close();
                // Lines are joined without separators, which keeps valid JSON valid because line
                // breaks between tokens are only whitespace.
                String res= sb.toString();

                Log.e("apptrace--the appointment type is =====", res) ;
                // Assigned on the background thread. A body that is not a JSON array throws
                // JSONException before this assignment, leaving the old value in place.
                Globals.appointmentType = new JSONArray(res);
            }
            else
            {
                Log.e("apptrace--clinics.java the code message is -========", Integer.toString(conn.getResponseCode()));
                Log.e("apptrace--clinics.java the  message is -========", conn.getResponseMessage());
                Log.e("apptrace--clinics.java the error message is -========", readStream(conn.getErrorStream()));
            }
            return null;

        } catch (MalformedURLException e) {
            Log.e("apptrace--clinics.java--","Mal formed url in Countries.java");
            e.printStackTrace();
            return "Invalid Url--clinics.java";
        } catch (IOException e) {
            Log.e("apptrace--","io exception in clinics.java");
            return e.toString();
        } catch (JSONException e) {
            // A parse failure is logged and the method falls through to return null, the same
            // result as success.
            Log.e("apptrace--","json exception in countries.java");
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Joins the error body into one string for logging, using the default charset, and returns ""
     * when there is no error stream.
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

    }
}
