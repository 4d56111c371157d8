package com.obsaro.clinic.apollo;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//***********************************
//this activity display all tips information
//***********************************

public class TipsActivity extends Activity
{
    /**
     * Bottom bar labels; their texts at start-up are also sent as translation keywords through
     * transArray.
     */
    TextView tvHome;
    TextView tvReferFriend;
    TextView tvContact;
    TextView tvChat;
    RecyclerView rvTips;
    RelativeLayout loader;
    /**
     * Registered in onResume and removed in onPause, so it only acts while this screen is in
     * front.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    BadgeView chatBadge;
    View chatView;
    TextView emptyDisplay;
    TextView textviewTitle;
    //texts of this page to translate
    String[] transArray;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        // Language "9" selects Arabic, any other value English.
        setLocale(Globals.languageID);
        // make the news count 0 in the main activity
        Globals.newsCount = 0;
        //set action bar
        ActionBar actionBar = getActionBar();
        // This screen needs its theme to provide an action bar, since getActionBar returns null
        // otherwise.
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.color.arapawa));
        //add the custom title in the action bar
        LayoutInflater li = getLayoutInflater();
        View customView = li.inflate(R.layout.window_title, null);
        //setlayout params to wrap the title
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        textviewTitle = (TextView) customView.findViewById(R.id.title);
        // "News" is also the keyword getTranslation uses to replace this title.
        textviewTitle.setText("News");
        textviewTitle.setTextSize(18);
        actionBar.setCustomView(customView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);
        //chat notification badge
        chatView = findViewById(R.id.chat_icon);
        chatBadge = new BadgeView(this, chatView);
        chatBadge.setBadgeMargin(0,0);
        // The badge is shown only for a non-zero unread chat count.
        if(Globals.chatCount != 0)
        {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }
        //set push notification receiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {

                // checking for type intent filter
                if (intent.getAction().equals("pushNotification"))
                {
                    // new push notification is received
                    intent.getStringExtra("dataMessage");
                    String typeMessage = intent.getStringExtra("notiType");
                    // A "Chat" push raises the badge count; a "News" push only resets the news
                    // counter, because this news screen is already open.
                    if(typeMessage.equals("Chat"))
                    {
                        addChatBadge();
                    }
                    else if(typeMessage.equals("News"))
                    {
                        //do this way there wont be push notification
                        Globals.newsCount = 0;
                    }

                }
            }
        };
        //initilize variable save the element of record in the tips activity
        Globals.newsCount = 0;
        // The views must be looked up before transArray is built, since it reads their current
        // texts.
        loader = findViewById(R.id.loadingPanel);
        //display the progressive bar
        loader.setVisibility(View.VISIBLE);
        rvTips  = findViewById(R.id.tips_rv);
        tvChat = findViewById(R.id.chat);
        emptyDisplay = findViewById(R.id.display);
        emptyDisplay.setVisibility(View.GONE);
        tvContact = findViewById(R.id.contact);
        tvReferFriend = findViewById(R.id.referFriend);
        tvHome = findViewById(R.id.home);

        //set the text view in string array
        transArray = new String[]{emptyDisplay.getText().toString(),textviewTitle.getText().toString(),
                tvChat.getText().toString(), tvContact.getText().toString(), tvReferFriend.getText().toString(),
                tvHome.getText().toString()};
        // setTranslation may start TranslationKeywords requests; getTranslation applies whatever
        // is already cached in Globals.translation.
        try {
            //call this method new text will be shown base on selected lanaguauge
            getTranslation();
            setTranslation();
        }catch (JSONException json)
        {
            json.printStackTrace();
        }

        //check on background if there are any new translation for this page
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Translation().execute();
            }
        }, 2000);

        // set the new language on the text
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    getTranslation();
                }catch (JSONException json)
                {
                    json.printStackTrace();
                }
            }
        }, 4000);

        // Tips.doInBackground does not read this argument.
        new Tips(this).execute("here");
    }

    /**
     * Updates the configuration of this activity's resources; texts already on screen are not
     * reloaded by this method.
     */
    public void setLocale(String lang)
    {
        if(lang.equals("9")) {
            Locale myLocale = new Locale("ar");
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Configuration conf = getResources().getConfiguration();
            conf.setLocale(myLocale);
            getResources().updateConfiguration(conf, dm);

        }
        else
        {
            Log.e("dev-- in the language main acivity english ==========0", "----------------");
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Configuration conf = getResources().getConfiguration();
            conf.setLocale(Locale.ENGLISH);
            getResources().updateConfiguration(conf, dm);
        }
    }

    /**
     * The count lives in Globals, so every screen that shows the badge sees the same number.
     */
    public void addChatBadge()
    {
        Globals.chatCount++;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }

