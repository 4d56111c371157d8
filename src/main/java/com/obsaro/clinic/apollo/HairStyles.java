/*
 * Fetches the hair-style list for Globals.languageID and Globals.countryID over HTTP on a
 * background thread and hands it to the owning HairStyleActivity. doInBackground returns the
 * parsed JSONArray, or null on any connection, read or parse failure. onPostExecute turns a
 * non-empty array into HairStyle objects for setRecycler. In every other case it hides the loader
 * and shows the empty message.
 */
package com.obsaro.clinic.apollo;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class HairStyles extends AsyncTask<String,JSONArray,JSONArray> {

    /**
     * Held for the task's lifetime, and onPostExecute writes to its views directly.
     */
    public HairStyleActivity activity;

    public HairStyles(HairStyleActivity activity)
    {
        this.activity=activity;
    }
    @Override
    protected void onPreExecute() {}

    @Override
    protected JSONArray doInBackground(String... key) {

        // The key argument passed to execute is not read; the query uses only the two global ids.
        String urlString="http://api.hairstyles.example/v1/HairStyles?lang="+Globals.languageID+"&country="+Globals.countryID;

        InputStream is=null;
        JSONArray array=null;
        try
        {

            Log.e("dev--------------------------------------------------------------------------------","hairstyles.java-----------");
            URL url=new URL(urlString);
            URLConnection urlConnection=url.openConnection();
            // The task waits at most 1 s to connect and 2 s on each read. A timeout raises an
            // IOException, which is caught below, so the method returns null.
            urlConnection.setConnectTimeout(1000);
            urlConnection.setReadTimeout(2000);

            urlConnection.connect();
            is = urlConnection.getInputStream();
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder stringBuilder=new StringBuilder();
            String line=null;
            // Lines are joined without their line breaks, which JSON parsing does not need.
            while((line=bufferedReader.readLine())!=null)
            {
                stringBuilder.append(line);
            }
            String jsonString=stringBuilder.toString();

            //create a JSON Array for the whole response
            array=new JSONArray(jsonString);

            Log.e("dev--the object hairstylea arabic is =========",jsonString);
        }
        catch(MalformedURLException mue)
        {
            mue.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch(JSONException json)
        {
            json.printStackTrace();
        }
        finally
        {
            // Only the input stream is closed. It is null when the failure came before
            // getInputStream.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns null on every caught failure, so onPostExecute cannot tell a network error from
        // bad JSON.
        return array;
    }

    @Override
    protected void onPostExecute(JSONArray result) {

        // A null result, an empty array and a failing createHairStyleList all end the same way:
        // the loader is hidden and emptyDisplay is shown.
        if(result!=null) {
            if (result.length() != 0) {
                try {
                    ArrayList<HairStyle> hairstyles = HairStyle.createHairStyleList(result);
                    // setRecycler hides the loader itself.
                    activity.setRecycler(hairstyles);
                } catch (JSONException json) {
                    json.printStackTrace();
                    activity.loader.setVisibility(View.GONE);
                    activity.emptyDisplay.setVisibility(View.VISIBLE);
                }
            } else {
                activity.loader.setVisibility(View.GONE);
                activity.emptyDisplay.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            activity.loader.setVisibility(View.GONE);
            activity.emptyDisplay.setVisibility(View.VISIBLE);

        }

    }


}
