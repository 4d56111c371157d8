/*
 * Static state shared by the network tasks and screens: Countries fills countries, registration
 * sets Token, User, the country and language fields and clinics, and profile editing sends Token
 * and rewrites the same fields.
 */
package com.obsaro.clinic.apollo;

import org.json.JSONArray;
import org.json.JSONObject;

public class Globals 
{
	public static String Token = "#;#TOKEN";
	
	public static String countryID;
	public static String languageID;
	public static String password;
	public static String stateID = "No#Value";
	
	public static String countryCode;
	public static String languageName;
	public static String countryName;
	public static String stateName;
	public static JSONArray languages, states, countries, stylists, clinics, appointmentType;
	
	public static User User;
	
	public static JSONObject translation;
	
	public static int newsCount = 0, chatCount = 0;
	
}
