/*
 * Shows the user's profile screen: name, country, reward star and photo, plus links to
 * appointments, points, chat, contact, referral, home, edit and logout. onCreate builds a custom
 * action-bar title and a chat badge driven by the shared Globals.chatCount. It records the default
 * label texts in transArray, replaces them from the cached Globals.translation JSON, and asks
 * TranslationKeywords for any label missing there. Two delayed main-thread tasks follow: at one
 * second a Translation request runs, and at two seconds the cached texts are applied again and the
 * loader is hidden. A local broadcast receiver is registered in onResume and removed in onPause;
 * it posts each push as a notification and bumps the chat badge for chat messages.
 */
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
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {
    ImageView imageView;

    TextView tvReferFriend;
    TextView tvContact;
    TextView tvHome;
    TextView tvLogOut;
    TextView tvmypoints;
    TextView tvmyAppointment;
    TextView tvEdit;
    TextView tvChat;
    /**
     * Keyword added as the last entry of transArray, so its translation is requested like the
     * visible labels and later applied to userIdTV.
     */
    String authenticated = "Authenticated";
    TextView userIdTV;
    TextView userNameTV;
    TextView userCountryTV;
    ImageView myStarIV;
    TextView textviewTitle;

    static Bitmap Image;

    /**
     * Holds the untranslated label texts read from the layout. They double as the keyword keys
     * sent to TranslationKeywords, so the array must be built before getTranslation overwrites the
     * views.
     */
    String[] transArray;

    RelativeLayout loader;
    View chatView;
    BadgeView chatBadge;
    /**
     * Created in onCreate, registered in onResume for two actions and unregistered in onPause, so
     * it only receives broadcasts while this screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // The locale is applied after setContentView, so it only affects resources resolved from
        // here on, such as the title layout inflated below.
        setLocale(Globals.languageID);
        loader=(RelativeLayout)findViewById(R.id.loadingPanel);
        // Stays visible until the two-second delayed task in this method hides it.
        loader.setVisibility(View.VISIBLE);

        ActionBar actionBar=getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));

        LayoutInflater inflator = getLayoutInflater();
        View v = inflator.inflate(R.layout.window_title, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        textviewTitle=(TextView) v.findViewById(R.id.title);
        // This literal is also the key that getTranslation matches, as "My Profile", to replace
        // the title.
        textviewTitle.setText("My Profile");
        textviewTitle.setTextSize(18);
        actionBar.setCustomView(v,params);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);

        chatView= findViewById(R.id.chat_icon);
        tvLogOut = (TextView)findViewById(R.id.logOut);
        tvEdit =(TextView)findViewById(R.id.editProfileTV);
        tvLogOut.setVisibility(View.VISIBLE);

        // The badge is drawn over chatView but only shown when the shared count is non-zero, for
        // example "2" after two chat pushes.
        chatBadge = new BadgeView(this, chatView);
        chatBadge.setBadgeMargin(0, 0);
        if (Globals.chatCount != 0) {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }
        // Every broadcast, whatever its type, raises a notification; only type "Chat" also changes
        // this screen.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                String message = intent.getStringExtra("dataMessage");
                String notiType = intent.getStringExtra("notiType");

                NotificationUtils notificationUtils = new NotificationUtils(context);
                NotificationCompat.Builder mBuilder = notificationUtils.customizedNotification(context, intent);

                // The fixed notification id 1 means each new push replaces the previous
                // notification instead of adding another.
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotifyMgr.notify(1, mBuilder.build());

                if(notiType.equals("Chat"))
                {
                    addChatBadge();
                }else if (notiType.equals("News")){

                }



            }
        };
        imageView = (ImageView)findViewById(R.id.myProfilePic);
        userIdTV =(TextView)findViewById(R.id.myId);
        userNameTV =(TextView)findViewById(R.id.myName);
        userCountryTV =(TextView)findViewById(R.id.myCountry);
        myStarIV =(ImageView)findViewById(R.id.myStar);

        tvmyAppointment = (TextView)findViewById(R.id.myAppointmentText);
        tvmypoints = (TextView)findViewById(R.id.myPointText);
        tvChat = (TextView)findViewById(R.id.chat);
        tvContact = (TextView)findViewById(R.id.contact);
        tvReferFriend = (TextView)findViewById(R.id.referFriend);
        tvHome =(TextView)findViewById(R.id.home);

        // Ten keys in a fixed order: the nine label texts as inflated, with the title already set
        // to "My Profile", plus the Authenticated keyword.
        transArray = new String[]{tvmyAppointment.getText().toString(), tvmypoints.getText().toString(), tvChat.getText().toString(), tvContact.getText().toString()
                , tvReferFriend.getText().toString(), textviewTitle.getText().toString()
                , tvHome.getText().toString(), tvLogOut.getText().toString(), tvEdit.getText().toString(), authenticated};
        // Applies whatever translations are already cached, then requests the keywords the cache
        // lacks.
        try {
            getTranslation();
            setTranslation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After one second a Translation request runs on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Translation req = new Translation();
                req.execute();

            }
        }, 1000);


        // After two seconds the cached translation is applied again. The loader is hidden only if
        // getTranslation finishes without a JSONException.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    getTranslation();
                    loader.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, 2000);
        // Profile fields are filled after the translation pass; any exception from the image path
        // is only printed.
        try {
            setProfileInfo();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Increments the shared Globals.chatCount, so other screens reading it see the same total; a
     * count of 2 becomes 3 and the badge shows "3".
     */
    public void addChatBadge() {
        Globals.chatCount++;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }

    /**
     * Does nothing when no translation is cached. If the profile page is not listed in "Pages",
     * all ten transArray keys are requested; otherwise only the keys absent from that page's
     * keyword list are requested.
     */
    public void setTranslation() throws JSONException {
        if(Globals.translation!=null) {

            JSONArray pagesArray = Globals.translation.getJSONArray("Pages");
            if (!PagesID.listed(pagesArray.toString(), PagesID.profile_activity_id)) {
                for (int counter = 0; counter < transArray.length; counter++) {
                    TranslationKeywords reqKey = new TranslationKeywords();
                    reqKey.execute(PagesID.profile_activity_id, transArray[counter], getClass().getSimpleName());
                }
            }
            else{
                for (int i = 0; i < pagesArray.length(); i++) {
                    JSONObject transObj = pagesArray.getJSONObject(i);
                    // "ID" must be stored as an Integer; the cast throws for other numeric types
                    // such as Long.
                    int ID = (int) transObj.get("ID");
                    String strID = Integer.toString(ID);
                    if (strID.equals(PagesID.profile_activity_id)) {
                        JSONArray keywordsArray = transObj.getJSONArray("Keywords");
                        for (int ik = 0; ik < transArray.length; ik++) {
                            // Matches on the serialized array text, so a key counts as present
                            // only if the exact fragment "Keyword":"Edit" appears, with no space
                            // after the colon.
                            if (!keywordsArray.toString().contains("\"Keyword\":\"" + transArray[ik] + "\"")) {
                                TranslationKeywords reqKey = new TranslationKeywords();
                                reqKey.execute(PagesID.profile_activity_id, transArray[ik], getClass().getSimpleName());
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Finds the profile page by ID and maps each known keyword to its view. Unknown keywords are
     * ignored, and if a keyword appears twice the later entry's text wins.
     */
    public void getTranslation() throws JSONException {
        Log.e("dbg-- here in the get translation=======", "gettranslation");

        if (Globals.translation != null) {
            JSONArray pagesArray = Globals.translation.getJSONArray("Pages");
            for (int i = 0; i < pagesArray.length(); i++) {
                JSONObject transObj = pagesArray.getJSONObject(i);
                int ID = (int) transObj.get("ID");
                String strID = Integer.toString(ID);
                if (strID.equals(PagesID.profile_activity_id)) {
                    JSONArray keywordsArray = transObj.getJSONArray("Keywords");
                    Log.e("dbg-- the keywords is ---------", keywordsArray.toString());

                    for (int ik = 0; ik < keywordsArray.length(); ik++) {
                        JSONObject keywordsObj = keywordsArray.getJSONObject(ik);
                        if (keywordsObj.getString("Keyword").equals("Home")) {
                            tvHome.setText(keywordsObj.getString("Text"));

                        } else if (keywordsObj.getString("Keyword").equals("Refer a Friend")) {
                            tvReferFriend.setText(keywordsObj.getString("Text"));

                        } else if (keywordsObj.getString("Keyword").equals("Live Chat")) {
                            tvChat.setText(keywordsObj.getString("Text"));

                        } else if (keywordsObj.getString("Keyword").equals("Contact")) {
                            tvContact.setText(keywordsObj.getString("Text"));

                        }
                        else if (keywordsObj.getString("Keyword").equals("My Appointments")) {
                            tvmyAppointment.setText(keywordsObj.getString("Text"));

                        }
                        else if (keywordsObj.getString("Keyword").equals("My Points")) {
                            tvmypoints.setText(keywordsObj.getString("Text"));

                        }
                        else if (keywordsObj.getString("Keyword").equals("My Profile")) {
                            textviewTitle.setText(keywordsObj.getString("Text"));

                        }
                        else if (keywordsObj.getString("Keyword").equals("Edit")) {
                            tvEdit.setText(keywordsObj.getString("Text"));

                        }
                        else if (keywordsObj.getString("Keyword").equals("LogOut")) {
                            tvLogOut.setText(keywordsObj.getString("Text"));

                        }
                        else if (keywordsObj.getString("Keyword").equals("Authenticated") && Globals.User.authenticated) {
                            userIdTV.setText(keywordsObj.getString("Text"));

                        }
                    }
                }
            }
        }

    }

    /**
     * Authenticated users get a star chosen by reward level 1, 2 or 3; for any other level the
     * star is visible with its layout image. Other users get the filled star and an "ID: " line
     * built from the external ID.
     */
    public void setProfileInfo() throws IOException, URISyntaxException {
        if (Globals.User.authenticated) {
            myStarIV.setVisibility(View.VISIBLE);
            if(Globals.User.rewardLevel == 1){
                myStarIV.setImageResource(R.drawable.star1);

            } else if(Globals.User.rewardLevel == 2){
                myStarIV.setImageResource(R.drawable.star_silver);

            } else if(Globals.User.rewardLevel == 3){
                myStarIV.setImageResource(R.drawable.star_golden);

            }
        } else {
            myStarIV.setVisibility(View.VISIBLE);
            myStarIV.setImageResource(R.drawable.star_fill);

            userIdTV.setText("ID: "+ Globals.User.getExternalID());
        }
        userNameTV.setText(Globals.User.fullName);

        userCountryTV.setText(Globals.User.countryName);
        // The "#-#noImage" value is matched to show the bundled placeholder; any other value is
        // loaded as a remote image path.
        if(!Globals.User.getImageURL().equals("#-#noImage"))
            putImage();
        else {
            imageView.setImageResource(R.drawable.photo_profile_picture);
        }

    }

    /**
     * Delegates the access check to an AuthorizedUser task constructed with this activity instead
     * of opening appointments directly.
     */
    public void openMyAppointment(View view){
        AuthorizedUser req = new AuthorizedUser(this);
        req.execute();

    }
    /**
     * Request codes 1, 2 and 3 are used here and below, but onActivityResult only forwards to
     * super, so results are not told apart.
     */
    public void openAuthorizedAppointment(){
        Intent intent = new Intent(this,MyAppointmentActivity.class);
        startActivityForResult(intent, 1);
    }

    public void unauthorizedUser(){
        Toast.makeText(this,"user unauthorized",Toast.LENGTH_LONG).show();
    }
    public void openMyPoint(View view){
        Intent intent = new Intent(this,Points.class);
        startActivityForResult(intent, 2);
    }
    /**
     * Resets the token to "#;#TOKEN", the value openChat and openReferFriend test to send the user
     * to ProfileLogIn. It then removes four stored keys, committing each removal synchronously,
     * before starting MainActivity.
     */
    public void forceLogOut(){
        Globals.Token = "#;#TOKEN";
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("countries").commit();
        editor.remove("token").commit();
        editor.remove("password").commit();
        editor.remove("language").commit();
        startActivity(new Intent(ProfileActivity.this,MainActivity.class));

    }

    public void logOut(View view){
        LogOut req = new LogOut(this);
        req.execute();
    }
    /**
     * Removes the same four keys as forceLogOut but leaves Globals.Token as it is.
     */
    public void openMainActivity(){
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("countries").commit();
        editor.remove("token").commit();
        editor.remove("password").commit();
        editor.remove("language").commit();
        startActivity(new Intent(ProfileActivity.this,MainActivity.class));
    }
    public void editProfile(View view){
        Intent intent = new Intent(this,EditProfileActivity.class);
        startActivityForResult(intent, 3);
    }
    private String getExifTag(ExifInterface exif, String attributeName) {
        String attributeValue = exif.getAttribute(attributeName);
        return (attributeValue == null) ? "" : attributeValue;
    }



    /**
     * Loads the image from the API host joined with the user's relative path, decoded as a bitmap.
     * It is centre-cropped to 200x200, disk-cached with DiskCacheStrategy.ALL, and shown as a
     * circular drawable through the overridden setResource.
     */
    public void putImage() throws IOException, URISyntaxException {
        Glide.with(imageView.getContext())
                .load("https://api.clinic-app.example"+Globals.User.getImageURL())
                .asBitmap().centerCrop().override(200, 200).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);


                    }
                });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true for every item; only the action-bar Up item triggers an action, which is the
     * same as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return true;
    }
    /**
     * super is not called, so this activity is not finished; HomeActivity is started on top of it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    public void openHome(View view){
        Intent intent = new Intent(this,HomeActivity.class);
        startActivity(intent);

    }
    /**
     * Referral needs a login: the "#;#TOKEN" value set by forceLogOut routes to ProfileLogIn
     * instead.
     */
    public void openReferFriend(View view){
        if(Globals.Token.equals("#;#TOKEN")){
            Intent intent = new Intent(this,ProfileLogIn.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this,ReferFriendActivity.class);
            startActivity(intent);
        }

    }

    public void openContact(View view){
        Intent intent = new Intent(this,MapsActivity.class);
        startActivity(intent);

    }

    /**
     * Same token check as openReferFriend, leading to ChatActivity when a real token is present.
     */
    public void openChat(View view){
        if(Globals.Token.equals("#;#TOKEN")){
            Intent intent = new Intent(this,ProfileLogIn.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this,ChatActivity.class);
            startActivity(intent);
        }

    }

    /**
     * language must be non-null, since equals is called on it; the chosen locale is written into
     * the shared Resources configuration.
     */
    public void setLocale(String language) {
        // language id "9" selects Arabic, anything else English
        if(language.equals("9")){
            Locale locale = new Locale("ar");
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            config.setLocale(locale);

            resources.updateConfiguration(config, dm);
        }else{
            Log.e("dbg-- in the language main acivity english ==========0","----------------");

            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            config.setLocale(Locale.ENGLISH);
            resources.updateConfiguration(config, dm);

        }//english
    }
    /**
     * Rebuilds the badge from Globals.chatCount because the count may have changed while paused,
     * and hides it when the count is zero. One receiver instance is registered for both actions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Globals.chatCount != 0) {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        } else {
            chatBadge.hide();

        }
        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    /**
     * A single unregisterReceiver call removes the receiver for both actions, so pushes arriving
     * while paused do not update the badge until onResume resyncs it.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
