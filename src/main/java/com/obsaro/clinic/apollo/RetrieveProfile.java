/*
 * Fetches the signed-in user's profile with the stored token, builds a User from the JSON reply,
 * downloads the profile picture when one is set, and stores the result in Globals.User. The
 * constructor picks the calling screen by its class's simple name. doInBackground does all network
 * and parsing work and returns an empty string on success or error text on failure. onPostExecute
 * refreshes the screen only when that string is empty, and Globals.Token must hold a token before
 * execute is called.
 */
package com.obsaro.clinic.apollo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveProfile extends AsyncTask<String, String, String> {

    public ProfileActivity profileActivity;
    public ReferFriendActivity referFriendActivity;public String actName;

    /**
     * The match uses contains on the simple name; a context matching neither name leaves both
     * fields null and onPostExecute calls nothing.
     */
    public RetrieveProfile(Context context){
        actName = context.getClass().getSimpleName();
        if(actName.contains("ProfileActivity")){profileActivity = (ProfileActivity) context;}
        else if(actName.contains("ReferFriendActivity")){referFriendActivity = (ReferFriendActivity) context;}
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        String Token = Globals.Token;
        try {
            URL url = new URL("https://api.clinic.example/accounts/profile");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 150 s to read, 60 s to connect.
            urlConnection.setReadTimeout(150000);
            urlConnection.setConnectTimeout(60000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            // The token is sent as the raw Authorization header value, with nothing prefixed.
            urlConnection.setRequestProperty(
                    "Authorization",Globals.Token
            );
            urlConnection.connect();
            Log.e("dev------------------------------------------------------------------------","retrieveprofile.java-------------------");
            if(urlConnection.getErrorStream()!=null)
                Log.e("dev--the error message is is==",urlConnection.getErrorStream().toString());

            Log.e("dev--the response code and message is==",Integer.toString(urlConnection.getResponseCode())+"--"+urlConnection.getResponseMessage());

            // The body is decoded as ISO-8859-1 through an 8-character buffer, and lines are
            // concatenated without newlines.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"iso-8859-1"),8);
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            String objectResponse = stringBuilder.toString();
            Log.e("dev--the user info is ==", objectResponse);

            // Country and Language objects are required, and a missing one throws JSONException.
            // State is read only when the country name contains "United States", so other users
            // keep their state fields unset.
            JSONObject object = new JSONObject(objectResponse);
            JSONObject countryObject = object.getJSONObject("Country");
            JSONObject stateObject = null;
            if(countryObject.getString("Name").contains("United States"))
                 stateObject = countryObject.getJSONObject("State");
            JSONObject languageObject = object.getJSONObject("Language");
            User user = new User();

            // Each getString throws JSONException on a missing key, which aborts the whole parse
            // before Globals.User is touched.
            user.setId(object.getString("ID"));
            user.setFullName(object.getString("FullName"));
            user.setDob(object.getString("DateOfBirth"));
            user.setEmail(object.getString("Email"));
            user.setMobile(object.getString("Mobile"));
            // a profile without a picture has a JSON null here
            user.setImageURL(object.isNull("ProfileImageUrl") ? "#-#noImage" : object.getString("ProfileImageUrl"));
            user.setExternalID(object.getString("ExternalID"));
            user.setCountryID(countryObject.getString("ID"));
            user.setCountryName(countryObject.getString("Name"));
            user.setLanguageID(languageObject.getString("ID"));
            user.setLanguageName(languageObject.getString("Name"));
            if(stateObject!=null) {
                user.setStateID(stateObject.getString("ID"));
                user.setStateName(stateObject.getString("Name"));
            }
            if (!object.isNull("ProfileImageUrl")) {
                InputStream input = new URL("https://api.clinic.example"+user.getImageURL()).openStream();
                user.setProfilePicture(BitmapFactory.decodeStream(input));
            }
            // Globals.User is replaced only after every step above succeeds; any exception keeps
            // the previous user.
            Globals.User = user;
            // The empty string is the success signal onPostExecute checks for.
            return "";
        } catch (MalformedURLException e) {
            Log.e("dev-- MalformedURLException==",e.toString());
            e.printStackTrace();
            return "Invalid Url";
        } catch (IOException e) {
            Log.e("dev-- IOException==",e.toString());
            return e.toString();}
        catch (JSONException e) {
            Log.e("json error" , "JSON");
            e.printStackTrace();
            return e.toString();
        }

        }

    @Override
    protected void onPostExecute(String result) {
        // Any non-empty result is error text and is dropped without telling the screen.
        if(!result.isEmpty()) {
            return;
        }
        // ProfileActivity's setProfileInfo declares checked exceptions, so it needs its own try;
        // they are only printed.
        if(actName.contains("ProfileActivity")) {
            try {
                profileActivity.setProfileInfo();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if(actName.contains("ReferFriendActivity"))
            referFriendActivity.setProfileInfo();
    }
}
