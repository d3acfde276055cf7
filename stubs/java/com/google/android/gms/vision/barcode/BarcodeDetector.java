/*
 * Stand-in for play-services-vision's BarcodeDetector: a small replacement written from the app's
 * calls, not the library's code. The real one runs Play services' native detector, which the host
 * lacks; here zxing decodes the frame's bitmap into the real Barcode.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

public final class BarcodeDetector extends Detector<Barcode> {

	private BarcodeDetector() {
	}

	@Override
	public SparseArray<Barcode> detect(Frame frame) {
		SparseArray<Barcode> barcodes = new SparseArray<Barcode>();
		Bitmap bitmap = frame.getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
		try {
			Result result;
			try {
				result = new MultiFormatReader().decode(image);
			} catch (NotFoundException e) {
				// a picture of the bare code, as it is printed
				result = new MultiFormatReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
			}
			Barcode barcode = new Barcode();
			barcode.rawValue = result.getText();
			barcode.displayValue = result.getText();
			ResultPoint[] points = result.getResultPoints();
			barcode.cornerPoints = new Point[points.length];
			for (int i = 0; i < points.length; i++) {
				barcode.cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
			}
			barcodes.append(0, barcode);
		} catch (ReaderException e) {
			// no code in this frame
		}
		return barcodes;
	}

	public static class Builder {

		public Builder(Context context) {
		}

		public Builder setBarcodeFormats(int formats) {
			return this;
		}

		public BarcodeDetector build() {
			return new BarcodeDetector();
		}
	}
}
