/*
 * Runs the sign-up screen: it collects name, email, mobile, password, birth date and an optional
 * photo, checks them, and posts them as a multipart form to the registration endpoint. onCreate
 * applies the locale, builds the custom action bar, translates labels from Globals.translation,
 * draws a circular placeholder photo and sets a default birth date. Photo selection goes
 * selectImage, then a permission check, then a camera or gallery intent, then onActivityResult;
 * that last step sets imagePath, which createProfile later reads. getProfile checks the fields and
 * calls createProfile, whose asynchronous callback fills a User and the Globals fields, and
 * openMyProfile then saves them to preferences and opens ProfileActivity.
 */
package com.obsaro.clinic.apollo;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods that take a single View (getProfile, setDate, selectImage, openHome and others) have the
 * shape of Android click handlers. Nothing in this class registers them, and onClick itself has an
 * empty body.
 */
public class SignupProfileActivity extends Activity implements View.OnClickListener{
    /**
     * Request code checked only by onGalleryResult. onActivityResult instead uses the literal
     * codes 1 for the camera and 2 for the gallery chooser.
     */
    private static final int GALLERY = 1;
    EditText ETFullName , ETEmail , ETMobile , mobileCode , ETPassword , ETConfirmPassword;
    PopupWindow popupMessage;
    Button popupButton, insidePopupButton;
    LinearLayout layoutOfPopup;
    TextView popupText;
    Button btnCreateProfile;
    TextView tvName,tvEmail , tvDOB , tvPassword , tvConfirmPassword , tvMobile , textviewTitle;
    ImageView imageView;
    JSONArray selectedLanguages;
    String country , passwordd;
    String[] languagess = {"Arabic", "Assyrian","English","Frensh"};
    LinearLayout stateLinear;
    /**
     * Sentinel meaning no state was chosen. createProfile turns this same string into "0" before
     * sending StateID.
     */
    String selectedSateID = "No#Value"; // For No State having

    /**
     * Static, so it outlives this activity instance. selectImage drops the reference without
     * recycling it because the view may still draw it.
     */
    private static Bitmap Image = null;
    /**
     * Holds the last rotated gallery bitmap. onGalleryResult recycles the old one before making a
     * new one; it can do so because the view shows a separate circular copy.
     */
    private static Bitmap rotateImage = null;
    /**
     * JPEG bytes (quality 100) and their Base64 form, both filled by onGalleryResult from the
     * picked image.
     */
    byte[] imageBytes;
    String encodedImage;
    private Uri outputFileUri;
    

    /* set of required strings */
    String emaill , selectedLanguageID , selectedCountryID;
    String selectedStateName;
    /* required strings ended */


    private TextView dateView , dayView , monthView , yearView;
    private int year;
    private int month;
    private int day;
    private Calendar calendar;
    /**
     * Key material for encryptIt and decryptIt. DESKeySpec reads its first 8 bytes, and a shorter
     * value makes both methods fall back to returning their input.
     */
    private static String cryptoPass = "CRYPTO_PASS_PLACEHOLDER";

    String[] countries;
    String[] states;
    String language;

    /**
     * Sentinel for "no photo chosen". createProfile compares against it to decide whether to add
     * the ProfileImage part, and getRealPathFromURI returns it when a picked item has no file
     * path.
     */
    String imagePath = "#-#noImage";//put string cause we set to be part of form later on.


    /* states of the United States */
    JSONArray unitedStatesList;


    /* All String Translations*/
    TextView tvHome  , tvReferFriend , tvChat , tvContact;
    /**
     * Untranslated label texts captured in onCreate. They serve as the keywords that
     * setTranslation looks up or requests.
     */
    String [] transArray;


