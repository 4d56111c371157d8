/*
 * Contact screen whose public methods taking a View are click handlers that each start another
 * activity. Chat and refer-a-friend go to ProfileLogIn instead while Globals.Token still equals
 * the fixed string it is compared against. A clinic icon opens ContactPopUpActivity with that
 * icon's tag as the clinic ID. onCreate applies the locale chosen by Globals.languageID.
 */
package com.obsaro.clinic.apollo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class ContactActivity extends Activity {
    TextView tv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setLocale(Globals.languageID);
        tv1=(TextView)findViewById(R.id.contact);
        // parseColor accepts color names such as "yellow" as well as hex codes.
        tv1.setTextColor(Color.parseColor("yellow"));

    }

    public void openContactDetails(View view) {
        // The tapped ImageView's tag is passed on as the "clinicID" extra. A view without a tag
        // throws NullPointerException.
        final String ID = ((ImageView) view).getTag().toString();
        Intent i = new Intent(this, ContactPopUpActivity.class);
        i.putExtra("clinicID", ID);
        // the popup parses this extra, then takes the clinic's hours from Globals.clinics
        i.putExtra("openingHours", "[]");
        // Started for a result with request code 1.
        startActivityForResult(i, 1);

    }

    public void openHome(View view)
    {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
    }

    public void openReferFriend(View view)
    {

        // Same token check as openChat: a user whose token still equals that value is sent to log
        // in first.
        if (Globals.Token.equals("#;#TOKEN")) {
            Intent i = new Intent(this, ProfileLogIn.class);
            startActivity(i);
        }
        else {
            Intent i = new Intent(this, ReferFriendActivity.class);
            startActivity(i);
        }
    }

    public void openContact(View view)
    {

        Intent i = new Intent(this, MapsActivity.class);

        startActivity(i);
    }

    public void openChat(View view)
    {

        if (Globals.Token.equals("#;#TOKEN"))
        {
            Intent i = new Intent(this, ProfileLogIn.class);
            startActivity(i);
        }
        else {

            Intent i = new Intent(this, ChatActivity.class);
            startActivity(i);
        }
    }

    /**
     * Language ID "9" selects Arabic and any other ID selects English; a null lang throws
     * NullPointerException.
     */
    public void setLocale(String lang) {

        if(lang.equals("9")) {
            Locale locale = new Locale("ar");
            Resources res = getResources();
            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            conf.setLocale(locale);
            // updateConfiguration changes this Resources object so later resource lookups use the
            // new locale.
            res.updateConfiguration(conf, dm);
        }
        else
        {
            Log.e("dev-- in the language main acivity english ==========0","----------------") ;
            Resources res = getResources();
            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            conf.setLocale(Locale.ENGLISH);
            res.updateConfiguration(conf, dm);

        }


    }
}
