/*
 * Posts one translation keyword for a page as a form-encoded body in the background. It keeps only
 * the HTTP status or an error text as its result, which onPostExecute ignores.
 */
package com.obsaro.clinic.apollo;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

//***********************************
//this class sends a keyword missing from the translations to the server
//***********************************

/**
 * Called as execute(pageId, keyword, pageName) or execute(pageId, keyword, text, pageName). The
 * server stores the keyword on that page, so the next Translation answer holds it.
 */
public class TranslationKeywords extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {

        // Globals.languageID is read when the task runs, not when it is created.
        String api = "https://api.salon.example/v1/Translations/keywords/" + Globals.languageID;

        String pageID = params[0];
        String keyword = params[1];
        // the four argument form carries the text before the page name
        String text = params.length == 4 ? params[2] : null;
        // With three values the page name is params[2], and with four it is params[3]. With a
        // single value, params[1] throws outside the try, so no error text is returned.
        String pageName = params[params.length - 1];

        try {
            Log.e("dev--------------------------------------------------------------------------------", "translationkeywords.java-----------");
            URL url = new URL(api);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Short limits of 2 s to connect and 5 s per read keep a report from waiting long.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(2000);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Names and values are URL encoded as UTF-8, so the keyword "Book now" is sent as
            // Keyword=Book+now and an & inside a value cannot split a field.
            String urlParameters = URLEncoder.encode("PageID", "UTF-8") + "=" + URLEncoder.encode(pageID, "UTF-8");
            urlParameters += "&" + URLEncoder.encode("Keyword", "UTF-8") + "=" + URLEncoder.encode(keyword, "UTF-8");
            if (text != null)
                urlParameters += "&" + URLEncoder.encode("Text", "UTF-8") + "=" + URLEncoder.encode(text, "UTF-8");
            urlParameters += "&" + URLEncoder.encode("PageName", "UTF-8") + "=" + URLEncoder.encode(pageName, "UTF-8");

            // The method must be set before connect. The body is written afterwards through
            // getOutputStream and closed before the status is read.
            conn.setRequestMethod("POST");
            conn.connect();
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            wr.write(urlParameters);
            wr.flush();
            wr.close();

            Log.e("dev--the response code of translation keywords is ======", Integer.toString(conn.getResponseCode()));

            // nothing reads the answer, only its status is kept
            return Integer.toString(conn.getResponseCode());

        } catch (MalformedURLException e) {
            Log.e("dev-- MalformedURLException in translationkeywords.java ==", e.toString());
            e.printStackTrace();
            return "Invalid Url";
        } catch (IOException e) {
            Log.e("dev-- IOException in translationkeywords.java ==", e.toString());
            // No status arrives on an IOException, so its text becomes the result instead.
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