    /**
     * BASIC logging records the request line, response code and sizes for every call, but not the
     * bodies.
     */
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BASIC);

    /**
     * 200 s connect, read and write timeouts, and no automatic retry. A slow or lost connection
     * therefore ends in onFailure only after a long wait.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS)
            .writeTimeout(200, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .build();
    JSONArray countriesJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_profile);

        // Globals.languageID "9" selects Arabic and anything else selects English (see setLocale).
        setLocale(Globals.languageID);

        /* initializing all text views by id refer to XML ID*/
        tvName = (TextView) findViewById(R.id.txtFirst);
        tvPassword = (TextView) findViewById(R.id.txtPassword);
        tvConfirmPassword = (TextView) findViewById(R.id.txtConfirmPassword);
        ETFullName = (EditText) findViewById(R.id.edFirst);
        ETEmail = (EditText) findViewById(R.id.edEmail);
        ETMobile = (EditText) findViewById(R.id.edMobile);
        mobileCode = (EditText) findViewById(R.id.edMobileCode);
        // Pre-fills the dialing code. finalMobileNumber only changes the number field, so the code
        // is never joined to the mobile sent.
        mobileCode.setText(Globals.countryCode);
        ETPassword = (EditText) findViewById(R.id.edPassword);
        ETConfirmPassword = (EditText) findViewById(R.id.edConfirmPassword);
        tvDOB = (TextView) findViewById(R.id.txtDOB);
        tvEmail = (TextView) findViewById(R.id.txtEmail);
        tvMobile = (TextView) findViewById(R.id.txtMobile);

        btnCreateProfile = (Button) findViewById(R.id.btnSignUp);

        tvHome = (TextView) findViewById(R.id.home);
        tvChat = (TextView)findViewById(R.id.chat);
        tvContact = (TextView) findViewById(R.id.contact);
        tvReferFriend = (TextView) findViewById(R.id.referFriend);
        /* END */

        ActionBar actionBar = getActionBar();
        // Colours the action bar, which is then given a custom view with its own title and cancel
        // image in place of the stock title.
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.arapawa));



        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.action_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        textviewTitle = (TextView) mCustomView.findViewById(R.id.title);
        // Fallback title. getTranslation overwrites it when the page has a "Create Profile"
        // keyword.
        textviewTitle.setText("Create Profile");
        textviewTitle.setTextSize(15);
        ImageView cancel = (ImageView)mCustomView.findViewById(R.id.image_cancel);
        actionBar.setCustomView(mCustomView,layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);



        // Must run before getTranslation, because that call overwrites these views. The order
        // matters: index i of this array holds the default text of the matching view listed here.
        transArray = new String[] { tvName.getText().toString(),tvPassword.getText().toString(),
                tvConfirmPassword.getText().toString() ,tvDOB.getText().toString(),
                tvEmail.getText().toString(),tvMobile.getText().toString(),btnCreateProfile.getText().toString(),
                tvChat.getText().toString() , tvContact.getText().toString() , tvReferFriend.getText().toString(),
                tvHome.getText().toString() };

        try {
            // getTranslation applies whatever translations are already loaded, and setTranslation
            // asks for any keyword the page lacks. A JSONException in either stops the rest and is
            // only logged.
            getTranslation();
            setTranslation();
        } catch (JSONException e){
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2 * 1000);

        // Reapplies translations four seconds later, so changes made to Globals.translation in the
        // meantime reach the labels.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    getTranslation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 4 * 1000);

        stateLinear = (LinearLayout) findViewById(R.id.linear_state);
        imageView = (ImageView) findViewById(R.id.profileImage);

        // make bitmap image shape circle
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_profile_picture);
        // Circular crop: a transparent ARGB bitmap the same size as the source is filled only
        // inside a circle centred on the image with radius width/2. A 200×300 image gives centre
        // (100,150) and radius 100, so the top and bottom bands stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        Canvas c = new Canvas(output);
        c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth()/2, paint);
        imageView.setImageBitmap(output);

        dateView = (TextView) findViewById(R.id.edDOB);
        dayView = (TextView) findViewById(R.id.edDOBDay);
        monthView = (TextView) findViewById(R.id.edDOBMonth);
        yearView = (TextView) findViewById(R.id.edDOBYear);
        calendar = Calendar.getInstance();
        // The default birth date is today minus 18 years. Calendar.MONTH is zero-based (January =
        // 0), hence the month + 1 passed to showDate, while the raw value stays in the field for
        // the DatePickerDialog.
        year = calendar.get(Calendar.YEAR) - 18;
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        showDate(year, month + 1, day);
    }


    /**
     * DatePicker also reports months from 0, so the listener adds 1 before display, matching
     * onCreate.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
            showDate(selectedYear, selectedMonth+1, selectedDay);
        }
    };

    /**
     * Asks for translations of the labels the page lacks. If this page's ID isn't listed, every
     * entry of transArray is requested. Otherwise a keyword is requested only when the raw JSON
     * text of the page's Keywords lacks the exact fragment "Keyword":"<text>", so a label "Email"
     * already present is skipped. Each page "ID" must be a JSON integer, or the (Integer) cast
     * throws ClassCastException.
     */
    public void setTranslation() throws JSONException {
        if(Globals.translation != null) {
            JSONArray pages = Globals.translation.getJSONArray("Pages");

            if (!PagesID.listed(pages.toString(), PagesID.signUp_profile_activity_id)) {
                for (int i = 0; i < transArray.length; i++)
                    new TranslationKeywords().execute(PagesID.signUp_profile_activity_id, transArray[i], this.getClass().getSimpleName());
            } else {
                for (int i = 0; i < pages.length(); i++) {
                    JSONObject PagesObj = pages.getJSONObject(i);
                    if (Integer.toString((Integer) PagesObj.get("ID")).equals(PagesID.signUp_profile_activity_id)) {
                        JSONArray Keywords = PagesObj.getJSONArray("Keywords");
                        for (int j = 0; j < transArray.length; j++)
                            if (!Keywords.toString().contains("\"Keyword\":\"" + transArray[j] + "\""))
                                new TranslationKeywords().execute(PagesID.signUp_profile_activity_id, transArray[j], this.getClass().getSimpleName());
                    }
                }
            }
        }
    }

    /**
     * Copies the translated "Text" of each known keyword of this page into its view. Matching is
     * by exact English keyword, and unknown keywords are ignored. "Create Profile" sets both the
     * button and the action-bar title. With no translation loaded, nothing changes.
     */
    public void getTranslation() throws JSONException {
        if( Globals.translation != null) {
            JSONArray pages = Globals.translation.getJSONArray("Pages");

            for(int i = 0; i <pages.length() ; i++){
                JSONObject PagesObj = pages.getJSONObject(i);
                if (Integer.toString((Integer) PagesObj.get("ID")).equals(PagesID.signUp_profile_activity_id)) {
                    JSONArray Keywords = PagesObj.getJSONArray("Keywords");
                    for(int j = 0; j<Keywords.length();j++){
                        JSONObject JSONword = Keywords.getJSONObject(j);
                        if(JSONword.getString("Keyword").equals("Home"))
                            tvHome.setText(JSONword.getString("Text"));
                        else if(JSONword.getString("Keyword").equals("Refer a Friend"))
                            tvReferFriend.setText( JSONword.getString("Text"));
                        else if(JSONword.getString("Keyword").equals("Live Chat"))
                            tvChat.setText(JSONword.getString("Text"));
                        else if(JSONword.getString("Keyword").equals("Contact"))
                            tvContact.setText(JSONword.getString("Text"));
                        else if(JSONword.getString("Keyword").equals("Full Name"))
                            tvName.setText(JSONword.getString("Text"));
                        else if(JSONword.getString("Keyword").equals("Password"))
                            tvPassword.setText(JSONword.getString("Text"));
                        else if(JSONword.getString("Keyword").equals("Confirm"))
                            tvConfirmPassword.setText(JSONword.getString("Text"));
                        else if(JSONword.getString("Keyword").equals("Birth-Date"))
                            tvDOB.setText(JSONword.getString("Text"));
                        else if(JSONword.getString("Keyword").equals("Email"))
                            tvEmail.setText(JSONword.getString("Text"));
                        else if(JSONword.getString("Keyword").equals("Mobile"))
                            tvMobile.setText(JSONword.getString("Text"));
                        else if(JSONword.getString("Keyword").equals("Create Profile")) {
                            btnCreateProfile.setText(JSONword.getString("Text"));
                            textviewTitle.setText(JSONword.getString("Text"));
                        }
                    }

                }
            }
        }

    }

    /**
     * Builds the popup content, a message and an OK button side by side. popupInit wraps
     * layoutOfPopup in a PopupWindow, so init has to run first.
     */
    public void init() {
        popupText = new TextView(this);

        insidePopupButton = new Button(this);

        layoutOfPopup = new LinearLayout(this);
        insidePopupButton.setText("OK");
        popupText.setText("This is Popup Window.press OK to dismiss it.");
        popupText.setPadding(0, 0, 0, 20);
        layoutOfPopup.setOrientation(LinearLayout.HORIZONTAL);

        layoutOfPopup.addView(popupText);
        layoutOfPopup.addView(insidePopupButton);
    }

    /**
     * Re-enables the button that getProfile disabled before sending. It touches views, so the
     * network callback reaches it only through runOnUiThread.
     */
    public void displayError(String error) {
        Toast.makeText(this, "Login rejected : " + error, Toast.LENGTH_LONG).show();
        btnCreateProfile.setEnabled(true);
    }


    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void popupInit() {

        popupButton.setOnClickListener(this);
        insidePopupButton.setOnClickListener(this);
        popupMessage = new PopupWindow(layoutOfPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMessage.setContentView(layoutOfPopup);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads the form, checks it and starts registration. The birth date isn't checked because
     * showDate always fills it. The focus order for a missing field (name, password, confirm,
     * email, phone) decides which field gets the keyboard when several are empty.
     */
    public void getProfile(View v) throws JSONException, IOException, NoSuchAlgorithmException {

        String name = ETFullName.getText().toString();
        emaill = ETEmail.getText().toString();
        String phone = ETMobile.getText().toString();
        passwordd = ETPassword.getText().toString();
        String confirmPassword = ETConfirmPassword.getText().toString();
        String DOB = dateView.getText().toString();
        // The ANDROID_ID of the device is sent as DeviceToken.
        String token = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        decryptIt(encryptIt(name));

        /* if all required fields are filled */

        if (!(name.isEmpty()||emaill.isEmpty()||passwordd.isEmpty()||confirmPassword.isEmpty()|| phone.isEmpty())
                ) {



            // Runs only after phone is known to be non-empty, which finalMobileNumber needs
            // because it reads the first character.
            String FinalMobile = finalMobileNumber(phone);

            // The password check comes before the email check. A mismatch clears both password
            // fields without a toast and brings the keyboard up on the first one.
            if (passwordd.equals(confirmPassword)) {
                if (!isValidEmail(emaill)) {
                    Toast.makeText(this, "insert a valid e-mail address", Toast.LENGTH_LONG).show();
                } else {
                    // Disabling the button stops a second submission while the request is in
                    // flight. displayError turns it back on after a failure.
                    btnCreateProfile.setEnabled(false);
                    // Country, language and state come from Globals, not from the selected* fields
                    // of this class, and imagePath is whatever the last photo pick left.
                    createProfile(name ,passwordd , Globals.countryID,DOB,emaill,Globals.languageID,FinalMobile,imagePath,token,Globals.stateID);



                }
            } else {
                ETPassword.setText("");
                ETConfirmPassword.setText("");
                ETPassword.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ETPassword, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            Toast.makeText(this, "Fill the required felds", Toast.LENGTH_LONG).show();

            if (name.isEmpty()) {
                ETFullName.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ETFullName, InputMethodManager.SHOW_IMPLICIT);
            } else if (passwordd.isEmpty()) {
                ETPassword.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ETPassword, InputMethodManager.SHOW_IMPLICIT);
            } else if (confirmPassword.isEmpty()) {
                ETConfirmPassword.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ETConfirmPassword, InputMethodManager.SHOW_IMPLICIT);
            } else if (emaill.isEmpty()) {
                ETEmail.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ETEmail, InputMethodManager.SHOW_IMPLICIT);
            }
            else if (phone.isEmpty()) {
                ETMobile.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ETMobile, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    // check if there is first "0" that i should remove
    public String finalMobileNumber(String Mobile) {
        String  finalMobile;
        if(Mobile.substring(0, 1).equals("0")){
            finalMobile = Mobile.substring(1);
        }else{
            finalMobile = Mobile;
        }
        return finalMobile;
    }

    /**
     * Runs on the OkHttp callback thread after a 201. It saves the token, the countries JSON, the
     * language ID and Globals.User.id (stored under the key "password") to the "ah_firebase"
     * preferences. commit writes synchronously before ProfileActivity starts.
     */
    public void openMyProfile(){

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("token",Globals.Token);
        editor.putString("countries", Globals.countries.toString());
        editor.putString("language", Globals.languageID);
        editor.putString("password",Globals.User.id);

        editor.commit();
        Intent i = new Intent (SignupProfileActivity.this,ProfileActivity.class);
        startActivity(i);
    }


    public void setDate(View view) {
        // A managed dialog: onCreateDialog builds it on the first call only and later calls reuse
        // it, so its starting date is the one in the fields at that first call.
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * Writes the date both as one "year-month-day" string, which getProfile sends as DateOfBirth,
     * and as three separate parts. There is no zero padding, so month 3 and day 7 give "-3-7".
     */
    private void showDate(int year, int month, int day) {

        dateView.setText(new StringBuilder().append(year)
                .append("-").append(month).append("-").append(day));
        dayView.setText(Integer.toString(day));
        monthView.setText(Integer.toString(month));
        yearView.setText(Integer.toString(year));

    }

    public void openHome(View v){
        Intent j = new Intent(SignupProfileActivity.this,HomeActivity.class);
        startActivity(j);
    }

    public void openReferFriend(View v){
        // "#;#TOKEN" in Globals.Token means no one is signed in, so the login screen opens instead
        // of the referral screen.
        if(Globals.Token.equals("#;#TOKEN")) {
            Intent i = new Intent(SignupProfileActivity.this, ProfileLogIn.class);
            startActivity(i);
        }else{
            Intent j = new Intent(SignupProfileActivity.this,ReferFriendActivity.class);
            startActivity(j);
        }
    }

    public void openContact(View v){
        Intent i = new Intent(SignupProfileActivity.this,MapsActivity.class);
        startActivity(i);
    }

    public void openChat(View v){
        if(Globals.Token.equals("#;#TOKEN")) {
            Intent i = new Intent(SignupProfileActivity.this, ProfileLogIn.class);
            startActivity(i);
        }else{
            Intent j = new Intent(SignupProfileActivity.this,ChatActivity.class);
            startActivity(j);
        }
    }

    /* apply the user's chosen language */
    public void setLocale(String lang) {
        // "9" is the language ID for Arabic. updateConfiguration changes the locale of these
        // resources for text loaded afterwards.
        if (lang.equals("9")) {       //if chosen language is arabic
            Locale locale = new Locale("ar");
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            config.setLocale(locale);
            resources.updateConfiguration(config, displayMetrics);
        } else {
            Log.e("dev-- in the language main acivity english ==========0","----------------");
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            config.setLocale(Locale.ENGLISH);
            resources.updateConfiguration(config, displayMetrics);
        }
    }


    /* Upload photos */

    protected void onGalleryResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        if (requestCode == GALLERY && resultCode != RESULT_CANCELED) {
            // The URI is rebuilt from the whole intent's toURI text, not taken from getData as
            // onActivityResult does.
            Uri selectedImageUri = Uri.parse(imageReturnedIntent.toURI());
            imagePath = getRealPathFromURI(selectedImageUri);
            try {
                Image = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                imageBytes = stream.toByteArray();
                encodedImage = Base64.encodeToString(imageBytes,Base64.DEFAULT);

                // getOrientation returns degrees from MediaStore, or -1 when the query doesn't
                // give exactly one row. Only 0 skips the rotation branch.
                int orientation = getOrientation(this.getApplicationContext(), selectedImageUri);
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    if (rotateImage != null) {

                        rotateImage.recycle();
                    }
                    // filter = true smooths the image while rotating. For 90 or 270 degrees, width
                    // and height swap, so the circle radius follows the rotated width.
                    rotateImage = Bitmap.createBitmap(Image, 0, 0, Image.getWidth(), Image.getHeight(), matrix, true);
                    Bitmap output = Bitmap.createBitmap(rotateImage.getWidth(), rotateImage.getHeight(), Bitmap.Config.ARGB_8888);
                    BitmapShader shader = new BitmapShader(rotateImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setShader(shader);
                    paint.setAntiAlias(true);
                    Canvas c = new Canvas(output);
                    c.drawCircle(rotateImage.getWidth() / 2, rotateImage.getHeight() / 2, rotateImage.getWidth() / 2, paint);
                    imageView.setImageBitmap(output);
                } else {
                    Bitmap output = Bitmap.createBitmap(Image.getWidth(), Image.getHeight(), Bitmap.Config.ARGB_8888);
                    BitmapShader shader = new BitmapShader(Image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setShader(shader);
                    paint.setAntiAlias(true);
                    Canvas c = new Canvas(output);
                    c.drawCircle(Image.getWidth() / 2, Image.getHeight() / 2, Image.getWidth() / 2, paint);
                    imageView.setImageBitmap(output);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the bitmap into MediaStore with the title "Title" and returns the content URI that
     * insertImage gives back.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Behaves exactly like the system back button.
     */
    public void finishActivity(View view) {
        super.onBackPressed();
    }

    /**
     * Joins 16 random letters and digits, the GMT time text with spaces and colons removed
     * ("12:34:56" becomes "123456") and the epoch milliseconds, separated by underscores.
     */
    public String generateUniqueFileName() {

        String name;
        long ms = System.currentTimeMillis();
        Date date = new Date();
        String string = date.toGMTString();
        String datee = string.replace(" ", "");
        String finalDate = datee.replace(":", "");
        String randomString = RandomStringUtils.randomAlphanumeric(16);

        name = randomString + "_" + finalDate + "_" + ms;
        return name;
    }



    /**
     * The camera app is launched only if some app can handle ACTION_IMAGE_CAPTURE. Request code 1
     * sends its result to the camera branch of onActivityResult.
     */
    public void dispatchTakePictureIntent(){
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (camera_intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(camera_intent, 1);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if user taked CAM
        if (requestCode ==  1  && resultCode == RESULT_OK) {
            // With no output URI set, the camera returns only a small thumbnail in the "data"
            // extra. It is saved to MediaStore to get a real file path, so that createProfile can
            // upload a file.
            Bitmap currentImage = (Bitmap) data.getExtras().get("data");
            imagePath = getInsertedImagePath(getImageUri(getApplicationContext(), currentImage));
            Log.e("dev-----------------get the real path before rotate picture=======",imagePath);

            // Reloads the saved file through getBitmap so EXIF rotation is applied before display.
            Bitmap correctBmp = getBitmap(imagePath);

            Log.e("dev--------the path after rotate is ---------------",getInsertedImagePath(getImageUri(getApplicationContext(), correctBmp)));
            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), correctBmp);
            imageDrawable.setCircular(true);
            imageView.setImageDrawable(imageDrawable);
        }else if (requestCode == 2 && resultCode != RESULT_CANCELED) {
            Uri selectedImageUri = data.getData();
            imagePath = getRealPathFromURI(selectedImageUri);
            Image = getBitmap(imagePath);
            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), Image);
            imageDrawable.setCircular(true);
            imageView.setImageDrawable(imageDrawable);
        }
    }


    /**
     * Reads the DATA file path from the first row of the query. It is used on the URI that
     * insertImage returned.
     */
    public String getInsertedImagePath(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Storage permission is checked first. If it has to be requested, onRequestPermissionsResult
     * case 1 calls selectImage() again once it is granted.
     */
    public void selectImage(View view) {
        if(isStoragePermissionGranted()){
            selectImage();
        }
    }



    /**
     * Each choice is found by comparing its label text, so the strings in options and in the
     * checks must stay the same. A missing camera permission is requested with code 2, and the
     * grant then opens the camera directly.
     */
    public void selectImage() {

        final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(SignupProfileActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo"))
                {

                    if(isCameraPermissionGranted()){
                        dispatchTakePictureIntent();
                    }
                }
                else if (options[item].equals("Choose from Gallery"))
                {
                    if (Image != null) {
                        // still drawn by imageView, so it is only let go, not recycled
                        Image = null;
                    }
                    Intent intent = new   Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    Intent chooserIntent = Intent.createChooser(intent, "Select Image");
                    // Code 2 sends the pick to the gallery branch of onActivityResult, not to
                    // onGalleryResult.
                    startActivityForResult(chooserIntent, 2);
                }
                else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Returns the DATA file path of the first row. idx is -1 when the provider has no such column.
     */
    public String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        // a provider without a file path (a cloud photo, say) gives no picture to upload
        String path = idx < 0 || cursor.isNull(idx) ? "#-#noImage" : cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Returns the MediaStore ORIENTATION in degrees (0, 90, 180 or 270), or -1 unless the query
     * returns exactly one row.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        if (cursor.getCount() != 1) {
            return -1;
        }

        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    /**
     * Decodes the file and applies EXIF rotation. Only ROTATE_90 and ROTATE_270 are handled;
     * preRotate(-90) is the same as 270 degrees clockwise. Any other tag, including 180 and
     * mirrored ones, returns the bitmap as decoded. A null path, or any exception such as a file
     * that won't decode, gives null.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap bitmapRotate = null;

        if (path != null) {
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        android.media.ExifInterface.ORIENTATION_NORMAL);

                Matrix matrix = new Matrix();

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.preRotate(90);
                        bitmapRotate = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        return bitmapRotate;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.preRotate(-90);
                        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    default:
                        return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * DES with the provider's default mode and padding, and the result is Base64 with DEFAULT
     * flags, which ends with a newline. With PKCS5 padding, 5 UTF-8 bytes fill one 8-byte block,
     * which gives 12 Base64 characters. On any caught exception the plain input comes back
     * unchanged, so callers can't tell whether it was encrypted.
     */
    public static String encryptIt( String value ) {
        try {
            DESKeySpec keySpec = new DESKeySpec( cryptoPass.getBytes("UTF8"));

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey key = keyFactory.generateSecret(keySpec);

            byte[] clearText = value.getBytes("UTF8");
            // Cipher is not thread safe
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String encrypedValue = Base64.encodeToString(cipher.doFinal(clearText),Base64.DEFAULT);
            return encrypedValue;

        } catch ( InvalidKeyException e ) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reverses encryptIt with the same key. new String uses the platform charset, which is UTF-8
     * on Android. A caught exception returns the input unchanged. Text that isn't Base64 makes
     * Base64.decode throw IllegalArgumentException, which none of these catches handle.
     */
    public String decryptIt(String value ) {
        try {
            DESKeySpec keySpec = new DESKeySpec( cryptoPass.getBytes("UTF8"));

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey key = keyFactory.generateSecret(keySpec);

            byte[] encrypedPwdBytes =Base64.decode(value,Base64.DEFAULT);
            // cipher is not thread safe
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypedValueBytes = (cipher.doFinal(encrypedPwdBytes));

            String decrypedValue = new String(decrypedValueBytes);
            return decrypedValue;

        } catch ( InvalidKeyException e ) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Returns true only when the camera permission is already granted, or on API levels below 23.
     * Otherwise it starts an asynchronous request with code 2 and returns false, so the caller
     * does nothing until onRequestPermissionsResult.
     */
    public  boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("dev--","Permission is granted");
                return true;
            } else {
                Log.e("dev--","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 2);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.e("dev--","Permission is granted");
            return true;
        }
    }


    /**
     * Same pattern for WRITE_EXTERNAL_STORAGE, with request code 1, which resumes selectImage().
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("dev--","Permission is granted");
                return true;
            } else {

                Log.e("dev--","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.e("dev--","Permission is granted");
            return true;
        }
    }


    /**
     * Resumes the action that a permission request interrupted: code 1 reopens the photo chooser
     * and code 2 opens the camera. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();

                }
                return;
            }
            case 2:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();

                }
            }
        }

    }



    /**
     * Builds the registration form and sends it asynchronously. The ProfileImage part is added
     * only when imagePath isn't the "#-#noImage" sentinel. DeviceType is always "1", and the
     * language ID is also appended to the URL path.
     */
    public void createProfile(String fullName , String password , String countryID, String DOB , String email , String languageId , String mobile , String imagePath , String token , String stateId) throws UnsupportedEncodingException, NoSuchAlgorithmException {



        MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

        RequestBody requestBody;

        // The server gets "0" for "no state" in place of the sentinel.
        if(stateId.equals("No#Value")){
            stateId = "0";
        }

        if(!imagePath.equals("#-#noImage")) {
            File file = new File(imagePath);

                 requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("FullName", fullName)
                    .addFormDataPart("Password", password)
                    .addFormDataPart("CountryID", countryID)
                    .addFormDataPart("DateOfBirth", DOB)
                    .addFormDataPart("Email", email)
                    .addFormDataPart("Language", languageId)
                    .addFormDataPart("Mobile", mobile)
                    .addFormDataPart("StateID", stateId)
                    .addFormDataPart("ProfileImage", file.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file))
                    .addFormDataPart("DeviceToken", token)
                    .addFormDataPart("DeviceType", "1")
                    .build();
        }else{

             requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("FullName", fullName)
                    .addFormDataPart("Password", password)
                    .addFormDataPart("CountryID", countryID)
                    .addFormDataPart("DateOfBirth", DOB)
                    .addFormDataPart("Email", email)
                    .addFormDataPart("Language", languageId)
                    .addFormDataPart("Mobile", mobile)
                    .addFormDataPart("StateID", stateId)
                    .addFormDataPart("DeviceToken", token)
                    .addFormDataPart("DeviceType", "1")
                    .build();

        }

        // For a MultipartBody this always logs "multipart", whether or not the image part was
        // added.
        Log.e("dev--","the two part is ===="+requestBody.contentType().type());

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .url("https://api.clinic.example/v1/Accounts/register/" + languageId)
                .post(requestBody)
                .build();

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {

            // the toast and the button must be touched on the UI thread
            private void showError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayError(error);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dev--","in onfailure of create profile");
                e.printStackTrace();
                showError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on every path, including exceptions.
                try (ResponseBody responseBody = response.body()) {
                    // A non-success code is only logged. The check that follows on 201 decides the
                    // outcome, so a 200 is also reported as an error.
                    if (!response.isSuccessful()){
                        Log.e("dev--","in the response in createprofile is not successfull");
                    }
                    Log.e("dev--","the response is code ====="+response.code());
                    Log.e("dev--","the response is message ====="+response.message());
                    // Only 201 counts as created. The token, the profile, the country and the
                    // language must all be in the JSON, or getString or getJSONObject throws
                    // JSONException.
                    if(response.code() == 201){
                        String sipStr = responseBody.string();
                        Log.e("dev--","the response in sip call is received");
                        JSONObject jsonobject = new JSONObject(sipStr);
                        // get the Token
                        String recivedToken = jsonobject.getString("AuthorizationToken");
                        Log.e("dev--the token is ================","received");
                        Globals.Token = recivedToken;

                        // get the Profile
                        JSONObject profile = jsonobject.getJSONObject("Profile");
                        // get the Country
                        JSONObject country = profile.getJSONObject("Country");
                            // get the State in the Country
                        JSONObject state = null;
                        // A State object is read only when the country name contains "United
                        // States". For other countries, the state fields of the User stay unset.
                        if(country.getString("Name").contains("United States")) {
                             state = country.getJSONObject("State");
                        }
                        // get the Language
                        JSONObject language = profile.getJSONObject("Language");

                        /*ID , FullName , DateOfBirth , Email , Mobile , Authenticated , RewardLevel*/
                        User user = new User();
                        user.setId(profile.getString("ID"));
                        user.setFullName(profile.getString("FullName"));
                        user.setDob(profile.getString("DateOfBirth"));
                        user.setEmail(profile.getString("Email"));
                        user.setMobile(profile.getString("Mobile"));
                        user.setAuthenticated(profile.getBoolean("Authenticated"));
                        user.setRewardLevel(profile.getInt("RewardLevel"));
                        if(!profile.isNull("ProfileImageUrl")) {
                            user.setImageURL(profile.getString("ProfileImageUrl"));
                            // Downloads the photo synchronously on this worker thread. The
                            // returned ProfileImageUrl is relative and is appended to the API
                            // host.
                            Bitmap bitmap = BitmapFactory.decodeStream(new URL("https://api.clinic.example"+user.getImageURL()).openStream());
                            user.setProfilePicture(bitmap);
                        }else{
                            user.setImageURL("#-#noImage");
                        }
                        user.setExternalID(profile.getString("ExternalID"));

                        /*CountryID , CountryName , LanguageID , LanguageName*/
                        user.setCountryID(country.getString("ID"));
                        user.setCountryName(country.getString("Name"));
                        user.setLanguageID(language.getString("ID"));
                        user.setLanguageName(language.getString("Name"));
                        /*StateID , StateName*/
                        if(state != null) {
                            user.setStateID(state.getString("ID"));
                            user.setStateName(state.getString("Name"));
                        }

                        // From here on, Globals holds the new user and the country and language
                        // the server returned, which may differ from what was sent.
                        Globals.User = user;

                        Globals.countryID = country.getString("ID");
                        Globals.countryName = country.getString("Name");
                        Globals.languageName = language.getString("Name");
                        Globals.languageID = language.getString("ID");

                        // update the clinics array in globals depending on the country name
                        for(int i=0;i<Globals.countries.length();i++) {
                            try {
                                JSONObject jObject = Globals.countries.getJSONObject(i);

                                String jCName = jObject.getString("Name");
                                String uCountryName = Globals.countryName;
                                if(jCName.equals(uCountryName)) {

                                    Globals.clinics = jObject.getJSONArray("Clinics");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Called directly from the worker thread. It saves preferences and starts
                        // ProfileActivity.
                        openMyProfile();




                    } else {
                        // The server's error body is shown after the "Login rejected : " prefix
                        // added by displayError, and the button comes back on.
                        showError(responseBody.string());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(e.toString());
                }
            }
        });
    }



}
