/*
 * Stand-in for play-services-vision's CameraSource: a small replacement written from the app's
 * calls, not the library's code. The host has no camera, so while the source runs its frames are
 * the image file named by the setting standin.camera.image, read every 100 ms and handed to the
 * detector (the real Frame, Detector and Barcode of play-services-vision are used).
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

public class CameraSource {

	public static final int CAMERA_FACING_BACK = 0;
	public static final int CAMERA_FACING_FRONT = 1;

	private final Detector<?> detector;
	private Thread frames;

	private CameraSource(Detector<?> detector) {
		this.detector = detector;
	}

	public synchronized CameraSource start(SurfaceHolder holder) {
		if (frames == null) {
			frames = new Thread(this::readFrames, "standin-camera");
			frames.setDaemon(true);
			frames.start();
		}
		return this;
	}

	public synchronized void stop() {
		if (frames != null) {
			frames.interrupt();
			frames = null;
		}
	}

	public void release() {
		stop();
		detector.release();
	}

	private void readFrames() {
		while (!Thread.currentThread().isInterrupted()) {
			Bitmap bitmap = null;
			try {
				byte[] image = Files.readAllBytes(Paths.get(System.getProperty("standin.camera.image", "")));
				bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			} catch (IOException | InvalidPathException e) {
				// no picture in front of the camera
			}
			if (bitmap != null) {
				detector.receiveFrame(new Frame.Builder().setBitmap(bitmap).build());
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static class Builder {

		private final Detector<?> detector;

		public Builder(Context context, Detector<?> detector) {
			this.detector = detector;
		}

		public Builder setAutoFocusEnabled(boolean enabled) {
			return this;
		}

		public Builder setFacing(int facing) {
			return this;
		}

		public CameraSource build() {
			return new CameraSource(detector);
		}
	}
}
