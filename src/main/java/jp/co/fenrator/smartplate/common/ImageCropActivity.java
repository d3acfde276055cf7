/*
 * Lets the user cut a square out of an image. onCreate loads the image given as IMAGE_URI into
 * CropView, which fits it into the view and keeps a square frame inside it while the user drags or
 * pinches. On OK, crop takes the frame's pixels from the view, writes them as JPEG into the
 * CROP_DIR cache directory and returns RESULT_OK with the file Uri and the bitmap. Cancel, up and
 * a missing or unreadable image just finish the screen.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;

/**
 * 画像の正方形切り抜き画面
 * "IMAGE_URI"（Uri の文字列）の画像を表示し、枠をドラッグで移動・ピンチで拡大縮小して切り抜く。
 * 結果は RESULT_OK で "IMAGE_URI"（切り抜いた jpg の Uri）と "data"（その Bitmap）を返す。
 */
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {
	/** 切り抜いた画像を書き出すキャッシュ内のディレクトリ名 */
	public static final String CROP_DIR = "crop";
	/** 切り抜き結果の最大サイズ(px)。結果の Bitmap を Intent で渡すので小さく抑える */
	private static final int OUTPUT_SIZE = 400;

	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startUp();
		setContentView(R.layout.image_crop);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionbarTitle(R.string.crop_image);

		cropView = (CropView) findViewById(R.id.crop_view);
		findViewById(R.id.d_close_btn).setOnClickListener(this);
		findViewById(R.id.d_ok_btn).setOnClickListener(this);

		String uri = getIntent().getStringExtra("IMAGE_URI");
		if (TextUtil.stringIsNullOrBlank(uri)) {
			// 画像の指定がなければ何もせずに閉じる
			finish();
			return;
		}
		try {
			// Any failure to load or decode the image ends the screen with a toast instead of
			// showing an empty view.
			cropView.setBitmap(ImageUtils.handleSamplingAndRotationBitmap(this, Uri.parse(uri)));
		} catch (Exception e) {
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.toString());
			showToast(R.string.incompatible_image);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Any other click, the close button, finishes without a result.
		if (v.getId() == R.id.d_ok_btn) {
			crop();
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private void crop() {
		try {
			Bitmap bm = cropView.getCroppedBitmap();
			File dir = new File(getCacheDir(), CROP_DIR);
			dir.mkdirs();
			// Timestamped names keep earlier crops from being overwritten until BitmapUtil clears
			// the directory.
			File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 keeps the JPEG as close to the cropped pixels as the format allows.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();

			Intent intent = new Intent();
			intent.putExtra("IMAGE_URI", Uri.fromFile(file));
			intent.putExtra("data", bm);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.toString());
			showToast(R.string.save_failed);
		}
	}

	/**
	 * 画像と正方形の切り抜き枠を表示するビュー
	 */
	public static class CropView extends View {
		/**
		 * Smallest frame side, in view pixels, that a pinch can shrink to.
		 */
		private static final float MIN_FRAME = 60f;

		private Bitmap bitmap;
		/** 画像を描く位置 */
		private final RectF imageRect = new RectF();
		/** 切り抜き枠 */
		private final RectF frame = new RectF();
		private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint shadePaint = new Paint();
		private final Paint framePaint = new Paint();
		private ScaleGestureDetector scaleDetector;
		/**
		 * Previous touch position; each move offsets the frame by its distance from here.
		 */
		private float lastX, lastY;

		public CropView(Context context) {
			super(context);
			init(context);
		}

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		private void init(Context context) {
			shadePaint.setColor(Color.argb(150, 0, 0, 0));
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(4f);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// The frame scales about its centre, clamped between MIN_FRAME and the image's
					// shorter side; a 300px frame pinched by 1.5 on a 400x600 image becomes
					// min(400, 450) = 400, then keepInside pushes it back inside.
					float max = Math.min(imageRect.width(), imageRect.height());
					float size = Math.max(MIN_FRAME, Math.min(max, frame.width() * detector.getScaleFactor()));
					float cx = frame.centerX();
					float cy = frame.centerY();
					frame.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
					keepInside();
					return true;
				}
			});
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			// Layout needs both the bitmap and the view size, so it also runs in onSizeChanged;
			// whichever comes last places the image.
			layoutImage();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			layoutImage();
		}

		/**
		 * 画像を中央に収め、枠をその短い辺の8割の大きさで中央に置く
		 */
		private void layoutImage() {
			// Before the first layout the width is 0 and nothing can be placed.
			if (bitmap == null || getWidth() == 0) {
				return;
			}
			// The smaller ratio fits the whole image; a 2000x1000 bitmap in a 1000x1000 view
			// scales by 0.5 to 1000x500, centred with 250 above and below, and the frame is 0.8 x
			// 500 = 400 square.
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			float w = bitmap.getWidth() * scale;
			float h = bitmap.getHeight() * scale;
			imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
			float size = Math.min(w, h) * 0.8f;
			frame.set(imageRect.centerX() - size / 2, imageRect.centerY() - size / 2,
					imageRect.centerX() + size / 2, imageRect.centerY() + size / 2);
			invalidate();
		}

		private void keepInside() {
			// Shifts the frame back by the amount it sticks out, e.g. frame.left 10px left of
			// imageRect.left gives dx 10.
			float dx = Math.max(0, imageRect.left - frame.left) + Math.min(0, imageRect.right - frame.right);
			float dy = Math.max(0, imageRect.top - frame.top) + Math.min(0, imageRect.bottom - frame.bottom);
			frame.offset(dx, dy);
			invalidate();
		}

		/**
		 * 枠の中を元の画像から切り抜く（OUTPUT_SIZE を超えれば縮小）
		 */
		public Bitmap getCroppedBitmap() {
			// f turns view pixels back into bitmap pixels; one factor serves both axes because the
			// image was scaled evenly.
			float f = bitmap.getWidth() / imageRect.width();
			int x = Math.max(0, (int) ((frame.left - imageRect.left) * f));
			int y = Math.max(0, (int) ((frame.top - imageRect.top) * f));
			// The size is cut to what remains of the bitmap past x and y, so rounding can't push
			// createBitmap past its edge.
			int size = Math.min((int) (frame.width() * f), Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
			Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, size, size);
			// Only larger crops are scaled down; a smaller one keeps its size.
			if (size > OUTPUT_SIZE) {
				cropped = Bitmap.createScaledBitmap(cropped, OUTPUT_SIZE, OUTPUT_SIZE, true);
			}
			return cropped;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every event reaches the scale detector first, so a pinch is tracked alongside drags.
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					// The frame moves only with one finger and no pinch in progress, so lifting a
					// finger after a pinch doesn't make it jump.
					if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
						frame.offset(event.getX() - lastX, event.getY() - lastY);
						keepInside();
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// 残った指から続けて動かす
					int index = event.getActionIndex() == 0 ? 1 : 0;
					lastX = event.getX(index);
					lastY = event.getY(index);
					return true;
			}
			// All other events, ACTION_DOWN included, record the position the next move is
			// measured from.
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) {
				return;
			}
			canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
			// 枠の外を暗くする
			canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
			// The outline is drawn last, over the shade.
			canvas.drawRect(frame, framePaint);
		}
	}
}
