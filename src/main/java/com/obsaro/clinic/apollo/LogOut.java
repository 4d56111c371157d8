/*
 * Signs the user out with a background GET request that carries the stored token. The shared
 * Globals.Token is reset to its "#;#TOKEN" placeholder only when the server sends no error body.
 * onPostExecute then always calls the profile screen's openMainActivity, whatever the request
 * returned.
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

public class LogOut extends AsyncTask<String, String, String> {
    public ProfileActivity activity;
    public LogOut (ProfileActivity activity)
    {
        this.activity = activity;
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... args) {
        // The current language id is appended as the last path segment.
        String logoutUrl = "https://service.clinic.example/v1/Accounts/logout/"+Globals.languageID;
        HttpURLConnection httpcon;
        String result = null;
        Log.e("dev-- --------------------------Logout.java","------------------------------------");


        try {
            //Connect
            httpcon = (HttpURLConnection) new URL(logoutUrl).openConnection();
            // Connecting may take up to 2.5 seconds and each read up to 5 seconds before an
            // IOException ends the attempt.
            httpcon.setReadTimeout(5000);
            httpcon.setConnectTimeout(2500);
            httpcon.setRequestProperty("Authorization", Globals.Token);
            httpcon.setRequestMethod("GET");
            httpcon.setDoInput(true);
            httpcon.connect();

            //Response Code
            Log.e("dev--the response code and message in recent chat is==", Integer.toString(httpcon.getResponseCode()) + "--" + httpcon.getResponseMessage());

            //Read
            if (httpcon.getErrorStream() != null) {
                // An error body means the server rejected the request, so the token is kept and an
                // empty string is returned.
                result = readStream(httpcon.getErrorStream());
                Log.e("dev--the error message is is==", result);
                return "";
            }
            else
            {
                result = readStream(httpcon.getInputStream());

                //after successful logout, delete the token
                Globals.Token = "#;#TOKEN";
            }

            Log.e("dev--the messag conv objevt is ======", result);
        } //The URL is Wrong
        catch (MalformedURLException e) {

            Log.e("dev-- MalformedURLException==", e.toString());
            e.printStackTrace();
            result = "Invalid Url";

        } //Slow or No Internet
        catch (IOException e) {
            Log.e("dev-- IOException==", e.toString());
            // Network failures return the exception text instead of throwing, so onPostExecute
            // still runs.
            result = e.toString();
        }

        return result;

    }



    /**
     * Joins the lines with no separators, so line breaks in the response are dropped. A read
     * failure returns whatever was read up to that point.
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        String line = "";
        try {
            r = new BufferedReader(new InputStreamReader(is));

            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }



    @Override
    protected void onPostExecute(String result){
        // The result is ignored, so this navigation happens even when the logout failed.
        activity.openMainActivity();
    }
}
