/*
 * Shows a booking screen for one clinic visit. The caller passes date, clinic, stylist and user
 * details in the intent, and choosing an appointment type in the spinner starts a lookup of free
 * times. setGridTime lays the clinic's opening hours for the day out as a five-column grid of
 * 30-minute cells, where only free cells are clickable. A click stores selectedTime and highlights
 * as many cells as the type's duration covers; confirmAppointment then sends a combined date-time
 * and keeps the button disabled until displayError re-enables it. Labels come from the shared
 * Globals.translation store, and missing keywords are requested. A receiver registered between
 * onResume and onPause posts notifications and updates the shared chat badge count.
 */
package com.obsaro.clinic.apollo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAppointmentActivity extends Activity {
    TextView editDesc, available, booked, appointmentDate;
    String selectedTypeDuration, selectedTypeID, selectedStylistID, selectedClinicID, dayId;
    String idUser, userName, selectedDate;
    /**
     * Holds the picked cell text as HH:mm, or empty when nothing is picked; confirmAppointment
     * refuses to book while it is empty.
     */
    String selectedTime = "";
    /**
     * Free times in HH:mm:ss form; a grid cell is clickable only when its HH:mm text plus ":00"
     * appears here, and null makes setGridTime show a toast and draw nothing.
     */
    String[] availabletime = null;
    LinearLayout stylistLinear;
    RecyclerView styTimeRV;
    TextView tvChat, tvContact, tvReferFriend, tvHome, textviewTitle;
    /**
     * Keeps the untranslated label texts in a fixed order (0 booked, 1 button, 2 available, 3 date
     * caption, 4 edit, 5-8 footer tabs, 9 title); these texts are the keywords sent for
     * translation.
     */
    String[] transArray;
    TextView appDate, appLocation, appStylist, displayTime;
    BadgeView chatBadge;
    View chatView;
    /**
     * Seeded from the intent and handed back unchanged by onBackPressed; they also give the date
     * picker its initial date.
     */
    private int year, month, day;
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker,
                              int selectedYear, int selectedMonth, int selectedDay) {

        }
    };
    Spinner appType;
    Button btnBookAppointment;
    /**
     * Must hold an OpeningHours array before setGridTime runs; while it is null the grid is
     * neither drawn nor explained by a toast.
     */
    JSONObject clinic;
    /**
     * Three parallel arrays indexed by spinner position: id, label and duration in minutes, where
     * a duration of "-1" means the type is arranged through the contact popup instead of the grid.
     */
    String[] appointmentIDs, appointmentTypes, appointmentDuration;
    ImageView separator;
    private GoogleApiClient client;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are looked up, so anything it delivers later must find the spinner
        // already bound, which happens further down in onCreate.
        new AppointmentTypes(this).execute();

        setContentView(R.layout.activity_confirm_appointment);
        setLocale(Globals.languageID);
        stylistLinear = (LinearLayout) findViewById(R.id.linear_appointment_confirm_stylist);
        separator = (ImageView) findViewById(R.id.sep2);
        //for action bar
        final ActionBar actionBar = getActionBar();
        Drawable background = getResources().getDrawable(R.color.arapawa);
        actionBar.setBackgroundDrawable(background);
        //same layout as reused in all pages to layout the title
        View customActionBarView = getLayoutInflater().inflate(R.layout.window_title, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);

        textviewTitle = (TextView) customActionBarView.findViewById(R.id.title);

        // The title is set here, before transArray[9] captures it, so the English text is what
        // gets used as the translation keyword.
        textviewTitle.setText("Take an Appointment"); // name of the page goes here

        textviewTitle.setTextSize(18);
        actionBar.setCustomView(customActionBarView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);

        //initialization

        booked = (TextView) findViewById(R.id.bookedTime);
        available = (TextView) findViewById(R.id.availableTime);
        appointmentDate = (TextView) findViewById(R.id.appDesc);
        editDesc = (TextView) findViewById(R.id.editAppdesc);
        btnBookAppointment = (Button) findViewById(R.id.buttonApp);

        tvChat = (TextView) findViewById(R.id.chat);
        tvContact = (TextView) findViewById(R.id.contact);
        tvReferFriend = (TextView) findViewById(R.id.referFriend);
        tvHome = (TextView) findViewById(R.id.home);

        // The defaults must be captured before getTranslation runs; capturing afterwards would
        // record already-translated text as keywords and break the keyword matching.
        transArray = new String[10];
        transArray[0] = booked.getText().toString();
        transArray[1] = btnBookAppointment.getText().toString();
        transArray[2] = available.getText().toString();
        transArray[3] = appointmentDate.getText().toString();
        transArray[4] = editDesc.getText().toString();

        transArray[5] = tvChat.getText().toString();
        transArray[6] = tvContact.getText().toString();
        transArray[7] = tvReferFriend.getText().toString();
        transArray[8] = tvHome.getText().toString();

        transArray[9] = textviewTitle.getText().toString();

        // Applies any stored translations first, then requests the keywords this page does not yet
        // have.
        try {
            getTranslation();
            setTranslation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Two delayed passes: at 2000 ms a Translation task is started, and at 4000 ms the stored
        // translations are applied again, so labels can change after the screen is already
        // showing.
        Handler mDelayHandler = new Handler(Looper.getMainLooper());
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Translation tr = new Translation();
                tr.execute();
            }
        }, 2000);

        mDelayHandler = new Handler(Looper.getMainLooper());
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    getTranslation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 4000);

        chatView = findViewById(R.id.chat_icon);
        chatBadge = new BadgeView(this, chatView);
        chatBadge.setBadgeMargin(0, 0);
        // The badge count is shared through Globals so it carries across screens; a zero count
        // leaves the badge hidden.
        if (Globals.chatCount != 0) {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                String message = intent.getStringExtra("dataMessage");
                String notiType = intent.getStringExtra("notiType");
                // Every broadcast posts a notification under id 1, so a new one replaces the
                // previous one instead of stacking up.
                NotificationCompat.Builder mBuilder = new NotificationUtils(context).customizedNotification(context, intent);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(1, mBuilder.build());
                // Only the "Chat" type updates the badge; "News" only gets the notification posted
                // above.
                if (notiType.equals("Chat")) {
                    addChatBadge();
                } else if (notiType.equals("News")) {
                }
            }
        };
        appType = (Spinner) findViewById(R.id.appType);
        appDate = (TextView) findViewById(R.id.calValue);
        appLocation = (TextView) findViewById(R.id.locValue);
        appStylist = (TextView) findViewById(R.id.stylistValue);
        // Each selection reads the three parallel arrays at the same position, so they must be
        // filled and equally long before the spinner can report a selection.
        appType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
                // On selecting a spinner item
                selectedTypeID = appointmentIDs[position];
                Log.e("trace----", "the addointment type is is ==" + appointmentIDs[position]);
                selectedTypeDuration = appointmentDuration[position];
                //enable the calander to check for selected stylist avalibility from app types

                if (selectedTypeDuration.equals("-1")) {
                    openContact();
                } else {
                    getAvailability();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Intent i = getIntent();
        dayId = i.getStringExtra("dayId");
        appDate.setText(i.getStringExtra("date"));
        appLocation.setText(i.getStringExtra("clinic"));
        // The "No#Value" marker means no stylist was chosen, so the stylist row and its separator
        // are hidden rather than shown empty.
        if (!i.getStringExtra("stylistID").equals("No#Value")) {
            appStylist.setText(i.getStringExtra("stylist"));
        } else {
            separator.setVisibility(View.GONE);
            stylistLinear.setVisibility(View.GONE);
        }
        selectedStylistID = i.getStringExtra("stylistID");
        selectedClinicID = i.getStringExtra("clinicID");
        // These fall back to 2016, 1 and 1 when the caller omits them; they are only echoed back
        // on return and used to seed the date picker.
        year = i.getIntExtra("year", 2016);
        month = i.getIntExtra("month", 1);
        day = i.getIntExtra("day", 1);
        userName = i.getStringExtra("userName");
        idUser = i.getStringExtra("idUser");

        // Expected in yyyy-MM-dd form: getDayOfWeek parses it that way, and confirmAppointment
        // joins it with the time as date + "T" + time.
        selectedDate = i.getStringExtra("dateFormat");

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    //function to display appointment types into the spinner
    public void setAppTypeAdapter() {

        // Overrides only the dropdown rows so the open list gets a gray background while the
        // closed spinner keeps the plain layout.
        ArrayAdapter<String> appTypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_appointment_layout,
                appointmentTypes) {
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
                // Set popup background color
                return view;
            }
        };
        appType.setAdapter(appTypeAdapter);
    }

    /**
     * Increments the shared Globals count rather than a local one, so other screens and onResume
     * show the same number.
     */
    public void addChatBadge() {
        Globals.chatCount++;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }

    //function to display available timings based on calander date and stylist availability
    public void getAvailability() {

        // Clears any earlier pick so a time chosen under the previous type cannot be booked under
        // the new one.
        selectedTime = "";

        // Sends date, type id, stylist id and duration as positional parameters.
        new AvailableAppointment(this).execute(selectedDate, selectedTypeID, selectedStylistID, selectedTypeDuration);

    }

    /**
     * Routes through onBackPressed so the date is still returned to the caller.
     */
    public void editInfo(View view) {
        this.onBackPressed();

    }

    public void showAppType(View view) {
        appType.performClick();

    }

    //function to call after confirming appointment to display success and cancel operation
    public void confirmAppointment(View view) throws ParseException {
        // Turns "HH:mm" into "HH:mm:ss": for example "10:30" becomes "10:30:00" and finalTime
        // becomes selectedDate + "T10:30:00".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        if (!selectedTime.equals("")) {
            Date d = sdf.parse(selectedTime + ":00");
            String finalTime = selectedDate + "T" + sdf.format(d);
            // Disabling blocks double submission while the request runs; displayError turns the
            // button back on, and a successful booking goes on to openMyAppointment.
            btnBookAppointment.setEnabled(false);
            new AppointmentBook(this).execute(finalTime, selectedTypeID, selectedStylistID);
        } else {
            Toast.makeText(this, "select a valid Time", Toast.LENGTH_LONG).show();
        }
    }

    public void setTranslation() throws JSONException {

        // With no stored translations nothing is requested at all.
        if (Globals.translation != null) {

            JSONArray pageArray = Globals.translation.getJSONArray("Pages");
            // If the page id is not listed yet, every one of the ten captured keywords is
            // requested.
            if (!PagesID.listed(pageArray.toString(), PagesID.confirm_appointment_activity_id)) {
                for (int j = 0; j < transArray.length; j++) {
                    new TranslationKeywords().execute(PagesID.confirm_appointment_activity_id, transArray[j], this.getClass().getSimpleName());
                }
            } else {

                for (int i = 0; i < pageArray.length(); i++) {
                    JSONObject object = pageArray.getJSONObject(i);
                    String id = Integer.toString((Integer) object.get("ID"));
                    if (id.equals(PagesID.confirm_appointment_activity_id)) {
                        JSONArray keyArray = object.getJSONArray("Keywords");
                        for (int j = 0; j < transArray.length; j++) {
                            // Checks membership by searching the serialized JSON for the exact
                            // text "Keyword":"<label>", so only the missing keywords are requested
                            // again.
                            if (!keyArray.toString().contains("\"Keyword\":\"" + transArray[j] + "\"")) {
                                new TranslationKeywords().execute(PagesID.confirm_appointment_activity_id, transArray[j], this.getClass().getSimpleName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets labels by matching each stored keyword's English text against the fixed strings below;
     * keywords that match none of them are ignored.
     */
    public void getTranslation() throws JSONException {


        if (Globals.translation != null) {
            JSONArray pageArray = Globals.translation.getJSONArray("Pages");
            for (int i = 0; i < pageArray.length(); i++) {
                JSONObject object = pageArray.getJSONObject(i);
                // The page ID is stored as an integer and compared as a string, the same way as in
                // setTranslation.
                String id = Integer.toString((Integer) object.get("ID"));

                if (id.equals(PagesID.confirm_appointment_activity_id)) {
                    JSONArray keyArray = object.getJSONArray("Keywords");
                    for (int j = 0; j < keyArray.length(); j++) {
                        JSONObject object1 = keyArray.getJSONObject(j);
                        if (object1.getString("Keyword").equals("Home")) {
                            tvHome.setText(object1.getString("Text"));
                        } else if (object1.getString("Keyword").equals("Refer a Friend")) {
                            tvReferFriend.setText(object1.getString("Text"));
                        } else if (object1.getString("Keyword").equals("Live Chat")) {
                            tvChat.setText(object1.getString("Text"));
                        } else if (object1.getString("Keyword").equals("Contact")) {
                            tvContact.setText(object1.getString("Text"));
                        } else if (object1.getString("Keyword").equals("Take an Appointment")) {
                            textviewTitle.setText(object1.getString("Text"));
                        } else if (object1.getString("Keyword").equals("Booked")) {
                            booked.setText(object1.getString("Text"));
                        } else if (object1.getString("Keyword").equals("Available")) {
                            available.setText(object1.getString("Text"));
                        } else if (object1.getString("Keyword").equals("Your Appointment Date")) {
                            appointmentDate.setText(object1.getString("Text"));
                        } else if (object1.getString("Keyword").equals("Edit")) {
                            editDesc.setText(object1.getString("Text"));
                        } else if (object1.getString("Keyword").equals("Confirm my Appointment")) {
                            btnBookAppointment.setText(object1.getString("Text"));
                        }

                    }
                }
            }
        }

    }

    //function to show success or failure toast after booking request
    public void displayError(String err) {

        // Used for both failure and success messages; the button is re-enabled so the user can try
        // again.
        btnBookAppointment.setEnabled(true);
        Toast.makeText(this, err, Toast.LENGTH_LONG).show();
    }

    //function to call my appointment page after successfully booking an appointment
    public void openMyAppointment() {
        Intent appointIntent = new Intent(this, MyAppointmentActivity.class);
        startActivityForResult(appointIntent, 1);
    }

    public void setDate(View view) {
        // Id 999 is the only id onCreateDialog handles.
        showDialog(999); //calander dialog
    }


    //function to set initial date in dialog cal

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            DatePickerDialog dialog = new DatePickerDialog(this,
                    AlertDialog.THEME_HOLO_LIGHT, myDateListener, year, month, day);
            // Subtracting one second keeps the current day selectable while blocking earlier days.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            return dialog;
        }
        return null;
    }

    //return day of the week to integer
    public int getDayOfWeek() {
        // Returns Calendar's numbering, 1 for Sunday through 7 for Saturday.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;
        try {
            date = sdf.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    //function to display timings in time grid

    public void setGridTime() throws JSONException, ParseException {
        String firstTime = "";
        String lastTime = "";
        // This local table shadows the displayTime TextView field, which is used by appDelete and
        // the no-argument resetBackground.
        TableLayout displayTime = (TableLayout) findViewById(R.id.displayLinear);
        displayTime.removeAllViews();
        // Returns early with a toast when no free times are known, leaving the table empty after
        // removeAllViews.
        if (availabletime != null) {
            displayTime.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(this, "stylist is unavailable", Toast.LENGTH_LONG).show();
            return;
        }
        TextView display;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        if (clinic != null) {
            JSONArray openingHoursArray = clinic.getJSONArray("OpeningHours");
            for (int j = 0; j < openingHoursArray.length(); j++) {

                // Only opening-hour entries whose WeekDay ID equals the dayId passed in the intent
                // are used; other days are skipped.
                if (Integer.toString(openingHoursArray.getJSONObject(j).getJSONObject("WeekDay").getInt("ID")).equals(dayId)) {

                    String openingTime = openingHoursArray.getJSONObject(j).getString("OpeningTime");
                    // Keeps the first five characters after the "T", so a value ending in
                    // "T09:30:00" gives "09:30".
                    String[] openSeq = openingTime.split("T");
                    openingTime = openSeq[1].substring(0, 5);
                    String closingTime = openingHoursArray.getJSONObject(j).getString("ClosingTime");
                    openSeq = closingTime.split("T");
                    closingTime = openSeq[1].substring(0, 5);
                    // Merges several entries for the same day into one span from the earliest
                    // opening to the latest closing. For example, 09:00-13:00 followed by
                    // 15:00-19:00: 15:00 is not before 09:00, so the opening stays 09:00, and
                    // 19:00 is after 13:00, so the closing becomes 19:00, giving 09:00-19:00.
                    if (!firstTime.equals("")) {
                        Date d1 = format.parse(openingTime);
                        Date d2 = format.parse(closingTime);
                        Date d3 = format.parse(firstTime);
                        Date d4 = format.parse(lastTime);
                        if (!d1.before(d3)) {
                            openingTime = firstTime;
                        }
                        if (!d2.after(d4)) {
                            closingTime = lastTime;
                        }
                    }
                    Log.e("trace--the first available time is =========", openingTime);
                    Log.e("trace--the last available time is =========", closingTime);
                    firstTime = openingTime;
                    lastTime = closingTime;
                }
            }
            Log.e("trace--the first available time is =========", firstTime);
            Log.e("trace--the last available time is =========", lastTime);
            //if the salon is open on selected day for desired treatment
            if (!(firstTime.equals("") && lastTime.equals(""))) {
                //style table
                displayTime.setVisibility(View.VISIBLE);
                displayTime.setStretchAllColumns(true);
                displayTime.setGravity(Gravity.CENTER_HORIZONTAL);
                displayTime.setBackgroundResource(R.color.white);

                Log.e("trace------the first time is ==========", firstTime);
                Log.e("trace------the last time is ==========", lastTime);
                //get time intervals from opening to closing in 30 mins step
                Date fTime = format.parse(firstTime);
                Date lTime = format.parse(lastTime);
                // A closing time at or before the opening one (midnight or later) falls on the
                // next day.
                if (!lTime.after(fTime)) {
                    lTime = new Date(lTime.getTime() + 24 * 60 * 60 * 1000L);
                }

                StringBuilder times = new StringBuilder();

                // Both ends are included, so 09:00 to 11:00 gives five cells: 09:00, 09:30, 10:00,
                // 10:30 and 11:00.
                while (fTime.before(lTime) || fTime.equals(lTime)) {
                    Log.e("trace-- the opening time is ------------", format.format(fTime));
                    Log.e("trace-- the closing time is ------------", format.format(lTime));
                    times.append(format.format(fTime) + ",");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(fTime);
                    cal.add(Calendar.MINUTE, 30);
                    // fTime keeps its day, so stepping past midnight ends the loop.
                    fTime = cal.getTime();
                }
                // Drops the trailing comma before splitting; the loop has already added at least
                // one time, because the end was forced after the start.
                String[] timing = times.substring(0, times.length() - 1).split(",");
                //default row number and modulo number
                int rowNumber = timing.length / 5;
                int moduloNumber = timing.length % 5;
                Log.e("trace-- the row number is =========", String.valueOf(rowNumber));
                Log.e("trace-- the modulo number is =========", String.valueOf(moduloNumber));
                int i = 0;
                for (int j = 0; j < rowNumber; j++) {
                    TableRow row = new TableRow(this);
                    for (int l = 0; l < 5; l++) {
                        display = new TextView(this);
                        display.setTextSize(15);
                        display.setPadding(4, 4, 4, 4);
                        display.setText(timing[i]);
                        display.setBackgroundResource(R.drawable.back_table_time);
                        display.setGravity(Gravity.CENTER_HORIZONTAL);
                        display.setTextColor(Color.BLACK);
                        //diable if style timings available depend on selected cal date and stylist selection and app type
                        if(availabletime!=null) {
                            // A cell that is not free gets the blue background and is disabled;
                            // resetBackground and bookedTime skip disabled cells, so it stays
                            // blue.
                            if (!Arrays.asList(availabletime).contains(timing[i] + ":00")) {

                                display.setBackgroundResource(R.drawable.back_table_time_blue);
                                display.setEnabled(false);

                            } else {
                                display.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String time = ((TextView) v).getText().toString();
                                        selectedTime = time;
                                        // Clears the previous highlight before bookedTime marks
                                        // the new span, otherwise old yellow cells would remain.
                                        resetBackground(v);
                                        // The type duration is in minutes and is counted in
                                        // 30-minute cells. For example, a duration of 90 gives 3
                                        // intervals: the clicked time, +30 and +60 minutes, such
                                        // as 10:00, 10:30 and 11:00. A type shorter than 30
                                        // minutes still takes the clicked cell.
                                        int appTypeSlot = Math.max(1, Integer.parseInt(selectedTypeDuration) / 30);
                                        String[] intervals = new String[appTypeSlot];
                                        intervals[0] = time;
                                        for (int k = 1; k < appTypeSlot; k++) {
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                                            Calendar cal = Calendar.getInstance();
                                            try {
                                                cal.setTime(dateFormat.parse(time));
                                                cal.add(Calendar.MINUTE, k * 30);
                                                intervals[k] = dateFormat.format(cal.getTime());
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Span entries that land on disabled cells or beyond the
                                        // grid match nothing and are simply not highlighted.
                                        bookedTime(v, intervals);

                                    }
                                });
                            }
                        }else{
                            display.setBackgroundResource(R.drawable.back_table_time_blue);
                        }
                        float scale = getResources().getDisplayMetrics().density;
                        row.addView(display);
                        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1f));
                        i++;
                    }
                    displayTime.addView(row);

                }
                // Builds the short last row with the same free or blocked rules and click handling
                // as the full rows.
                if (moduloNumber != 0) {
                    TableRow row = new TableRow(this);
                    row.setGravity(Gravity.CENTER_HORIZONTAL);
                    for (int k = 0; k < moduloNumber; k++) {
                        display = new TextView(this);
                        display.setText(timing[i]);
                        display.setBackgroundResource(R.drawable.back_table_time);
                        display.setPadding(8, 8, 8, 8);
                        display.setTextSize(15);
                        display.setTextColor(Color.BLACK);
                        display.setGravity(Gravity.CENTER_HORIZONTAL);
                        //diable if style timings available depend on selected cal date and stylist selection and app type
                        if(availabletime!=null) {
                            if (!Arrays.asList(availabletime).contains(timing[i] + ":00")) {
                                display.setBackgroundResource(R.drawable.back_table_time_blue);
                                display.setEnabled(false);
                            } else {
                                display.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String time = ((TextView) v).getText().toString();
                                        selectedTime = time;
                                        resetBackground(v);
                                        // Same cell count as in the full rows, with a minimum of
                                        // one.
                                        int appTypeSlot = Math.max(1, Integer.parseInt(selectedTypeDuration) / 30);
                                        String[] intervals = new String[appTypeSlot];
                                        intervals[0] = time;
                                        for (int k = 1; k < appTypeSlot; k++) {
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                                            Calendar cal = Calendar.getInstance();
                                            try {
                                                cal.setTime(dateFormat.parse(time));
                                                cal.add(Calendar.MINUTE, k * 30);
                                                intervals[k] = dateFormat.format(cal.getTime());
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        bookedTime(v, intervals);

                                    }
                                });
                            }
                        }else{
                            display.setBackgroundResource(R.drawable.back_table_time_blue);
                        }
                        row.addView(display);
                        TableRow.LayoutParams params = (TableRow.LayoutParams)
                                display.getLayoutParams();
                        // The last cell spans the remaining columns so the row fills five columns:
                        // with 3 leftover cells the spans are 1, 1 and 6-3=3, which adds up to 5.
                        if (k == moduloNumber - 1) {
                            params.span = 6 - moduloNumber;
                        }
                        display.setLayoutParams(params);


                        i++;
                    }
                    float scale = getResources().getDisplayMetrics().density;

                    displayTime.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1f));

                }
            } else {
                Toast.makeText(this, "No opening hours for this day", Toast.LENGTH_LONG).show();
            }
        }

    }

    public void resetBackground(View v) {
        // Climbs from the clicked cell to its row and then to the table, so it only works for
        // cells inside the grid built by setGridTime.
        TableLayout displayTime = (TableLayout) ((TableRow) v.getParent()).getParent();
        for (int i = 0; i < displayTime.getChildCount(); i++) {
            View view = displayTime.getChildAt(i);
            if (view instanceof TableRow) {
                // then get access to is child
                TableRow row = (TableRow) view;
                for (int j = 0; j < row.getChildCount(); j++) {
                    view = row.getChildAt(j);
                    if (view instanceof TextView) {
                        TextView txt = (TextView) view;
                        // Only enabled cells are reset; blocked cells keep their blue background.
                        if (txt.isEnabled()) {
                            txt.setBackgroundResource(R.drawable.back_table_time);
                        }

                    }
                }
            }
        }
    }

    /**
     * For each interval, scans every cell in the table and turns yellow the enabled ones whose
     * text matches exactly. Times are compared as HH:mm text, so a wrap past midnight such as
     * 23:30 + 60 minutes looks for "00:30".
     */
    public void bookedTime(View v, String[] intervals) {
        for(int k = 0; k < intervals.length; k++) {
            String time = intervals[k];
            TextView display;
            TableLayout displayTime = (TableLayout) ((TableRow) v.getParent()).getParent();
            for (int i = 0; i < displayTime.getChildCount(); i++) {
                View view = displayTime.getChildAt(i);
                if (view instanceof TableRow) {
                    // then get access to is child
                    TableRow row = (TableRow) view;
                    for (int j = 0; j < row.getChildCount(); j++) {
                        view = row.getChildAt(j);
                        if (view instanceof TextView) {
                            display = (TextView) view;
                            if (time.equals(display.getText().toString()) && display.isEnabled()) {
                                display.setBackgroundResource(R.drawable.back_table_time_yellow);
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {

        // Hands back the date the screen was opened with, under RESULT_OK, so the caller can
        // restore its own date.
        Intent dateIntent = new Intent();
        dateIntent.putExtra("year", year);
        dateIntent.putExtra("month", month);
        dateIntent.putExtra("day", day);
        setResult(RESULT_OK, dateIntent);
        finish();
    }

    public void openHome(View view) {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        startActivity(homeIntent);
    }

    public void openReferFriend(View view) {
        // A token equal to "#;#TOKEN" sends the user to the login screen instead of the referral
        // page.
        if (Globals.Token.equals("#;#TOKEN")) {
            Intent not_login = new Intent(this, ProfileLogIn.class);
            startActivity(not_login);
        } else {
            Intent referFriendIntent = new Intent(this, ReferFriendActivity.class);
            startActivity(referFriendIntent);
        }
    }

    public void openContact(View view) {
        Intent contactIntent = new Intent(this, MapsActivity.class);
        startActivity(contactIntent);
    }

    //function to get the clinic data based on the clinic name and opening hours
    public void openContact(){

        Log.e("trace--","the applocation is -------------"+appLocation.getText().toString());
        String clinicID = "";
        String openingHours = "";
        for (int i = 0; i < Globals.clinics.length(); i++){

            try {

            if (appLocation.getText().equals(Globals.clinics.getJSONObject(i).getString("Name"))){
                clinicID = Globals.clinics.getJSONObject(i).getString("ID");
                openingHours = Globals.clinics.getJSONObject(i).get("OpeningHours").toString();
                Log.e("trace--the opening hours is ---------",openingHours);
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        Intent contactIntent = new Intent(getApplicationContext(), ContactPopUpActivity.class);
        contactIntent.putExtra("clinicID", clinicID);
        contactIntent.putExtra("openingHours", openingHours);
        // Uses request code 1, the same code openMyAppointment uses.
        startActivityForResult(contactIntent, 1);
    }

    public void openChat(View view) {
        // Uses the same not-logged-in token check as openReferFriend.
        if (Globals.Token.equals("#;#TOKEN")) {

            Intent not_login = new Intent(this, ProfileLogIn.class);
            startActivity(not_login);
        } else {
            Intent chatIntent = new Intent(this, ChatActivity.class);
            startActivity(chatIntent);
        }
    }

    public void setRecycler(ArrayList<StyTime> styTimeList) {
        // A null list leaves the recycler unchanged; otherwise every scroll greys the visible
        // cells again through the no-argument resetBackground.
        if (styTimeList != null) {
            StyTimeAdapter adapter = new StyTimeAdapter(this, styTimeList);
            styTimeRV.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            styTimeRV.setLayoutManager(layoutManager);
            styTimeRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    resetBackground();
                }
            });
        }
    }

    /**
     * Shows appTime as the chosen time and greys each laid-out enabled item whose text differs.
     * findViewByPosition gives null for items not laid out, and the null check skips those.
     */
    public void appDelete(String appDay, String appTime) {
        displayTime.setText(appTime);
        for (int i = 0; i < styTimeRV.getAdapter().getItemCount(); i++) {
            View v = styTimeRV.getLayoutManager().findViewByPosition(i);
            TextView t = (TextView) v;
            if (t != null) {
                if (t.isEnabled()) {
                    if (!t.getText().toString().equals(appTime)) {
                        t.setBackgroundResource(R.color.light_gray);

                    }
                }
            }
        }

    }

    public void setLocale(String lang) {

        // The language id "9" selects Arabic; any other id selects English.
        if (lang.equals("9")) {
            Locale myLocale = new Locale("ar");
            Resources res = getResources();
            Configuration mConfig = res.getConfiguration();
            DisplayMetrics mMetrics = res.getDisplayMetrics();
            mConfig.setLocale(myLocale);
            res.updateConfiguration(mConfig, mMetrics);

        } else {
            Log.e("trace-- in the language main acivity english ==========0", "----------------");
            Resources res = getResources();
            Configuration mConfig = res.getConfiguration();
            DisplayMetrics mMetrics = res.getDisplayMetrics();
            mConfig.setLocale(Locale.ENGLISH);
            res.updateConfiguration(mConfig, mMetrics);

        }

    }

    /**
     * Greys each visible enabled item except the one whose text matches displayTime, so the
     * current choice stays marked while scrolling.
     */
    public void resetBackground() {

        for (int i = 0; i < styTimeRV.getAdapter().getItemCount(); i++) {

            View v = styTimeRV.getLayoutManager().findViewByPosition(i);
            TextView t = (TextView) v;
            if (t != null) {
                if (t.isEnabled()) {
                    if (!t.getText().toString().equals(displayTime.getText().toString())) {
                        t.setBackgroundResource(R.color.light_gray);

                    }
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The client must be connected before the view action starts; onStop ends the action
        // before disconnecting.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ConfirmAppointment Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.obsaro.clinic.apollo/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ConfirmAppointment Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.obsaro.clinic.apollo/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge from the shared count, since other screens may have changed it while
        // this one was paused.
        if (Globals.chatCount != 0) {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        } else {
            chatBadge.hide();
        }

        // The same receiver is registered for two actions; the single unregisterReceiver call in
        // onPause removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops broadcasts from reaching the receiver while the
        // screen is not in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
