/*
 * Opens the hair style list for a given country, waits for its loader to hide, and then checks
 * either the rows the adapter binds or the empty text. setUp fixes the language and token and sets
 * Globals.translation to null, so each test starts without earlier lookups.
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

/** HairStyleActivity lists the server's hair styles through HairStylesAdapter. */
@RunWith(RobolectricTestRunner.class)
public class HairStylesTest {

    @Before
    public void setUp() {
        Globals.languageID = "1";
        Globals.Token = "#;#TOKEN";
        Globals.translation = null;
    }

    private static HairStyleActivity openHairStyles(String countryID) {
        // The activity reads the country from Globals, so it has to be set before the activity is
        // created.
        Globals.countryID = countryID;
        HairStyleActivity styles = Ui.open(HairStyleActivity.class, new Intent(RuntimeEnvironment.getApplication(), HairStyleActivity.class));
        // The loader hides once the request has answered, whether or not any styles came back.
        Ui.until("the hair styles loaded", () -> styles.loader.getVisibility() == View.GONE);
        return styles;
    }

    @Test
    public void listsTheHairStylesWithPictureAndHtmlText() {
        HairStyleActivity styles = openHairStyles("1");
        RecyclerView list = styles.findViewById(R.id.hairStyle_rv);
        // Rows are laid out after the adapter is set, so the count is awaited rather than read at
        // once.
        Ui.until("two rows", () -> list.getChildCount() == 2);
        assertEquals(View.GONE, styles.emptyDisplay.getVisibility());

        View row = list.getChildAt(0);
        assertEquals("1", ((TextView) row.findViewById(R.id.hsId)).getText().toString());
        assertEquals("Classic bob", ((TextView) row.findViewById(R.id.hsTitle)).getText().toString());
        // The description is loaded into a WebView as HTML; the shadow records the last
        // loadDataWithBaseURL call, so its markup can be searched.
        String html = shadowOf((WebView) row.findViewById(R.id.hsWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>A short, even cut at jaw length.</p>"));
        ImageView picture = row.findViewById(R.id.hsImage);
        // The picture loads asynchronously, so the test waits for its drawable.
        Ui.until("the picture", () -> picture.getDrawable() != null);
        assertEquals("Box braids", ((TextView) list.getChildAt(1).findViewById(R.id.hsTitle)).getText().toString());
    }

    @Test
    public void aCountryWithoutHairStylesShowsItsEmptyText() {
        HairStyleActivity styles = openHairStyles("3");
        assertEquals(View.VISIBLE, styles.emptyDisplay.getVisibility());
        assertEquals("No Hair Styles Available", styles.emptyDisplay.getText().toString());
        // With no styles, no adapter is set at all rather than an empty one.
        assertEquals(null, ((RecyclerView) styles.findViewById(R.id.hairStyle_rv)).getAdapter());
    }
}
