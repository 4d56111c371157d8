/*
 * Fetches the stylist list on a background thread, sending Globals.Token as the Authorization
 * header, and on a 200 response parses the body into a JSONArray stored in Globals.stylists. Any
 * other status is only logged, along with its message and its error body, which readStream reads.
 * After the background step, onPostExecute asks the AppointmentActivity given to the constructor
 * to rebuild its stylist spinner. The parsed list is handed over only through Globals.stylists,
 * since the returned string holds just an error text or null and is never read.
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

//***********************************
//this class is to get stylist
//***********************************

public class Stylists extends AsyncTask<String, String, String> {
    /**
     * Set by the constructor and used only in onPostExecute, which runs on the UI thread.
     */
    public AppointmentActivity activity;

    //set activity
    public Stylists (AppointmentActivity activityIn)
    {
        activity = activityIn;
    }


    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected String doInBackground(String... params)
    {
        String Url_name="https://api.salon.example/stylists";
        try
        {
            //create object and open connection
            Log.e("dev--------------------------------------------------------------------------------", "stylists.java-----------");
            URL url = new URL(Url_name);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            //set timeout
            urlConnection.setConnectTimeout(1000);
            // Past 1000 ms to connect or 3000 ms between reads, a SocketTimeoutException is
            // thrown; it is an IOException, so it ends in the catch below.
            urlConnection.setReadTimeout(3000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            //set token
            urlConnection.setRequestProperty( "Authorization", Globals.Token);
            urlConnection.connect();

            // Only an exact 200 counts as success: a 201 or 204, for example, takes the logging
            // branch and leaves Globals.stylists as it was.
            int code = urlConnection.getResponseCode();
            if (code ==  200) {
                InputStream in = urlConnection.getInputStream();
                // readLine drops line breaks, so a multi-line body is joined into one string; JSON
                // only allows newlines as whitespace between tokens, so parsing is unaffected.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                String jsonStr = sb.toString();
                // make an array out of the response
                Globals.stylists = new JSONArray(jsonStr);
                Log.e("dev--the stylist obj is -----", jsonStr);
            }
            else
            {
                Log.e("dev--stylists.java the code message is -========", Integer.toString(urlConnection.getResponseCode()));
                Log.e("dev--stylists.java the  message is -========",  urlConnection.getResponseMessage());
                // readStream turns a missing error body into an empty string, so this log call
                // gets no null message.
                Log.e("dev--stylists.java the error message is -========", readStream(urlConnection.getErrorStream()));
            }

        }
        catch (MalformedURLException ex)
        {
            Log.e("dev--stylist.java--","Mal formed url in stylist.java" );
            ex.printStackTrace();
            // onPostExecute ignores this value, so the spinner is still refreshed with whatever
            // Globals.stylists held before.
            return "Invalid Url--stylists.java";
        }
        catch (IOException ex) {
            Log.e("dev--", "io exception in stylists.java");
            return ex.toString();
        }catch (JSONException json)
        {
            Log.e("dev--", "json exception in stylists.java");
            // Falls through to return null, and Globals.stylists keeps its old value because it is
            // only assigned after a successful parse.
            json.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on every outcome, including timeouts and bad JSON, so setStylistSpinner must cope
        // with an old or unset Globals.stylists.
        try {
            //populate the appointment user control
            activity.setStylistSpinner();
        }catch (JSONException json)
        {
            json.printStackTrace();
        }
    }

    /**
     * Returns an empty string for a null stream, and otherwise the lines joined without
     * separators. If a read fails partway, it returns the text collected so far. The reader is
     * closed in finally on both paths.
     */
    private static String readStream(InputStream is) {
        StringBuilder current = new StringBuilder();
        BufferedReader reader = null;
        //convert inputstream to string
        if (is == null) {
            return "";
        }
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                current.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return current.toString();
    }
}
