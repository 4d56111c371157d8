/*
 * Fetches the open appointment start times for one date and hands them to a
 * ConfirmAppointmentActivity. doInBackground posts a form-encoded body and reads the JSON reply.
 * It stores the reply's "Clinic" object in activity.clinic and expands each "Slots" entry into
 * every half-hour time the appointment would cover, writing the deduplicated list to
 * activity.availabletime, or null when there are none or the server refuses. onPostExecute runs
 * after those writes and always calls activity.setGridTime, so the activity reads the new values
 * on the UI thread. The returned string is never read.
 */
package com.obsaro.clinic.apollo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *Asyn task to get the available appointment slots
 *
 */
public class AvailableAppointment extends AsyncTask<String,String,String> {
    /**
     * Written from the background thread in doInBackground and read by the activity only after
     * onPostExecute fires.
     */
    public ConfirmAppointmentActivity activity;
    public AvailableAppointment(ConfirmAppointmentActivity activity) {
        this.activity=activity;
    }

    @Override
    protected String doInBackground(String... strings) {
        String URL="https://api.clinic.example/v1/Appointments/availability/"+Globals.languageID;



        // Expected arguments are date, appointment type, stylist id or "No#Value", and duration in
        // minutes. parseInt runs before the try, so a non-numeric duration throws
        // NumberFormatException out of doInBackground.
        String date=strings[0];
        String apptype=strings[1];
        String stylistId=strings[2];
        int duration=Integer.parseInt(strings[3]);


        try {




            Log.e("apptrace--------------------------------------------------------------------------------", "availableappointment.java-----------");

            Log.e("apptrace--------the styist is-",stylistId);
            Log.e("apptrace--------the date is-",date);
            Log.e("apptrace--------the app type is-",apptype);
            Log.e("apptrace--------the app duration is-",Integer.toString(duration));
            Log.e("apptrace--------the user id is-",Globals.User.getId());

            URL url = new URL( URL);


            String urlParameter1="",urlParameter2="";
            String data;

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(10000);

            conn.setRequestProperty("Authorization", Globals.Token);

            conn.setDoOutput(true);
            conn.setDoInput(true);




            urlParameter1 = URLEncoder.encode("AppointmentDate", "UTF-8")
                    + "=" + URLEncoder.encode(date, "UTF-8");

            // "No#Value" means no stylist was chosen, so StylistID is left out. The body then
            // reads AppointmentDate=…&AppointmentType=…, with each part URL-encoded.
            if(!stylistId.equals("No#Value")){
                urlParameter2 = "&"+URLEncoder.encode("StylistID", "UTF-8")
                        + "=" + URLEncoder.encode(stylistId, "UTF-8");
                urlParameter1+=urlParameter2;
            }

            urlParameter2 = "&"+URLEncoder.encode("AppointmentType", "UTF-8")
                    + "=" + URLEncoder.encode(apptype, "UTF-8");


            urlParameter1+=urlParameter2;
            data=urlParameter1;



            // The method must be set before connect. The body is written after connecting, and the
            // response code is read only after the writer is closed.
            conn.setRequestMethod("POST");
            conn.connect();



            OutputStreamWriter wr=new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();


            Log.e("apptrace--the tesponse message is =============",conn.getResponseMessage());
            Log.e("apptrace--the response code is  =============", Integer.toString(conn.getResponseCode()));



            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                InputStream in=conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"),8);
                StringBuilder total=new StringBuilder();
                String dataline=null;
                while((dataline=reader.readLine())!=null){
                    total.append(dataline);
                }

                in.close();


                String result= total.toString();
                Log.e("apptrace--the  avalability object is =========",result);

                // A reply without "Slots" throws JSONException, which is caught below and sets
                // availabletime to null. In that case activity.clinic is left unassigned.
                JSONObject jsonObject= new JSONObject(result);
                JSONArray jsonArray=jsonObject.getJSONArray("Slots");
                activity.clinic=jsonObject.getJSONObject("Clinic");


                ///for times with durations
                if(jsonArray!=null && jsonArray.length()>0){

                    StringBuilder sb= new StringBuilder();

                    // number of 30-minute slots the appointment occupies
                    int totaltimes=duration/30;
                    String time;
                    DateFormat dateFormat=new SimpleDateFormat("HH:mm", Locale.ENGLISH);


                    // totaltimes uses integer division: 90 minutes gives 3 slots and 45 gives 1.
                    // Any duration under 60 adds only each start time, since the inner loop starts
                    // at j=1.
                    for(int i=0;i<jsonArray.length();i++){


                        //firstime
                           if(!sb.toString().contains(jsonArray.getString(i))){
                                sb.append(jsonArray.getString(i) + ",");
                           }

                        //others
                       for(int j=1;j<totaltimes;j++){
                            // For slot "09:00" and 90 minutes, j=1 and j=2 add "09:30" and
                            // "10:00". Only HH:mm is formatted, so times wrap past midnight:
                            // "23:30" plus 30 gives "00:00".
                            Calendar calendar=Calendar.getInstance();
                           // Only the HH:mm time of day is parsed. The date part of the Calendar
                           // does not affect the formatted result.
                           calendar.setTime(dateFormat.parse(jsonArray.getString(i)));

                            calendar.add(Calendar.MINUTE, j * 30);
                            // Duplicates are found by substring search in the growing comma list.
                            // A time reached from two slots, for example "09:30" from both "09:00"
                            // and "09:30", appears once, in order of first appearance.
                            if(!sb.toString().contains(dateFormat.format(calendar.getTime()))){
                                sb.append(dateFormat.format(calendar.getTime()) + ",");
                            }

                        }

                    }

                    // Drops the trailing comma. sb is non-empty here because the first slot is
                    // always appended.
                    time=sb.substring(0,sb.length()-1);



                    Log.e("apptrace-- the avaibality time is ==========",time);
                    activity.availabletime=new String[time.split(",").length];
                    // The split keeps insertion order.
                    activity.availabletime=time.split(",");

                }
                else{
                    activity.availabletime = null;
                }

                Log.e("apptrace---length of available array json=====", Integer.toString(jsonArray.length()));


            }
            else{




                Log.e("apptrace--availableapointment.java the code message is -========", Integer.toString(conn.getResponseCode()));
                Log.e("apptrace--availableappointment.java the  message is -========",conn.getResponseMessage());

               // The error body is read only for logging.
               String err= readStream(conn.getErrorStream());
                Log.e("apptrace--availableappointment.java the error message is -========",err);




                // Clears any times left from an earlier run before setGridTime is called.
                activity.availabletime = null;


            }






        } catch (MalformedURLException e) {
            Log.e("apptrace--availableappointment.java--","Mal formed url in stylist.java");
            e.printStackTrace();

            return "Invalid Url--availableappointment.java";
        } catch (IOException e) {
            Log.e("apptrace--","io exception in availableappointment.java");
            // The return value is ignored. availabletime is not touched on this path, so it keeps
            // its earlier value.
            return e.toString();
        } catch (JSONException e) {
            Log.e("apptrace--","json exception in availableappointment.java");
            e.printStackTrace();
            activity.availabletime = null;
        } catch (ParseException e) {
            // Thrown when a slot is not in HH:mm form. activity.clinic is already set and
            // availabletime keeps its earlier value.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String s) {


        try {
            // Runs whatever the outcome, and the result string s is not inspected.
            activity.setGridTime();
        } catch (JSONException e) {
            Log.e("apptrace--availableppointment.java the json execption in set grid====", "-------------------------");
            e.printStackTrace();
        } catch (ParseException e) {
            Log.e("apptrace--availableappointment.java the parse execption in set grid====", "-------------------------");
            e.printStackTrace();
        }
    }


    /**
     * A null stream returns "". Read errors are printed and the lines read so far are returned,
     * joined without separators. The reader is closed in finally.
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader rd = null;
        if (is == null) {
            return "";
        }
        try {
            rd = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
