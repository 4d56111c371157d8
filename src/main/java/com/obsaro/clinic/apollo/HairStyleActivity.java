/*
 * Shows a list of hair styles under a custom action-bar title, with a bottom bar of Home, Refer a
 * Friend, Live Chat and Contact links and a badge on the chat icon. onCreate applies the locale
 * from Globals.languageID and saves the default texts of six views into transArray. It then
 * replaces those texts from the cached Globals.translation JSON, asks TranslationKeywords to
 * register any texts this page does not list yet, and starts HairStyles, whose result comes back
 * through setRecycler. Two delayed posts run a Translation task at 2 s and reapply
 * Globals.translation at 4 s. While the screen is resumed, a local "pushNotification" broadcast
 * posts a system notification and, for chat messages, raises the badge.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HairStyleActivity extends Activity{

    RecyclerView rvHairstyle;
    View chatView;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    TextView tvHome,tvReferFriend,tvChat,tvContact,textviewTitle,emptyDisplay;
    BadgeView chatBadge;
    RelativeLayout loader;
    /**
     * Default texts of emptyDisplay, tvChat, tvContact, tvReferFriend, tvHome and textviewTitle,
     * in that order. They are captured before any translation and serve as the keywords that
     * setTranslation looks up.
     */
    String []transArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("dev-- here in the oncreate =========","--------------");
        setContentView(R.layout.activity_hair_style);
        // The locale is applied after setContentView, so texts already inflated from the layout
        // are not reloaded by this call.
        setLocale(Globals.languageID);
        // Requires the activity theme to supply an action bar, because getActionBar() returns null
        // otherwise and the next line would fail.
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));
        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.window_title, null);

        //set height and width ofthe view
        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER); // create a params to set the custom view layout

        textviewTitle = (TextView) v.findViewById(R.id.title);
        // Fixed English title. It is copied into transArray below and is replaced by
        // getTranslation when the page has a "Hair Styles" keyword.
        textviewTitle.setText("Hair Styles");
        textviewTitle.setTextSize(18);
        actionBar.setCustomView(v, params); // use the params to set the custom view layout

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A transparent icon hides the logo while the home button stays active for the Up action
        // handled in onOptionsItemSelected.
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);


        chatView = findViewById(R.id.chat_icon);
        chatBadge = new BadgeView(this, chatView);
        chatBadge.setBadgeMargin(0, 0);
        // show the badge
        if(Globals.chatCount!=0)
        {
            // Globals.chatCount is shared with other screens, so the badge counts messages
            // received elsewhere. A count of zero leaves the badge hidden.
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }

        //create broadcast receiver and post notif
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                String message = intent.getStringExtra("dataMessage");
                String notiType = intent.getStringExtra("notiType");
                NotificationUtils notificationUtils;

                notificationUtils = new NotificationUtils(context);
                NotificationCompat.Builder notif = notificationUtils.customizedNotification(context, intent);
                // Uses the activity's getSystemService rather than the receiver's context
                // argument.
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Every broadcast posts with notification id 1, so a new notification replaces the
                // previous one instead of stacking.
                mNotifyMgr.notify(1, notif.build());

                // Only the "Chat" type raises the badge. "News" and any other type only get the
                // notification above.
                if(notiType.equals("Chat"))
                    addChatBadge();
                else if(notiType.equals("News"))
                {

                }

            }

        };
        loader=(RelativeLayout) findViewById(R.id.loadingPanel);
        // The loader stays visible until setRecycler or HairStyles.onPostExecute hides it.
        loader.setVisibility(View.VISIBLE);
        rvHairstyle=(RecyclerView)findViewById(R.id.hairStyle_rv);

        emptyDisplay=(TextView)findViewById(R.id.display);
        // The empty message stays hidden until HairStyles reports no data or a failure.
        emptyDisplay.setVisibility(View.GONE);

        tvChat=(TextView)findViewById(R.id.chat);
        tvContact=(TextView)findViewById(R.id.contact);
        tvReferFriend=(TextView)findViewById(R.id.referFriend);
        tvHome=(TextView)findViewById(R.id.home);

        // Must run after all six views are found and before getTranslation. Running it later would
        // record translated texts instead of the default keywords.
        transArray = new String[]{emptyDisplay.getText().toString(),tvChat.getText().toString(), tvContact.getText().toString(),
                tvReferFriend.getText().toString(),tvHome.getText().toString(),textviewTitle.getText().toString()};
        try {
            // getTranslation applies cached texts first, and setTranslation then checks the
            // untranslated keywords in transArray. A JSONException from either stops both and is
            // only logged.
            getTranslation();
            setTranslation();
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        //delay the translation
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 4000 ms re-read below is timed after this 2000 ms Translation task, so texts
                // are reapplied from Globals.translation once more. It waits only on time, not on
                // the task finishing.
                Translation tr=new Translation();
                tr.execute();
            }
        }, 2000);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    HairStyleActivity.this.getTranslation();
                }catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, 4000);

        HairStyles h=new HairStyles(this);
        // HairStyles never reads the "here" argument. Its result reaches setRecycler, or it shows
        // emptyDisplay.
        h.execute("here");
    }

    /**
     * Only code "9" selects the Arabic locale, and every other code falls back to English. The
     * change is written to the app Resources with updateConfiguration.
     */
    public void setLocale(String languageCode){

        //switch between arabic and english
        if(languageCode.equals("9"))
        {
            Locale myLocale = new Locale("ar");
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(myLocale);
            res.updateConfiguration(conf, dm);

        }
        else
        {
            Log.e("dev-- in the language main acivity english ==========0","----------------");

            Resources res = getResources();
            DisplayMetrics dm=res.getDisplayMetrics();
            Configuration config= res.getConfiguration();
            config.setLocale(Locale.ENGLISH);
            res.updateConfiguration(config,dm);
        }

    }
    public void addChatBadge()
    {

        // The shared counter outlives this screen, and the badge is shown even if it was hidden at
        // creation. LocalBroadcastManager delivers on the main thread, so the view update here
        // runs on the UI thread.
        Globals.chatCount++;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }

    //request the keywords missing from the translation
    public void setTranslation()throws JSONException
    {

        //checking for the screen id in the current page
        if(Globals.translation!=null)
        {
            // If this screen's page id is missing from Pages, every transArray entry is sent to
            // TranslationKeywords. Otherwise only entries with no matching keyword in that page
            // are sent.
            JSONArray pages=Globals.translation.getJSONArray("Pages");

            //if the current id doesnt exist
            if(!PagesID.listed(pages.toString(), PagesID.hairStyle_activity_id)) {

                //then all the keywords are missing
                for (int e=0;e<transArray.length;e++)
                {
                    TranslationKeywords tr=new TranslationKeywords();
                    // Starts one TranslationKeywords task per text, each given the page id, the
                    // text and the class name "HairStyleActivity".
                    tr.execute(PagesID.hairStyle_activity_id,transArray[e],this.getClass().getSimpleName());
                }

            }
            //if the id exists
            else
            {
                for(int j=0;j<pages.length();j++)
                {
                    JSONObject currentPage=pages.getJSONObject(j);
                    // The cast requires ID to be parsed as a JSON integer. Its decimal string is
                    // then compared with PagesID.hairStyle_activity_id.
                    if(Integer.toString((int) currentPage.get("ID")).equals(PagesID.hairStyle_activity_id) )
                    {
                        //get the keywords

                        JSONArray keywordsArray=currentPage.getJSONArray("Keywords");

                        for(int k=0;k<transArray.length;k++)
                        {
                            //check whether the keyword is present
                            if (!keywordsArray.toString().contains("\"Keyword\":\"" +transArray[k]+"\""))
                            {
                                TranslationKeywords tr=new TranslationKeywords();
                                tr.execute(PagesID.hairStyle_activity_id,transArray[k],this.getClass().getSimpleName());
                            }
                        }

                    }
                }
            }
        }
    }
    //if translation is present
    public void getTranslation()throws JSONException
    {

        // With no cached translation, nothing changes and the layout texts stay.
        if(Globals.translation!=null)
        {
            JSONArray pages=Globals.translation.getJSONArray("Pages");

            //loop through all elements in the array page
            for(int j=0;j<pages.length();j++)
            {

                JSONObject currentPage=pages.getJSONObject(j);
                //check whether the current id matches the current page id
                if(Integer.toString((int) currentPage.get("ID")).equals(PagesID.hairStyle_activity_id) )
                {
                    //get the keywords
                    JSONArray keywordsArray=currentPage.getJSONArray("Keywords");
                    //loop through all the keywords
                    for(int k=0;k<keywordsArray.length();k++)
                    {
                        JSONObject currentKeyword=keywordsArray.getJSONObject(k);
                        //set the text of keyword according to id in the view
                        if(currentKeyword.getString("Keyword").equals("Home")){
                            tvHome.setText(currentKeyword.getString("Text"));
                        }
                        else if(currentKeyword.getString("Keyword").equals("Refer a Friend")){
                            tvReferFriend.setText(currentKeyword.getString("Text"));
                        }
                        else if(currentKeyword.getString("Keyword").equals("Live Chat")){
                            tvChat.setText(currentKeyword.getString("Text"));
                        }
                        else if(currentKeyword.getString("Keyword").equals("Contact")){
                            tvContact.setText(currentKeyword.getString("Text"));
                        }
                        else if(currentKeyword.getString("Keyword").equals("Hair Styles")){
                            textviewTitle.setText(currentKeyword.getString("Text"));
                        }
                        else if(currentKeyword.getString("Keyword").equals("No Hair Styles Available")){
                            emptyDisplay.setText(currentKeyword.getString("Text"));
                        }
                    }
                }
            }
        }
    }

    public void openHome(View view){
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    public void openReferFriend(View view){

        // When Globals.Token equals "#;#TOKEN", the user goes to ProfileLogIn instead of the
        // referral screen. openChat applies the same check.
        if(Globals.Token.equals("#;#TOKEN"))
        {
            Intent intent = new Intent(this, ProfileLogIn.class);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this, ReferFriendActivity.class);
            startActivity(intent);
        }
    }

    public void openContact(View view){
        Intent intent = new Intent(this, MapsActivity.class);
        startActivity(intent);
    }

    public void openChat(View view){

        if(Globals.Token.equals("#;#TOKEN"))
        {
            Intent intent = new Intent(this, ProfileLogIn.class);
            startActivity(intent);
        }
        else{
            Intent intent = new Intent(this, ChatActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Called from HairStyles.onPostExecute. A null list leaves the recycler without an adapter but
     * still hides the loader.
     */
    public void setRecycler(ArrayList<HairStyle> hs){

        if(hs!=null) {
            final HairStylesAdapter hAdapter = new HairStylesAdapter(HairStyleActivity.this, hs);
            rvHairstyle.setAdapter(hAdapter);
            rvHairstyle.setLayoutManager(new LinearLayoutManager(this));
        }
        loader.setVisibility(View.GONE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        Log.e("dev-- in the on option selected ------","----------");
        int id = item.getItemId();
        // The action-bar home button acts like Back. Every other item is also reported as handled,
        // because the method returns true.
        if(id==android.R. id.home){
            onBackPressed();
            return true;
        }

        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // the push receiver acts only while this screen is in front
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume. Broadcasts
        // sent while the screen is paused are not counted here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Log.e("dev-- in the on back pressed------------","----------");
        // Back only finishes this activity, which returns to the screen below it in the task.
        finish();
    }
}
