/*
 * Logs the seeded user in, opens ReferFriendActivity and sends referrals through its form. It
 * checks both the screen and, through referrals(), what the server stored for user 1. A sent
 * referral disables the button until the loader hides, then clears the form and unticks anonymous.
 * A refused duplicate or an ended session keeps the typed values instead. Invalid input is stopped
 * on the screen, and an unchanged referral count shows that no request was sent. send types the
 * name and e-mail and clicks refer, the one path every case goes through.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ReferFriendActivity.referFriend stores a referral on the server for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendTest {

    private ReferFriendActivity refer;

    /** Logs the seeded user in through ProfileLogIn (its SignIn reads Globals.countries), then opens the screen. */
    @Before
    public void setUp() throws Exception {
        Ui.firstRun();
        // No cached translation from an earlier test carries into this screen's texts.
        Globals.translation = null;
        Ui.logIn("sara@example.com", "Secret123");
        refer = Ui.open(ReferFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReferFriendActivity.class));
    }

    /** The user's referrals as the server holds them (no screen of the app reads them back). */
    private static JSONArray referrals() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.clinic.example/v1/Accounts/referral/1").openConnection();
        // The request carries the current Globals.Token, so it only works while the session is
        // valid; the ended-token case sets its token after the last call here.
        c.setRequestProperty("Authorization", Globals.Token);
        return new JSONArray(Ui.read(c.getInputStream()));
    }

    private void send(String name, String email) {
        Ui.type(refer, R.id.edName, name);
        Ui.type(refer, R.id.edEmail, email);
        Ui.click(refer, R.id.buttonRefer);
    }

    @Test
    public void showsTheUserAndStoresTheReferralThenClearsTheForm() throws Exception {
        assertEquals("Sara Haddad", ((TextView) refer.findViewById(R.id.myName)).getText().toString());
        assertEquals("United States", ((TextView) refer.findViewById(R.id.myCountry)).getText().toString());
        assertEquals("Authenticated", ((TextView) refer.findViewById(R.id.myId)).getText().toString());
        assertEquals(R.drawable.star_golden, shadowOf(((ImageView) refer.findViewById(R.id.myStar)).getDrawable()).getCreatedFromResId());
        Ui.until("the round profile picture", () -> refer.imageView.getDrawable() instanceof RoundedBitmapDrawable);

        // The nanoTime suffix gives an address the server has not seen before; the second send
        // then relies on that same address being refused.
        String email = "friend" + System.nanoTime() + "@example.com";
        Ui.click(refer, R.id.checkBox);
        send("Nour Friend", email);
        // Checked right after the click, while the request is still pending.
        assertFalse(refer.btnReferFriend.isEnabled());
        Ui.until("the answer", () -> refer.loader.getVisibility() == View.GONE);
        assertEquals("", refer.edName.getText().toString());
        assertEquals("", refer.edMail.getText().toString());
        assertFalse(refer.anonymousBox.isChecked());
        assertTrue(refer.btnReferFriend.isEnabled());
        assertEquals("Referred", ShadowToast.getTextOfLatestToast());
        JSONArray all = referrals();
        // The newest referral is the last element of the array.
        JSONObject stored = all.getJSONObject(all.length() - 1);
        assertEquals(email, stored.getString("Email"));
        assertEquals("Nour Friend", stored.getString("FullName"));
        assertTrue(stored.getBoolean("Anonymous"));

        // the server refuses the same friend twice: the form keeps what was typed
        send("Nour Friend", email);
        Ui.until("the answer", () -> refer.loader.getVisibility() == View.GONE);
        assertEquals(email, refer.edMail.getText().toString());
        assertEquals("Nour Friend", refer.edName.getText().toString());
        // An unchanged count after the refused duplicate shows that no second row was stored.
        assertEquals(all.length(), referrals().length());

        // an ended session: the 401 comes without a body, and it is answered all the same
        Globals.Token = "ended-token";
        send("Nour Friend", "other" + email);
        Ui.until("the answer to an ended session", () -> refer.loader.getVisibility() == View.GONE);
        // As with the duplicate, the typed e-mail stays in the form.
        assertEquals("other" + email, refer.edMail.getText().toString());
    }

    @Test
    public void anEmptyNameOrABadEmailIsRefusedWithoutARequest() throws Exception {
        // Counted first, so the end can prove that neither refused attempt reached the server.
        int before = referrals().length();
        send("", "friend@example.com");
        assertEquals("Insert Full Name", ShadowToast.getTextOfLatestToast());
        assertTrue(refer.edName.hasFocus());

        send("Nour Friend", "not-an-email");
        // A bad e-mail shows the validEmail view instead of a toast and moves focus to the e-mail
        // field.
        assertEquals(View.VISIBLE, refer.validEmail.getVisibility());
        assertTrue(refer.edMail.hasFocus());

        assertTrue(refer.btnReferFriend.isEnabled());
        // An enabled button and a hidden loader show that no request was begun.
        assertEquals(View.GONE, refer.loader.getVisibility());
        assertEquals(before, referrals().length());
    }
}
