/*
 * Acts as the entry screen. On creation it reads the saved session from the "ah_firebase"
 * preferences and either signs back in through ResignIn or, with no saved token, starts Countries
 * and shows country, state and language pickers. Both paths first run a blocking ping. If it
 * fails, they hide the pickers, show a toast and kill the process three seconds later. Spinner
 * listeners copy the chosen names and IDs into fields and Globals. Other methods route to chat,
 * news, appointment or profile screens, or clear the session and restart this activity.
 */
package com.obsaro.clinic.apollo;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	Spinner spnCountries;
	Spinner spnStates;
	Spinner spnLanguages;
	GPSTracker gps;
	private GoogleApiClient client;
	LinearLayout languageSpinner;
	LinearLayout countrySpinner;
	LinearLayout stateSpinner;
	RelativeLayout loader;
	Button btnGO;
	/**
	 * Holds the States array of the country last matched by the country listener. The state
	 * listener searches it by Name.
	 */
	JSONArray unitedStatesList;
	/**
	 * Holds the country objects searched by Name in the country listener. Each is read for ID,
	 * CallingCode, Clinics, States and Languages.
	 */
	JSONArray countriesJson;
	String[] countries;
	/**
	 * The country listener replaces this array with the Name of each entry in the chosen country's
	 * Languages array before rebinding the language spinner.
	 */
	String[] languagess = new String[] {
		"Arabic", "Assyrian", "English", "Frensh"
	};
	String[] states;

	// to be auto-selected
	String currentCountry;
	/**
	 * Set by the language listener on a Name match. sendMessage copies it into Globals.languageID,
	 * so it is null there if nothing matched.
	 */
	String selectedLanguageID;
	String selectedCountryID;
	String selectedSateID;
	/**
	 * Holds the Languages array of the matched country. It stays null until the country listener
	 * finds a match.
	 */
	JSONArray selectedLanguages;
	String selectedStateName;
	String country;
	String language;
	private static final String TAG = "MainActivity";
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.content_main);
		Log.e("ninos-- the main 11111111111111","111111111111111");
		Log.e("ninos-- the main 2222222222222222222222222","2222222222222222222222222");

		// Loader and picker containers are looked up before the session check, because both paths
		// toggle their visibility.
		loader = (RelativeLayout) findViewById(R.id.loadingPanel);
		countrySpinner =(LinearLayout)findViewById(R.id.linear_spinner_country);
		stateSpinner=(LinearLayout)findViewById(R.id.linear_spinner_state);
		languageSpinner=(LinearLayout)findViewById(R.id.linear_spinner_language);
		btnGO = (Button) findViewById(R.id.gobutton);
		SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase",
				MODE_PRIVATE);
		// The default "no#token##" means no saved session. It selects the re-sign-in path below or
		// the picker path after the location lookup.
		final String token = sp.getString("token", "no#token##");
		Log.e("ninos--", "here in the one");
		if(!token.equals("no#token##"))
		{
			Log.e("ninos--", "here in the two");
			// While the saved session is restored, only the loader stays visible.
			loader.setVisibility(View.VISIBLE);
			countrySpinner.setVisibility(View.GONE);
			languageSpinner.setVisibility(View.GONE);
			stateSpinner.setVisibility(View.GONE);
			btnGO.setVisibility(View.GONE);
			sp.getString("regId", "no#token##");
			String countrystring = sp.getString("countries", "no#countries##");

			final String languageId = sp.getString("language", "no#language##");
			Globals.languageID = languageId;

			new Translation().execute();

			final String password = sp.getString("password", "no#password##");
			Log.e("ninos--the prefusername ===========", languageId);

			try {
				// A stored countries value that is not a JSON array throws JSONException here.
				// That skips both the online check and resignin, so neither runs.
				Globals.countries = new JSONArray(countrystring);
				if(isOnline()) {
					Log.e("ninos------", "in online");
					resignin(languageId, password, token);
				}
				else {
					countrySpinner.setVisibility(View.GONE);
					stateSpinner.setVisibility(View.GONE);
					languageSpinner.setVisibility(View.GONE);
					btnGO.setVisibility(View.GONE);
					Toast toast = Toast.makeText(MainActivity.this, "Please check your internet connection or try again later", Toast.LENGTH_LONG);
					toast.show();
					Handler handler = new Handler(Looper.getMainLooper());
					// The main-looper handler keeps the toast up for 3000 ms before the process is
					// killed.
					handler.postDelayed(new Runnable() {
						public void run() {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}, 3000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		String bestProvider = locationManager.getBestProvider(criteria, true);
		// Location is read only when fine or coarse permission is already held. No permission is
		// requested, so without either, currentCountry stays null.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Log.e("ninos-- here in no location", "--------------------------");
		} else {

			// With every provider off there is no best provider and no location.
			Location location = bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);
			List<String> matchingProviders = locationManager.getAllProviders();
			if (location != null && matchingProviders != null && matchingProviders.size() > 0) {
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
				List<Address> addresses = null;
				try {
					// Asks for at most one address. Its country name feeds currentCountry, which
					// setSpinnerAdapter uses to preselect a country. An IOException from the
					// lookup is only logged.
					addresses = geocoder.getFromLocation(latitude, longitude, 1);

					if(addresses != null && addresses.size() > 0){
						currentCountry = addresses.get(0).getCountryName();
						Log.e("ninos----the current country is =============", currentCountry + "");
						}
					}

				 catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		 // This check runs after the location lookup, so currentCountry is already set or null
		 // when setUpPickers starts.
		 if (token.equals("no#token##")) {
			 if(isOnline()) {
				 Log.e("ninos------", "in online");
				 // load the countries and set up the spinners
				 setUpPickers();
			 }
			 else {
				 countrySpinner.setVisibility(View.GONE);
				 stateSpinner.setVisibility(View.GONE);
				 languageSpinner.setVisibility(View.GONE);
				 btnGO.setVisibility(View.GONE);
				 Toast toast = Toast.makeText(MainActivity.this, "Please check your internet connection or try again later", Toast.LENGTH_LONG);
				 toast.show();
				 Handler handler = new Handler(Looper.getMainLooper());
				 handler.postDelayed(new Runnable() {
					 public void run() {
						 android.os.Process.killProcess(android.os.Process.myPid());
					 }
				 }, 3000);
			 }
				}

	}

	public void resignin(String languageId, String password, String token) {
		// Arguments go to ResignIn in the order languageId, password, token.
		new ResignIn(MainActivity.this).execute(languageId, password, token);
	}


	public void openChat() {
		Intent chat = new Intent(MainActivity.this, ChatActivity.class);
		// The "from" extra set to "main" tells ChatActivity where it was opened from.
		chat.putExtra("from", "main");
		startActivity(chat);
	}

	public void openNews() {
		Intent intent = new Intent(MainActivity.this, TipsActivity.class);
		startActivity(intent);
	}

	public void openMyAppointment() {
		Intent intent = new Intent(MainActivity.this, MyAppointmentActivity.class);
		intent.putExtra("from", "main");
		startActivity(intent);

	}

	/**
	 * Removes the countries, token, password and language keys, committing each one separately. It
	 * then starts a new MainActivity, which finds no token and takes the picker path. This
	 * instance is not finished.
	 */
	public void openMainActivity() {

		SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase",
				MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.remove("countries").commit();
		e.remove("token").commit();
		e.remove("password").commit();
		e.remove("language").commit();
		Intent intent = new Intent(MainActivity.this, MainActivity.class);
		startActivity(intent);

	}


	/**
	 * Starts Countries, then looks up the three spinners and hides the state spinner until "United
	 * States" is picked. It wires the listeners that copy each choice into fields and Globals, and
	 * finally builds a GoogleApiClient with the AppIndex API.
	 */
	public void setUpPickers() {
		new Countries(MainActivity.this).execute();
		spnCountries = (Spinner) findViewById(R.id.spinner_country);
		spnLanguages = (Spinner) findViewById(R.id.spinner_language);
		spnStates = (Spinner) findViewById(R.id.spinner_state);
		spnStates.setVisibility(View.GONE);
		btnGO.setVisibility(View.VISIBLE);
		spnLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Matches the picked name against each entry of selectedLanguages. On a match, the
				// ID becomes Globals.languageID, setLocale switches locale and Translation starts.
				// Translation starts again after the loop, so a match starts it twice.
				language = parent.getItemAtPosition(position).toString();
				Globals.languageName = parent.getItemAtPosition(position).toString();
				for (int i = 0; i < selectedLanguages.length(); i++) {
					try {
						JSONObject jsonObject = (JSONObject) selectedLanguages
								.get(i);
						if (jsonObject.getString("Name")
								.equals(language)) {
							selectedLanguageID = jsonObject
									.getString("ID");
							Globals.languageID = selectedLanguageID;
							setLocale(Globals.languageID);
							new Translation().execute();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				new Translation().execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spnStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				// Copies the ID of the state whose Name equals the pick into selectedSateID and
				// Globals.stateID. With no match, both keep their earlier values.
				selectedStateName = parent.getItemAtPosition(position).toString();
				Globals.stateName = parent.getItemAtPosition(position).toString();
				for (int i = 0; i < unitedStatesList.length(); i++) {
					try {
						JSONObject jsonObject = (JSONObject) unitedStatesList
								.get(i);
						if (jsonObject.getString("Name").equals(selectedStateName)) {
							selectedSateID = jsonObject.getString("ID");
							Globals.stateID = jsonObject.getString("ID");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spnCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				country = parent.getItemAtPosition(position).toString();
				Globals.countryName = parent.getItemAtPosition(position).toString();
				// The state spinner is shown only for the exact name "United States".
				if (country.equals("United States")) {
					spnStates.setVisibility(View.VISIBLE);

				} else {
					spnStates.setVisibility(View.GONE);
				}
				// Finds the country whose Name equals the pick and copies its Clinics, States, ID,
				// CallingCode and Languages. A missing key throws JSONException, which is logged
				// and skips the rest of that entry.
				for (int x = 0; x < countriesJson.length(); x++) {

					try {
						JSONObject jsonObject = countriesJson
								.getJSONObject(x);
						if (jsonObject.getString("Name").equals(country)) {
							Globals.clinics = jsonObject.getJSONArray("Clinics");
							unitedStatesList = jsonObject
									.getJSONArray("States");
							selectedCountryID = jsonObject.getString("ID");
							Globals.countryID = jsonObject.getString("ID");
							Globals.countryCode = jsonObject.getString("CallingCode");
							selectedLanguages = jsonObject
									.getJSONArray("Languages");
							Globals.languages = jsonObject.getJSONArray("Languages");
							// The array is resized to the Languages count, then filled by index,
							// so its order follows the JSON.
							languagess = new String[selectedLanguages.length()];
							for (int i = 0; i < selectedLanguages.length(); i++) {
								JSONObject object = selectedLanguages
										.getJSONObject(i);
								languagess[i] = object.getString("Name");

							}

							setLanguageSpinnerAdapter();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * Only ID "9" selects Arabic, and every other ID selects English. updateConfiguration changes
	 * the app Resources in place, so only resources loaded afterwards use the new locale.
	 */
	public void setLocale(String lang) {
		if(lang.equals("9")) {
			Locale locale = new Locale("ar");
			Resources resources =  getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			config.setLocale(locale);
			resources.updateConfiguration(config, displayMetrics);
		}
		else {
			Log.e("ninos-- in the language main acivity english ==========0", "----------------");
			Resources resources =  getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			config.setLocale(Locale.ENGLISH);
			resources.updateConfiguration(config, displayMetrics);
		}
	}

	/**
	 * Routes by the launch intent's "payload" extra, parsed as JSON. Its notificationType opens
	 * chat for "Chat", news for "News", or appointments for "ReminderAppointment" or
	 * "CancelAppointment". Any other type, or bad JSON, opens nothing. Without extras or a
	 * payload, ProfileActivity opens instead.
	 */
	public void openMyProfile() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			String payload = extras.getString("payload");
			if (payload != null) {
				try {
					JSONObject jsonObject = new JSONObject(payload);
					String notificationType = jsonObject.getString("notificationType");
					if (notificationType.equals("Chat")) {
						openChat();
					} else if (notificationType.equals("News")) {
						openNews();
					} else if (notificationType.equals("ReminderAppointment")||notificationType.equals("CancelAppointment")) {
						openMyAppointment();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
			startActivity(intent);
		}
	}


	public void sendMessage(View view) {
		// Overwrites Globals.languageID with the spinner choice before HomeActivity starts with
		// request code 1. onActivityResult only forwards to the superclass.
		Globals.languageID = selectedLanguageID;
		Intent intent = new Intent(MainActivity.this, HomeActivity.class);
		startActivityForResult(intent, 1);
	}
	@Override
	public void onBackPressed() {
		// Back is disabled on this screen
	}

	/**
	 * Binds countries to the country spinner, and binds states to the state spinner only when that
	 * array is non-empty. Both getDropDownView overrides give even and odd rows the same
	 * transparent background.
	 */
	public void setSpinnerAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_main_layout, countries) {
			@Override
			public View getDropDownView(int position, View convertView,
										ViewGroup parent) {
				View tv = super.getDropDownView(position,
						convertView, parent);
				if (position % 2 == 0) {
					tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
				} else {
					tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
				}
				return tv;
			}
		};
		spnCountries.setAdapter(adapter);
		// select the right country
		if (currentCountry != null && !currentCountry.isEmpty()) {
			// ArrayAdapter.getPosition returns -1 when currentCountry is not in the list.
			int spinnerPosition = adapter.getPosition(currentCountry);
			spnCountries.setSelection(spinnerPosition);
		}
		if (states != null && states.length > 0) {
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
					R.layout.spinner_main_layout, states) {
				@Override
				public View getDropDownView(int position, View convertView,
											ViewGroup parent) {
					View tv = super.getDropDownView(position,
							convertView, parent);
					if (position % 2 == 0) {
						tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
					} else {
						tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
					}
					return tv;
				}
			};
			spnStates.setAdapter(adapter1);
		}
	}

	/**
	 * Builds a new adapter from the current languagess array. The country listener calls it right
	 * after refilling that array.
	 */
	public void setLanguageSpinnerAdapter() {
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
				R.layout.spinner_main_layout, languagess) {
			@Override
			public View getDropDownView(int position, View convertView,
										ViewGroup parent) {
				View tv = super.getDropDownView(position,
						convertView, parent);
				if (position % 2 == 0) {
					tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
				} else {
					tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
				}
				return tv;
			}
		};
		spnLanguages.setAdapter(adapter3);
	}



	/**
	 * Works like openMainActivity, but first sets Globals.Token to "#;#TOKEN".
	 */
	public void forceLogOut() {
		Globals.Token = "#;#TOKEN";
		SharedPreferences sp = getApplicationContext().getSharedPreferences("ah_firebase",
				MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.remove("countries").commit();
		e.remove("token").commit();
		e.remove("password").commit();
		e.remove("language").commit();
		Intent intent = new Intent(MainActivity.this, MainActivity.class);
		startActivity(intent);

	}

	public void showStates(View view) {
		// Opens the state dropdown as if the spinner had been tapped.
		spnStates.performClick();
	}

	private void addNotification() {
		// Posts a fixed-text notification with ID 0, so a later call replaces it. Tapping it
		// reopens MainActivity.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setContentTitle("Notifications Example")
				.setContentText("This is a test notification");

		Intent notificationIntent = new Intent(this,
				MainActivity.class);
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
		// reused and its extras are replaced.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(contentIntent);
		// Add as notification
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(0, builder.build());
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns true only when an active network exists and is connected or connecting. This
		// checks the device state, with no reachability test.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	public Boolean isOnline() {
		try {
			// Blocks the calling thread until ping exits, at most 4 s (its deadline). Exit code 0
			// means one reply arrived. Any exception, including interruption, returns false.
			Process p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 -w 4 www.google.com");
			int returnVal = p1.waitFor();
			p1.destroy();
			boolean reachable = (returnVal==0);
			return reachable;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
