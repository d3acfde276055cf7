/*
 * Stand-in for OnMapReadyCallback of Google Play services maps (the real map needs Play services,
 * which the host lacks): a small replacement written from the app's calls, not the library's code.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
