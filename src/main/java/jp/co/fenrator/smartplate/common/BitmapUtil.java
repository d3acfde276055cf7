/*
 * Removes the image files the app writes: deleteLocalFileAll empties three directories through
 * deleteFiles and only logs an exception.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import jp.co.fenrator.smartplate.SmartPlateApp;

/**
 * 端末に書き出した画像ファイルの管理
 */
public class BitmapUtil {

	/**
	 * アプリが書き出した画像（選択画像のコピー・切り抜き結果・カメラ撮影）を全削除する
	 */
	public static void deleteLocalFileAll(Context context) {
		// One try covers all three, so an exception in one stops the remaining directories from
		// being cleared.
		try {
			deleteFiles(ImageUtils.getDocumentCacheDir(context));
			deleteFiles(new File(context.getCacheDir(), ImageCropActivity.CROP_DIR));
			deleteFiles(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		} catch (Exception e) {
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.toString());
		}
	}

	/**
	 * Only the entries directly in the directory are deleted; a null or unlistable directory is
	 * skipped, and a failed delete is ignored.
	 */
	private static void deleteFiles(File dir) {
		if (dir == null || dir.listFiles() == null) {
			return;
		}
		for (File f : dir.listFiles()) {
			f.delete();
		}
	}
}
