/*
 * Stand-in for Marker of Google Play services maps (the real map needs Play services, which the
 * host lacks): a small replacement written from the app's calls, not the library's code. A marker
 * on the stand-in GoogleMap; remove takes it off the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final LatLng position;
	private final List<Marker> markers;

	/** markers: the map's markers, which hold this one */
	public Marker(LatLng position, List<Marker> markers) {
		this.position = position;
		this.markers = markers;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		markers.remove(this);
	}
}
