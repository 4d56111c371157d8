/*
 * Downloads the translations for Globals.languageID and replaces Globals.translation with the
 * parsed JSONObject. Success is judged by the absence of an error stream rather than by the status
 * code. Failures are only logged and leave the old Globals.translation in place. onPostExecute
 * does nothing, so readers such as the delayed getTranslation call in TipsActivity have to check
 * Globals.translation again later.
 */
package com.obsaro.clinic.apollo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//***********************************
//this class is to get all translation
//***********************************

public class Translation extends AsyncTask<String, String, String>
{

    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected String doInBackground(String... params)
    {
        // Globals.languageID is read when the task runs, not when it is created, so a language
        // change before execution picks up the new id.
        String Url_name="https://api.salon.example/v1/Translations/"+ Globals.languageID;
        try
        {
            //create object and open connection
            Log.e("dev--------------------------------------------------------------------------------", "translation.java--------"+ Globals.languageID+"---");
            URL url = new URL(Url_name);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            //set timeout
            urlConnection.setReadTimeout(5000);
            // The read timeout is 5000 ms and the connect timeout is 2000 ms; exceeding either
            // throws an IOException, which is caught below.
            urlConnection.setConnectTimeout(2000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.connect();

            //display response
            Log.e("dev------------------------------------------------------------------------", "Translation.java-------------------");
            // getErrorStream is null when the server reports no error, and also when an error
            // carries no body; in that case getInputStream throws an IOException, which is handled
            // by the catch below.
            if(urlConnection.getErrorStream() == null)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                // The body is parsed only after it has been read in full, and a JSONException here
                // leaves the previous Globals.translation unchanged.
                String jason = sb.toString();
                Log.e("dev--the result translation is =========", jason);
                //put the response into the global
                Globals.translation = new JSONObject(jason);
            }
            else
            {
                // This logs the stream object's description, not the error body itself.
                Log.e("dev--the error message is is==",urlConnection.getErrorStream().toString());
            }
        }
        catch (MalformedURLException ex)
        {
            Log.e("dev-- MalformedURLException in translation.java ==", ex.toString());
            ex.printStackTrace();
            return "Invalid Url";
        }
        catch (IOException ex)
        {
            Log.e("dev-- IOExceptionin translation.java ==", ex.toString());
            // Returns the exception text, but nothing reads it, since onPostExecute is empty.
            return ex.toString();
        }
        catch (JSONException json) {
            Log.e("json error in translation.java" , "JSON");
            json.printStackTrace();
        }
        // An empty string marks both success and a JSON failure, so callers can tell them apart
        // only by Globals.translation.
        return "";
    }

    @Override
    protected void onPostExecute(String result)
    {

    }
}
