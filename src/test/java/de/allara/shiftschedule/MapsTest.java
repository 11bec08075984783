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
				Address address = new Address(Locale.GERMANY);
				address.setAddressLine(0, "Hauptstraße 5");
				address.setAddressLine(1, "10827 Berlin");
				address.setAddressLine(2, "Deutschland");
				address.setLatitude(52.4875);
				address.setLongitude(13.3511);
				found.add(address);
			}
			return found;
		}
	}

	private static String map(MapsActivity screen) {
		// the support library wraps the fragment's own view
		ViewGroup view = (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		return ((TextView) view.getChildAt(0)).getText().toString();
	}

	private static void search(MapsActivity screen, String text) {
		EditText search = (EditText) screen.findViewById(R.id.et_address);
		search.setText(text);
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
		assertEquals(52.4875, Double.longBitsToDouble(prefs.getLong("prefs.latitude", 0)), 0);
		assertEquals(13.3511, Double.longBitsToDouble(prefs.getLong("prefs.longitude", 0)), 0);

		MapsActivity again = Robolectric.buildActivity(MapsActivity.class).setup().get();
		assertTrue(map(again).contains(marker));
		assertEquals("Hauptstraße 5, 10827 Berlin, Deutschland",
				((EditText) again.findViewById(R.id.et_address)).getText().toString());

		search(again, "");
		assertFalse(map(again).contains("Marker"));
		assertTrue(prefs.getAll().isEmpty());
	}
}
