/*
 * Holds one language row: its locale, display string resource, URL and default marker.
 */
package jp.co.fenrator.smartplate.bookmark;

public class BookmarkAddLanguageData {
	/** 言語URLのID */
	public int languageId;
	/** 言語 */
	public int localeResId;
	/** 言語 */
	public String locale;
	/** URL */
	public String url;
	/** Defaultチェック */
	public boolean check;
}
