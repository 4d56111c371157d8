/*
 * Performs a two-field login by POSTing email and password as a form body, and on a 200 reply
 * stores the JSON field "token" in Globals.Token. doInBackground returns the reply's reason
 * phrase, a fixed message for 401, or exception text. onPostExecute opens the profile on the
 * calling ProfileLogIn or SignupProfileActivity screen only when that text equals "OK". Unlike
 * SignIn it parses no profile, leaves Globals.User alone, and shows no feedback on failure.
 */
package com.obsaro.clinic.apollo;

import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SignInProfile extends AsyncTask<String, String, String> {

    public ProfileLogIn profileLogInActivity;
    public SignupProfileActivity signupActivity;
    public String actName;

    /**
     * Matches exact simple names; any other context leaves both fields null, and onPostExecute
     * then does nothing because actName matches neither branch.
     */
    public SignInProfile(Context context){
        actName = context.getClass().getSimpleName();
        if(context.getClass().getSimpleName().equals("ProfileLogIn"))
            profileLogInActivity = (ProfileLogIn) context;
        else if(context.getClass().getSimpleName().equals("SignupProfileActivity"))
            signupActivity = (SignupProfileActivity) context;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {

        // params must hold at least email and password, in that order.
        String email = params[0];
        String password = params[1];
        String error="";

        try {
            Log.e("dev-------------"+email+"-------------------------------------------------------------","signin.java-------------");
            URL url = new URL("https://api.clinic.example/accounts/login");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 20 s to read, 10 s to connect.
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(10000);
            // Only the last method set before connect is sent, and that is the POST below.
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestMethod("DELETE");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // The keys are lowercase "email" and "password", unlike the capitalised keys SignIn
            // sends.
            String emailF = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
            String passwordF = emailF + "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");

            urlConnection.setRequestMethod("POST");

            urlConnection.connect();

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
            outputStreamWriter.write(passwordF);
            outputStreamWriter.flush();
            outputStreamWriter.close();

            // The reason phrase is the default result, so a 200 reply with the phrase "OK" is what
            // onPostExecute treats as success.
            error = urlConnection.getResponseMessage();
            if (urlConnection.getResponseCode() == 200) {

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String objectResponse = stringBuilder.toString();
                JSONObject object = new JSONObject(objectResponse);
                // A reply without "token" throws JSONException, which returns its text and leaves
                // Globals.Token unchanged.
                Globals.Token = object.getString("token");
                // The response carries the token, so only its size is logged
                Log.e("dev--the user info is ==",Integer.toString(stringBuilder.length()));
            }
            else{
                // Only 401 gets a fixed message; other statuses return the reason phrase.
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

    @Override
    protected void onPostExecute(String result) {

        // Any result other than "OK" is dropped without telling the user.
        if(actName.equals("ProfileLogIn")) {
            if(result.equals("OK"))
                profileLogInActivity.openMyProfile();
        }
        else if(actName.equals("SignupProfileActivity") && result.equals("OK"))
            signupActivity.openMyProfile();
    }
}
