package com.obsaro.clinic.apollo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home menu screen. It shows chat and news badges from the counts kept in Globals, relabels the
 * menu from Globals.translation, and turns push broadcasts into notifications while it is resumed.
 */
public class HomeActivity extends Activity {
    BadgeView chatBadge, newsBadge;
    String[] transArray; //array with the keywords to find translation
    ImageView homeIcon;
    LinearLayout chatLinear;
    TextView textviewTitle;
    View chatView, newsView;
    //keywords to translate the menu
    TextView tvAppointment,tvProfile,tvNews,tvChat,tvHome,tvReferFriend,tvContact,tvStyles;
    String country;
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    /***************************************************On Create********************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_message);

        // This runs after setContentView, so it only affects resources resolved from here on. Text
        // already inflated from the layout keeps the language it was loaded with.
        setLocale(Globals.languageID);

        homeIcon = (ImageView) findViewById(R.id.home_icon);
        chatLinear = (LinearLayout) findViewById(R.id.linearChat);
        homeIcon.setImageResource(R.drawable.home_yellow_icon);


        //to add chat badge icon
        chatView = findViewById(R.id.chat_icon); //get the menu icon
        chatBadge = new BadgeView(this, chatView); //add badge view to the menu icon
        chatBadge.setBadgeMargin(0, 0);
        chatBadge.setGravity(Gravity.TOP); //to define the position of the count on the icon


        //to add news badge icon
        newsView = findViewById(R.id.tips_icon); //get the menu icon
        newsBadge = new BadgeView(this, newsView);

        // onCreate only shows a badge for a non-zero count and never hides one; onResume also
        // hides a badge when its count is zero.
        if (Globals.chatCount != 0)
        {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }
        if (Globals.newsCount != 0)
        {
            newsBadge.setText(Integer.toString(Globals.newsCount));
            newsBadge.show();
        }


        //to make the background of the action bar colored
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));

        //to make the text at the middle of the action bar
        LayoutInflater inflator = this.getLayoutInflater();
        // Inflating with a null parent drops the layout's root params, so the centered
        // WRAP_CONTENT params are passed to setCustomView instead.
        View v = inflator.inflate(R.layout.window_title, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        textviewTitle = (TextView) v.findViewById(R.id.title);
        // This placeholder is replaced by getTranslation whenever the translation has a Text for
        // Keywords.home.
        textviewTitle.setText("Home");
        textviewTitle.setBackgroundResource(R.color.arapawa);
        textviewTitle.setTextSize(18);
        actionBar.setCustomView(v, params);
        actionBar.setDisplayShowCustomEnabled(true); //show custom title
        actionBar.setDisplayShowTitleEnabled(false); //Remove action bar title

        actionBar.setDisplayHomeAsUpEnabled(false);
        // A transparent color as the icon leaves it blank, while setHomeButtonEnabled below keeps
        // android.R.id.home clickable for onOptionsItemSelected.
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);


        //get the keywords from the xml and add their values to the array to translate them
        tvAppointment = (TextView) findViewById(R.id.appointment_text);
        tvProfile = (TextView) findViewById(R.id.profile_text);
        tvStyles = (TextView) findViewById(R.id.hair_style_text);
        tvNews = (TextView) findViewById(R.id.tips_text);
        tvChat = (TextView) findViewById(R.id.chat);
        tvContact = (TextView) findViewById(R.id.contact);
        tvReferFriend = (TextView) findViewById(R.id.referFriend);
        tvHome = (TextView) findViewById(R.id.home);


        //transArray contains the keywords
        Log.e("dev--the tag home is ----------------------------------",tvHome.getTag().toString());
        // These are the texts from the layout, captured before any translation is applied.
        // getTranslation matches server entries against the Keywords constants, so each layout
        // text has to equal its constant exactly, or a sent keyword is never applied. The last
        // entry is the authorize field, still "authorize" at this point.
        transArray = new String[] {tvAppointment.getText().toString(),tvProfile.getText().toString(),
                tvStyles.getText().toString(),tvNews.getText().toString(),
                tvChat.getText().toString(),tvContact.getText().toString(),
                tvReferFriend.getText().toString(),tvHome.getText().toString(),authorize};

        // A JSONException thrown in getTranslation skips setTranslation, so missing keywords are
        // not reported on that run.
        try {
            getTranslation(); //set the found translation to the keywords
            setTranslation(); //send the keywords missing from the translation json to the server
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //reload the translation after 6 seconds
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Translation().execute();
            }
        }, 6000);

        //apply the reloaded translation after 9 seconds
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    getTranslation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 9000);


        //receives the notification broadcasts
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getStringExtra("dataMessage");
                // notiType must be present, because equals on a null type throws. Types other than
                // Chat and News still post the notification but change no badge.
                String notiType = intent.getStringExtra("notiType");
                NotificationCompat.Builder notification = new NotificationUtils(context).customizedNotification(context, intent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 1 makes each new notification replace the previous one.
                notificationManager.notify(1, notification.build());
                if (notiType.equals("Chat")) {
                    addChatBadge();
                }
                else if (notiType.equals("News")) {
                    addNewsBadge();
                }
            }
        };
    }


    /***************************************************Set the Locale********************************************************************/
    public void setLocale(String languageId)
    {
        // Only the id "9" selects Arabic; any other id, including an unknown one, gives English. A
        // null id throws. updateConfiguration changes the shared Resources, so later screens see
        // this locale too.
        if(languageId.equals("9")) //if the language id is 9, it is Arabic
        {
            Locale locale = new Locale( "ar" ) ;
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration() ;
            DisplayMetrics displayMetrics = resources.getDisplayMetrics() ;
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, displayMetrics);
        }
        else { //if it is not Arabic, use English
            Log.e("dev-- in the language main acivity english ==========0","----------------");
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            configuration.setLocale(Locale.ENGLISH);
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    /***************************************************go to Profile Screen********************************************************************/
    public void openProfile (View view) {
        // "#;#TOKEN" marks a signed-out user; forceLogOut and LogOut both reset the token to this
        // value.
        if (Globals.Token.equals("#;#TOKEN")) //if there is no token, show the log in screen
        {
            Intent intent = new Intent(this, ProfileLogIn.class);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this, ProfileActivity.class); //otherwise, show the profile activity
            startActivity(intent);
        }
    }


