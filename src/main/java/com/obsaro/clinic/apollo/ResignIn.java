/*
 * Fetches the signed-in account's profile in the background and, on HTTP 200, rebuilds
 * Globals.User along with the global token, country, language and clinic list. It takes three
 * strings in order: language ID, checksum and token. The string returned from doInBackground picks
 * the outcome in onPostExecute: "Wrong email or password" forces a logout on the owning
 * MainActivity, while any other string, including error text, applies the stored language and
 * opens the profile.
 */
package com.obsaro.clinic.apollo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ResignIn extends AsyncTask<String, String, String> {

    /**
     * The constructor casts its context, so this task can only be created from a MainActivity.
     */
    public MainActivity activity;

    public ResignIn(Context context) {
        activity = (MainActivity) context;

    }

    @Override

    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... args) {
        HttpURLConnection conn = null;
        String langId = args[0];
        String checksum = args[1];
        String myToken = args[2];
        // The checksum becomes the last path segment, so language "1" with checksum "abc" requests
        // .../Accounts/profile/1/abc.
        String para = "/" + checksum;
        String urlPath = "https://api.clinic.example/v1/Accounts/profile/" + langId + para;
        try {

            Log.e("dev--------------------------------------------------------------------------------", "Resignin.java-----");
            URL url = new URL(urlPath);

            conn = (HttpURLConnection) url.openConnection();
            // A connection that takes longer than 2.5 s or a read that takes longer than 5 s
            // throws an IOException, whose text becomes the result.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(2500);
            conn.setRequestMethod("GET");


            // The token is sent as the whole Authorization value, with no scheme prefix added.
            conn.setRequestProperty("Authorization", myToken);
            conn.setDoOutput(false);
            conn.setDoInput(true);

            conn.connect();
            // Default result is the HTTP status message, so a 200 normally returns that text, and
            // onPostExecute then opens the profile.
            String result = conn.getResponseMessage();

            Log.e("dev--the response message is resignin ========", String.valueOf(conn.getResponseCode()));
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                String strJson = sb.toString();
                Log.e("dev-- the object in resignin is --------", strJson);
                JSONObject myObj = new JSONObject(strJson);

                // Saved only after a 200 whose body parsed as JSON; it is set before the fields
                // below are read.
                Globals.Token = myToken;

                JSONObject countryObject = myObj.getJSONObject("Country");
                JSONObject stateObject = null;
                // A State object is required and read only when the country name contains "United
                // States"; otherwise the state fields stay unset.
                if (countryObject.getString("Name").contains("United States"))
                    stateObject = countryObject.getJSONObject("State");
                JSONObject languageObject = myObj.getJSONObject("Language");

                User u1 = new User();

                u1.setId(myObj.getString("ID"));
                u1.setFullName(myObj.getString("FullName"));
                u1.setDob(myObj.getString("DateOfBirth"));
                u1.setEmail(myObj.getString("Email"));
                u1.setMobile(myObj.getString("Mobile"));
                u1.setAuthenticated(myObj.getBoolean("Authenticated"));
                u1.setRewardLevel(myObj.getInt("RewardLevel"));
                // isNull is true both for a JSON null and for a missing key, and either case
                // stores the no-image sentinel.
                if (myObj.isNull("ProfileImageUrl"))
                    u1.setImageURL("#-#noImage");
                else {
                    u1.setImageURL(myObj.getString("ProfileImageUrl"));
                    // A HEAD request checks that the image exists; a 404 stores the sentinel,
                    // otherwise the bitmap is downloaded right away on this background thread.
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpHead httphead = new HttpHead("https://api.clinic.example" + u1.getImageURL());
                    HttpResponse response = httpclient.execute(httphead);
                    if (response.getStatusLine().getStatusCode() == 404)
                        u1.setImageURL("#-#noImage");
                    else
                        u1.setProfilePicture(BitmapFactory.decodeStream(new URL("https://api.clinic.example" + u1.getImageURL()).openStream()));

                }

                u1.setExternalID(myObj.getString("ExternalID"));

                u1.setCountryID(countryObject.getString("ID"));
                u1.setCountryName(countryObject.getString("Name"));
                u1.setLanguageID(languageObject.getString("ID"));
                u1.setLanguageName(languageObject.getString("Name"));
                if (stateObject != null) {
                    u1.setStateID(stateObject.getString("ID"));
                    u1.setStateName(stateObject.getString("Name"));
                }
                // Globals.User is replaced only after every field parsed, so an earlier
                // JSONException leaves the previous user in place.
                Globals.User = u1;
                Globals.countryID = countryObject.getString("ID");
                Globals.countryName = countryObject.getString("Name");

                Globals.languageName = languageObject.getString("Name");
                Globals.languageID = languageObject.getString("ID");

                // Picks the clinics of the country whose name matches; if none matches,
                // Globals.clinics keeps its previous value, and an unreadable entry is logged and
                // skipped.
                for (int j = 0; j < Globals.countries.length(); j++) {
                    try {

                        JSONObject country = Globals.countries.getJSONObject(j);
                        if (country.getString("Name").equals(Globals.countryName))
                            Globals.clinics = country.getJSONArray("Clinics");


                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }

            } else {
                // Only a 401 maps to the logout string; other codes return their status message.
                if (conn.getResponseCode() == 401) {
                    result = "Wrong email or password";
                }
				Log.e("dev--the error is ======= ==", String.valueOf(conn.getErrorStream()));
                Log.e("dev--the responce message is ==", conn.getResponseMessage());

            }
            Log.e("dev--the responce code is ==", Integer.toString(conn.getResponseCode()));
            Log.e("dev--the responce message is ==", conn.getResponseMessage());
            return result;
        } catch (MalformedURLException e) {

            Log.e("dev-- MalformedURLException==", e.toString());
            e.printStackTrace();
            return "Invalid Url";

        } catch (IOException e) {
            Log.e("dev-- IOException==", e.toString());
            return e.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // an unreadable profile cannot restore the session either: log out as for a 401
            return "Wrong email or password";
        }

    }


    @Override
    protected void onPostExecute(String result) {
        // Exact match with the string set for a 401 or an unreadable profile; every other result
        // goes to the profile.
        if (result.equals("Wrong email or password"))
            activity.forceLogOut();
        else {

            // The language ID stored in doInBackground is applied before the profile opens; on
            // failure paths it still holds its previous value.
            activity.setLocale(Globals.languageID);
            activity.openMyProfile();
        }
    }
}
