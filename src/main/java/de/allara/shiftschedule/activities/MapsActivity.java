package de.allara.shiftschedule.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.allara.shiftschedule.R;

import java.util.List;
import java.util.Locale;

public class MapsActivity extends FragmentActivity {

	private static final String TAG = MapsActivity.class.getSimpleName();

    private static final String PREFS_MAPS = "preferences.maps";
    private static final String PREFS_LATITUDE = "prefs.latitude";
    private static final String PREFS_LONGITUDE = "prefs.longitude";
    private static final String PREFS_ADDRESS = "prefs.address";

    /**
     * Default camera target at zoom 5.5. It is used on setup and when the search is cleared.
     */
    private static LatLng germanyPosition = new LatLng(51.5167, 9.9167);

    private EditText etSearch;
    
    private GoogleMap mMap; 
	private Marker marker;
    private SharedPreferences prefs;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_activity);
		
		etSearch = (EditText) findViewById(R.id.et_address);
		prefs = getSharedPreferences(PREFS_MAPS, Context.MODE_PRIVATE);

        etSearch.setOnEditorActionListener(editorActionListener);
		
		setUpMapIfNeeded();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The map may not have been available in onCreate, so setup is retried here before the
		// marker code uses mMap.
		setUpMapIfNeeded();
		
		setMarkerIfAvailable();
	}
	
	private void setMarkerIfAvailable()
	{
		// A marker is restored only when address, latitude and longitude are all stored. An empty
		// search clears all three.
		if(prefs.getAll().size()==3)
		{
			LatLng pos = loadSavedLocation();
			// The workplace is one place: the stored marker replaces any marker shown before.
			mMap.clear();
			marker = mMap.addMarker(new MarkerOptions()
	        .position(new LatLng(pos.latitude, pos.longitude))
	        .title(getString(R.string.here_im_working)));
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
			etSearch.setText(loadSavedAddressString());
		}
	}
	
	 /**
     * Sets up the {@link GoogleMap} if it is not already instantiated.
     */
	private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }
	
	/** 
	 * This is where we can add markers or lines, add listeners or move the camera. This should
     * only be called once and when we are sure that {@link #mMap} is not null.
	 */
	private void setUpMap() {
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(germanyPosition, 5.5f));
		mMap.setMyLocationEnabled(true);
	}
	
	/**
	 * Stores all the neccessary details to prefs, including latitude, longitude and the address String. 
	 * All are necessary for different purposes
     *
     * @param latlon your workstation
     * @param addressString
     */
	private void storeWorkstation(LatLng latlon, String addressString)
	{
        // Doubles are stored as raw long bits because SharedPreferences has no double type.
        // loadSavedLocation reverses this.
        prefs.edit()
                .putString(PREFS_ADDRESS, addressString)
                .putLong(PREFS_LATITUDE, Double.doubleToLongBits(latlon.latitude))
                .putLong(PREFS_LONGITUDE, Double.doubleToLongBits(latlon.longitude))
                .apply();
	}
	
	/**
	 * Searches for an address, inserts a Marker on the map and stores the found workstation
     *
     * @param searchRequest search request e.g. street number street-name city
     */
	private void searchForAddress(String searchRequest)
	{
		Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
	    List<Address> addresses = null;
	    
	    Address address = null;
		try 
		{			
			// Asks for at most one result. Any failure, including an empty list on get(0), is
			// caught and leaves address null, so nothing is marked or stored.
			addresses = geoCoder.getFromLocationName(searchRequest, 1);
			address = addresses.get(0);
		} 
	    catch (Exception e) 
		{
	        e.printStackTrace();
		}
		
		if (address != null)
		{
	        Log.d(TAG, "Found Address: " + address);
	        mMap.clear();
	        marker = mMap.addMarker(new MarkerOptions()
	        .position(new LatLng(address.getLatitude(), address.getLongitude()))
	        .title(getString(R.string.here_im_working)));
		    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
		    // Joins the first three address lines, as many as the address has.
		    String addressString = address.getAddressLine(0);
		    for (int i = 1; i <= Math.min(2, address.getMaxAddressLineIndex()); i++) addressString += ", " + address.getAddressLine(i);
		    storeWorkstation(marker.getPosition(), addressString);
		}
	}
	
	private String loadSavedAddressString() {
		return prefs.getString(PREFS_ADDRESS, "");
	}
	
	private LatLng loadSavedLocation() {
        // The -1 defaults are not reached here, since this runs only when all three keys exist.
        double latitude = Double.longBitsToDouble(prefs.getLong(PREFS_LATITUDE, -1));
        double longitude = Double.longBitsToDouble(prefs.getLong(PREFS_LONGITUDE, -1));
		return new LatLng(latitude, longitude);
	}

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // An empty search clears the stored workstation and all markers, and resets the camera
            // to the default view.
            if(v.getText().toString().isEmpty()) {
                //clear all preferences
                prefs.edit().clear().apply();
                mMap.clear();
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(germanyPosition, 5.5f));
                return false;
            }
            searchForAddress(v.getText().toString());
            // Returning false lets the editor's default action handling continue.
            return false;
        }
    };
}
