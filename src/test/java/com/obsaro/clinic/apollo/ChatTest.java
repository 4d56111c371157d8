/*
 * Tests the live chat against the server through Robolectric. Each test logs in, opens the chat
 * from Home's button and waits for the history to load. It then checks each row's layout and
 * colours, and checks that a sent message is stored and comes back with the id PostChat reported.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
    public void setUp() throws Exception {
        // Clearing these preferences and resetting chatCount and newsCount gives every test the
        // same stored state and counters.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).edit().clear().commit();
        Ui.firstRun();
        Globals.chatCount = 0;
        Globals.newsCount = 0;
    }

    @Test
    public void historyShowsEachMessageInItsSendersRowWithDateAndSeenColour() {
        Ui.logIn("sara@example.com", "Secret123");
        ChatActivity chat = openChat();
        // The account's history holds at least three messages. Row 0 is the support welcome and
        // row 1 is the user's question.
        Ui.until("the history", () -> chat.chatArrayAdapter.getCount() >= 3);

        View support = row(chat, 0);
        assertEquals("Welcome to our live chat! How can we help you?", Ui.text(support, R.id.msgr));
        // There are two spaces between date and time, the same pattern sendChatMessage uses.
        assertEquals("01-03-2024  09:15", Ui.text(support, R.id.date));
        assertEquals(Color.parseColor("#062958"), ((TextView) support.findViewById(R.id.date)).getCurrentTextColor());
        // The mask keeps only the horizontal gravity, so end-aligned support rows and
        // start-aligned user rows compare without their vertical bits.
        assertEquals(Gravity.END, ((LinearLayout) support).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        View user = row(chat, 1);
        assertEquals("Hello, can I book on a Sunday?", Ui.text(user, R.id.msgr));
        assertEquals("01-03-2024  09:20", Ui.text(user, R.id.date));
        assertEquals(Color.parseColor("#757575"), ((TextView) user.findViewById(R.id.date)).getCurrentTextColor());
        assertEquals(Gravity.START, ((LinearLayout) user).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void sentMessageIsShownStoredAndThereOnTheNextVisit() {
        Ui.logIn("sara@example.com", "Secret123");
        ChatActivity chat = openChat();
        Ui.until("the history", () -> chat.chatArrayAdapter.getCount() >= 3);
        String before = chat.lastMessageID;
        int count = chat.chatArrayAdapter.getCount();
        // The nano time makes the message unique, so the row found on the next visit can only be
        // this one.
        String message = "Is Monday free? " + System.nanoTime();

        Ui.click(chat, R.id.send_button); // nothing typed: nothing sent
        assertEquals(count, chat.chatArrayAdapter.getCount());
        Ui.type(chat, R.id.chat_text, message);
        Ui.click(chat, R.id.send_button);
        // The row appears at once, before PostChat has answered.
        assertEquals(count + 1, chat.chatArrayAdapter.getCount());
        assertEquals(message, Ui.text(row(chat, count), R.id.msgr));
        assertEquals("", Ui.text(chat, R.id.chat_text));
        // lastMessageID changes only when PostChat's answer arrives, so this waits for the server
        // to store the message.
        Ui.until("the stored message id", () -> chat.lastMessageID != null && !chat.lastMessageID.equals(before));

        ChatActivity again = openChat();
        Ui.until("the history", () -> again.chatArrayAdapter.getCount() >= count + 1);
        // Index count holds the new message only if no other message reached this account between
        // the two visits.
        assertEquals(message, again.chatArrayAdapter.getItem(count).message);
        assertEquals(chat.lastMessageID, again.chatArrayAdapter.getItem(count).ID);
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
        // A null convertView makes the adapter build a fresh row for the position.
        return chat.chatArrayAdapter.getView(position, null, list);
    }
}
