/*
 * Asks the clinic server whether the signed-in account may book, and passes the verdict back to
 * the screen that started the check. The constructor records the caller's simple class name and
 * keeps the caller as either a HomeActivity or a ProfileActivity; onPostExecute later uses that
 * name to pick which one to call. doInBackground sends a GET with Globals.Token as the
 * Authorization header and returns the body on HTTP 200, "noauthorized" on any other code, or a
 * marker string on failure. onPostExecute maps that string to unauthorizedUser,
 * openAuthorizedAppointment or forceLogOut.
 */
package com.obsaro.clinic.apollo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *
 *AsyncTask to check the account is un Blocked or not
 *
 */
public class AuthorizedUser extends  AsyncTask<String,String,String> {
        /**
         * The only selector used later: any name other than "HomeActivity" is treated as the
         * profile screen.
         */
        String actName;
        HomeActivity activity;
    ProfileActivity profileActivity;


    /**
     * The context must be a HomeActivity or ProfileActivity, because anything else fails the cast
     * in the else branch with ClassCastException. Only one of the two activity fields is ever set.
     */
    public AuthorizedUser(Context context) {
        actName=context.getClass().getSimpleName();
        if(actName.equals("HomeActivity")){
            activity=(HomeActivity) context;
        }else{
            profileActivity=(ProfileActivity) context;
        }
    }

    @Override
    protected void onPreExecute() {

    }
        @Override
        protected String doInBackground(String... strings) {

            try {


                Log.e("apptrace--------------------------------------------------------------------------------", "authorized user.java-----------");


                URL url = new URL( "https://api.clinic.example/v1/Accounts/isAuthorized");


                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(10000);

                // The token is sent exactly as stored, with no scheme prefix added here.
                conn.setRequestProperty("Authorization",Globals.Token);

                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.connect();


                Log.e("apptrace--the message in Stylists is ========",conn.getResponseMessage());
                Log.e("apptrace--the message in stylists is ========", Integer.toString(conn.getResponseCode()));




                // Only a 200 yields a body, and its lines are joined without separators, so a
                // multi-line reply becomes one string.
                if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                    InputStream in=conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"),8);
                    StringBuilder total=new StringBuilder();
                    String dataline=null;
                    while((dataline=reader.readLine())!=null){
                        total.append(dataline);

                    }
                    Log.e("apptrace--------","the object authorized is ====="+total.toString());




                    return total.toString();


                }else{

                    Log.e("apptrace--stylists.java the code message is -========", Integer.toString(conn.getResponseCode()));
                    Log.e("apptrace--stylists.java the  message is -========", conn.getResponseMessage());



                    // This marker holds no digit, so onPostExecute passes both digit tests and
                    // reaches the forceLogOut branch.
                    return "noauthorized";


                }





            } catch (MalformedURLException e) {
                Log.e("apptrace--appointmenthistory.java--","Mal formed url");
                e.printStackTrace();

                // This string holds no digit and is not "noauthorized", so no callback fires.
                return "Invalid Url--appointmenthistory.java";
            } catch (IOException e) {
                Log.e("apptrace--","io exception in appointmenthistory.java");
                // no verdict: the exception text may hold a digit
                return "";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Both digit tests search the whole body as a substring. "0" is tested first, so a
            // body holding both digits, such as "10", goes to unauthorizedUser. An empty string
            // matches nothing and leaves the screen unchanged.
            if(s.contains("0")){
                if(actName.equals("HomeActivity")){
                    activity.unauthorizedUser();
                }else{
                    profileActivity.unauthorizedUser();
                }



            }else if(s.contains("1")){
                if(actName.equals("HomeActivity")){
                    activity.openAuthorizedAppointment();
                }else{
                    profileActivity.openAuthorizedAppointment();
                }
            }else if(s.equals("noauthorized")){
                if(actName.equals("HomeActivity")){
                    activity.forceLogOut();
                }else{
                    profileActivity.forceLogOut();
                }
            }

        }
    }
