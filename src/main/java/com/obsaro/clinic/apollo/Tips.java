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

//***********************************
//this class is to get tips list from server and store in tip list
//***********************************

public class Tips extends AsyncTask<String, JSONArray, JSONArray>
{
    //initilize the tipsActivity to use the control in this class
    public TipsActivity activity;
    //constructor to set initial value
    public Tips(TipsActivity activityIn)
    {
        activity = activityIn;
    }

    @Override
    protected void onPreExecute()
    {

    }

    /**
     * Fetches the news for the current Globals.languageID and Globals.countryID. Returns null on
     * an I/O failure or unparsable JSON, otherwise the parsed array, which may be empty.
     */
    @Override
    protected JSONArray doInBackground(String... params)
    {
        InputStream in = null;
        //url to retrive the tips
        String Url_name="https://api.salon.example/v1/News?lang=" +Globals.languageID +"&country="+Globals.countryID;
        JSONArray tips = null;
        try
        {
            Log.e("dev--------------------------------------------------------------------------------", "tips.java-----------"+ Globals.languageID +"------"+Globals.countryID);
            URL url = new URL(Url_name);
            // No status code is checked here; an HTTP error status surfaces as an IOException from
            // getInputStream, and the task then returns null.
            URLConnection connection = url.openConnection();
            //try to be on the safe side
            connection.setConnectTimeout(1000);
            //read timeout set to 2 seconds
            connection.setReadTimeout(2000);
            //connect to the url
            connection.connect();
            in = connection.getInputStream();
            // read the response as UTF-8
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            //string text has the jason object
            String jsonStr = sb.toString();
            Log.e("dev-- the tips object is ========", jsonStr);
            // make an array out of the response
            tips = new JSONArray(jsonStr);
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            return null;
        }catch (JSONException json)
        {
            json.printStackTrace();
        }
        finally
        {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tips;
    }

    /**
     * A null array and an empty array both hide the loader and show the empty-news text; only a
     * non-empty array builds the list.
     */
    @Override
    protected void onPostExecute(JSONArray tipsObj)
    {
        if(tipsObj != null) {
            if (tipsObj.length() != 0) {
                try {
                    ArrayList<Tip> tips = Tip.createTipsList(tipsObj);
                    activity.setRecycler(tips);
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
