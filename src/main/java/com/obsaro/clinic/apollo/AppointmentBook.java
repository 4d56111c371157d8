/*
 * Books an appointment off the UI thread by POSTing a form-encoded body, with Globals.languageID
 * in the path and Globals.Token as the Authorization header. doInBackground reduces the outcome to
 * one string: "created" on HTTP 201, otherwise a server or exception message. onPostExecute routes
 * that string on the UI thread to the owning ConfirmAppointmentActivity, which either opens the
 * appointment list or shows the error.
 */
package com.obsaro.clinic.apollo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentBook extends AsyncTask<String, String, String> {
    ConfirmAppointmentActivity activity ;

    public AppointmentBook (ConfirmAppointmentActivity act)
    {
        activity = act;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... arg0) {
        String line = "";
        // Carries the result out of the method. On a non-201 reply it is set to the status message
        // first, so the JSONException handler can still return that message.
        String data = "The data is nothing";
        StringBuilder sb = null;
        String url = "";

        url = "https://api.appointments.example/v1/Appointments/add/" + Globals.languageID;

        // Arguments are positional: date, type, then stylist ID. Fewer than three throws before
        // any request is made, and stylistID must not be null because equals is called on it.
        String appDate = arg0[0];
        String appType = arg0[1];
        String stylistID = arg0[2];


        try {
            Log.e("apptrace--------------------------------------------------------------------------------", "appointmentbook.java-----------");
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Authorization", Globals.Token);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            // Build the form-encoded request body
            String query = URLEncoder.encode("AppointmentDate", "UTF-8") + "=" + URLEncoder.encode(appDate, "UTF-8");
            // When the ID is the literal "No#Value", the StylistID field is left out and the body
            // is just AppointmentDate=...&AppointmentType=....
            if (!stylistID.equals("No#Value")) {
                query = query + "&" + URLEncoder.encode("StylistID", "UTF-8") + "=" + URLEncoder.encode(stylistID, "UTF-8");
            }
            query = query + "&" + URLEncoder.encode("AppointmentType", "UTF-8") + "=" + URLEncoder.encode(appType, "UTF-8");

            conn.connect();
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(query);
            writer.flush();
            writer.close();

            // Asking for the response message sends the request and reads the status, so this call
            // must come after the body is written and closed.
            Log.e("apptrace--the response message is =============", conn.getResponseMessage());
            Log.e("apptrace--the response code is  =============", Integer.toString(conn.getResponseCode()));

            //HTTP 201 for resource created
            if (conn.getResponseCode() == 201) {
                // Only 201 counts as success. The body is read just for logging, and the result is
                // the fixed "created" token that onPostExecute checks for.
                InputStream stream = conn.getInputStream();
                BufferedReader reader = null;
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
                sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                stream.close();
                Log.e("apptrace--the available obj is -----", sb.toString());
                data = "created";
            } else
            {
                Log.e("apptrace--stylists.java the code message is -========", Integer.toString(conn.getResponseCode()));
                Log.e("apptrace--stylists.java the  message is -========", conn.getResponseMessage());
                // shown when the error body carries no message
                data = conn.getResponseMessage();
                // readStream returns "" when there is no error stream. new JSONObject("") then
                // throws, as does a body with no "Message" key, and both cases fall back to the
                // status message.
                String response= readStream(conn.getErrorStream());
                JSONObject obj = new JSONObject(response);
                String err_msg = obj.getString("Message");
                data = err_msg;
            }

            return data;

        } catch (MalformedURLException e) {
            Log.e("apptrace--bookAppointment.java--", "Mal formed url");
            e.printStackTrace();
            return "Invalid Url--bookappointment.java";
        } catch (IOException e) {
            Log.e("apptrace--", "io exception in bookappointment.java");
            // The exception text becomes the result, so onPostExecute shows it through
            // displayError.
            return e.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return data;
        }

    }

    @Override
    protected void onPostExecute(String result) {
        // The comparison is written on the literal, so a null result goes to displayError instead
        // of throwing.
        if ("created".equals(result))
        {
            activity.openMyAppointment();
        }
        else
        {
            activity.displayError(result);
        }
    }

    /**
     * Joins an error stream into one string without line separators, using the default charset. A
     * null stream gives "", and a read failure returns whatever was read before it.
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
}