    /***************************************************Force Log Out********************************************************************/
    public void forceLogOut() {
        // Only these four keys are removed from ah_firebase; other stored values stay. This
        // activity is not finished, so MainActivity opens on top of it.
        Globals.Token = "#;#TOKEN";
        //delete the stored user data
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
        editor.remove("countries").commit();
        editor.remove("token").commit();
        editor.remove("password").commit();
        editor.remove("language").commit();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


    /***************************************************go to Appointment Screen********************************************************************/
    public void openAppointment(View view) {
        if (Globals.Token.equals("#;#TOKEN")) //if there is no token, show the log in screen
        {
            Intent intent = new Intent(this, ProfileLogIn.class);
            startActivity(intent);
        }
        else {
            // Whether the appointment screen or the unauthorized message follows is decided by
            // AuthorizedUser.
            new AuthorizedUser(this).execute(); //check whether the given token is authorized or not
        }
    }


    public void openAuthorizedAppointment() {
        Intent intent = new Intent(this, MyAppointmentActivity.class); //the token is authorized, show the appointment
        // Request code 2 is the branch in onActivityResult that stores the returned country.
        startActivityForResult(intent, 2);
    }

    /**
     * This shows the translated text for the "authorize" keyword once getTranslation has found
     * one, and the literal "authorize" otherwise.
     */
    public void unauthorizedUser () //in case of unauthorized token
    {
        //show to the user that the token is unauthorized
        Toast.makeText(this, authorize, Toast.LENGTH_LONG).show();
    }


    /***************************************************go to Hair Style Screen********************************************************************/
    public void openHairStyle(View view) {
        Intent intent = new Intent(this, HairStyleActivity.class);
        startActivity(intent);
    }

    /***************************************************go to News Screen********************************************************************/
    public void openTips(View view) {
        Intent intent = new Intent(this, TipsActivity.class);
        startActivity(intent);
    }

    /***************************************************go to referral Screen********************************************************************/
    public void openReferFriend(View view) {
        if (Globals.Token.equals("#;#TOKEN")) //if there is no token, show the log in screen
        {
            Intent intent = new Intent(this, ProfileLogIn.class);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this, ReferFriendActivity.class);
            startActivity(intent);
        }
    }


