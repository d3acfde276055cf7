/*
 * Stand-in for CameraUpdate of Google Play services maps (the real map needs Play services, which
 * the host lacks): a small replacement written from the app's calls, not the library's code. A new
 * target, with a zoom or (null) keeping the map's.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
