/*
 * Seeds two US clinics, opens the map screen, and obtains the GoogleMap through the fragment's
 * async callback before checking the markers. Clicking a marker should start the contact popup for
 * that clinic with its id and opening hours as extras. Opening the popup from that intent then
 * shows those hours.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MapsActivity puts every clinic of Globals.clinics on the map; a marker opens its contact popup. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() throws Exception {
        Ui.usClinics();
    }

    @Test
    public void oneMarkerPerClinicAndAMarkerOpensThatClinicsPopup() throws Exception {
        MapsActivity maps = Ui.open(MapsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
        // A one-element array lets the lambda store the map, because a lambda may capture only
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Ui.until("the map", () -> map[0] != null);

        List<Marker> markers = map[0].getMarkers();
        assertEquals(2, markers.size());
        // Markers follow the order of Globals.clinics, with index 0 the first clinic and index 1
        // the second.
        assertEquals("Downtown Clinic", markers.get(0).getTitle());
        assertEquals(40.7128, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("Uptown Clinic", markers.get(1).getTitle());
        assertEquals(-73.9712, markers.get(1).getPosition().longitude, 1e-9);

        // Returning true means the listener consumed the click, so the map's default marker
        // behaviour does not run.
        assertTrue(map[0].getOnMarkerClickListener().onMarkerClick(markers.get(1)));
        Intent popup = Ui.started(maps);
        assertEquals(ContactPopUpActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("2", popup.getStringExtra("clinicID"));
        // The hours extra is the clinic's OpeningHours array as JSON text, matching the seeded
        // entry exactly.
        assertEquals(Globals.clinics.getJSONObject(1).getJSONArray("OpeningHours").toString(), popup.getStringExtra("openingHours"));
        String hours = Ui.open(ContactPopUpActivity.class, popup).opHours1.getText().toString();
        // The second clinic closes at 13:00 on Wednesday, unlike the first clinic's 17:00, which
        // shows the popup got this clinic's hours.
        assertTrue(hours, hours.contains("Wednesday:  09:00 - 13:00\n"));
    }
}
