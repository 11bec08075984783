/*
 * Stand-in for the Google Maps Android API, which is not served with getMap(): a plain map that
 * keeps its camera and markers and lists them as text in its view. Not the real map.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "(" + latitude + ", " + longitude + ")";
	}
}
