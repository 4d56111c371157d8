/*
 * Runs the live chat screen. onCreate binds an empty adapter to the list and then starts
 * RecentChat to load the history into it. sendChatMessage, wired as a view's click handler, adds
 * the typed message to that same adapter before PostChat sends it.
 */
package com.obsaro.clinic.apollo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Live chat screen. RecentChat fills the list with the history; sendChatMessage shows the typed
 * message at once and posts it through PostChat, which keeps the new message id in lastMessageID.
 */
public class ChatActivity extends Activity {

    public ChatArrayAdapter chatArrayAdapter;
    public String lastMessageID;
    EditText chatText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        ListView list = (ListView) findViewById(R.id.chat_list);
        chatText = (EditText) findViewById(R.id.chat_text);
        chatArrayAdapter = new ChatArrayAdapter(this, R.layout.right_chat);
        list.setAdapter(chatArrayAdapter);

        // Started last, once the adapter is attached, so the history it loads has a list to land
        // in.
        new RecentChat(this).execute();
    }

    public void sendChatMessage(View view) {
        String text = chatText.getText().toString();
        // An empty field adds no row and sends nothing, but a field holding only spaces still
        // counts as text.
        if (!text.isEmpty()) {
            // left false is the user's own message; the date is shown as RecentChat shows it
            String sentDate = new SimpleDateFormat("dd-MM-yyyy  HH:mm").format(new Date());
            chatArrayAdapter.add(new ChatMessage(false, text, sentDate, false, "", "NoImage", false));
            // Cleared only after the text has been read and shown, so the text passed to PostChat
            // is the one the user sent.
            chatText.setText("");
            new PostChat(this).execute(text, "");
        }
    }
}