    /***************************************************go to Contact Screen********************************************************************/
    public void openContact(View view) {
        Intent intent = new Intent(this, MapsActivity.class);
        startActivity(intent);
    }

    /***************************************************go to Chat Screen********************************************************************/
    public void openChat(View view) {
        if (Globals.Token.equals("#;#TOKEN")) //if there is no token, show the log in screen
        {
            Intent intent = new Intent(this, ProfileLogIn.class);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this, ChatActivity.class);
            startActivity(intent);
        }
    }


    /***************************************************Home Screen (already shown)********************************************************************/
    public void openHome(View view) {
    }


    /***************************************************Add Chat Count********************************************************************/
    public void addChatBadge() {
        // The count lives in Globals, so it survives leaving this screen and onResume shows it
        // again.
        Globals.chatCount++;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }

    /***************************************************Add News Count********************************************************************/
    public void addNewsBadge() {
        Globals.newsCount++;
        newsBadge.setText(Integer.toString(Globals.newsCount));
        newsBadge.show();
    }

    /***************************************************************************************************************
     **************************************TRANSLATION**************************************************************
     */
    public void setTranslation() throws JSONException {
        // With no translation loaded, nothing is sent.
        if(Globals.translation != null) //if there is an translation, get the translation array of this organization
        {
            JSONArray pagesArray = Globals.translation.getJSONArray("Pages");
            // This is a quick text search over the serialized pages. When it fails, every keyword
            // is sent, one task each, so nine tasks in all.
            if (PagesID.listed(pagesArray.toString(), PagesID.display_activity_id)) { //if this page is found in the JSON
                int i, j;
                for (i = 0; i < pagesArray.length(); i++) { //loop through all pages to find this page
                    JSONObject ob = pagesArray.getJSONObject(i); //Current PageObject
                    // The cast requires ID to be a JSON integer; a string ID throws
                    // ClassCastException.
                    if (Integer.toString((int) ob.get("ID")).equals(PagesID.display_activity_id)) { //if the needed page was found
                        JSONArray keyArray = ob.getJSONArray("Keywords"); //get keywords list

                        for (j = 0; j < transArray.length; j++) { //loop to all keywords in the transArray to check their existing in the json
                            // The match is on the serialized form "Keyword":"<text>", so only an
                            // exact, case-sensitive keyword counts as present.
                            if (!keyArray.toString().contains("\"Keyword\":\"" + transArray[j] + "\"")) { //if this keyword is not found, send it to the server
                                TranslationKeywords translate = new TranslationKeywords();
                                translate.execute(PagesID.display_activity_id, transArray[j], transArray[j], getClass().getSimpleName()); //send the id of the activity on which this keyword exist, the keyword twice, the name of this activity class
                            }
                        }
                    }
                }
            }
            else {
                for (int i = 0; i < transArray.length; i++) { //if this page was not found, send all the keywords
                    TranslationKeywords translate = new TranslationKeywords();
                    translate.execute(PagesID.display_activity_id, transArray[i], getClass().getSimpleName()); //send the id of the activity on which this keyword exist, the keyword, the name of this activity class
                }
            }
        }
    }

    /**
     * This serves both as the keyword sent to the server and as the fallback toast text until a
     * translation replaces it.
     */
    String authorize = "authorize";
    /**
     * Entries are matched against the Keywords constants and the literal "authorize"; anything
     * else is ignored. If several pages share this ID, later ones overwrite earlier labels. An
     * entry without Text throws and leaves the labels after it untranslated.
     */
    public void getTranslation() throws JSONException {
        if(Globals.translation != null) {//if there is an translation, get the translation array of this organization
            JSONArray pagesArray = Globals.translation.getJSONArray("Pages");
            for (int i = 0; i < pagesArray.length(); i++) { //loop through all pages to find this page
                JSONObject ob = pagesArray.getJSONObject(i); //Current PageObject
                if (Integer.toString((int) ob.get("ID")).equals(PagesID.display_activity_id)) { //if the needed page was found
                    JSONArray keyArray = ob.getJSONArray("Keywords"); //get keywords list
                    for (int j = 0; j < keyArray.length(); j++) {
                        JSONObject msgObject = keyArray.getJSONObject(j);
                        if(msgObject.getString("Keyword").equals(Keywords.take_appointment)){
                            tvAppointment.setText(msgObject.getString("Text"));
                        }
                        else if(msgObject.getString("Keyword").equals(Keywords.my_profile)){
                            tvProfile.setText(msgObject.getString("Text"));
                        }
                        else if(msgObject.getString("Keyword").equals(Keywords.news)){
                            tvNews.setText(msgObject.getString("Text"));
                        }
                        else if(msgObject.getString("Keyword").equals(Keywords.hair_styles)){
                            tvStyles.setText(msgObject.getString("Text"));
                        }
                        else if(msgObject.getString("Keyword").equals(Keywords.home)){
                            tvHome.setText(msgObject.getString("Text"));
                            // The Home text also becomes the action bar title.
                            textviewTitle.setText(msgObject.getString("Text"));
                        }
                        else if(msgObject.getString("Keyword").equals(Keywords.refer_friend)){
                            tvReferFriend.setText(msgObject.getString("Text"));
                        }
                        else if(msgObject.getString("Keyword").equals(Keywords.live_chat)){
                            tvChat.setText(msgObject.getString("Text"));
                        }
                        else if(msgObject.getString("Keyword").equals(Keywords.contact)){
                            tvContact.setText(msgObject.getString("Text"));
                        }
                        else if(msgObject.getString("Keyword").equals("authorize")){
                            authorize = msgObject.getString("Text");
                        }
                    } //end of keywords loop
                } //end of if we get the page
            } //end of pages loop
        }
    }



    //handle the results of the started activities
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK, data and its edittextvalue extra must be present, because contains on a
        // null result throws.
        if (requestCode == 1) { //show the registration result in a toast
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("edittextvalue");
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_layout_reg, (ViewGroup) findViewById(R.id.toast_layout_reg));

                ImageView image = (ImageView) layout.findViewById(R.id.image);
                // "failed" is tested before "completed". If neither appears, the image keeps the
                // layout's default.
                if (result.contains("failed"))
                    image.setImageResource(R.drawable.reg_failed);
                else if (result.contains("completed"))
                    image.setImageResource(R.drawable.reg_comp);

                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setText(result);

                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        }
        else if (requestCode == 2) { //when returning from the appointment activity, get the country
            if (resultCode == RESULT_OK) {
                // country stays null until the appointment screen returns RESULT_OK, and that null
                // is what the home button passes back.
                country = data.getStringExtra("location_country");
            }
        }
    }


    //return the country to the calling activity when the home icon in the action bar is clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This fires because setHomeButtonEnabled(true) was set in onCreate. The activity
            // finishes and hands country to its caller.
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("location_country", country);
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /***************************************************on Resume********************************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        // Counts may have changed on other screens, so both badges are refreshed, including hiding
        // them at zero.
        if (Globals.chatCount != 0)
        {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }
        else
        {
            chatBadge.hide();
        }
        if (Globals.newsCount != 0)
        {
            newsBadge.setText(Integer.toString(Globals.newsCount));
            newsBadge.show();
        }
        else
        {
            newsBadge.hide();
        }



        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the activity is resumed
       NotificationUtils.clearNotifications(getApplicationContext());


    }


    @Override
    protected void onPause() {
        // One unregister removes the receiver from both filters registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

}
