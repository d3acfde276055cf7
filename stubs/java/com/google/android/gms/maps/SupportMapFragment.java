/*
 * Stand-in for SupportMapFragment of Google Play services maps (the real map needs Play services,
 * which the host lacks): a small replacement written from the app's calls, not the library's code.
 * A fragment showing a GoogleMap's plain view; getMapAsync hands the map over on the main thread
 * once the view is made.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;
	private final List<OnMapReadyCallback> waiting = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		for (OnMapReadyCallback callback : waiting) {
			callback.onMapReady(map);
		}
		waiting.clear();
		return map.view;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (map != null) {
					callback.onMapReady(map);
				} else {
					waiting.add(callback);
				}
			}
		});
	}
}
