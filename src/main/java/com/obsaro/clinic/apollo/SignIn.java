/*
 * Logs a user in with email, password, device token and device type. On a 200 reply it stores the
 * token, the password, a User built from the returned profile, the country and language, and the
 * matching clinic list in Globals. The constructor keeps the calling screen by the exact simple
 * name of its class. doInBackground returns the HTTP reason phrase, a fixed text for 401, or
 * exception text, and onPostExecute treats only "OK" as success. exists checks the picture URL
 * with a HEAD request before the picture is downloaded.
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
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends AsyncTask<String, String, String> {

    public ProfileLogIn profileLogInActivity;
    public SignupProfileActivity signupActivity;
    public String actName;
    public MainActivity mainActivity;

    /**
     * Exact equals matching, so a subclass of one of these screens is not recognised and leaves
     * every field null.
     */
    public SignIn(Context context){
        actName = context.getClass().getSimpleName();
        if(context.getClass().getSimpleName().equals("ProfileLogIn"))
            profileLogInActivity = (ProfileLogIn) context;
        else if(context.getClass().getSimpleName().equals("SignupProfileActivity"))
            signupActivity = (SignupProfileActivity) context;
        else if(context.getClass().getSimpleName().equals("MainActivity"))
            mainActivity = (MainActivity) context;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {

        // params must hold four values in the order email, password, device token, device type;
        // fewer throws ArrayIndexOutOfBoundsException, which none of the catches handle.
        String email = params[0];
        String password = params[1];
        String deviceToken = params[2];
        String deviceType = params[3];
        String error="";

        try {
            Log.e("dev--------------------------------------------------------------------------------","signin.java-----------");
            URL url = new URL("https://api.clinic.example/v1/Accounts/login/50");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 5 s to read, 2.5 s to connect.
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(2500);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            String emailF = URLEncoder.encode("Email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
            String passwordF = emailF + "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
            String deviceTokenF = passwordF + "&" + URLEncoder.encode("DeviceToken", "UTF-8") + "=" + URLEncoder.encode(deviceToken, "UTF-8");
            String deviceTypeF = deviceTokenF + "&" + URLEncoder.encode("DeviceType", "UTF-8") + "=" + URLEncoder.encode(deviceType, "UTF-8");
            urlConnection.setRequestMethod("POST");

            urlConnection.connect();

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
            outputStreamWriter.write(deviceTypeF);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            // error starts as the reason phrase, so a 200 reply whose phrase is "OK" ends up
            // returning "OK", the value onPostExecute treats as success.
            error = urlConnection.getResponseMessage();
            Log.e("dev--the response message is ========", String.valueOf(urlConnection.getResponseCode()));

            if (urlConnection.getResponseCode() == 200) {

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String objectResponse = stringBuilder.toString();
                // The response carries the authorization token, so only its size is logged
                Log.e("dev-- the object is --------", Integer.toString(objectResponse.length()));



                JSONObject object = new JSONObject(objectResponse);
                // Token and password are stored before the profile is parsed, so a later
                // JSONException leaves them set while Globals.User keeps its old value.
                Globals.Token = object.getString("AuthorizationToken");
                Globals.password = password;


                object = object.getJSONObject("Profile");
                JSONObject countryObject = object.getJSONObject("Country");
                String countryName =countryObject.getString("Name");
                JSONObject stateObject = null;
                // State is required only for country names containing "United States"; for others
                // stateObject stays null and the state fields are skipped.
                if(countryName.contains("United States"))
                    stateObject = countryObject.getJSONObject("State");
                JSONObject languageObject = object.getJSONObject("Language");
                User user = new User();
                user.setId(object.getString("ID"));
                user.setFullName(object.getString("FullName"));
                user.setDob(object.getString("DateOfBirth"));
                user.setEmail(object.getString("Email"));
                user.setMobile(object.getString("Mobile"));
                // Authenticated and RewardLevel are mandatory in this reply; a missing or mistyped
                // one throws JSONException and the login returns that text.
                user.setAuthenticated(object.getBoolean("Authenticated"));
                user.setRewardLevel(object.getInt("RewardLevel"));

                Log.e("dev-- the hereeeeeeeeeeeeeeeeeeeeeeee=====", "oooooooooo00000000");
                // The picture path ends in one of three ways: a null or absent value gives the
                // marker "#-#noImage", a HEAD check that does not return 200 gives the same
                // marker, and otherwise the image is downloaded and decoded.
                if(!object.isNull("ProfileImageUrl")) {
                    user.setImageURL(object.getString("ProfileImageUrl"));
                    Log.e("dev-- the hereeeeeeeeeeeeeeeeeeeeeeee=====", "oooooooooo0000000043434343");
                    boolean urlState =exists("https://api.clinic.example" + user.getImageURL());
                    Log.e("dev-- the hereeeeeeeeeeeeeeeeeeeeeeee=====", "oooooooooo0000000043434343545454");
                    if(!urlState)
                        user.setImageURL("#-#noImage");
                    else {
                        Log.e("dev----------onehere", "00000000");
                        InputStream input = new URL("https://api.clinic.example" + user.getImageURL()).openStream();
                        Log.e("dev----------onehere", "00000000wwwewww");
                        user.setProfilePicture(BitmapFactory.decodeStream(input));
                    }
                }
                else
                    user.setImageURL("#-#noImage");

                user.setExternalID(object.getString("ExternalID"));
                user.setCountryID(countryObject.getString("ID"));
                user.setCountryName(countryObject.getString("Name"));
                user.setLanguageID(languageObject.getString("ID"));
                user.setLanguageName(languageObject.getString("Name"));
                if(stateObject!=null) {
                    user.setStateID(stateObject.getString("ID"));
                    user.setStateName(stateObject.getString("Name"));
                }
                Log.e("dev-- the hereeeeeeeeeeeeeeeeeeeeeeee=====","2222222222222222222222222222");
                Globals.User = user;

                // The country and language are also copied into separate Globals fields so other
                // code can read them without going through Globals.User.
                Globals.countryID = countryObject.getString("ID");
                Globals.countryName=countryObject.getString("Name");
                Globals.languageName=languageObject.getString("Name");
                Globals.languageID = languageObject.getString("ID");

                // Globals.countries must be loaded before login, or length() throws. The loop does
                // not stop at a match, so the last country with the same name wins; no match
                // leaves Globals.clinics unchanged, and a malformed entry is skipped rather than
                // failing the login.
                for (int i = 0; i < Globals.countries.length(); i++) {

                    try {
                        JSONObject country = Globals.countries.getJSONObject(i);
                        if(country.getString("Name").equals(Globals.countryName))
                            Globals.clinics = country.getJSONArray("Clinics");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            else{
                // Only 401 gets a fixed message; any other status returns the server's reason
                // phrase, e.g. "Internal Server Error" for a 500.
                if (urlConnection.getResponseCode() == 401) {
                    error="Wrong email or password";
                }
                Log.e("dev--the error is ======= ==", String.valueOf(urlConnection.getErrorStream()));
                Log.e("dev--the responce message is ==", urlConnection.getResponseMessage());}
            Log.e("dev--the responce code is ==",Integer.toString(urlConnection.getResponseCode()));
            Log.e("dev--the responce message is ==",urlConnection.getResponseMessage());
            return error;
        } catch (MalformedURLException e) {
            Log.e("dev-- MalformedURLException==",e.toString());
            e.printStackTrace();
            return "Invalid Url";
        } catch (IOException e) {
            Log.e("dev-- IOException==",e.toString());
            return e.toString();}
         catch (JSONException e) {
            Log.e("dev-- JSONException==",e.toString());
            e.printStackTrace();
            return e.toString();
        }
    }
    /**
     * Sends a HEAD request and returns true only for status 200; any exception, including a bad
     * URL or a timeout, yields false. setFollowRedirects(false) is static, so it turns off
     * redirects for every HttpURLConnection created afterwards, and a redirect here counts as not
     * found.
     */
    public static boolean exists(String URLName){
        try {
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * A Translation task is started on every completion, success or failure. On ProfileLogIn the
     * locale is set from Globals.languageID before the profile opens, and failures are shown with
     * displayError. The other two screens ignore failures.
     */
    @Override
    protected void onPostExecute(String result) {

        new Translation().execute();
        if(actName.equals("ProfileLogIn")) {
            if(result.equals("OK")) {
                Log.e("dev--------- here is the ok ========","dev============");
                profileLogInActivity.setLocale(Globals.languageID);
                profileLogInActivity.openMyProfile();
            }
            else {
                Log.e("dev-- the rejection login error is ========",result);
                profileLogInActivity.displayError(result);
            }
        }
        else if(actName.equals("SignupProfileActivity") && result.equals("OK"))
            signupActivity.openMyProfile();
        else if(actName.equals("MainActivity") && result.equals("OK"))
            mainActivity.openMyProfile();
    }
}
