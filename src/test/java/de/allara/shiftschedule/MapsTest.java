/*
 * Robolectric test of the workplace search on MapsActivity, run against a shadow Geocoder that
 * answers from fixed addresses. search types a text and fires the search editor action. map reads
 * the text the map fragment's inner view shows, which includes a "Marker: " line for each marker.
 * The test checks that a hit places one marker and stores the address and coordinates in the
 * "preferences.maps" shared preferences. It also checks that a fresh activity restores both, that
 * a new search moves the single marker, and that an empty search removes the marker and every
 * stored value.
 */
package de.allara.shiftschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.allara.shiftschedule.activities.MapsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsTest.GeocoderBackend.class)
public class MapsTest {

	/** The host's geocoder: it knows one address. */
	@Implements(Geocoder.class)
	public static class GeocoderBackend {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<>();
			if (name.startsWith("Hauptstraße 5")) {
				found.add(address("Hauptstraße 5", "10827 Berlin", 52.4875, 13.3511));
			} else if (name.startsWith("Marienplatz 1")) {
				found.add(address("Marienplatz 1", "80331 München", 48.1374, 11.5755));
			}
			return found;
		}

		private static Address address(String street, String city, double latitude, double longitude) {
			// Three address lines are set; the stored address below is these lines joined with ",
			// ".
			Address address = new Address(Locale.GERMANY);
			address.setAddressLine(0, street);
			address.setAddressLine(1, city);
			address.setAddressLine(2, "Deutschland");
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			return address;
		}
	}

	private static String map(MapsActivity screen) {
		// the support library wraps the fragment's own view
		ViewGroup view = (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// The first child of the fragment's wrapped view is the TextView with the map's text.
		return ((TextView) view.getChildAt(0)).getText().toString();
	}

	private static void search(MapsActivity screen, String text) {
		EditText search = (EditText) screen.findViewById(R.id.et_address);
		search.setText(text);
		// The search runs through the editor action, as the keyboard's search key would trigger
		// it.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchMarksAndStoresTheWorkplaceAndAnEmptySearchClearsIt() {
		MapsActivity screen = Robolectric.buildActivity(MapsActivity.class).setup().get();
		search(screen, "Hauptstraße 5, Berlin");
		String marker = "Marker: " + screen.getString(R.string.here_im_working) + " (52.4875, 13.3511)";
		assertTrue(map(screen), map(screen).contains(marker));
		SharedPreferences prefs = screen.getSharedPreferences("preferences.maps", Context.MODE_PRIVATE);
		assertEquals("Hauptstraße 5, 10827 Berlin, Deutschland", prefs.getString("prefs.address", null));
		// The coordinates are stored as the raw long bits of the double, and the delta of 0
		// demands the exact value back.
		assertEquals(52.4875, Double.longBitsToDouble(prefs.getLong("prefs.latitude", 0)), 0);
		assertEquals(13.3511, Double.longBitsToDouble(prefs.getLong("prefs.longitude", 0)), 0);

		// A second activity reads the stored preferences, so both its marker and its address field
		// must be restored.
		ActivityController<MapsActivity> returned = Robolectric.buildActivity(MapsActivity.class).setup();
		MapsActivity again = returned.get();
		assertTrue(map(again).contains(marker));
		assertEquals("Hauptstraße 5, 10827 Berlin, Deutschland",
				((EditText) again.findViewById(R.id.et_address)).getText().toString());

		// a new search moves the one workplace marker, also after a return to the screen
		search(again, "Marienplatz 1, München");
		// A pause and resume after the search must not bring back the old marker.
		returned.pause().resume();
		String[] markers = map(again).split("Marker: ");
		// Splitting on "Marker: " gives two pieces only when the text holds exactly one marker.
		assertEquals(2, markers.length);
		assertTrue(markers[1], markers[1].contains("(48.1374, 11.5755)"));

		search(again, "");
		assertFalse(map(again).contains("Marker"));
		// An empty search removes every key from the preferences, not just the address.
		assertTrue(prefs.getAll().isEmpty());
	}
}
