/*
 * One rotation entry: position id, URL and optional memo.
 */
package jp.co.fenrator.smartplate.bookmark;

public class BookmarkAddRotationData {
	public int rotaionId;

	public String url;

	public String memo;
}
