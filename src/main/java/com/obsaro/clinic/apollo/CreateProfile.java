/*
 * Registers a new account. doInBackground packs ten positional strings into a multipart form, and
 * multipost sends it as a POST to the register path. A 201 reply is parsed into a User and into
 * the shared Globals fields, including the authorization token and the clinic list for the user's
 * country. multipost reduces every outcome to one string: the fixed success text, the server's
 * error body, or null on any exception. onPostExecute then opens the profile screen on success and
 * passes anything else, null included, to displayError.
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

public class CreateProfile extends AsyncTask<String, String, String> 
{

	public SignupProfileActivity activity;
	
	public CreateProfile(SignupProfileActivity a)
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
    	// The null check comes first because multipost returns null after any exception.
    	if(result != null && result.contains("Registration Complete"))
    	{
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
    	
    	// params[5] is used twice: as the last segment of this URL and as the Language form field.
    	// Callers must pass at least ten values, indexes 0 to 9, or a later lookup throws
    	// ArrayIndexOutOfBoundsException.
    	String url = "https://api.booking.example" + "/v1/Accounts/register/" + params[5];
		
    	Log.e("dev-------------------------------------------------","createprofile.java");
    	
    	MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    	
    	try 
		{  
    		entity.addPart("FullName", new StringBody(params[0], Charset.forName("UTF-8")));  
    		
    		entity.addPart("Password", new StringBody(params[1], Charset.forName("UTF-8")));
    		
    		entity.addPart("CountryID", new StringBody(params[2], Charset.forName("UTF-8")));
    		
    		// The literal No#Value, which is also the starting value of Globals.stateID, means no
    		// state was chosen, and the StateID part is then left out of the form.
    		if(!params[9].equals("No#Value"))
    		{
    			entity.addPart("StateID", new StringBody(params[9], Charset.forName("UTF-8")));
    		}
    		entity.addPart("DateOfBirth", new StringBody(params[3], Charset.forName("UTF-8")));
    		
    		entity.addPart("Email", new StringBody(params[4], Charset.forName("UTF-8")));
    		
    		entity.addPart("Language", new StringBody(params[5], Charset.forName("UTF-8")));
    		
    		entity.addPart("Mobile", new StringBody(params[6], Charset.forName("UTF-8")));       

    		// The literal #-#noImage means no picture; otherwise params[7] is a file path whose
    		// contents are attached as ProfileImage.
    		if(!params[7].equals("#-#noImage"))
            {
    			File image = new File(params[7]);
                entity.addPart("ProfileImage", new FileBody(image));
            }
    		
    		entity.addPart("DeviceToken", new StringBody(params[8], Charset.forName("UTF-8"))); 
    		
    		entity.addPart("DeviceType", new StringBody("1")); 
    		

    		
		} 
		catch (UnsupportedEncodingException e) 
		{
			// UTF-8 is a charset every Java platform must support, so this is not expected to run.
			// If it did, the request would still be sent with only the parts added before the
			// failure.
			e.printStackTrace();
		}
    	
    	String result = multipost(url,entity);
    
    	return result;
	}
    
    
    
	/**
	 * Sends the form and, on success, fills Globals before returning. It is static and touches no
	 * activity, so all UI calls stay in onPostExecute.
	 */
	private static String multipost(String urlString, MultipartEntity reqEntity)
	{
        URL url;
        HttpURLConnection connection = null;
        try 
        {
                url = new URL(urlString);
                connection = (HttpURLConnection)url.openConnection();
                
                // Connecting waits up to 10 seconds and each read up to 15; a timeout lands in the
                // general catch and yields null.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.setRequestProperty("Connection", "Keep-Alive");

                connection.addRequestProperty("Content-length", reqEntity.getContentLength()+"");
                connection.addRequestProperty("Accept", "application/json");
                // Sets Content-Type from the entity, which carries the multipart boundary that
                // splits the body written below.
                connection.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());
                
                Log.e("dev--the content type is ==============",reqEntity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();
                reqEntity.writeTo(connection.getOutputStream());      
                os.close();
                connection.connect();
                
                Log.e("dev--the response msg is ==",connection.getResponseMessage());
                Log.e("dev--the response code is ==",Integer.toString(connection.getResponseCode()));

                
                // Only 201 counts as success; any other code, 200 included, sends the error
                // stream's text back as the result.
                if(connection.getResponseCode() == 201)
                {
                	String info = readStream(connection.getInputStream());
                	
                	JSONObject obj = new JSONObject(info);
                	String token = obj.getString("AuthorizationToken");
                	
                	// The token is stored before the profile is parsed. If a later field is
                	// missing, the method returns null, yet Globals.Token already holds the new
                	// token.
                	Globals.Token = token;
                	
                	JSONObject profile = obj.getJSONObject("Profile");
                	
                	JSONObject country = profile.getJSONObject("Country");
                	
                	JSONObject state = null;
                	
                	// The nested State object is read only when the country name contains United
                	// States; otherwise state stays null and the User's state fields are not set.
                	if(country.getString("Name").contains("United States"))
                		state = country.getJSONObject("State");
                
                	JSONObject language = profile.getJSONObject("Language");
                
                	User u = new User();
                	
                	u.setId(profile.getString("ID"));
                	u.setFullName(profile.getString("FullName"));
                	u.setDob(profile.getString("DateOfBirth"));
                	u.setEmail(profile.getString("Email"));
                	u.setMobile(profile.getString("Mobile"));
                	u.setAuthenticated(profile.getBoolean("Authenticated"));
                	u.setRewardLevel(profile.getInt("RewardLevel"));
                	
                	if(!profile.isNull("ProfileImageUrl"))
                	{
                		u.setImageURL(profile.getString("ProfileImageUrl"));
                		Bitmap pp = null;
                		// ProfileImageUrl is a path appended to the API host, and the picture is
                		// fetched on this background thread. decodeStream gives null for data it
                		// cannot decode, and that null is stored as the picture.
                		InputStream picture = new URL("https://api.booking.example" + u.getImageURL()).openStream();
                		pp = BitmapFactory.decodeStream(picture);
                		picture.close();
                		u.setProfilePicture(pp);
                	} 
                	else 
                	{
                		// #-#noImage is the same literal that doInBackground checks in params[7].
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
                	
                	Globals.User = u;
                	Globals.countryID = country.getString("ID");
                	Globals.countryName = country.getString("Name");
                	Globals.languageName = language.getString("Name");
                	Globals.languageID = language.getString("ID");
                	
                	// Pick the clinics of the user's country
                	for(int i = 0; i < Globals.countries.length(); i++)
             	   {
             		   // The loop needs Globals.countries to already hold the Countries download;
             		   // if it is null, the loop condition throws and multipost returns null. Each
             		   // matching entry overwrites clinics, so the last match wins, and with no
             		   // match clinics keeps its earlier value.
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
             				// A malformed entry is skipped and the loop goes on with the next one.
             				e.printStackTrace();
             			}
             	   }
                	
                	return "Registration Complete";
                }
                else
                {
                	String info = readStream(connection.getErrorStream());
                	return info;
                }
                
        } 
        catch (Exception e) 
        {
                // Any exception, from the network or from JSON parsing, is logged with the URL and
                // becomes null.
                Log.e("dev--","multipart post error " + e + "(" +urlString + ")");
                return null;
        }
    }
	
	/**
	 * Joins the stream's lines without line breaks, decoding with the platform default charset. An
	 * IOException part way returns whatever was read before it.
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
