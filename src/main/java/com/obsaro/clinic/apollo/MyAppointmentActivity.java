/*
 * Shows the current user's profile from Globals.User, their current appointment and a RecyclerView
 * of appointments, and lets the user cancel an appointment after a confirmation dialog. onCreate
 * first sets the locale and a custom action bar title. It then applies any cached texts from
 * Globals.translation and requests keywords the cache lacks, binds the views and starts
 * PreviousAppointments; the loading panel stays up until setCurrentApp hides it. To cancel,
 * appDelete or deleteCurrentAppointment stores an ID in idDelete, AskOption asks for confirmation,
 * and confirmAppDelete passes that ID to AppointmentDelete; afterDelete puts back the "take an
 * appointment" button. Broadcasts are received only between onResume and onPause; each one posts a
 * system notification, and chat messages also raise the shared Globals.chatCount badge.
 */
package com.obsaro.clinic.apollo;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointmentActivity extends Activity{

    TextView userIdTV,userNameTV,userCountryTV,curAppId,curAppDate,curAppTime,curAppLocation;
    TextView textDesc,textviewTitle,tvAppTake,tvApphistory,tvAppCurrent,tvChat,tvContact,tvReferFriend,tvHome,tvEdit;
    FrameLayout loader;
    ImageView imageView,myStarIV,deleteAppIcon;
    View chatView;
    /**
     * Badge drawn over chatView showing Globals.chatCount; onCreate shows it only for a non-zero
     * count, addChatBadge raises it, and onResume shows or hides it again.
     */
    BadgeView chatBadge;
    Button apptake;
    RecyclerView rvAppointments;
    LinearLayout curAppLinear;

    private static Bitmap Image;

    /**
     * idDelete holds the appointment ID from the moment a dialog is opened until its delete button
     * is pressed. confirmAppDelete reads it at click time, so if two dialogs are opened, the ID
     * stored last is the one deleted.
     */
    String idUser,userName,country,idDelete,imgPath;
    Member userMember;
    /**
     * Translation keyword keys taken from the views' default layout texts; setTranslation sends
     * each one that the cached page lacks.
     */
    String [] transArray;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Starts empty and is replaced as a whole by each non-null list passed to setRecycler.
     */
    ArrayList<Appointment> appointment_list=new ArrayList<>();

    // App Indexing API client
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appointment);
        // This runs after setContentView, so the views already inflated keep the strings resolved
        // under the earlier configuration; only resources loaded from here on use the new locale.
        setLocale(Globals.languageID);
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));
        LayoutInflater inflator = getLayoutInflater();

        View v = inflator.inflate(R.layout.window_title, null);
        android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        textviewTitle =(TextView) v.findViewById(R.id.title);
        // This literal is the key getTranslation matches for the title, and transArray below
        // copies it as the title's keyword.
        textviewTitle.setText("My Appointments");
        textviewTitle.setTextSize(18);
        actionBar.setCustomView(v, params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);

        tvEdit= (TextView) findViewById(R.id.editProfileTV);
        chatView = findViewById(R.id.chat_icon);

        chatBadge = new BadgeView(this, chatView);
        chatBadge.setBadgeMargin(0,0);

        if(Globals.chatCount != 0){
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }

        tvChat= (TextView) findViewById(R.id.chat);
        tvContact= (TextView) findViewById(R.id.contact);
        tvReferFriend= (TextView) findViewById(R.id.referFriend);
        tvHome= (TextView) findViewById(R.id.home);

        tvApphistory=(TextView) findViewById(R.id.txHistory);
        tvAppTake=(TextView) findViewById(R.id.appTake);
        tvAppCurrent=(TextView) findViewById(R.id.txDesc);
        deleteAppIcon=(ImageView) findViewById(R.id.appDelete);

        // Built before getTranslation runs so the keys are the untranslated default texts; built
        // afterwards, already translated strings would be sent out as new keywords.
        transArray=new String[]{tvAppTake.getText().toString(),tvApphistory.getText().toString(),tvAppCurrent.getText().toString(),textviewTitle.getText().toString(),
                tvChat.getText().toString(), tvContact.getText().toString(),
                tvReferFriend.getText().toString(),tvHome.getText().toString(),tvEdit.getText().toString()};

        // Only JSONException is caught here; a page whose "ID" is not an Integer throws
        // ClassCastException from the cast in getTranslation instead.
        try {
            getTranslation();
            setTranslation();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After 6 seconds a Translation task starts; nothing here waits for it to finish.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                new Translation().execute();
            }
        }, 6000);
        // Re-applies whatever Globals.translation holds 9 seconds after start, three seconds after
        // the Translation task was launched; the two steps are ordered only by these delays.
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

        // Registered in onResume and unregistered in onPause, so broadcasts sent while the
        // activity is paused never reach it.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String message = intent.getStringExtra("dataMessage");
                String type = intent.getStringExtra("notiType");

                NotificationUtils notificationUtils = new NotificationUtils(context);
                NotificationCompat.Builder builder =notificationUtils.customizedNotification(context,intent);
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // A fixed notification ID of 1 means each new message replaces the previous
                // notification rather than adding another.
                mNotifyMgr.notify(1, builder.build());
                // The "notiType" extra must be present; a null type would throw here after the
                // notification was already posted.
                if(type.equals("Chat")) {
                    addChatBadge();
                }else if(type.equals("News")){

                }
            }
        };

        userMember=new Member();

        loader=(FrameLayout) findViewById(R.id.loadingPanel);
        // Within this class only setCurrentApp hides this panel; afterDelete leaves it as it is.
        loader.setVisibility(View.VISIBLE);

        imageView = (ImageView) findViewById(R.id.myProfilePic);
        userIdTV=(TextView) findViewById(R.id.myId);
        userNameTV=(TextView) findViewById(R.id.myName);
        userCountryTV=(TextView) findViewById(R.id.myCountry);
        myStarIV=(ImageView) findViewById(R.id.myStar);
        curAppLinear=(LinearLayout) findViewById(R.id.linear_current_appointment);
        curAppId=(TextView) findViewById(R.id.appId);
        curAppDate=(TextView) findViewById(R.id.appDate);
        curAppTime=(TextView) findViewById(R.id.appTime);
        curAppLocation=(TextView) findViewById(R.id.appLocation);
        textDesc=(TextView) findViewById(R.id.txDesc);
        apptake=(Button) findViewById(R.id.appTake);
        rvAppointments=(RecyclerView) findViewById(R.id.appRecyclerView);
        setProfileInfo();
        // Started after every view field above is assigned, so setRecycler and setCurrentApp,
        // which use those fields, find them set.
        new PreviousAppointments(this).execute();
        // The client is only built here; onStart connects it and onStop disconnects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }
    /**
     * Sends translation requests for this page's keywords. If the page ID is not in the cache,
     * every keyword is sent; otherwise only those missing from that page's Keywords are sent.
     * Nothing happens while Globals.translation is null.
     */
    public void setTranslation() throws JSONException {
        if(Globals.translation!=null) {
            JSONArray array = Globals.translation.getJSONArray("Pages");
            if (!PagesID.listed(array.toString(), PagesID.my_appointment_activity_id)) {
                for (int ii = 0; ii < transArray.length; ii++) {
                    TranslationKeywords translationTask = new TranslationKeywords();
                    // Three arguments: page ID, keyword and class name.
                    translationTask.execute(PagesID.my_appointment_activity_id, transArray[ii], getClass().getSimpleName());
                }
            } else {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String s = Integer.toString((Integer) item.get("ID"));
                    if (s.equals(PagesID.my_appointment_activity_id)) {
                        JSONArray secondArray = item.getJSONArray("Keywords");
                        for (int ii = 0; ii < transArray.length; ii++) {
                            // Works on the compact JSON text, which org.json writes without
                            // spaces. For the keyword Home it looks for "Keyword":"Home" inside
                            // the array's string, so the keyword must match an entry's Keyword
                            // value exactly.
                            if (!secondArray.toString().contains("\"Keyword\":\"" + transArray[ii] + "\"")) {
                                TranslationKeywords translationTask = new TranslationKeywords();
                                // Four arguments: the keyword is passed twice, once in the slot
                                // for its text.
                                translationTask.execute(PagesID.my_appointment_activity_id, transArray[ii], transArray[ii], getClass().getSimpleName());
                            }
                        }
                    }
                }
            }

        }
    }
    /**
     * Goes through every cached page, and for the page whose ID matches this activity it copies
     * each known keyword's "Text" into its view; unknown keywords are ignored, and if a keyword
     * appears twice the later entry wins.
     */
    public void getTranslation() throws JSONException {

        if(Globals.translation!=null){
            JSONArray array = Globals.translation.getJSONArray("Pages");
            for (int i=0;i<array.length();i++) {
                JSONObject item = array.getJSONObject(i);
                // The "ID" value must be an Integer; the cast turns it into a string for
                // comparison with the page ID constant.
                String s = Integer.toString((Integer) item.get("ID"));
                if(s.equals(PagesID.my_appointment_activity_id)) {

                    JSONArray secondArray = item.getJSONArray("Keywords");
                    for (int ii = 0; ii < secondArray.length(); ii++) {
                        JSONObject otherItem = secondArray.getJSONObject(ii);
                        if(otherItem.getString("Keyword").equals("Home")){
                            tvHome.setText(otherItem.getString("Text"));
                        }else if(otherItem.getString("Keyword").equals("Refer a Friend")){
                            tvReferFriend.setText(otherItem.getString("Text"));
                        }
                        else if(otherItem.getString("Keyword").equals("Live Chat")){
                            tvChat.setText(otherItem.getString("Text"));
                        }
                        else if(otherItem.getString("Keyword").equals("Contact")){
                            tvContact.setText(otherItem.getString("Text"));
                        }
                        else if(otherItem.getString("Keyword").equals("Take an Appoitment")){
                            tvAppTake.setText(otherItem.getString("Text"));
                        } else if(otherItem.getString("Keyword").equals("Appointments History")){
                            tvApphistory.setText(otherItem.getString("Text"));
                        }else if(otherItem.getString("Keyword").equals("My Appointments")){
                            textviewTitle.setText(otherItem.getString("Text"));
                        }
                        else if(otherItem.getString("Keyword").equals("Your Appointment Date")){
                            tvAppCurrent.setText(otherItem.getString("Text"));}
                        else if(otherItem.getString("Keyword").equals("Edit")){
                            tvEdit.setText(otherItem.getString("Text"));}

                    }
                }
            }
        }

    }

    /**
     * Raises the global count shared with onCreate and onResume, then refreshes the badge at once.
     */
    public void addChatBadge(){
        Globals.chatCount+=1;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's Up button opens ProfileActivity and finishes this one, the same as
            // onBackPressed.
            case android.R.id.home:
                Intent appIntent = new Intent(MyAppointmentActivity.this,ProfileActivity.class);
                startActivity(appIntent);
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null list is ignored, so the earlier list and adapter stay on screen. Each non-null list
     * gets a new adapter and layout manager.
     */
    public void setRecycler(ArrayList<Appointment> appList){
        if(appList != null) {
            this.appointment_list = appList;
            AppointmentAdapter adapter = new AppointmentAdapter(this, this.appointment_list);
            rvAppointments.setAdapter(adapter);
            rvAppointments.setLayoutManager(new LinearLayoutManager(this));
        }

    }

    /**
     * AppointmentDate is expected as yyyy-MM-dd and StartTime as HH:mm:ss; for example, "14:30:00"
     * is shown as "14:30".
     */
    public void setCurrentApp(JSONObject jsonObject) throws JSONException, ParseException {
        // An unparseable AppointmentDate gives an empty date label, because formateDateFromstring
        // returns "" on failure, while a bad StartTime throws ParseException to the caller.
        String dat=formateDateFromstring("yyyy-MM-dd","dd MMM yyyy",jsonObject.getString("AppointmentDate"));
        curAppDate.setText(dat);
        // Both formats use Locale.getDefault(), which setLocale does not change.
        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
        Date date = parseFormat.parse(jsonObject.get("StartTime").toString());
        String hour = displayFormat.format(date);
        // Decides whether the delete icon is shown; org.json also accepts the strings "true" and
        // "false" here, and throws if the key is missing.
        boolean cancel=jsonObject.getBoolean("Cancelable");

        if(cancel){
            deleteAppIcon.setVisibility(View.VISIBLE);
        }
        else{
            deleteAppIcon.setVisibility(View.GONE);
        }
        curAppTime.setText(hour);
        JSONObject clinic=jsonObject.getJSONObject("Clinic");
        curAppLocation.setText(clinic.getString("Name"));
        // This label's text is later read back by deleteCurrentAppointment as the ID to delete.
        curAppId.setText(Integer.toString( jsonObject.getInt("ID")));

        // Shows the appointment block and hides the take button and loader; afterDelete reverses
        // the first three of these.
        curAppLinear.setVisibility(View.VISIBLE);
        textDesc.setVisibility(View.VISIBLE);
        apptake.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);

    }

    public void displayError(){
        Toast.makeText(this,"an error has occured",Toast.LENGTH_LONG).show();
    }
    /**
     * Parses inputDate with inputFormat and formats it with outputFormat, both in the default
     * locale; for example, input format "yyyy-MM-dd" and output format "dd MMM yyyy" turn a
     * year-month-day string into day, short month name and year. On a ParseException it returns
     * "".
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed = null;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, java.util.Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, java.util.Locale.getDefault());

        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) { }

        return outputDate;

    }
    public void setProfileInfo(){


        // Authenticated users see a star chosen by rewardLevel 1, 2 or 3; for any other level the
        // star is made visible but its image is left unchanged.
        if(Globals.User.authenticated){
            myStarIV.setVisibility(View.VISIBLE);
            userIdTV.setText("Authenticated");
            if(Globals.User.rewardLevel==1){

                myStarIV.setImageResource(R.drawable.star1);
            }else if(Globals.User.rewardLevel==2){

                myStarIV.setImageResource(R.drawable.star_silver);
            }else if(Globals.User.rewardLevel==3){

                myStarIV.setImageResource(R.drawable.star_golden);
            }
        } else {
            myStarIV.setVisibility(View.VISIBLE);
            myStarIV.setImageResource(R.drawable.star_fill);
            userIdTV.setText("ID: "+Globals.User.getExternalID());
        }
        userNameTV.setText(Globals.User.fullName);
        userCountryTV.setText(Globals.User.countryName);

        // The image is loaded from the network unless the URL equals that marker string, in which
        // case a bundled placeholder is shown.
        if(!Globals.User.getImageURL().equals("#-#noImage")){
            putImage();
        }
        else {
            imageView.setImageResource(R.drawable.photo_profile_picture);
        }
    }
    /**
     * Entry point for deleting an appointment by ID; it only stores the ID and opens the
     * confirmation dialog.
     */
    public void appDelete(String id){
        this.idDelete = id;
        Dialog d=AskOption();
        d.show();

    }
    /**
     * Signature fits a layout onClick handler. It deletes whatever ID text curAppId holds, which
     * is the current appointment's ID once setCurrentApp has run.
     */
    public void deleteCurrentAppointment(View v)
    {
        this.idDelete = curAppId.getText().toString();
        Dialog d=AskOption();
        d.show();
    }
    /**
     * Puts back the empty state; the list in the RecyclerView is not touched here.
     */
    public void afterDelete(){
        curAppLinear.setVisibility(View.GONE);
        textDesc.setVisibility(View.GONE);
        apptake.setVisibility(View.VISIBLE);
    }
    public void confirmAppDelete(){

        // The ID is the one appDelete or deleteCurrentAppointment stored.
        new AppointmentDelete(this).execute(idDelete);
    }
    /**
     * Builds a new dialog on each call. Cancel only dismisses it; delete starts the deletion first
     * and then dismisses.
     */
    private Dialog AskOption()
    {
        final Dialog myQuittingDialogBox = new Dialog(this);
        myQuittingDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);

        myQuittingDialogBox.setContentView(R.layout.custom_alert_dialog);
        Button cancel = (Button) myQuittingDialogBox.findViewById(R.id.cancel);
        Button delete = (Button) myQuittingDialogBox.findViewById(R.id.delete);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myQuittingDialogBox.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAppDelete();
                myQuittingDialogBox.dismiss();
            }
        });

        // create() builds the dialog before show() is called by the caller.
        myQuittingDialogBox.create();
        return myQuittingDialogBox;
    }

    public void editProfile(View view){
        Intent intent = new Intent(this, EditProfileActivity.class);
        // Passes the Member created in onCreate together with imgPath.
        intent.putExtra("Member", userMember);
        intent.putExtra("imgPth",imgPath);
        startActivity(intent);


    }
    /**
     * Loads the user's image path appended to the API base, center-cropped to 200 by 200, with
     * disk caching for both source and result, into imageView.
     */
    public void putImage(){
        Glide
                .with(imageView.getContext())
                .load("https://api.example"+Globals.User.getImageURL())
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
                });
    }

    public void openAppointment(View v){

        Intent i = new Intent(this,AppointmentActivity.class);

        i.putExtra("country",country);
        i.putExtra("idUser",idUser);
        i.putExtra("userName",userName);
        // Request code 2 identifies this launch if a result comes back.
        startActivityForResult(i, 2);
    }
    public void openHome(View v){
        Intent i = new Intent(this,HomeActivity.class);

        startActivity(i);
    }
    public void openReferFriend(View v){
        // When the token equals that marker string, the user is sent to ProfileLogIn instead of
        // ReferFriendActivity; openChat does the same check.
        if(Globals.Token.equals("#;#TOKEN")){
            Intent i = new Intent(this,ProfileLogIn.class);
            startActivity(i);
        }else{
            Intent i = new Intent(this,ReferFriendActivity.class);
            startActivity(i);
        }
    }
    public void openContact(View v){
        Intent i = new Intent(this,MapsActivity.class);
        startActivity(i);
    }
    public void openChat(View v){
        if(Globals.Token.equals("#;#TOKEN")){
            Intent i = new Intent(this,ProfileLogIn.class);
            startActivity(i);
        }else{
            Intent i = new Intent(this,ChatActivity.class);
            startActivity(i);
        }
    }

    /**
     * Only "9" selects Arabic; any other value selects English. The change is made to the shared
     * Resources configuration, not just to this activity.
     */
    public void setLocale(String lang){
        if(lang.equals("9")){
            Locale locale = new Locale("ar");
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, displayMetrics);
            //Arabic
        }else {
            //English
            Log.e("debug-- in the language main acivity english ==========0", "----------------");
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            configuration.setLocale(Locale.ENGLISH);
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }
    @Override
    public void onBackPressed() {


        // Back behaves like Up: it goes to ProfileActivity and finishes this activity rather than
        // returning to the previous screen.
        Intent intent = new Intent(MyAppointmentActivity.this, ProfileActivity.class);
        startActivity(intent);
        this.finish();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The client must be connected before the view action is started.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "MyAppointment Page",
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
                "MyAppointment Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.obsaro.clinic.apollo/http/host/path")
        );
        // The view action is ended before the client disconnects, matching the start and connect
        // order in onStart.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }


    @Override
    protected void onResume() {
        super.onResume();


        // The badge is set from the shared count on each resume, and unlike onCreate this also
        // hides it when the count is zero.
        if(Globals.chatCount != 0){
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }else{

            chatBadge.hide();
        }
        // One receiver is registered for two actions; both reach the same onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));


        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering the receiver once removes both action registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
