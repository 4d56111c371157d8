/*
 * Updates the signed-in user's profile. doInBackground packs positional strings into a multipart
 * form, and multipost sends it as a PUT, authorized with Globals.Token, to the profile path. A 200
 * reply carries the profile itself, which is parsed into a new User and copied into the shared
 * Globals fields, clinics included. multipost returns the success text, the server's error body,
 * or null after any exception. onPostExecute starts a Translation task in every case, then on
 * success calls setLocale before openMyProfile, and otherwise hands the result to displayError.
 */
package com.obsaro.clinic.apollo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends AsyncTask<String, String, String> 
{

	public EditProfileActivity activity;
	
	public EditProfile(EditProfileActivity a)
	{
		activity = a;
	}
	
	@Override
    protected void onPreExecute() 
    {
		
	}
	
	@Override
    protected void onPostExecute(String result) 
    {
		Translation translater = new Translation();
		// This runs before the result is checked, so translations are requested after failed
		// updates too.
		translater.execute();
		
		
    	if(result != null && result.contains("Profile Update Complete"))
    	{
    		activity.setLocale();
    		activity.openMyProfile();
    	}
    	else
    	{
    		activity.displayError(result);
    	}
	}
	 
	 
    @Override
    protected String doInBackground(String... params) 
    {
    	
    	// params[5] is only used in this URL and, unlike in registration, is not sent as a form
    	// field. Callers must still pass at least ten values because params[9] is read below.
    	String url = "https://api.booking.example" + "/v1/Accounts/profile/" + params[5];
		
    	String img = params[7];
    	
    		Log.e("dev--------------------------------------------------------------------------------","editprofile.java");
    		    		
    		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    		
    		try 
    		{  
    			entity.addPart("FullName", new StringBody(params[0], Charset.forName("UTF-8")));  
        		
        		entity.addPart("Password", new StringBody(params[1], Charset.forName("UTF-8")));
        		
        		entity.addPart("CountryID", new StringBody(params[2], Charset.forName("UTF-8")));
        		
        		// No#Value, the starting value of Globals.stateID, leaves StateID out of the form.
        		if(!params[9].equals("No#Value"))
        		{
        			entity.addPart("StateID", new StringBody(params[9], Charset.forName("UTF-8")));
        		}
        		
        		entity.addPart("DateOfBirth", new StringBody(params[3], Charset.forName("UTF-8")));
        		
        		// Indexes 4 and 8 are never read here, so no e-mail or device token part is sent.
        		entity.addPart("Mobile", new StringBody(params[6], Charset.forName("UTF-8")));       

        		// The literal NO#;#Image means no file is attached. It differs from the #-#noImage
        		// literal that the registration task checks and that is stored in User.imageURL
        		// below.
        		if(!img.equals("NO#;#Image"))
                {
        			Log.e("dev--file is =======", params[7] );
        			
        			File image = new File(params[7]);
                    entity.addPart("ProfileImage", new FileBody(image));
                }

    		} 
    		catch (UnsupportedEncodingException e) 
    		{
    			// As in registration, UTF-8 must exist on every Java platform. If this ran, the
    			// request would be sent with only the parts added before the failure.
    			e.printStackTrace();
    		}
        	
    		String result = multipost(url,entity);
    		
    		Log.e("dev-- the response is ==","here result=======" +  result);
    	return result;
	}
    
    
    
	private static String multipost(String urlString, MultipartEntity reqEntity)
	{
        URL url;
        HttpURLConnection connection = null;
        try 
        {
                url = new URL(urlString);
                connection = (HttpURLConnection)url.openConnection();
                
                // Here reads wait up to 10 seconds and connecting up to 30; a timeout yields null
                // through the general catch.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(30000);
                
                connection.setRequestMethod("PUT");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                
                // The header value is the raw token as registration stored it, with no scheme
                // prefix; before any registration it is Globals.Token's initial string.
                connection.setRequestProperty("Authorization", Globals.Token);
                connection.setRequestProperty("Connection", "Keep-Alive");

                connection.addRequestProperty("Content-length", reqEntity.getContentLength()+"");
                connection.addRequestProperty("Accept", "application/json");
                // Content-Type carries the multipart boundary that the body written below uses.
                connection.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());
                

                OutputStream os = connection.getOutputStream();
                reqEntity.writeTo(connection.getOutputStream());      
                os.close();
                connection.connect();
                               
                Log.e("dev-- the response message is =========",connection.getResponseMessage());
                Log.e("dev-- the response code is =========",Integer.toString(connection.getResponseCode()));
                
                // Only 200 counts as success here, against 201 for registration; any other code
                // returns the error stream's text.
                if(connection.getResponseCode() == 200)
                {
                	String info = readStream(connection.getInputStream());
                	Log.e("dev-- the user info updated  is ========editProfile.java===========",info);
                	
                	
                	// The reply is the profile object itself, not wrapped with a token, so
                	// Globals.Token is left unchanged.
                	JSONObject profile = new JSONObject(info);
                	
                	Log.e("dev--the 11111111","11111111");
                	
                	JSONObject country = profile.getJSONObject("Country");
                	
                	JSONObject state = null;
                	
                	// As in registration, the State object is read only for a country name
                	// containing United States.
                	if(country.getString("Name").contains("United States"))
                		state = country.getJSONObject("State");
                         
                	JSONObject language = profile.getJSONObject("Language");
                	
                	Log.e("dev--the 11111111","2222222222");
                	
                	User u = new User();
                	
                	u.setId(profile.getString("ID"));
                	u.setFullName(profile.getString("FullName"));
                	u.setDob(profile.getString("DateOfBirth"));
                	u.setEmail(profile.getString("Email"));
                	u.setMobile(profile.getString("Mobile"));
                	u.setAuthenticated(profile.getBoolean("Authenticated"));
                	// A missing or mistyped field throws JSONException before Globals.User is
                	// replaced. A failed parse therefore leaves the previous user in place and
                	// returns null.
                	u.setRewardLevel(profile.getInt("RewardLevel"));
                	
                	if(!profile.isNull("ProfileImageUrl"))
                	{
                		Log.e("dev--is not null here","hereeeeee");
                		
                		u.setImageURL(profile.getString("ProfileImageUrl"));
                		
                		Bitmap pp = null;
                		// The picture is downloaded on this background thread from the API host
                		// plus the relative path; an undecodable image stores a null picture.
                		InputStream picture = new URL("https://api.booking.example" + u.getImageURL()).openStream();
                		pp = BitmapFactory.decodeStream(picture);
                		picture.close();
                		u.setProfilePicture(pp);
                	} 
                	else 
                	{
                		Log.e("dev--is null here","hereeeeee");
                		
                		// This is the same no-picture literal that the registration task stores.
                		u.setImageURL("#-#noImage");
                	}
                	
                	u.setExternalID(profile.getString("ExternalID"));
                	u.setCountryID(country.getString("ID"));
                	u.setCountryName(country.getString("Name"));
                	u.setLanguageID(language.getString("ID"));
                	u.setLanguageName(language.getString("Name"));
                	
                	if(state != null)
                	{
                		u.setStateID(state.getString("ID"));
                    	u.setStateName(state.getString("Name"));
                	}
                	
                	
                	// Every value copied here was already read successfully above, so these five
                	// writes do not fail part way.
                	Globals.User = u;
                	Globals.countryID = country.getString("ID");
                	Globals.countryName = country.getString("Name");
                	Globals.languageName = language.getString("Name");
                	Globals.languageID = language.getString("ID");
                	
                	
                	// Pick the clinics of the user's country
                	for(int i = 0; i < Globals.countries.length(); i++)
                	{
                		// Globals.countries must already hold the Countries download, or the loop
                		// condition throws and the method returns null. The last entry whose name
                		// matches wins, and with no match clinics keeps its earlier value.
                		try 
                		{
                			JSONObject c = Globals.countries.getJSONObject(i);
                				
                			String countryName = c.getString("Name");
                		   
                			if(countryName.equals(Globals.countryName))
                			{
                				Globals.clinics = c.getJSONArray("Clinics");
                			}
                		}
                		catch (JSONException e) 
                		{
                			e.printStackTrace();
                		}
                	}
                	
                	return "Profile Update Complete";
                }
                else
                {
                	String info = readStream(connection.getErrorStream());
                	return info;
                }
                
        } 
        catch (Exception e) 
        {
                Log.e("dev--","edit profile === multipart post error " + e + "(" +urlString + ")");
                return null;
        }
    }
	
	/**
	 * Works as in registration: joins lines without breaks in the platform default charset and, on
	 * an IOException, returns what was read so far.
	 */
	private static String readStream(InputStream is) 
	{
		StringBuilder sb = new StringBuilder();
	    BufferedReader rd = null;
	    try 
	    {
	        rd = new BufferedReader(new InputStreamReader(is));
	        String line;
	        
	        while ((line = rd.readLine()) != null) 
	        {
	            sb.append(line);
	        }
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    } 
	    finally 
	    {
	        if (rd != null) 
	        {
	            try 
	            {
	                rd.close();
	            } 
	            catch (IOException e) 
	            {
	                e.printStackTrace();
	            }
	        }
	    }
	    return sb.toString();
	}

}
