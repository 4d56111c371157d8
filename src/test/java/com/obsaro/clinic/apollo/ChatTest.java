package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live chat: signed in through the log-in screen, the chat opened from Home shows the account's
 * history from the server, and a sent message is stored there and comes back on the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).edit().clear()
                .putString("regId", "device-chat").commit(); // as the push registration stores it
        Globals.Token = "#;#TOKEN";
        Globals.languageID = "1";
        Globals.countries = new JSONArray();
        Globals.chatCount = 0;
        Globals.newsCount = 0;
    }

    @Test
    public void historyShowsEachMessageInItsSendersRowWithDateAndSeenColour() {
        signIn("sara@example.com", "Secret123");
        ChatActivity chat = openChat();
        Ui.until("the history", () -> chat.chatArrayAdapter.getCount() >= 3);

        View support = row(chat, 0);
        assertEquals("Welcome to our live chat! How can we help you?", text(support, R.id.msgr));
        assertEquals("01-03-2024  09:15", text(support, R.id.date));
        assertEquals(Color.parseColor("#062958"), ((TextView) support.findViewById(R.id.date)).getCurrentTextColor());
        assertEquals(Gravity.END, ((LinearLayout) support).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        View user = row(chat, 1);
        assertEquals("Hello, can I book on a Sunday?", text(user, R.id.msgr));
        assertEquals("01-03-2024  09:20", text(user, R.id.date));
        assertEquals(Color.parseColor("#757575"), ((TextView) user.findViewById(R.id.date)).getCurrentTextColor());
        assertEquals(Gravity.START, ((LinearLayout) user).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void sentMessageIsShownStoredAndThereOnTheNextVisit() {
        signIn("sara@example.com", "Secret123");
        ChatActivity chat = openChat();
        Ui.until("the history", () -> chat.chatArrayAdapter.getCount() >= 3);
        String before = chat.lastMessageID;
        int count = chat.chatArrayAdapter.getCount();
        String message = "Is Monday free? " + System.nanoTime();

        Ui.click(chat, R.id.send_button); // nothing typed: nothing sent
        assertEquals(count, chat.chatArrayAdapter.getCount());
        Ui.type(chat, R.id.chat_text, message);
        Ui.click(chat, R.id.send_button);
        assertEquals(count + 1, chat.chatArrayAdapter.getCount());
        assertEquals(message, text(row(chat, count), R.id.msgr));
        assertEquals("", ((TextView) chat.findViewById(R.id.chat_text)).getText().toString());
        Ui.until("the stored message id", () -> chat.lastMessageID != null && !chat.lastMessageID.equals(before));

        ChatActivity again = openChat();
        Ui.until("the history", () -> again.chatArrayAdapter.getCount() >= count + 1);
        assertEquals(message, again.chatArrayAdapter.getItem(count).message);
        assertEquals(chat.lastMessageID, again.chatArrayAdapter.getItem(count).ID);
    }

    private static void signIn(String email, String password) {
        ProfileLogIn logIn = Ui.open(ProfileLogIn.class, new Intent());
        Ui.type(logIn, R.id.username, email);
        Ui.type(logIn, R.id.password, password);
        Ui.click(logIn, R.id.loginButton);
        assertEquals(ProfileActivity.class.getName(), Ui.started(logIn).getComponent().getClassName());
    }

    private static ChatActivity openChat() {
        HomeActivity home = Ui.open(HomeActivity.class, new Intent());
        Ui.click(home, R.id.chat);
        Intent intent = Ui.started(home);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Ui.open(ChatActivity.class, intent);
    }

    private static View row(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.chat_list);
        return chat.chatArrayAdapter.getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
