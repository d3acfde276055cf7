/*
 * A colour picker made of HSV gradients. A plain view maps x to hue 0–360 and y to saturation (1
 * at the top, 0 at the bottom). A view passed to setBrightnessGradientView becomes a strip where x
 * maps to brightness (1 at the left, 0 at the right). Touches on the main view push hue and
 * saturation to the strip, and setColor pushes the whole colour. Every change redraws the view and
 * reports Color.HSVToColor(hsv) to the listener.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 色選択のグラデーション
 * 通常は色相（横）と彩度（縦）の面、setBrightnessGradientView で結んだ相手は明るさ（横）の帯になる
 */
public class GradientView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(GradientView gradient, int color);
	}

	/**
	 * Red appears at both ends so the hue gradient wraps at 360; a null position array spaces the
	 * seven stops evenly.
	 */
	private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

	private final Paint paint = new Paint();
	private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 色相・彩度・明るさ */
	private final float[] hsv = {0f, 1f, 1f};
	private boolean isBrightness = false;
	private GradientView brightnessView;
	private OnColorChangedListener listener;

	public GradientView(Context context) {
		super(context);
		init();
	}

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setStrokeWidth(3f);
		pointerPaint.setColor(Color.DKGRAY);
	}

	/**
	 * view を、この面で選んだ色の明るさを選ぶ帯にする
	 */
	public void setBrightnessGradientView(GradientView view) {
		brightnessView = view;
		// The partner switches to strip mode and takes this view's hue and saturation at once,
		// which also fires the partner's listener.
		view.isBrightness = true;
		view.setHueSaturation(hsv[0], hsv[1]);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setColor(int color) {
		// Overwrites all three values, brightness included.
		Color.colorToHSV(color, hsv);
		if (brightnessView != null) {
			// The strip gets the same full colour, so its brightness pointer moves too.
			brightnessView.setColor(color);
		}
		colorChanged();
	}

	private void setHueSaturation(float hue, float saturation) {
		hsv[0] = hue;
		hsv[1] = saturation;
		colorChanged();
	}

	private void colorChanged() {
		invalidate();
		if (listener != null) {
			listener.onColorChanged(this, Color.HSVToColor(hsv));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clamps to 0..1 so drags past the edges stick there; x=-20 gives 0.
		float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
		float y = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
		// Stops a parent, such as a scroll view, from taking over the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (isBrightness) {
			// x=0.25 gives brightness 0.75.
			hsv[2] = 1f - x;
			colorChanged();
		} else {
			// x=0.5 gives hue 180, and y=0.2 gives saturation 0.8.
			hsv[0] = x * 360f;
			hsv[1] = 1f - y;
			colorChanged();
			if (brightnessView != null) {
				brightnessView.setHueSaturation(hsv[0], hsv[1]);
			}
		}
		// Consumes every event, so moves keep arriving after the down event.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (isBrightness) {
			// The strip fades from the current hue and saturation at full brightness to black.
			int bright = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
			paint.setShader(new LinearGradient(0, 0, w, 0, bright, Color.BLACK, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
			float x = (1f - hsv[2]) * w;
			canvas.drawLine(x, 0, x, h, pointerPaint);
		} else {
			paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
			// A transparent-to-white overlay pales the colours toward the bottom, matching
			// saturation = 1 - y.
			paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
			canvas.drawCircle(hsv[0] / 360f * w, (1f - hsv[1]) * h, 12f, pointerPaint);
		}
	}
}
