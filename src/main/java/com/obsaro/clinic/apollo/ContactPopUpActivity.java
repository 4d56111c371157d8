/*
 * Popup showing one clinic's contact details and actions. onCreate reads the clinicID extra, looks
 * the clinic up in Globals.clinics (filled by Clinics) and fills the phone, email, coordinates and
 * a formatted list of opening hours; the buttons then email, call or open directions from those
 * fields. The Opening Hours label is translated from Globals.translation: it is read at once,
 * missing keywords are requested, and timers run again at 6 and 9 seconds. Calling and directions
 * both go through a runtime permission request whose answer arrives in onRequestPermissionsResult.
 */
package com.obsaro.clinic.apollo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPopUpActivity extends Activity implements View.OnClickListener {
    String clinicID;
    String phone;
    String phone2;
    String email;
    String hours;
    String clinicLatitude;
    String clinicLongitude;
    TextView opHours;
    TextView opHours1;
    JSONArray openingHours;
    String[] transArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_pop_up);

        opHours = (TextView) findViewById(R.id.ophours);
        // Source strings to translate for this page, taken from the label's current text.
        transArray = new String[ ]{opHours.getText().toString()};
        try {
            // getTranslation fills the label from what is already loaded; setTranslation requests
            // whatever this page still lacks.
            getTranslation();
            setTranslation();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After 6 seconds a Translation task runs, and at 9 seconds the label is read from
        // Globals.translation again, so keywords requested above can appear without reopening the
        // screen.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Translation().execute();
            }
        }, 6000);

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

        opHours1 = (TextView) findViewById(R.id.ophours1);
        opHours1.setText("");
        Intent i = getIntent();
        clinicID =  i.getStringExtra("clinicID");

         try {
            // ContactActivity passes "[]", so this stays an empty array until getData replaces it
            // with the clinic's own hours.
            openingHours = new JSONArray(i.getStringExtra("openingHours"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            getData();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * If this page isn't in the Pages list, every entry of transArray is requested; if it is, only
     * entries with no Keyword object, matched against the exact JSON text "Keyword":"<word>".
     */
    public void setTranslation() throws JSONException {

        if(Globals.translation != null) {
            JSONArray pages = Globals.translation.getJSONArray("Pages");
            if (!PagesID.listed(pages.toString(), PagesID.contact_popup_activity_id)) {
                for (int i = 0; i < transArray.length; i++) {
                    new TranslationKeywords().execute(PagesID.contact_popup_activity_id, transArray[i], this.getClass().getSimpleName());
                }
            } else {
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject page = pages.getJSONObject(i);
                    // The page ID is cast to Integer, so a non-integer ID throws
                    // ClassCastException, which the JSONException handlers in onCreate don't
                    // catch.
                    if (Integer.toString(((Integer) page.get("ID"))).equals(PagesID.contact_popup_activity_id)) {
                        JSONArray keywords = page.getJSONArray("Keywords");
                        for (int j = 0; j < transArray.length; j++) {
                            if (!keywords.toString().contains("\"Keyword\":\"" + transArray[j] + "\"")) {
                                new TranslationKeywords().execute(PagesID.contact_popup_activity_id, transArray[j] ,transArray[j] ,this.getClass().getSimpleName());
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Sets the label to the Text of the "Opening Hours" keyword; if none is found, the label keeps
     * its current text.
     */
    public void getTranslation() throws JSONException {
        if(Globals.translation != null) {
            JSONArray pages = Globals.translation.getJSONArray("Pages");
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                if (Integer.toString(((Integer) page.get("ID"))).equals(PagesID.contact_popup_activity_id)) {
                    JSONArray keywords = page.getJSONArray("Keywords");
                    for (int j = 0; j < keywords.length(); j++) {
                        JSONObject keyword = keywords.getJSONObject(j);
                        if (keyword.getString("Keyword").equals("Opening Hours"))
                            opHours.setText(keyword.getString("Text"));
                    }
                }
            }
        }

    }

    /**
     * Matches clinics by their ID turned into a string; a missing key throws JSONException, caught
     * in onCreate, and leaves the fields not yet set.
     */
    public void getData() throws JSONException {

        for (int i = 0; i < Globals.clinics.length(); i++)
        {
            if(clinicID.equals(String.valueOf(Globals.clinics.getJSONObject(i).get("ID")) ))
            {

                phone = Globals.clinics.getJSONObject(i).getString("Phone1");
                phone2 = Globals.clinics.getJSONObject(i).getString("Phone2");
                email = Globals.clinics.getJSONObject(i).getString("Email");
                openingHours = Globals.clinics.getJSONObject(i).getJSONArray("OpeningHours");
                JSONObject Location = Globals.clinics.getJSONObject(i).getJSONObject("Location");
                clinicLatitude = String.valueOf(Location.getDouble("Latitude"));
                clinicLongitude = String.valueOf(Location.getDouble("Longitude"));

                String hours = "";
                for (int j = 0; j < openingHours.length(); j++)
                {
                    JSONObject hour = openingHours.getJSONObject(j);

                    // Each line reads "Day:  HH:mm - HH:mm", taken from the part after T; for
                    // example, an OpeningTime ending in "T08:30:00" gives "08:30". A value with no
                    // T throws ArrayIndexOutOfBoundsException.
                    hours += hour.getJSONObject("WeekDay").getString("Name") + ":  "
                            + hour.getString("OpeningTime").split("T")[1].substring(0,5) + " - "
                            + hour.getString("ClosingTime").split("T")[1].substring(0,5) + "\n";
                }
                opHours1.setText(hours);

            }

        }

    }

    public void sendEmail(View view)
    {
        // email comes from getData; the subject and body are fixed text.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "hi...");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    /**
     * Click handler; the overload without arguments places the call.
     */
    public void dialNumber (View view)
    {
        // The permission request code, matched by case 1 in onRequestPermissionsResult.
        int callPhoneRequestCode = 1;
        askForPermission(Manifest.permission.CALL_PHONE, callPhoneRequestCode);
    }

    public void dialNumber()
    {
        // ACTION_CALL dials straight away without the dialer, which is why CALL_PHONE is checked;
        // without that permission the method returns and does nothing.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    /**
     * Without permission, the request is made and directions start from onRequestPermissionsResult
     * once it is granted.
     */
    public void getDirection (View view)
    {
        if (checkLocationPermission())
        getDirections();
    }

    public void getDirections()
    {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Either fine or coarse permission passes this check, but the location is read only from
        // the GPS provider.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // No cached GPS fix yet
            if (location == null) {
                return;
            }
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();

            final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr=" + latitude + "," + longitude + "&daddr=" + clinicLatitude + "," + clinicLongitude));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Targets the Google Maps app class directly, so startActivity throws
            // ActivityNotFoundException when that app isn't installed.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);
        }
    }

    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            //Ask for permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Both branches make the same request with code 99; false is returned now, and the
                // caller relies on the callback instead.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }


    public final static int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted.
                    getDirections();
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION);

                }
                return;
            }
            // Call request: dialNumber runs on any answer, and itself returns without calling if
            // permission was denied.
            case 1: {
                dialNumber();
                break;
            }
        }
    }

    /**
     * If the permission is already granted, the call is placed at once; otherwise it is requested,
     * and case 1 of onRequestPermissionsResult places the call.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            //This is called if user has denied the permission before
            //In this case the permission is just asked again
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            dialNumber();
        }
    }


    @Override
    public void onClick(View v) {

    }
}
