/*
 * Stand-in for CameraPosition of Google Play services maps (the real map needs Play services, which
 * the host lacks): a small replacement written from the app's calls, not the library's code. The
 * plain map view shows neither tilt nor bearing.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
	}
}
