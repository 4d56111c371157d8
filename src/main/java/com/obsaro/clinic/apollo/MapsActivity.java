/*
 * Shows a map with one marker per clinic from Globals.clinics, and opens ContactPopUpActivity with
 * the clinic's ID and opening hours when a marker or its info window is tapped. onCreate sets the
 * locale and builds a custom action bar title. It also collects the bottom bar labels into
 * transArray, applies translations already held in Globals.translation, requests any missing
 * keywords, and schedules a Translation task at 6 s and a re-read of the translations at 9 s. A
 * chat badge mirrors the shared Globals.chatCount, and a local broadcast receiver registered
 * between onResume and onPause posts notifications and raises that count. Markers can only be
 * added after getMapAsync delivers the map to onMapReady, which stores it in mMap.
 */
package com.obsaro.clinic.apollo;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady; setMapMarkers dereferences it, so it must not run before the
     * map has been delivered.
     */
    private GoogleMap mMap;
    TextView tvChat , tvContact , tvHome , tvReferFriend;
     /**
      * Default labels in the order chat, contact, refer friend, home, read from the layout before
      * any translation overwrites them; setTranslation sends them as keywords to
      * TranslationKeywords.
      */
     String [] transArray;
    TextView textviewTitle;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    BadgeView chatBadge;
    View chatView;
    ImageView contactIcon;
    /**
     * Created in onCreate, registered in onResume for two broadcast actions and unregistered in
     * onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);

        setLocale(Globals.languageID);
        //Add custom header
        ActionBar mActionBar = getActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));
        LayoutInflater mInflater = LayoutInflater.from(this);

        // Inflated without a parent; its size and centering come from layoutParams when it is
        // passed to setCustomView.
        View mCustomView = mInflater.inflate(R.layout.window_title, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        textviewTitle = (TextView) mCustomView.findViewById(R.id.title);
        // Default title, replaced by getTranslation when the page has a "Contact" keyword.
        textviewTitle.setText("Contact");
        textviewTitle.setTextSize(18);
        mActionBar.setCustomView(mCustomView, layoutParams);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setIcon(R.color.transparent);
        mActionBar.setHomeButtonEnabled(true);

        tvChat = (TextView)findViewById(R.id.chat);
        tvContact = (TextView)findViewById(R.id.contact);
        tvReferFriend = (TextView)findViewById(R.id.referFriend);
        tvHome = (TextView)findViewById(R.id.home);

        // Captured here, before getTranslation runs, so the untranslated texts are what
        // setTranslation compares against the stored keywords.
        transArray = new String[]{
                tvChat.getText().toString() ,
                tvContact.getText().toString() ,
                tvReferFriend.getText().toString() ,
                tvHome.getText().toString(),

        };

        // Existing translations are applied first, then missing keywords are requested; a
        // JSONException from getTranslation skips setTranslation and is only logged.
        try {
            getTranslation();
            setTranslation();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After 6000 ms on the main thread, a Translation task is started.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Translation().execute();
            }
        }, 6000);

        // After 9000 ms, whatever Globals.translation holds at that point is read again and
        // applied to the labels and title.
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




        chatView = findViewById(R.id.chat_icon);
        // The badge is attached to the chat icon and is shown only when the shared chat count is
        // non-zero.
        chatBadge = new BadgeView(this, chatView);
        chatBadge.setBadgeMargin(0, 0);
        if (Globals.chatCount != 0) {
            chatBadge.setText(Integer.toString(Globals.chatCount));
            chatBadge.show();
        }

        //when a notification arrives while the app is open
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getStringExtra("dataMessage");
                String notiType = intent.getStringExtra("notiType");

                // Builds a notification from the broadcast's extras and posts it with id 1, so
                // each new one replaces the previous notification that has the same id.
                NotificationUtils mNotificationUtils = new NotificationUtils(context);
                NotificationCompat.Builder nb = mNotificationUtils.customizedNotification(context, intent);
                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(1, nb.build());

                // A "Chat" broadcast raises the badge count; "News" or any other type only posts
                // the notification.
                if (notiType.equals("Chat")) {
                    addChatBadge();
                }
                else if (notiType.equals("News")) {
                }
            }
        };


        contactIcon = (ImageView)findViewById(R.id.location_icon);
        contactIcon.setImageResource(R.drawable.contact_yellow_icon);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        Log.e("ninos-- the map is =========================" ,"here") ;
        // getMapAsync calls onMapReady on the main thread once the map is ready, which is when
        // markers get added.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        Log.e("ninos-- the map is =========================" ,"here22222222") ;

    }


    /**
     * If Globals.translation is null, nothing happens. When PagesID.listed reports this page's ID
     * in the Pages text, each default label not found as an exact "Keyword":"label" pair in that
     * page's Keywords JSON gets a four-argument TranslationKeywords request. Example: if the
     * Keywords hold only Home and Contact, requests go out for the chat and refer-a-friend labels.
     * When the page is not listed, all four labels are requested with three arguments. "Pages"
     * must be present, or getJSONArray throws.
     */
    public void setTranslation() throws JSONException {
        JSONObject data = Globals.translation;

        if (data != null) {
            JSONArray pageArray = data.getJSONArray("Pages");
            if (PagesID.listed(pageArray.toString(), PagesID.maps_activity_id)) {
                for (int i = 0; i < pageArray.length(); i++) {
                    JSONObject jsonObject = pageArray.getJSONObject(i);
                    // The ID must be stored as an Integer for this cast; it is then compared as
                    // text with PagesID.maps_activity_id.
                    if (Integer.toString((int) jsonObject.get("ID")).equals(PagesID.maps_activity_id)) {
                        JSONArray jsonObjectKeywords = jsonObject.getJSONArray("Keywords");
                        for (int m = 0; m < transArray.length; m++) {
                            // Matching is done on the serialized JSON text, so a label counts as
                            // present only if its case and spelling match exactly.
                            if( !jsonObjectKeywords.toString().contains("\"Keyword\":\"" + transArray[m]+"\"")){
                         //send the second post request to add to available array

                                TranslationKeywords translationTask = new TranslationKeywords();
                                translationTask.execute(PagesID.maps_activity_id, transArray[m], transArray[m], getClass().getSimpleName());

                            }
                        }


                    }
                }
            }
             else {
                for (int m = 0; m < transArray.length; m++) {
                    TranslationKeywords translationTask = new TranslationKeywords();
                    translationTask.execute(PagesID.maps_activity_id, transArray[m], getClass().getSimpleName());
                }
            }



        }


    }
    /**
     * For the page whose ID matches, each keyword object's "Text" goes to the view picked by its
     * "Keyword" value. "Contact" sets both the tab label and the action bar title, and unknown
     * keywords are ignored. A keyword object without "Keyword" or "Text" throws and stops the
     * loop.
     */
    public void getTranslation() throws JSONException {
        JSONObject data = Globals.translation;

        if (data != null) {
            JSONArray pageArray = data.getJSONArray("Pages");

            for (int i = 0; i < pageArray.length(); i++) {
                JSONObject jsonObject = pageArray.getJSONObject(i);
                if (Integer.toString((int) jsonObject.get("ID")).equals(PagesID.maps_activity_id)) {

                    JSONArray jsonObjectKeywords = jsonObject.getJSONArray("Keywords");

                    for (int m = 0; m < jsonObjectKeywords.length(); m++) {

                        JSONObject keywordObject = jsonObjectKeywords.getJSONObject(m);

                        if (keywordObject.getString("Keyword").equals("Home")) {
                            tvHome.setText(keywordObject.getString("Text"));
                        }

                        else if (keywordObject.getString("Keyword").equals("Refer a Friend")) {
                            tvReferFriend.setText(keywordObject.getString("Text"));

                        }
                        else if (keywordObject.getString("Keyword").equals("Live Chat")) {
                            tvChat.setText(keywordObject.getString("Text"));

                        }
                        else if (keywordObject.getString("Keyword").equals("Contact")) {
                            tvContact.setText(keywordObject.getString("Text"));
                            textviewTitle.setText(keywordObject.getString("Text"));

                        }



                    }

                }
            }
        }

    }

    /**
     * Increments the shared Globals.chatCount, so other screens that read it on resume show the
     * same number.
     */
    public void addChatBadge() {
        Globals.chatCount = Globals.chatCount + 1;
        chatBadge.setText(Integer.toString(Globals.chatCount));
        chatBadge.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e("ninos--" ,"here in the set map ready") ;

        mMap = googleMap;
        // Terrain tiles and the map toolbar are set before markers are added.
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            mMap.getUiSettings().setMapToolbarEnabled(true);
            setMapMarkers();



    }

    public void setMapMarkers() {
        Log.e("ninos--" ,"here in the set map markers") ;


        // Each clinic needs Location.Latitude, Location.Longitude and Name. A clinic missing one
        // throws before addMarker runs, so it is skipped while the loop continues. The camera
        // moves to every added clinic in turn and ends on the last one.
        for ( int i = 0  ; i<Globals.clinics.length() ; i++ ) {
            try {
                JSONObject location = Globals.clinics.getJSONObject(i).getJSONObject("Location");

                LatLng clinicPosition = new LatLng(location.getDouble("Latitude"), location.getDouble("Longitude"));
                mMap.addMarker(new MarkerOptions().position(clinicPosition).title(Globals.clinics.getJSONObject(i).getString("Name")));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(clinicPosition));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

         // A clinic is found by comparing the marker title with each Name. With duplicate names
         // the last match wins, and with no match the popup gets a null ID and empty hours.
         // Returning true consumes the click, so the map's default centering and info window do
         // not happen.
         mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(final Marker marker) {

                String clinicID = null;
                String openingHoursString = "";

                for ( int i = 0  ; i<Globals.clinics.length() ; i++ ) {
                    try {
                        if(marker.getTitle().equals(Globals.clinics.getJSONObject(i).getString("Name"))){
                            clinicID = Globals.clinics.getJSONObject(i).getString("ID");
                            // Whatever JSON value OpeningHours holds is passed on as its string
                            // form; if the key is absent, get throws and that clinic's hours are
                            // not set.
                            openingHoursString = Globals.clinics.getJSONObject(i).get("OpeningHours").toString();

                            Log.e("ninos--the opening hours is ---------" ,openingHoursString) ;


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                final Intent contactPopUpIntent = new Intent(getApplicationContext(), ContactPopUpActivity.class);
                contactPopUpIntent.putExtra("clinicID", clinicID);
                contactPopUpIntent.putExtra("openingHours",openingHoursString);

                startActivityForResult(contactPopUpIntent, 1);




                return true;
            }
        });
        // Same title-to-clinic lookup as the marker click, opening the same popup with request
        // code 1.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {

                String clinicID = null;
                String openingHoursString = "";

                for ( int i = 0  ; i<Globals.clinics.length() ; i++ ) {
                    try {
                        if(marker.getTitle().equals(Globals.clinics.getJSONObject(i).getString("Name"))){
                            clinicID = Globals.clinics.getJSONObject(i).getString("ID");
                            openingHoursString = Globals.clinics.getJSONObject(i).get("OpeningHours").toString();



                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }



                final Intent contactPopUpIntent = new Intent(getApplicationContext(), ContactPopUpActivity.class);
                contactPopUpIntent.putExtra("clinicID", clinicID);
                contactPopUpIntent.putExtra("openingHours",openingHoursString);

                startActivityForResult(contactPopUpIntent, 1);



            }

        });

        // Zooms to level 8 over 2000 ms around the last clinic's position, and only when there is
        // at least one clinic.
        if(Globals.clinics.length() > 0)
            mMap.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);

    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts a request and
     * returns false: when a rationale should be shown, through a dialog whose OK button sends the
     * request, and directly when it should not. The answer arrives in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                //Prompt the user once explanation has been shown
                new AlertDialog.Builder(this)
                        .setTitle("Allow Location")
                        .setMessage("Set Location on")
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(MapsActivity.this,
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }


            return false;
        } else {
            return true;
        }
    }

    /**
     * An empty grantResults means the request was cancelled; only a grant for code 99 calls
     * setMapMarkers again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    setMapMarkers();

                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                    }

                }

            }
        }
    }


    public void openHome(View view){
        Intent intentMaps = new Intent(this, HomeActivity.class);
        startActivity(intentMaps);
    }
    public void openContact(View view){
    }
    public void openChat(View view){

        // When the token equals this fixed literal, the user is sent to ProfileLogIn instead of
        // the chat screen.
        if(Globals.Token.equals("#;#TOKEN")) {
            Intent intentMaps = new Intent(this, ProfileLogIn.class);
            startActivity(intentMaps);
        }
        else {
            Intent intentMaps = new Intent(this, ChatActivity.class);
            startActivity(intentMaps);
        }
    }
    public void openReferFriend(View view){

        // Same token check as openChat, choosing between ProfileLogIn and ReferFriendActivity.
        if(Globals.Token.equals("#;#TOKEN")) {
            Intent intentReferFriend = new Intent(this, ProfileLogIn.class);
            startActivity(intentReferFriend);

        }
        else {
            Intent intentReferFriend = new Intent(this, ReferFriendActivity.class);

            startActivity(intentReferFriend);
        }
    }
    /**
     * Language ID "9" selects Arabic, and any other value selects English. lang must be non-null
     * because equals is called on it. updateConfiguration changes this activity's Resources in
     * place.
     */
    public void setLocale(String lang) {
        if (lang.equals("9")) {
            Locale appLoc = new Locale("ar");
            Resources appRes = this.getResources();
            android.content.res.Configuration appConf = appRes.getConfiguration();
            DisplayMetrics appDm = appRes.getDisplayMetrics();
            appConf.setLocale(appLoc);
            appRes.updateConfiguration(appConf, appDm);
        } else {
            Log.e("ninos-- in the language main acivity english ==========0" ,"----------------") ;
            Resources appRes = this.getResources();
            android.content.res.Configuration appConf = appRes.getConfiguration();
            DisplayMetrics appDm = appRes.getDisplayMetrics();
            appConf.setLocale(Locale.ENGLISH);
            appRes.updateConfiguration(appConf, appDm);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            // The action bar home button, enabled in onCreate, acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The badge is refreshed from the shared count because other screens may have changed it, and
     * it is hidden when the count is zero. The same receiver is registered for
     * "registrationComplete" and "pushNotification", and notifications are cleared each time the
     * screen comes to the foreground.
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

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering here limits broadcast handling to the time this screen is in the
        // foreground; one call removes the receiver for both actions.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

}
