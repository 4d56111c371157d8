/*
 * Sends a referral (full name, email, anonymous flag) as a form-encoded POST to the referral
 * endpoint for the current language, with the stored token. It runs in the background and hands
 * the result to ReferFriendActivity.afficheResult. That result can be the success body, the error
 * body, the status message or an exception text.
 */
package com.obsaro.clinic.apollo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * execute must be called with three strings in the order full name, email and anonymous flag;
 * fewer arguments throw ArrayIndexOutOfBoundsException.
 */
public class ReferFriend extends AsyncTask<String, String, String> {

    public ReferFriendActivity activity;
    public ReferFriend(ReferFriendActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... args) {

        String api = "https://api.clinic.example/v1/Accounts/referral/"+Globals.languageID;

        String fullName= args[0];
        String email = args[1];
        String anonymous = args[2];

        URL url;
        try {
            Log.e("applog--------------------------------------------------------------------------------", "referfriend.java-----------");
            url = new URL(api);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Authorization",Globals.Token);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Each name and value is URL-encoded as UTF-8, so a name such as "Ann Lee" is sent as
            // "Ann+Lee" and any '&' or '=' in a value cannot break the body into extra fields.
            String urlParameters = URLEncoder.encode("FullName", "UTF-8") + "=" + URLEncoder.encode(fullName, "UTF-8") ;
            urlParameters += "&" + URLEncoder.encode("Email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8") ;
            urlParameters += "&" + URLEncoder.encode("Anonymous", "UTF-8") + "=" + URLEncoder.encode(anonymous, "UTF-8");


            // The method must be set before connect. The body is then written to the output
            // stream, and that output is what makes the connection send a request with a body.
            conn.setRequestMethod("POST");
            conn.connect();
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( urlParameters );
            wr.flush();
            wr.close();

            Log.e("applog--the response message is ------", conn.getResponseMessage());
            Log.e("applog--the response code is ======",Integer.toString(conn.getResponseCode()));


            // Only status 200 counts as success; any other status, including other 2xx codes,
            // takes the error branch.
            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                String resultGet = sb.toString();
                Log.e("applog--the result is ======",resultGet);
                return resultGet;
            }
            else {
                // Some error responses have no body, and then the status message is returned in
                // its place.
                if (conn.getErrorStream() == null) {
                    return conn.getResponseMessage();
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }


                String resultGet = sb.toString();
                Log.e("applog--the error is ======",resultGet);
                return resultGet;
            }



        } catch (MalformedURLException e) {
            Log.e("applog-- MalformedURLException==", e.toString());
            e.printStackTrace();
            return "Invalid Url";
        } catch (IOException e) {
            Log.e("applog-- IOException==", e.toString());
            return  e.toString();
        }

    }

    @Override
    protected void onPostExecute(String result)
    {
        // Every result, successful or not, goes to the activity as plain text, so afficheResult
        // must tell success from failure by the content.
        activity.afficheResult(result);
    }
}
