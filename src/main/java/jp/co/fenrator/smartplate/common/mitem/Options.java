/*
 * Returns a new Universal Image Loader options object on each call, with memory and disk caching
 * switched on, for thumbnails.
 */
package jp.co.fenrator.smartplate.common.mitem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader表示オプション
 */
public class Options {

	/**
	 * サムネイル用: メモリとディスクにキャッシュする
	 */
	public static DisplayImageOptions getThumbNailOption() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
