/*
 * Pairs a language resource id with a locale code and a display word.
 */
package jp.co.fenrator.smartplate.base.model;

public class LocaleData {
	public int langResId;
	public String loc;
	public String word;

	public LocaleData(int langResId, String loc, String word) {
		this.langResId = langResId;
		this.loc = loc;
		this.word = word;
	}
}
