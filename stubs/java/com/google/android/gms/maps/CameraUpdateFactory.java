/*
 * Stand-in for CameraUpdateFactory of Google Play services maps (the real map needs Play services,
 * which the host lacks): a small replacement written from the app's calls, not the library's code.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, null);
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition.target, cameraPosition.zoom);
	}
}
