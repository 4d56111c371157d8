/*
 * Fetches the user's current and past appointments in the background and hands them to a
 * MyAppointmentActivity. doInBackground sends a GET to the history endpoint for
 * Globals.User.languageID, with Globals.Token as Authorization, and parses a 200 body into a
 * JSONObject. Any other status, a network error or an unparseable body leaves the result null.
 * onPostExecute then shows an error on null, and otherwise fills the current-appointment section
 * and the history list.
 */
package com.obsaro.clinic.apollo;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviousAppointments extends AsyncTask<String, JSONObject, JSONObject> {

    /**
     * Its views and methods are touched only in onPostExecute, on the main thread.
     */
    public MyAppointmentActivity activity;
    String displayMessage;



    public PreviousAppointments(MyAppointmentActivity myAppointmentActivity){
        super();
        this.activity = myAppointmentActivity;
    }

    @Override
    protected void onPreExecute() {



    }

    @Override
    protected JSONObject doInBackground(String... params) {






        String urlreg = "https://api.clinic.example/v1/Appointments/history/"+Globals.User.languageID ;


            JSONObject Json = null;


            String result ="";

        try {
            Log.e("devlog--------------------------------------------------------------------------------", "previous appointment.java" +"-----------");

            URL url = new URL(urlreg);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(false);
            conn.setDoInput(true);


            conn.setRequestProperty("Authorization", Globals.Token);


            conn.setRequestMethod("GET");

            conn.connect();


            Log.e("devlog--the meassage code and aa=======", conn.getResponseMessage());

            // Only 200 is parsed. A 200 response with a non-JSON body throws JSONException, which
            // is caught below, so the task still returns null.
            if (conn.getResponseCode() == 200) {

                InputStream responseStream = conn.getInputStream();

                result = readStream(responseStream);


                Json = new JSONObject(result);

                Log.e("devlog--the result of appointment is =======",result);



            }
            else{
                Log.e("devlog--clinics.java the code message is -========",Integer.toString( conn.getResponseCode()));
                Log.e("devlog--clinics.java the  message is -========", conn.getResponseMessage());


                // The error body may be absent; readStream then logs "".
                Log.e("devlog--clinics.java the error message is -========", readStream(conn.getErrorStream()));



            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


            // This is null unless the status was 200 and the body parsed as a JSON object.
            return Json;

    }
    @Override
    protected void onPostExecute(JSONObject result) {

        // A null result, from any failure in doInBackground, goes to displayError and skips both
        // sections.
        if (result != null){
            // isNull is true both when Current is absent and when it is JSON null. In that case
            // the current-appointment block and description are hidden, apptake is shown and the
            // loader is hidden here, because setCurrentApp is not called.
            if (!result.isNull("Current")) {
                try {
                    activity.setCurrentApp(result.getJSONObject("Current"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            else{
                activity.curAppLinear.setVisibility(View.GONE);
                activity.textDesc.setVisibility(View.GONE);
                activity.apptake.setVisibility(View.VISIBLE);
                activity.loader.setVisibility(View.GONE);

            }


            // A missing HistoryOfAppointments throws and is caught, leaving the list as it was; an
            // empty array also skips setRecycler.
            try {
                JSONArray appointments = result.getJSONArray("HistoryOfAppointments");
                if (appointments != null && appointments.length() != 0) {

                    ArrayList<Appointment> appointmentArrayList = null;  //create the arrayList of previous to bass it to the recycler View
                    try {
                        // An entry that createAppointmentsList cannot read throws, so setRecycler
                        // is skipped for the whole list.
                        appointmentArrayList = Appointment.createAppointmentsList(appointments);
                        activity.setRecycler(appointmentArrayList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else{
            activity.displayError();

        }

    }

    /**
     * Lines are joined without separators, and a null stream, such as an absent error body, yields
     * "".
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        if (is == null) {
            return "";
        }
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String read;


            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
