package jp.co.fenrator.smartplate.common.mitem;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader の表示オプション
 */
public class Options {

	private static DisplayImageOptions thumbNailOption;

	/**
	 * サムネイル表示用（メモリ・ディスクにキャッシュする。失敗時の画像は呼び出し側のリスナーで設定）
	 */
	public static DisplayImageOptions getThumbNailOption() {
		if (thumbNailOption == null) {
			thumbNailOption = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return thumbNailOption;
	}
}
