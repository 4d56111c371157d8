/*
 * Loads the appointment types for the current language and country and hands them to
 * ConfirmAppointmentActivity. On HTTP 200 the body is parsed as a JSON array of objects. Each
 * object's name, duration in minutes and ID are written into three parallel String arrays on the
 * activity, one shared index per type. onPostExecute then always calls setAppTypeAdapter on the UI
 * thread after those writes, so the adapter is built from whatever the arrays hold, new or
 * previous.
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
import org.json.JSONObject;

public class AppointmentTypes extends AsyncTask<String, String, String> {
    ConfirmAppointmentActivity activity ;

    public AppointmentTypes (ConfirmAppointmentActivity act)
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

        // The path carries Globals.languageID and then Globals.countryID; no Authorization header
        // is set on this request.
        url = "http://api.appointments.example/v1/Appointments/GetTypes/" + Globals.languageID +"/" + Globals.countryID;

        try {
            Log.e("apptrace--------------------------------------------------------------------------------"," appointment types.java-----------");
            URL url1 = new URL (url);
            HttpURLConnection conn = (HttpURLConnection)url1.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(10000);
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.connect();

            Log.e("apptrace--the message in appointment type is ========", conn.getResponseMessage());
            Log.e("apptrace--the message in appointment type is ========", Integer.toString(conn.getResponseCode()));

            //HTTP 200 on success
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
                Log.e("apptrace--appointmenttype.java the code message is -========", Integer.toString(conn.getResponseCode()));
                Log.e("apptrace--appointmenttype.java the  message is -========", conn.getResponseMessage());

            }
            else
            {
                // The body is read only after a 200 status. A non-200 reply leaves the activity's
                // arrays as they were and returns null.
                InputStream stream = conn.getInputStream();
                BufferedReader reader= null;
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
                sb = new StringBuilder();
                while ((line=reader.readLine())!= null){
                    sb.append(line);
                }
 //Get the list of appointment types and put them in  a String array
                Log.e("apptrace--------","the objectin appointment type is =====" + sb.toString());

                // The whole body must be one JSON array; anything else throws JSONException before
                // the activity's arrays are touched.
                JSONArray jsonArray = new JSONArray(sb.toString());
 //put the recieved values in a String array
                activity.appointmentTypes = new String [jsonArray.length()];
                activity.appointmentDuration = new String [jsonArray.length()];
                activity.appointmentIDs = new String [jsonArray.length()];
                // Each index i fills all three arrays; for example,
                // {"Name":"Checkup","DurationMinutes":30,"ID":7} at i = 0 gives "Checkup", "30"
                // and "7". A missing key throws midway, leaving the new arrays filled only up to
                // that entry, with nulls after it.
                for (int i= 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    activity.appointmentTypes[i] = jsonObject.getString("Name");
                    activity.appointmentDuration[i]  = Integer.toString(jsonObject.getInt("DurationMinutes"));
                    activity.appointmentIDs [i] = Integer.toString(jsonObject.getInt("ID"));
                }

                // The raw body becomes the result, though onPostExecute does not read it.
                data = sb.toString();
            }
            return data;

        } catch (MalformedURLException e) {
            Log.e("apptrace--appointmenttype.java--","Mal formed url");
            e.printStackTrace();
            return "Invalid Url--appointmenttype.java";
        } catch (IOException e) {
            Log.e("apptrace--","io exception in appointmenttype.java");
            return e.toString();
        } catch (JSONException e) {
            // JSON errors fall through to the final return null, and setAppTypeAdapter still runs.
            e.printStackTrace();
        }

        return null;
    }



    @Override
    protected void onPostExecute(String result) {
        activity.setAppTypeAdapter();
    }
}
