/*
 * Background task that downloads the country list into Globals.countries and stores, in
 * Globals.clinics, the Clinics array of the country whose Name equals Globals.countryName. It must
 * be built with an AppointmentActivity context, because the constructor casts to it. Once the task
 * ends, onPostExecute calls setClinicSpinner on that activity whether or not the download
 * succeeded.
 */
package com.obsaro.clinic.apollo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clinics extends AsyncTask<String, String, String> {

    public AppointmentActivity appActivity = new AppointmentActivity();

    /**
     * Any context that isn't an AppointmentActivity throws ClassCastException.
     */
    public Clinics(Context context)
    {
        appActivity = (AppointmentActivity)context;
    }

    @Override
    protected void onPreExecute() {


    }

    @Override
    protected String doInBackground(String... params) {

        String clinicURL = "https://clinicapi.example/v1/countries?lang=" + Globals.languageID;

        try {

            Log.e("dev--------------------------------------------------------------------------------","clinics.java-----------");
            URL url = new URL(clinicURL);
            URLConnection urlConnection = url.openConnection();
            // Two seconds to connect and four to read; a timeout surfaces as an IOException, whose
            // text is returned.
            urlConnection.setReadTimeout(4000); // millis
            urlConnection.setConnectTimeout(2000); // millis
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();

            BufferedReader buf = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            StringBuilder builder = new StringBuilder();

            String line = null;
            // Lines are joined without separators before the text is parsed as one JSON array.
            while ((line = buf.readLine()) != null) {
                builder.append(line);
            }

            inputStream.close();
            String result = builder.toString();
            Globals.countries = new JSONArray(result);

            String countryName;
            // If several countries share the name, the last one wins; if none match,
            // Globals.clinics keeps whatever it held before.
            for (int i = 0; i < Globals.countries.length(); i++)
            {
                // A country missing Name or Clinics is skipped rather than ending the loop.
                try {
                    JSONObject jsonCountry = Globals.countries.getJSONObject(i);
                    countryName = jsonCountry.getString("Name");
                    if(countryName.equals(Globals.countryName)) {
                        Globals.clinics = jsonCountry.getJSONArray("Clinics");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch(MalformedURLException e) {
            Log.e("dev--","Mal formed url in clinics.java") ;
            e.printStackTrace();
            return "Invalid Url";
        } catch (IOException e)
        {
            Log.e("dev--","io exception in clinics.java") ;
            return e.toString();
        } catch (JSONException e) {
            Log.e("dev--","json exception in clinics.java") ;
            e.printStackTrace();
        }

        // Success and a JSONException on the top-level array both end here with null.
        return null;
    }

    /**
     * Runs on the main thread; result is ignored.
     */
    protected void onPostExecute(String result)
    {
        try {
            appActivity.setClinicSpinner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