    //display or insert new text for the given page
    public void  setTranslation() throws JSONException
    {
        if(Globals.translation != null) {
            // get the page in Globals.tranlastion  array
            JSONArray trans = Globals.translation.getJSONArray("Pages");
            // if it is not on the page then grab it
            if (!PagesID.listed(trans.toString(), PagesID.tips_activity_id)) {
                //loop through the array and insert the text
                for (int i = 0; i < transArray.length; i++) {
                    // this will get the new text
                    new TranslationKeywords().execute(PagesID.tips_activity_id, transArray[i], this.getClass().getSimpleName());
                }
            } else
            {
                for (int i = 0; i < trans.length(); i++)
                {
                    JSONObject jsonObj = trans.getJSONObject(i);
                    // The cast needs ID stored as an int in the JSON; any other type throws
                    // ClassCastException.
                    int internalId = (int) jsonObj.get("ID");
                    //if the page ID is on the transaltion then check the keyword
                    String value = Integer.toString(internalId);
                    if (value.equals(PagesID.tips_activity_id)) {
                        //check on that page if the given keyword is there
                        JSONArray keywordArray = jsonObj.getJSONArray("Keywords");
                        //loop through the texts and request the missing ones
                        for (int p = 0; p < transArray.length; p++)
                        {
                            // A text counts as present only if it appears as an exact Keyword
                            // value on this page.
                            if (!keywordArray.toString().contains("\"Keyword\":\"" + transArray[p] + "\"")) {
                                // this will get the new text
                                new TranslationKeywords().execute(PagesID.tips_activity_id, transArray[p], this.getClass().getSimpleName());
                            }
                        }
                    }
                }
            }
        }
    }

    //display the text for the given page
    public void  getTranslation() throws JSONException
    {
        if(Globals.translation != null)
        {
            JSONArray trans = Globals.translation.getJSONArray("Pages");
            // loop to get the text and save the text in the related array base on the keyword
            for (int i = 0; i < trans.length(); i++)
            {
                JSONObject jsonObj = trans.getJSONObject(i);
                int internalId = (int)jsonObj.get("ID");
                //if the page ID is on the transaltion then check the keyword
                String value = Integer.toString(internalId);

                if(value.equals(PagesID.tips_activity_id))
                {
                    //check on that page if the given keyword is there
                    JSONArray keywordArray = jsonObj.getJSONArray("Keywords");
                    //loop through the keywords and set the text of the matching view
                    for (int p = 0; p < keywordArray.length(); p++)
                    {
                        JSONObject jsonObjKeyword = keywordArray.getJSONObject(p);
                        // These keyword strings must match the texts that setTranslation sends
                        // from transArray.
                        if(jsonObjKeyword.getString("Keyword").equals("Home"))
                        {tvHome.setText(jsonObjKeyword.getString("Text")); }
                        else if(jsonObjKeyword.getString("Keyword").equals("Refer a Friend"))
                        {tvReferFriend.setText(jsonObjKeyword.getString("Text")); }
                        else if(jsonObjKeyword.getString("Keyword").equals("Live Chat"))
                        {tvChat.setText(jsonObjKeyword.getString("Text")); }
                        else if(jsonObjKeyword.getString("Keyword").equals("Contact"))
                        {tvContact.setText(jsonObjKeyword.getString("Text")); }
                        else if(jsonObjKeyword.getString("Keyword").equals("No News Available"))
                        {emptyDisplay.setText(jsonObjKeyword.getString("Text")); }
                        else if(jsonObjKeyword.getString("Keyword").equals("News"))
                        {textviewTitle.setText(jsonObjKeyword.getString("Text")); }

                    }
                }
            }
        }
    }

    //method tied to main layout to open the home activity
    public void openHome (View v)
    {
        //home activity will be called
        Intent openHome = new Intent(this,HomeActivity.class);
        startActivity ( openHome );
    }

    //method tied to main layout to open the Refer Friend activity
    public void openReferFriend (View v)
    {
        // When Globals.Token equals "#;#TOKEN" the user goes to ProfileLogIn instead of
        // ReferFriendActivity.
        if(Globals.Token.equals("#;#TOKEN"))
        {
            Intent signIn = new Intent(this,ProfileLogIn.class);
            startActivity ( signIn );

        }else {
            //refer friend activity will be called
            Intent openReferFriend = new Intent(this, ReferFriendActivity.class);
            startActivity(openReferFriend);
        }
    }

    //method tied to main layout to open the Contact activity
    public void openContact (View v)
    {
        //contact activity will be called
        Intent openContact = new Intent(this,MapsActivity.class);
        startActivity ( openContact );
    }

    //method tied to main layout to open the Chat activity
    public void openChat (View v)
    {
        // Same rule as openReferFriend: ProfileLogIn opens instead of ChatActivity.
        if(Globals.Token.equals("#;#TOKEN"))
        {
            Intent signIn = new Intent(this,ProfileLogIn.class);
            startActivity ( signIn );

        }else {
            //chat activity will be called
            Intent openChat = new Intent(this, ChatActivity.class);
            startActivity(openChat);
        }
    }

    //set list of tips as new in the recycle view
    public void setRecycler(ArrayList<Tip> tipsList)
	{
        if(tipsList != null)
        {
            // Create the adapter to convert the array to views
            TipsAdapter adapter = new TipsAdapter(this, tipsList);
            // Attach the adapter to the RecyclerView
            rvTips.setAdapter(adapter);
            // Set layout manager to position the items
            rvTips.setLayoutManager(new LinearLayoutManager(this));
        }

        //Removing loader
        loader.setVisibility(View.GONE);
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // The news counter is cleared each time this screen comes back to the front.
        Globals.newsCount = 0;
        if(Globals.chatCount != 0)
        {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }
        else
        {
            chatBadge.hide();
        }
        // One receiver is registered for both actions, but onReceive only acts on
        // "pushNotification".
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
    protected void onPause()
    {
        // unregisterReceiver removes this receiver for both filters in one call.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // go back when the up button is pressed
        if(id == android.R.id.home){
            onBackPressed();
        }
        // Returns true for every item, so no item is passed on to default handling.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back and the up button both only close this screen.
        finish();
    }
}
