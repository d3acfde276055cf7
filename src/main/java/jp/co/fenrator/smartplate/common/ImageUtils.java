/*
 * Copies an image chosen by Uri into the app cache's "documents" folder and returns the copy's
 * path. getPath picks a file name from the Uri, generateFileName and getDocumentCacheDir give the
 * target, and saveFileFromUri streams the bytes. handleSamplingAndRotationBitmap decodes an image
 * downscaled and turned upright from its EXIF orientation, and getScreenWidth reads the display
 * width.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.fenrator.smartplate.SmartPlateApp;

/**
 * 画像ファイル関連のユーティリティ
 */
public class ImageUtils {
	/** 選択・撮影した画像をコピーしておくディレクトリ名 */
	private static final String DOCUMENTS_DIR = "documents";
	/** handleSamplingAndRotationBitmap の最大サイズ(px) */
	private static final int MAX_SIZE = 1024;

	/**
	 * Uri の画像をキャッシュディレクトリにコピーし、そのパスを返す（file は最後のパス、content は DISPLAY_NAME を名前にする）
	 */
	public static String getPath(Context context, Uri uri) {
		// A null Uri gives a null path.
		if (uri == null) {
			return null;
		}
		String fileName = null;
		// "file" Uris use their last path segment as the name and "content" Uris use DISPLAY_NAME.
		// Any other scheme leaves the name null, so the method returns null.
		if ("file".equals(uri.getScheme())) {
			fileName = new File(uri.getPath()).getName();
		} else if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String displayName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
					// getName keeps only the last part of the display name, so the copy lands
					// directly inside the cache folder.
					fileName = displayName == null ? null : new File(displayName).getName();
				}
				cursor.close();
			}
		}

		File file = generateFileName(fileName, getDocumentCacheDir(context));
		if (file == null) {
			return null;
		}
		String destinationPath = file.getAbsolutePath();
		// すでにキャッシュにあるファイルはそのまま
		if (!destinationPath.equals(uri.getPath())) {
			saveFileFromUri(context, uri, destinationPath);
		}
		return destinationPath;
	}

	public static File getDocumentCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), DOCUMENTS_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 名前が null なら null（同名のファイルは上書きする）
	 */
	public static File generateFileName(String name, File directory) {
		if (name == null) {
			return null;
		}
		return new File(directory, name);
	}

	public static void saveFileFromUri(Context context, Uri uri, String destinationPath) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			os = new FileOutputStream(destinationPath);
			// Copies in 8 KB chunks until read returns no more bytes.
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
		} catch (Exception e) {
			// On any failure the error is logged and a partly written file is deleted.
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.toString());
			File dest = new File(destinationPath);
			if (dest.isFile()) {
				dest.delete();
			}
		} finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 画面の幅(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 最大 MAX_SIZE px に縮小して読み込み、EXIF の向きに合わせて回転する
	 */
	public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight, without decoding any pixels.
		options.inJustDecodeBounds = true;
		InputStream is = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, options);
		is.close();

		int sample = 1;
		// Doubles the sample while half the current size is still at least MAX_SIZE. For example,
		// 4000x3000: at sample 2, 4000/4=1000 and 3000/4=750 are both below 1024, so the loop
		// stops at 2 and the decode is 2000x1500.
		while (options.outWidth / (sample * 2) >= MAX_SIZE || options.outHeight / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		// Fresh options turn off the bounds-only mode set for the first pass.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		is = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		is.close();
		if (bitmap == null) {
			throw new IOException("cannot decode " + uri);
		}

		is = context.getContentResolver().openInputStream(uri);
		int orientation = new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		is.close();
		int degree = 0;
		// Only the 90, 180 and 270 rotations are applied; flips and other values leave the image
		// unrotated.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			degree = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			degree = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			degree = 270;
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new rotated bitmap, and the filter flag smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
