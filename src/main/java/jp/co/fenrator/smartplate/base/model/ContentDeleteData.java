/*
 * This is a single-field wrapper, so the StatusData is the whole delete result.
 */
package jp.co.fenrator.smartplate.base.model;

/**
 * リンク削除の返り値
 *
 */
public class ContentDeleteData {

	public StatusData status;
}
