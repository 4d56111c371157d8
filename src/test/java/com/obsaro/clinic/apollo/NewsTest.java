/*
 * Opens TipsActivity against the server's news for a set language and country and checks what it
 * shows. Country 1 in language 1 gives two rows with id, title, category name, HTML body and
 * picture. Language 9 gives one right-to-left row, and country 3 gives the empty message with no
 * adapter. Before each test, setUp fixes the language, resets the token to the logged-out value
 * and drops any cached translation. openNews then sets the country, opens the screen and waits
 * until its loader is hidden, so every assertion runs after the load has ended.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TipsActivity lists the server's news for the chosen language and country. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        // Globals are static and outlive each test, so every test starts from language 1, the
        // logged-out token and no translation. That is why arabicNewsAreWrittenRightToLeft sets
        // language 9 before it calls openNews.
        Globals.languageID = "1";
        Globals.Token = "#;#TOKEN";
        Globals.translation = null;
    }

    private static TipsActivity openNews(String countryID) {
        // The country has to be set before the screen opens, because it decides which news come
        // back; country 3 has none.
        Globals.countryID = countryID;
        TipsActivity news = Ui.open(TipsActivity.class, new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class));
        // The loader going to GONE marks the end of the load whether rows came back or not; the
        // tests still wait for the list rows on their own.
        Ui.until("the news loaded", () -> news.loader.getVisibility() == View.GONE);
        return news;
    }

    @Test
    public void listsTheNewsOfTheCountryWithPictureAndHtmlText() {
        TipsActivity news = openNews("1");
        RecyclerView list = news.findViewById(R.id.tips_rv);
        Ui.until("two rows", () -> list.getChildCount() == 2);
        assertEquals(View.GONE, news.emptyDisplay.getVisibility());

        View row = list.getChildAt(0);
        assertEquals("1", ((TextView) row.findViewById(R.id.tipsId)).getText().toString());
        assertEquals("Uptown Clinic opens on Saturdays", ((TextView) row.findViewById(R.id.tipsTitle)).getText().toString());
        assertEquals("Clinic news", ((TextView) row.findViewById(R.id.tipsName)).getText().toString());
        // The body is read from the data last passed to loadDataWithBaseURL, so the text is
        // checked as the HTML the row built, markup included.
        String html = shadowOf((WebView) row.findViewById(R.id.tipsWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("the <b>Uptown Clinic</b> also opens on Saturdays"));
        ImageView picture = row.findViewById(R.id.tipsImage);
        // The picture is only waited for, not compared, since any drawable shows the row's image
        // was set.
        Ui.until("the picture", () -> picture.getDrawable() != null);
        assertEquals("Five tips for healthy hair", ((TextView) list.getChildAt(1).findViewById(R.id.tipsTitle)).getText().toString());
    }

    @Test
    public void arabicNewsAreWrittenRightToLeft() {
        Globals.languageID = "9";
        RecyclerView list = openNews("1").findViewById(R.id.tips_rv);
        Ui.until("one row", () -> list.getChildCount() == 1);
        assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.tipsId)).getText().toString());
        String html = shadowOf((WebView) list.getChildAt(0).findViewById(R.id.tipsWebView)).getLastLoadDataWithBaseURL().data;
        // For language 9 the row's HTML has to carry a right-to-left direction style.
        assertTrue(html, html.contains("direction:rtl"));
    }

    @Test
    public void aCountryWithoutNewsShowsNoNewsAvailable() {
        TipsActivity news = openNews("3");
        assertEquals(View.VISIBLE, news.emptyDisplay.getVisibility());
        assertEquals("No News Available", news.emptyDisplay.getText().toString());
        // When the country has no news, no adapter is set at all, rather than an empty one.
        assertEquals(null, ((RecyclerView) news.findViewById(R.id.tips_rv)).getAdapter());
    }
}
