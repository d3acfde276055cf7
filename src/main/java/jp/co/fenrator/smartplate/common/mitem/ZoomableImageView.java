/*
 * Draws the drawable through its own Matrix so that pinches scale it and one-finger drags move it.
 * fitImage resets the matrix to a centered whole-image fit whenever the drawable or the view size
 * changes, and it records that scale as the lower zoom bound. After every scale or move,
 * keepInside shifts the image so that it either covers the view edge to edge or sits centered.
 * canScrollHorizontally tells a parent such as a pager to let a drag pan the image first.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ピンチで拡大縮小、ドラッグで移動できる ImageView（画面に収まる大きさから最大 MAX_SCALE 倍まで）
 */
public class ZoomableImageView extends AppCompatImageView {

	private static final float MAX_SCALE = 5f;

	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	/** 画面に収めたときの倍率 */
	private float fitScale = 1f;
	private float lastX, lastY;

	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = getScale();
				// Clamps the gesture factor so the resulting scale stays between fitScale and
				// MAX_SCALE times fitScale. For example, with fitScale 0.5 and a current scale of
				// 2.0 the factor is held to 0.25..1.25, so a pinch of 1.5 yields 2.5.
				float factor = Math.max(fitScale / current, Math.min(MAX_SCALE * fitScale / current, detector.getScaleFactor()));
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
	}

	/**
	 * 表示中の画像（Bitmap でなければ null）
	 */
	public Bitmap getImageBitmap() {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		return null;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * 画像を中央に、全体が見える大きさで置く
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// matrix can still be null when the superclass constructor sets a drawable before this
		// class's fields are initialized. A width of zero means layout has not happened yet, and
		// onSizeChanged fits the image again later.
		if (d == null || matrix == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		fitScale = getScale();
		setImageMatrix(matrix);
	}

	/**
	 * Only the X scale is read, because every scale applied here is uniform.
	 */
	private float getScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/**
	 * 画像が画面より大きい方向は端が内側に入らないように、小さい方向は中央に寄せる
	 */
	private void keepInside() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		// On each axis, an image no larger than the view is centered, and a larger one has any
		// edge that came inside pulled back. For example, a view 100 wide and an image 200 wide
		// with its left edge at 20 give dx = -20 + 0, which moves the left edge back to 0.
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/**
	 * 拡大中に画像の端がまだ外にあれば、ViewPager などにページを送らせず画像を動かす
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		// The 1 pixel margin keeps float rounding in a fitted image from counting as scrollable.
		return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					// Drags move the image only when no pinch is in progress and exactly one
					// finger is down. The image moves by the finger's change since the last event.
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					keepInside();
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 残った指から続けて動かす
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
		}
		return true;
	}
}
