/*
 * Stand-in for the Google Maps Android API, which is not served with getMap(): a plain map that
 * keeps its camera and markers and lists them as text in its view. Not the real map.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;
	private boolean myLocationEnabled;
	private TextView view;

	void showIn(TextView view) {
		this.view = view;
		refresh();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		refresh();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		refresh();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		markers.add(marker);
		refresh();
		return marker;
	}

	public void clear() {
		markers.clear();
		refresh();
	}

	private void refresh() {
		if (view == null) return;
		StringBuilder text = new StringBuilder("Map (stand-in)\nCamera: " + camera
				+ (myLocationEnabled ? "\nMy location shown" : ""));
		for (Marker marker : markers) {
			text.append("\nMarker: ").append(marker);
		}
		view.setText(text);
	}
}
