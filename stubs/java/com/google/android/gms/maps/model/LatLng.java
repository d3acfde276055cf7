/*
 * Stand-in for LatLng of Google Play services maps (the real map needs Play services, which the
 * host lacks): a small replacement written from the app's calls, not the library's code.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
