/*
 * Runs the login screen. onCreate sets the locale, builds the chat badge and a custom action bar,
 * copies the default texts of nine views into transArray, and applies any cached translations from
 * Globals.translation. It then schedules a translation fetch and, two seconds later, a second pass
 * that applies the translations again. logIn checks the input and starts a SignIn task;
 * displayError undoes that busy state. Between onResume and onPause, one receiver listens for two
 * local broadcasts, posts a system notification and raises the chat count that Globals.chatCount
 * shares with the other screens.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileLogIn extends Activity {

    EditText etUsername, etPassword;
    Button btnLogin, btnSignup;
    FrameLayout loader;
    TextView tvLoginFailed, tvUsername, tvPassword ;
    TextView tvHome, tvReferFriend,tvChat,tvContact,textviewTitle;
    View chatView;
    BadgeView chatBadge;
    /**
     * Read from the launching intent's "country" extra at the end of onCreate.
     */
    String country;

    /**
     * Holds the layout's default texts in a fixed order: login failed, username, password, login
     * button, signup button, chat, contact, refer a friend, home. setTranslation uses each text as
     * the keyword to look up.
     */
    String [] transArray;

    /**
     * Built in onCreate, but registered only while the activity is resumed.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the locale is set first, so the layout is inflated in it
        setLocale(Globals.languageID);
        setContentView(R.layout.activity_profile_log_in);


        chatView = findViewById(R.id.chat_icon);
        chatBadge = new BadgeView(this, chatView);
        chatBadge.setBadgeMargin(0, 0);

        // A count of zero leaves the badge unshown here; onResume also hides it explicitly.
        if(Globals.chatCount !=0 ){
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }


        ActionBar actionBar= getActionBar();
        // add the custom view to the action bar
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));
        LayoutInflater inflator = getLayoutInflater();
        View v = inflator.inflate(R.layout.window_title, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        textviewTitle = (TextView) v.findViewById(R.id.title);
        textviewTitle.setText("Login");
        textviewTitle.setBackgroundResource(R.color.arapawa);
        textviewTitle.setTextSize(18);

        actionBar.setCustomView(v, params);
        // hiding the title for actionbar
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);


        loader = (FrameLayout) findViewById(R.id.loadingPanel);
        etUsername = (EditText) findViewById(R.id.username);
        etPassword = (EditText) findViewById(R.id.password);
        tvLoginFailed = (TextView) findViewById(R.id.loginFailed);
        tvUsername = (TextView) findViewById(R.id.tvUsername);
        tvPassword = (TextView) findViewById(R.id.tvPassword);
        btnLogin = (Button) findViewById(R.id.loginButton);
        btnSignup = (Button) findViewById(R.id.signupButton);
        tvLoginFailed.setVisibility(View.GONE);

        tvChat = (TextView) findViewById(R.id.chat) ;
        tvContact = (TextView) findViewById(R.id.contact) ;
        tvReferFriend = (TextView) findViewById(R.id.referFriend) ;
        tvHome = (TextView) findViewById(R.id.home) ;


        // The texts are read before getTranslation runs, so they are the untranslated layout
        // strings and not translated ones.
        transArray = new String [9] ;
        transArray[0] = tvLoginFailed.getText().toString() ;
        transArray[1] = tvUsername.getText().toString() ;
        transArray[2] = tvPassword.getText().toString() ;
        transArray[3] = btnLogin.getText().toString() ;
        transArray[4] = btnSignup.getText().toString() ;
        transArray[5] = tvChat.getText().toString();
        transArray[6] = tvContact.getText().toString();
        transArray[7] = tvReferFriend.getText().toString() ;
        transArray[8] = tvHome.getText().toString() ;


        try {
            // The cached translations are applied before the missing keywords are reported, so the
            // views show whatever text is already known while the requests are sent.
            getTranslation();
            setTranslation();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Fetch the translation, then apply it again
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Translation().execute() ;
            }
        }, 2000);

        // Applies the translations again two seconds after the fetch is started. Only the time gap
        // links the two steps, so if the fetch has not finished, the views keep their earlier
        // texts.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    getTranslation() ;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 4000);

        // The same instance is registered for both "registrationComplete" and "pushNotification",
        // so the two kinds of broadcast take one path through this code.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


                String message = intent.getStringExtra("dataMessage");
                String notiType = intent.getStringExtra("notiType");

                NotificationUtils notificationUtils = new NotificationUtils(context);
                NotificationCompat.Builder notification =  notificationUtils.customizedNotification(context,intent);

                NotificationManager notificationManager =
                        (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                // The fixed id 1 makes each new notification replace the one before, so at most
                // one notification from this screen is shown at a time.
                notificationManager.notify(1, notification.build());

                // Only "Chat" changes the screen. "News" and any other type stop once the
                // notification is posted.
                if (notiType.equals("Chat")){
                    addChatBadge();
                }
                else if(notiType.equals("News")){

                }

            }



        };


        Intent intent = getIntent();
        country = intent.getStringExtra("country");


    }

    /**
     * Increments the shared Globals.chatCount rather than a local field, so the new value is still
     * there when onResume redraws the badge, and on any other screen that reads it.
     */
    public void addChatBadge(){

        Globals.chatCount = Globals.chatCount + 1;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }

    /**
     * Reports to the server every keyword in transArray that has no entry yet for this page. Each
     * one becomes its own TranslationKeywords task with the page id, the keyword and the class
     * name "ProfileLogIn".
     */
    public void setTranslation() throws JSONException {

        if(Globals.translation != null ){

            JSONArray arr = Globals.translation.getJSONArray("Pages");
            // When PagesID.listed says the page has no entry at all, the else branch sends all
            // nine keywords.
            if(PagesID.listed(arr.toString(), PagesID.profile_login_id)){
                //there is an entry for login

                //check the entry of the keywords in the array
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    if(Integer.toString((Integer) obj.get("ID")).equals(PagesID.profile_login_id)){
                        // get the array
                        JSONArray keywordsTrans = obj.getJSONArray("Keywords");

                        for(int k = 0 ; k < transArray.length ; k++){

                            // The check is a plain substring search on the compact JSON text. For
                            // example, the login button's default "Login" counts as present only
                            // if the text holds "Keyword":"Login" exactly, with the same case and
                            // no space after the colon.
                            if(!keywordsTrans.toString().contains(("\"Keyword\":" + "\"" +transArray[k]+ "\""))){
                                // we add to the translation

                                new TranslationKeywords().execute(PagesID.profile_login_id,transArray[k],getClass().getSimpleName());
                            }
                        }

                    }
                }

            }
            else {
                for(int i = 0 ; i < transArray.length ; i++){
                    new TranslationKeywords().execute(PagesID.profile_login_id,transArray[i],getClass().getSimpleName());
                }
            }
        }
    }

    /**
     * Looks for the page entry whose numeric ID matches PagesID.profile_login_id. Each known
     * keyword is mapped to its view, and that view's text is replaced with the entry's "Text".
     * Keywords with no branch here, including the login-failed message, are left as they are.
     */
    public void getTranslation() throws JSONException {

        if(Globals.translation != null ){
            JSONArray arr = Globals.translation.getJSONArray("Pages");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if(Integer.toString((Integer) obj.get("ID")).equals(PagesID.profile_login_id)){
                    JSONArray pageTranArray = obj.getJSONArray("Keywords");
                    for (int j = 0; j < pageTranArray.length(); j++) {
                        JSONObject obj1 = pageTranArray.getJSONObject(j);
                        if(obj1.getString("Keyword").equals("Email")){
                            tvUsername.setText(obj1.getString("Text"));
                        }else if(obj1.getString("Keyword").equals("Password")){
                            tvPassword.setText(obj1.getString("Text"));
                        }
                        else if(obj1.getString("Keyword").equals("Login")){
                            btnLogin.setText(obj1.getString("Text"));
                            // The "Login" translation is also written to the action bar title, so
                            // the title and the button always show the same text.
                            textviewTitle.setText(obj1.getString("Text"));
                        }
                        else if(obj1.getString("Keyword").equals("Create Profile")){
                            btnSignup.setText(obj1.getString("Text"));
                        }
                        else if(obj1.getString("Keyword").equals("Home")){
                            tvHome.setText(obj1.getString("Text"));
                        }
                        else if(obj1.getString("Keyword").equals("Refer a Friend")){
                            tvReferFriend.setText(obj1.getString("Text"));
                        }
                        else if(obj1.getString("Keyword").equals("Live Chat")){
                            tvChat.setText(obj1.getString("Text"));
                        }
                        else if(obj1.getString("Keyword").equals("Contact")){
                            tvContact.setText(obj1.getString("Text"));
                        }

                    }
                }
            }
        }
    }

    /**
     * Only the id "9" switches to Arabic; any other value, including an unknown one, falls back to
     * English. updateConfiguration changes the resources of the whole app, not just this screen.
     */
    public void setLocale(String language){

        Locale myLocale ;
        if(language.equals("9")){

            myLocale=new Locale("ar");
            Resources res =getResources();
            Configuration conf=res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            conf.setLocale(myLocale);
            res.updateConfiguration(conf,dm);

        }
        else
        {
            Log.e("applog-- in the language main acivity english ==========0","----------------");
            Resources res =getResources();
            Configuration conf= res.getConfiguration();
            DisplayMetrics dm= res.getDisplayMetrics();
            Locale locale = Locale.ENGLISH;
            conf.setLocale(locale);
            res.updateConfiguration(conf, dm);

        }
    }

    /**
     * Reverses the busy state that logIn sets before starting SignIn: it hides the loader and
     * enables the button again. It also clears the password, so the next attempt needs a new one.
     */
    public void displayError(String error) {
        loader.setVisibility(View.GONE);
        etPassword.setText("");
        etPassword.requestFocus();
        btnLogin.setEnabled(true);
        Toast.makeText(this, "Login rejected : " + error, Toast.LENGTH_LONG).show();
    }


    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    public void logIn(View v){

        String email = etUsername.getText().toString();
        String password = etPassword.getText().toString();

        String deviceUniqueIdentifier = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // Falls back to "no#token##" when no "regId" has been stored, so SignIn always gets a
        // non-null value.
        String regid = pref.getString("regId", "no#token##");

        // An empty email fails isValidEmail, so the "insert valid Email" message is shown before
        // the later empty checks are reached.
        if(!isValidEmail(email)){

            Toast.makeText(this, "Login rejected : insert valid Email", Toast.LENGTH_LONG).show();

        }
        else {
            if((email == null || email.isEmpty()) || (password.isEmpty() || password == null)){
                if(email != null && !email.isEmpty()){

                    if((password == null || password.isEmpty() )){

                        Toast.makeText(this, "Login rejected : insert password", Toast.LENGTH_LONG).show();
                        etPassword.requestFocus();
                        // Asks for the soft keyboard on the password field after moving focus to
                        // it, so the user can type straight away.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etPassword, InputMethodManager.SHOW_IMPLICIT);

                    }
                }
                else {

                    Toast.makeText(this, "Login rejected : insert email", Toast.LENGTH_LONG).show();
                    etUsername.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etUsername, InputMethodManager.SHOW_IMPLICIT);

                }
            }

            else {
                loader.setVisibility(View.VISIBLE);
                // Disabling the button stops repeated taps from starting a second SignIn while one
                // is running. displayError enables it again.
                btnLogin.setEnabled(false);
                new SignIn(this).execute(email, password,regid,"1");
            }
        }

    }


    public void  openSignUp(View v){
        Intent intent = new Intent(this,SignupProfileActivity.class);
        // Started with request code 1.
        startActivityForResult(intent, 1);

    }

    public void  openHome(View v){

        Intent intent = new Intent(this,HomeActivity.class);
        startActivity(intent);

    }

    public void  openChat(View v){
    }

    public void openReferFriend(View v){

        // A token equal to "#;#TOKEN" opens a new instance of this login screen instead; any other
        // value opens ReferFriendActivity.
        if(Globals.Token.equals("#;#TOKEN")){
            Intent intent = new Intent(this,ProfileLogIn.class);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this,ReferFriendActivity.class);
            startActivity(intent);
        }

    }

    public void openContact(View v){

        Intent intent = new Intent(this,MapsActivity.class);
        startActivity(intent);
    }


    /**
     * Saves the token, the countries, the language id and the user id in the "ah_firebase"
     * preferences, then opens ProfileActivity. commit writes synchronously, so the values are
     * stored before the next activity starts.
     */
    public void openMyProfile(){

        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("token", Globals.Token);
        editor.putString("countries", Globals.countries.toString());
        editor.putString("language",Globals.languageID);
        editor.putString("password",Globals.User.id);

        editor.commit(); // commit changes

        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the badge on every resume, because Globals.chatCount may have changed while
        // another screen was in front.
        if(Globals.chatCount !=0 ){
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }
        else {
            chatBadge.hide();
        }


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
        // One unregister call removes the receiver from both filters it was registered with in
        // onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();

    }


}
