/*
 * Image result: a status, a domain and path, and three lists of Path entries; getPathNoTh derives
 * the path without /th.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

import jp.co.fenrator.smartplate.common.TextUtil;

public class CommonImageData {
	public StatusData status;
	public ImageDataResult result;

	public class ImageDataResult {
		public String domain;
		public String path;
		public List<Path> common_path;
		public List<Path> original_path;
		public List<Path> all_path;

		/**
		 * サムネイル（/th）を除いた画像のパスを返す
		 *
		 * @return 画像のパス
		 */
		public String getPathNoTh() {
			String path = this.path;
			// A path that TextUtil.stringIsBlank reports as blank is returned unchanged; otherwise
			// every /th becomes /, so /a/th turns into /a/.
			if (!TextUtil.stringIsBlank(path)) {
				path = this.path.replace("/th", "/");
			}
			return path;
		}
	}

	public class Path {
		public String path;

	}
}
