/*
 * Loads the chat history for the current language from the chat endpoint with the stored token and
 * adds each message to the ChatActivity's adapter. doInBackground returns the raw body, an empty
 * string or an error text. onPostExecute, which runs on the UI thread, parses that text as a JSON
 * array, so any result that is not an array is dropped when parsing fails and nothing is added.
 */
package com.obsaro.clinic.apollo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentChat extends AsyncTask<String, String, String> {

    /**
     * Kept so onPostExecute can write lastMessageID and add to chatArrayAdapter on the activity.
     */
    public ChatActivity activity;

    public RecentChat(ChatActivity activity){
        this.activity = activity;
    }


    @Override
    protected void onPreExecute() {
    }


    @Override
    protected String doInBackground(String... params) {

        // Globals.languageID is added as the last path segment, so the server chooses the language
        // of the messages.
        String api = "https://api.clinic.example/v1/chat/"+Globals.languageID;

        Log.e("applog-- --------------------------recent chat.java", "------------------------------------"+ api );

        try {

            URL url = new URL(api);
            // 2. open the connection
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(2500);
            conn.setRequestProperty("Authorization", Globals.Token);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // 4. connect
            conn.connect();

            Log.e("applog--the response code and message in recent chat is==", Integer.toString(conn.getResponseCode()) + "--" + conn.getResponseMessage());

            // A non-null error stream is taken to mean the server returned an error status. Its
            // body is logged, and the empty return means no messages are added.
            if(conn.getErrorStream() !=null){
                String resultGet = readStream(conn.getErrorStream());

                Log.e("applog--the error message is is==",resultGet);

                return "";
            }
            else {

                InputStream inputStream = conn.getInputStream();
                String resultGet = readStream(inputStream);
                Log.e("applog--the messag conv objevt is ======",resultGet);
                return resultGet;

            }

        } catch (MalformedURLException e) {
            Log.e("applog-- MalformedURLException==",e.toString());
            e.printStackTrace();
            // This string and the exception text below are not valid JSON, so onPostExecute ends
            // in the JSONException handler and adds nothing.
            return "Invalid Url";
        } catch (IOException e) {
            Log.e("applog-- IOException==",e.toString());
            return e.toString();
        }
    }


    @Override
    protected void onPostExecute(String result) {

        try {
            JSONArray jArray =   new JSONArray(result);
            if(jArray.length()!=0){

                String messageBody,createDate,sentDate="";
                String [] ldt;
                String [] dateParts;
                SimpleDateFormat sdfMessage;
                boolean originateFromSupport,readByOwner;
                String id,imageURL;
                boolean isImage;

                Log.e("applog-- the length of chats is -----------", Integer.toString(jArray.length()));

                for(int i=0; i< jArray.length() ; i++){

                    JSONObject obj= jArray.getJSONObject(i);
                    messageBody=obj.getString("Content");
                    isImage=obj.getBoolean("IsImage");
                    imageURL=!obj.isNull("SupportProfileImageUrl")?obj.getString("SupportProfileImageUrl"):"NoImage";
                    id=Integer.toString(obj.getInt("ID"));
                    // Overwritten on every pass, so after the loop it holds the ID of the last
                    // element in the array, not necessarily the highest ID.
                    activity.lastMessageID=id;
                    // The server field says whether the user wrote the message, so it is negated
                    // to get the sender flag that ChatMessage takes.
                    originateFromSupport=!obj.getBoolean("OriginateFromUser");
                    readByOwner=obj.getBoolean("IsSeen");
                    createDate=obj.getString("CreateDate");

                    ldt = createDate.split("T");
                    sdfMessage = new SimpleDateFormat("HH:mm");

                    // day-month-year followed by hh:mm
                    dateParts = ldt[0].split("-");
                    // Turns an ISO-style "YYYY-MM-DDThh:mm:ss..." value into "DD-MM-YYYY  hh:mm",
                    // with two spaces between date and time. The time part must have at least five
                    // characters, or substring throws.
                    sentDate = dateParts[2]+"-"+dateParts[1]+"-"+dateParts[0]+"  "+(ldt[1]).substring(0,5);

                    ChatMessage message = new ChatMessage(originateFromSupport,messageBody,sentDate,readByOwner,id,imageURL,isImage);
                    activity.chatArrayAdapter.add(message);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the stream line by line and joins the lines without separators, so any line breaks in
     * the body are lost. A read error logs and returns what was read so far, and the reader is
     * always closed.
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(is));

            try {
                for (String line = r.readLine(); line != null; line =r.readLine()){
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }
}
