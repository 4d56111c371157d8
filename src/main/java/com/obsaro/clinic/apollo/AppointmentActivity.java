/*
 * Lets the user choose a clinic, a stylist when the clinic offers one, and a date, then passes
 * them to ConfirmAppointmentActivity. onCreate builds the action bar, chat badge and push
 * receiver, applies cached translations, fills the clinic spinner from Globals.clinics, and wires
 * the spinners so that picking a clinic refills the stylist spinner from that clinic's Stylists
 * array. The date lives in year, month and day, set by the picker dialog or by the confirm
 * screen's result, and openConfirmAppointment refuses past days. The receiver is registered in
 * onResume and removed in onPause.
 */
package com.obsaro.clinic.apollo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.readystatesoftware.viewbadger.BadgeView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentActivity extends Activity 
{
	TextView tvHome,tvReferFriend,tvContact,tvChat,appChoose;
	Button takeApp;
	TextView textviewTitle;
	/**
	 * Holds the default texts of seven views, captured in onCreate before any translation is
	 * applied. Each entry is the keyword sent to TranslationKeywords.
	 */
	String [] transArray;
	View chatView;
	BadgeView chatBadge;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	Spinner spnClinic;
	Spinner spnStylist;
	private TextView tvDay;
	private TextView tvYear;
	private int year;
	private int month;
	private int day;
	private TextView tvMonth;
	private Calendar calendar;
	String[] stylistArray;
	String[] stylistArrayID;
	/**
	 * Holds the selected clinic's name; cc stays only until the clinic spinner reports its first
	 * selection.
	 */
	String clinicName="cc";
	String userName,idUser,location,country;
	/**
	 * No#Value marks that no stylist is chosen and is sent as is in the confirm intent. Clinics
	 * without stylists and empty stylist lists reset both stylist fields to it.
	 */
	String selectedStylistID="No#Value";
	String selectedClinicID;
	String selectedStylistName="NoName";
	LinearLayout stylistLinear;


	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);	
        setContentView(R.layout.activity_appointment);	
        	// Runs after setContentView, so the views already inflated keep text resolved under
        	// the earlier configuration; only later resource lookups use the new locale.
        	setLocale(Globals.languageID);

		new Clinics(this).execute();
        
        // Replaces the title with the centered window_title view and turns on home-as-up, whose
        // clicks arrive in onOptionsItemSelected as android.R.id.home.
        ActionBar bar = getActionBar();
			bar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));
			LayoutInflater mInflater = getLayoutInflater();
			View mCustomView = mInflater.inflate(R.layout.window_title, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			textviewTitle = (TextView) mCustomView.findViewById(R.id.title);
			textviewTitle.setText("Take an Appointment");
		    textviewTitle.setBackgroundResource(R.color.arapawa);
		    textviewTitle.setTextSize(18);
		    bar.setCustomView(mCustomView,layout);
			bar.setDisplayShowCustomEnabled(true);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setIcon(R.color.transparent);
			bar.setHomeButtonEnabled(true);

			///badge of chat icon
			chatView = findViewById(R.id.chat_icon);
			chatBadge = new BadgeView(this, chatView);
			chatBadge.setBadgeMargin(0, 0);
			// The badge stays hidden at zero; onResume repeats this check when the screen returns.
			if(Globals.chatCount != 0)
			{
				chatBadge.setText(Integer.toString(Globals.chatCount));
				chatBadge.show();
			}
			//end of badge
			mRegistrationBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					intent.getStringExtra("dataMessage");
					String type = intent.getStringExtra("notiType");

					NotificationCompat.Builder mBuilder = new NotificationUtils(context).customizedNotification(context, intent);

					final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// The fixed id 1 makes each new notification replace the previous one instead
					// of stacking.
					mNotificationManager.notify(1 , mBuilder.build());


					if (type.equals("Chat")) {
							addChatBadge();
					} else if (type.equals("News")) {
					}

				}
			};
		appChoose = (TextView) findViewById(R.id.appChoise);
		takeApp = (Button) findViewById(R.id.buttonApp);
		tvChat = (TextView) findViewById(R.id.chat);
		tvContact = (TextView) findViewById(R.id.contact);
		tvReferFriend = (TextView) findViewById(R.id.referFriend);
		tvHome = (TextView) findViewById(R.id.home);
		// Must run after the title text is set above and before getTranslation changes any text,
		// because these English strings are the keywords to request.
		transArray=new String[]{appChoose.getText().toString(),takeApp.getText().toString(),textviewTitle.getText().toString(),tvChat.getText().toString(),tvContact.getText().toString(),tvReferFriend.getText().toString(),tvHome.getText().toString()};
		// Applies cached text first, then requests missing keywords; a JSONException from
		// getTranslation also skips setTranslation.
		try {
			getTranslation();
			setTranslation();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Starts the Translation task after 2 seconds and reapplies cached text after 4. The
		// second step is timed rather than tied to the task finishing, so it shows whatever
		// Globals.translation holds at that moment.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				new Translation().execute();

			}
		}, 2000);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					getTranslation();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 4000);
		spnClinic = (Spinner) findViewById(R.id.spinner_clinic);
		spnStylist = (Spinner) findViewById(R.id.spinner_stylist);
	 
        try {
			// Reads the clinic names from Globals.clinics now. The spinner selects the first
			// clinic by default and reports it after layout, which reaches the listener set below
			// and first fills the stylist row.
			setClinicSpinner();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		stylistLinear = (LinearLayout)findViewById(R.id.linear_spinner_stylist);

		tvDay = (TextView) findViewById(R.id.day);
		tvMonth = (TextView) findViewById(R.id.month);
		tvYear = (TextView) findViewById(R.id.year);

		// get current date
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);


		spnClinic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Matches the clinic by name and keeps scanning, so with duplicate names the last
				// match wins. A JSONException in one entry is logged, and the loop goes on.
				clinicName=parent.getItemAtPosition(position).toString();
				for(int i=0;i<Globals.clinics.length();i++)
				{
				 try {
					JSONObject clinic=Globals.clinics.getJSONObject(i);
					if(clinic.getString("Name").equals(clinicName))
					{
						selectedClinicID=Integer.toString(clinic.getInt("ID"));
						// With ShowStylist set, replaces the shared Globals.stylists with this
						// clinic's list and rebuilds the stylist spinner; selectedStylistID
						// changes once that spinner reports its selection.
						if(clinic.getBoolean("ShowStylist")){
                            stylistLinear.setVisibility(View.VISIBLE);
                            Globals.stylists=clinic.getJSONArray("Stylists");
							setStylistSpinner();
						}
						else{
							// Without a stylist row no stylist is chosen, as with an empty list.
							stylistLinear.setVisibility(View.GONE);
							selectedStylistID="No#Value";
							selectedStylistName="No#Value";
						}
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
		spnStylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Looks up the ID by name in the parallel arrays from setStylistSpinner. Duplicate
				// names give the last matching ID, and no match leaves the previous ID.
				selectedStylistName=parent.getItemAtPosition(position).toString();
				for(int i=0;i<stylistArray.length;i++)
				{
						if(selectedStylistName.equals(stylistArray[i]))
						{
							selectedStylistID=stylistArrayID[i];
						}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    }
	/**
	 * Keeps the count in Globals rather than in this activity, so it outlives the screen and is
	 * shown again by onResume.
	 */
	public void addChatBadge()
	{
		Globals.chatCount++;
		chatBadge.setText(Integer.toString(Globals.chatCount));
		chatBadge.show();
	}
	/**
	 * Requests translations for keywords this page lacks. If Globals.translation lists no page
	 * with this activity's ID, every entry of transArray is requested; otherwise only those not
	 * found in that page's Keywords are. Each request passes the page ID, the English text and
	 * this class's simple name. Does nothing while Globals.translation is null.
	 */
	public  void setTranslation() throws JSONException {
		if (Globals.translation!=null) {
			JSONArray pages = Globals.translation.getJSONArray("Pages");
			if(!PagesID.listed(pages.toString(), PagesID.appointment_activity_id)){
				for(int i=0;i<transArray.length;i++) {
					new TranslationKeywords().execute(PagesID.appointment_activity_id, transArray[i], getClass().getSimpleName());
				}
			}else {
						for (int i = 0; i < pages.length(); i++) {
							JSONObject page = pages.getJSONObject(i);
							// Page IDs must be stored as JSON integers; the cast fails on any
							// other type.
							if(Integer.toString((Integer) page.get("ID")).equals(PagesID.appointment_activity_id)){
								JSONArray keywords = page.getJSONArray("Keywords");
								for(int j=0;j<transArray.length;j++){
									// Runs a substring test on the serialized Keywords array, so
									// it matches only when the keyword appears there exactly in
									// its quoted JSON form after "Keyword":.
									if(!(keywords.toString().contains("\"Keyword\":\""+transArray[j]+"\""))){
										new TranslationKeywords().execute(PagesID.appointment_activity_id,transArray[j],getClass().getSimpleName());
									}
								}
							}
						}
			}
		}
	}
	/**
	 * Copies each Text from this page's Keywords onto the view whose English keyword it names.
	 * Take an Appointment sets both the title and the button, and unknown keywords are ignored. An
	 * entry without Text throws and stops the rest.
	 */
	public  void getTranslation() throws JSONException {
		if (Globals.translation!=null) {
			JSONArray pages = Globals.translation.getJSONArray("Pages");

			for (int i = 0; i < pages.length(); i++) {
				JSONObject page = pages.getJSONObject(i);
				if(Integer.toString((Integer) page.get("ID")).equals(PagesID.appointment_activity_id)){
					JSONArray keywords = page.getJSONArray("Keywords");
					for(int j=0;j<keywords.length();j++){
						JSONObject keyword= keywords.getJSONObject(j);
						if(keyword.getString("Keyword").equals("Home"))
						{
							tvHome.setText(keyword.getString("Text"));
						} else if(keyword.getString("Keyword").equals("Refer a Friend"))
						{
							tvReferFriend.setText(keyword.getString("Text"));
						} else if(keyword.getString("Keyword").equals("Live Chat"))
						{
							tvChat.setText(keyword.getString("Text"));
						}
						else if(keyword.getString("Keyword").equals("Contact"))
						{
							tvContact.setText(keyword.getString("Text"));
						}
						else if(keyword.getString("Keyword").equals("Take an Appointment"))
						{
							textviewTitle.setText(keyword.getString("Text"));
							takeApp.setText(keyword.getString("Text"));

						}
						else if(keyword.getString("Keyword").equals("Choose Your Appointment Date"))
						{
							appChoose.setText(keyword.getString("Text"));

						}
					}
				}
			}
		}
	}
	// display the given date
	private void showDate(int year, int month, int day) {
		// Shows the day, the first three letters of the month name in the default locale (month 0
		// gives Jan in English), and the year. Then stores all three, so openConfirmAppointment
		// sends the date that is shown.
		tvDay.setText(new StringBuilder().append(day));
		tvMonth.setText(new DateFormatSymbols().getMonths()[month].substring(0,3));
		tvYear.setText(new StringBuilder().append(year));
		this.year=year;
		this.month=month;
		this.day=day;
	}

	/**
	 * Opens dialog 999. The activity keeps the dialog after creating it once, so later openings
	 * show the picker's own last date rather than the current fields.
	 */
	public void setDate(View view) {
		showDialog(999);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 999:
				DatePickerDialog dialog=new DatePickerDialog(this,R.style.MyDatePickerDialogTheme,
						myDateListener, year, month, day);
				// Sets the lower bound one second before now, so today stays selectable and
				// earlier days are blocked.
				dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
				return dialog;
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
			// c1 is the picked day at the current time of day, and c4 is now. A picked date that
			// compares before c4 is only logged, and the shown date stays unchanged.
			Calendar c1 = Calendar.getInstance();
			Calendar c4 = Calendar.getInstance();

			c1.set(selectedYear, selectedMonth, selectedDay);
			if (c1.after(c4) || c1.equals(c4)) {
				showDate(selectedYear, selectedMonth, selectedDay);
				Log.e("appdev-------the date choosed is after current date","-------");
			}
			else
			{
				Log.e("appdev-------the date choosed is before current date","-------");
			}
		}
	};
	public void setClinicSpinner() throws JSONException
	{
		String[] clinicArray;
		clinicArray=new String[Globals.clinics.length()];
		for(int i=0;i<Globals.clinics.length();i++)
		{
			JSONObject clinic=Globals.clinics.getJSONObject(i);
			clinicArray[i]=clinic.getString("Name");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AppointmentActivity.this, R.layout.spinner_appointment_layout, clinicArray)
		{
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
				return v;
			}
		};
		spnClinic.setAdapter(adapter);
	}
	public void setStylistSpinner() throws JSONException
	{

		// Fills parallel arrays, so stylistArray[i] and stylistArrayID[i] describe the same
		// stylist, as the stylist listener expects.
		stylistArray=new String[Globals.stylists.length()];
		stylistArrayID=new String[Globals.stylists.length()];
		for(int i=0;i<Globals.stylists.length();i++)
		{
			JSONObject stylist=Globals.stylists.getJSONObject(i);
			stylistArray[i]=stylist.getString("Name");
			stylistArrayID[i]=Integer.toString(stylist.getInt("ID"));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AppointmentActivity.this, R.layout.spinner_appointment_layout, stylistArray)
		{
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
				return v;
			}
		};
		spnStylist.setAdapter(adapter);
		// An empty list leaves the spinner with nothing to report, so the no-stylist marker is set
		// here.
		if(stylistArray.length==0)
		{
			selectedStylistID="No#Value";
			selectedStylistName="No#Value";
		}
	}
	
	public void openConfirmAppointment(View view) throws ParseException
	{
		if(tvDay.getText().toString().equals("dd"))
		{
			Log.e("appdev-------the date choosed is before current date","-------");
		}
		else
		{
			// validate date
			Calendar c1 = Calendar.getInstance();
			Calendar c4 = Calendar.getInstance();
			// Rechecks the stored date at tap time, since the screen may stay open past the picked
			// day.
			c1.set(year, month, day);
			if (c1.after(c4) || c1.equals(c4))
			{
				showDate(year, month, day);
				Log.e("appdev-------the date choosed is after current date","-------");

				Intent confirmIntent=new Intent(AppointmentActivity.this,ConfirmAppointmentActivity.class);
				confirmIntent.putExtra("date", tvDay.getText()+" "+tvMonth.getText()+" "+tvYear.getText());
				// Builds an unpadded date with a 1-based month: 5 March 2024 (month 2) gives
				// 2024-3-5.
				confirmIntent.putExtra("dateFormat",year+"-"+(month+1)+"-"+day);
				Date date;
				date = new SimpleDateFormat("yyyy-MM-dd").parse(year+"-"+(month+1)+"-"+day);
			    Calendar cal = Calendar.getInstance();
			    cal.setTime(date);
			    // convert to a week starting on Monday (1) and ending on Sunday (7)
			    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				// Calendar counts Sunday as 1 and Monday as 2, so Sunday becomes 7 and Monday 1;
				// Wednesday, 4, becomes 3. The result goes out as dayId.
				if(dayOfWeek==1)
				{
					dayOfWeek=7;
				}
				else
				{
					dayOfWeek=dayOfWeek-1;
				}
			    Log.e("appdev--the day of week is ===================", Integer.toString(dayOfWeek));
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
			    String dayOfTheWeek = sdf.format(date);
				confirmIntent.putExtra("userName",userName);
				confirmIntent.putExtra("idUser",idUser);
				confirmIntent.putExtra("clinic", clinicName);
				confirmIntent.putExtra("clinicID", selectedClinicID);
				confirmIntent.putExtra("stylist", selectedStylistName);
				confirmIntent.putExtra("stylistID", selectedStylistID);
				confirmIntent.putExtra("year", year);
				confirmIntent.putExtra("month", month);
				confirmIntent.putExtra("day", day);
				confirmIntent.putExtra("dayId", Integer.toString(dayOfWeek));
				// Uses request code 1, the code onActivityResult checks before reading back year,
				// month and day.
				startActivityForResult(confirmIntent, 1);
			}
			else
			{
				Toast.makeText(this, "select a valid Date", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void onBackPressed() 
	{
		Log.e("appdev-- in on backpresed in appointment activity ====", Integer.toString(Globals.chatCount));
		
		// Back and the up button both finish with RESULT_OK and return the location field under
		// location_country.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("location_country", location);
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
       switch (item.getItemId()) 
       {
	       	case android.R.id.home:
			    Intent returnIntent = new Intent();
				returnIntent.putExtra("location_country", location);
				setResult(RESULT_OK,returnIntent);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
        }
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == 1)
	    {
	        if(resultCode == RESULT_OK)
	        {
	            // Missing extras fall back to 2016, month 1 (February, since months count from 0)
	            // and day 1.
	            year=data.getIntExtra("year", 2016);
	            month=data.getIntExtra("month", 1);
	            day=data.getIntExtra("day", 1);
	            showDate(year, month,day);
	        }
	    }
	}
	public void openHome(View v)
	{
		startActivity(new Intent(AppointmentActivity.this,HomeActivity.class));
	}
	public void openReferFriend(View v)
	{
		// While the token still holds the #;#TOKEN value, the login screen opens instead; openChat
		// does the same.
		if(Globals.Token.equals("#;#TOKEN")) {
			startActivity(new Intent(AppointmentActivity.this, ProfileLogIn.class));
		}
		else{
			startActivity(new Intent(AppointmentActivity.this, ReferFriendActivity.class));

		}
	}
	public void openContact(View v)
	{
		startActivity(new Intent(AppointmentActivity.this,MapsActivity.class));
	}
	public void openChat(View v)
	{
		if(Globals.Token.equals("#;#TOKEN")) {
			startActivity(new Intent(AppointmentActivity.this, ProfileLogIn.class));
		}
		else{
			startActivity(new Intent(AppointmentActivity.this, ChatActivity.class));
		}
	}
	public void setLocale(String language) {

		// Language ID 9 selects Arabic, and any other ID selects English. The change is made in
		// place on the app Resources through updateConfiguration.
		if(language.equals("9"))
		{
			Locale locale = new Locale("ar");
			Resources resources = getResources();
			Configuration configuration = resources.getConfiguration();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			configuration.setLocale(locale);

			resources.updateConfiguration(configuration, displayMetrics);
		}
		else
		{
			Log.e("appdev-- in the language main acivity english ==========0","----------------");
			Resources resources = getResources();
			Configuration configuration = resources.getConfiguration();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			configuration.setLocale(Locale.ENGLISH);
			resources.updateConfiguration(configuration, displayMetrics);

		}
	}
	@Override
	protected void onResume() {
		// Refreshes the badge, then registers the same receiver for registrationComplete and
		// pushNotification. onPause's single unregister removes it from both actions.
		super.onResume();

		//Display, update the count of the badge if !=0
		if(Globals.chatCount != 0)
		{
			chatBadge.setText(Integer.toString(Globals.chatCount));
			chatBadge.show();
		}
		// register registration complete receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));

		// register new push message receiver
		// by doing this, the activity will be notified each time a new message arrives
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mRegistrationBroadcastReceiver,
				new IntentFilter("pushNotification"));

		// clear the notification area when the app is opened
		NotificationUtils.clearNotifications(getApplicationContext());
	}

	@Override
	protected void onPause() {
		// Unregisters before super.onPause, so no broadcast reaches the receiver while the screen
		// is paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}
}
