/*
 * Lets a signed-in user edit their profile (name, password, country, state, language, birth date,
 * email, mobile and picture) and hands the values to an EditProfile task. onCreate fills the form
 * from Globals.User and wires three spinners that cascade: picking a country sets the calling
 * code, shows the state row only for "United States" and rebuilds the language list, and picking a
 * language switches the resource locale and starts a Translation task. Label texts are captured as
 * keywords, matched against this page's entry in Globals.translation to relabel the screen, and
 * any missing keyword is submitted through TranslationKeywords. Pictures come from the camera or
 * the gallery through onActivityResult, behind runtime permission checks whose request codes are
 * routed back in onRequestPermissionsResult. Shared state lives in Globals: the user, token, chat
 * count, calling code, language ID and translation data.
 */
package com.obsaro.clinic.apollo;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class EditProfileActivity extends Activity
{
    /**
     * Badge drawn over chatView that shows Globals.chatCount; onCreate, addChatBadge and onResume
     * keep it in step with that shared counter.
     */
    BadgeView chatBadge;
    View chatView;
    /**
     * Overlay shown while an EditProfile task runs; displayError hides it again.
     */
    FrameLayout loader;
    Spinner spnCountries;
    Spinner spnStates;
    Spinner spnLanguages;
    /**
     * selectedSateID starts as "No#Value" and is put back to that text on every country change, so
     * editProfile sends it unless a state of the current country was picked afterwards.
     */
    String selectedSateID = "No#Value", selectedStateName;
    Button btnSaveChanges;
    TextView textviewTitle, tvChangePassword, tvCancelPassword;

    TextView tvPassword, tvConfirmPassword, tvEditPicture, tvName, tvCountry
            , tvState, tvLanguage, tvDOB, tvEmail, tvMobile;
    EditText mobileCode;

    TextView tvChat, tvContact, tvReferFriend, tvHome;

    String[] countries;
    String[] states;
    /**
     * Replaced on each country selection by the names in that country's "Languages" array; a
     * length of 1 makes setLanguageSpinnerAdapter disable the language spinner.
     */
    String[] languagess = { "Arabic", "Assyrian", "English", "Frensh" };
    /**
     * Each element is read by the country listener for its "Name", "ID", "CallingCode", "States"
     * and "Languages" entries, so it must hold the list before a country selection fires.
     */
    JSONArray countriesJson;
    String country;
    /**
     * The "Languages" array of the last matched country; the language listener scans it for the ID
     * of the picked name, and it is set just before the language adapter is built so that scan has
     * data.
     */
    JSONArray selectedLanguages;
    String language;
    EditText etPassword, etConfirmPassword;
    EditText firstName;
    TextView dob;
    EditText email;
    EditText mobile;


    /**
     * The "States" array of the last matched country; the state listener scans it to turn a state
     * name into its ID.
     */
    JSONArray unitedStatesList;
    ImageView profilePic;
    /**
     * Holds "NO#;#Image" until a picture is captured or picked, and is sent as the eighth argument
     * of EditProfile.
     */
    String imagePath;
    /**
     * year, month and day come from the stored birth date in onCreate; month is 1-based here and
     * is shifted to the picker's 0-based range in onCreateDialog.
     */
    private int year;
    private int month;
    private int day;
    String selectedCountryID;
    String selectedLanguageID;
    /**
     * Being static, this bitmap reference outlives any single activity instance; it holds the last
     * bitmap decoded from the gallery.
     */
    private static Bitmap Image = null;
    private static Bitmap rotateImage = null;
    byte[] imageBytes;
    /**
     * Registered in onResume and unregistered in onPause, so notifications are handled only while
     * this screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    LinearLayout passwordLinear, confirmPasswordLinear, stateLinear;
    private static final int GALLERY = 1;
    /**
     * Default texts of 18 labels, read before any translation is applied, used as the keywords
     * looked up and submitted for this page.
     */
    String[] transArray;

    /*
        onCreate Function called when the activity is created
        Function Description :
        This function responsible to set initialization.

     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        new Countries(EditProfileActivity.this).execute();

        // Applies Globals.languageID to the resource configuration: "9" selects Arabic, any other
        // value English.
        setLocale(Globals.languageID);

        ActionBar mActionBar = getActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));
        View mCustomView = getLayoutInflater().inflate(R.layout.window_title, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        textviewTitle = (TextView) mCustomView.findViewById(R.id.title);
        // The fixed title text is also one of the captured keywords; getTranslation replaces it
        // when the page data has an "Edit Profile" entry.
        textviewTitle.setText("Edit Profile");
        textviewTitle.setTextSize(18);
        mActionBar.setCustomView(mCustomView, params);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setIcon(R.color.transparent);
        mActionBar.setHomeButtonEnabled(true);

        chatView = findViewById(R.id.chat_icon);
        chatBadge = new BadgeView(this, chatView);
        chatBadge.setBadgeMargin(0, 0);

        // The badge is shown only for a non-zero count; onResume repeats this and hides it on
        // zero.
        if (Globals.chatCount != 0)
        {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }

        // Each broadcast posts a notification under id 1, so a newer one replaces the one still
        // shown; a "Chat" type also raises the shared chat count through addChatBadge.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getStringExtra("dataMessage");
                String notiType = intent.getStringExtra("notiType");
                NotificationUtils notificationUtils = new NotificationUtils(context);
                NotificationCompat.Builder builder = notificationUtils.customizedNotification(context, intent);

                NotificationManager mNotificationManager;
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(1, builder.build());

                if (notiType.equals("Chat")) {
                    addChatBadge();
                } else if (notiType.equals("News")) {

                }
            }
        };

        loader = (FrameLayout)findViewById(R.id.loadingPanel);
        passwordLinear = (LinearLayout) findViewById(R.id.passwordLinear);
        confirmPasswordLinear =(LinearLayout) findViewById(R.id.passwordConfirmLinear);
        stateLinear = (LinearLayout) findViewById(R.id.linear_state);

        etPassword = (EditText)findViewById(R.id.editPassword);

        mobileCode = (EditText)findViewById(R.id.editMobileCode);
        // Starts from the shared calling code; the country listener overwrites both this field and
        // Globals.countryCode.
        mobileCode.setText(Globals.countryCode);
        etConfirmPassword  = (EditText)findViewById(R.id.editPasswordConfirm);
        spnCountries = (Spinner)findViewById(R.id.country_spinner);
        spnStates = (Spinner)findViewById(R.id.state_spinner);
        spnLanguages = (Spinner)findViewById(R.id.language_spinner);

        tvChangePassword = (TextView)findViewById(R.id.descChangePassword);
        tvCancelPassword = (TextView)findViewById(R.id.descCancelPassword);
        tvPassword = (TextView)findViewById(R.id.descPassword);
        tvConfirmPassword = (TextView)findViewById(R.id.descPasswordConfirm);
        tvEditPicture = (TextView)findViewById(R.id.descEdit);
        tvName = (TextView)findViewById(R.id.descFirst);
        tvCountry = (TextView)findViewById(R.id.descCountry);
        tvState = (TextView)findViewById(R.id.descState);
        tvLanguage = (TextView)findViewById(R.id.descLanguage);
        tvDOB = (TextView)findViewById(R.id.descDOB);
        tvEmail = (TextView)findViewById(R.id.descEmail);
        tvMobile = (TextView)findViewById(R.id.descMobile);
        btnSaveChanges = (Button) findViewById(R.id.btnSaveChanges);
        tvChat = (TextView)findViewById(R.id.chat);
        tvContact = (TextView)findViewById(R.id.contact);
        tvReferFriend = (TextView)findViewById(R.id.referFriend);
        tvHome = (TextView)findViewById(R.id.home);

        // Built before getTranslation runs, so it holds the layout's own texts rather than
        // translated ones; those texts are the keys the translation data is searched by.
        transArray = new String[]{tvEditPicture.getText().toString(), tvName.getText().toString(), tvPassword.getText().toString()
                , tvConfirmPassword.getText().toString(), tvChangePassword.getText().toString(), tvCancelPassword.getText().toString(), tvCountry.getText().toString()
                , tvState.getText().toString(), tvLanguage.getText().toString(), tvDOB.getText().toString(), tvEmail.getText().toString(), tvMobile.getText().toString()
                , btnSaveChanges.getText().toString(), tvChat.getText().toString(), tvContact.getText().toString(), tvReferFriend.getText().toString(), textviewTitle.getText().toString(), tvHome.getText().toString()};

        // Relabels first, then submits missing keywords; a JSONException from getTranslation skips
        // setTranslation and is only logged.
        try {
            getTranslation();
            setTranslation();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Two delayed passes on the main thread: at 2000 ms a Translation task starts, and at 4000
        // ms getTranslation reapplies whatever Globals.translation holds by then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Translation().execute();
            }
        }, 2000);

        Handler handler2 = new Handler(Looper.getMainLooper());
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    getTranslation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 4000);

        spnCountries.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
        /* event invoked if selection is changed*/

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id)
            {
                 // The displayed country name is the key used to find the matching JSON entry
                 // below.
                 country = parent.getItemAtPosition(position).toString();
                // Any earlier state choice is dropped on every country change, so a state ID never
                // carries over to another country.
                selectedSateID = "No#Value";
                selectedStateName ="";
                // Only the exact, case-sensitive name "United States" shows the state row; every
                // other country hides it.
                if(country.equals("United States")){
                    stateLinear.setVisibility(VISIBLE);
                    setStateSpinnerAdapter();
                }else{

                    stateLinear.setVisibility(GONE);

                }


                // The loop has no break, so if two entries share a name the last one sets the IDs,
                // calling code and languages.
                for (int i = 0; i < countriesJson.length(); i++) {

                    // create the JSON object
                    JSONObject jsonobject = null;
                    try {
                        jsonobject = countriesJson.getJSONObject(i);
                        String name = jsonobject.getString("Name");
                        if (name.equals(country)) {
                            unitedStatesList = jsonobject.getJSONArray("States");
                            selectedCountryID = jsonobject.getString("ID");
                            // Writes the shared calling code, so other screens reading
                            // Globals.countryCode see the new country's code too.
                            Globals.countryCode = jsonobject.getString("CallingCode");
                            mobileCode.setText(Globals.countryCode);

                            selectedLanguages =  jsonobject.getJSONArray("Languages");
                            // The new array is sized to the country's languages; a country with
                            // none yields an empty, enabled spinner.
                            languagess = new String[selectedLanguages.length()];


                            for (int j = 0; j < selectedLanguages.length(); j++) {

                                JSONObject languageobject = selectedLanguages.getJSONObject(j);
                                String name2 = languageobject.getString("Name");
                                languagess[j] = name2;

                            }
                            // call function to set items of the language spinner
                            setLanguageSpinnerAdapter();

                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        spnLanguages.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            /* event invoked if selection is changed*/

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id)
            {
                // Fires for every selection, including the one made when setLanguageSpinnerAdapter
                // installs a new adapter.
                language = parent.getItemAtPosition(position).toString();

                // Each name match stores the language ID, changes the resource locale and starts a
                // new Translation task; Globals.languageID itself is not changed here.
                for (int i = 0; i < selectedLanguages.length(); i++) {
                    // create the JSON object
                    JSONObject jsonobject = null;
                    try {
                        jsonobject = (JSONObject) selectedLanguages.get(i);
                        String name = jsonobject.getString("Name");
                        if (name.equals(language)) {
                            selectedLanguageID = jsonobject.getString("ID");
                            setLocale(selectedLanguageID);
                            new Translation().execute();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        spnStates.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            /* event invoked if selection is changed*/

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {

                // If no entry matches the picked name, selectedSateID keeps its previous value,
                // which after a country change is "No#Value".
                selectedStateName = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < unitedStatesList.length(); i++) {

                    JSONObject jsonobject = null;
                    try {
                        jsonobject = (JSONObject) unitedStatesList.get(i);
                        String name = jsonobject.getString("Name");
                         if(name.equals(selectedStateName)){
                             selectedSateID = jsonobject.getString("ID");
                        }

                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {


            }
        });

        profilePic = (ImageView)findViewById(R.id.editProfileImage);

        // getImageURL must not be null here; any value other than "#-#noImage" is loaded from the
        // server by putImage.
        if(!Globals.User.getImageURL().equals("#-#noImage")){

            putImage();

        }else{

            profilePic.setImageResource(R.drawable.photo_profile_picture);
        }

        // Reset after the image branch, so even with a server picture EditProfile gets
        // "NO#;#Image" until a new one is chosen.
        imagePath = "NO#;#Image";

        firstName = (EditText)findViewById(R.id.editFirst);
        firstName.setText(Globals.User.getFullName());
        dob = (TextView) findViewById(R.id.editDOB);
        // Only the part before "T" is shown, which drops any time part of the stored value.
        dob.setText(Globals.User.getDob().split("T")[0]);


        // The date part must have three dash-separated integers (year, month, day); otherwise
        // parsing throws and onCreate stops here.
        String[] arrayDate = Globals.User.getDob().split("T")[0].split("-");

        year = Integer.parseInt(arrayDate[0]);
        month = Integer.parseInt(arrayDate[1]);
        day = Integer.parseInt(arrayDate[2]);
        email = (EditText)findViewById(R.id.editEmail);
        email.setText(Globals.User.getEmail());

        mobile = (EditText)findViewById(R.id.editMobile);
        mobile.setText(Globals.User.getMobile());


    }
    /*
                function : setLocale
                Function Description :
                This function sets the resources locale to Arabic or English
                according to Globals.languageID.

             */
    public void setLocale() {


        // Reads the shared Globals.languageID: "9" gives the "ar" locale, anything else English.
        // It changes the Configuration object returned by getResources and pushes it back with
        // updateConfiguration, which affects resources loaded afterwards, not views already
        // inflated.
        if (Globals.languageID.equals("9")) {

            Log.e("dev-- in the locale arabic","jujkk");

            Locale myLocale = new Locale("ar");

            Resources res = getResources();

            //Creating a Configuration object
            android.content.res.Configuration config = res.getConfiguration();

            //Updating the config with my locale
            config.setLocale(myLocale);


            //Updating the configuration
            DisplayMetrics dm = res.getDisplayMetrics();
            res.updateConfiguration(config, dm);

        } else
        {
            Log.e("dev-- in the locale english","jujkk");
            Resources res = getResources();
            //Creating a Configuration object
            android.content.res.Configuration config = res.getConfiguration();
            //Updating the config with my locale
            config.setLocale(Locale.ENGLISH);
            //Updating the configuration
            DisplayMetrics dm = res.getDisplayMetrics();
            res.updateConfiguration(config, dm);

        }


    }

    /*
                function : setLocale
                Function Description :
                This function sets the resources locale to Arabic or English
                according to the parameter.

             */
    public void setLocale(String lang){

        // Same mapping as the no-argument form but driven by the argument; onCreate passes
        // Globals.languageID and the language listener passes the picked language's ID.
        if(lang.equals("9")){

            Locale myLocale = new Locale("ar");

            Resources res = getResources();

            //Creating a Configuration object
            android.content.res.Configuration config = res.getConfiguration();

            //Updating the config with my locale
            config.setLocale(myLocale);

            //Updating the configuration
            DisplayMetrics dm = res.getDisplayMetrics();
            res.updateConfiguration(config, dm);

        } else
        {
            Log.e("dev-- in the language main acivity english ==========0", "----------------");
            Resources res = getResources();
            //Creating a Configuration object
            android.content.res.Configuration config = res.getConfiguration();
            //Updating the config with my locale
            config.setLocale(Locale.ENGLISH);
            //Updating the configuration
            DisplayMetrics dm = res.getDisplayMetrics();
            res.updateConfiguration(config, dm);

        }

    }



    /**
     * Raises the shared counter, so onResume on this or any screen reading Globals.chatCount shows
     * the new value.
     */
    public void addChatBadge()
    {
        Globals.chatCount++;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }
    /*
         function : setTranslation
         Function Description :
         This function checks whether the page keywords exist in the translation data
         and calls TranslationKeywords to add the missing ones.
*/

    public void setTranslation() throws JSONException {


        // With no translation data loaded nothing is submitted. When PagesID.listed reports this
        // page absent, all 18 keywords are sent, one TranslationKeywords task each, with the page
        // ID and the simple class name "EditProfileActivity".
        if (Globals.translation != null) {
            // create the JSON object
            JSONArray jsonarray = Globals.translation.getJSONArray("Pages");

            boolean checkExist = PagesID.listed(jsonarray.toString(), PagesID.edit_profile_activity_id);

            if(!checkExist){

                for (int i = 0; i < transArray.length; i++) {

                    new TranslationKeywords().execute(PagesID.edit_profile_activity_id, transArray[i], this.getClass().getSimpleName());
                }
            }else {

                    for (int j = 0; j < jsonarray.length(); j++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(j);
                        //get the id of the page
                        String idString = Integer.toString((Integer) jsonobject.get("ID"));


                        if(idString.equals(PagesID.edit_profile_activity_id)){
                            JSONArray checkaray = jsonobject.getJSONArray("Keywords");

                            for (int s = 0; s < transArray.length; s++) {
                                // A plain text search of the serialized keywords for
                                // "Keyword":"<text>", exact in case and spacing; for example, if
                                // "Email" is absent, one task is sent for "Email" alone.
                                boolean checkExist2 = checkaray.toString().contains("\"Keyword\":\""+ transArray[s]+"\"");

                                if(!checkExist2){

                                    new TranslationKeywords().execute(PagesID.edit_profile_activity_id, transArray[s], this.getClass().getSimpleName());
                                }
                            }
                        }

                    }

            }

        }
    }

    /*
        function : getTranslation
        Function Description :
        This function responsible to get the translation when called.
        the function check if the keywords exists in API request then assign to the text.

    */
    public void getTranslation() throws JSONException {

        // Walks every page, and for this page's ID sets each label whose English keyword appears,
        // using that entry's "Text"; keywords not listed below are ignored and labels with no
        // entry keep their current text.
        if (Globals.translation != null) {

            JSONArray jsonarray = Globals.translation.getJSONArray("Pages");
            for (int j = 0; j < jsonarray.length(); j++) {

                JSONObject jsonobject = jsonarray.getJSONObject(j);
                //get the id of the page
                String idString = Integer.toString((Integer) jsonobject.get("ID"));

                if (idString.equals(PagesID.edit_profile_activity_id))
                {

                    JSONArray checkaray = jsonobject.getJSONArray("Keywords");

                    for (int f = 0; f < checkaray.length(); f++) {


                        JSONObject checkAr = checkaray.getJSONObject(f);
                        if (checkAr.getString("Keyword").equals("Home")) {

                            tvHome.setText(checkAr.getString("Text"));
                        }else if (checkAr.getString("Keyword").equals("Refer a Friend")){

                            tvReferFriend.setText(checkAr.getString("Text"));
                        }else if (checkAr.getString("Keyword").equals("Live Chat")){

                            tvChat.setText(checkAr.getString("Text"));
                        }else if (checkAr.getString("Keyword").equals("Contact")){

                            tvContact.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Edit")){

                            tvEditPicture.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Full Name")){

                            tvName.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Password")){

                            tvPassword.setText(checkAr.getString("Text"));
                        }else if (checkAr.getString("Keyword").equals("Change")){

                            tvChangePassword.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Cancel")){

                            tvCancelPassword.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Country")) {

                            tvCountry.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("State")) {

                            tvState.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Language")) {

                            tvLanguage.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Birth-Date")) {

                            tvDOB.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Email")) {

                            tvEmail.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Mobile")) {

                            tvMobile.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Save Changes")) {

                            btnSaveChanges.setText(checkAr.getString("Text"));
                        }  else if (checkAr.getString("Keyword").equals("Language")) {

                            tvLanguage.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Confirm")) {

                            tvConfirmPassword.setText(checkAr.getString("Text"));
                        } else if (checkAr.getString("Keyword").equals("Edit Profile")){

                            textviewTitle.setText(checkAr.getString("Text"));
                        }
                    }
                }
            }
        }

    }



    /**
     * showDialog keeps the dialog it first creates, so onCreateDialog, and with it the stored
     * year, month and day, is used only on the first call; later calls reopen that same dialog.
     */
    public void setDate(View view) {
        showDialog(999);
    }

    /**
     * Only id 999 builds a dialog; every other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            // month-1 because the picker counts months 0 to 11 while the field holds 1 to 12.
            return new DatePickerDialog(this,
                    AlertDialog.THEME_HOLO_LIGHT, myDateListener, year, month-1, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                        int selectedYear, int selectedMonth, int selectedDay) {
                    // the picker's month is zero-based
                    showDate(selectedYear, selectedMonth+1, selectedDay);
                }
            };

    /**
     * The parameters shadow the fields, so the fields keep the values parsed in onCreate. No zero
     * padding is added: picker month index 2 and day 5 arrive as month 3 and end the text in
     * "-3-5".
     */
    private void showDate(int year, int month, int day) {

            dob.setText(new StringBuilder().append(year)
                    .append("-")
                    .append(month)
                    .append("-")
                    .append(day));

    }


    /**
     * Builds the adapter from the current languagess; installing it makes the spinner select
     * again, which fires the language listener.
     */
    public void setLanguageSpinnerAdapter() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_editprofile_layout, languagess) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                // Both parities get the same white background.
                if(position%2 == 0) {
                    // Set the item background color
                    view.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
                } else {
                    // Set the background color for alternate items
                    view.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
                }
                return view;

            }

        };

        spnLanguages.setAdapter(adapter);

        // With exactly one language there is nothing to choose, so the spinner is disabled; any
        // other length, including zero, leaves it enabled.
        if(languagess.length == 1){

            spnLanguages.setEnabled(false);

        }  else{

            spnLanguages.setEnabled(true);
        }

        if (Globals.User.getLanguageName() != null) {


            // getPosition gives -1 when the user's saved language is not among this country's
            // names.
            int spinnerPosition = adapter.getPosition(Globals.User.getLanguageName());
            spnLanguages.setSelection(spinnerPosition);
            }
    }

    /**
     * Requires countries to be filled before it runs; it also sets the country field to the user's
     * saved country name.
     */
    public void setSpinnerAdapter() {


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_editprofile_layout, countries) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                if(position%2 == 0) {
                    // Set the item background color
                    view.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
                } else {
                    // Set the background color for alternate items
                    view.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
                }
                return view;

            }

        };

        spnCountries.setAdapter(adapter);

        if (Globals.User.getCountryName() != null) {

            country = Globals.User.getCountryName();
            // Selecting the saved country fires the country listener, which sets the calling code,
            // builds the language spinner and, for the United States, the state spinner.
            int spinnerPosition = adapter.getPosition(Globals.User.getCountryName());
            spnCountries.setSelection(spinnerPosition);
        }
    }


        /**
         * Built from the states array; preselects the user's saved state when one exists, which
         * fires the state listener to set selectedSateID.
         */
        public void setStateSpinnerAdapter() {


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_editprofile_layout, states) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                if(position%2 == 0) {
                    // Set the item background color
                    view.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
                } else {
                    // Set the background color for alternate items
                    view.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
                }
                return view;

            }

        };

        spnStates.setAdapter(adapter);

        if (Globals.User.getStateName() != null) {

            int spinnerPosition2 = adapter.getPosition(Globals.User.getStateName());
            spnStates.setSelection(spinnerPosition2);

        }


    }
   /**
    * Clears the unchanged-password text, enables the field, shows the confirm row and the Cancel
    * link, and raises the keyboard, so the next save must pass the confirm check.
    */
   public  void changePassword(View view){

        confirmPasswordLinear.setVisibility(VISIBLE);
        tvChangePassword.setVisibility(GONE);
        tvCancelPassword.setVisibility(VISIBLE);
       etPassword.setText("");
       etPassword.setEnabled(true);
       etPassword.requestFocus();


       InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
       imm.showSoftInput(etPassword, InputMethodManager.SHOW_IMPLICIT);
   }

    /**
     * Restores "NO#;#VALUE", the text editProfile sends without a confirm check, and resets both
     * labels that a mismatch turns red.
     */
    public  void cancelPassword(View view){

        confirmPasswordLinear.setVisibility(GONE);
        tvChangePassword.setVisibility(VISIBLE);
        tvCancelPassword.setVisibility(GONE);
         etPassword.setText("NO#;#VALUE");
        etPassword.setEnabled(false);

        etPassword.setEnabled(false);
        tvPassword.setTextColor(getResources().getColor(R.color.arapawa));
        tvConfirmPassword.setTextColor(getResources().getColor(R.color.arapawa));



    }

    /*
    function : openMyProfile
    Function Description :
    This function saves the session data to the shared preferences and opens the profile page.

    */
    public void openMyProfile(){

        // commit writes synchronously, so the values are stored before ProfileActivity starts.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
        editor.putString("token", Globals.Token);
        // toString is called on Globals.countries, so it must be non-null when this runs.
        editor.putString("countries", Globals.countries.toString());
        editor.putString("language", Globals.languageID);
        editor.putString("password", Globals.User.id);
        editor.commit();

        // ProfileActivity is started on top; this activity is not finished.
        startActivity(new Intent(EditProfileActivity.this, ProfileActivity.class));
    }

    /**
     * Reads the form, strips one leading zero from the mobile number and takes the device's
     * ANDROID_ID. The branch order matters: an empty password is refused first, then "NO#;#VALUE"
     * is sent as is, then a matching confirm field is sent.
     */
    public void editProfile(View view)
    {


        String getPassword = etPassword.getText().toString();
        String confirmPassword =  etConfirmPassword.getText().toString();
        String oriMobile = mobile.getText().toString();

        String mobileFinal = finalMobileNumber(oriMobile);


        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // An empty field, for example after changePassword with nothing typed, only shows a toast
        // and sends nothing.
        if(getPassword.equals("")) {

            Toast.makeText(getApplicationContext(), "The password field is required", Toast.LENGTH_SHORT).show();

        } else if( getPassword.equals("NO#;#VALUE")) {


            // The unchanged-password text skips the confirm check and is itself passed as the
            // password argument; the loader and disabled button stay until the task ends or
            // displayError runs.
            loader.setVisibility(VISIBLE);
            btnSaveChanges.setEnabled(false);
            // Argument order: name, password, country ID, birth-date text, email, language ID,
            // mobile, image path, device ID, state ID; the country and language IDs stay null if
            // no selection ever matched.
            new EditProfile(EditProfileActivity.this).execute(firstName.getText().toString(), etPassword.getText().toString(), selectedCountryID
                    , dob.getText().toString(), email.getText().toString(), selectedLanguageID, mobileFinal, imagePath, android_id, selectedSateID);

        }else if (getPassword.equals(confirmPassword)) {


                // A typed password equal to its confirmation takes the same submit path as the
                // branch above.
                loader.setVisibility(VISIBLE);
                btnSaveChanges.setEnabled(false);
                new EditProfile(EditProfileActivity.this).execute(firstName.getText().toString(), etPassword.getText().toString(), selectedCountryID
                        , dob.getText().toString(), email.getText().toString(), selectedLanguageID, mobileFinal, imagePath, android_id, selectedSateID);

        } else
        {
            // On mismatch both labels turn red, both fields are cleared and focus and keyboard
            // return to the password field; nothing is sent.
            Toast.makeText(getApplicationContext(), "Password does not match the confirm password", Toast.LENGTH_SHORT).show();
            tvPassword.setTextColor(Color.RED);
            tvConfirmPassword.setTextColor(Color.RED);
            etPassword.setText("");
            etPassword.requestFocus();
            etConfirmPassword.setText("");

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etPassword, InputMethodManager.SHOW_IMPLICIT);


        }


    }


    /**
     * Only one leading zero is removed: "0012" becomes "012", "12" is unchanged and an empty
     * string stays empty; the calling code in mobileCode is not added.
     */
    public String finalMobileNumber(String oriMobile){

        String fullMobile;

        // drop a leading zero
        if (oriMobile.startsWith("0"))
        {
            fullMobile = oriMobile.substring(1);


        } else
        {
            fullMobile = oriMobile;
        }


        return fullMobile;

    }
    /**
     * Undoes the busy state set by editProfile, so the user can try saving again.
     */
    public void displayError(String error){


        Toast.makeText(EditProfileActivity.this, "Error in Update : " +error, Toast.LENGTH_LONG).show();

        btnSaveChanges.setEnabled(true);
        loader.setVisibility(GONE);

    }
    /**
     * Appends the user's image path to the server base address and asks Glide for a 200 by 200
     * centre-cropped bitmap cached on disk; overriding setResource draws it as a circle instead of
     * the plain bitmap.
     */
    public void putImage(){

        Glide.with(profilePic.getContext())
                .load("https://api.profiles.example" + Globals.User.getImageURL())
                .asBitmap()
                .centerCrop()
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(profilePic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profilePic.setImageDrawable(circularBitmapDrawable);
                    }
                });


    }

    /**
     * Takes the DATA column of the first row; when that column is absent or null it returns
     * "NO#;#Image", the same text imagePath starts with.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        // a provider without a file path (a cloud photo, say) gives no picture to upload
        String path = idx < 0 || cursor.isNull(idx) ? "NO#;#Image" : cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Returns -1 unless the query yields exactly one row; otherwise the first column, the
     * MediaStore orientation in degrees.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor.getCount() != 1) {
            return -1;
        }

        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    /**
     * Activity result code for the camera; the gallery uses 2. Permission request codes are a
     * separate set: 1 for storage, 2 for camera.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * When no activity can take the capture intent, nothing happens.
     */
    public void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

        }
    }

    /**
     * The chooser opens only when storage permission is already held; otherwise a request with
     * code 1 is made and onRequestPermissionsResult opens it once granted.
     */
    public void selectImage(View view){
        if (isStoragePermissionGranted()){
        selectImage();
        }
    }

    /**
     * Choices are matched by their text, so changing a label here also needs the matching
     * comparison below changed.
     */
    public void selectImage() {
        final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo"))
                {
                        // Without camera permission a request with code 2 is made, and
                        // onRequestPermissionsResult launches the camera once granted.
                        if (isCameraPermissionGranted()) {
                            dispatchTakePictureIntent();
                        }

                } else if (options[item].equals("Choose from Gallery"))
                {
                    if (Image != null)
                    {
                        // still drawn by imageView, so it is only let go, not recycled
                        Image = null;
                    }

                    // Picks from external images, wrapped in a chooser; the result comes back with
                    // request code 2.
                    Intent pickPhoto = new Intent( Intent.ACTION_PICK ,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.setType("image/*");
                    Intent chooserIntent = Intent.createChooser(pickPhoto, "Select Image");

                    startActivityForResult(chooserIntent, 2);

                }
                else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera returns a small bitmap in the "data" extra; it is inserted into MediaStore so
        // a file path exists for upload, and the bitmap is shown as a circle directly.
        if ( requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK)
        {

            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            Uri tempUri = getImageUri(getApplicationContext(), imageBitmap);

            // CALL THIS METHOD TO GET THE ACTUAL PATH

            imagePath = getInsertedImagePath(tempUri);


            RoundedBitmapDrawable circularBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
            circularBitmapDrawable.setCircular(true);
            profilePic.setImageDrawable(circularBitmapDrawable);

        } else if (requestCode == 2 && resultCode != Activity.RESULT_CANCELED) {

            // Any gallery result other than cancelled is accepted. imagePath is set before
            // decoding, so a decoding failure is only logged and leaves the old picture on screen
            // with the new path kept.
            Uri selectedImageUri = data.getData();

            imagePath = getRealPathFromURI(selectedImageUri);

            try {
                Image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);

                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), Image);
                circularBitmapDrawable.setCircular(true);
                profilePic.setImageDrawable(circularBitmapDrawable);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * insertImage stores the bitmap in MediaStore under the title "Title" and returns its content
     * URI as a string; the compress call writes a quality-100 JPEG into the in-memory stream.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row of the newly inserted image, without the fallback
     * that getRealPathFromURI applies.
     */
    public String getInsertedImagePath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }


    /*
    function : openHome
    Function Description :
    call to open Home Activity page

    */
    public void openHome(View view)
    {
        // Opens HomeActivity on top of this screen without finishing it.
        Intent home = new Intent(EditProfileActivity.this, HomeActivity.class);
        startActivity(home);

    }

    public void openReferFriend(View view)
    {
        // While Globals.Token still equals "#;#TOKEN", the user is sent to ProfileLogIn instead of
        // ReferFriendActivity.
        if (Globals.Token.equals("#;#TOKEN"))
        {
            Intent login = new Intent(EditProfileActivity.this, ProfileLogIn.class);
            startActivity(login);
        } else
        {
            Intent refer = new Intent(EditProfileActivity.this, ReferFriendActivity.class);
            startActivity(refer);

        }

    }
    /*
          function : openContact
          Function Description :
          it calls to open contact page

    */
    public void openContact(View view)
    {
        // The contact entry opens MapsActivity.
        Intent contact = new Intent(EditProfileActivity.this, MapsActivity.class);
        startActivity(contact);

    }

    /*
          function : openChat
          Function Description :
          it calls to open chat page

    */
    public void openChat(View view)
    {
        // Same token gate as openReferFriend: "#;#TOKEN" leads to ProfileLogIn, any other token to
        // ChatActivity.
        if (Globals.Token.equals("#;#TOKEN"))
        {
            Intent signup = new Intent(EditProfileActivity.this, ProfileLogIn.class);
            startActivity(signup);
        } else
        {
            Intent chat = new Intent(EditProfileActivity.this, ChatActivity.class);
            startActivity(chat);
        }

    }
    /*
        onBackPressed function called back to end current activity and go to the previous activity
     */
    @Override
    public void onBackPressed()
    {
        // Reports RESULT_OK to the caller whether or not anything was saved, then finishes.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();

    }
    /*
        function act when click on the arrow left on the title to go back
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /*
    onResume conditions have a role when return to the current activity
    it apply a specific command
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-reads the shared count on each return, since other screens may have changed it
        // meanwhile.
        if (Globals.chatCount !=0)
        {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        } else
        {
            chatBadge.hide();
        }

        // register the receiver when the app is brought to the foreground
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // The same receiver is registered under two actions; the single unregisterReceiver in
        // onPause removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // Clears posted notifications each time the screen comes to the foreground.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause()
    {
        // Unregisters before super.onPause so no broadcast is handled once the screen starts
        // leaving the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Below API 23 permissions are granted at install, so it returns true; otherwise a missing
     * grant triggers a request with code 2 and returns false, leaving the camera launch to
     * onRequestPermissionsResult.
     */
    public boolean isCameraPermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.e("dev--","Permission is granted");
                return true;
            } else {

                Log.e("dev--","Permission is revoked");

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
                return false;
            }
        }
        else {
            Log.e("dev--","Permission is granted");
            return true;
        }
    }



    /**
     * Same pattern as isCameraPermissionGranted for write access to storage, with request code 1.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.e("dev--","Permission is granted");
                return true;
            } else {

                Log.e("dev--","Permission is revoked");

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.e("dev--","Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 reopens the picture chooser and code 2 launches the camera, each only when the
        // first result is a grant; a denial or an empty result array does nothing.
        switch (requestCode) {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    selectImage();
                }
                break;
            }

            case 2: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    dispatchTakePictureIntent();
                }
                break;
            }
        }
    }



}
