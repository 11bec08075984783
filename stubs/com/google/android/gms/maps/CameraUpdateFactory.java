/*
 * Stand-in for the Google Maps Android API, which is not served with getMap(): a plain map that
 * keeps its camera and markers and lists them as text in its view. Not the real map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
