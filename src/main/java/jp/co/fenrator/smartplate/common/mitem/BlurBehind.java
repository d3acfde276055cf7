/*
 * Makes a blurred copy of the current screen for use as a later window's background. execute draws
 * the decor view at 1/8 scale on the calling thread, blurs it on a worker thread, and posts the
 * listener back to the main thread. setBackground then applies the stored bitmap with the alpha
 * and filter colour set through the chaining methods. The single shared instance keeps the bitmap
 * and these settings between calls.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 今の画面をぼかした画像を作り、次の画面の背景にする
 */
public class BlurBehind {

	/** 縮小率（縮小してから拡大表示することでぼかす） */
	private static final int SCALE = 8;
	/** ぼかしの半径(縮小後の px) */
	private static final int RADIUS = 2;

	/**
	 * Created on first use by getInstance and shared by all callers.
	 */
	private static BlurBehind instance;

	/**
	 * Written by the worker thread and read by setBackground; it keeps the previous blur until a
	 * new execute replaces it.
	 */
	private Bitmap blurredBitmap;
	private int alpha = 255;
	/** 重ねる色（0 は透明で何も重ねない） */
	private int filterColor = 0;

	public static BlurBehind getInstance() {
		if (instance == null) {
			instance = new BlurBehind();
		}
		return instance;
	}

	/**
	 * 画面を取り込み、別スレッドでぼかしてから listener を呼ぶ
	 */
	public void execute(Activity activity, final OnBlurCompleteListener listener) {
		View decor = activity.getWindow().getDecorView();
		// A 1080x1920 screen becomes 135x240; max(1, …) avoids a zero size, which createBitmap
		// rejects.
		int w = Math.max(1, decor.getWidth() / SCALE);
		int h = Math.max(1, decor.getHeight() / SCALE);
		final Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(small);
		// Scaling the canvas makes the full-size view draw into the small bitmap.
		canvas.scale(1f / SCALE, 1f / SCALE);
		// Drawing the view happens on the caller's thread, before the worker starts; the worker
		// only touches the small bitmap.
		decor.draw(canvas);

		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				blurredBitmap = boxBlur(small);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onBlurComplete();
					}
				});
			}
		}).start();
	}

	public BlurBehind withAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public BlurBehind withFilterColor(int filterColor) {
		this.filterColor = filterColor;
		return this;
	}

	/**
	 * ぼかした画像を activity のウィンドウの背景にする（まだ作っていなければ何もしない）
	 */
	public void setBackground(Activity activity) {
		if (blurredBitmap == null) {
			return;
		}
		BitmapDrawable bd = new BitmapDrawable(activity.getResources(), blurredBitmap);
		bd.setAlpha(alpha);
		// With the default filter colour 0, which is fully transparent, SRC_ATOP leaves the image
		// unchanged.
		bd.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
		activity.getWindow().setBackgroundDrawable(bd);
	}

	/**
	 * 横と縦に平均をとるぼかし
	 */
	private static Bitmap boxBlur(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pix = new int[w * h];
		src.getPixels(pix, 0, w, 0, 0, w, h);
		// The first pass runs along rows (h lines of w pixels, neighbours 1 apart), and the second
		// runs along columns (w lines of h pixels, neighbours w apart).
		pix = blurPass(pix, w, h, 1, w);
		pix = blurPass(pix, h, w, w, 1);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * 1方向の平均（len 個ずつ lines 本。step は線上の隣、lineStep は次の線までの間隔）
	 */
	private static int[] blurPass(int[] in, int len, int lines, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// Averages up to 2*RADIUS+1 = 5 pixels, clipped at the edges; at i=0 only indices
				// 0 to 2 count, so n=3.
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
					int c = in[l * lineStep + k * step];
					// The unsigned shift keeps alpha in 0..255 instead of going negative.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Each channel is averaged separately, with integer division rounding down.
				out[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
