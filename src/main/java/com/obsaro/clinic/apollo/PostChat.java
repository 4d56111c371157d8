/*
 * Sends one chat message in the background, as a multipart form with a single Message field, to
 * the chat endpoint for Globals.languageID, with Globals.Token as Authorization. The caller passes
 * the message and an image path; the path is only logged. On a 201 response the body is stored as
 * the ChatActivity's lastMessageID, and any other status only logs the error body. The returned
 * string goes unused because onPostExecute is empty.
 */
package com.obsaro.clinic.apollo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.MultipartBody;

public class PostChat extends AsyncTask<String,String,String> {

    private static final String TAG = "devlog";
    /**
     * Its lastMessageID is written from the background thread in doInBackground.
     */
    public ChatActivity activity;

    public PostChat(ChatActivity chat){
        this.activity = chat;

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {

        String urlpost = "https://api.clinic.example/v1/chat/post/" + Globals.languageID ;
       Log.e(TAG + "---------post chat.java", "----------------------------------------------");

        // params must hold at least two entries or the indexing throws.
        String chatMessage = params[0];
        String imagePath = params[1];

        try {

            URL urll = new URL(urlpost);
            HttpURLConnection conn = (HttpURLConnection) urll.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(15000);

            conn.setRequestProperty("Authorization", Globals.Token);


            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);


            Log.e(TAG+"--the message is ========", chatMessage);
            Log.e(TAG+"--the imagepath is ========", imagePath);

            // OkHttp's MultipartBody only builds and encodes the form; the transfer itself goes
            // over HttpURLConnection.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Message",chatMessage)
                    .build();



            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.addRequestProperty("Accept", "application/json");
            // The length and the multipart boundary come from the built body, so the headers match
            // the bytes written below.
            conn.addRequestProperty("Content-length", requestBody.contentLength()+"");
            conn.addRequestProperty("Content-Type", requestBody.contentType().toString());

            // getOutputStream opens the connection, so the later connect() adds nothing; the body
            // is flushed before the response code is read.
            OutputStream os = conn.getOutputStream();
            okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(os));
            requestBody.writeTo(sink);
            sink.flush();

            conn.connect();
            os.close();
            // Only 201 counts as success; the whole body, with its lines joined, becomes the
            // message id.
            if (conn.getResponseCode() == 201) {
                InputStream responseStream = conn.getInputStream();
                String res_str = readStream(responseStream);
                Log.e(TAG+"--=======the response id is ========", res_str);
                activity.lastMessageID = res_str;

            } else {
                Log.e(TAG+"--the error message is is==", readStream(conn.getErrorStream()));

            }

        } catch (MalformedURLException e) {
            Log.e(TAG+"-- MalformedURLException==", e.toString());
            e.printStackTrace();

            // Failures return a short message, and success returns "".
            return "Invalid Url";
        } catch (IOException e) {
            Log.e(TAG+"-- IOException==", e.toString());
            return e.toString();
        }

        return "";
    }

    /**
     * Reads the stream to its end and joins the lines without separators, so "12\n" becomes "12".
     * A null stream, which getErrorStream can return, yields "", and a read error returns what was
     * read so far.
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        if (is == null) {
            return "";
        }
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String read;


            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {


    }
}
