/*
 * Runs a background POST that sends one id to an image endpoint, then tells the screen that
 * started it to show its image. The constructor stores the caller in one of four typed fields
 * chosen by a name string. doInBackground performs the request off the main thread, and
 * onPostExecute, back on the main thread, calls putImage on whichever field was set. The response
 * body is collected but onPostExecute never reads it, so the screen's putImage has to get the
 * image itself.
 */
package com.obsaro.clinic.apollo;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

public class RetrieveImage extends AsyncTask<String, String, String> {

    /**
     * Each instance sets at most one of these four fields and leaves the others null;
     * onPostExecute selects by the same activityName, so it always reaches the field the
     * constructor filled.
     */
    public ProfileActivity profileActivity;
    public Points pointsActivity;
    public MyAppointmentActivity myAppointmentActivity;
    public ReferFriendActivity referFriendActivity;
    public String activityName;

    /**
     * context must be an instance of the class matching activity, or the cast throws
     * ClassCastException. A name that matches none of the four leaves every field null, and
     * onPostExecute then does nothing.
     */
    public RetrieveImage(Context context, String activity){
        activityName = activity;
        if (activityName==("ProfileActivity"))
            profileActivity = (ProfileActivity) context;
        else if (activityName==("Points"))
            pointsActivity = (Points) context;
        else if (activityName==("myAppointmentActivity"))
            myAppointmentActivity = (MyAppointmentActivity) context;
        else if (activityName==("ReferFriend"))
            referFriendActivity = (ReferFriendActivity) context;
                }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL("https://api.clinic.example/apollo/retrieve_image.php");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            // Builds the form body "id=<value>" from params[0]; an empty params array throws here,
            // and neither catch below handles that exception.
            String id = URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8");

            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.connect();

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
            outputStreamWriter.write(id);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            // A non-2xx status makes getInputStream throw IOException, which the catch below
            // returns as text; lines are joined without separators.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "Invalid Url";
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {

        // putImage runs whether the request succeeded or not, because result is never checked.
        if(activityName==("ProfileActivity"))
            try {
                profileActivity.putImage();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        else if(activityName==("Points"))
            pointsActivity.putImage();
        else if (activityName==("myAppointmentActivity"))
            myAppointmentActivity.putImage();
        else if (activityName==("ReferFriend"))
            referFriendActivity.putImage();
    }
}
