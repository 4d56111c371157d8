/*
 * Fetches the signed-in account's points with a GET sent with Globals.Token in the Authorization
 * header. On the background thread it copies CurrentPoints and AccumulatedPoints from the JSON
 * answer into Globals.User, and then calls the Points screen's setPoints on the main thread.
 * Globals.User must be set before execute, since it is used without a check.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the signed in user's current and accumulated points into Globals.User, then lets the
 * Points screen show them.
 */
public class MyPoints extends AsyncTask<String, String, String> {

    public Points activity;

    public MyPoints(Points activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {

        String api = "https://api.clinic.example/v1/Accounts/points/" + Globals.languageID;

        try {
            Log.e("apptrace--------------------------------------------------------------------------------", "mypoints.java-----------");
            URL url = new URL(api);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 10 s and each read up to 20 s before an IOException ends
            // the task.
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(10000);
            // The token is sent as the whole header value; no scheme is added here.
            conn.setRequestProperty("Authorization", Globals.Token);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.connect();

            Log.e("apptrace--the response code in mypoints is ========", Integer.toString(conn.getResponseCode()));

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder total = new StringBuilder();
                String dataline;
                // readLine drops the line breaks, which leaves the JSON text intact.
                while ((dataline = reader.readLine()) != null) {
                    total.append(dataline);
                }
                Log.e("apptrace--------", "the object points is =====" + total.toString());

                // If CurrentPoints is missing, nothing is stored. If only AccumulatedPoints is
                // missing, the current points are already stored when the JSONException arrives.
                // Numbers come back as text, so 120 becomes "120".
                JSONObject points = new JSONObject(total.toString());
                Globals.User.setCurrentPoints(points.getString("CurrentPoints"));
                Globals.User.setAccumulatedPoints(points.getString("AccumulatedPoints"));
                return total.toString();
            } else {
                Log.e("apptrace--mypoints.java the code message is -========", Integer.toString(conn.getResponseCode()));
                return "";
            }

        } catch (MalformedURLException e) {
            Log.e("apptrace--mypoints.java--", "Mal formed url");
            e.printStackTrace();
            return "Invalid Url";
        } catch (IOException e) {
            Log.e("apptrace--", "io exception in mypoints.java");
            return e.toString();
        } catch (JSONException e) {
            Log.e("apptrace--", "json exception in mypoints.java");
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs for every result, errors included, so after a failure the screen shows whatever
        // points Globals.User held before.
        activity.setPoints();
    }
}
