/*
 * Stand-in for GoogleMap of Google Play services maps (the real map needs Play services, which the
 * host lacks): a small replacement written from the app's calls, not the library's code. A plain
 * view of the area around the camera's target (360 / (256 * 2^zoom) degrees a pixel, as a map tile
 * at that zoom): markers show as dots, a tap on a marker goes to the marker listener and any other
 * tap reports its position to the map listener. It has no my-location layer.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Distance in pixels within which a tap hits a marker */
	private static final float MARKER_RADIUS = 24;

	final View view;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private final List<Marker> markers = new ArrayList<>();
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap(Context context) {
		view = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.drawColor(Color.rgb(0xe4, 0xee, 0xd4));
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.rgb(0xd0, 0x30, 0x30));
				for (Marker marker : markers) {
					canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), MARKER_RADIUS / 2, paint);
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					tap(event.getX(), event.getY());
				}
				return true;
			}
		};
	}

	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, zoom));
	}

	private float x(LatLng point) {
		return (float) (view.getWidth() / 2f + (point.longitude - target.longitude) / degreesPerPixel());
	}

	private float y(LatLng point) {
		return (float) (view.getHeight() / 2f - (point.latitude - target.latitude) / degreesPerPixel());
	}

	private void tap(float x, float y) {
		for (Marker marker : markers) {
			if (Math.hypot(x - x(marker.getPosition()), y - y(marker.getPosition())) <= MARKER_RADIUS) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(new LatLng(target.latitude - (y - view.getHeight() / 2f) * degreesPerPixel(),
					target.longitude + (x - view.getWidth() / 2f) * degreesPerPixel()));
		}
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public final void setMyLocationEnabled(boolean enabled) {
	}

	public final void moveCamera(CameraUpdate update) {
		target = update.target;
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		view.invalidate();
	}

	public final void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), markers);
		markers.add(marker);
		view.invalidate();
		return marker;
	}
}
