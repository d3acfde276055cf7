/*
 * This is a single-field wrapper, so the StatusData is the whole result.
 */
package jp.co.fenrator.smartplate.base.model;

/**
 * ブックマーク：追加の返り値
 * - status
 */
public class BookmarkPutData {
	public StatusData status;
}
