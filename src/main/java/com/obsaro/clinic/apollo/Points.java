/*
 * Shows the current user's point totals and profile card, with a bottom bar that leads to home,
 * referral, contact and chat screens. On create it applies the locale and builds a custom action
 * bar title. It then labels the views from the cached Globals.translation JSON and asks
 * TranslationKeywords to register any label this page lacks. It schedules a Translation task at 6
 * seconds and a re-read of the cache at 9 seconds, and starts MyPoints with this activity, while
 * setPoints fills the totals and hides the loader. A local broadcast receiver, registered in
 * onResume and removed in onPause, turns pushes into notifications and raises the shared chat
 * badge count.
 */
package com.obsaro.clinic.apollo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Points extends Activity {

    private static Bitmap Image;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    TextView tvChat,tvContact,tvReferFriend,tvHome;
    TextView curPoints ;
    TextView accPoints;
    /**
     * The label parts of the accumulated line start as their lookup keywords; getTranslation may
     * replace them with translated text, and setPoints reads them when it builds the line.
     */
    String accumulated="Accumulated:";
    String points="Points";
    /**
     * Used only as a keyword in transArray; the translated description goes straight to descText.
     */
    String descriptionText ="DescriptionText";
    BadgeView chatBadge ;
    ImageView imageView;
    TextView userNameTV,userIdTV,userCountryTV;
    TextView descText;TextView textviewTitle;

    View chatView;
    ImageView myStarIV;
    FrameLayout loader;
    /**
     * Keywords this page needs translated, built once in onCreate from the fields above and the
     * views' layout text.
     */
    String[] transArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);
        // Only languageID "9" selects Arabic here; see setLocale.
        setLocale(Globals.languageID);

        ActionBar actionBar = getActionBar();

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));

        View v = getLayoutInflater().inflate(R.layout.window_title, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );

        // The title starts as the English text, which becomes a transArray entry and is replaced
        // by getTranslation when the page has a "My Points" entry.
        textviewTitle = (TextView) v.findViewById(R.id.title);
        textviewTitle.setText("My Points");
        textviewTitle.setTextSize(18);

        actionBar.setCustomView(v, params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);
        descText = (TextView) findViewById(R.id.desPoints);


        chatView = findViewById(R.id.chat_icon);
        // The badge is anchored to the chat icon view and is shown only once a count is set.
        chatBadge = new BadgeView(this, chatView);
        chatBadge.setBadgeMargin(0, 0);


        // A zero count leaves the badge hidden; onResume repeats this check on every return to the
        // screen.
        if (Globals.chatCount != 0){
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }


        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // push notification is received
                intent.getStringExtra("dataMessage");
                String type = intent.getStringExtra("notiType");


                NotificationUtils notificationUtils = new NotificationUtils(context);
                NotificationCompat.Builder nb = notificationUtils.customizedNotification(context, intent);


                // Notification id 1 is reused, so each push replaces any earlier notification
                // posted with that id instead of stacking.
                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotifyMgr.notify(1, nb.build());

                // Only Chat pushes change this screen, by raising the badge count; News is
                // accepted and left alone.
                if (type.equals("Chat")){
                    addChatBadge();
                }
                else if (type.equals("News")){
                }


            }
        };

        loader = (FrameLayout) findViewById(R.id.loadingPanel);
        // Stays visible until setPoints runs.
        loader.setVisibility(View.VISIBLE);
        curPoints =(TextView) findViewById(R.id.curentpoints);
        accPoints =(TextView) findViewById(R.id.accumulatedpoints);



        tvChat = (TextView) findViewById(R.id.chat);
        tvContact = (TextView) findViewById(R.id.contact);
        tvReferFriend = (TextView) findViewById(R.id.referFriend);
        tvHome = (TextView) findViewById(R.id.home);

        // Built before getTranslation runs, so the entries are the default texts from the fields
        // and the layout, not translated ones.
        transArray = new String[]{accumulated,points,descriptionText,
                textviewTitle.getText().toString(),tvChat.getText().toString(),tvContact.getText().toString(),tvReferFriend.getText().toString(),
                tvHome.getText().toString()};

        // getTranslation runs first, so if the cache is malformed the exception skips
        // setTranslation as well and the default texts stay.
        try {
            getTranslation();
            setTranslation();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // THis one for just to take the new translations from the server
        Handler handlerTran = new Handler(Looper.getMainLooper());
        handlerTran.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Translation().execute();

            }
        }, 6000);


        // THis one to check if the new translations are restored to the servre
        Handler handlerTransLat = new Handler(Looper.getMainLooper());
        // The 6 and 9 second delays give the Translation task about three seconds before the cache
        // is read again; only timing links the two.
        handlerTransLat.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    getTranslation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 9000);

        // MyPoints gets this activity so it can reach the views and setPoints.
        new MyPoints(Points.this).execute();

        imageView = (ImageView) findViewById(R.id.myProfilePic);
        userIdTV = (TextView) findViewById(R.id.myId);
        userNameTV = (TextView) findViewById(R.id.myName);
        userCountryTV = (TextView) findViewById(R.id.myCountry);
        myStarIV = (ImageView) findViewById(R.id.myStar);
        // This must follow the findViewById calls above, because setProfileInfo writes into those
        // views.
        setProfileInfo();

    }


    /**
     * Queues a TranslationKeywords request for each keyword this page is missing. If the page id
     * is not listed in Pages, every transArray entry is sent with three arguments. Otherwise each
     * keyword that does not appear in the page's Keywords array is sent with four, the keyword
     * doubling as its own default text. With no cache loaded it does nothing.
     */
    public void setTranslation() throws JSONException {
        if (Globals.translation != null){

            JSONArray pages = Globals.translation.getJSONArray("Pages");

            if (!(PagesID.listed(pages.toString(), PagesID.my_points_activity_id))){
                for (int j=0;j<transArray.length;j++){
                    new TranslationKeywords().
                            execute(PagesID.my_points_activity_id, transArray[j], this.getClass().getSimpleName());
                }
            }
            else {
                for (int p = 0; p < pages.length(); p++) {//loop over all pages of app
                    JSONObject eachPage = pages.getJSONObject(p);   //get each page object

                    // ID must be a JSON integer or the cast throws ClassCastException; its decimal
                    // string is compared with the page id.
                    if (Integer.toString((Integer) eachPage.get("ID")).equals(PagesID.my_points_activity_id    )) {//get the cuurent page only
                        JSONArray keywords = eachPage.getJSONArray("Keywords");
                        for (int i = 0; i < transArray.length; i++){
                            // The check is textual on the serialized array: for Home it searches
                            // for the exact text "Keyword":"Home".
                            if (!(keywords.toString().contains("\"Keyword\":\""+ transArray[i]+"\"") )){
                                new TranslationKeywords().execute(PagesID.my_points_activity_id, transArray[i],transArray[i] , this.getClass().getSimpleName());

                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Applies this page's cached translations. Visible labels are set directly, while
     * "Accumulated:" and "Points" only replace the fields, which take effect the next time
     * setPoints builds its line. Keywords not named here are ignored, and an entry missing Keyword
     * or Text throws JSONException to the caller.
     */
    public void getTranslation() throws JSONException {
        if (Globals.translation != null){//first check if the translation variable assigend or not

            JSONArray pages = Globals.translation.getJSONArray("Pages");

            for (int i = 0; i < pages.length(); i++) {
                JSONObject eachPage = pages.getJSONObject(i);
                if (Integer.toString((Integer) eachPage.get("ID")).equals(PagesID.my_points_activity_id)) {//get the cuurent page only
                    JSONArray keywords = eachPage.getJSONArray("Keywords");
                    for (int j = 0; j < keywords.length(); j++) {
                        JSONObject eachKeyword = keywords.getJSONObject(j); //get each keyword
                        if (eachKeyword.getString("Keyword").equals("Home")) {
                            tvHome.setText(eachKeyword.getString("Text"));
                        }
                        else if (eachKeyword.getString("Keyword").equals("Refer a Friend")) {
                            tvReferFriend.setText(eachKeyword.getString("Text"));
                        }
                        else if (eachKeyword.getString("Keyword").equals("Live Chat")) {
                            tvChat.setText(eachKeyword.getString("Text"));
                        }
                        else if (eachKeyword.getString("Keyword").equals("Contact")) {
                            tvContact.setText(eachKeyword.getString("Text"));
                        }

                        else if (eachKeyword.getString("Keyword").equals("DescriptionText")) {
                            descText.setText(eachKeyword.getString("Text"));
                        }
                        else if (eachKeyword.getString("Keyword").equals("Accumulated:")) {
                            accumulated = eachKeyword.getString("Text");
                        }
                        else if (eachKeyword.getString("Keyword").equals("Points")) {
                            points = eachKeyword.getString("Text");
                        }
                        else if (eachKeyword.getString("Keyword").equals("My Points")) {
                            textviewTitle.setText( eachKeyword.getString("Text"));
                        }



                    }
                }
            }
        }
    }
    /**
     * Raises the global counter, not only the badge, so onResume and other screens read the same
     * unread count.
     */
    public void addChatBadge(){
        Globals.chatCount = Globals.chatCount + 1;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }

    public void openHome(View view) {
        Intent newIntent = new Intent(this,HomeActivity.class);
        startActivity(newIntent);
    }

    public void openReferFriend(View view) {
        // When Globals.Token equals the marker "#;#TOKEN", the user is sent to ProfileLogIn
        // instead of ReferFriendActivity.
        if (Globals.Token.equals("#;#TOKEN"))
        {
            Intent newIntent = new Intent(this,ProfileLogIn.class);
            startActivity(newIntent);
        }
        else{
            Intent newIntent = new Intent(this,ReferFriendActivity.class);
            startActivity(newIntent);
        }
    }

    public void openContact(View view) {
        Intent newIntent = new Intent(this,MapsActivity.class);
        startActivity(newIntent);
    }

    public void openChat(View view) {
        // Same token check as openReferFriend, with ChatActivity as the other target.
        if (Globals.Token.equals("#;#TOKEN"))
        {
            Intent newIntent = new Intent(this,ProfileLogIn.class);
            startActivity(newIntent);
        }
        else{
            Intent newIntent = new Intent(this,ChatActivity.class);
            startActivity(newIntent);
        }
    }

    /**
     * Only "9" selects Arabic; any other id, including an unknown one, falls back to English. The
     * locale is written into the activity's Resources configuration.
     */
    public void setLocale(String n) {

        if (n.equals("9")) {
            Locale myLocale = new Locale("ar");
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            conf.setLocale(myLocale);
            res.updateConfiguration(conf, dm);

        }
        else {
            Log.e( "devlog-- in the language main acivity english ==========0", "----------------");
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            conf.setLocale(Locale.ENGLISH);
            res.updateConfiguration(conf, dm);
        }

    }

    /**
     * Fills the totals from Globals.User and hides the loader. For example, accumulated
     * "Accumulated:", 120 accumulated points and points "Points" give "Accumulated: 120 Points".
     * Translations applied after this call leave the text as it is.
     */
    public void setPoints(){
        curPoints.setText(Globals.User.getCurrentPoints());
        accPoints.setText(accumulated+" "+Globals.User.getAccumulatedPoints() +" "+ points);
        loader.setVisibility(View.GONE);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button ends the screen the same way as Back, returning RESULT_OK with an empty
        // intent.
        switch (item.getItemId()) {

            case android.R.id.home:
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);

                finish();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void editProfile(View view) {
        Intent newIntent = new Intent(this,EditProfileActivity.class);
        startActivity(newIntent);
    }


    public void setProfileInfo(){

        // Authenticated users see that word instead of an ID, with a star chosen by reward level
        // 1, 2 or 3; any other level keeps whatever image the star view already has. Other users
        // get the filled star and their external ID.
        if(Globals.User.authenticated){
            myStarIV.setVisibility(View.VISIBLE);
            userIdTV.setText("Authenticated");
            if (Globals.User.rewardLevel == 1)
                myStarIV.setImageResource(R.drawable.star1);
            else if (Globals.User.rewardLevel == 2)
                myStarIV.setImageResource(R.drawable.star_silver);
            else if (Globals.User.rewardLevel == 3)
                myStarIV.setImageResource(R.drawable.star_golden);

        }
        else{
            myStarIV.setVisibility(View.VISIBLE);
            myStarIV.setImageResource(R.drawable.star_fill);
            userIdTV.setText("ID: "+Globals.User.getExternalID());
        }
        userNameTV.setText(Globals.User.fullName);
        userCountryTV.setText(Globals.User.countryName);

        // When the image URL equals the marker "#-#noImage", the bundled profile picture is used
        // instead of a download.
        if (!Globals.User.getImageURL().equals("#-#noImage")) {
            putImage();

        }
        else
            imageView.setImageResource(R.drawable.photo_profile_picture);
    }

    /**
     * Loads the profile picture asynchronously with Glide by appending the user's image path to
     * the API host. It scales the picture to 200x200 with a center crop and caches both source and
     * result on disk. setResource then wraps the bitmap in a circular drawable before it is shown.
     */
    public void putImage(){
        Glide.with(imageView.getContext())

                .load("https://api.clinic.example"+Globals.User.getImageURL())

                .asBitmap()
                .centerCrop()
                .override(200,200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                })
        ;
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge from the shared count, which other code can change while this screen
        // is away; zero hides it.
        if (Globals.chatCount != 0){
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }
        else
            chatBadge.hide();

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

    @Override
    protected void onPause() {
        // One call removes the receiver from both actions registered in onResume, so while paused
        // this screen neither posts notifications for pushes nor counts them on its badge.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
