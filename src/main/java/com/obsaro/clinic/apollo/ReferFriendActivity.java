/*
 * Runs the Refer a Friend screen: the user enters a friend's name and email, picks whether to stay
 * anonymous, and sends a referral, under a header showing the signed-in user's profile. onCreate
 * sets the locale, builds the action bar, binds the views and saves their default texts into
 * transArray. It then applies cached translations, requests missing ones, and re-applies them on
 * delayed callbacks. referFriend checks the input and starts a ReferFriend task; afficheResult
 * takes a result string, clears the loader and resets the form on success. While the screen is
 * resumed, a local broadcast receiver posts push messages as notifications and raises the shared
 * Globals.chatCount badge for chat messages.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferFriendActivity extends Activity {

    /**
     * Badge drawn over the chat icon; its number always mirrors the static Globals.chatCount, so
     * other screens that change the count are reflected in onResume.
     */
    BadgeView chatBadge;

    /**
     * Registered for two actions in onResume and removed in onPause, so pushes only reach it while
     * the screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    LinearLayout editProfile;
    ImageView myStarIV;
    TextView userIdTV;
    TextView userNameTV;
    TextView userCountryTV;
    ImageView imageView;
    private static Bitmap Image;
    EditText edMail;
    EditText edName;
    ImageView ivIcon;
    FrameLayout loader;
    CheckBox anonymousBox;
    Button btnReferFriend;
    TextView textviewTitle;
    TextView tvName, tvEmail, validEmail;
    TextView tvChat, tvContact, tvReferFriend, tvHome;
    View chatView;

    /**
     * Layout texts as they stood before any translation, in a fixed order (title, name label,
     * email label, checkbox, invalid-email text, button, chat, contact, home), used as the keyword
     * keys that setTranslation checks and requests.
     */
    String[] transArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friend);

        // Switches the resource configuration to the language in Globals.languageID; see setLocale
        // for the mapping.
        setLocale(Globals.languageID);

        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent; its layout params are supplied separately when it is set as the
        // custom view below.
        View v = inflater.inflate(R.layout.window_title, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,Gravity.CENTER);
        textviewTitle = (TextView) v.findViewById(R.id.title);
        // Hard-coded default; getTranslation replaces it when the page has a "Refer a Friend"
        // keyword, and it is also the title key saved in transArray.
        textviewTitle.setText("Refer a Friend");
        textviewTitle.setTextSize(18);
        actionBar.setCustomView(v, layout);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);




        chatView = findViewById(R.id.chat_icon);
        chatBadge = new BadgeView(this, chatView);
        chatBadge.setBadgeMargin(0, 0);

        // A zero count leaves the badge hidden.
        if(Globals.chatCount!=0)
        {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }



        // For each broadcast, builds a notification through NotificationUtils and posts it with
        // the fixed ID 1, so a new push replaces the previous one in the tray instead of stacking.
        // Only "Chat" messages change the badge; "News" messages just get the notification.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String result = intent.getStringExtra("dataMessage");
                String notiType = intent.getStringExtra("notiType");

                NotificationUtils notificationUtil = new NotificationUtils(context);
                NotificationCompat.Builder builder = notificationUtil.customizedNotification(context, intent);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1, builder.build());



                if (notiType.equals("Chat"))
                    addChatBadge();
                if (notiType.equals("News"))
                {
                }

            }
        };




        // The edit-profile link in the shared header is hidden on this screen.
        editProfile = (LinearLayout) findViewById(R.id.editProfile);
        editProfile.setVisibility(View.GONE);

        loader = (FrameLayout) findViewById(R.id.loadingPanel);
        userIdTV = (TextView) findViewById(R.id.myId);
        userNameTV = (TextView) findViewById(R.id.myName);
        userCountryTV = (TextView) findViewById(R.id.myCountry);
        myStarIV = (ImageView) findViewById(R.id.myStar);
        imageView = (ImageView) findViewById(R.id.myProfilePic);
        ivIcon = (ImageView) findViewById(R.id.rfriend_icon);
        edMail = (EditText) findViewById(R.id.edEmail);
        edName = (EditText) findViewById(R.id.edName);
        anonymousBox = (CheckBox)findViewById(R.id.checkBox);
        tvName = (TextView)findViewById(R.id.tvName);
        tvEmail = (TextView)findViewById(R.id.tvEmail);
        validEmail = (TextView)findViewById(R.id.validEmail);
        btnReferFriend = (Button)findViewById(R.id.buttonRefer);
        tvChat = (TextView)findViewById(R.id.chat);
        tvContact = (TextView)findViewById(R.id.contact);
        tvReferFriend = (TextView)findViewById(R.id.referFriend);
        tvHome = (TextView)findViewById(R.id.home);



        // Must run before getTranslation, otherwise the keys would be translated texts instead of
        // layout defaults. tvReferFriend is not listed because its keyword is covered by the title
        // text "Refer a Friend".
        transArray = new String[]{textviewTitle.getText().toString(),tvName.getText().toString(),tvEmail.getText().toString(),
                anonymousBox.getText().toString(), validEmail.getText().toString(), btnReferFriend.getText().toString(),
                tvChat.getText().toString(), tvContact.getText().toString(), tvHome.getText().toString()};

        // Applies what Globals.translation already holds, then asks for any keywords it lacks. A
        // JSONException in getTranslation also skips setTranslation.
        try {
            getTranslation();
            setTranslation();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After 2000 ms a Translation task is started; after 4000 ms getTranslation runs again, so
        // texts that reach Globals.translation in between appear without reopening the screen.
        // Both callbacks run on the main thread, so they may touch views.
        Handler h = new Handler(Looper.getMainLooper());
        // The Runnable below will be executed after the given delay time
        h.postDelayed(new Runnable(){ // Initialize runnable
            @Override
            public void run() {
                // Code here will run in UI thread
                new Translation().execute();
            }
        }, 2000);

        Handler h2 = new Handler(Looper.getMainLooper());
        // The Runnable below will be executed after the given delay time
        h2.postDelayed(new Runnable(){ // Initialize runnable
            @Override
            public void run() {
                // Code here will run in UI thread
                try {
                    getTranslation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 4000);


        ivIcon.setImageResource(R.drawable.refer_friend_yellow_icon);

        // Fills the header from Globals.User; this needs the header views bound above.
        setProfileInfo();
    }

    /**
     * Increments the app-wide counter, not a per-screen one, so the new value also shows on other
     * screens and survives this activity.
     */
    public void addChatBadge()
    {
        Globals.chatCount++;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }

    /**
     * Requests translations that Globals.translation lacks. If the page ID is not listed, every
     * transArray entry is requested. Otherwise only entries whose exact keyword is missing from
     * that page are requested. Nothing happens while Globals.translation is null.
     */
    public void setTranslation() throws JSONException {
        if(Globals.translation!=null) {
            JSONArray pages = Globals.translation.getJSONArray("Pages");

            if(!PagesID.listed(pages.toString(), PagesID.referFriend_activity_id)){
                for(int j=0; j<transArray.length;j++){
                    new TranslationKeywords().execute(PagesID.referFriend_activity_id,transArray[j],this.getClass().getSimpleName()); }
            } else{
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject page = pages.getJSONObject(i);
                    // The page ID must be a JSON integer for this cast; it is turned into a string
                    // to compare with PagesID.referFriend_activity_id.
                    if (Integer.toString((Integer) page.get("ID")).equals(PagesID.referFriend_activity_id)) {

                        JSONArray keywords = page.getJSONArray("Keywords");

                        for(int m=0; m<transArray.length;m++){
                            // Substring test on the serialized array: for "Email" it looks for
                            // "Keyword":"Email" including the quotes, so "Email" matches only a
                            // keyword exactly equal to Email, not "Invalid Email Format".
                            if (!keywords.toString().contains("\"Keyword\":\""+ transArray[m] +"\"")){
                                new TranslationKeywords().execute(PagesID.referFriend_activity_id,transArray[m],this.getClass().getSimpleName());
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Finds the page whose ID matches this screen and copies each known keyword's Text into its
     * view. Unknown keywords are ignored. If several pages match, the later one wins. A keyword
     * entry lacking "Keyword" or "Text" throws and stops the remaining updates.
     */
    public void getTranslation() throws JSONException {

        if (Globals.translation != null) {
            JSONArray pages = Globals.translation.getJSONArray("Pages");
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                if (Integer.toString((Integer) page.get("ID")).equals(PagesID.referFriend_activity_id)) {

                    JSONArray keywords = page.getJSONArray("Keywords");

                    for(int j=0; j<keywords.length();j++){
                        JSONObject key = keywords.getJSONObject(j);
                        if(key.getString("Keyword").equals("Home")){

                            tvHome.setText(key.getString("Text"));

                        }else if(key.getString("Keyword").equals("Refer a Friend")){

                            // One keyword drives both the bottom tab label and the action bar
                            // title.
                            tvReferFriend.setText(key.getString("Text"));
                            textviewTitle.setText(key.getString("Text"));

                        }else if(key.getString("Keyword").equals("Live Chat")){

                            tvChat.setText(key.getString("Text"));


                        }else if(key.getString("Keyword").equals("Contact")){

                            tvContact.setText(key.getString("Text"));

                        }else if(key.getString("Keyword").equals("Full Name")){

                            tvName.setText(key.getString("Text"));

                        }else if(key.getString("Keyword").equals("Email")){

                            tvEmail.setText(key.getString("Text"));

                        }else if(key.getString("Keyword").equals("Be Anonymous")){

                            anonymousBox.setText(key.getString("Text"));

                        }else if(key.getString("Keyword").equals("Invalid Email Format")){

                            validEmail.setText(key.getString("Text"));

                        } else if(key.getString("Keyword").equals("Refer Friend")){

                            btnReferFriend.setText(key.getString("Text"));

                        }
                    }
                }
            }

        }
    }



    /**
     * Authenticated users get a star matching rewardLevel 1, 2 or 3; any other level keeps the
     * star's current image. Unauthenticated users get the filled star and their external ID
     * instead of the word Authenticated.
     */
    public void setProfileInfo() {
        if (Globals.User.authenticated) {
            myStarIV.setVisibility(View.VISIBLE);
            userIdTV.setText("Authenticated");
            if (Globals.User.rewardLevel == 1)
                myStarIV.setImageResource(R.drawable.star1);
            else if (Globals.User.rewardLevel == 2)
                myStarIV.setImageResource(R.drawable.star_silver);
            else if (Globals.User.rewardLevel == 3)
                myStarIV.setImageResource(R.drawable.star_golden);
        } else {
            myStarIV.setVisibility(View.VISIBLE);
            myStarIV.setImageResource(R.drawable.star_fill);
            userIdTV.setText("ID: " + Globals.User.getExternalID());
        }
        userNameTV.setText(Globals.User.fullName);
        userCountryTV.setText(Globals.User.countryName);


        // "#-#noImage" is the sentinel ResignIn stores when the profile has no image URL or the
        // image request returned 404; it shows the placeholder instead of loading.
        if (!Globals.User.getImageURL().equals("#-#noImage"))
            putImage();
        else
            imageView.setImageResource(R.drawable.photo_profile_picture);
    }

    /**
     * Tells EditProfileActivity which screen opened it through the "previousActivity" extra.
     */
    public void editProfile(View v) {
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.putExtra("previousActivity", "ReferFriendActivity");
        startActivity(intent);
    }

    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Loads the relative image path appended to the API host, center-cropped to 200 by 200 pixels
     * and cached on disk, then shows it as a circular drawable instead of the raw bitmap.
     */
    public void putImage() {
        Glide.with(imageView.getContext()).
                load("https://api.clinic.example" + Globals.User.getImageURL())
                .asBitmap().centerCrop().override(200, 200).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(imageView) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void openHome(View v)
    {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Any result containing "Posted" counts as success: the form is cleared and the toast says
     * "Referred". Any other result is shown raw. The loader and button are restored in both cases,
     * undoing what referFriend set.
     */
    public void afficheResult(String result) {
        if (result.contains("Posted")) {
            edMail.setText("");
            edName.setText("");
            anonymousBox.setChecked(false);
            edName.setFocusable(true);
        }
        loader.setVisibility(View.GONE);
        btnReferFriend.setEnabled(true);
        Toast.makeText(getApplicationContext(), result.contains("Posted") ? "Referred" : result, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks run in order: an empty name first, then the email format. Only valid input hides the
     * error, shows the loader and disables the button, so there is one request in flight until
     * afficheResult re-enables it. A name made only of spaces passes the empty check.
     */
    public void referFriend(View v) {
        String name = edName.getText().toString();
        String mail = edMail.getText().toString();

        if(name.equals("")) {
            edName.requestFocus();
            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(edName, InputMethodManager.SHOW_IMPLICIT);
            Toast.makeText(getApplicationContext(), "Insert Full Name", Toast.LENGTH_LONG).show();
        }else if(!isValidEmail(mail)){
            validEmail.setVisibility(View.VISIBLE);
            edMail.requestFocus();
        }else{
            validEmail.setVisibility(View.GONE);
            String isAnnom = null;
            // The flag is passed as the text "true" or "false" because the task takes only
            // strings, in the order name, mail, flag.
            if (anonymousBox.isChecked()) isAnnom = "true";
            else isAnnom = "false";
            loader.setVisibility(View.VISIBLE);
            btnReferFriend.setEnabled(false);
            new ReferFriend(ReferFriendActivity.this).execute(name, mail, isAnnom);
        }


    }

    public void openContact(View v)

    {

        Intent intent = new Intent(this, MapsActivity.class);

        startActivity(intent);

    }

    public void openChat(View v) {
        // A token equal to this fixed marker string sends the user to the login screen instead of
        // the chat.
        if (Globals.Token.equals("#;#TOKEN")) {
            Intent intent = new Intent(this, ProfileLogIn.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ChatActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Left empty, so tapping the refer-friend tab on this screen does nothing.
     */
    public void openReferFriend(View view) {
    }




    /**
     * Language ID "9" selects the Arabic locale; every other value, including unknown IDs, falls
     * back to English. Calling equals means language must not be null.
     */
    public void setLocale(String language) {
        if(language.equals("9")){
            Locale locale = new Locale("ar");
            Resources resources = this.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            config.setLocale(locale);
            resources.updateConfiguration(config, displayMetrics);
        }else{
            Log.e("dev-- in the language main acivity english ==========0","----------------");
            Resources resources = this.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            config.setLocale(Locale.ENGLISH);
            resources.updateConfiguration(config, displayMetrics);
        }

    }





    @Override
    protected  void onResume(){
        super.onResume();

        // One receiver serves both actions; each registration adds another filter to the same
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));


        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));



        // clearing the notification tray
        NotificationUtils.clearNotifications(getApplicationContext());

        // Re-syncs the badge with the shared count, which other screens may have changed while
        // this one was paused; a zero count hides it.
        if(Globals.chatCount!=0)
        {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();

        }
        else
            chatBadge.hide();
    }
    @Override
    protected  void onPause(){
        // Unregistering the receiver removes it for both filters at once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();

    }

}
