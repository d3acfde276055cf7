/*
 * Stand-in for MarkerOptions of Google Play services maps (the real map needs Play services, which
 * the host lacks): a small replacement written from the app's calls, not the library's code.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
