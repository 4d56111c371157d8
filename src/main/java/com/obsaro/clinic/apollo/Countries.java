/*
 * Downloads the country list on a background thread and stores the raw array in Globals.countries.
 * It also hands the array, the country names and the United States state names to whichever of
 * three activity types created the task. The caller is identified once, in the constructor, by its
 * simple class name, and every later step branches on that name. Afterwards onPostExecute, on the
 * UI thread, asks the main or edit-profile activity to rebuild its spinner; a signup caller gets
 * the data but no such call, and the returned string is never read.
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

public class Countries extends AsyncTask<String, String, String> 
{
	/**
	 * Each of these fields begins as a new instance that is used only for its class name in the
	 * comparisons. The constructor replaces the one matching the caller, and the other two are
	 * never given data.
	 */
	public MainActivity mainActivity = new MainActivity();
	public SignupProfileActivity signupActivity = new SignupProfileActivity();
	public EditProfileActivity editprofileActivity = new EditProfileActivity();
	/**
	 * If the context is none of the three classes, no branch matches, so the download still fills
	 * Globals.countries but no activity receives anything.
	 */
	public String actName;
	
	// Keeps the calling activity, matched by class name, so the results can be handed back to it
	public Countries(Context c)
	{
		actName = c.getClass().getSimpleName();
		
		if(actName.equals(mainActivity.getClass().getSimpleName()))
			mainActivity = (MainActivity) c;
		else if(actName.equals(signupActivity.getClass().getSimpleName()))
			signupActivity = (SignupProfileActivity) c;
		else if(actName.equals(editprofileActivity.getClass().getSimpleName()))
			editprofileActivity = (EditProfileActivity) c;
		
	}
	
    @Override
    protected void onPreExecute() 
    {
		
    }
	
 	@Override
    protected String doInBackground(String... params) 
 	{

 		String url = "https://api.booking.example" + "/v1/countries";
 		
 		
 		Log.e("dev--------------------------------------------------------------------------------", "countries.java-----------");
 		
 		
 		
 		try 
 		{
 			URL url2 = new URL(url);
			URLConnection urlConn;
			urlConn = url2.openConnection();
			
			// Connecting waits up to 4 seconds and each read up to 8; a timeout is an IOException
			// and ends in the catch below, which returns its text.
			urlConn.setConnectTimeout(4000);
	        urlConn.setReadTimeout(8000);
			urlConn.connect();
			InputStream in = null;
	
	        in = urlConn.getInputStream();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
	    	StringBuilder sb = new StringBuilder();
	        String line = null;
	        
	        while ((line = reader.readLine()) != null) 
			{
	            sb.append(line );
	        }
	        
	        in.close();
	        String json= sb.toString();
			Log.e("dev--the countries object is ======================",json);
			
			JSONArray countries = new JSONArray(json);
			
			// The text is parsed a second time, so Globals.countries is a separate array object
			// from the one handed to the activity.
			Globals.countries = new JSONArray(json);
		
			if(actName.equals(mainActivity.getClass().getSimpleName()))
				mainActivity.countriesJson = countries;
			else if(actName.equals(signupActivity.getClass().getSimpleName()))
				signupActivity.countriesJson = countries;
			else if(actName.equals(editprofileActivity.getClass().getSimpleName()))
				editprofileActivity.countriesJson = countries;
			
			
			String[] countriesNames = new String[countries.length()];
			// This stays null when no entry is named exactly United States, and the activity's
			// states field is then left as it was.
			String[] states = null;
			
			JSONArray statesJson = null;
			
			
			for(int i=0; i<countries.length(); i++)
			{
				JSONObject country = countries.getJSONObject(i);
				
				countriesNames[i] = country.getString("Name");
				
				// Only the United States entry carries a list of states
				if(countriesNames[i].equals("United States"))
				{
				
					// A United States entry without a States array throws JSONException, which
					// aborts the whole loop before any names are handed over.
					statesJson = country.getJSONArray("States");
					states = new String[statesJson.length()];
					
					for(int j=0; j<statesJson.length(); j++)
					{
						JSONObject state = statesJson.getJSONObject(j);
						
						states[j] = state.getString("Name");
						
					}
					
					if(actName.equals(mainActivity.getClass().getSimpleName()))
						mainActivity.states = states;
					else if(actName.equals(signupActivity.getClass().getSimpleName()))
						signupActivity.states = states;
					else if(actName.equals(editprofileActivity.getClass().getSimpleName()))
						editprofileActivity.states = states;
				}
			}
	
			// Names are assigned only after the loop finishes, so a parse error part way leaves
			// countries unset even though countriesJson is already set.
			if(actName.equals(mainActivity.getClass().getSimpleName()))
				mainActivity.countries = countriesNames;
			else if(actName.equals(signupActivity.getClass().getSimpleName()))
				signupActivity.countries = countriesNames;
			else if(actName.equals(editprofileActivity.getClass().getSimpleName()))
				editprofileActivity.countries = countriesNames;
	        
		}
		catch (MalformedURLException e) 
		{
			Log.e("dev--","Mal formed url in Countries.java");
			e.printStackTrace();
			return "Invalid Url";
		} 
		catch (IOException e)
		{
			Log.e("dev--","io exception in countries.java---" + e.getMessage());
			return e.toString();
		}
		catch (JSONException e) 
		{
			// A JSON error falls through to return null, the same value as a successful run.
			Log.e("dev--","json exception in countries.java");
			e.printStackTrace();
		}
		return null;
   }
    
    
    @Override
    protected void onPostExecute(String result) 
    {
    	
    	if(actName.equals(mainActivity.getClass().getSimpleName()))
    		mainActivity.setSpinnerAdapter();
    	else if(actName.equals(editprofileActivity.getClass().getSimpleName()))
    		editprofileActivity.setSpinnerAdapter();

       
    }

}
