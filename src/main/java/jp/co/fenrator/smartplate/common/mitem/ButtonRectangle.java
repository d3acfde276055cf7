/*
 * A button that draws a growing translucent white circle from the point of touch-down. Touch-down
 * sets the centre and radius 0. Each onDraw draws the circle, adds rippleSpeed to the radius and
 * redraws, until the radius passes the view's diagonal and is reset to -1.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 押した位置から波紋が広がる四角いボタン
 */
public class ButtonRectangle extends AppCompatButton {

	private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 1フレームで広がる半径(px) */
	private float rippleSpeed = 20f;
	private float rippleX, rippleY;
	/** 波紋の半径（-1 は波紋なし） */
	private float radius = -1;

	public ButtonRectangle(Context context) {
		super(context);
		// Alpha 80 out of 255 makes the ripple faint.
		ripplePaint.setColor(Color.argb(80, 255, 255, 255));
	}

	public ButtonRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		ripplePaint.setColor(Color.argb(80, 255, 255, 255));
	}

	public void setRippleSpeed(float rippleSpeed) {
		this.rippleSpeed = rippleSpeed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled buttons get no ripple; every event still reaches super, so clicks work as
		// usual.
		if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
			rippleX = event.getX();
			rippleY = event.getY();
			radius = 0;
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (radius < 0) {
			return;
		}
		canvas.drawCircle(rippleX, rippleY, radius, ripplePaint);
		radius += rippleSpeed;
		// For a 300x100 button the diagonal is about 316, so at speed 20 the circle is drawn at
		// radii 0 to 300 (16 frames) before stopping.
		if (radius > Math.hypot(getWidth(), getHeight())) {
			radius = -1;
		}
		// Also runs after the reset, so the last frame is redrawn with no circle.
		invalidate();
	}
}
